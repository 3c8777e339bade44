/*
 * Holds one shared, in-memory view of sleep events over a window from the start of the day ten
 * days before a reference date to the end of the day ten days after it. subscribe registers with
 * BabyRepository.fetchSleepEvents. Each delivery replaces the event list, picks the ongoing sleep,
 * collects other open sleeps into unfinishedIds, rebuilds the calculator with roundUp and notifies
 * the listener. The query methods read only this cached state. refresh and reload need the
 * listener set by start, and stop clears it. SleepTimerView is a separate label that ticks once a
 * second.
 */
package app.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.babycare.BabyRepository;
import app.text.StringDecoder;

import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.SleptBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.WokeUpBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.R;

public class SleepTracker {
    private static SleepTracker instance;
    private SleptBabyEventVo ongoingSleep;
    /**
     * Ids of type 8 events with no wake-up id, apart from the current ongoing sleep.
     */
    private Set<String> unfinishedIds = new HashSet<>();
    private ListenerRegistration registration;
    private List<BabyEventDocument> events = new ArrayList<>();
    private SleepTrackerListener listener;
    private SleepIntervalCalculator calculator = new SleepIntervalCalculator();

    private SleepTracker() {
    }

    private void onEventsLoaded(List<BabyEventDocument> events) {
        this.events.clear();
        unfinishedIds.clear();
        ongoingSleep = null;
        this.events.addAll(events);
        long now = System.currentTimeMillis();
        for (int i = 0; i < events.size(); i++) {
            BabyEventDocument event = events.get(i);
            if (event.eventType == 8) {
                SleptBabyEventVo sleptEvent = (SleptBabyEventVo) event;
                // The first qualifying sleep in list order becomes ongoing: no wake-up yet, not in
                // the future, and not stale.
                if (ongoingSleep == null && TextUtils.isEmpty(sleptEvent.wokeupEventId) && sleptEvent.eventTime <= now && !isStale(sleptEvent)) {
                    ongoingSleep = sleptEvent;
                }
                // ongoingSleep is assigned before trackUnfinished runs for the same event, so the
                // chosen sleep is kept out of unfinishedIds.
                trackUnfinished(sleptEvent);
            }
        }
        // Totals come only from wake events, so a sleep with no wake-up adds nothing to the daily
        // durations.
        calculator.rebuild(events, ongoingSleep, true);
        if (listener != null) listener.onEventsChanged();
    }

    private void trackUnfinished(SleptBabyEventVo sleptEvent) {
        if (ongoingSleep != null && TextUtils.equals(ongoingSleep.id, sleptEvent.id)) return;
        if (!TextUtils.isEmpty(sleptEvent.wokeupEventId)) return;
        unfinishedIds.add(sleptEvent.id);
    }

    public static SleepTracker getInstance() {
        // Created lazily on the first call, with no synchronization.
        if (instance == null) instance = new SleepTracker();
        return instance;
    }

    private void subscribe(Context ctx, long from, long to) {
        // The previous registration is removed first, so only the latest window delivers events.
        if (this.registration != null) this.registration.remove();
        registration = BabyRepository.fetchSleepEvents(ctx, from, to, new BabyRepository.EventListCallback() {
            @Override
            public void onEventsLoaded(List<BabyEventDocument> events) {
                SleepTracker.this.onEventsLoaded(events);
            }
        });
    }

    public SleptBabyEventVo findUnfinishedSleep(Date date) {
        if (events != null && events.size() > 0) {
            long endMs = DateTimeUtils.dayEndMillis(date);
            for (BabyEventDocument event : events) {
                if (event.eventType == 8) {
                    // Right after a load, every open sleep is either ongoing or in unfinishedIds,
                    // so the only candidate left is the ongoing sleep, returned when it starts
                    // before the end of the given date.
                    if (unfinishedIds.contains(event.id)) continue;
                    SleptBabyEventVo sleptEvent = (SleptBabyEventVo) event;
                    if (!TextUtils.isEmpty(sleptEvent.wokeupEventId) || event.eventTime >= endMs)
                        continue;
                    return sleptEvent;
                }
            }
        }
        return null;
    }

    public long getSleepDuration(long timeMs) {
        // Per-day value cached by the calculator until the next delivery.
        return this.calculator.getDailyTotal(timeMs);
    }

    public WokeUpBabyEventVo findWokeUp(String id) {
        if (events != null && events.size() > 0) {
            for (BabyEventDocument event : events) {
                if (event.eventType == 9 && TextUtils.equals(event.id, id)) {
                    return (WokeUpBabyEventVo) event;
                }
            }
        }
        return null;
    }

