/*
 * Temperature chart for a window that starts at the whole hour 72 hours ago. loadData subscribes
 * to type-18 events over 80 hours from that start. The callback passes the range and events to
 * renderChart, which builds hourly x-axis samples, y-axis ticks, an optional threshold line and
 * one segment per reading for TempLineAnalysisChart. Each load removes the previous listener and
 * schedules the next reload an hour later, and onDestroyView cancels both. The unit flag comes
 * from SessionState and is re-read on refreshData.
 */
package app.analysis;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.firestore.ListenerRegistration;

import app.babycare.BabyRepository;
import app.babycare.SessionState;
import app.text.StringDecoder;
import app.util.AppUtils;
import app.util.DateTimeUtils;
import app.util.DrawableUtils;
import app.util.SupplementChartUtils;
import app.util.UnitUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.view.analysis.TempLineAnalysisChart;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.WHHTBabyEventVo;

/**
 * 功能：体温图表界面，展示近 72 小时体温曲线、阈值和重点时间点
 * 步骤：
 * 1. 统一温度单位为摄氏度或华氏度
 * 2. 查询并构造体温图表纵轴和横轴数据
 * 3. 渲染体温折线、阈值带和事件标记
 * 约束：注意温度换算、日期范围、刷新频率
 */
public class TempChartFragment extends BaseChartFragment {

    private ImageView iconView;
    private View detailButton;
    private TextView headerText;
    private TempLineAnalysisChart chart;
    private ListenerRegistration listenerRegistration;
    /**
     * When true, readings are used as stored and the header shows the txt_setting_unit_temp_cel
     * label. When false, readings pass through celsiusToFahrenheit and the header shows the
     * txt_setting_unit_temp_fer label.
     */
    private boolean useFahrenheit;
    private SimpleDateFormat dateFormat2;
    private SimpleDateFormat timeFormat;
    private String todayLabel;

    /**
     * Message 1 triggers a reload; other messages are ignored.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                loadData();
            }
        }
    };

    @Override
    public void initViews() {
        // The flag must be read before loadData and updateHeader, because both depend on it.
        useFahrenheit = SessionState.isUnitDefault(getActivity());
        todayLabel = getResources().getString(R.string.txt_today);
        dateFormat2 = DateTimeUtils.getWeekdayFormat(getActivity());
        timeFormat = DateTimeUtils.getDayMonthFormat(getActivity());
        // The marker bitmap for the selected point is 18dp square.
        chart.setSelectPointBitmap(DrawableUtils.loadBitmap(
            getContext(), R.drawable.ic_xiaokuang,
           (int) getResources().getDimension(R.dimen.dp_18),
             (int) getResources().getDimension(R.dimen.dp_18)));
        iconView.setBackground(DrawableUtils.solidDrawable(0xFFFF9818));
        // The chart fills in later through the query callback; only the header updates
        // immediately.
        loadData();
        updateHeader();
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares an image of the chart with a title built from the recent-history string.
                shareImage(chart, getString(R.string.txt_history_title_text_recently, getString(R.string.txt_recent)));
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Removing the Firestore listener stops callbacks into views that are gone. Clearing the
        // handler drops the pending hourly reload.
        if (listenerRegistration != null) {
            listenerRegistration.remove();
        }
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Adds one gridline point per axis tick, using the tick's ratio and label. It does nothing if
     * the list, the axis or its ticks are null.
     */
    private void addSeriesPoints(List<TempLineAnalysisChart.TempLinePoint> data, SupplementChartUtils.ChartAxis axis) {
        if (data == null || axis == null || axis.ticks == null) {
            return;
        }
        for (SupplementChartUtils.ChartTick tick : axis.ticks) {
            TempLineAnalysisChart.TempLinePoint point = new TempLineAnalysisChart.TempLinePoint();
            point.ratio = tick.position;
            point.label = tick.label;
            point.hidden = false;
            point.color = -1644826;
            data.add(point);
        }
    }


