package app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.adformat.RewardedAd;
import app.adinfo.AdError;
import app.adinfo.AdItem;
import app.adloader.AdLoaderLib;
import app.adrequest.AdRequest;
import app.premium.PremiumStates;
import app.util.Logger;
import app.util.PrivacyPrefs;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import simple.babytracker.newbornfeeding.babycare.ads.AdCallback;

/**
 * Base of the splash (full-screen) ad, as ActivityAdLoader/CachedAdLoader are of the others: asks for one
 * ad and keeps it until it is shown over the activity; closing it runs the skip action.
 */
public abstract class SplashAdsBase {
    private RewardedAd ad;
    private View adView;
    private boolean loading = false;
    private Function0<Unit> onSkipAction;

    public abstract AdRequest buildRequest(Context context, AdRequest adRequest);

    public boolean isAvailable(Context context) {
        return this.adView != null;
    }

    public void setOnSkipAction(Function0<Unit> onSkipAction) {
        this.onSkipAction = onSkipAction;
    }

    // The splash screen's call: asks for the ad that the main screen then shows (show / isAvailable).
    public void showAd(Activity activity) {
        load(activity);
    }

    public synchronized void load(Activity activity) {
        if (activity == null || PremiumStates.isPremiumSafe(activity)) {
            return;
        }
        if (this.adView != null || this.loading) {
            return;
        }
        this.loading = true;
        AdRequest adRequest = new AdRequest(new AdCallback() {
            @Override
            public void onAdLoaded(Context context, View view, AdItem item) {
                SplashAdsBase.this.loading = false;
                SplashAdsBase.this.adView = view;
            }

            @Override
            public void onAdLoadFailed(AdError error) {
                SplashAdsBase.this.loading = false;
                Logger.logError("splash__onAdLoadFailed__" + error);
            }
        });
        this.ad = new RewardedAd();
        this.ad.load(activity, buildRequest(activity, adRequest), PrivacyPrefs.checkAdPolicy(activity));
    }

    public void showAd(Activity activity, AdLoaderLib.AdLoadListener listener) {
        if (activity == null || PremiumStates.isPremiumSafe(activity) || this.adView == null) {
            listener.onResult(false);
            return;
        }
        View view = this.adView;
        this.adView = null;
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        view.setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(d -> {
            release(activity);
            if (this.onSkipAction != null) {
                this.onSkipAction.invoke();
            }
        });
        dialog.show();
        listener.onResult(true);
    }

    public void release(Activity activity) {
        if (this.ad != null) {
            this.ad.destroy(activity);
            this.ad = null;
        }
        this.adView = null;
        this.loading = false;
    }
}
