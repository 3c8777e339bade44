/*
 * Finds Throwable.addSuppressed and getSuppressed once by reflection and calls addSuppressed
 * through the found Method; when no match was found, addSuppressed does nothing. The nested
 * holder's static initializer runs on first access to its fields and scans Throwable's public
 * methods. Any failure during the call is rethrown unchanged through sneakyThrow. createStrategy
 * returns a new JDK8PlatformImplementations.
 */
package app.throwable;

import kotlin.collections.ArraysKt;

import java.lang.reflect.Method;

import kotlin.jvm.internal.Intrinsics;

public class ThrowableSuppressor {
    /**
     * Adds {@code exception} to the exceptions suppressed by {@code cause},
     * if the platform offers {@code Throwable.addSuppressed}.
     * @param cause first exception  (not null)
     * @param exception exception to add to the list of suppressed exceptions (not null)
     */
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            // A null argument makes checkNotNullParameter throw, and the catch below rethrows that
            // exception as it is.
            Intrinsics.checkNotNullParameter(cause, "cause");
            Intrinsics.checkNotNullParameter(exception, "exception");
            Method method = SuppressedMethods.addSuppressedMethod;
            if (method != null) {
                // invoke wraps any error from addSuppressed itself in InvocationTargetException,
                // for example the IllegalArgumentException raised when exception is cause; that
                // wrapper is what gets rethrown.
                method.invoke(cause, exception);
            }
        } catch (Throwable throwable) {
            // sneakyThrow always throws, so this outer throw is never reached; it only ends the
            // catch block without a return.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Returns a new default {@code PlatformImplementations} instance.
     */
    public kotlin.internal.PlatformImplementations createStrategy() {
        return new kotlin.internal.jdk8.JDK8PlatformImplementations();
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original throwable propagates
        // with its own type, checked or not.
        throw (T) thrown;
    }

    private static final class SuppressedMethods {
        public static final SuppressedMethods INSTANCE = new SuppressedMethods();
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            final Method[] throwableMethods = Throwable.class.getMethods();
            Intrinsics.checkNotNullExpressionValue(throwableMethods, "throwableMethods");
            Method foundAddSuppressed = null;
            for (Method throwableMethod : throwableMethods) {
                if (Intrinsics.areEqual(throwableMethod.getName(), "addSuppressed")) {
                    final Class<?>[] parameterTypes = throwableMethod.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
                    // singleOrNull is non-null only for a one-parameter method, so only
                    // addSuppressed(Throwable) matches and any other overload is skipped.
                    if (Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
                        foundAddSuppressed = throwableMethod;
                        break;
                    }
                }
            }
            // Stays null when no match exists, which turns addSuppressed into a no-op.
            addSuppressedMethod = foundAddSuppressed;
            Method foundGetSuppressed = null;
            for (Method throwableMethod : throwableMethods) {
                // getSuppressed is matched by name alone; the first method with that name is
                // taken.
                if (Intrinsics.areEqual(throwableMethod.getName(), "getSuppressed")) {
                    foundGetSuppressed = throwableMethod;
                    break;
                }
            }
            getSuppressedMethod = foundGetSuppressed;
        }
    }
}
