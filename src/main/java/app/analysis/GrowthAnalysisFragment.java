/*
 * Draws three growth charts, each spanning the baby's first year, and fills each from its own
 * event query. refreshData first reads the unit setting into imperialUnits and sets the titles,
 * then restarts all three queries. Each query callback builds x ticks, a y axis from
 * SupplementChartUtils.AxisBuilder, a reference curve from GrowthChart, and one point per event,
 * then passes them to firstChart, secondChart or thirdChart. The three ListenerRegistration fields
 * are shared by queryBabyEvents, which replaces them, and onDestroyView, which removes them.
 * initViews uses the views found in bindViews, so bindViews must have run before it.
 */
package app.analysis;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.firebase.firestore.ListenerRegistration;

import app.babycare.BabyManager;
import app.babycare.BabyRepository;
import app.babycare.SessionState;

import app.text.StringDecoder;

import app.util.DateTimeUtils;
import app.util.DrawableUtils;
import app.util.SupplementChartUtils;
import app.util.UnitUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.view.analysis.GrowthChart;
import simple.babytracker.newbornfeeding.babycare.view.analysis.GrowthLineAnalysisChart;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.WHHTBabyEventVo;

/**
 * Handles taps on the three cards and the three info views itself, through onClick.
 */
public class GrowthAnalysisFragment extends BaseChartFragment implements View.OnClickListener {
    private TextView titleLabel;
    private TextView subtitleLabel;
    private TextView footerLabel;
    private View firstInfo;
    private View thirdInfo;
    private View secondInfo;
    private GrowthLineAnalysisChart firstChart;
    private GrowthLineAnalysisChart secondChart;
    private GrowthLineAnalysisChart thirdChart;
    private CardView firstCard;
    private ImageView firstIcon;
    private CardView thirdCard;
    private ImageView secondIcon;
    private CardView secondCard;
    private ImageView thirdIcon;
    /**
     * Registration for the type 16 query that feeds firstChart. queryBabyEvents removes and
     * replaces it on every run.
     */
    private ListenerRegistration primaryQuery;
    private ListenerRegistration tertiaryQuery;
    /**
     * Set from SessionState.isUnitDefault in updateTitles. When it is true, event values and axis
     * bounds are used as stored. When it is false, they pass through cmToInch or kgToPound for
     * display, and the axis bounds pass back through inchToCm or poundToKg for the curves.
     */
    private boolean imperialUnits;
    private String nowLabel;
    /**
     * Registration for the type 15 query that feeds thirdChart through loadRecentChart.
     */
    private ListenerRegistration secondaryQuery;

    @Override
    public void onDestroyView() {
        // The registrations are removed after the view is torn down, so no later query callback
        // writes into charts that no longer exist.
        super.onDestroyView();

        if (this.primaryQuery != null) {
            this.primaryQuery.remove();
        }
        if (this.tertiaryQuery != null) {
            this.tertiaryQuery.remove();
        }
        if (this.secondaryQuery != null) {
            this.secondaryQuery.remove();
        }
    }

    // Thirteen evenly spaced ticks across the first year, then a marker for the current time.
    private void addDayTicks(List<GrowthLineAnalysisChart.XLineVo> list, long rangeStart, long rangeEnd) {
        for (int i = 0; i < 13; i++) {
            GrowthLineAnalysisChart.XLineVo line = new GrowthLineAnalysisChart.XLineVo();
            // i / 12 runs from 0 to 1. For example, i = 6 gives 0.5 with the label "6", and the
            // tick at 0 gets an empty label.
            line.setXScale(i / 12.0f);
            line.setText(i != 0 ? "" + i : "");
            list.add(line);
        }
        Calendar calendar = DateTimeUtils.newCalendar();
        GrowthLineAnalysisChart.XLineVo nowLine = new GrowthLineAnalysisChart.XLineVo();
        // The position is the fraction of the range already elapsed, worked in double. Six months
        // after birth it is about 0.5, and more than a year after birth it is above 1 and is kept
        // as is.
        nowLine.setXScale((float) ((calendar.getTimeInMillis() - rangeStart) / ((double) rangeEnd - rangeStart)));
        // A marker at or before the range start is moved to 0.002, so it sits just inside the left
        // edge rather than on or past it.
        if (nowLine.getXScale() <= 0.002f) {
            nowLine.setXScale(0.002f);
        }
        nowLine.setTopText(nowLabel);
        nowLine.setHightShowLine(true);
        list.add(nowLine);
    }

