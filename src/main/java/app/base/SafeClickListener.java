package app.base;

import android.view.View;

import app.util.DebouncedClickListener;

/**
 * A DebouncedClickListener whose subclasses handle the click in onSafeClick.
 */
public abstract class SafeClickListener extends DebouncedClickListener
        implements DebouncedClickListener.ClickCallback {

    @Override
    public void onDebouncedClick(View v) {
        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}
