/*
 * Shows a week of feeding activity in five charts: a per-day feeding chart with one segment per
 * event, left/right bar charts for nursing and pumping, and daily totals for bottle and
 * supplement. When the date navigator reports a new range, the fragment drops the previous
 * Firestore listener, clears the charts and asks BabyRepository for nursing, bottle, supplement
 * and pumping events. Each delivery goes through loadChartData, which builds all five datasets on
 * a background executor and posts them to the main thread. The metricUnits flag is state shared by
 * every builder and decides whether labels read in millilitres or fluid ounces. The buttons
 * capture a section or chart as an image and share it.
 */
package app.analysis;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.babycare.BabyRepository;
import app.babycare.SessionState;
import app.text.StringDecoder;
import app.util.AppUtils;
import app.util.BackgroundExecutor;
import app.util.DateNavigator;
import app.util.DateTimeUtils;
import app.util.DrawableUtils;
import app.util.SupplementChartUtils;
import app.util.UnitUtils;
import app.util.WeekDays;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.view.analysis.BottleAndSupplementAnalysisChart;
import simple.babytracker.newbornfeeding.babycare.view.analysis.FeedingAnalysisChart;
import simple.babytracker.newbornfeeding.babycare.view.analysis.PumpingAndNursingAnalysisChart;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.BottleBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.NursingBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.PumpingBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.SupplementBabyEventVo;

/**
 * Uses BaseChartFragment for the date controller, view lookup, the startTime/endTime fields and
 * shareImage, and handles clicks on the five share buttons itself.
 */
public class AnalysisFragment extends BaseChartFragment implements View.OnClickListener {

    private View supplementButton;
    private TextView summaryText;
    /**
     * Kept so that onDestroyView can unregister the same instance that initData added to the
     * controller.
     */
    private DateNavigator.RangeListener updateListener;
    private TextView firstUnitText;
    private TextView thirdUnitText;
    private TextView secondUnitText;
    private FeedingAnalysisChart feedingChart;
    private ImageView feedingIndicator;
    private ImageView pumpingIndicator;
    private ImageView bottleIndicator;
    private ImageView supplementIndicator;
    private PumpingAndNursingAnalysisChart nursingChart;
    private BottleAndSupplementAnalysisChart bottleChart;
    private BottleAndSupplementAnalysisChart supplementChart;
    private PumpingAndNursingAnalysisChart pumpingChart;
    private View nursingButton;
    private View feedingButton;
    private View pumpingButton;
    private View bottleButton;
    /**
     * Firestore listener for the range currently shown; it is replaced on every range change, and
     * the old one is removed first so that stale ranges stop calling back.
     */
    private ListenerRegistration registration;
    private View feedingSection;
    private View pumpingSection;
    private View bottleSection;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * chart updates are posted here after background building.
     */
    private Handler mainHandler = new Handler();
    /**
     * Written on the main thread by initData and refreshLabels, and on the background thread by
     * loadChartData; the builders read it to choose between metric and fluid-ounce text.
     */
    private boolean metricUnits;
    /**
     * The count_unit string loaded in initData; it is appended to the nursing labels in the
     * feeding chart.
     */
    private String unitSuffix;

