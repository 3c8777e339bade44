package app.compat;

import app.throwable.ThrowableSuppressor;

public class SuppressionCompat extends ThrowableSuppressor {
    private static final class SdkIntHolder {
        public static final SdkIntHolder instance = new SdkIntHolder();
        public static final Integer sdkInt;

        // Build.VERSION.SDK_INT read by reflection; null when unavailable or not positive.
        static {
            Integer num = null;
            Integer i;
            try {
                Object obj = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                if (obj instanceof Integer) {
                    i = (Integer) obj;
                } else {
                    i = null;
                }
            } catch (Throwable th) {
                i = null;
            }
            if (i != null && i.intValue() > 0) {
                num = i;
            }
            sdkInt = num;
        }
    }

    // An unknown SDK level counts as new enough.
    private final boolean isAtLeastSdk(int i) {
        Integer num = SdkIntHolder.sdkInt;
        return num == null || num.intValue() >= i;
    }

    @Override
    public void addSuppressed(Throwable th, Throwable th2) {
        if (isAtLeastSdk(19)) {
            th.addSuppressed(th2);
        } else {
            super.addSuppressed(th, th2);
        }
    }
}
