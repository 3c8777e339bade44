/*
 * Counts app launches and remembers whether a prompt has been shown, persisting both as one JSON
 * string in BobyTrackerPrefs. A static LaunchState is loaded lazily by whichever public method
 * runs first. Each mutating call then updates that cached state and rewrites the whole object.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.prefs.BobyTrackerPrefs;
import app.text.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP 启动控制
 */
public class LaunchTracker {
    private static LaunchState state;
    public static void markPrompted(Context context) {
        if(state == null){
            state = loadState(context);
        }

        state.prompted = true;
        saveState(context, state);
    }

    private static LaunchState loadState(Context context) {
        LaunchState state = new LaunchState();
        // With no context the defaults are returned, and the caller caches them, so later calls
        // keep working from zeros.
        if(context == null){
            return state;
        }

        String json = BobyTrackerPrefs.getString(context, StringDecoder.decode("", ""), "");
        if(!TextUtils.isEmpty(json)){
            try {
                JSONObject data = new JSONObject(json);
                // Missing keys read as 0 and false.
                state.count = data.optInt(StringDecoder.decode("", ""));
                state.time = data.optLong(StringDecoder.decode("", ""));
                state.prompted = data.optBoolean(StringDecoder.decode("", ""), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    /**
     * 是否是第一次启动
     */
    public static boolean isFirstLaunch(Context context) {
        if(state == null){
            state = loadState(context);
        }

        // After a single recordLaunch the count is 1, so this returns true; after the second it
        // returns false.
        return state.count <= 1;
    }

    private static void saveState(Context context, LaunchState state) {
        // A null context skips the write, but the caller has already changed the in-memory state.
        if(context == null || state == null){
            return;
        }

        JSONObject data = new JSONObject();
        try {
            data.put(StringDecoder.decode("", ""), state.count);
            data.put(StringDecoder.decode("", ""), state.time);
            data.put(StringDecoder.decode("", ""), state.prompted);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BobyTrackerPrefs.putString(context, StringDecoder.decode("", ""), data.toString());
    }

    public static void recordLaunch(Context context) {
        if(state == null){
            state = loadState(context);
        }

        state.count ++;
        saveState(context, state);
    }


    private static class LaunchState{
        public int count = 0;
        public long time = 0;
        public boolean prompted = false;
    }
}
