/*
 * Keeps two ad slots: a pending slot filled by load and a shown slot attached by show, so a fresh
 * ad can load while another is displayed. load skips premium users and first clears everything
 * once the timestamps have aged out. It starts a new RewardedAd only when no view is pending and
 * the last request began at least 30 s earlier. show moves the pending ad into the shown slot once
 * 30 s have passed since the last swap, then attaches the shown view. Closing an ad clears both
 * slots and all timestamps.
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
import app.text.StringDecoder;
import app.util.IntervalConfig;
import app.util.Logger;
import app.util.PrivacyPrefs;

import simple.babytracker.newbornfeeding.babycare.ads.AdCallback;
import simple.babytracker.newbornfeeding.babycare.ads.AdConfig;

/**
 * Subclasses provide buildRequest and getAdKey; both slots and all timing state live here.
 */
public abstract class CachedAdLoader {
    private Listener listener;
    /**
     * Pending slot: the ad from the latest load, together with its view once onAdLoaded delivers
     * one; show moves both into the shown slot.
     */
    private RewardedAd pendingAd;
    private View pendingView;
    private RewardedAd shownAd;
    private View shownView;
    /**
     * Time of the last swap or first display; it starts at 0, so the first show that finds a
     * pending view swaps at once.
     */
    private long swapTime;
    /**
     * Start of the latest request; it throttles load to one request per 30 s and ages out through
     * the short interval.
     */
    private long loadTime = 0;
    /**
     * Stamped in onAdLoaded on every load callback, even when no view arrives; it ages out through
     * the longer interval.
     */
    private long shownAt = 0;
    /**
     * False until the first successful show; clear does not reset it.
     */
    private boolean shown = false;

