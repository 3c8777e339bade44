/*
 * Sets up the core module at app start in a fixed order: PrefsHelper first, then logging, the log
 * sink and log saver, the reporter, Firebase, the user id and finally analytics. The later steps
 * get their context from PrefsHelper, so prepare, setContext and init must run before any of them.
 * initUserId stores the id and then hands it to Crashlytics and Firebase Analytics on
 * PrefsHelper's coroutine scope.
 */
package core

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.launch
import logger.Logger
import logsave.LogSaver
import logsink.LogSink
import report.Reporter

/**
 * core module 初始化 helper
 *
 */
object CoreInitHelper {

    @JvmStatic
    fun initialize(
        context: Context,
        isDebug: Boolean,
        loggerConfig: Logger.Config,
        analyticsConfig: Analytics.Config,
        logSaveConfig: LogSaver.Config,
        oldUserId: String,
        canInitVisitId: Boolean,
        logSinkConfig: LogSink.Config?,
    ) {
        // 优先初始化
        PrefsHelper.prepare()
        PrefsHelper.setContext(context.applicationContext)
        //在 setContext 执行后执行
        PrefsHelper.init(PrefsHelper.getContext())

        Logger.init(loggerConfig)

        // 在 PrefsHelper 初始化之后，core 初始化之前
        LogSink.init(logSinkConfig, isDebug)
        LogSaver.setup(logSaveConfig.setupOptions)
        LogSaver.start(PrefsHelper.getContext(), logSaveConfig.startOptions)

        // Reporting is turned on only when isDebug is false.
        Reporter.setEnabled(!isDebug)
        initCore()
        // 仅在主进程中初始化用户 id
        if (canInitVisitId && PrefsHelper.getContext().packageName == PrefsHelper.getProcessName(PrefsHelper.getContext())) {
            // The main process is the one whose process name equals the package name; other
            // processes, or a false canInitVisitId, skip this call.
            initUserId(oldUserId)
        }
        analyticsConfig.setDebug(isDebug)
        Analytics.init(analyticsConfig)
    }

    private fun initCore() {
        // getInstance throws IllegalStateException when no default FirebaseApp exists, and only
        // then is initializeApp tried. A failure there is only printed, so startup continues
        // without Firebase.
        try {
            FirebaseApp.getInstance()
        } catch (e: IllegalStateException) {
            try {
                FirebaseApp.initializeApp(PrefsHelper.getContext())
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    /**
     * 设置用户 id 并同步到 Firebase
     *
     * @param tempUserId
     */
     fun initUserId(tempUserId: String) {
        UserIdStore.setUserId(tempUserId)
        // The Firebase calls run later on PrefsHelper's scope, so initUserId returns before they
        // finish. They read the id back from UserIdStore instead of using tempUserId.
        core.PrefsHelper.getScope().launch {
            try {
                FirebaseCrashlytics.getInstance().setUserId(UserIdStore.getUserId())
                FirebaseAnalytics.getInstance(core.PrefsHelper.getContext()).setUserId(UserIdStore.getUserId())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

}
