// Stand-in for the ad-mediation library's "ad shown" listener interface (AdDisplayCounter implements it).
package adlistener;

import android.content.Context;

import app.adinfo.AdItem;

public interface AdShowListener {
    void onAdShown(Context context, AdItem adItem);
}
