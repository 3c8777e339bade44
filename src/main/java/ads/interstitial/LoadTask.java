package ads.interstitial;

import android.content.Context;

import com.google.android.gms.internal.ads.zzbmz;
import com.google.android.gms.internal.ads.zzbun;

public final class LoadTask implements Runnable {

    public final Context context;

    public final String adUnitId;

    public final InterstitialAd ad;

    LoadTask(Context context, String adUnitId, InterstitialAd ad) {
        this(context, adUnitId, ad, null);
    }

    public LoadTask(Context context, String adUnitId, InterstitialAd ad, LoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.ad = ad;
    }

    @Override
    public final void run() {
        try {
            zzbmz loader = new zzbmz(this.context, this.adUnitId);
            // the callback is not passed on, the load runs without one
            loader.zza(ad.buildRequest(), null);
        } catch (IllegalStateException e) {
            zzbun.zza(this.context).zzh(e, "AdManagerInterstitialAd.load");
        }
    }
}
