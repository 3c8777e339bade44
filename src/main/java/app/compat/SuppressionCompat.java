/*
 * Adds one throwable to another's suppressed list. It calls Throwable.addSuppressed directly when
 * the SDK level is at least 19 or is unknown, and otherwise falls back to the superclass. The SDK
 * level is read by reflection once, when the nested holder class is first used.
 */
package app.compat;

import app.throwable.ThrowableSuppressor;

public class SuppressionCompat extends ThrowableSuppressor {
    private static final class SdkIntHolder {
        public static final SdkIntHolder instance = new SdkIntHolder();
        public static final Integer sdkInt;

        // Build.VERSION.SDK_INT read by reflection; null when unavailable or not positive.
        static {
            Integer result = null;
            Integer value;
            try {
                Object rawValue = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                if (rawValue instanceof Integer) {
                    value = (Integer) rawValue;
                } else {
                    value = null;
                }
            } catch (Throwable th) {
                value = null;
            }
            // A value of zero or below is kept as null, so isAtLeastSdk treats it as unknown.
            if (value != null && value.intValue() > 0) {
                result = value;
            }
            sdkInt = result;
        }
    }

    // An unknown SDK level counts as new enough.
    private final boolean isAtLeastSdk(int level) {
        Integer current = SdkIntHolder.sdkInt;
        return current == null || current.intValue() >= level;
    }

    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        // Throwable.addSuppressed is only part of the Android platform from API level 19, so older
        // levels use the superclass.
        if (isAtLeastSdk(19)) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressed(cause, exception);
        }
    }
}
