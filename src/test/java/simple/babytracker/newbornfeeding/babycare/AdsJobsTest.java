package simple.babytracker.newbornfeeding.babycare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static simple.babytracker.newbornfeeding.babycare.TestData.idle;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.ads.ActivityAdLoader;
import app.ads.CachedAdLoader;
import app.adinfo.AdItem;
import app.config.AppConfigStore;
import app.premium.PremiumStateManager;
import app.premium.PremiumStates;
import app.share.AdDialog;
import app.share.DebugMenu;
import app.util.NotificationHelper;
import simple.babytracker.newbornfeeding.babycare.activity.DebugAdActivity;
import simple.babytracker.newbornfeeding.babycare.activity.DebugAdShowPageActivity;
import simple.babytracker.newbornfeeding.babycare.ads.AdConfig;
import simple.babytracker.newbornfeeding.babycare.ads.AdDisplayCounter;
import simple.babytracker.newbornfeeding.babycare.ads.BannerAds;
import simple.babytracker.newbornfeeding.babycare.ads.FullAdLoader;
import simple.babytracker.newbornfeeding.babycare.ads.InlineAdLoader;
import simple.babytracker.newbornfeeding.babycare.ads.NativeAdLoader;
import simple.babytracker.newbornfeeding.babycare.ads.NativeAds;
import simple.babytracker.newbornfeeding.babycare.ads.SplashFullAds;
import simple.babytracker.newbornfeeding.babycare.dialog.TimerNotificationDialogActivity;

