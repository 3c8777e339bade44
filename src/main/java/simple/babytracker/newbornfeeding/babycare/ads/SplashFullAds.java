/*
 * Decides whether a full-screen splash ad may be shown, shows it, and remembers when one was last
 * shown. The settings come from a JSON object nested in AppConfigStore's ad config. It holds an
 * interval in milliseconds, defaulting to 300000 (five minutes), and a display mode in which 1
 * turns splash ads off. Both are loaded lazily: displayMode starts at -1 and intervalMillis at 0,
 * and the first call to isSwitchOn or getIntervalMillis fills them in. show runs the checks,
 * filters by page in debug sessions, and after a successful show stores the time that
 * isIntervalElapsed compares against.
 */
package simple.babytracker.newbornfeeding.babycare.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.adloader.AdLoaderLib;
import app.adrequest.AdRequest;
import app.ads.SplashAdsBase;
import app.config.AppConfigStore;
import app.prefs.BobyTrackerPrefs;
import app.text.StringDecoder;
import app.util.Logger;
import app.util.NotificationHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

import simple.babytracker.newbornfeeding.babycare.vo.DebugShowPageVo;

public class SplashFullAds extends SplashAdsBase {
    /**
     * A value of 0 means not loaded yet; getIntervalMillis loads it on first use.
     */
    private int intervalMillis = 0;
    private static SplashFullAds instance;
    /**
     * A value of -1 means not loaded yet. loadConfig sets 0 when the key is missing, and 0 counts
     * as on.
     */
    private int displayMode=-1;//1 表示不显示开屏广告
    /**
     * Unlike canShowAd, this also requires isAvailable from the base class.
     */
    private boolean canShowSplash(Context context) {
        return getInstance().isSwitchOn(context)
                && getInstance().isAvailable(context)
                && getInstance().isIntervalElapsed(context);
    }

    public static synchronized SplashFullAds getInstance() {
        if (instance == null) {
            instance = new SplashFullAds();
        }
        return instance;
    }

    /**
     * Returns 0 when nothing has been shown yet, so the first interval check passes for any
     * interval shorter than the current epoch time.
     */
    private long getLastShownTime(Context context) {
        SharedPreferences prefs = AppConfigStore.getPreferences(context);
        return prefs.getLong(StringDecoder.decode("",""), 0);
    }