    private void renderChart(long startTime, long endTime, List<BabyEventDocument> events) {
        List<TempLineAnalysisChart.TempSample> blood = new ArrayList<>();
        List<TempLineAnalysisChart.TempLinePoint> points = new ArrayList<>();
        List<TempLineAnalysisChart.TempLineSegment> records = new ArrayList<>();
        Date currentDate = new Date();
        // The window length in milliseconds as a float. The normal 80-hour window is 288,000,000
        // ms.
        float range = (endTime - startTime);
        Calendar cal = DateTimeUtils.newCalendar();
        cal.setTimeInMillis(startTime);
        // Produces one sample per hour from start through end inclusive, so an 80-hour window
        // gives 81 samples with values k/80; the 41st sample sits at 0.5. Midnight samples are
        // marked selected and get a day label: the today string, dateFormat2 within the current
        // year, or timeFormat for other years.
        while (cal.getTimeInMillis() <= endTime) {
            TempLineAnalysisChart.TempSample sample = new TempLineAnalysisChart.TempSample();
            sample.value = ((cal.getTimeInMillis() - startTime) / range);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            sample.date = AppUtils.formatTwoDigits(hour);
            if (hour == 0) {
                sample.selected = true;
                if (DateTimeUtils.isSameDay(cal.getTime(), currentDate)) {
                    sample.time = todayLabel;
                } else if (DateTimeUtils.isSameYear(cal.getTime(), currentDate)) {
                    sample.time = dateFormat2.format(cal.getTime());
                } else {
                    sample.time = timeFormat.format(cal.getTime());
                }
            }
            blood.add(sample);
            cal.add(Calendar.HOUR_OF_DAY, 1);
        }
        // The axis comes from the events plus this converter: at most 8 ticks, a step of 0.5, each
        // event's value, the celsiusToFahrenheit conversion, and labels rounded to one decimal.
        SupplementChartUtils.ChartAxis tempAxis = SupplementChartUtils.AxisBuilder.build(
                useFahrenheit,
                35,
                38,
                events,
                new SupplementChartUtils.ChartValueConverter() {
                    @Override
                    public float getMaxTickCount(boolean fahrenheit) {
                        return 8.0F;
                    }

                    @Override
                    public float getEventValue(BabyEventDocument event) {
                        // Every event must be a WHHTBabyEventVo or this cast throws. The query in
                        // loadData asks only for type 18.
                        return ((WHHTBabyEventVo)event).value;
                    }

                    @Override
                    public float toDisplayUnit(float fahrenheit) {
                        return UnitUtils.celsiusToFahrenheit(fahrenheit);
                    }

                    @Override
                    public float getTickStep(boolean fahrenheit) {
                        return 0.5F;
                    }

                    @Override
                    public String formatTickLabel(float value, boolean decimal) {
                        return "" + UnitUtils.roundToDecimals(value, 1);
                    }
                }
        );
        // If no axis can be built, the chart keeps whatever data it already had.
        if (tempAxis == null) {
            return;
        }
        addSeriesPoints(points, tempAxis);
        float targetTemp = 37.5F;
        // When the flag is false, 37.5 is converted: 37.5 × 9/5 + 32 = 99.5.
        float temp = !useFahrenheit ? UnitUtils.celsiusToFahrenheit(targetTemp) : targetTemp;
        temp = UnitUtils.roundToDecimals(temp, 1);
        // 阈值线与已有刻度距离过近时不再单独添加
        boolean selected = true;
        try {
            // o is a third of the gap between the second tick and the axis minimum. The line is
            // skipped when it lies above some tick by less than o. For a minimum of 35.0 and a
            // second tick of 35.5, o ≈ 0.167: a tick 0.1 below the threshold suppresses it, while
            // a tick equal to it (p = 0) does not.
            float o = (Float.parseFloat(points.get(1).label) - tempAxis.minValue) / 3.0F;
            Iterator unselected  = points.iterator();

            while(unselected.hasNext()) {
                TempLineAnalysisChart.TempLinePoint point = (TempLineAnalysisChart.TempLinePoint)unselected.next();
                float p = temp - Float.parseFloat(point.label);
                if (p > 0.0F && p < o) {
                    selected = false;
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure here, such as fewer than two ticks or a label that does not parse, falls
            // back to adding the line.
            selected = true;
        }
        if (selected) {
            // The threshold point is flagged hidden and given its own color, unlike the gridline
            // ticks.
            TempLineAnalysisChart.TempLinePoint thresholdPoint = new TempLineAnalysisChart.TempLinePoint();
            thresholdPoint.ratio = tempAxis.normalize(temp);
            thresholdPoint.label = "" + UnitUtils.roundToDecimals(temp, 1);
            thresholdPoint.hidden = true;
            thresholdPoint.color = -678365;
            points.add(thresholdPoint);
        }

        System.currentTimeMillis();
        int latestRecordIndex = -1;
        // For each reading, the label is the display-unit value rounded to one decimal. end is its
        // normalized height and start its time fraction within the window.
        if (events != null) {
            long maxTime = Long.MIN_VALUE;
            for(int i = 0; i < events.size(); ++i) {
                WHHTBabyEventVo record = (WHHTBabyEventVo) events.get(i);
                TempLineAnalysisChart.TempLineSegment segment = new TempLineAnalysisChart.TempLineSegment();
                segment.label = UnitUtils.roundToDecimals(!this.useFahrenheit ? UnitUtils.celsiusToFahrenheit(record.value) : record.value, 1) + "";
                segment.end = tempAxis.normalize(this.useFahrenheit ? record.value : UnitUtils.celsiusToFahrenheit(record.value));
                segment.start = (float)(((double)record.eventTime - (double)startTime) / (endTime - (double)startTime));
                records.add(segment);
                // 记录最新创建的那条数据
                if (maxTime <= record.nativeCreateDate) {
                    latestRecordIndex = i;
                    maxTime = record.nativeCreateDate;
                }
            }
        }

        // The chart receives the hourly samples, the gridlines plus the optional threshold, the
        // readings, and the index of the newest record.
        this.chart.setData(blood, points, records, latestRecordIndex);
    }

    public String getPageTitle() {
        return StringDecoder.decode("", "");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_tfloweight_chart_analysis;
    }

    @Override
    public void refreshData() {
        // Calls made while detached are ignored. Otherwise the unit flag is re-read before
        // reloading and relabelling.
        if (!isAdded()) {
            return;
        }
        useFahrenheit = SessionState.isUnitDefault(getActivity());
        loadData();
        updateHeader();
    }

    @Override
    public void bindViews() {
        // The parent's views are bound first, then this chart's own.
        super.bindViews();
        headerText = (TextView) findView(R.id.txt_history_title_text);
        chart = (TempLineAnalysisChart) findView(R.id.record_blood_chart);
        iconView = (ImageView) findView(R.id.img_event_icon);
        detailButton = findView(R.id.img_share);
    }

    @Override
    public String getShareTitle(Context context) {
        return context.getString(R.string.txt_recent);
    }

    private void updateHeader() {
        // The unit label is picked by the same flag that controls the conversions in renderChart.
        headerText.setText(getString(R.string.txt_history_title_text, StringDecoder.decode("", ""), getString(useFahrenheit ? R.string.txt_setting_unit_temp_cel : R.string.txt_setting_unit_temp_fer)));
    }

    private void loadData() {
        // Drops the previous subscription so only one listener feeds the chart at a time.
        if (listenerRegistration != null) {
            listenerRegistration.remove();
        }

        List<Integer> eventTypes = new ArrayList<>();
        eventTypes.add(18);

        // 从 72 小时前的整点开始，共查询 80 小时
        long duration = 288000000L;
        Calendar calendar = DateTimeUtils.newCalendar();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.HOUR_OF_DAY, -24 * 3);
        long startTime = calendar.getTimeInMillis();
        long endTime = startTime + duration;

        // The range reported back by the callback becomes the inherited startTime and endTime
        // fields. It is also the window renderChart draws, so the local values are not used for
        // rendering.
        listenerRegistration = BabyRepository.fetchEventsByTypes(getActivity(), startTime, endTime, true, eventTypes, new BabyRepository.EventRangeCallback() {
            @Override
            public void onRangeLoaded(long range1, long range2, List<BabyEventDocument> events) {
                TempChartFragment.this.startTime = range1;
                TempChartFragment.this.endTime = range2;
                renderChart(range1, range2, events);
            }
        });
        // Each load cancels any pending reload and schedules the next one an hour later, so a
        // manual refresh also pushes back the automatic one.
        refreshHandler.removeCallbacksAndMessages(null);
        refreshHandler.sendEmptyMessageDelayed(1, 60 * 60 * 1000L);
    }


}
