/*
 * Provides one shared native loader on ActivityAdLoader, supplying its ad key and a request built
 * by AdConfig.addNativeAds with the full native placement layout. The static getInstance here only
 * returns the stored field and never creates one. The loader first comes into being when holder
 * (or Companion, the same object) calls getInstance, which creates and stores it if the field is
 * null, or when setInstance stores one.
 */
package simple.babytracker.newbornfeeding.babycare.ads;

import android.content.Context;

import app.ads.ActivityAdLoader;

import app.adrequest.AdRequest;

import simple.babytracker.newbornfeeding.babycare.R;

import app.text.StringDecoder;

public final class InlineAdLoader extends ActivityAdLoader {

    public static final InlineAdLoaderHolder holder = new InlineAdLoaderHolder();
    public static final InlineAdLoaderHolder Companion = holder;

    private InlineAdLoader() {
    }

    @Override
    public String getAdKey() {
        return StringDecoder.decode("", "");
    }

    @Override
    public AdRequest buildRequest(Context context, AdRequest adRequest) {
        AdRequest adRequest2 = AdConfig.addNativeAds(
                context, R.layout.ad_ex_full_native_placement_a, adRequest);
        return adRequest2;
    }

    public static final class InlineAdLoaderHolder {

        private InlineAdLoaderHolder() {
        }

        // Lazily creates the shared loader on first use
        public final InlineAdLoader getInstance() {
            if (InlineAdLoader.getInstance() == null) {
                setInstance(new InlineAdLoader());
            }
            InlineAdLoader instance = InlineAdLoader.getInstance();
            return instance;
        }
    }

    private static InlineAdLoader instance;

    /**
     * Returns null until the holder or setInstance has stored a loader.
     */
    public static InlineAdLoader getInstance() {
        return instance;
    }

    public static void setInstance(InlineAdLoader inlineAdLoader) {
        instance = inlineAdLoader;
    }
}