    /**
     * Returns the nested object as text. It returns an empty string when the stored config is
     * empty, is not valid JSON, or lacks that key.
     */
    private String loadConfigJson(Context context) {
        String json = AppConfigStore.getAdConfig(context);
        if (!json.equals("")) {
            try {
                JSONObject root = new JSONObject(json);
                return root.getJSONObject(StringDecoder.decode("","")).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * intervalMillis is reset to the default before parsing, so a failure leaves 300000 rather
     * than 0. When the nested JSON is empty, displayMode stays -1 and isSwitchOn will call this
     * again next time.
     */
    private void loadConfig(Context context) {
        try {
            intervalMillis = 300000; // 300秒默认值
            String json = loadConfigJson(context);
            if (!TextUtils.isEmpty(json)){
                JSONObject config = new JSONObject(json);
                intervalMillis = config.optInt(StringDecoder.decode("",""), 300000) ; // 300秒默认值;
                displayMode = config.optInt(StringDecoder.decode("",""), 0) ;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public AdRequest buildRequest(Context context, AdRequest adRequest) {
        return AdConfig.addSplashAds(context, adRequest);
    }

    /**
     * Checks only the switch and the interval, not the base class's availability.
     */
    public boolean canShowAd(Context context) {
        return getInstance().isSwitchOn(context)
                && getInstance().isIntervalElapsed(context);
    }

    /**
     * Loads only while intervalMillis is still 0. Unlike loadConfig, it parses even an empty
     * string; that throws, is caught and leaves the 300000 default. A configured interval of 0
     * makes it load again on every call.
     */
    public int getIntervalMillis(Context context) {
        if (intervalMillis == 0) { // 仅在未初始化时加载配置
            try {
                intervalMillis = 300000; // 300秒默认值
                String json = loadConfigJson(context);
                JSONObject config = new JSONObject(json);
                intervalMillis = config.optInt(StringDecoder.decode("",""), 300000); // 300秒默认值
                displayMode = config.optInt(StringDecoder.decode("",""), 0) ;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return intervalMillis; // 返回已初始化的值
    }


    /**
     * Only a display mode of exactly 1 turns splash ads off; -1 first triggers loadConfig.
     */
    public boolean isSwitchOn(Context context) {
        if (displayMode==-1) loadConfig(context);
        return displayMode != 1;
    }

    // 检查时间间隔给予是否展示广告
    public boolean isIntervalElapsed(Context context) {
        // During a debug session the wait is skipped entirely.
        if ( NotificationHelper.isSessionEnabled(context)) {
            Logger.logDebug(StringDecoder.decode("",""));
            return true;
        }
        // Example: an ad shown at t = 1,000,000 ms with the default interval. At 1,200,000 the gap
        // is 200000, which is less than 300000, so this returns false. At 1,300,000 the gap equals
        // the interval and it returns true.
        if (System.currentTimeMillis() - getLastShownTime(context) < getIntervalMillis(context)) {
            Logger.logDebug(StringDecoder.decode("",""));
            return false;
        }
        return true;
    }

    public void recordShownTime(Context context) {
        AppConfigStore.getPreferences(context).edit().putLong(StringDecoder.decode("",""), System.currentTimeMillis()).apply();
    }
    /**
     * listener may be null. adListener passes the result on first and stores the shown time only
     * when the result is true. The skip action reports onAdClosed. Each branch that does not call
     * showAd still calls onResult(false), so the caller hears back from those paths too.
     */
    public void show(Activity activity, String clickPageName, Listener listener) {
        AdLoaderLib.AdLoadListener adListener = new AdLoaderLib.AdLoadListener() {
            @Override
            public void onResult(boolean result) {
                if (listener != null) listener.onShowResult(result);
                if (!result) return;
                recordShownTime(activity);
            }

        };
        setOnSkipAction(() -> {
            if (listener != null) listener.onAdClosed();
            return null;
        });
        if (canShowSplash(activity)) {
            Logger.logError("SplashFullAds:canShowSplash true");
            if (NotificationHelper.isSessionEnabled(activity)) {
                Logger.logDebug("");
                // In a debug session, an empty stored page list lets ads show on every page.
                // Otherwise the JSON list of DebugShowPageVo is parsed, and the ad shows only if
                // clickPageName is in it. A parse failure counts as a result of false.
                String showPageDebugMode = BobyTrackerPrefs.getString(activity, "debug_show_ads_page_list", "");
                if (showPageDebugMode.equals("")) {
                    Logger.logDebug("debug\u6a21\u5f0f\u65e0\u914d\u7f6e\uff0c\u9ed8\u8ba4\u6240\u6709\u5f39\u51fa\u4f4d\u7f6e\u5f00\u542f");
                    showAd(activity, adListener);
                } else {
                    try {
                        Gson gson = new Gson();
                        // Reads the same key again, with the value just read as the default.
                        String adShowPageConfig = BobyTrackerPrefs.getString(activity, "debug_show_ads_page_list", showPageDebugMode);
                        List<DebugShowPageVo> debugShowPageVos = gson.fromJson(adShowPageConfig, new TypeToken<List<DebugShowPageVo>>() {
                        }.getType());

                        boolean isShowAd = DebugShowPageVo.isContainShowPage(clickPageName, debugShowPageVos);
                        if (isShowAd) {
                            Logger.logDebug("" + clickPageName);
                            showAd(activity, adListener);
                        } else {
                            Logger.logDebug("debug\u6a21\u5f0f\u6b64\u9875\u9762\u4e0d\u5c55\u793a\u5e7f\u544a\uff1a" + clickPageName);
                            adListener.onResult(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.logDebug("");
                        adListener.onResult(false);
                    }
                }
            } else {
                Logger.logDebug("");
                showAd(activity, adListener);
            }
        } else {
            Logger.logDebug("");
            adListener.onResult(false);
        }
    }

    public interface Listener {
        void onShowResult(boolean hasAd);
        void onAdClosed();
    }
}
