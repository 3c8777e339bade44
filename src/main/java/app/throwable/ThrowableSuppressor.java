package app.throwable;

import c8.g_2;

import java.lang.reflect.Method;

import o8.l_2;

public class ThrowableSuppressor {
    /**
     * Adds {@code exception} to the exceptions suppressed by {@code cause},
     * if the platform offers {@code Throwable.addSuppressed}.
     * @param cause first exception  (not null)
     * @param exception exception to add to the list of suppressed exceptions (not null)
     */
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            l_2.e(cause, "cause");
            l_2.e(exception, "exception");
            Method method = SuppressedMethods.addSuppressedMethod;
            if (method != null) {
                method.invoke(cause, exception);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Returns a new default {@code q8.c_2} instance.
     */
    public q8.c_2 createStrategy() {
        return new q8.b_2();
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final class SuppressedMethods {
        public static final SuppressedMethods INSTANCE = new SuppressedMethods();
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            final Method[] throwableMethods = Throwable.class.getMethods();
            l_2.d(throwableMethods, "throwableMethods");
            Method foundAddSuppressed = null;
            for (Method throwableMethod : throwableMethods) {
                if (l_2.a(throwableMethod.getName(), "addSuppressed")) {
                    final Class<?>[] parameterTypes = throwableMethod.getParameterTypes();
                    l_2.d(parameterTypes, "it.parameterTypes");
                    if (l_2.a(g_2.J(parameterTypes), Throwable.class)) {
                        foundAddSuppressed = throwableMethod;
                        break;
                    }
                }
            }
            addSuppressedMethod = foundAddSuppressed;
            Method foundGetSuppressed = null;
            for (Method throwableMethod : throwableMethods) {
                if (l_2.a(throwableMethod.getName(), "getSuppressed")) {
                    foundGetSuppressed = throwableMethod;
                    break;
                }
            }
            getSuppressedMethod = foundGetSuppressed;
        }
    }
}
