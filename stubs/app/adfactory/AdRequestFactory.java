// Stand-in for the ad-mediation library's source lists: each call gives the sources of one ad
// format for a placement, in the order they are tried. The stand-in has one source per call: the
// layout the app gives for drawing the ad (banner, native and full ads) or none (the splash format
// draws itself). The placement strings and numeric options only choose among real networks; the
// stand-in has none, so they do not change the list.
package app.adfactory;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adrequest.AdRequest;

public final class AdRequestFactory {

    private AdRequestFactory() {
    }

    public static List<AdRequest.Source> bannerAds(Context context, int layoutId, String placement, int option, int timeout) {
        return Collections.singletonList(new AdRequest.Source(layoutId));
    }

    public static List<AdRequest.Source> interstitialAds(Context context, int layoutId, String placement, int option, int timeout) {
        return Collections.singletonList(new AdRequest.Source(layoutId));
    }

    public static Builder nativeAds(Context context, int layoutId, String placement, int timeout) {
        return new Builder(layoutId);
    }

    public static Builder nativeBannerAds(Context context, int layoutId, String placement, int timeout) {
        return new Builder(layoutId);
    }

    public static List<AdRequest.Source> splashAds(Context context, String placement) {
        return Collections.singletonList(new AdRequest.Source(0));
    }

    /** Network options for the SDK set-up; the stand-in has no network, so there are none. */
    public static Bundle buildOptions(Activity activity) {
        return new Bundle();
    }

    public static final class Builder {
        private final int layoutId;

        Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public List<AdRequest.Source> build() {
            List<AdRequest.Source> sources = new ArrayList<>();
            sources.add(new AdRequest.Source(layoutId));
            return sources;
        }
    }
}