    private void addReferenceLines(List<GrowthLineAnalysisChart.YLineVo> list, SupplementChartUtils.ChartAxis axis) {
        // With a null list, axis or tick list, no lines are added and the caller's list stays as
        // it was.
        if (list == null || axis == null || axis.ticks == null) {
            return;
        }

        // Adds one YLineVo per tick, in the axis's order, copying the tick's position straight
        // into the y scale.
        for (SupplementChartUtils.ChartTick tick : axis.ticks) {
            GrowthLineAnalysisChart.YLineVo line = new GrowthLineAnalysisChart.YLineVo();
            line.setYScale(tick.position);
            line.setText(tick.label);
            list.add(line);
        }
    }

    // Listens to each growth event type over the first year after birth.
    private void queryBabyEvents() {
        List<Integer> typeList;
        // Old registrations are dropped before new ones are made, so repeated refreshData calls
        // never leave two listeners feeding the same chart.
        if (this.primaryQuery != null) {
            this.primaryQuery.remove();
        }
        if (this.tertiaryQuery != null) {
            this.tertiaryQuery.remove();
        }
        if (this.secondaryQuery != null) {
            this.secondaryQuery.remove();
        }
        BabyVo currentBaby = BabyManager.getCurrentBaby();
        // With no current baby, the old listeners are removed and none are added, so each chart
        // keeps whatever data it last received.
        if (currentBaby == null) {
            return;
        }
        Calendar calendar = DateTimeUtils.newCalendar();
        calendar.setTimeInMillis(currentBaby.birthdayDate);
        // The end of the range is the birthday moment plus one calendar year. All three queries
        // share this range.
        calendar.add(Calendar.YEAR, 1);
        typeList = new ArrayList<>();
        typeList.add(16);
        // Type 16 events go to loadGrowthChart with isHeight true, which draws into firstChart.
        this.primaryQuery = BabyRepository.fetchEventsByTypes(getActivity(), currentBaby.birthdayDate, calendar.getTimeInMillis(), true, typeList, new BabyRepository.EventRangeCallback() {
            @Override
            public void onRangeLoaded(long startMillis, long endMillis, List<BabyEventDocument> documents) {
                GrowthAnalysisFragment.this.loadGrowthChart(true, startMillis, endMillis, documents);
            }
        });
        typeList = new ArrayList<>();
        typeList.add(15);
        this.secondaryQuery = BabyRepository.fetchEventsByTypes(getActivity(), currentBaby.birthdayDate, calendar.getTimeInMillis(), true, typeList, new BabyRepository.EventRangeCallback() {
            @Override
            public void onRangeLoaded(long startMillis, long endMillis, List<BabyEventDocument> documents) {
                // loadRecentChart does not store the range itself, so this callback records
                // startTime and endTime before calling it.
                GrowthAnalysisFragment.this.startTime = startMillis;
                GrowthAnalysisFragment.this.endTime = endMillis;
                GrowthAnalysisFragment.this.loadRecentChart(startMillis, endMillis, documents);
            }
        });
        typeList = new ArrayList<>();
        typeList.add(17);
        // Type 17 events go to loadGrowthChart with isHeight false, which draws into secondChart.
        this.tertiaryQuery = BabyRepository.fetchEventsByTypes(getActivity(), currentBaby.birthdayDate, calendar.getTimeInMillis(), true, typeList, new BabyRepository.EventRangeCallback() {
            @Override
            public void onRangeLoaded(long startMillis, long endMillis, List<BabyEventDocument> documents) {
                GrowthAnalysisFragment.this.loadGrowthChart(false, startMillis, endMillis, documents);
            }
        });
    }

