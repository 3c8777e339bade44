/*
 * Runs one nursing countdown as a process-wide singleton. It counts elapsed seconds against a
 * total, keeps a start-time token in preferences so the countdown survives a restart, and posts a
 * high-priority notification once when the total is reached. beginCountdown or restoreTimer sets
 * the totals and token, and scheduleTick starts a main-looper message loop. Each tick advances the
 * count and calls the registered CountdownListeners, and cancelTick stops the loop. Switching the
 * event to type 0 snapshots the counters into the saved* fields and clears the token; switching to
 * type 1 or 2 restores them. The active event comes from a repository listener, and CountdownView
 * draws both sides' durations from it.
 */
package app.util;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import app.babycare.BabyRepository;
import app.prefs.BobyTrackerPrefs;
import app.prefs.FlagPrefs;
import app.reminder.ReminderScheduler;
import app.text.StringDecoder;

import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import simple.babytracker.newbornfeeding.babycare.MainActivity;
import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.dialog.NursingDialogActivity;
import simple.babytracker.newbornfeeding.babycare.service.BreastfeedNotificationService;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.NursingBabyEventVo;

 /**
  * Plain instance fields are read and written from the tick handler on the main thread and from
  * callers, with no locking; only the listener map is a concurrent collection.
  */
 public class NursingCountdownManager {

    /**
     * Keyed by caller-chosen strings, so putting a second listener under the same key replaces the
     * first.
     */
    private final ConcurrentHashMap<String, CountdownListener> listeners = new ConcurrentHashMap<>();


     private static final String CHANNEL_ID         = StringDecoder.a("", "");

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile NursingCountdownManager instance;
    /**
     * Set when elapsed reaches the total. It makes advanceAndNotify stop counting, so the
     * notification fires once; beginCountdown, addSeconds and clearState reset it.
     */
    private boolean         notified         = false;
    public boolean          active           = false;

    /**
     * Built by putExtras from an event id and countdown type; getExtras returns it until
     * clearExtras drops it.
     */
    private Bundle extras;
    /**
     * Non-null means a countdown is stored: start time in ms, total seconds and an optional flag.
     * advanceAndNotify does nothing while it is null.
     */
    private String stateToken;

    public static final String EXTRA_FROM_TIMER = StringDecoder.a("", "");

    public static final String EXTRA_SHOW_TIMER = StringDecoder.a("", "");

    /**
     * Recorded when switching to type 0 as whether a stored token existed then; cleared by
     * clearPausedState.
     */
    private boolean wasRunning;

    private int totalSeconds;

    private int elapsedSeconds;
    private Handler                tickHandler;
    private boolean                tickScheduled    = false;
    /**
     * savedElapsed, savedTotal, savedActive and savedNotified hold the countdown while the event
     * is paused (type 0) and are copied back when type 1 or 2 resumes it.
     */
    private int                    savedElapsed;
    private int                    savedTotal;
    private boolean                savedActive;
    /**
     * Tri-state caches: -1 means not read yet, then 0 or 1 mirror the stored boolean so
     * preferences are read once.
     */
    private int                    cachedNotifyEnabled  = -1;
    private int                    cachedDisplayEnabled = -1;



    private int                    appVersion = 0;
    private boolean                savedNotified    = false;
    /**
     * True between startBreastfeedService and stopBreastfeedService. While true, showNotification
     * treats the dialog as not showing.
     */
    private boolean                serviceStarted   = false;

    public interface NursingEventListener {
        void onEvent(NursingBabyEventVo event);
    }


    public interface CountdownListener {
        /**
         * notifyListenersTick passes 0 for the first two arguments and the remaining seconds,
         * never below 0, as the third.
         */
        void onProgress(int elapsed, int left, int right);
    }

    private Context                appContext;

    private NursingEventListener      listener;
    private NursingBabyEventVo     activeEvent;
    private NursingBabyEventVo     pausedEvent;
    private ListenerRegistration   listenerRegistration;



    private NursingCountdownManager() {
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads from both creating one.
     */
    public static NursingCountdownManager getInstance() {
        if (instance == null) {
            synchronized (NursingCountdownManager.class) {
                if (instance == null) {
                    instance = new NursingCountdownManager();
                }
            }
        }
        return instance;
    }

    // Main-thread handler that drives the one-second countdown tick.
    private Handler getTickHandler() {
        // Created lazily on the main looper. Message code 123001 is the only one handled, and
        // scheduleTick and cancelTick use the same code.
        if (tickHandler == null) {
            tickHandler = new Handler(
                    Looper.getMainLooper(),
                    new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            try {
                                if (msg.what != 123001) {
                                    return false;
                                }
                                // tickScheduled is false after cancelTick. A message already being
                                // handled then does no work and is not reposted, so the loop ends
                                // even if removeMessages missed it.
                                if (tickScheduled) {
                                    advanceAndNotify();
                                    notifyListenersTick();
                                    // Reposted one second after this tick's work, so
                                    // elapsedSeconds counts ticks rather than wall time and can
                                    // fall slightly behind the clock.
                                    tickHandler.sendEmptyMessageDelayed(123001, 1000L);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    }
            );
        }
        return tickHandler;
    }

    /**
     * Any failure yields an empty string, which restoreTimer treats as no stored countdown.
     */
    private String loadStoredState(Context context) {
        try {
            return BobyTrackerPrefs.getString(context, StringDecoder.a("", ""), "");
        } catch (Exception e) {
            return "";
        }
    }

    private void saveState(Context context, String state) {
        try {
            BobyTrackerPrefs.putString(context, StringDecoder.a("", ""), state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expanded notification layout. Android 12 and later use a separate layout without the action
     * text. When showTimer is true, the action row is hidden and the timer text shows the finished
     * string.
     */
    private RemoteViews buildContentViews(boolean showTimer) {

        RemoteViews views;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            views = new RemoteViews(appContext.getPackageName(), R.layout.notification_content_oem);
        } else {
            views = new RemoteViews(appContext.getPackageName(), R.layout.notification_content);
            views.setTextViewText(R.id.actionText, appContext.getString(R.string.reminder_stop));
        }

        views.setTextViewText(R.id.reminder, appContext.getString(R.string.reminder));
        if (showTimer) {
            views.setViewVisibility(R.id.actionLayout, View.GONE);
            views.setViewVisibility(R.id.timer, View.VISIBLE);
            views.setTextViewText(R.id.timer, appContext.getString(R.string.finished));
        } else {
            views.setViewVisibility(R.id.actionLayout, View.VISIBLE);
            views.setViewVisibility(R.id.timer, View.GONE);
        }
        return views;
    }

    /**
     * Same visibility rules as buildContentViews, but with one layout on every API level and the
     * action text set.
     */
    private static RemoteViews buildCompactViews(Context context, boolean showTimer) {

        RemoteViews views;

        views = new RemoteViews(context.getPackageName(), R.layout.notification_compact);
        views.setTextViewText(R.id.actionText, context.getString(R.string.reminder_stop));
        views.setTextViewText(R.id.reminder, context.getString(R.string.reminder));
        if (showTimer) {
            views.setViewVisibility(R.id.actionLayout, View.GONE);
            views.setViewVisibility(R.id.timer, View.VISIBLE);
            views.setTextViewText(R.id.timer, context.getString(R.string.finished));
        } else {
            views.setViewVisibility(R.id.actionLayout, View.VISIBLE);
            views.setViewVisibility(R.id.timer, View.GONE);
        }
        return views;
    }

    /**
     * Adds one second per tick while a token exists, the total is non-zero and no notification has
     * fired. Example: total 600, elapsed 599 gives 600, so notified becomes true, the notification
     * shows, and the token is rewritten with flag 1. Later ticks return at the guard.
     */
    private void advanceAndNotify() {
        if (stateToken == null || totalSeconds == 0 || notified) {
            return;
        }

            elapsedSeconds = elapsedSeconds + 1;

            if (totalSeconds <= elapsedSeconds) {

                notified = true;
                // Clamps the count so getRemainingSeconds reports 0 and isCountdownFinished is
                // true.
                elapsedSeconds = totalSeconds;
                showNotification();
                persistProgress();
            }


    }


    /**
     * Writes the token with a trailing 1, so restoreTimer sets notified after a restart and the
     * finished notification is not shown again.
     */
    private void persistProgress() {
        try {

            final String state = buildStateTokenWithOffset(totalSeconds, 1);
            stateToken = state;
            saveState(appContext, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Stored state: start time in ms, total seconds and an optional notified flag.
    private String buildStateToken(int duration) {
        // Start time is now minus the elapsed seconds, so a token rewritten mid-countdown keeps
        // the original start. Example: now 1,000,000 ms and 30 s elapsed give 970,000.
        return (System.currentTimeMillis() - elapsedSeconds * 1000L) + StringDecoder.a("", "") + duration + StringDecoder.a("", "");
    }

    private String buildStateTokenWithOffset(int duration, int offsetSeconds) {
        return (System.currentTimeMillis() - elapsedSeconds * 1000L) + StringDecoder.a("", "") + duration + StringDecoder.a("", "") + offsetSeconds;
    }

    /**
     * Starts the service and the tick only when the active event needs a countdown, the notify
     * preference is on and the system allows notifications. Otherwise nothing changes.
     */
    public void startBreastfeedService(Context context) {
        try {
            if (needsCountdown() && isNotifyEnabled(context) && AppUtils.areNotificationsEnabled(context)) {
                Intent serviceIntent = new Intent(context, BreastfeedNotificationService.class);
                context.startService(serviceIntent);
                this.serviceStarted = true;
                scheduleTick();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The token is based on the current elapsedSeconds, so callers set elapsed first. active and
     * notified are left untouched.
     */
    private void startCountdown(Context context, int duration) {
        String state = buildStateToken(duration);
        totalSeconds = duration;
        stateToken = state;
        saveState(context, state);
    }

    private void notifyListenersTick() {
        try {
            // Iterates a snapshot, so listeners may add or remove entries during the callback.
            // Each call has its own try, so one failing listener does not skip the rest.
            for (CountdownListener l : new ArrayList<>(listeners.values())) {
                if (l != null) {
                    try {
                        l.onProgress(0, 0, Math.max(totalSeconds - this.elapsedSeconds, 0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotification() {

        // Reassigns appContext to the locale-wrapped context, so later uses of the field see the
        // wrapped one.
        appContext  = LocaleUtils.wrapContext(appContext);
        NotificationManager nm = (NotificationManager)appContext.getSystemService(StringDecoder.a("", ""));

        final int SDK_INT = android.os.Build.VERSION.SDK_INT;
        // On Android 8 and later, notifications need a channel. This one has high importance,
        // vibration on and no sound, and is created before the builder uses CHANNEL_ID.
        if (SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID, StringDecoder.a("", ""), NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.enableVibration(true);

            channel.setSound(null, null);
            if (nm != null) {
                nm.createNotificationChannel(channel);
            }
        }

        NotificationCompat.Builder b = new NotificationCompat.Builder(appContext, CHANNEL_ID);

        Activity dlg = ActivityStackManager.getInstance()
                .findActivity(NursingDialogActivity.class);
        // The dialog counts as showing only when it is found, not finishing or destroyed, and the
        // service has not been started.
        boolean dialogShowing = dlg != null
                && !dlg.isFinishing()
                && !dlg.isDestroyed()
                && !this.serviceStarted;

        // While the dialog shows, the content intent names no activity; otherwise it targets
        // MainActivity. Both carry the timer extras.
        Intent contentIntent = dialogShowing
                ? new Intent()
                : new Intent(appContext, MainActivity.class);
        contentIntent.putExtra(NursingCountdownManager.EXTRA_FROM_TIMER,
                StringDecoder.a("", ""));
        contentIntent.putExtra(NursingCountdownManager.EXTRA_SHOW_TIMER,
                true);

        // Fixed request code 1001 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
        // its extras. Android 12 and later require a mutability flag.
        PendingIntent pi = PendingIntent.getActivity(
                appContext,
                1001,
                contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        b.setSmallIcon(ReminderScheduler.getNotificationIcon())
                .setContentIntent(pi)
                .setTicker(appContext.getString(R.string.reminder_tips))
                .setCustomBigContentView(buildContentViews(dialogShowing))
                .setCustomContentView(buildCompactViews(appContext, dialogShowing))
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setAutoCancel(true);

        Notification noti = b.build();
        if (nm != null) {
            // Fixed id 1000002, so a later finished notification replaces the earlier one instead
            // of stacking.
            nm.notify(1000002, noti);
        }
        BabyEventLogger.logLongMessage(appContext, StringDecoder.a("", ""), "");
    }

    public boolean needsCountdown() {
        return activeEvent != null && activeEvent.needCountdown();
    }

    public boolean hasStoredState() {
        return stateToken != null;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Type 0 snapshots the counters into the saved* fields, clears the stored token and stops the
     * tick. Types 1 and 2 restore the snapshot, rewrite the token with the given duration if the
     * restored state was active, restart the tick and clear the snapshot. Other types change
     * nothing.
     */
    public void applyEventState(Context context, NursingBabyEventVo event, int countdownType, int duration) {
        if (event == null) {
            return;
        }
        switch (countdownType) {
            case 0:
                savedTotal = totalSeconds;
                savedElapsed = elapsedSeconds;
                savedActive = active;
                savedNotified = notified;
                totalSeconds = 0;
                stateToken = null;
                saveState(context, "");
                cancelTick();
                break;
            case 1:
            case 2:
                active = savedActive;
                elapsedSeconds = savedElapsed;
                notified = savedNotified;
                if (active) {
                    startCountdown(context, duration);
                }
                scheduleTick();
                clearPausedState();
                break;
        }
    }

    /**
     * Only one repository registration is kept: any earlier one is removed first. When the latest
     * nursing event is null, the stored state is cleared through appContext, so setAppContext or
     * restoreTimer should have run before.
     */
    public void observeEvents(Context context) {
        activeEvent = null;
        if (listenerRegistration != null) {
            listenerRegistration.remove();
        }
        listenerRegistration = BabyRepository.fetchLatestNursing(context, new BabyRepository.NursingLookupCallback() {
            @Override
            public void onNursingLoaded(NursingBabyEventVo event) {
                activeEvent = event;
                if (activeEvent == null) {
                    clearState(appContext);
                    cancelTick();
                }
                if (listener != null) {
                    listener.onEvent(event);
                }
            }
        });
    }

    public void setAppContext(Context context) {
        if (context == null) return;
        // Keeps the application context, so the singleton does not hold an Activity alive.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Rebuilds the countdown from the stored token: part 0 is the start ms, part 1 the total and
     * an optional part 2 the flag. Tokens with fewer than two parts or non-digit text leave the
     * current fields as they are.
     */
    public void restoreTimer(Context context) {
        setAppContext(context);


        this.appVersion = LocaleUtils.loadLanguageIndex(context);
        String raw = loadStoredState(context);
        if (TextUtils.isEmpty(raw)) {
            stateToken = null;
            totalSeconds = 0;
            active = false;
            return;
        }
        String[] parts = raw.split(StringDecoder.a("", ""));
        if (parts.length >= 2 && TextUtils.isDigitsOnly(parts[0]) && TextUtils.isDigitsOnly(parts[1])) {
            stateToken = raw;
            long startMs = Long.parseLong(parts[0]);
            int parsedTotal = Integer.parseInt(parts[1]);
            totalSeconds = parsedTotal;

            if (parts.length == 3) {
                // The flag is read only when there are exactly three parts; a value of 1 marks the
                // countdown as already notified.
                this.notified = TextUtils.isDigitsOnly(parts[2]) && Integer.parseInt(parts[2]) == 1;
            }
            // Elapsed is recomputed only when none is held in memory. Example: start 970,000 ms
            // and now 1,000,000 ms give 30 s, which is then kept between 0 and the total.
            if (this.elapsedSeconds == 0 && startMs != 0L) {
                int secondsPassed = (int) ((System.currentTimeMillis() - startMs) / 1000L);
                elapsedSeconds = Math.max(secondsPassed, 0);
                elapsedSeconds = Math.min(elapsedSeconds, totalSeconds);
            }
            active = true;
        }
    }

    /**
     * Read once from flag preferences with a default of false, then served from the cache.
     * setDisplayEnabled updates both.
     */
    public boolean isDisplayEnabled(Context context) {
        if(this.cachedDisplayEnabled == -1) {
            this.cachedDisplayEnabled = FlagPrefs.getBoolean(context, StringDecoder.a("", ""), false) ? 1 : 0;
        }
        return this.cachedDisplayEnabled == 1;
    }

    /**
     * Also true when no countdown is set, since 0 >= 0.
     */
    public boolean isCountdownFinished() {
        return elapsedSeconds >= totalSeconds;
    }

    /**
     * True only for a non-empty id that matches the active event, and only when that event needs a
     * countdown.
     */
    public boolean isActive(String eventId) {
        return !TextUtils.isEmpty(eventId)
                && activeEvent != null
                && TextUtils.equals(activeEvent.id, eventId)
                && activeEvent.needCountdown();
    }

    /**
     * Same caching as isDisplayEnabled, but the default is true.
     */
    public boolean isNotifyEnabled(Context context) {
        if(this.cachedNotifyEnabled == -1) {
            this.cachedNotifyEnabled = FlagPrefs.getBoolean(context, StringDecoder.a("", ""), true) ? 1 : 0;
        }
        return this.cachedNotifyEnabled == 1;
    }

    public boolean hasPausedEvent() {
        return pausedEvent != null;
    }

    /**
     * While paused, the seconds go into savedTotal and take effect on resume. Otherwise the total
     * grows, notified is cleared so the notification can fire again, and the token is rewritten.
     */
    public void addSeconds(Context context, int seconds, boolean paused) {
        if (paused) {
            savedTotal += seconds;
        } else {
            totalSeconds += seconds;
            notified = false;
            startCountdown(context, totalSeconds);
        }
    }

    public void removeListener(String key) {
        try {
            listeners.remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putExtras(String eventId, int countdownType) {
        extras = new Bundle();
        extras.putString(StringDecoder.a("", ""), eventId);
        extras.putInt(StringDecoder.a("", ""), countdownType);
    }

    public void setListener(NursingEventListener listener) {
        this.listener = listener;
    }

    /**
     * A null context or zero duration is ignored. Elapsed and notified are reset, and the token is
     * saved. No tick is scheduled here, so callers start it with scheduleTick or startTick.
     */
    public void beginCountdown(Context context, int durationSec) {
        if (context == null || durationSec == 0) {
            return;
        }
        setAppContext(context);
        elapsedSeconds = 0;
        active = true;
        totalSeconds = durationSec;
        notified = false;
        String token = buildStateToken(durationSec);
        stateToken = token;
        saveState(appContext, token);
    }

    public void scheduleTick() {
        try {
            // The flag guard keeps at most one tick message in flight; a second one would double
            // the counting speed.
            if (tickScheduled) {
                return;
            }
            tickScheduled = true;

            if(getTickHandler() != null) {
                getTickHandler().sendEmptyMessageDelayed(123001, 1000L);
            }
        } catch (Exception ignored) {
        }
    }

    public void addListener(String key, CountdownListener listener) {
        if (TextUtils.isEmpty(key) || listener == null) {
            return;
        }
        try {
            listeners.put(key, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startObserving(Context context) {
        if (context == null) return;
        observeEvents(context);
    }

    /**
     * The flag is cleared before pending messages are removed, so a tick already running does not
     * repost.
     */
    public void cancelTick() {
        try {
            tickScheduled = false;
            if(getTickHandler() != null) {
                getTickHandler().removeMessages(123001);
            }
        } catch (Exception ignored) {
        }
    }

    public void switchCountdownType(Context context, int targetType) {
        // Uses the active event, or the paused one when none is active. The event is saved to the
        // cloud after any branch, including unknown types.
        NursingBabyEventVo event = activeEvent != null ? activeEvent : pausedEvent;
        if (event == null) {
            return;
        }
        switch (targetType) {
            case 1:
                // Left side runs. The start is backdated by the left duration so the displayed
                // time continues; for example, 120 s gives a start of now minus 120,000 ms.
                event.countdownStartTime = System.currentTimeMillis() - event.getLeftDuration() * 1000L;
                event.countdownType = targetType;
                activeEvent = event;
                elapsedSeconds = savedElapsed;
                notified = savedNotified;
                // Assigns savedActive to active, then rewrites the token with savedTotal only when
                // it is true.
                if (active = savedActive) {
                    startCountdown(context, savedTotal);
                }
                scheduleTick();
                clearPausedState();
                break;
            case 0:
                // Captures both side durations, then zeroes the start time before the countdown is
                // snapshotted and cleared.
                event.leftDuration = event.getLeftDuration();
                event.rightDuration = event.getRightDuration();
                event.countdownStartTime = 0L;
                savedElapsed = elapsedSeconds;
                savedTotal = totalSeconds;
                savedActive = active;
                savedNotified = notified;
                wasRunning = hasStoredState();
                stateToken = null;
                saveState(context, "");
                event.countdownType = targetType;
                pausedEvent = event;
                cancelTick();
                break;
            case 2:
                // Right side runs; the start is backdated by the right duration, the same way as
                // type 1.
                event.countdownStartTime = System.currentTimeMillis() - event.getRightDuration() * 1000L;
                event.countdownType = targetType;
                activeEvent = event;
                elapsedSeconds = savedElapsed;
                notified = savedNotified;
                if (active = savedActive) {
                    startCountdown(context, savedTotal);
                }
                scheduleTick();
                clearPausedState();
                break;
        }
        BabyRepository.saveEventToCloud(context, event);
    }

    public void setDisplayEnabled(Context context, boolean enabled) {
        cachedDisplayEnabled = enabled ? 1 : 0;
        FlagPrefs.putBoolean(context, StringDecoder.a("", ""), enabled);
    }

    public void stopBreastfeedService(Context context) {
        try {
            // When an event is shown and the service was started, the service first receives a
            // start intent with a boolean extra, then is stopped. serviceStarted ends false even
            // if either call throws.
            if (getDisplayEvent() != null && serviceStarted) {
                Intent i = new Intent(context, BreastfeedNotificationService.class);
                i.putExtra(StringDecoder.a("", ""), true);
                context.startService(i);
            }
            Intent serviceIntent = new Intent(context, BreastfeedNotificationService.class);
            context.stopService(serviceIntent);
            this.serviceStarted = false;
        } catch (Exception e) {
            this.serviceStarted = false;
        }
    }

    public void setActiveEvent(NursingBabyEventVo event) {
        this.activeEvent = event;
    }

    public void setNotifyEnabled(Context context, boolean enabled) {
        cachedNotifyEnabled = enabled ? 1 : 0;
        FlagPrefs.putBoolean(context, StringDecoder.a("", ""), enabled);
    }

    /**
     * Restarts the tick only when the active event needs a countdown.
     */
    public void resumeTickIfNeeded() {
        try {
            if (needsCountdown()) {
                scheduleTick();
            }

        } catch (Exception e) {
        }
    }

    public void clearPausedState() {
        savedActive = false;
        savedTotal = 0;
        savedElapsed = 0;
        pausedEvent = null;
        wasRunning = false;
        savedNotified = false;
    }

    public void clearExtras() {
        this.extras = null;
    }

    /**
     * Clears only the live countdown and the stored token. The paused snapshot stays; resetAll
     * clears both.
     */
    public void clearState(Context context) {
        try {
            totalSeconds = 0;
            stateToken = null;
            elapsedSeconds = 0;
            active = false;
            notified = false;
            saveState(context, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the repository registration and drops the event listener; CountdownListeners are
     * left registered.
     */
    public void release() {
        if (listenerRegistration != null) {
            listenerRegistration.remove();
        }
        listener = null;
    }

    public void resetAll(Context context) {
        clearState(context);
        clearPausedState();
    }

    public Bundle getExtras() {
        return extras;
    }

    public int getRemainingSeconds() {
        return Math.max(totalSeconds - elapsedSeconds, 0);
    }

    public int getTotalSeconds() {
        return totalSeconds;
    }

    public boolean wasRunning() {
        return wasRunning;
    }

    public boolean wasActive() {
        return savedActive;
    }

    public int getSavedTotal() {
        return savedTotal;
    }

    public NursingBabyEventVo getPausedEvent() {
        return pausedEvent;
    }

    public int getSavedElapsed() {
        return savedElapsed;
    }

    /**
     * The event to display: the active one, or the paused one when none is active.
     */
    public NursingBabyEventVo getDisplayEvent() {
        return activeEvent != null ? activeEvent : pausedEvent;
    }

    public int getElapsedSeconds() {
        return elapsedSeconds;
    }

    public NursingBabyEventVo getActiveEvent() {
        return activeEvent;
    }

    // Starts the one-second tick when a side of the nursing stopwatch starts or resumes.
    public void startTick() {
        scheduleTick();
    }

    public NursingBabyEventVo getCurrentNursing() {
        return activeEvent;
    }

    public void loadNursing(Context context) {
        startObserving(context);
    }

    // The main screen is back in front: the ongoing notification is no longer needed.
    public void onStart(Activity activity) {
        stopBreastfeedService(activity);
    }

    // The main screen leaves the front while the stopwatch runs: show it as an ongoing notification.
    public void onStop(Activity activity) {
        startBreastfeedService(activity);
    }

    public void refresh() {
        resumeTickIfNeeded();
    }

    // True once the timer-notification item has been seen (no red dot on the settings entry).
    public boolean isNotificationDisabled(Context context) {
        // Returns the same cached flag as isDisplayEnabled.
        return isDisplayEnabled(context);
    }

    public void setVip(Context context, boolean vip) {
        // Writes the display flag through setDisplayEnabled.
        setDisplayEnabled(context, vip);
    }

    /**
     * Shows both sides' durations in one TextView, pulses a second view in a repeating animation,
     * and redraws on every manager tick until stop is called.
     */
    public static class CountdownView {
        private TextView      textView;
        private ObjectAnimator animator;
        private String        SEPARATOR  = "   ";
        private int           countdownType;
        private long          duration;
        private long          startTime;
        private String        prefixLeft;
        private String        prefixRight;

        public CountdownView(TextView textView, View animateView, NursingBabyEventVo event) {
            this.textView = textView;
            this.startTime = event.countdownStartTime;
            this.countdownType = event.countdownType;
            // For type 1, the right side's stored duration is shown fixed while the left counts
            // up. For any other type, the left duration is fixed and the right counts up.
            this.duration = countdownType == 1 ? event.getRightDuration() : event.getLeftDuration();
            prefixLeft = textView.getContext().getString(R.string.breast_left);
            prefixRight = textView.getContext().getString(R.string.breast_right);
            updateText(textView, startTime, duration, countdownType);
            // Animates the named property 1 → 0 → 0 → 1 over 2 s, and a repeat count of -1 repeats
            // it without end.
            animator = ObjectAnimator.ofFloat(animateView, StringDecoder.a("", ""), 1.0f, 0.0f, 0.0f, 1.0f);
            animator.setDuration(2000L);
            animator.setRepeatCount(-1);
            animator.start();

            // Makes sure the tick loop runs so the listener below fires every second.
            NursingCountdownManager.getInstance().scheduleTick();
            // Registered under one fixed key, so a newer view replaces an older view's listener,
            // and any view's stop removes whichever is registered.
            NursingCountdownManager.getInstance().addListener(StringDecoder.a("", ""), new NursingCountdownManager.CountdownListener() {
                @Override
                public void onProgress(int elapsed, int left, int right) {
                    updateText(textView, startTime, duration, countdownType);
                }
            });
        }
        // Shows both sides' durations and highlights the side currently running.
        private void updateText(TextView textView, long startTime, long duration, int countdownType) {
            if (textView == null) return;
            try {
                long left = 0;
                long right = 0;
                // Elapsed time comes from the wall clock and the event's start time, not the
                // manager's tick count. A start in the future is shown as 0.
                long elapsed = System.currentTimeMillis() - startTime;
                if (elapsed < 0) {
                    elapsed = 0;
                }
                String leftText;
                String rightText;
                if (countdownType == 1) {
                    // Example: with the start 90,500 ms ago, integer division gives a left value
                    // of 90 s.
                    left = elapsed / 1000L;
                    right = duration;
                    leftText = this.prefixLeft + " " + DateTimeUtils.formatDuration(left);
                    rightText = this.prefixRight + " " + DateTimeUtils.formatDuration(right);
                } else {
                    left = duration;
                    right = elapsed / 1000L;
                    leftText = this.prefixLeft + " " + DateTimeUtils.formatDuration(left);
                    rightText = this.prefixRight + " " + DateTimeUtils.formatDuration(right);
                }
                // Highlight range: for type 1 it covers leftText from index 0. Otherwise it covers
                // rightText starting after leftText and the separator; for example, a 9-character
                // leftText plus 3 gives index 12.
                int startIndex = countdownType == 1 ? 0 : (leftText.length() + SEPARATOR.length());
                final String finalText = leftText + SEPARATOR + rightText;
                SpannableString spannable = new SpannableString(finalText);

                int color               = -820736;
                spannable.setSpan(
                        new ForegroundColorSpan(color),
                        startIndex,
                        startIndex + (countdownType == 1 ? leftText.length() : rightText.length()),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                textView.setText(spannable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Removes the shared listener and clears textView so any late updateText returns early,
         * then cancels the animation.
         */
        public void stop() {
            NursingCountdownManager.getInstance().removeListener(StringDecoder.a("", ""));
            textView = null;
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }

        /**
         * Takes the start time, type and fixed duration from the new event with the same rule as
         * the constructor, then redraws at once.
         */
        public void update(NursingBabyEventVo event) {
            startTime = event.countdownStartTime;
            countdownType = event.countdownType;
            duration = (countdownType == 1 ? event.getRightDuration() : event.getLeftDuration());
            updateText(textView, startTime, duration, countdownType);
        }
    }
}