/** The ad loaders against the ad stand-in, their frequency rules, and the debug menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsJobsTest {

    private Context app;
    private Activity host;

    /** Counts a loader's listener calls (both loader kinds have the same listener). */
    private static final class Calls implements ActivityAdLoader.Listener, CachedAdLoader.Listener {
        int ready;

        @Override public void onRelease() { }
        @Override public void onClose() { }
        @Override public void onReady() { ready++; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // All hidden preference files and keys are "": the start leaves a String there (code as given).
        TestData.clearPrefs();
        NotificationHelper.setSessionEnabled(app, false);
        host = Robolectric.buildActivity(DebugAdActivity.class).setup().get();
        releaseLoaders();
    }

    @After
    public void tearDown() {
        releaseLoaders();
        NotificationHelper.enabled = false;
    }

    // The loaders are singletons: drop what earlier tests left in them.
    private void releaseLoaders() {
        NativeAdLoader.holder.getInstance().setListener(null);
        NativeAdLoader.holder.getInstance().release(host);
        FullAdLoader.holder.getInstance().setListener(null);
        FullAdLoader.holder.getInstance().release(host);
        BannerAds.companion.getInstance().release(host);
        NativeAds.companion.getInstance().release(host);
        InlineAdLoader.holder.getInstance().release(host);
        SplashFullAds.getInstance().release(host);
    }

    @Test
    public void unpaidUserGetsAdsFromTheStandIn() {
        // Tracker tab's native ad: setListener, load, then setLoading puts it into the tab's container.
        NativeAdLoader nativeAd = NativeAdLoader.holder.getInstance();
        Calls calls = new Calls();
        nativeAd.setListener(calls);
        nativeAd.load(host);
        assertFalse(nativeAd.hasCachedView());
        idle();
        assertEquals(1, calls.ready);
        FrameLayout box = new FrameLayout(host);
        assertTrue(nativeAd.setLoading(host, box));
        assertNotNull(box.getChildAt(0).findViewById(R.id.iv_ads_tag));

        // The main screen preloads the full ad; the exit dialog shows it, its skip button exits.
        FullAdLoader full = FullAdLoader.holder.getInstance();
        full.load(host);
        idle();
        assertTrue(full.isReady());
        int[] exits = {0};
        AdDialog exitDialog = new AdDialog(host, () -> exits[0]++);
        exitDialog.show();
        idle();
        assertEquals(1, ((FrameLayout) exitDialog.findViewById(R.id.ad_container)).getChildCount());
        exitDialog.findViewById(R.id.skip).performClick();
        assertEquals(1, exits[0]);
        assertFalse(exitDialog.isShowing());

        // Splash: the splash format draws itself, the stand-in has no fill for it: no ad, result false.
        SplashFullAds splash = SplashFullAds.getInstance();
        splash.showAd(host);
        idle();
        assertFalse(splash.isAvailable(host));
        boolean[] shown = {true};
        splash.show(host, "", new SplashFullAds.Listener() {
            @Override public void onShowResult(boolean hasAd) { shown[0] = hasAd; }
            @Override public void onAdClosed() { }
        });
        assertFalse(shown[0]);
    }

    @Test
    public void premiumUserGetsNoAdRequests() {
        // Test code only: the billing stand-in keeps the app unpaid.
        PremiumStateManager.setInstance(null);
        PremiumStateManager.getInstance(app).setPremiumSku(PremiumStates.getProductForState(PremiumStates.STATE_PREMIUM));
        try {
            assertTrue(PremiumStates.isPremiumSafe(host));
            Calls calls = new Calls();
            NativeAdLoader nativeAd = NativeAdLoader.holder.getInstance();
            nativeAd.setListener(calls);
            FullAdLoader.holder.getInstance().setListener(calls);
            nativeAd.load(host);
            FullAdLoader.holder.getInstance().load(host);
            idle();
            assertEquals(0, calls.ready);
            assertFalse(nativeAd.show(host, new FrameLayout(host)));
            assertFalse(FullAdLoader.holder.getInstance().isReady());
        } finally {
            PremiumStateManager.setInstance(null);
            app.getSharedPreferences("bobytracker_sp", 0).edit().remove("").commit();
        }
    }

    @Test
    public void loaderGuardsAndReloadThrottle() {
        // A second load while one is pending, or once an ad is cached, asks the service nothing.
        NativeAdLoader nativeAd = NativeAdLoader.holder.getInstance();
        Calls nativeCalls = new Calls();
        nativeAd.setListener(nativeCalls);
        nativeAd.load(host);
        nativeAd.load(host);
        idle();
        nativeAd.load(host);
        idle();
        assertEquals(1, nativeCalls.ready);

        // The full ad: once the pending ad went on screen, no new request within 30 s of the last one.
        FullAdLoader full = FullAdLoader.holder.getInstance();
        Calls fullCalls = new Calls();
        full.setListener(fullCalls);
        full.load(host);
        idle();
        assertTrue(full.show(host, new FrameLayout(host)));
        full.load(host);
        idle();
        assertEquals(1, fullCalls.ready);

        // Banners need a screen wider than 480 px: none on the default 320 px screen, one on 720 px.
        BannerAds.companion.getInstance().load(host);
        idle();
        assertFalse(BannerAds.companion.getInstance().hasCachedView());
        RuntimeEnvironment.setQualifiers("w360dp-xhdpi");
        Activity wide = Robolectric.buildActivity(DebugAdActivity.class).setup().get();
        BannerAds.companion.getInstance().load(wide);
        idle();
        assertTrue(BannerAds.companion.getInstance().hasCachedView());
    }

    @Test
    public void splashFrequencyAndRemoteConfig() {
        SplashFullAds splash = new SplashFullAds();
        assertTrue(splash.isSwitchOn(app));
        assertEquals(300000, splash.getIntervalMillis(app));
        assertTrue(splash.isIntervalElapsed(app));
        splash.recordShownTime(app);
        assertFalse(splash.isIntervalElapsed(app));
        NotificationHelper.setSessionEnabled(app, true); // the debug session shows it every time
        assertTrue(splash.isIntervalElapsed(app));
        NotificationHelper.setSessionEnabled(app, false);

        // display mode 1 in the remote ad config switches the splash off (its field names are hidden: "")
        AppConfigStore.getPreferences(app).edit().putString("ad_config", "{\"\":{\"\":1}}").commit();
        assertFalse(new SplashFullAds().isSwitchOn(app));

        // the remote placements are read only in a debug build (the shown time above is a long under the same hidden key)
        AppConfigStore.getPreferences(app).edit().clear().commit();
        boolean[] before = AdConfig.placementAEnabled;
        try {
            AdConfig.placementAEnabled = new boolean[3];
            AdConfig.loadRemoteConfig(app);
            assertArrayEquals(new boolean[3], AdConfig.placementAEnabled);
            NotificationHelper.enabled = true;
            AdConfig.loadRemoteConfig(app);
            // the hidden placement values are "", contained in any config value: all match
            assertArrayEquals(new boolean[]{true, true, true}, AdConfig.placementAEnabled);
        } finally {
            AdConfig.placementAEnabled = before;
        }
    }

    @Test
    public void displayCounterShowsOnEverySecondImpression() {
        int[] shows = {0};
        AdDisplayCounter counter = new AdDisplayCounter() {
            @Override public void showAd(Context context) { shows[0]++; }
        };
        AdItem item = new AdItem("placeholder");
        counter.onAdShown(app, item);
        assertEquals(0, shows[0]);
        counter.onAdShown(app, item);
        assertEquals(1, shows[0]);
        counter.onAdLoaded(app, null, item); // a new ad starts the count again
        counter.onAdShown(app, item);
        assertEquals(1, shows[0]);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void debugMenuListsItemsAndRunsEachAction() {
        DebugMenu.getItems().clear(); // a static list: every DebugMenu adds its rows to it (code as given)
        DebugMenu menu = new DebugMenu(host);
        menu.showDialog();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.debug_list);
        assertEquals(11, list.getAdapter().getCount());

        // switch row: the debug session flag
        row(list, 0).findViewById(R.id.debug_switch).performClick();
        assertTrue(NotificationHelper.isSessionEnabled(app));
        NotificationHelper.setSessionEnabled(app, false);

        row(list, 1).findViewById(R.id.debug_row).performClick(); // options dialog
        idle();
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        row(list, 3).findViewById(R.id.debug_row).performClick(); // all loaders load, ad debug page opens
        idle();
        assertTrue(NativeAdLoader.holder.getInstance().hasCachedView());
        assertTrue(FullAdLoader.holder.getInstance().isReady());
        assertEquals(DebugAdActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        row(list, 4).findViewById(R.id.debug_row).performClick();
        assertEquals(DebugAdShowPageActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        row(list, 5).findViewById(R.id.debug_row).performClick(); // a reminder notification
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // reset: clears the cached unit labels; its two notifications ask for a hidden service name
        // (""), get no NotificationManager and post nothing (code as given)
        row(list, 8).findViewById(R.id.debug_row).performClick();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        row(list, 9).findViewById(R.id.debug_row).performClick();
        assertEquals(TimerNotificationDialogActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        dialog.findViewById(R.id.debug_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void adDebugPageListsSettingsAndEditsPlacements() {
        // OpenAdDebugAction starts it with a plain intent
        DebugAdActivity page = Robolectric.buildActivity(DebugAdActivity.class, new Intent(app, DebugAdActivity.class)).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        assertEquals(6, list.getAdapter().getItemCount());
        boolean[] before = AdConfig.placementAEnabled.clone();
        try {
            AdConfig.placementAEnabled[0] = false;
            // every row's key is hidden (""), so each tap matches the first key: placement A's choices
            list.findViewHolderForAdapterPosition(4).itemView.performClick();
            idle();
            AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(3, choices.getListView().getAdapter().getCount());
            choices.getListView().performItemClick(null, 0, 0);
            assertTrue(AdConfig.placementAEnabled[0]);
        } finally {
            System.arraycopy(before, 0, AdConfig.placementAEnabled, 0, before.length);
        }
    }

    @Test
    public void adShowPageTogglesPagesAndSavesThem() {
        DebugAdShowPageActivity page = Robolectric.buildActivity(DebugAdShowPageActivity.class,
                new Intent(app, DebugAdShowPageActivity.class)).setup().get();
        RecyclerView list = page.findViewById(R.id.pageList);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        page.findViewById(R.id.backIcon).performClick();
        idle();
        assertTrue(page.isFinishing());
        // saved under its hidden key ("") in the app's preferences
        String saved = app.getSharedPreferences("bobytracker_sp", 0).getString("", "");
        assertTrue(saved, saved.startsWith("[{\"name\":\"\",\"isSelected\":false}"));
        app.getSharedPreferences("bobytracker_sp", 0).edit().remove("").commit();
    }
}
