// Stand-in for the maker's analytics-session (consent) SDK, not served: keeps whether the user
// lets analytics run, switches Firebase Analytics collection (served) to match, and starts a
// session with a new id when the app asks for one.
package analytics;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.UUID;

import session.SessionCallback;

public final class AnalyticsSession {

    public static final AnalyticsSession ANALYTICS_SESSION = new AnalyticsSession();

    private static final String PREFS_NAME = "analytics_session";
    private static final String KEY_ENABLED = "enabled";

    private SessionCallback callback;
    private String sessionId;

    private AnalyticsSession() {
    }

    public void setCallback(SessionCallback callback) {
        this.callback = callback;
    }

    /** Whether analytics may run: the app does not block it, allows sessions, and the user has not opted out. */
    public boolean isEnabled(Context context) {
        if (callback != null && (callback.isBlocked(context) || !callback.isSessionEnabled(context))) {
            return false;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, true);
    }

    public void setEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, enabled).apply();
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(enabled);
    }

    public void start(Activity activity) {
        boolean enabled = isEnabled(activity);
        FirebaseAnalytics.getInstance(activity).setAnalyticsCollectionEnabled(enabled);
        if (enabled) {
            sessionId = UUID.randomUUID().toString();
            if (callback != null) {
                callback.onSessionStart(activity, sessionId);
            }
        }
    }
}
