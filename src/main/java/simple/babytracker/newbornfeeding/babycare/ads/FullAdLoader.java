/*
 * Provides one shared interstitial loader on top of CachedAdLoader, supplying its ad key and a
 * request built by AdConfig with the full placement layout. The static getInstance creates the
 * loader on its first call and setInstance replaces it. holder and Companion are the same object,
 * and its getInstance routes through the static getter.
 */
package simple.babytracker.newbornfeeding.babycare.ads;

import android.content.Context;

import app.ads.CachedAdLoader;

import app.adrequest.AdRequest;

import simple.babytracker.newbornfeeding.babycare.R;

import app.text.StringDecoder;

public final class FullAdLoader extends CachedAdLoader {

    public static final FullAdLoaderHolder holder = new FullAdLoaderHolder();
    public static final FullAdLoaderHolder Companion = holder;

    private FullAdLoader() {
    }

    @Override
    public String getAdKey() {
        return StringDecoder.decode("", "");
    }

    @Override
    public AdRequest buildRequest(Context context, AdRequest adRequest) {
        AdRequest adRequest2 = AdConfig.addInterstitialAds(
                context,
                R.layout.ad_ex_full_placement_a, adRequest);
        return adRequest2;
    }

    public static final class FullAdLoaderHolder {

        private FullAdLoaderHolder() {
        }

        // Lazily creates the shared loader on first use
        public final FullAdLoader getInstance() {
            if (FullAdLoader.getInstance() == null) {
                setInstance(new FullAdLoader());
            }
            FullAdLoader instance = FullAdLoader.getInstance();
            return instance;
        }
    }

    /**
     * The shared loader. Setting it to null makes the next getInstance build a fresh one.
     */
    private static FullAdLoader instance;

    public static FullAdLoader getInstance() {
        if (instance == null) instance = new FullAdLoader();
        return instance;
    }

    public static void setInstance(FullAdLoader fullAdLoader) {
        instance = fullAdLoader;
    }
}
