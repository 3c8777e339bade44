/*
 * Debug menu tap action that starts a load on each of six ad singletons and then opens
 * DebugAdActivity. The activity is started as soon as the six load calls return.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.text.StringDecoder;

import kotlin.jvm.internal.Intrinsics;

import simple.babytracker.newbornfeeding.babycare.activity.DebugAdActivity;
import simple.babytracker.newbornfeeding.babycare.ads.BannerAds;
import simple.babytracker.newbornfeeding.babycare.ads.FullAdLoader;
import simple.babytracker.newbornfeeding.babycare.ads.InlineAdLoader;
import simple.babytracker.newbornfeeding.babycare.ads.NativeAdLoader;
import simple.babytracker.newbornfeeding.babycare.ads.NativeAds;
import simple.babytracker.newbornfeeding.babycare.ads.SplashFullAds;

public final class OpenAdDebugAction  extends DebugMenu.ClickItemBase {
    /**
     * Serves as the context for every load call and as the activity that starts the ad debug
     * screen.
     */
    private final Activity activity;

    OpenAdDebugAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, StringDecoder.decode("", ""));
        // Banner, native, full-screen, inline, splash and native-loader ads, each loaded through
        // its own singleton.
        BannerAds.companion.getInstance().load(activity);
        NativeAds.companion.getInstance().load(activity);
        FullAdLoader.holder.getInstance().load(activity);
        InlineAdLoader.holder.getInstance().load(activity);
        SplashFullAds.getInstance().load(activity);
        NativeAdLoader.holder.getInstance().load(activity);

        Intent intent = new Intent(activity, DebugAdActivity.class);
        activity.startActivity(intent);
    }
}
