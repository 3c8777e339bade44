// Stand-in for the ad-mediation library's ad loader (play-services-ads and the maker's mediation
// library are not available here). It plays the ad service: asked for an ad, it answers on the main
// thread, as a network answers later. It serves a plain placeholder ad drawn into the layout the app
// gives with the request's first source (the app's ad layouts show an "Ad" label and the ad tag). A
// source with no layout (the splash format, which a real network draws itself) and a request with no
// source get no fill. Once destroyed, nothing is answered.
// The code also names this loader app.adformat.InterstitialAd; that import points here.
package app.adformat;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import app.adinfo.AdError;
import app.adinfo.AdItem;
import app.adrequest.AdRequest;
import app.adsetup.AdRequestBuilder;

import simple.babytracker.newbornfeeding.babycare.ads.AdCallback;

public class RewardedAd {

    /** The name the stand-in gives as the source of the ads it serves. */
    public static final String SOURCE = "placeholder";

    private AdCallback callback;

    public void load(Activity activity, AdRequest request, boolean personalized) {
        callback = request.getCallback();
        new Handler(Looper.getMainLooper()).post(() -> answer(activity, request));
    }

    private void answer(Activity activity, AdRequest request) {
        AdCallback listener = callback;
        if (listener == null) {
            return;
        }
        if (request.isEmpty() || request.get(0).layoutId == 0) {
            log("no fill");
            listener.onAdLoadFailed(new AdError("no fill"));
            return;
        }
        View view = LayoutInflater.from(activity).inflate(request.get(0).layoutId, null);
        AdItem item = new AdItem(SOURCE);
        view.setOnClickListener(v -> {
            if (callback != null) callback.onAdClicked(activity, item);
        });
        log("filled");
        listener.onAdLoaded(activity, view, item);
    }

    public void destroy(Activity activity) {
        callback = null;
    }

    private static void log(String message) {
        if (AdRequestBuilder.getOptions().debug) {
            Log.d("AdStandIn", message);
        }
    }
}
