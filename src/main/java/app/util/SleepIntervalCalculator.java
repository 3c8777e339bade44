/*
 * Turns wake-up events into per-day sleep intervals and daily totals. rebuild splits each sleep
 * span at day boundaries and stores the pieces in intervalsByDay. getDailyTotal merges one day's
 * overlapping pieces, sums them and caches the sum until the next rebuild. computeDailyTotals
 * rebuilds without roundUp and returns the merged intervals per day rather than sums. Both maps
 * are shared instance state, so computeDailyTotals replaces whatever an earlier rebuild built and
 * empties the cache.
 */
package app.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.SleptBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.WokeUpBabyEventVo;

public class SleepIntervalCalculator {
    /**
     * Keyed by DateTimeUtils.formatDateKey of the calendar day each piece belongs to.
     */
    private Map<String, List<SleepInterval>> intervalsByDay = new HashMap<>();
    private Map<String, Long> cachedDurations = new HashMap<>();

    // 시작 시각으로 정렬한 뒤 겹치거나 포함되는 구간을 합친다
    private List<SleepInterval> mergeOverlaps(List<SleepInterval> input) {
        List<SleepInterval> cleaned = new ArrayList<>();
        cleaned.addAll(input);
        Collections.sort(cleaned, new Comparator<SleepInterval>() {
            @Override
            public int compare(SleepInterval a, SleepInterval b) {
                if (a.start < b.start) return -1;
                else if (a.start > b.start) return 1;
                return 0;
            }
        });
        // Trace: [1,5], [3,8], [10,12], [11,11]. [3,8] overlaps and extends the first interval to
        // [1,8]. [10,12] starts after 8, so the loop breaks. [11,11] lies inside [10,12] and is
        // dropped. The result is [1,8], [10,12].
        List<SleepInterval> intervals = new CopyOnWriteArrayList<>();
        intervals.addAll(cleaned);
        for (int i = 0; i < intervals.size(); i++) {
            SleepInterval a = intervals.get(i);
            while (i + 1 < intervals.size()) {
                SleepInterval b = intervals.get(i + 1);
                if (a.end.compareTo(b.start) >= 0 && a.end.compareTo(b.end) <= 0) {
                    // The interval objects are not copied, so extending a.end also changes the
                    // same object held in intervalsByDay.
                    a.end = b.end;
                    intervals.remove(i + 1);
                } else if (a.end.compareTo(b.end) < 0) {
                    break;
                } else {
                    intervals.remove(i + 1);
                }
            }
        }
        return intervals;
    }

    private long sumDuration(List<SleepInterval> input) {
        long sum = 0;
        for (SleepInterval interval : input) {
            // Each merged interval adds its elapsed time as rounded by
            // DateTimeUtils.elapsedMillisRounded.
            sum += DateTimeUtils.elapsedMillisRounded(interval.start, interval.end, true);
        }
        return sum;
    }

    private void addIntervals(long start, long end, boolean roundUp) {
        Calendar c = DateTimeUtils.newCalendar();
        c.setTimeInMillis(start);
        // roundUp chooses which day boundary ends the first piece: nextMidnightMillis or
        // dayEndMillis.
        long dayEndMs = roundUp ? DateTimeUtils.nextMidnightMillis(new Date(start)) : DateTimeUtils.dayEndMillis(new Date(start));
        long diff = dayEndMs - start;
        splitAcrossDays(start, end, diff, dayEndMs, c, roundUp);
    }

    private void splitAcrossDays(long start, long end, long diff, long dayEndMs, Calendar c, boolean roundUp) {
        long duration = end - start;
        // Example with a midnight boundary: a sleep from 22:00 to 06:00 has diff of 2 h and lasts
        // 8 h. It is stored as 22:00 to boundary under the first day, then as 00:00 to 06:00 under
        // the next day. A negative duration (end before start) also takes this branch and is
        // stored unchanged.
        if (duration <= diff) {
            addInterval(start, end, c);
        } else {
            addInterval(start, dayEndMs, c);
            c.add(Calendar.DAY_OF_YEAR, 1);
            long nextDayStart = DateTimeUtils.dayStartMillisOf(c.getTime());
            Date nextDay = c.getTime();
            dayEndMs = roundUp ? DateTimeUtils.nextMidnightMillis(nextDay) : DateTimeUtils.dayEndMillis(nextDay);
            // Each later day is assumed to hold 86400000 ms, and the recursion goes one level
            // deeper per day crossed.
            diff = 86400000L;
            splitAcrossDays(nextDayStart, end, diff, dayEndMs, c, roundUp);
        }
    }


    private void addInterval(long start, long end, Calendar c) {
        String key = DateTimeUtils.formatDateKey(c);
        List<SleepInterval> timeline = intervalsByDay.get(key);
        SleepInterval interval = new SleepInterval(start, end);
        if (timeline == null) {
            timeline = new CopyOnWriteArrayList<SleepInterval>();
            intervalsByDay.put(key, timeline);
        }
        timeline.add(interval);
    }

    public Map<String, List<SleepInterval>> computeDailyTotals(List<BabyEventDocument> events) {
        // Rebuilt with roundUp false, so the day pieces differ from those built with roundUp true.
        rebuild(events, null, false);
        Map<String, List<SleepInterval>> result = new HashMap<>();
        for (Map.Entry<String, List<SleepInterval>> entry : intervalsByDay.entrySet()) {
            List<SleepInterval> merged = mergeOverlaps(entry.getValue());
            result.put(entry.getKey(), merged);
        }
        return result;
    }

    public void rebuild(List<BabyEventDocument> events, SleptBabyEventVo ongoingEvent, boolean roundUp) {
        this.intervalsByDay.clear();
        this.cachedDurations.clear();
        for (BabyEventDocument event : events) {
            // Only type 9 events add spans, each running from its fallAsleep time to its own
            // eventTime.
            if (event.eventType == 9) {
                WokeUpBabyEventVo wokeUp = (WokeUpBabyEventVo) event;
                addIntervals(wokeUp.fallAsleep, wokeUp.eventTime, roundUp);
            }
        }
    }

    public long getDailyTotal(long timeMs) {
        /** check if in cache, call merge and sum if not and add to cache */
        Calendar c = DateTimeUtils.newCalendar();
        c.setTimeInMillis(timeMs);
        String key = DateTimeUtils.formatDateKey(c);
        if (this.cachedDurations.containsKey(key)) {
            return this.cachedDurations.get(key);
        } else {
            List<SleepInterval> timeline = this.intervalsByDay.get(key);
            // A day with no pieces returns 0 and is not cached.
            if (timeline == null) return 0;
            timeline = mergeOverlaps(timeline);
            long ms = sumDuration(timeline);
            this.cachedDurations.put(key, ms);
            return ms;
        }
    }

    public static class SleepInterval {
        /**
         * Boxed and public, and changed in place by mergeOverlaps.
         */
        public Long start;
        public Long end;

        public SleepInterval(long start, long end) {
            this.start = start;
            this.end = end;
        }

    }
}
