/*
 * Checks at runtime that the app's own first signing certificate matches an embedded value, and
 * ends its own process when it does not or when the check throws. verify calls checkEnvironment,
 * which returns an empty string if the package manager looks proxied or the application class
 * fails the class-name test, and otherwise returns the certificate as a char string. A 31-char
 * slice of that string is compared with the literal, either fully or by a random-length prefix. An
 * empty or short string makes substring throw, and that path also ends in killProcess.
 */
package app.security;

import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import kotlin.random.Random;
import kotlin.random.RandomKt;

public final class AntiTamper {
    public static final AntiTamper instance = new AntiTamper();
    /**
     * Seeded from the current time; verify uses it only to choose how many leading bytes to
     * compare.
     */
    private static final Random clock = RandomKt.Random(System.currentTimeMillis());

    private AntiTamper() {
    }

    /**
     * The final throw runs only if neither call above ends the process.
     */
    private final void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
    }

    /**
     * Any exception raised by these checks is turned into an empty string, which later fails in
     * verify.
     */
    private final String checkEnvironment(Context context) {
        try {
            if (isPackageManagerProxied(context)) {
                return "";
            }
            if (hasKillerSuperclass(context)) {
                return "";
            }
            return getSignature(context);
        } catch (Exception e) {
            return "";
        }
    }

    // Detects a package manager whose inner "mPM" field has been replaced by a proxy.
    private final boolean isPackageManagerProxied(Context context) {
        try {
            // If the runtime class has no declared mPM field, getDeclaredField throws, the
            // exception is caught, and the method returns false.
            Class clazz = context.getPackageManager().getClass();
            Field field = clazz.getDeclaredField("mPM");
            field.setAccessible(true);
            Class<?> object = field.get(context.getPackageManager()).getClass();
            if (Proxy.isProxyClass(object)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // Returns true when the application class is not "BaseApp" or one of its superclasses contains "Killer".
    private final boolean hasKillerSuperclass(Context context) {
        Context base = context.getApplicationContext();
        if (!"BaseApp".equals(base.getClass().getSimpleName())) {
            return true;
        }
        Class cls = base.getClass().getSuperclass();
        // Walks up the superclasses and stops at android.app.Application, or at the top of the
        // chain if that class is never reached.
        while (cls != null && !"android.app.Application".equals(cls.getName())) {
            String name = cls.getName();
            if (name.contains("Killer")) {
                return true;
            }
            cls = cls.getSuperclass();
        }
        return false;
    }

    /**
     * Only NameNotFoundException is caught here. A null or empty signatures array throws instead,
     * and checkEnvironment turns that into an empty string.
     */
    private final String getSignature(Context context) {
        String string;
        try {
            // 64 = PackageManager.GET_SIGNATURES
            string = context.getPackageManager().getPackageInfo(context.getPackageName(), 64).signatures[0].toCharsString();
        } catch (PackageManager.NameNotFoundException e) {
            string = "";
        }
        return string;
    }

    public static final void verify(Context context) {
        try {
            // Characters 1414 up to but not including 1445 make a 31-char slice, which is the same
            // length as the literal compared with it.
            String cutStr = instance.checkEnvironment(context).substring(1414, 1445);
            byte[] target = cutStr.getBytes(StandardCharsets.UTF_8);
            String trusted = "66f379ff9161ad5dc0bd65cca3e528c";
            Charset charset = StandardCharsets.UTF_8;
            byte[] trustedSignature = trusted.getBytes(charset);
            // On an even millisecond only a prefix is compared. answer is drawn from 0 up to
            // target.length/2 minus 1, which is 0 to 14 for 31 bytes, and the loop checks indices
            // 0 to answer inclusive, so 1 to 15 bytes. On an odd millisecond the whole array must
            // match.
            if (System.currentTimeMillis() % ((long) 2) == 0) {
                // Only a prefix of random length is compared here.
                Random random2 = clock;
                int min = 0;
                int from = 0;
                int to = target.length / 2;
                int answer = random2.nextInt(from, to);
                int block;
                while (true) {
                    if (min > answer) {
                        block = 134217728;
                        break;
                    }
                    if (target[min] != trustedSignature[min]) {
                        block = 16;
                        break;
                    }
                    min++;
                }
                // block keeps 134217728 only when the loop runs out without a mismatch, so the XOR
                // is zero and the process continues. A mismatch sets 16 and kills the process.
                if ((block ^ 134217728) != 0) {
                    instance.killProcess();
                }
            } else if (!Arrays.equals(trustedSignature, target)) {
                instance.killProcess();
            }
        } catch (Exception e) {
            // Any exception, including a too-short certificate string, also ends the process.
            e.printStackTrace();
            instance.killProcess();
        }
    }
}
