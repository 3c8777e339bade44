/*
 * Fills a sleep chart with one row per day, starting at the navigator's range start. initViews
 * registers a range listener with the controller. Each range change replaces the query with one
 * for type 9 events from the range start to three days past its end. The query callback builds
 * rows on BackgroundExecutor and posts them to sleepChart through mainHandler. refreshData does
 * nothing, so range changes alone drive loading, and onDestroyView unregisters both the range
 * listener and the query.
 */
package app.analysis;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.firestore.ListenerRegistration;

import app.babycare.BabyRepository;

import app.text.StringDecoder;

import app.util.BackgroundExecutor;
import app.util.DateNavigator;
import app.util.DateTimeUtils;
import app.util.DrawableUtils;
import app.util.SleepIntervalCalculator;
import app.util.WeekDays;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.view.analysis.SleepAnalysisChart;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.WokeUpBabyEventVo;

public class SleepAnalysisFragment extends BaseChartFragment {
    private ImageView sleepIcon;
    private View infoButton;
    private DateNavigator.RangeListener rangeListener;
    private SleepAnalysisChart sleepChart;
    /**
     * Handler() binds to the looper of the thread that creates the fragment. Posting through it
     * moves setDays off the executor thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * Registration for the current range's query. It is removed and replaced on each range change.
     */
    private ListenerRegistration sleepQuery;

    @Override
    public void bindViews() {
        super.bindViews();

        this.sleepIcon = (ImageView) findView(R.id.sleep_icon);
        this.sleepChart = (SleepAnalysisChart) findView(R.id.sleep_chart);
        this.infoButton = findView(R.id.info_button);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_sleep_analysis;
    }

    public String getSubtitle() {
        return StringDecoder.decode("", "");
    }

