// Stand-in for the callback of the maker's analytics-session (consent) SDK, not served: the app
// answers whether a session may run. Used by analytics.AnalyticsSession.
package session;

import android.content.Context;

public interface SessionCallback {

    boolean isBlocked(Context context);

    void onSessionStart(Context context, String sessionId);

    boolean isSessionEnabled(Context context);
}
