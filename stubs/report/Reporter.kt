// Stand-in for the maker's crash-report switch (not served): it keeps the switch. Crash reports
// themselves go to Firebase Crashlytics (served) where the app calls it.
package report

object Reporter {

    var enabled = false
        private set

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