    /**
     * Builds one DayData per day of the week starting at startTime and appends a segment for each
     * supplement (2), nursing (3) or bottle (6) event, in list order. Any other type, any event
     * that WeekDays cannot place in the week, and any event with a zero amount is skipped through
     * continue, so no empty segment is added.
     */
    private List<FeedingAnalysisChart.DayData> buildFeedingList(final long startTime, final long endTime, final List<BabyEventDocument> events) {
        final String unitSuffix = UnitUtils.getVolumeUnit(getContext());
        final String unitSuffix2 = UnitUtils.getVolumeUnit(getContext());
        WeekDays<FeedingAnalysisChart.DayData> dayData = new WeekDays<>(getContext(), false, startTime, new WeekDays.ItemFactory<FeedingAnalysisChart.DayData>() {
            @Override
            public FeedingAnalysisChart.DayData create() {
                return new FeedingAnalysisChart.DayData();
            }
        });
        for (final BabyEventDocument aBabyEventDoc : events) {
            // getItemAt returns null for times outside the week's days, and such events are
            // dropped.
            final FeedingAnalysisChart.DayData data = dayData.getItemAt(aBabyEventDoc.eventTime);
            if (data == null) {
                continue;
            }

            final FeedingAnalysisChart.Segment segment = new FeedingAnalysisChart.Segment();
            // The raw event type is stored so that the chart can tell the segment kinds apart.
            segment.type = aBabyEventDoc.eventType;
            switch (aBabyEventDoc.eventType) {
                case 2: {
                    // SupplementChartUtils supplies both the numeric value and the display text,
                    // so the supplement segment follows the same rounding as the supplement chart.
                    final SupplementChartUtils.SupplementDisplay display = SupplementChartUtils.buildSupplementDisplay(metricUnits, unitSuffix2, (SupplementBabyEventVo) aBabyEventDoc);
                    if (display.roundedValue <= 0) {
                        continue;
                    }

                    segment.value = display.roundedValue;
                    segment.label = display.text;
                }
                break;

                case 3: {
                    final NursingBabyEventVo vo = (NursingBabyEventVo) aBabyEventDoc;
                    if (vo.rightDuration + vo.leftDuration <= 0) {
                        continue;
                    }
                    
                    // Example: durations of 90 and 30 give (30+90)/60 = 2.0, so the label is "2"
                    // followed by the count unit, and the value then becomes 20 after the
                    // multiplication below.
                    segment.value = (vo.rightDuration + vo.leftDuration) / 60f;
                    segment.label = AppUtils.formatFloat(segment.value) + this.unitSuffix;
                    // The value is scaled by ten only after the label has been built, so the text
                    // keeps the unscaled number while the segment height uses the scaled one.
                    segment.value *= 10;
                }
                break;

                case 6: {
                    final BottleBabyEventVo vo = (BottleBabyEventVo) aBabyEventDoc;
                    if (vo.amountMl <= 0) {
                        continue;
                    }
                    
                    // The segment value stays in millilitres whatever the unit setting, and only
                    // the label is converted.
                    segment.value = vo.amountMl;

                    if (!metricUnits) {
                        // Non-metric example: 120 ml is converted by mlToFluidOunce and rounded to
                        // one decimal before the volume suffix is appended.
                        segment.label = UnitUtils.roundToDecimals(UnitUtils.mlToFluidOunce(segment.value), 1) + unitSuffix;
                    } else {
                        segment.label = AppUtils.roundToInt(segment.value) + unitSuffix;
                    }
                }

                break;

                default:
                    continue;
            }

            data.segments.add(segment);
        }

        return dayData.getItems();
    }

    /**
     * Sums the nursing durations per day into the two bar halves and tracks the largest single
     * half across the week as the chart's scale. Events of other types, events outside the week
     * and events with no duration are skipped.
     */
    private PumpingChartData buildNursingData(final long startTime, final long endTime, final List<BabyEventDocument> events) {
        final WeekDays<PumpingAndNursingAnalysisChart.BarData> barDatas = new WeekDays<>(getContext(), true, startTime, new WeekDays.ItemFactory<PumpingAndNursingAnalysisChart.BarData>() {
            @Override
            public PumpingAndNursingAnalysisChart.BarData create() {
                return new PumpingAndNursingAnalysisChart.BarData();
            }
        });
        float value = 0;
        for (final BabyEventDocument aBabyEventDoc : events) {
            if (aBabyEventDoc.eventType != 3) {
                continue;
            }

            final PumpingAndNursingAnalysisChart.BarData data = barDatas.getItemAt(aBabyEventDoc.eventTime);
            if (data == null) {
                continue;
            }

            final NursingBabyEventVo vo = (NursingBabyEventVo) aBabyEventDoc;
            if (vo.leftDuration + vo.rightDuration <= 0) {
                continue;
            }

            // Durations are divided by 60 and accumulated, so several sessions on the same day add
            // up in one bar.
            data.topRatio += vo.leftDuration / 60f;
            data.bottomRatio += vo.rightDuration / 60f;
            
            // The texts are rebuilt after each event, so they always show the running total for
            // that day, and an empty string hides a zero side.
            data.bottomText = data.topRatio <= 0 ? "" : "" + AppUtils.formatFloat(data.topRatio);
            data.topText = data.bottomRatio <= 0 ? "" : "" + AppUtils.formatFloat(data.bottomRatio);

            if (vo.leftDuration > 0) {
                data.rightCount++;
            }

            if (vo.rightDuration > 0) {
                data.leftCount++;
            }

            // value ends as the maximum of every per-day half total; the int cast on return
            // truncates it, so 12.9 becomes 12.
            if (value < data.topRatio) {
                value = data.topRatio;
            }

            if (value < data.bottomRatio) {
                value = data.bottomRatio;
            }
        }
        return new PumpingChartData((int) value, barDatas.getItems());
    }

