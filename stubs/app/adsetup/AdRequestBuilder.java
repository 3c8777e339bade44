// Stand-in for the ad-mediation library's SDK set-up: init keeps the options (app key, version,
// debug flag, network options); the stand-in ad service logs its answers when the debug flag is on.
// The code also names it adsdk.AdRequestBuilder (BaseApp: init with the defaults); that import points here.
package app.adsetup;

import android.content.Context;
import android.os.Bundle;

public final class AdRequestBuilder {

    private static AdRequestOptions options = new AdRequestOptions();

    private AdRequestBuilder() {
    }

    public static void init(Context context) {
        init(context, new AdRequestOptions());
    }

    public static void init(Context context, AdRequestOptions adRequestOptions) {
        options = adRequestOptions;
    }

    public static AdRequestOptions getOptions() {
        return options;
    }

    public static final class AdRequestOptions {
        public String key;
        public int versionCode;
        public boolean debug;
        public Bundle adOptions;
    }
}