    /**
     * Clears both slots when isExpired reports stale timestamps.
     */
    private final void clearIfExpired(Activity activity) {
        if (isExpired(activity)) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            clear(activity);
        }
    }

    /**
     * A zero timestamp counts as unset. Example: loadTime 100 000, now 200 000 and a short
     * interval of 60 000 give 100 000 > 60 000, so the slots are expired.
     */
    private final boolean isExpired(Activity activity) {
        if (this.loadTime != 0 && System.currentTimeMillis() - this.loadTime > IntervalConfig.getShortIntervalMs(activity)) {
            return true;
        }
        return this.shownAt != 0 && System.currentTimeMillis() - this.shownAt > IntervalConfig.getIntervalMs(activity);
    }

    /**
     * Destroys both ads, drops both views and zeroes the three timestamps; the shown flag and the
     * listener are kept.
     */
    public void clear(Activity activity) {
        if (this.shownAd != null) {
            RewardedAd rewardedAd = this.shownAd;
            rewardedAd.destroy(activity);
            this.shownAd = null;
        }
        if (this.pendingAd != null) {
            RewardedAd pendingRewardedAd = this.pendingAd;
            pendingRewardedAd.destroy(activity);
            this.pendingAd = null;
        }
        this.shownView = null;
        this.pendingView = null;
        this.loadTime = 0L;
        this.shownAt = 0L;
        this.swapTime = 0L;
    }

    /**
     * True when either slot holds a view, so an ad that is still pending counts as ready.
     */
    public boolean isReady() {
        return (this.shownView == null && this.pendingView == null) ? false : true;
    }

    /**
     * Synchronized, so concurrent calls on one instance run the checks and the request start one
     * at a time.
     */
    public synchronized void load(Activity activity) {
        if (activity == null) {
            return;
        }
        if (PremiumStates.isPremiumSafe(activity)) {
            return;
        }
        // Runs before the pending check, so an aged-out pending view is dropped and can be
        // replaced.
        clearIfExpired(activity);
        if (this.pendingView != null) {
            return;
        }
        // Throttle example: loadTime 10 000 and now 25 000 give 15 000 < 30 000, so no new request
        // starts.
        long lastLoadTime = this.loadTime;
        if (lastLoadTime != 0 && System.currentTimeMillis() - lastLoadTime < 30000) {
            return;
        }
        String message = getAdKey() + "__reload";
        Logger.logError(message);
        AdRequest adRequest = new AdRequest(new AdCallback() {
            @Override
            public void onAdLoaded(Context context, View view, AdItem item) {
                super.onAdLoaded(context, view, item);
                AdConfig.updateAdIcon(context, view, item);
                Logger.logError(CachedAdLoader.this.getAdKey() + "__reload_onAdLoad__" + view);
                // Stamped before the null check, so a callback without a view still restarts the
                // long expiry timer.
                CachedAdLoader.this.shownAt = System.currentTimeMillis();
                if (view != null) {
                    // The view joins pendingAd, which already points at the RewardedAd of this
                    // request.
                    CachedAdLoader.this.pendingView = view;
                    if (CachedAdLoader.this.listener != null) {
                        CachedAdLoader.this.listener.onReady();
                    }
                }
            }

            @Override
            public void onAdClicked(Context context, AdItem item) {
                super.onAdClicked(context, item);
            }

            @Override
            public void onAdLoadFailed(AdError error) {
                super.onAdLoadFailed(error);
            }

            @Override
            public void onAdImpression() {
            }

            // Notifies the listener, then clears both slots only when the context is an Activity.
            @Override
            public void onAdClosed(Context context) {
                if (CachedAdLoader.this.listener != null) {
                    CachedAdLoader.this.listener.onClose();
                }
                if (context instanceof Activity) {
                    CachedAdLoader.this.clear((Activity) context);
                }
            }
        });
        RewardedAd rewardedAd = new RewardedAd();
        // Stored before the request starts, so clear can destroy it while it is still loading.
        this.pendingAd = rewardedAd;
        rewardedAd.load(activity, buildRequest(activity, adRequest), PrivacyPrefs.checkAdPolicy(activity));
        // Stamped after the request starts; it drives the 30 s throttle and the short expiry.
        this.loadTime = System.currentTimeMillis();
    }

    /**
     * Clears both slots and then sends onRelease; the listener stays registered.
     */
    public void release(Activity activity) {
        clear(activity);
        Listener listener = this.listener;
        if (listener != null) {
            listener.onRelease();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns true when a shown view ends up inside viewGroup. Unlike load, it does not check
     * expiry.
     */
    public boolean show(Activity activity, ViewGroup viewGroup) {
        if (activity == null || viewGroup == null) {
            return false;
        }
        if (PremiumStates.isPremiumSafe(activity)) {
            return false;
        }
        String message = getAdKey() + "__showAd";
        Logger.logError(message);
        try {
            // Swap in the pending ad once the shown one has been on screen long enough
            if ((System.currentTimeMillis() - this.swapTime) > 30000 && this.pendingView != null) {
                // Example: with swapTime 0, any pending view is promoted on the first call; after
                // a swap at 100 000, the next pending view waits until now passes 130 000. The old
                // shown ad is destroyed before it is replaced.
                if (this.shownAd != null) {
                    RewardedAd rewardedAd = this.shownAd;
                    rewardedAd.destroy(activity);
                    this.shownAd = null;
                }
                this.shownAd = this.pendingAd;
                this.pendingAd = null;
                this.shownView = this.pendingView;
                this.pendingView = null;
                this.swapTime = System.currentTimeMillis();
            }
            if (this.shownView != null) {
                // On the first display swapTime is restamped, so the 30 s wait counts from when an
                // ad first appeared.
                if (!this.shown) {
                    this.swapTime = System.currentTimeMillis();
                }
                this.shown = true;
                // Detaches the view from any previous container before adding it, because a view
                // can have only one parent.
                viewGroup.removeAllViews();
                View view = this.shownView;
                ViewParent parent = view.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeAllViews();
                }
                viewGroup.setVisibility(View.VISIBLE);
                viewGroup.addView(this.shownView);
                return true;
            }
        } catch (Exception e) {
            // A failure returns false, and a swap done above stays in effect.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Receives the context and the request that carries this loader's callback, and returns the
     * request handed to RewardedAd.load.
     */
    public abstract AdRequest buildRequest(Context context, AdRequest adRequest);

    public abstract String getAdKey();

    /**
     * onReady follows a load that delivered a view, onClose fires when an ad is closed before the
     * slots are cleared, and onRelease comes from release.
     */
    public interface Listener {
        void onRelease();

        void onClose();

        void onReady();
    }
}