    /**
     * Same day-bucketing as buildNursingData, but for pumping events (7) and summing the left and
     * right millilitre amounts instead of durations.
     */
    private PumpingChartData buildPumpingData(final long startTime, final long endTime, final List<BabyEventDocument> events) {
        final WeekDays<PumpingAndNursingAnalysisChart.BarData> barDatas = new WeekDays<>(getContext(), true, startTime, new WeekDays.ItemFactory<PumpingAndNursingAnalysisChart.BarData>() {
            @Override
            public PumpingAndNursingAnalysisChart.BarData create() {
                return new PumpingAndNursingAnalysisChart.BarData();
            }
        });
        float value = 0;
        for (final BabyEventDocument aBabyEventDoc : events) {
            if (aBabyEventDoc.eventType != 7) {
                continue;
            }

            final PumpingAndNursingAnalysisChart.BarData data = barDatas.getItemAt(aBabyEventDoc.eventTime);
            if (data == null) {
                continue;
            }

            final PumpingBabyEventVo vo = (PumpingBabyEventVo) aBabyEventDoc;
            if (vo.leftMl + vo.rightMl <= 0) {
                continue;
            }

            data.topRatio += vo.leftMl;
            data.bottomRatio += vo.rightMl;
            
            // The totals stay in millilitres, and only the text changes: a whole number for
            // metric, or fluid ounces rounded to one decimal otherwise.
            if (metricUnits) {
                data.bottomText = data.topRatio <= 0 ? "" : "" + AppUtils.roundToInt(data.topRatio);
                data.topText = data.bottomRatio <= 0 ? "" : "" + AppUtils.roundToInt(data.bottomRatio);
            } else {
                data.bottomText = data.topRatio <= 0 ? "" : "" + UnitUtils.roundToDecimals(UnitUtils.mlToFluidOunce(data.topRatio), 1);
                data.topText = data.bottomRatio <= 0 ? "" : "" + UnitUtils.roundToDecimals(UnitUtils.mlToFluidOunce(data.bottomRatio), 1);
            }

            if (vo.leftMl > 0) {
                data.rightCount++;
            }

            if (vo.rightMl > 0) {
                data.leftCount++;
            }

            if (value < data.topRatio) {
                value = data.topRatio;
            }

            if (value < data.bottomRatio) {
                value = data.bottomRatio;
            }
        }
        // maxValue is truncated to int like the nursing scale, so 150.5 ml gives 150.
        return new PumpingChartData((int) value, barDatas.getItems());
    }

    /**
     * Totals the bottle amounts (type 6) per day in millilitres, counts the feeds, and returns the
     * largest day total as the chart scale without truncating it.
     */
    private BottleChartData buildBottleData(final long startTime, final long endTime, final List<BabyEventDocument> events) {
        final WeekDays<BottleAndSupplementAnalysisChart.ChartEntry> chartEntries = new WeekDays<>(getContext(), true, startTime, new WeekDays.ItemFactory<BottleAndSupplementAnalysisChart.ChartEntry>() {
            @Override
            public BottleAndSupplementAnalysisChart.ChartEntry create() {
                return new BottleAndSupplementAnalysisChart.ChartEntry();
            }
        });
        float value = 0;
        final String unitSuffix = UnitUtils.getVolumeUnit(getContext());
        for (final BabyEventDocument aBabyEventDoc : events) {
            if (aBabyEventDoc.eventType != 6) {
                continue;
            }

            final BottleAndSupplementAnalysisChart.ChartEntry entry = chartEntries.getItemAt(aBabyEventDoc.eventTime);
            if (entry == null) {
                continue;
            }

            final BottleBabyEventVo vo = (BottleBabyEventVo) aBabyEventDoc;
            if (vo.amountMl <= 0) {
                continue;
            }

            // Example: bottles of 60 and 90 ml on the same day give ratio 150, which reads "150
            // ml" in metric, and the scale becomes 150 if no other day is higher.
            entry.ratio += vo.amountMl;
            if (metricUnits) {
                entry.name = AppUtils.roundToInt(entry.ratio) + " " + unitSuffix;
            } else {
                entry.name = UnitUtils.roundToDecimals(UnitUtils.mlToFluidOunce(entry.ratio), 1) + " " + unitSuffix;
            }

            if (vo.amountMl > 0) {
                entry.count++;
            }

            if (value < entry.ratio) {
                value = entry.ratio;
            }
        }
        return new BottleChartData(value, chartEntries.getItems());
    }

