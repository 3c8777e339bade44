// Stand-in for the maker's analytics helper (com.zjsoft firebase_analytics, not served): records
// a screen view with Firebase Analytics, which is served.
package com.zjsoft.firebase_analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class c {

    private c() {
    }

    public static void a(Context context, String screenName) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }
}