    /**
     * isHeight picks the axis top (80 or 50), the tick step, the reference curve and the target
     * chart. startTime and endTime end up holding the range of whichever callback ran most
     * recently.
     */
    private void loadGrowthChart(boolean isHeight, long rangeStart, long rangeEnd, List<BabyEventDocument> list) {
        this.startTime = rangeStart;
        this.endTime = rangeEnd;

        List<GrowthLineAnalysisChart.XLineVo> xLines = new ArrayList();
        List<GrowthLineAnalysisChart.YLineVo> yLines = new ArrayList();
        List<GrowthLineAnalysisChart.PointVo> points = new ArrayList();

        addDayTicks(xLines, rangeStart, rangeEnd);

        // The axis is built over 20 to 80 when isHeight is true, and 20 to 50 otherwise, with at
        // most 6 ticks. The step depends on isHeight and the unit flag: 10 or 5 when isHeight is
        // true, 5 or 2 when it is false.
        SupplementChartUtils.ChartAxis chartAxis = SupplementChartUtils.AxisBuilder.build(this.imperialUnits, 20, isHeight ? 80 : 50, list, new SupplementChartUtils.ChartValueConverter() {
            @Override
            public float getMaxTickCount(boolean defaultUnit) {
                return 6.0f;
            }

            @Override
            public float toDisplayUnit(float value) {
                return UnitUtils.cmToInch(value);
            }

            @Override
            public float getEventValue(BabyEventDocument document) {
                // Every document in the list must be a WHHTBabyEventVo. Any other type makes this
                // cast throw.
                return ((WHHTBabyEventVo) document).value;
            }

            @Override
            public float getTickStep(boolean defaultUnit) {
                if (isHeight) {
                    if (defaultUnit) {
                        return 10.0f;
                    }
                    return 5.0f;
                } else if (defaultUnit) {
                    return 5.0f;
                } else {
                    return 2.0f;
                }
            }

            @Override
            public String formatTickLabel(float value, boolean defaultUnit) {
                // Tick labels are rounded to zero decimals and cut to an int, so they never show a
                // fraction.
                return "" + (int) UnitUtils.roundToDecimals(value, 0);
            }
        });
        // When the builder returns no axis, the method stops and the chart is left unchanged.
        if (chartAxis == null) {
            return;
        }

        addReferenceLines(yLines, chartAxis);

        GrowthChart.Companion curves = GrowthChart.Companion;
        // Height uses the upper curve and the other chart uses the middle curve. The axis bounds
        // are turned back with inchToCm when imperialUnits is false, so the curve is scaled in the
        // same units as the stored values.
        List<GrowthChart.GrowthData> normalize = curves.normalize(isHeight ? curves.getUpperCurve() : curves.getMiddleCurve(),
                this.imperialUnits ? chartAxis.minValue : UnitUtils.inchToCm(chartAxis.minValue),
                this.imperialUnits ? chartAxis.maxValue : UnitUtils.inchToCm(chartAxis.maxValue));

        for (BabyEventDocument eventDocument : list) {
            WHHTBabyEventVo event = (WHHTBabyEventVo) eventDocument;
            GrowthLineAnalysisChart.PointVo point = new GrowthLineAnalysisChart.PointVo();
            // The label is the value rounded to one decimal. When imperialUnits is false it is
            // replaced by the cmToInch value, and the length unit is then appended after the
            // trailing space.
            point.setText(UnitUtils.roundToDecimals(event.value, 1) + " ");
            if (!this.imperialUnits) {
                point.setText(UnitUtils.roundToDecimals(UnitUtils.cmToInch(event.value), 1) + " ");
            }
            point.setText(point.getText() + UnitUtils.getLengthUnit(getActivity()));
            // The y position uses the same display-unit value as the label, scaled by the axis.
            point.setYScale(chartAxis.normalize(this.imperialUnits ? event.value : UnitUtils.cmToInch(event.value)));
            // The time difference is divided as doubles, because long division would give 0 for
            // every event inside the range. An event halfway through the year lands at about 0.5.
            point.setXScale((float) (((double) (event.eventTime - rangeStart)) / ((double) (rangeEnd - rangeStart))));
            // Points at or before the birthday get the same 0.002 floor as the now marker.
            if (point.getXScale() <= 0.002f) {
                point.setXScale(0.002f);
            }
            point.setTime(event.eventTime);
            points.add(point);
        }
        // Each call replaces all data in the chosen chart: firstChart for height, secondChart
        // otherwise.
        if (isHeight) {
            this.firstChart.setData(xLines, yLines, points, normalize);
        } else {
            this.secondChart.setData(xLines, yLines, points, normalize);
        }
    }