    /**
     * Totals the supplement amounts (type 2) per day using the rounded value from
     * SupplementChartUtils, so the bars and labels match the feeding chart's supplement segments.
     */
    private BottleChartData buildSupplementData(final long startTime, final long endTime, final List<BabyEventDocument> events) {
        final WeekDays<BottleAndSupplementAnalysisChart.ChartEntry> chartEntries = new WeekDays<>(getContext(), true, startTime, new WeekDays.ItemFactory<BottleAndSupplementAnalysisChart.ChartEntry>() {
            @Override
            public BottleAndSupplementAnalysisChart.ChartEntry create() {
                return new BottleAndSupplementAnalysisChart.ChartEntry();
            }
        });
        float value = 0;
        final String unitSuffix = UnitUtils.getVolumeUnit(getContext());
        for (final BabyEventDocument aBabyEventDoc : events) {
            if (aBabyEventDoc.eventType != 2) {
                continue;
            }

            final BottleAndSupplementAnalysisChart.ChartEntry entry = chartEntries.getItemAt(aBabyEventDoc.eventTime);
            if (entry == null) {
                continue;
            }

            final SupplementChartUtils.SupplementDisplay display = SupplementChartUtils.buildSupplementDisplay(metricUnits, unitSuffix, (SupplementBabyEventVo) aBabyEventDoc);
            if (display.roundedValue <= 0) {
                continue;
            }

            // In this builder the maximum is updated before the count and the label; the order
            // does not change the result because each step reads only entry.ratio.
            entry.ratio += display.roundedValue;

            if (value < entry.ratio) {
                value = entry.ratio;
            }

            entry.count++;

            if (metricUnits) {
                entry.name = AppUtils.roundToInt(entry.ratio) + " " + unitSuffix;
            } else {
                // The non-metric label treats the total as grams and converts it with gramToOunce,
                // unlike the bottle chart, which converts from millilitres.
                final float ounce = UnitUtils.gramToOunce(entry.ratio);
                // Totals below a tenth of an ounce get a fixed decoded text plus the suffix
                // instead of a rounded number that would read as zero.
                if (ounce < 0.1d) {
                    entry.name = StringDecoder.decode("", "") + unitSuffix;
                } else {
                    entry.name = UnitUtils.roundToDecimals(ounce, 1) + " " + unitSuffix;
                }
            }
        }

        return new BottleChartData(value, chartEntries.getItems());
    }

