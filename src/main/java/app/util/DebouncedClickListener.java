/*
 * Wraps click handling so that the callback runs only when more than 400 ms have passed since the
 * previous click, counting clicks that were themselves ignored.
 */
package app.util;

import android.view.View;

public class DebouncedClickListener implements View.OnClickListener {
    private ClickCallback callback;
    private long lastClickTime;
    private long debounceMs = 400;

    public DebouncedClickListener(ClickCallback listener) {
        this.callback = listener;
    }

    /**
     * A subclass using this constructor must implement ClickCallback itself, or the cast throws
     * ClassCastException during construction.
     */
    protected DebouncedClickListener() {
        this.callback = (ClickCallback) this;
    }

    @Override
    public void onClick(View v) {
        if (Math.abs(System.currentTimeMillis() - lastClickTime) > debounceMs) {
            if (callback != null) {
                callback.onDebouncedClick(v);
            }
        }
        // The time is stored even for ignored clicks. With clicks at 0, 300, 600 and 1100 ms, the
        // first runs because lastClickTime starts at 0. The clicks at 300 and 600 are dropped
        // because each is within 400 ms of the one before, and the click at 1100 runs.
        lastClickTime = System.currentTimeMillis();
    }

    public interface ClickCallback {
        void onDebouncedClick(View v);
    }
}
