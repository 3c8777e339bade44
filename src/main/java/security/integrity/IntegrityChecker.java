/*
 * Checks the app's signing certificate and kills the process when it does not match an expected
 * value. verify gets the signature through getSafeSignature. That method returns empty if the
 * package manager's internal field is a dynamic proxy or the application class fails the name
 * checks; otherwise it reads the first signature. A fixed slice of the signature is compared with
 * a hardcoded value, either in full or over a random-length prefix, depending on the parity of the
 * current time. Any exception during verification also ends the process.
 */
package security.integrity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

import kotlin.random.Random;
import kotlin.random.RandomKt;

import kotlin.text.StringsKt;

import kotlin.text.Charsets;

public final class IntegrityChecker {

    public static final IntegrityChecker instance = new IntegrityChecker();

    /**
     * Seeded from the clock at class load and used only to pick the prefix length in verify.
     */
    private static final Random cipher = RandomKt.Random(System.currentTimeMillis());

    //region constructor
    private IntegrityChecker() {

    }
    //endregion

    //region private methods
    private void killApp() {
        // Kills the process, then exits the JVM as a fallback; the throw only runs if both return,
        // so this method never completes normally.
        Process.killProcess(Process.myPid());
        System.exit(0);
        throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
    }

    private String getSafeSignature(Context context) {
        try {
            if (isPackageManagerProxied(context))
                return "";

            if (isKillerHooked(context))
                return "";

            return readSignature(context);
        } catch (Exception e) {
        }

        // Any exception yields an empty signature, which makes the substring in verify throw and
        // so kill the app.
        return "";
    }

    private boolean isPackageManagerProxied(Context context) {
        try {
            // If the value of the hidden mPM field is a java.lang.reflect.Proxy class, the package
            // manager counts as replaced; reflection failures are printed and count as not
            // proxied.
            final Field mPm = context.getPackageManager().getClass().getDeclaredField("mPM");
            mPm.setAccessible(true);

            if (Proxy.isProxyClass(mPm.get(context.getPackageManager()).getClass()))
                return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean isKillerHooked(Context context) {
        Context appContext = context.getApplicationContext();
        // The application class's simple name must be exactly BaseApp; any other name counts as
        // hooked.
        if(!Intrinsics.areEqual(appContext.getClass().getSimpleName(), "BaseApp")) {
            return true;
        } else {
            // Walk the superclasses up to android.app.Application
            for (Class superClass = appContext.getClass().getSuperclass(); superClass != null
                    && !Intrinsics.areEqual(superClass.getName(), "android.app.Application"); superClass = superClass.getSuperclass()) {
                // Any ancestor below android.app.Application whose full name contains Killer
                // (case-sensitive) counts as hooked.
                String name = superClass.getName();
                Intrinsics.checkNotNullExpressionValue(name, "superClass.name");
                if (StringsKt.contains(name, "Killer", false)) {
                    return true;
                }
            }

            return false;
        }
    }

    @SuppressLint("PackageManagerGetSignatures")
    private String readSignature(Context context) {
        String signature = "";
        try {
            // Only the first signature is used; if the package name is not found, the result stays
            // empty.
            @SuppressLint("PackageManagerGetSignatures") final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);

            //noinspection deprecation
            signature = packageInfo.signatures[0].toCharsString();
        } catch (PackageManager.NameNotFoundException e) {
        }

        return signature;
    }
    //endregion

    //region public methods
    public static void verify(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        try {
            final String signature = instance.getSafeSignature(context);

            // Takes characters 370 to 400, which is 31 characters and the same length as confirm;
            // a shorter signature throws, and the catch kills the app.
            String sign = signature.substring(370, 401);
            String confirm = "31375a3076310b30090603550406130";

            byte[] signBytes = sign.getBytes(Charsets.UTF_8);
            byte[] confirmBytes = confirm.getBytes(Charsets.UTF_8);

            //Compare signature with expected one
            if(System.currentTimeMillis() % 2 == 0) {
                // Only a prefix of random length is compared here
                int bound = cipher.nextInt(0, signBytes.length / 2);
                // bound is drawn from 0 up to but excluding 15 (31 / 2), so indices 0 through
                // bound are checked, at most the first 15 bytes. For example, bound 4 checks bytes
                // 0 to 4, and any mismatch kills the app.
                for (int i = 0; i <= bound; i++) {
                    int a = signBytes[i];
                    int b = confirmBytes[i];

                    if (a != b) {
                        instance.killApp();
                    }
                }
            } else {
                // On odd milliseconds the whole 31-byte slice must equal confirm byte for byte.
                if(!Arrays.equals(confirmBytes, signBytes)) {
                    instance.killApp();
                }
            }
        } catch (Exception e) {
            // Any exception, including the out-of-range substring on an empty signature, is
            // printed and ends the process.
            e.printStackTrace();
            instance.killApp();
        }
    }
    //endregion
}
