// Stand-in for the ad-mediation library's load listener interface (AdDisplayCounter implements it).
package adlistener;

import android.content.Context;
import android.view.View;

import app.adinfo.AdError;
import app.adinfo.AdItem;

public interface AdListener {
    void onAdLoaded(Context context, View view, AdItem adItem);

    void onAdError(AdError adError);
}
