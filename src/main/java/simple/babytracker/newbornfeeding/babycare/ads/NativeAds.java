/*
 * Provides one lazily created cached ad loader whose requests come from AdConfig.addBannerAds,
 * keyed by the activity_record_notice_lunar layout id. Callers reach it through
 * Companion.getInstance, which creates the instance the first time it finds none.
 */
package simple.babytracker.newbornfeeding.babycare.ads;

import android.content.Context;

import app.adrequest.AdRequest;
import app.ads.CachedAdLoader;
import app.text.StringDecoder;

import simple.babytracker.newbornfeeding.babycare.R;

public final class NativeAds extends CachedAdLoader {
    /**
     * Both fields refer to the same Companion object.
     */
    public static final Companion companion = new Companion();
    public static final Companion Companion = companion;
    private static NativeAds instance;

    private NativeAds() {
    }

    public static final NativeAds getInstance() {
        return instance;
    }

    public static final void setInstance(NativeAds nativeAds) {
        instance = nativeAds;
    }

    @Override
    public String getAdKey() {
        return StringDecoder.decode("","");
    }

    @Override
    public AdRequest buildRequest(Context context, AdRequest adRequestList) {
        AdRequest result = AdConfig.addBannerAds(context, R.layout.activity_record_notice_lunar, adRequestList);
        return result;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Creates the loader only when the static field is still null; later calls return the same
         * object.
         */
        public final NativeAds getInstance() {
            if (NativeAds.getInstance() == null) {
                NativeAds.setInstance(new NativeAds());
            }
            NativeAds nativeAds = NativeAds.getInstance();
            return nativeAds;
        }
    }
}
