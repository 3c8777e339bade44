// Stand-in for the maker's crash-report switch (not served): hands the setting to Firebase
// Crashlytics, which is served.
package report

import com.google.firebase.crashlytics.FirebaseCrashlytics

object Reporter {

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enabled)
    }
}
