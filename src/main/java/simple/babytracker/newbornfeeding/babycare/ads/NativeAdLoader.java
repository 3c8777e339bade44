/*
 * Provides one shared native loader on ActivityAdLoader. Its request is built by
 * AdConfig.addPlacementCAds with the same full native placement layout the inline loader uses, and
 * its tablet check is answered by PrivacyPrefs.isLanguageAllowed. The static getInstance creates
 * the loader on its first call and setInstance replaces it. holder and Companion are one object
 * whose getInstance routes through the static getter.
 */
package simple.babytracker.newbornfeeding.babycare.ads;

import android.content.Context;

import app.ads.ActivityAdLoader;

import app.adrequest.AdRequest;

import simple.babytracker.newbornfeeding.babycare.R;

import app.text.StringDecoder;

import app.util.PrivacyPrefs;

public final class NativeAdLoader extends ActivityAdLoader {

    public static final NativeAdLoaderHolder holder = new NativeAdLoaderHolder();
    public static final NativeAdLoaderHolder Companion = holder;

    private NativeAdLoader() {
    }

    @Override
    public String getAdKey() {
        return StringDecoder.decode("", "");
    }

    @Override
    public boolean isTablet(Context context) {
        return PrivacyPrefs.isLanguageAllowed(context);
    }

    @Override
    public AdRequest buildRequest(Context context, AdRequest adRequest) {
        AdRequest adRequest2 = AdConfig.addPlacementCAds(
                context,
                R.layout.ad_ex_full_native_placement_a, adRequest);
        return adRequest2;
    }

    public static final class NativeAdLoaderHolder {

        private NativeAdLoaderHolder() {
        }

        // Lazily creates the shared loader on first use
        public final NativeAdLoader getInstance() {
            if (NativeAdLoader.getInstance() == null) {
                setInstance(new NativeAdLoader());
            }
            NativeAdLoader instance = NativeAdLoader.getInstance();
            return instance;
        }
    }

    /**
     * The shared loader. A null value makes the next getInstance build a new one, so
     * setInstance(null) acts as a reset.
     */
    private static NativeAdLoader instance;

    public static NativeAdLoader getInstance() {
        if (instance == null) instance = new NativeAdLoader();
        return instance;
    }

    public static void setInstance(NativeAdLoader nativeAdLoader) {
        instance = nativeAdLoader;
    }
}