    private void updateTitles() {
        // refreshData runs this before queryBabyEvents, so the unit flag is current when the query
        // callbacks use it.
        this.imperialUnits = SessionState.isUnitDefault(getContext());
        // The title and subtitle get the same text, built with the length unit string. The footer
        // uses the weight unit string instead.
        String title =  getString(R.string.baby_growth_curve_title, StringDecoder.decode("", ""), getString(this.imperialUnits ? R.string.baby_height_m : R.string.baby_height_cm));
        this.titleLabel.setText(title);
        this.subtitleLabel.setText(title);
        this.footerLabel.setText(getString(R.string.baby_growth_curve_title, StringDecoder.decode("", ""), getString(this.imperialUnits ? R.string.baby_weight_lb : R.string.baby_weight_kg)));
    }

    /**
     * Same steps as loadGrowthChart, but for the type 15 events drawn into thirdChart. The caller
     * sets startTime and endTime.
     */
    private void loadRecentChart(long rangeStart, long rangeEnd, List<BabyEventDocument> list) {
        List<GrowthLineAnalysisChart.XLineVo> xLines = new ArrayList();
        List<GrowthLineAnalysisChart.YLineVo> yLines = new ArrayList();
        List<GrowthLineAnalysisChart.PointVo> points = new ArrayList();

        addDayTicks(xLines, rangeStart, rangeEnd);

        // The axis spans 0 to 14 with at most 6 ticks. The step is 2 when defaultUnit is true and
        // 5 otherwise, and values convert with kgToPound.
        SupplementChartUtils.ChartAxis chartAxis = SupplementChartUtils.AxisBuilder.build(this.imperialUnits, 0, 14, list, new SupplementChartUtils.ChartValueConverter() {
            @Override
            public float getTickStep(boolean defaultUnit) {
                if (defaultUnit) {
                    return 2.0f;
                }
                return 5.0f;
            }

            @Override
            public float getMaxTickCount(boolean defaultUnit) {
                return 6.0f;
            }

            @Override
            public float toDisplayUnit(float value) {
                return UnitUtils.kgToPound(value);
            }

            @Override
            public String formatTickLabel(float value, boolean defaultUnit) {
                return "" + (int) UnitUtils.roundToDecimals(value, 0);
            }

            @Override
            public float getEventValue(BabyEventDocument document) {
                return ((WHHTBabyEventVo) document).value;
            }
        });
        if (chartAxis == null) {
            return;
        }

        addReferenceLines(yLines, chartAxis);
        // Uses the lower curve, with the axis bounds turned back through poundToKg when
        // imperialUnits is false.
        List<GrowthChart.GrowthData> normalize = GrowthChart.Companion.normalize(GrowthChart.Companion.getLowerCurve(),
                this.imperialUnits ? chartAxis.minValue : UnitUtils.poundToKg(chartAxis.minValue),
                this.imperialUnits ? chartAxis.maxValue : UnitUtils.poundToKg(chartAxis.maxValue));

        for (BabyEventDocument eventDocument : list) {
            WHHTBabyEventVo event = (WHHTBabyEventVo) eventDocument;
            GrowthLineAnalysisChart.PointVo point = new GrowthLineAnalysisChart.PointVo();
            // The label holds the value in display units, rounded to one decimal, followed by the
            // weight unit.
            point.setText(UnitUtils.roundToDecimals(this.imperialUnits ? event.value : UnitUtils.kgToPound(event.value), 1) + " " + UnitUtils.getWeightUnit(getActivity()));
            point.setYScale(chartAxis.normalize(this.imperialUnits ? event.value : UnitUtils.kgToPound(event.value)));
            // The x position follows the same elapsed-fraction rule and 0.002 floor as the other
            // charts.
            point.setXScale((float) (((double) (event.eventTime - rangeStart)) / ((double) (rangeEnd - rangeStart))));
            if (point.getXScale() <= 0.002f) {
                point.setXScale(0.002f);
            }
            point.setTime(event.eventTime);
            points.add(point);
        }
        this.thirdChart.setData(xLines, yLines, points, normalize);
    }