    @Override
    public void initViews() {
        this.sleepIcon.setBackground(DrawableUtils.createBackground(-10137920));
        // Builds the rows off the main thread, then hands them to the chart on the main thread.
        final BabyRepository.EventRangeCallback eventRangeCallback = new BabyRepository.EventRangeCallback() {
            @Override
            public void onRangeLoaded(final long startMillis, final long endMillis, final List<BabyEventDocument> documents) {
                // Rows are built on the executor thread, and the result is posted to the handler.
                // A later query can start while an earlier build is still running.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        final List sleepData = SleepAnalysisFragment.this.buildSleepRows(startMillis, endMillis, documents);
                        SleepAnalysisFragment.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                SleepAnalysisFragment.this.sleepChart.setDays(sleepData);
                            }
                        });
                    }
                });
            }
        };
        // Without a controller, no range listener is registered and the chart is never filled.
        if (getController() != null) {
            this.rangeListener = new DateNavigator.RangeListener() {
                @Override
                public void onRangeChanged(long rangeStart, long rangeEnd) {
                    // Range changes that arrive while the fragment is detached are ignored, and
                    // the stored range is not updated.
                    if (!SleepAnalysisFragment.this.isAdded()) {
                        return;
                    }

                    SleepAnalysisFragment.this.startTime = rangeStart;
                    SleepAnalysisFragment.this.endTime = rangeEnd;

                    if (SleepAnalysisFragment.this.sleepQuery != null) {
                        SleepAnalysisFragment.this.sleepQuery.remove();
                    }

                    SleepAnalysisFragment.this.sleepChart.cancelPending();
                    List<Integer> typeList = new ArrayList<>();
                    typeList.add(9);
                    // Query a few days past the range end.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(rangeEnd);
                    // DAY_OF_MONTH addition rolls into the next month or year as needed. For
                    // example, three days after the 30th of a 31-day month is the 2nd.
                    calendar.add(Calendar.DAY_OF_MONTH, 3);

                    // The same callback object serves every query. Only the registration field
                    // changes between ranges.
                    SleepAnalysisFragment.this.sleepQuery = BabyRepository.fetchEventsByTypes(SleepAnalysisFragment.this.getActivity(), rangeStart, calendar.getTimeInMillis(), false, typeList, eventRangeCallback);
                }
            };
            getController().addRangeListener(this.rangeListener);
        }
        this.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SleepAnalysisFragment.this.shareImage(SleepAnalysisFragment.this.sleepChart, SleepAnalysisFragment.this.getString(R.string.share_common_title, SleepAnalysisFragment.this.getString(R.string.card_chart_sleepdetails)));
            }
        });
    }

    @Override
    public String getShareTitle(Context context) {
        return context.getString(R.string.card_chart_sleepdetails);
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void onDestroyView() {
        // Unregistering from the controller needs both the controller and the listener. The query
        // registration is removed on its own check, before super runs.
        if (!(getController() == null || this.rangeListener == null)) {
            getController().removeRangeListener(this.rangeListener);
        }

        if (this.sleepQuery != null) {
            this.sleepQuery.remove();
        }
        super.onDestroyView();
    }

    /**
     * Counts WokeUpBabyEventVo events per day key of their fallAsleep time, skipping other types.
     * For example, two sleeps starting on one day map that day's key to 2. A null or empty list
     * gives an empty map.
     */
    private Map<String, Integer> countSleepByDay(List<BabyEventDocument> list) {
        Map<String, Integer> hashMap = new HashMap<>();
        Calendar newCalendar = DateTimeUtils.newCalendar();
        if (list != null && list.size() > 0) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                BabyEventDocument babyVo = list.get(i);
                if (babyVo instanceof WokeUpBabyEventVo) {
                    newCalendar.setTimeInMillis(((WokeUpBabyEventVo) babyVo).fallAsleep);
                    String formatDateKey = DateTimeUtils.formatDateKey(newCalendar);
                    Integer num = hashMap.get(formatDateKey);
                    hashMap.put(formatDateKey, Integer.valueOf(num != null ? num.intValue() + 1 : 1));
                }
            }
        }

        return hashMap;
    }

    private List<SleepAnalysisChart.SleepDay> buildSleepRows(long rangeStart, long rangeEnd, List<BabyEventDocument> list) {
        // Intervals and counts are both looked up by each row's key.
        Map<String, List<SleepIntervalCalculator.SleepInterval>> dailyTotals = new SleepIntervalCalculator().computeDailyTotals(list);
        Map<String, Integer> countSleepByDay = countSleepByDay(list);
        WeekDays<SleepAnalysisChart.SleepDay> weekDays;
        // The WeekDays items are created by SleepyDayFactory, starting at rangeStart.
        weekDays = new WeekDays<>(getContext(), true, rangeStart, new SleepyDayFactory());

        for (SleepAnalysisChart.SleepDay day : weekDays.getItems()) {
            List<SleepIntervalCalculator.SleepInterval> segments = dailyTotals.get(day.key);
            // Days with no interval entry keep the factory defaults, except that date gets the
            // decoded string.
            if (segments != null) {
                day.segments.clear();
                day.segments.addAll(segments);
                Integer num = countSleepByDay.get(day.key);
                // totalMinutes receives the number of sleeps counted for this day, or 0 when the
                // day has none.
                day.totalMinutes = num == null ? 0 : num.intValue();
                long totalMillis = 0;
                for (SleepIntervalCalculator.SleepInterval sleepInterval : day.segments) {
                    // An interval that ends exactly at the day's end counts one more millisecond.
                    if (DateTimeUtils.dayEndMillis(new Date(sleepInterval.end.longValue())) == sleepInterval.end.longValue()) {
                        totalMillis += DateTimeUtils.elapsedMillisRounded(sleepInterval.start.longValue(), sleepInterval.end.longValue() + 1L, true);
                    } else {
                        totalMillis += DateTimeUtils.elapsedMillisRounded(sleepInterval.start.longValue(), sleepInterval.end.longValue(), true);
                    }
                }
                // The summed duration is formatted as elapsed time from 0 and stored in date.
                day.date = DateTimeUtils.formatElapsed(0L, totalMillis, true);
            } else {
                day.date = StringDecoder.decode("", "");
            }
        }

        // Returns the same row objects that the loop filled in.
        return weekDays.getItems();
    }

    /**
     * Supplies a fresh SleepAnalysisChart.SleepDay for each row that WeekDays creates.
     */
    private class SleepyDayFactory implements WeekDays.ItemFactory<SleepAnalysisChart.SleepDay> {
        SleepyDayFactory() {
        }

        @Override
        public SleepAnalysisChart.SleepDay create() {
            return new SleepAnalysisChart.SleepDay();
        }
    }
}
