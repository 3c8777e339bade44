/*
 * Provides one lazily created banner loader whose requests come from AdConfig.addPlacementCAds,
 * keyed by the activity_horoscope layout id. Callers reach it through Companion.getInstance, which
 * creates the instance the first time it finds none.
 */
package simple.babytracker.newbornfeeding.babycare.ads;

import android.content.Context;

import app.adrequest.AdRequest;
import app.ads.ActivityAdLoader;
import app.text.StringDecoder;

import simple.babytracker.newbornfeeding.babycare.R;

public final class BannerAds extends ActivityAdLoader {
    /**
     * Both fields refer to the same Companion object.
     */
    public static final Companion companion = new Companion();
    public static final Companion Companion = companion;
    private static BannerAds instance;

    private BannerAds() {
    }

    @Override
    public String getAdKey() {
        return StringDecoder.decode("","");
    }

    public static final BannerAds getInstance() {
        return instance;
    }

    public static final void setInstance(BannerAds bannerAds) {
        instance = bannerAds;
    }

    @Override
    public AdRequest buildRequest(Context context, AdRequest adRequestList) {
        AdRequest result = AdConfig.addPlacementCAds(context, R.layout.activity_horoscope, adRequestList);
        return result;
    }
    public static final class Companion {
        private Companion() {
        }

        /**
         * Creates the loader only when the static field is still null; later calls return the same
         * object.
         */
        public final BannerAds getInstance() {
            if (BannerAds.getInstance() == null) {
                BannerAds.setInstance(new BannerAds());
            }
            BannerAds bannerAds = BannerAds.getInstance();
            return bannerAds;
        }
    }
}