    @Override
    public void bindViews() {
        // Each findView result is cast to its widget type, so a layout lacking one of these ids or
        // holding another view type fails here.
        super.bindViews();

        this.titleLabel = (TextView) findView(R.id.title_label);
        this.footerLabel = (TextView) findView(R.id.footer_label);
        this.subtitleLabel = (TextView) findView(R.id.subtitle_label);
        this.firstChart = (GrowthLineAnalysisChart) findView(R.id.first_chart);
        this.secondChart = (GrowthLineAnalysisChart) findView(R.id.second_chart);
        this.thirdChart = (GrowthLineAnalysisChart) findView(R.id.third_chart);
        this.firstCard = (CardView) findView(R.id.first_card);
        this.thirdCard = (CardView) findView(R.id.third_card);
        this.secondCard = (CardView) findView(R.id.second_card);
        this.firstIcon = (ImageView) findView(R.id.first_icon);
        this.secondIcon = (ImageView) findView(R.id.second_icon);
        this.thirdIcon = (ImageView) findView(R.id.third_icon);
        this.firstInfo = findView(R.id.first_info);
        this.thirdInfo = findView(R.id.third_info);
        this.secondInfo = findView(R.id.second_info);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_growth_analysis;
    }

    public String getSubtitle() {
        return StringDecoder.decode("", "");
    }

    @Override
    public void initViews() {
        // nowLabel is set before refreshData, because addDayTicks reads it for the now marker in
        // every chart.
        this.nowLabel = getString(R.string.baby_now);

        this.firstCard.setOnClickListener(this);
        this.thirdCard.setOnClickListener(this);
        this.secondCard.setOnClickListener(this);
        this.firstInfo.setOnClickListener(this);
        this.thirdInfo.setOnClickListener(this);
        this.secondInfo.setOnClickListener(this);

        // Each chart gets two packed ARGB colour ints, and each icon gets a background drawable
        // built from one colour.
        this.firstChart.setLineColors(-12999430, -1050369);
        this.secondChart.setLineColors(-291445, -1806);
        this.thirdChart.setLineColors(-14563449, -2097160);

        this.firstIcon.setBackground(DrawableUtils.createBackground(-12999430));
        this.secondIcon.setBackground(DrawableUtils.createBackground(-39271));
        this.thirdIcon.setBackground(DrawableUtils.createBackground(-11476030));
        // Starts the first load once listeners and colours are in place.
        refreshData();
    }

    @Override
    public void onClick(View view) {
        // A card tap clears the selection in its chart: first_card clears firstChart, third_card
        // clears thirdChart, and second_card clears secondChart. An info tap shares that chart's
        // image, titled height for first, weight for third and the recent chart for second.
        switch (view.getId()) {
            case R.id.first_card:
                if (this.firstChart != null) {
                    this.firstChart.deselectAll();
                    return;
                }
                return;
            case R.id.third_card:
                if (this.thirdChart != null) {
                    this.thirdChart.deselectAll();
                    return;
                }
                return;
            case R.id.second_card:
                if (this.secondChart != null) {
                    this.secondChart.deselectAll();
                    return;
                }
                return;
            case R.id.first_info:
                shareImage(this.firstChart, getString(R.string.share_common_title, getString(R.string.card_chart_ofheight)));
                return;
            case R.id.third_info:
                shareImage(this.thirdChart, getString(R.string.share_common_title, getString(R.string.card_chart_ofweight)));
                return;
            case R.id.second_info:
                shareImage(this.secondChart, getString(R.string.share_common_title, getString(R.string.card_chart_recentchart)));
                return;
            default:
                return;
        }
    }

    @Override
    public String getShareTitle(Context context) {
        return context.getString(R.string.feed_growth_title);
    }

    @Override
    public void refreshData() {
        // getString and getContext need an attached fragment. While it is detached, nothing is
        // reloaded.
        if (isAdded()) {
            updateTitles();
            queryBabyEvents();
        }
    }
}
