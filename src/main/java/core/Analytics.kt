/*
 * Turns Firebase Analytics collection on only when the config is enabled and not in debug mode;
 * init needs PrefsHelper's context set beforehand.
 */
package core

import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Turns Firebase Analytics collection on or off as configured.
 */
object Analytics {

    class Config {
        var enabled = true
        internal var debugMode = false

        fun setDebug(debug: Boolean) {
            debugMode = debug
        }
    }

    fun init(config: Config) {
        FirebaseAnalytics.getInstance(PrefsHelper.getContext())
            .setAnalyticsCollectionEnabled(config.enabled && !config.debugMode)
    }
}