    /**
     * Stores the range on the base fragment, then builds every dataset off the main thread from
     * the same event list and posts all five results together, so the charts update at the same
     * moment. A second call made before the first finishes starts its own task, and both post
     * their results.
     */
    private void loadChartData(final long startTime, final long endTime, final List<BabyEventDocument> events) {
        this.startTime = startTime;
        this.endTime = endTime;

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Re-read inside the task so that a unit change made since the last call is picked
                // up before any builder runs.
                metricUnits = SessionState.isUnitDefault(getContext());

                final List<FeedingAnalysisChart.DayData> buildList = buildFeedingList(startTime, endTime, events);
                final PumpingChartData nursingData = buildNursingData(startTime, endTime, events);
                final BottleChartData bottleData = buildBottleData(startTime, endTime, events);
                final BottleChartData supplementData = buildSupplementData(startTime, endTime, events);
                final PumpingChartData pumpingData = buildPumpingData(startTime, endTime, events);

                // Chart views must be touched only on the main thread, hence the post back through
                // mainHandler.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        feedingChart.setDays(buildList);
                        nursingChart.setData(nursingData.maxValue, nursingData.entries);
                        bottleChart.setData(bottleData.maxValue, bottleData.entries);
                        supplementChart.setData(supplementData.maxValue, supplementData.entries);
                        pumpingChart.setData(pumpingData.maxValue, pumpingData.entries);
                    }
                });
            }
        });
    }

    /**
     * Updates the summary title and the three unit captions to match the current unit setting. The
     * isAdded check guards getString and getActivity, which need an attached fragment.
     */
    private void refreshLabels() {
        if (!isAdded()) {
            return;
        }

        metricUnits = SessionState.isUnitDefault(getActivity());

        summaryText.setText(getString(R.string.chart_summary_format, getString(R.string.summary)));

        firstUnitText.setText(getString(R.string.chart_summary_format, getString(metricUnits ? R.string.mililiter_unit : R.string.fluid_ounce_unit)));
        // The second caption uses the short ml_unit resource, while the first and third use the
        // full millilitre resource.
        secondUnitText.setText(getString(R.string.chart_summary_format, getString(metricUnits ? R.string.ml_unit : R.string.fluid_ounce_unit)));
        thirdUnitText.setText(getString(R.string.chart_summary_format, getString(metricUnits ? R.string.mililiter_unit : R.string.fluid_ounce_unit)));
    }

    @Override
    public void onDestroyView() {
        // Both the controller and the listener can be absent, since the listener is only
        // registered when a controller existed in initData.
        if (getController() != null && updateListener != null) {
            getController().removeRangeListener(updateListener);
        }

        // Removing the Firestore listener stops callbacks from reaching charts whose views are
        // being destroyed.
        if (registration != null) {
            registration.remove();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so that a unit setting changed on another screen shows up in the
        // captions.
        refreshLabels();
    }

    /**
     * Binds every view field; initData dereferences the indicators, charts and buttons, so this
     * lookup has to happen before it.
     */
    @Override
    public void initViews() {
        super.initViews();

        feedingChart = (FeedingAnalysisChart) findViewById(R.id.feedingChart);
        nursingChart = (PumpingAndNursingAnalysisChart) findViewById(R.id.nursingChart);
        bottleChart = (BottleAndSupplementAnalysisChart) findViewById(R.id.bottleChart);
        supplementChart = (BottleAndSupplementAnalysisChart) findViewById(R.id.supplementChart);
        pumpingChart = (PumpingAndNursingAnalysisChart) findViewById(R.id.pumpingChart);
        summaryText = (TextView) findViewById(R.id.summaryLabel);
        firstUnitText = (TextView) findViewById(R.id.unitFirstLabel);
        secondUnitText = (TextView) findViewById(R.id.unitSecondLabel);
        thirdUnitText = (TextView) findViewById(R.id.unitThirdLabel);
        feedingIndicator = (ImageView) findViewById(R.id.feedingIndicator);
        pumpingIndicator = (ImageView) findViewById(R.id.pumpingIndicator);
        bottleIndicator = (ImageView) findViewById(R.id.bottleIndicator);
        supplementIndicator = (ImageView) findViewById(R.id.supplementIndicator);
        feedingButton = findViewById(R.id.feedingButton);
        pumpingButton = findViewById(R.id.pumpingButton);
        bottleButton = findViewById(R.id.bottleButton);
        supplementButton = findViewById(R.id.supplementButton);
        nursingButton = findViewById(R.id.nursingButton);
        feedingSection = findViewById(R.id.feedingSection);
        pumpingSection = findViewById(R.id.pumpingSection);
        bottleSection = findViewById(R.id.bottleSection);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_analysis;
    }

    public String getTitle() {
        return StringDecoder.decode("", "");
    }

    /**
     * Sets up the colours, draws the current week empty, then registers for range changes, which
     * trigger the real event fetches.
     */
    @Override
    public void initData() {
        unitSuffix = getResources().getString(R.string.count_unit);
        // The negative ints are packed ARGB colours passed straight to the solid drawables.
        feedingIndicator.setBackground(DrawableUtils.getSolidDrawable(-600548));
        pumpingIndicator.setBackground(DrawableUtils.getSolidDrawable(-19748));
        bottleIndicator.setBackground(DrawableUtils.getSolidDrawable(-4524673));
        supplementIndicator.setBackground(DrawableUtils.getSolidDrawable(-7552513));

        bottleChart.setBgColor(-28468);
        supplementChart.setBgColor(-4524673);

        metricUnits = SessionState.isUnitDefault(getContext());
        // An empty list makes every builder return blank days, so the week frame is drawn before
        // any data arrives.
        List<BabyEventDocument> events = new ArrayList<>();
        // 빈 목록으로 차트 초기화
        loadChartData(DateTimeUtils.getWeekStartMidnight(new Date()).getTime(),
                DateTimeUtils.getWeekEnd(new Date()).getTime(),
                events);

        // Shared by all fetches; each delivery rebuilds the charts for the range it reports rather
        // than for the range requested last.
        final BabyRepository.EventRangeCallback rangeCallback = new BabyRepository.EventRangeCallback() {
            @Override
            public void onRangeLoaded(long from, long to, List<BabyEventDocument> events) {
                loadChartData(from, to, events);
            }
        };

        if (getController() != null) {
            getController().addRangeListener(updateListener = new DateNavigator.RangeListener() {
                @Override
                public void onRangeChanged(long startTime, long endTime) {
                    // Range changes can arrive after the fragment is detached, and then no fetch
                    // is started.
                    if (!isAdded()) {
                        return;
                    }

                    if (registration != null) {
                        registration.remove();
                    }

                    // The pending chart work is cleared before the new fetch so that leftovers
                    // from the previous range are not drawn over the new one.
                    feedingChart.reset();
                    nursingChart.clearPendingTasks();
                    pumpingChart.clearPendingTasks();
                    supplementChart.cancelPending();
                    bottleChart.cancelPending();

                    // Only the four types that the builders read are requested: nursing, bottle,
                    // supplement and pumping.
                    List<Integer> eventTypes = new ArrayList<>();
                    eventTypes.add(3);
                    eventTypes.add(6);
                    eventTypes.add(2);
                    eventTypes.add(7);

                    // 이벤트 가져옴
                    registration = BabyRepository.fetchEventsByTypes(getActivity(), startTime,
                            endTime, true, eventTypes, rangeCallback);
                }
            });
        }

        feedingButton.setOnClickListener(this);
        pumpingButton.setOnClickListener(this);
        bottleButton.setOnClickListener(this);
        supplementButton.setOnClickListener(this);
        nursingButton.setOnClickListener(this);

    }


    /**
     * Built from the supplied context rather than the fragment's, so it does not need an attached
     * fragment.
     */
    @Override
    public String getShareTitle(Context context) {
        return context.getString(R.string.feeding);
    }

    @Override
    public void refreshData() {
        refreshLabels();
    }

    /**
     * Maps each button to the view captured by shareImage and to a share title built from
     * share_title. The isAdded check protects the getString calls.
     */
    @Override
    public void onClick(View view) {
        if (!isAdded()) {
            return;
        }

        int id = view.getId();
        switch (id) {
            case R.id.feedingButton:
                shareImage(feedingSection, getString(R.string.share_title, getString(R.string.feeding)));
                break;
            case R.id.pumpingButton:
                shareImage(pumpingSection, getString(R.string.share_title, getString(R.string.pumping_statistics)));
                break;
            case R.id.bottleButton:
                shareImage(bottleChart, getString(R.string.share_title, getString(R.string.formula)));
                break;
            case R.id.supplementButton:
                shareImage(supplementChart, getString(R.string.share_title, getString(R.string.supplement)));
                break;
            case R.id.nursingButton:
                shareImage(bottleSection, getString(R.string.share_title, getString(R.string.breastfeeding_analysis)));
                break;
        }
    }

    /**
     * Carries the integer scale and the per-day bars for nursing or pumping from the background
     * task to the main-thread post.
     */
    private static class PumpingChartData {
        int maxValue;
        List<PumpingAndNursingAnalysisChart.BarData> entries;

        public PumpingChartData(int value, List<PumpingAndNursingAnalysisChart.BarData> barDataList) {
            this.maxValue = value;
            this.entries = barDataList;
        }
    }

    /**
     * Same hand-off as PumpingChartData, but with a float scale for the bottle and supplement
     * charts.
     */
    private static class BottleChartData {
        float maxValue;
        List<BottleAndSupplementAnalysisChart.ChartEntry> entries;

        public BottleChartData(float value, List<BottleAndSupplementAnalysisChart.ChartEntry> entryList) {
            this.maxValue = value;
            this.entries = entryList;
        }
    }
} // end of AnalysisFragment
