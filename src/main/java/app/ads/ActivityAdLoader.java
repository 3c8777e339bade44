/*
 * Loads one ad view through a RewardedAd and caches it until a caller attaches it to a container.
 * load passes a chain of gates: an activity is given, the screen is wider than 480 px, the region
 * is allowed, the user is not premium, no view is cached and no request is running. It then starts
 * the request with a callback that caches the returned view, clears the loading flag and notifies
 * the Listener. show attaches the cached view only when the width, premium and region checks pass.
 * Closing the ad destroys it and drops the cache, so the next load starts over.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.adformat.RewardedAd;
import app.adinfo.AdError;
import app.adinfo.AdItem;
import app.adrequest.AdRequest;
import app.premium.PremiumStates;
import app.util.Logger;
import app.util.PrivacyPrefs;

import kotlin.jvm.internal.Intrinsics;

import simple.babytracker.newbornfeeding.babycare.ads.AdCallback;
import simple.babytracker.newbornfeeding.babycare.ads.AdConfig;

/**
 * Subclasses supply the request configuration in buildRequest and the log prefix in getAdKey; all
 * loading and display state lives here.
 */
public abstract class ActivityAdLoader {
    /**
     * The RewardedAd behind the current request or cached view; assigned when a request starts and
     * nulled by destroy.
     */
    private RewardedAd ad;
    /**
     * Set only when onAdLoaded delivers a non-null view; while set, load returns early and show
     * has something to attach.
     */
    private View cachedView;
    private Listener listener;
    /**
     * Guards against overlapping requests; set TRUE when a request starts and reset to FALSE by
     * onAdLoaded, onAdLoadFailed and onAdClosed, but not by destroy.
     */
    private Boolean loading = false;

    /**
     * Destroys the ad with the given activity and drops the cached view; the listener and the
     * loading flag are left as they are.
     */
    public void destroy(Activity activity) {
        String message = getAdKey() + "__destory";
        Logger.logError(message);
        if (this.ad != null) {
            RewardedAd interstitialAd = this.ad;
            interstitialAd.destroy(activity);
            this.ad = null;
        }
        this.cachedView = null;
    }

    public boolean hasCachedView() {
        return this.cachedView != null;
    }

    /**
     * Compares the raw pixel width only: a 1080 px wide display passes, while a 480 px one fails,
     * and both load and show return early on failure.
     */
    public boolean isTablet(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels > 480;
    }

