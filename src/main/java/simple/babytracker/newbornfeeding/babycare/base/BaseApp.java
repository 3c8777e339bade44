/*
 * Sets up process-wide services when the application starts. attachBaseContext first wraps the
 * base context with LocaleUtils. onCreate then registers activity lifecycle callbacks, package
 * names, an uncaught exception handler, remote ad config and the ad request builder. It goes on to
 * logging, analytics and a persistent user id, and finally the analytics session callback. initSdk
 * and initConsent are private and are called only from onCreate, in that order.
 */
package simple.babytracker.newbornfeeding.babycare.base;


import app.adsetup.AdRequestBuilder;

import analytics.AnalyticsSession;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.config.BuildInfo;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.config.AppConfig;

import core.CoreInitHelper;
import core.Analytics;

import logger.Logger;

import logsave.LogSaver;

import app.prefs.BobyTrackerPrefs;

import logsink.LogSink;

import session.SessionCallback;

import simple.babytracker.newbornfeeding.babycare.ads.AdConfig;

import app.util.AppDataCleaner;
import app.util.CrashReporter;
import app.util.LocaleUtils;
import app.util.NotificationHelper;
import app.util.NursingCountdownManager;
import app.util.UuidHasher;

public class BaseApp extends Application {

    /**
     * Logging and analytics are enabled only outside debug builds. The id stored under
     * fire_base_user_id is created once and reused on every later launch.
     */
    private void initSdk() {
        // Init sdk
        Logger.Config parameterBuilder = new Logger.Config();
        parameterBuilder.setDebug(false);
        parameterBuilder.setTag("BabyTracker");
        parameterBuilder.setMode(0);
        parameterBuilder.setEnabled(!BuildInfo.isDebug());
        Analytics.Config loggerBuilder = new Analytics.Config();
        loggerBuilder.setEnabled(!BuildInfo.isDebug());
        LogSaver.Config notificationBuilder =
                new LogSaver.Config();
        notificationBuilder.setColor(-1);

        // A missing or empty stored id counts as absent, so a new one is generated and saved
        // before CoreInitHelper receives it.
        String userId = BobyTrackerPrefs.getString(getApplicationContext(), "fire_base_user_id", "");
        if (TextUtils.isEmpty(userId)) {
            // Generate and persist an id on first launch
            userId = UuidHasher.generateUniqueId();
            BobyTrackerPrefs.putString(getApplicationContext(), "fire_base_user_id", userId);
        }

        CoreInitHelper.initialize(this,
                BuildInfo.isDebug(),
                parameterBuilder,
                loggerBuilder,
                notificationBuilder,
                userId,
                true,
                new LogSink.Config(3, LogSink.Unit.DAY, 7)
        );

        // Crashlytics collection is switched on from a separate thread, so onCreate does not wait
        // on it. Failures in starting the thread and inside it are only printed.
        try {
            Thread thread = new Thread(() -> enableCrashReporting());
            thread.start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void initConsent() {
        // Sessions are never blocked, a session start does nothing extra, and NotificationHelper
        // decides for the given context whether sessions are enabled.
        AnalyticsSession.ANALYTICS_SESSION.setCallback(new SessionCallback() {
            @Override
            public boolean isBlocked(Context context) {
                return false;
            }

            @Override
            public void onSessionStart(Context context, String sessionId) {
            }

            @Override
            public boolean isSessionEnabled(Context context) {
                return NotificationHelper.isSessionEnabled(context);
            }
        });
    }

    private static void enableCrashReporting() {
        try {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // If wrapping or attaching throws, the error is printed and startup continues.
        try {
            super.attachBaseContext(LocaleUtils.wrapContext(base));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(AppDataCleaner.instance);

        AppConfig.initPackageNames(this);

        // Installed before remote config, ads and the SDK are set up, so an uncaught exception
        // during those steps goes to CrashReporter.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));

        AdConfig.loadRemoteConfig(this);
        AdRequestBuilder.init(BaseApp.this);


        // The countdown manager receives the application context before initSdk runs.
        NursingCountdownManager.getInstance().setAppContext(this);
        initSdk();

        initConsent();
    }

    @Keep
    public int mzNightModeUseOf() {
        return 0;
    }
}
