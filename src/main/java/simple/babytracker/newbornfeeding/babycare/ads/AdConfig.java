/*
 * Holds the ad placement settings as static state and turns them into ad requests for each format.
 * It also has helpers to open a page through an intent, swap an ad's tag icon and record a first
 * launch. loadRemoteConfig replaces the four placement strings and launchCount from
 * AppConfigStore, then rebuilds each enabled-flag array from them. It does this only while
 * NotificationHelper.enabled is set; otherwise the defaults declared here stay. The add*Ads
 * methods read the placements through the getPlacement helpers and append the factory's results to
 * the caller's AdRequest, returning that same object.
 */
package simple.babytracker.newbornfeeding.babycare.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.adfactory.AdRequestFactory;
import app.adinfo.AdItem;
import app.adrequest.AdRequest;
import app.adsetup.AdRequestBuilder;
import app.util.BabyEventLogger;
import app.intent.IntentFactory;
import app.config.AppConfigStore;
import app.text.StringDecoder;
import app.util.LocaleUtils;
import app.util.NotificationHelper;

import simple.babytracker.newbornfeeding.babycare.R;

/**
 * 各广告点位的配置及启用状态，可由远程配置覆盖。
 */
public class AdConfig {
    /**
     * Sent as an extra by openPageWithFlags on every intent it builds.
     */
    public static String intentAction =
            StringDecoder.decode("", "");

    public static String placementA = StringDecoder.decode("", "");
    public static final String[] placementAIds = {
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
    };
    public static final String[] placementAValues = {
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
    };
    /**
     * Starts all false and is replaced in loadRemoteConfig by matchEnabled over placementAValues.
     * After loading, its length is that of the values array.
     */
    public static boolean[] placementAEnabled = {
            false,
            false,
            false,
    };

    public static String placementB = StringDecoder.decode("", "");
    public static final String[] placementBIds = {
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
    };
    public static final String[] placementBValues = {
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
    };
    /**
     * After loadRemoteConfig this array has one entry per element of placementBValues, which is
     * three, not the four declared here.
     */
    public static boolean[] placementBEnabled = {
            false,
            false,
            false,
            false,
    };

    public static String placementC = StringDecoder.decode("", "");
    public static final String[] placementCIds = {
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
    };
    public static final String[] placementCValues = {
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
    };
    public static boolean[] placementCEnabled = {
            false,
            false,
    };

    public static String placementD = StringDecoder.decode("", "");

    public static final String[] placementDIds = {
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
    };
    public static final String[] placementDValues = {
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
    };
    public static boolean[] placementDEnabled = {
            false,
            false,
    };

    public static String[] defaultIds = {
            StringDecoder.decode("",""),
            StringDecoder.decode("",""),
    };

