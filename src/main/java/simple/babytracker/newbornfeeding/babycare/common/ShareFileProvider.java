/*
 * A FileProvider that attaches to device protected storage instead of the context it is given. Its
 * authority string is decoded once, when the class loads. helper and Companion are the same
 * object, which exposes the authority and the conversion to a device protected context.
 */
package simple.babytracker.newbornfeeding.babycare.common;

import android.content.Context;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

import app.text.StringDecoder;

public final class ShareFileProvider extends FileProvider {

    private static final String authority =
            StringDecoder.decode("",
                    "");

    @Override
    public void attachInfo(Context context, ProviderInfo providerInfo) {
        // Any exception from the conversion or from FileProvider setup is swallowed without
        // logging.
        try {
            context = helper.getDeviceProtectedContext(context);
            super.attachInfo(context, providerInfo);
        } catch (Exception e) {
        }
    }

    public static final ShareFileProviderHelper helper = new ShareFileProviderHelper();
    /** The same helper under the name ShareImageDialog uses. */
    public static final ShareFileProviderHelper Companion = helper;

    public static final class ShareFileProviderHelper {

        private ShareFileProviderHelper() {
        }

        public final String getAuthority() {
            return ShareFileProvider.getAuthority();
        }

        // Files are served from device protected storage
        public final Context getDeviceProtectedContext(Context context) {
            // A context already on device protected storage is returned as is. Otherwise a new
            // device protected context is created, which needs API level 24 or later.
            if (!context.isDeviceProtectedStorage()) {
                context = context.createDeviceProtectedStorageContext();
                return context;
            }
            return context;
        }
    }

    public static String getAuthority() {
        return authority;
    }
}
