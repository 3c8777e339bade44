/*
 * Runnable that loads an interstitial ad: run creates a loader for the stored context and ad unit
 * id, then hands it the request built from the ad together with the callback. An
 * IllegalStateException is not rethrown; it goes, with a tag naming the load call, to the object
 * obtained from the context.
 */
package ads.interstitial;

import android.content.Context;

import com.google.android.gms.internal.ads.zzbmz;
import com.google.android.gms.internal.ads.zzbun;

public final class LoadTask implements Runnable {

    public final Context context;

    public final String adUnitId;

    public final InterstitialAd ad;

    public final LoadCallback callback;

    /**
     * Package-private shortcut that leaves callback null; that null is passed unchanged to the
     * loader in run.
     */
    LoadTask(Context context, String adUnitId, InterstitialAd ad) {
        this(context, adUnitId, ad, null);
    }

    public LoadTask(Context context, String adUnitId, InterstitialAd ad, LoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.ad = ad;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            zzbmz loader = new zzbmz(this.context, this.adUnitId);
            loader.zza(ad.buildRequest(), callback);
        } catch (IllegalStateException e) {
            zzbun.zza(this.context).zzh(e, "AdManagerInterstitialAd.load");
        }
    }
}
