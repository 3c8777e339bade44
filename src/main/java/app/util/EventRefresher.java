/*
 * Holds one day's events and three timestamps, and uses a Handler to push them to a
 * RefreshListener after 30-second delays. Message 1 delivers the events through onEventsLoaded and
 * is sent once per refreshSchedule call; it does not repeat by itself. Message 1002 delivers the
 * timestamps through onTimestampsLoaded and then calls updateTimers, which posts it again while
 * any timestamp is positive. setData supplies the date and list that both messages read, and
 * filterEvents returns per-category subsets of that list.
 */
package app.util;

import android.os.Handler;
import android.os.Message;

import app.tracker.card.DailySummaryCard;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.PeePoopBabyEventVo;

public class EventRefresher {
    private Date date;
    private List<BabyEventDocument> events;
    private RefreshListener listener;
    /**
     * Handler() with no Looper binds to the Looper of the thread that constructs this object, and
     * both messages are handled on that thread.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            if (what != 1) {
                // With no listener set, a 1002 message is dropped without rescheduling, so the
                // timer chain stops until setTimestamp or updateTimers runs again.
                if (what == 1002 && EventRefresher.this.listener != null) {
                    EventRefresher.this.listener.onTimestampsLoaded(EventRefresher.this.date, EventRefresher.this.timestamps);
                    EventRefresher.this.updateTimers();
                }
            } else {
                RefreshListener refreshListener = EventRefresher.this.listener;
                if (refreshListener != null) {
                    refreshListener.onEventsLoaded(EventRefresher.this.date, EventRefresher.this.events);
                }
            }
            return false;
        }
    });
    /**
     * Three slots written by setTimestamp. A positive value keeps the 1002 loop alive.
     */
    private final long[] timestamps = {0, 0, 0};

    public interface RefreshListener {
        void onEventsLoaded(Date date, List<BabyEventDocument> list);

        void onTimestampsLoaded(Date date, long[] timestamps);
    }

    /**
     * Items with a negative durationMinutes are not counted.
     */
    private boolean hasAnyValidItem(List<DailySummaryCard.ListItem> listItems) {
        for (DailySummaryCard.ListItem listItem : listItems) {
            if (listItem.durationMinutes >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The pending refresh is always cancelled first, so repeated calls never queue two messages.
     * listItems must be non-null whenever hasData is true.
     */
    public void refreshSchedule(boolean hasData, List<DailySummaryCard.ListItem> listItems) {
        removeRefreshMessage();
        if (!hasData) {
            return;
        }
        if (hasAnyValidItem(listItems)) {
            scheduleRefreshMessage();
        }
    }

    /**
     * Removing before scheduling keeps at most one pending 1002 message. For example, {0, 5, 0}
     * reschedules it, while {0, 0, 0} only cancels it.
     */
    public void updateTimers() {
        for (long stamp : this.timestamps) {
            if (stamp > 0) {
                removeTimeout();
                scheduleTimeout();
                return;
            }
        }
        removeTimeout();
    }

    /**
     * Returns null for a null or empty list. Category -1 returns the stored list itself, not a
     * copy. Category 0 keeps types 2, 3 and 6, category 1 keeps types 1, 4, 5 and 21, category 2
     * keeps types 8 and 9, and any other category gives an empty list.
     */
    public List<BabyEventDocument> filterEvents(int category) {
        List<BabyEventDocument> list = this.events;
        if (list == null || list.size() <= 0) {
            return null;
        }
        if (category == -1) {
            return this.events;
        }
        ArrayList arrayList = new ArrayList();
        int size = this.events.size();
        for (int index = 0; index < size; index++) {
            BabyEventDocument babyEventDocument = this.events.get(index);
            if (babyEventDocument != null) {
                if (category == 0 && (babyEventDocument.eventType == 6 || babyEventDocument.eventType == 3 || babyEventDocument.eventType == 2)) {
                    arrayList.add(babyEventDocument);
                } else {
                    // Diaper events only count when the diaper was changed
                    if (category == 1 && (babyEventDocument.eventType == 4 || babyEventDocument.eventType == 5 || babyEventDocument.eventType == 1 || babyEventDocument.eventType == 21)) {
                        if ((babyEventDocument instanceof PeePoopBabyEventVo) && ((PeePoopBabyEventVo) babyEventDocument).isExchangeDiaper) {
                            arrayList.add(babyEventDocument);
                        }
                    }
                    if (category == 2 && (babyEventDocument.eventType == 9 || babyEventDocument.eventType == 8)) {
                        arrayList.add(babyEventDocument);
                    }
                }
            }
        }
        return arrayList;
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void scheduleRefreshMessage() {
        this.handler.sendEmptyMessageDelayed(1, 30000L);
    }

    public void scheduleTimeout() {
        this.handler.sendEmptyMessageDelayed(1002, 30000L);
    }

    public void removeRefreshMessage() {
        this.handler.removeMessages(1);
    }

    public void removeTimeout() {
        this.handler.removeMessages(1002);
    }

    /**
     * index must be 0 to 2, or an ArrayIndexOutOfBoundsException is thrown. The timer is
     * re-evaluated on every write.
     */
    public void setTimestamp(long timestamp, int index) {
        this.timestamps[index] = timestamp;
        updateTimers();
    }

    /**
     * Stores the reference without copying it and schedules nothing. Call refreshSchedule or
     * setTimestamp to start delivery.
     */
    public void setData(Date date, List<BabyEventDocument> list) {
        this.date = date;
        this.events = list;
    }
}
