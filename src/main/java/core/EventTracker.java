package core;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Sends one analytics event to Firebase Analytics: the event name and its text as the value. */
public final class EventTracker {

    private EventTracker() {
    }

    public static void sendEvent(Context context, String event, String value) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.VALUE, value);
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }
}