    /**
     * Sets entry i to true when input contains ids[i] as a substring, so one config string can
     * turn on several entries. A null input gives all false. For example, ids {"x","y"} with input
     * "x,z" give {true,false}.
     */
    private static boolean[] matchEnabled(String[] ids, String input) {
        boolean[] result = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
            boolean inComplete = input != null && input.contains(id);
            result[i] = inComplete;
        }
        return result;
    }


    /**
     * Filled from AppConfigStore by loadRemoteConfig, with 0 as the default when the key is
     * missing.
     */
    public static int launchCount = 0;

    /**
     * Appends banner requests for placement A, keyed by positionKey. NativeAds.buildRequest calls
     * this with a layout id as the key.
     */
    public static AdRequest addBannerAds(Context mContext, int positionKey, AdRequest adRequestList) {
        adRequestList.addAll(
                AdRequestFactory.bannerAds(
                        mContext,
                        positionKey,
                        getPlacementA(),
                        0,
                        -1
                )
        );
        return adRequestList;
    }

    /**
     * Turns one specific value of placementB into an empty string before it reaches the factory.
     * Every other value is returned unchanged.
     */
    private static String getPlacementB() {
        if (TextUtils.equals(placementB, StringDecoder.decode("", ""))) {
            return "";
        } else {
            return placementB;
        }
    }

    /**
     * Same pattern as getPlacementB, applied to placementA.
     */
    private static String getPlacementA() {
        if (TextUtils.equals(placementA, StringDecoder.decode("", ""))) {
            return "";
        } else {
            return placementA;
        }
    }

    /**
     * Unlike the banner and interstitial helpers, the native factory returns a builder, so build()
     * is called before the result is appended.
     */
    public static AdRequest addNativeAds(Context mContext, int positionKey, AdRequest adRequestList) {
        adRequestList.addAll(
                AdRequestFactory.nativeAds(
                        mContext,
                        positionKey,
                        getPlacementB(),
                        -1
                ).build()
        );
        return adRequestList;
    }

    /**
     * Interstitials use placement A with the same extra arguments as addBannerAds.
     */
    public static AdRequest addInterstitialAds(Context mContext, int adListKey, AdRequest adRequestList) {
        adRequestList.addAll(
                AdRequestFactory.interstitialAds(
                        mContext,
                        adListKey,
                        getPlacementA(),
                        0,
                        -1
                )
        );
        return adRequestList;
    }


    /**
     * Same pattern as getPlacementB; only addSplashAds reads this.
     */
    private static String getPlacementC() {
        if (TextUtils.equals(placementC, StringDecoder.decode("", ""))) {
            return "";
        } else {
            return placementC;
        }
    }

    /**
     * Private preferences file that markFirstLaunch writes to.
     */
    public static SharedPreferences getPrefs(Context mContext) {
        return mContext.getSharedPreferences(StringDecoder.decode("",""), Context.MODE_PRIVATE);
    }

    /**
     * Called from SplashFullAds.buildRequest, with placement C as the only placement input.
     */
    public static AdRequest addSplashAds(Context mContext, AdRequest adRequestList) {
        adRequestList.addAll(AdRequestFactory.splashAds(mContext, getPlacementC()));
        return adRequestList;
    }

    /**
     * Despite its name, this reads placement B and requests native-banner ads.
     * BannerAds.buildRequest is its caller here.
     */
    public static AdRequest addPlacementCAds(Context mContext, int positionKey, AdRequest adRequestList) {
        adRequestList.addAll(
                AdRequestFactory.nativeBannerAds(
                        mContext,
                        positionKey,
                        getPlacementB(),
                        -1
                ).build()
        );
        return adRequestList;
    }

    /**
     * Fills the options for AdRequestBuilder.init: a key, a fixed versionCode of 29, debug mode
     * following NotificationHelper.enabled, and factory-built ad options. It then calls init. Any
     * exception is printed and swallowed, so the caller carries on either way.
     */
    public static void reportFeedback(Activity activity) {
        AdRequestBuilder.AdRequestOptions config = new AdRequestBuilder.AdRequestOptions();
        config.key = StringDecoder.decode("","");
        config.versionCode = 29;
        config.debug = NotificationHelper.enabled;
        config.adOptions = AdRequestFactory.buildOptions(activity);
        try {
            AdRequestBuilder.init(activity, config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each placement string is read with its own key and default. The enabled arrays are rebuilt
     * right after from the new strings, so the flags only reflect remote values once this has run.
     * Calling it again simply reads everything again.
     */
    public static void loadRemoteConfig(Context mContext) {
        if (!NotificationHelper.enabled) return;
        placementA = AppConfigStore.getString(mContext, StringDecoder.decode("",""), StringDecoder.decode("",""));
        placementB = AppConfigStore.getString(mContext, StringDecoder.decode("",""), StringDecoder.decode("",""));
        placementC = AppConfigStore.getString(mContext, StringDecoder.decode("",""), StringDecoder.decode("",""));
        placementD = AppConfigStore.getString(mContext, StringDecoder.decode("",""), StringDecoder.decode("",""));

        placementAEnabled = matchEnabled(placementAValues, placementA);
        placementBEnabled = matchEnabled(placementBValues, placementB);
        placementCEnabled = matchEnabled(placementCValues, placementC);
        placementDEnabled = matchEnabled(placementDValues, placementD);
        launchCount = AppConfigStore.getInt(mContext, StringDecoder.decode("",""), 0);
    }


    /**
     * Shorthand for openPageWithFlags with startAtTome set to false.
     */
    public static void openPage(Context mContext, String pageName,  int position, String fromPage) {
        openPageWithFlags(mContext, pageName, position, fromPage, false);
    }


    /**
     * Attaches intentAction, the position, the source page, the page name and the startAtTome flag
     * as extras to the factory's intent. It starts the intent and then reports an event.
     */
    public static void openPageWithFlags(Context mContext, String pageName, int position, String fromPage, boolean startAtTome) {
        Intent intent = IntentFactory.createIntent(mContext);
        intent.putExtra(StringDecoder.decode("",""), intentAction);
        intent.putExtra(StringDecoder.decode("",""), position);
        intent.putExtra(StringDecoder.decode("",""), fromPage);
        intent.putExtra(StringDecoder.decode("",""), pageName);
        intent.putExtra(StringDecoder.decode("", ""), startAtTome);
        mContext.startActivity(intent);
        BabyEventLogger.reportEvent(mContext, StringDecoder.decode("",""));
    }

    /**
     * Returns without changes on a null context or view, when the ad's source matches neither of
     * two values, or when the view has no iv_ads_tag. A Russian locale gets one tag image and
     * every other locale gets the other. Exceptions during the swap are printed and swallowed.
     */
    public static void updateAdIcon(Context context, View adView, AdItem mAdItem) {
        if (context == null || adView == null) return;
        if (!TextUtils.equals(StringDecoder.decode("",""), mAdItem.getSource()) && !TextUtils.equals(StringDecoder.decode("",""), mAdItem.getSource()))
            return;
        try {
            ImageView imageView = adView.findViewById(R.id.iv_ads_tag);
            if (imageView != null) {
                if (LocaleUtils.isRussian(context)) {
                    imageView.setImageResource(R.mipmap.ic_ad_novi);
                } else {
                    imageView.setImageResource(R.mipmap.ic_ad_elephant);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores 1 and the current time in the private preferences. apply() writes them in the
     * background, so the call does not block.
     */
    public static void markFirstLaunch(Context mContext) {
        SharedPreferences prefs = getPrefs(mContext);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(StringDecoder.decode("",""), 1);
        edit.putLong(StringDecoder.decode("",""), System.currentTimeMillis());
        edit.apply();
    }
}
