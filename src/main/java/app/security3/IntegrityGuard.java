/*
 * Checks at runtime that the app is signed with the expected certificate and is not running under
 * a proxied PackageManager or an unexpected Application class, and ends the process otherwise.
 * verifySignature is the entry point. It gets the signature through getSafeSignature, which
 * returns an empty string if either hook check fires. It then compares 31 characters of that
 * signature with a fixed string and calls killApp on a mismatch or any exception.
 */
package app.security3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import kotlin.random.Random;
import kotlin.random.RandomKt;
import kotlin.text.Charsets;

public final class IntegrityGuard {
  private static final Random random = RandomKt.Random(System.currentTimeMillis());

  public static final IntegrityGuard INSTANCE = new IntegrityGuard();

  private IntegrityGuard() {
  }

  private final void killApp() {
    int pids = Process.myPid();
    Process.killProcess(pids);
    System.exit(0);
    // Reached only if System.exit returns, which it does not do normally.
    throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
  }

  private final String getSafeSignature(Context context) {

    try {
      // Cek hooking
      if (isProxiedPackageManager(context)) return "";
      if (hasKillerHook(context)) return "";

      return readSignature(context);

    } catch (Exception e) {
      return "";
    }
  }

  private boolean isProxiedPackageManager(Context context) {
    try {
      PackageManager pm = context.getPackageManager();

      // Reads the private mPM field by reflection; a missing field or refused access is caught and
      // reported as no hook.
      Field mPmField = pm.getClass().getDeclaredField("mPM");
      mPmField.setAccessible(true);
      Object realPm = mPmField.get(context.getPackageManager());
      return Proxy.isProxyClass(realPm.getClass()); // true = hooked
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  private boolean hasKillerHook(Context context) {
    Context app = context.getApplicationContext();

    // Any Application class whose simple name is not BaseApp counts as hooked.
    if (! app.getClass().getSimpleName().equals("BaseApp")) {
      return true;
    }

    Class superClz = app.getClass().getSuperclass();
    // Walks superclasses up to android.app.Application, where a name containing Killer marks a
    // hook; a chain that never reaches Application ends at null and returns false.
    while (superClz != null) {
      if (superClz.getName().equals("android.app.Application")) break;

      String name = superClz.getName();
      if (name.contains("Killer")) return true;

      superClz = superClz.getSuperclass();
    }

    return false;
  }

  private String readSignature(Context context) {
    try {

      @SuppressLint("PackageManagerGetSignatures")
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

      return info.signatures[0].toCharsString();

    } catch (PackageManager.NameNotFoundException e) {
    }

    return "";
  }

  public static final void verifySignature(Context context) {

    try {
      byte[]      cert;

      // cek hooking
      String sign = INSTANCE.getSafeSignature(context);

      // toCharsString encodes the signature as hex characters, and indices 768 to 798 give 31 of
      // them. An empty or short signature throws StringIndexOutOfBoundsException, which the catch
      // turns into killApp.
      cert = sign.substring(768, 799).getBytes(Charsets.UTF_8);

      byte[] key = "fe89f5524c2c3f87d53d2738e68534b".getBytes(Charsets.UTF_8);


      if (! Arrays.equals(key, cert)) {
        INSTANCE.killApp();
      }

    } catch (Exception e) {
      e.printStackTrace();
      INSTANCE.killApp();
    }


  }
}