    /**
     * Synchronized, so concurrent calls on one instance cannot both pass the loading check before
     * the flag is set; the callbacks themselves run without this lock.
     */
    public synchronized void load(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!isTablet(activity)) {
            return;
        }
        if (!PrivacyPrefs.isRegionAllowed(activity)) {
            return;
        }
        if (PremiumStates.isPremiumSafe(activity)) {
            Logger.logError(getAdKey() + " 已付费，不加载");
            return;
        }
        // A cached view means an earlier load already succeeded, and reloading would replace it.
        if (this.cachedView != null) {
            Logger.logError(getAdKey() + " 已有缓存广告，不必重新加载");
            return;
        }
        // The field is a boxed Boolean, so it is compared by value through areEqual.
        if (Intrinsics.areEqual(this.loading, Boolean.TRUE)) {
            Logger.logError(getAdKey() + " 加载中...,无需重复调用");
            return;
        }
        // Set before the asynchronous request, so a second call made while loading returns at the
        // check above.
        this.loading = Boolean.TRUE;
        String message = getAdKey() + "__reload";
        Logger.logError(message);
        AdRequest adRequest = new AdRequest(new AdCallback() {
            @Override
            public void onAdLoaded(Context context, View view, AdItem item) {
                Logger.logError(ActivityAdLoader.this.getAdKey() + "__reload_onAdLoad__" + view + ",listener=" + ActivityAdLoader.this.listener);
                // Runs before the null check, so it also runs when the load reports no view.
                AdConfig.updateAdIcon(context, view, item);
                // Cleared even for a null view, so in that case the cache stays empty and the next
                // load may retry.
                ActivityAdLoader.this.loading = Boolean.FALSE;
                if (view != null) {
                    ActivityAdLoader.this.setCachedView(view);
                    if (ActivityAdLoader.this.listener != null) {
                        ActivityAdLoader.this.listener.onReady();
                    }
                }
            }

            @Override
            public void onAdClicked(Context context, AdItem item) {
            }

            @Override
            public void onAdLoadFailed(AdError error) {
                // Clearing the flag lets a later load call start a fresh request after this
                // failure.
                super.onAdLoadFailed(error);
                ActivityAdLoader.this.loading = Boolean.FALSE;
                Logger.logError(ActivityAdLoader.this.getAdKey() + "__reload_onAdLoadFailed__" + error);
            }

            @Override
            public void onAdImpression() {
            }

            // Notifies the listener, then destroys the ad and cache only when the context is an
            // Activity; any other context leaves both in place.
            @Override
            public void onAdClosed(Context context) {
                ActivityAdLoader.this.loading = Boolean.FALSE;
                if (ActivityAdLoader.this.listener != null) {
                    ActivityAdLoader.this.listener.onClose();
                }
                if (context instanceof Activity) {
                    ActivityAdLoader.this.destroy((Activity) context);
                }
            }
        });
        // The field is assigned before the request starts, so destroy called during loading can
        // still reach this ad.
        RewardedAd interstitialAd = new RewardedAd();
        this.ad = interstitialAd;
        // The subclass wraps the callback-carrying request, and the policy flag from PrivacyPrefs
        // is passed as the third argument.
        interstitialAd.load(activity, buildRequest(activity, adRequest), PrivacyPrefs.checkAdPolicy(activity));
    }

    /**
     * Destroys the ad and then sends onRelease; the listener stays registered.
     */
    public void release(Activity activity) {
        destroy(activity);
        Listener listener = this.listener;
        if (listener != null) {
            listener.onRelease();
        }
    }

    /**
     * Subclasses may also fill the cache directly, which makes load skip and show attach that
     * view.
     */
    protected final void setCachedView(View view) {
        this.cachedView = view;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns true only when the cached view ends up inside viewGroup; a region that is not
     * allowed returns false without logging. The cache is kept after showing, so the same view can
     * be moved into another container later.
     */
    public boolean show(Activity activity, ViewGroup viewGroup) {
        if (activity == null) {
            return false;
        }
        if (!isTablet(activity)) {
            return false;
        }
        if (viewGroup == null) {
            return false;
        }
        if (PremiumStates.isPremiumSafe(activity)) {
            Logger.logError(getAdKey() + " 已付费，不展示");
            return false;
        } else if (PrivacyPrefs.isRegionAllowed(activity)) {
            String message = getAdKey() + "__showAd";
            Logger.logError(message);
            try {
                if (this.cachedView != null) {
                    String cacheMessage = getAdKey() + "  cacheAdView != null";
                    Logger.logError(cacheMessage);
                    // Empties the target and detaches the view from any current parent first,
                    // because a view that still has a parent cannot be added elsewhere.
                    viewGroup.removeAllViews();
                    View view = this.cachedView;
                    ViewParent parent = view.getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeAllViews();
                    }
                    viewGroup.setVisibility(View.VISIBLE);
                    viewGroup.addView(this.cachedView);
                    return true;
                }
            } catch (Exception e) {
                // Any failure while attaching is logged and reported as false.
                Logger.logError(getAdKey() + " Exception: " + e.getMessage());
                e.printStackTrace();
            }
            return false;
        } else {
            return false;
        }
    }

    // TrackerFragment's name for show: puts the cached ad into the container, true when shown
    public boolean setLoading(Activity activity, ViewGroup viewGroup) {
        return show(activity, viewGroup);
    }

    /**
     * Receives the context and the request that carries this loader's callback, and returns the
     * request handed to RewardedAd.load.
     */
    public abstract AdRequest buildRequest(Context context, AdRequest adRequest);

    /**
     * Prefix for every log message from this loader.
     */
    public abstract String getAdKey();

    /**
     * onReady follows a load that delivered a view, onClose fires when the ad is closed before it
     * is destroyed, and onRelease comes from release.
     */
    public interface Listener {
        void onRelease();

        void onClose();

        void onReady();
    }
}
