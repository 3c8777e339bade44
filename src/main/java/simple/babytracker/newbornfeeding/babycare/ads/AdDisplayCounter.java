/*
 * Counts ad impressions between loads and asks the subclass, through showAd, to show an ad once at
 * least two impressions have been counted.
 */
package simple.babytracker.newbornfeeding.babycare.ads;

import android.content.Context;
import android.view.View;

import adlistener.AdListener;
import adlistener.AdShowListener;

import app.adinfo.AdError;
import app.adinfo.AdItem;

import app.util.PrivacyPrefs;

public abstract class AdDisplayCounter implements AdListener, AdShowListener {

    /**
     * Impressions counted since the last onAdLoaded; onAdError leaves it unchanged.
     */
    private int showCount = 0;

    @Override
    public void onAdLoaded(Context context, View view, AdItem adItem) {
        showCount = 0;
    }

    @Override
    public void onAdShown(Context context, AdItem adItem) {
        if (PrivacyPrefs.checkAdPolicy(context)) {
            showCount++;
        }
        // An impression that fails the policy check is not counted, but this test still runs.
        // After a load, the second counted show reaches 2 and calls showAd. Every later show,
        // counted or not, calls it again until the next load resets the count.
        if (showCount >= 2) {
            showAd(context);
        }
    }

    @Override
    public void onAdError(AdError adError) {

    }

    public abstract void showAd(Context context);
}