    /**
     * Neither notifies the listener nor rebuilds the calculator. If nothing qualifies, the
     * previous ongoingSleep is kept.
     */
    public void refreshOngoingSleep() {
        try {
            long now = System.currentTimeMillis();
            for (int i = 0; i < events.size(); i++) {
                BabyEventDocument event = events.get(i);
                if (event.eventType == 8) {
                    SleptBabyEventVo sleptEvent = (SleptBabyEventVo) event;
                    if (TextUtils.isEmpty(sleptEvent.wokeupEventId) && sleptEvent.eventTime <= now && !isStale(sleptEvent)) {
                        ongoingSleep = sleptEvent;
                        // The sleep is taken out of unfinishedIds. A previously ongoing sleep is
                        // not added back.
                        unfinishedIds.remove(ongoingSleep.id);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start(Context ctx, SleepTrackerListener listener) {
        this.listener = listener;
        Calendar fromCal = DateTimeUtils.newCalendar();
        fromCal.setTime(new Date());
        fromCal.add(Calendar.DAY_OF_YEAR, -10);
        Calendar toCal = DateTimeUtils.newCalendar();
        toCal.setTime(new Date());
        toCal.add(Calendar.DAY_OF_YEAR, 10);
        // The window runs from the start of the day ten days ago to the end of the day ten days
        // ahead, which covers 21 calendar days.
        subscribe(ctx, DateTimeUtils.dayStartMillisOf(fromCal.getTime()), DateTimeUtils.dayEndMillis(toCal.getTime()));


    }

    public boolean isUnfinished(String id) {
        return unfinishedIds.contains(id);
    }

    public boolean isOngoing(String sleptId) {
        if (ongoingSleep != null) {
            return TextUtils.equals(ongoingSleep.id, sleptId);
        }
        return false;
    }

    /**
     * Returns false for null.
     */
    public boolean isStale(SleptBabyEventVo sleptEvent) {
        // 깨어남 기록 없이 3일 이상 지난 수면
        return sleptEvent != null && TextUtils.isEmpty(sleptEvent.wokeupEventId) && System.currentTimeMillis() - sleptEvent.eventTime >= 259200000L;
    }

    public void stop() {
        // After this, refresh and reload do nothing until start is called again.
        this.listener = null;
        if (registration != null) {
            registration.remove();
            registration = null;
        }
    }

    public void refresh(Context ctx) {
        // Restarts the window around today with the listener already set.
        if (ctx != null && listener != null) {
            start(ctx, listener);
        }
    }

    public void reload(Context ctx, Date date) {
        if (ctx != null && date != null && listener != null) {
            Calendar fromCal = DateTimeUtils.newCalendar();
            fromCal.setTime(date);
            fromCal.add(Calendar.DAY_OF_YEAR, -10);
            Calendar toCal = DateTimeUtils.newCalendar();
            toCal.setTime(date);
            toCal.add(Calendar.DAY_OF_YEAR, 10);
            // Same window shape as start, centred on date instead of today, and the listener is
            // kept.
            subscribe(ctx, DateTimeUtils.dayStartMillisOf(fromCal.getTime()), DateTimeUtils.dayEndMillis(toCal.getTime()));
        }
    }

    public interface SleepTrackerListener {

        void onEventsChanged();
    }

    public static class SleepTimerView {
        private TextView textView;
        private ObjectAnimator animator;
        private String label;
        private long startTime;
        /**
         * Handler() binds to the looper of the thread that builds the view. Each message schedules
         * the next one, so the text refreshes every second until stop.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                updateText(textView, startTime);
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        };

        public SleepTimerView(TextView textView, View animatedView, long startTime) {
            this.textView = textView;
            this.startTime = startTime;
            this.label = textView.getContext().getString(R.string.sleeping);
            textView.setTextColor(0xFFF37A00);
            updateText(textView, startTime);
            // The text is set at once above, and the first tick follows one second later.
            handler.sendEmptyMessageDelayed(0, 1000);
            // Animates a property of animatedView from 1 to 0, holds 0, then returns to 1 over 2
            // s, repeating without end.
            this.animator = ObjectAnimator.ofFloat(animatedView, StringDecoder.decode("", ""), 1.0F, 0.0F, 0.0F, 1.0F);
            this.animator.setDuration(2000);
            this.animator.setRepeatCount(ObjectAnimator.INFINITE);
            this.animator.start();
        }


        private void updateText(TextView tv, long startTime) {
            if (tv == null) return;
            // Elapsed time is in whole seconds. A start 90500 ms ago gives 90, which is formatted
            // and followed by a space and the label.
            long diffTime = (System.currentTimeMillis() - startTime) / 1000;
            String txt = DateTimeUtils.formatDurationOptions(diffTime, true) + " " + label;
            tv.setText(txt);
        }

        public void stop() {
            // Removing every message ends the tick loop. Nulling textView makes updateText return
            // early if a tick still arrives.
            handler.removeCallbacksAndMessages(null);
            textView = null;
            Animator current = animator;
            if (current != null) {
                current.cancel();
                animator = null;
            }
        }
    }

}
