// Stand-in for the ad-mediation library's ad listener, in the package the code imports it from:
// the answer to an AdRequest. Subclasses override what they handle; the others ignore the event.
package simple.babytracker.newbornfeeding.babycare.ads;

import android.content.Context;
import android.view.View;

import app.adinfo.AdError;
import app.adinfo.AdItem;

public abstract class AdCallback {

    /** An ad was served: {@code view} shows it. */
    public void onAdLoaded(Context context, View view, AdItem item) {
    }

    public void onAdClicked(Context context, AdItem item) {
    }

    /** No ad was served. */
    public void onAdLoadFailed(AdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdClosed(Context context) {
    }
}
