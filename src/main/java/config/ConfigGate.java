package config;

import android.app.Activity;

import app.config.AppConfigStore;

/**
 * The splash's launch gate: a switch in the app's configuration store (AppConfigStore) under the
 * key the caller gives. It is open (true) unless the store holds 0 under that key; StartActivity
 * then stops its start there. Nothing fetches remote configuration here, so the gate stays open.
 */
public final class ConfigGate {

    private ConfigGate() {
    }

    public static boolean check(Activity activity, String key) {
        return AppConfigStore.getInt(activity, key, 1) != 0;
    }
}
