/*
 * Checks at run time that the app's package signature matches a stored value, and ends the process
 * otherwise. `verify` gets the signature through `getSafeSignature`, which returns an empty string
 * in three cases: the package manager's `mPM` field holds a dynamic proxy, the application class
 * is not named `BaseApp`, or one of its superclasses has "Killer" in its name. A fixed slice of
 * the signature's char string is compared byte for byte with a constant. A mismatch, or any
 * exception such as a string too short to slice, kills the process.
 */
package app.security2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import kotlin.random.Random;
import kotlin.random.RandomKt;

public final class IntegrityGuard {

    public static final IntegrityGuard instance = new IntegrityGuard();
    private static final Random key = RandomKt.Random(System.currentTimeMillis());

    private IntegrityGuard() {
    }

    /**
     * Kills its own pid, then calls `System.exit` in case that returns; the throw is reached only
     * if both return.
     */
    private void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
    }

    private String getSafeSignature(Context context) {
        try {
            // Any positive check yields an empty string, which then fails in `verify` and ends the
            // process there.
            if (isProxyPackageManager(context)) return "";
            if (hasKillerSuperclass(context)) return "";
            return getSignatureString(context);
        } catch (Exception exception) {
            return "";
        }
    }

    private boolean isProxyPackageManager(Context context) {
        try {
            // A failed lookup or access is printed and treated as no proxy.
            Field field = context.getPackageManager().getClass().getDeclaredField("mPM");
            field.setAccessible(true);
            if (Proxy.isProxyClass(field.get(context.getPackageManager()).getClass()))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean hasKillerSuperclass(Context context) {
        Context depot = context.getApplicationContext();
        // The application class's simple name must be exactly `BaseApp`; any other name counts as
        // failed.
        if (!"BaseApp".equals(depot.getClass().getSimpleName()))
            return true;
        // Walks up the superclasses until `android.app.Application` or the top of the hierarchy is
        // reached.
        for (Class<?> superClass = depot.getClass().getSuperclass(); superClass != null && !"android.app.Application".equals(superClass.getName()); superClass = superClass.getSuperclass())
            if (superClass.getName().contains("Killer"))
                return true;
        return false;
    }

    private String getSignatureString(Context context) {
        try {
            @SuppressLint("PackageManagerGetSignatures")
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Only the first signature is read.
            return signatures[0].toCharsString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void verify(Context context) {
        try {
            IntegrityGuard signatureGuard = instance;
            // On an empty or short string, `substring` throws and the catch below kills the
            // process.
            String signature = signatureGuard.getSafeSignature(context).substring(339, 370);
            byte[] genuineSignatureByteArray = signature.getBytes(StandardCharsets.UTF_8);

            String genuineSignatureHash = "75a180f323237303035333030383037";

            byte[] genuineSignatureHashByteArray = genuineSignatureHash.getBytes(StandardCharsets.UTF_8);

            boolean signatureComparisonResult;

            // `Arrays.equals` is also false when the lengths differ.
            signatureComparisonResult = Arrays.equals(genuineSignatureHashByteArray, genuineSignatureByteArray);

            if (!signatureComparisonResult)
                signatureGuard.killProcess();
        } catch (Exception exception) {
            exception.printStackTrace();
            instance.killProcess();
        }

    }
}
