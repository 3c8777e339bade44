package simple.babytracker.newbornfeeding.babycare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.DateTimeUtils;

/**
 * A second watch text view.
 */
public class SecondWatchTextView extends AppCompatTextView {

    /** The current absolute time of this view. */
    private long second = 0L;

    /** Flag indicating that this view is running. */
    private boolean running = false;

    /** An external listener for monitoring the second watch update. */
    private OnSecondWatchUpdateListener listener;


    /**
     * Constructs a second watch text view.
     */
    public SecondWatchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Gets the absolute time of the second watch, never negative.
     */
    public long getSecond() {
        // Clamped again on read, so callers never see a negative value.
        return second < 0 ? 0 : second;
    }

    /**
     * Indicates whether the chronometer is running.
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Advances the time by one second while running.
     */
    public void tick() {
        // Nothing schedules this; the caller must call it once per second. Ticks while stopped are
        // ignored. The listener hears only ticks, never setSecond.
        if (isRunning()) {
            second += 1;
            setText(DateTimeUtils.formatDuration(second));
            if (listener != null) listener.onSecondWatchUpdate(this, second);
        }
    }


    /**
     * Listens to the second watch update.
     */
    public void setOnSecondWatchUpdateListener(OnSecondWatchUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the absolute time of the second watch.
     */
    public void setSecond(long second) {
        // Negative input is shown and stored as 0.
        if (second < 0) second = 0;
        this.second = second;
        setText(DateTimeUtils.formatDuration(second));
    }


    /**
     * Starts the chronometer.
     */
    public void start() {
        // start and stop only flip the flag; they start no timer and leave the text unchanged.
        running = true;
    }

    /**
     * Stops the chronometer.
     */
    public void stop() {
        running = false;
    }

    /* ------------------------------------------------------------------------------------------ *
     * Callback interfaces
     * ------------------------------------------------------------------------------------------ */

    /** The duration update listener. */
    public interface OnSecondWatchUpdateListener {

        void onSecondWatchUpdate(View view, long currentDuration);
    }
}
