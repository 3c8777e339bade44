/*
 * Draws a growth chart inside a LinearLayout and lets the user select one data point at a time.
 * setData fills the grid lines, points and background band, and applyTheme sets the colours.
 * dispatchDraw paints everything and rebuilds one touch rectangle per point. onTouchEvent stores
 * the touch position, and the click that follows uses it in handleClick to pick the point under
 * that rectangle. setSelectedIndex then moves and fills an inflated popup child through
 * updatePopup and redraws the selection line, the pointer triangle and the marker bitmap under it.
 */
package simple.babytracker.newbornfeeding.babycare.view.analysis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import simple.babytracker.newbornfeeding.babycare.R;

import app.text.StringDecoder;
import app.util.DateTimeUtils;
import app.util.DrawableUtils;
import app.util.TypefaceCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Growth line chart with selectable points and a popup tooltip for the selected point.
 * <p>
 * The chart view is measurement-agnostic: it renders whatever data is set via
 * {@link #setData} and applies line colors via {@link #applyTheme}.
 * </p>
 */

public final class GrowthLineChartView extends LinearLayout {
    /**
     * Arrow buttons inside the popup that step the selection one point back or forward. They are
     * null until initPopupWindow finds them in the inflated layout.
     */
    private ImageView prevArrow;
    private ImageView nextArrow;
    private ImageView markerView;

    private TextView dateView;
    private TextView valueView;
    private TextView titleView;
    private TextView subtitleView;
    /**
     * Ring marker drawn centred on the selected point. It stays null, and no marker is drawn,
     * until applyTheme builds it.
     */
    private Bitmap selectPointBitmap;

    /**
     * Index into pointVoList of the selected point; -1 means none. Any value outside the list
     * hides the popup in updatePopup, and dispatchDraw draws no selection for it.
     */
    private int selectedIndex = -1;
    /**
     * Set while drawing a highlighted x line and read by later lines in the same pass. It decides
     * whether their top text is drawn, and its value carries over between draws.
     */
    private boolean drawHighlight = true;

    /**
     * Vertical space kept above and below the plot area. Every y position is computed as topGap
     * plus a fraction of the height left between the two gaps.
     */
    private float topGap = 0f;
    private float bottomGap = 0f;

    private ArrayList<GrowthLineAnalysisChart.XLineVo> xLineVoList = new ArrayList<>();
    private ArrayList<GrowthLineAnalysisChart.YLineVo> yLineVoList = new ArrayList<>();
    private ArrayList<GrowthLineAnalysisChart.PointVo> pointVoList = new ArrayList<>();
    private ArrayList<GrowthChart.GrowthData> growthBgDataVos = new ArrayList<>();

    /**
     * Hit areas for the points, in the same order as pointVoList, so a rectangle's index is the
     * point's index. They are cleared and refilled on each dispatchDraw, so the list is empty
     * until the first draw.
     */
    private ArrayList<Rect> touchRectList = new ArrayList<>();

    /**
     * Despite the name, these hold the position of the latest touch event, because every event
     * overwrites them. For a click this is where the finger lifted.
     */
    private float downX;
    private float downY;

    /**
     * Each sizing value, paint and format below is created on first use from the view's resources
     * and context, then reused. The paints are shared, so code that changes one temporarily must
     * set it back.
     */
    private final Lazy textOffset$delegate = LazyKt.lazy(() -> loadTextOffset(this));
    private final Lazy topTextOffset$delegate = LazyKt.lazy(() -> loadTopTextOffset(this));
    private final Lazy oneDpFloat$delegate = LazyKt.lazy(() -> loadOneDp(this));
    private final Lazy popupHeight$delegate = LazyKt.lazy(() -> loadPopupHeight(this));
    private final Lazy popupWidth$delegate = LazyKt.lazy(() -> loadPopupWidth(this));
    private final Lazy pointWidth$delegate = LazyKt.lazy(() -> loadPointWidth(this));
    private final Lazy touchRectWidht$delegate = LazyKt.lazy(() -> loadTouchRectWidth(this));
    private final Lazy defaultTxtSize$delegate = LazyKt.lazy(() -> loadDefaultTxtSize(this));
    private final Lazy smallTxtSize$delegate = LazyKt.lazy(() -> loadSmallTxtSize(this));
    private final Lazy popupMarginTop$delegate = LazyKt.lazy(() -> loadPopupMarginTop(this));
    private final Lazy todayTxt$delegate = LazyKt.lazy(() -> loadTodayTxt(this));

    private final Lazy formatMD$delegate = LazyKt.lazy(() -> createFormatMD(this));
    private final Lazy formatYMD$delegate = LazyKt.lazy(() -> createFormatYMD(this));

    private final Lazy linePaint$delegate = LazyKt.lazy(() -> createLinePaint(this));

    private final Lazy pointPaint$delegate = LazyKt.lazy(() -> createPointPaint(this));
    private final Lazy bgPaint$delegate = LazyKt.lazy(() -> createFillPaint());

    private final Lazy selectLinePaint$delegate = LazyKt.lazy(() -> createSelectLinePaint(this));
    private final Lazy contentLinePaint$delegate = LazyKt.lazy(() -> createContentLinePaint(this));

    private final Lazy textPaint$delegate = LazyKt.lazy(() -> createTextPaint(this));

    /**
     * The popup is inflated on first access. The first access is in initPopupWindow, which also
     * attaches it as a child.
     */
    private final Lazy popupWindowLayout$delegate = LazyKt.lazy(() -> createPopupWindowLayout(this));

    private final Lazy popupWindowLayoutParams$delegate = LazyKt.lazy(() -> createPopupWindowLayoutParams(this));

    public GrowthLineChartView(Context context) {
        super(context);
        // Fails fast if a null context is passed, before any lazy resource lookup could hit it.
        Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
        init();
    }

    /**
     * Fills the band behind the growth data; its colour comes only from applyTheme.
     */
    private static final Paint createFillPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        return paint;
    }

    private static final Paint createContentLinePaint(GrowthLineChartView chartView) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(chartView.getResources().getDimension(R.dimen.chart_line_medium));
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    private static final float loadDefaultTxtSize(GrowthLineChartView chartView) {
        return chartView.getResources().getDimension(R.dimen.chart_label_text_size);
    }

    private final void bindViews() {
        titleView = findViewById(R.id.growth_title);
        subtitleView = findViewById(R.id.growth_subtitle);
        markerView = findViewById(R.id.growth_marker);
    }

    private static final SimpleDateFormat createFormatMD(GrowthLineChartView chartView) {
        return DateTimeUtils.getMonthDayFormat(chartView.getContext());
    }

    private static final SimpleDateFormat createFormatYMD(GrowthLineChartView chartView) {
        return DateTimeUtils.getDayMonthFormat(chartView.getContext());
    }

    /**
     * The order matters: the popup must be inflated, laid out and added before updatePopup can
     * hide or position it. With selectedIndex at -1, the first updatePopup just leaves the popup
     * hidden.
     */
    private final void init() {
        Function1<View, Unit> clickHandler = createClickHandler();
        setOnClickListener(view -> clickHandler.invoke(view));
        bindViews();
        initPopupWindow();
        updatePopup();
    }

    private final void initPopupWindow() {
        // Calling getPopupWindowLayoutParams here forces the popup to inflate, because building
        // those params reads the inflated view's own params.
        getPopupWindowLayout().setLayoutParams(getPopupWindowLayoutParams());
        addView(getPopupWindowLayout());
        prevArrow = (ImageView) getPopupWindowLayout().findViewById(R.id.left_arrow_iv);
        nextArrow = (ImageView) getPopupWindowLayout().findViewById(R.id.right_arrow_iv);
        dateView = (TextView) getPopupWindowLayout().findViewById(R.id.date_tv);
        valueView = (TextView) getPopupWindowLayout().findViewById(R.id.value_tv);
        // Both arrows share handleClick with the chart, which tells them apart by view id.
        View next = nextArrow;
        if (next != null) {
            Function1<View, Unit> clickHandler = createClickHandler();
            next.setOnClickListener(view -> clickHandler.invoke(view));
        }
        View prev = prevArrow;
        if (prev != null) {
            Function1<View, Unit> clickHandler = createClickHandler();
            prev.setOnClickListener(view -> clickHandler.invoke(view));
        }
    }

    /**
     * Dashed paint for the grid lines. Its dash and gap lengths come from two dimension resources,
     * and dispatchDraw swaps its colour while drawing highlight lines.
     */
    private static final Paint createLinePaint(GrowthLineChartView chartView) {
        Paint paint = new Paint();
        paint.setColor(-1644826);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(chartView.getResources().getDimension(R.dimen.chart_line_thin));
        paint.setStyle(Paint.Style.STROKE);
        float[] intervals = {chartView.getResources().getDimension(R.dimen.chart_point_diameter), chartView.getResources().getDimension(R.dimen.chart_label_offset)};
        paint.setPathEffect(new DashPathEffect(intervals, 0.0F));
        return paint;
    }

    /**
     * Each call wraps handleClick in a new function bound to this view. The chart and each arrow
     * get their own instance.
     */
    private final Function1<View, Unit> createClickHandler() {
        return view -> handleClick(this, view);
    }

    /**
     * Arrows step through the points; any other click selects the point under the last touch,
     * or clears the selection when no point was hit.
     */
    private static final Unit handleClick(GrowthLineChartView chartView, View view) {
        Intrinsics.checkNotNullParameter(view, StringDecoder.decode("", ""));
        int id = view.getId();
        // Only the two arrow ids are special. The chart's own click, and any other view routed
        // here, goes to the hit test on the stored touch position.
        if (id != R.id.left_arrow_iv) {
            if (id != R.id.right_arrow_iv) {
                // Finds the index of the first touch rectangle that contains the stored touch
                // point. When no rectangle contains it, the index becomes -1 and the selection is
                // cleared.
                Iterator<Rect> iterator = chartView.touchRectList.iterator();
                int index = 0;
                while (true) {
                    if (!iterator.hasNext()) {
                        index = -1;
                        break;
                    }
                    Rect rect = iterator.next();
                    int nextIndex = index + 1;
                    // The overflow check guards the counter used as a list index. It can only fire
                    // if the int wraps past its maximum.
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                    }
                    if (rect.contains((int) chartView.downX, (int) chartView.downY)) {
                        break;
                    }
                    index = nextIndex;
                }
                chartView.setSelectedIndex(index);
            } else if (chartView.selectedIndex < chartView.pointVoList.size() - 1) {
                chartView.setSelectedIndex(chartView.selectedIndex + 1);
            }
        } else {
            int index = chartView.selectedIndex;
            // Stepping back stops at the first point. It also does nothing when nothing is
            // selected (index -1), so the arrows never start a selection.
            if (index > 0) {
                index--;
                chartView.setSelectedIndex(index);
            }
        }
        return Unit.INSTANCE;
    }

    private static final float loadOneDp(GrowthLineChartView chartView) {
        return chartView.getResources().getDimension(R.dimen.chart_line_thin);
    }

    private static final Paint createPointPaint(GrowthLineChartView chartView) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(chartView.getResources().getDimension(R.dimen.chart_line_thin));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        return paint;
    }

    private static final float loadPointWidth(GrowthLineChartView chartView) {
        return chartView.getResources().getDimension(R.dimen.chart_line_width);
    }

    private static final float loadPopupHeight(GrowthLineChartView chartView) {
        return chartView.getResources().getDimension(R.dimen.growth_chart_grid_width);
    }

    private static final float loadPopupMarginTop(GrowthLineChartView chartView) {
        return chartView.getResources().getDimension(R.dimen.chart_point_diameter);
    }

    private static final float loadPopupWidth(GrowthLineChartView chartView) {
        return chartView.getResources().getDimension(R.dimen.growth_chart_point_ring);
    }

    private static final LinearLayout.LayoutParams createPopupWindowLayoutParams(GrowthLineChartView chartView) {
        // Inflating with this chart as the parent but not attaching it gives the view LinearLayout
        // params. The cast below relies on that. The same params object is kept and later mutated
        // by updatePopup.
        ViewGroup.LayoutParams layoutParams = chartView.getPopupWindowLayout().getLayoutParams();
        Intrinsics.checkNotNull(layoutParams,
                StringDecoder.decode("",
                ""));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
        params.topMargin = (int) chartView.getPopupMarginTop();
        return params;
    }

    private static final View createPopupWindowLayout(GrowthLineChartView chartView) {
        View view = LayoutInflater.from(chartView.getContext()).inflate(R.layout.layout_growth_popup, chartView, false);
        // The popup starts hidden and is only shown by updatePopup when a valid point is selected.
        view.setVisibility(View.GONE);
        // Consumes clicks on the popup so they don't reach the chart.
        view.setOnClickListener(clicked -> {
        });
        return view;
    }

    private static final Paint createSelectLinePaint(GrowthLineChartView chartView) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(chartView.getResources().getDimension(R.dimen.chart_line_thin));
        return paint;
    }

    private static final float loadSmallTxtSize(GrowthLineChartView chartView) {
        return chartView.getResources().getDimension(R.dimen.chart_highlight_text_size);
    }

    private static final float loadTextOffset(GrowthLineChartView chartView) {
        return chartView.getResources().getDimension(R.dimen.chart_label_offset);
    }

    private static final TextPaint createTextPaint(GrowthLineChartView chartView) {
        TextPaint paint = new TextPaint();
        // Default axis label colour and size. dispatchDraw switches this paint to another colour
        // and the small size for top texts, then restores these values.
        paint.setColor(-7167823);
        paint.setAntiAlias(true);
        paint.setTextSize(chartView.getDefaultTxtSize());
        paint.setTypeface(TypefaceCache.getInstance().getTypeface(chartView.getContext()));
        return paint;
    }

    private static final String loadTodayTxt(GrowthLineChartView chartView) {
        return chartView.getResources().getString(R.string.today);
    }

    private static final float loadTopTextOffset(GrowthLineChartView chartView) {
        return chartView.getResources().getDimension(R.dimen.growth_chart_axis_width);
    }

    private static final float loadTouchRectWidth(GrowthLineChartView chartView) {
        return chartView.getResources().getDimension(R.dimen.chart_point_hit_size);
    }

    private final Paint getBgPaint() {
        return (Paint) bgPaint$delegate.getValue();
    }

    private final Paint getContentLinePaint() {
        return (Paint) contentLinePaint$delegate.getValue();
    }

    private final float getDefaultTxtSize() {
        return ((Number) defaultTxtSize$delegate.getValue()).floatValue();
    }

    private final SimpleDateFormat getFormatMD() {
        return (SimpleDateFormat) formatMD$delegate.getValue();
    }

    private final SimpleDateFormat getFormatYMD() {
        return (SimpleDateFormat) formatYMD$delegate.getValue();
    }

    private final Paint getLinePaint() {
        return (Paint) linePaint$delegate.getValue();
    }

    private final float getOneDpFloat() {
        return ((Number) oneDpFloat$delegate.getValue()).floatValue();
    }

    private final Paint getPointPaint() {
        return (Paint) pointPaint$delegate.getValue();
    }

    private final float getPointWidth() {
        return ((Number) pointWidth$delegate.getValue()).floatValue();
    }

    private final float getPopupHeight() {
        return ((Number) popupHeight$delegate.getValue()).floatValue();
    }

    private final float getPopupMarginTop() {
        return ((Number) popupMarginTop$delegate.getValue()).floatValue();
    }

    private final float getPopupWidth() {
        return ((Number) popupWidth$delegate.getValue()).floatValue();
    }

    private final View getPopupWindowLayout() {
        return (View) popupWindowLayout$delegate.getValue();
    }

    private final LinearLayout.LayoutParams getPopupWindowLayoutParams() {
        return (LinearLayout.LayoutParams) popupWindowLayoutParams$delegate.getValue();
    }

    private final Paint getSelectLinePaint() {
        return (Paint) selectLinePaint$delegate.getValue();
    }

    private final float getSmallTxtSize() {
        return ((Number) smallTxtSize$delegate.getValue()).floatValue();
    }

    private final float getTextOffset() {
        return ((Number) textOffset$delegate.getValue()).floatValue();
    }

    private final TextPaint getTextPaint() {
        return (TextPaint) textPaint$delegate.getValue();
    }

    private final String getTodayTxt() {
        return (String) todayTxt$delegate.getValue();
    }

    private final float getTopTextOffset() {
        return ((Number) topTextOffset$delegate.getValue()).floatValue();
    }

    private final float getTouchRectWidht() {
        return ((Number) touchRectWidht$delegate.getValue()).floatValue();
    }

    /**
     * Positions and fills the popup for the selected point, or hides it when nothing is selected.
     */
    private final void updatePopup() {
        // Covers no selection (-1), an index left over after setData put in fewer points, and an
        // empty point list.
        if (selectedIndex < 0 || selectedIndex >= pointVoList.size()) {
            getPopupWindowLayout().setVisibility(View.GONE);
            return;
        }


        GrowthLineAnalysisChart.PointVo pointVo = (GrowthLineAnalysisChart.PointVo) pointVoList.get(selectedIndex);
        Intrinsics.checkNotNullExpressionValue(pointVo, StringDecoder.decode("", ""));
        // Centres the popup on the point's x, then keeps it inside the view. With a width of 1000
        // and a popup width of 200, xScale 0.5 gives 400, xScale 0.05 gives -150 clamped to 0, and
        // xScale 0.95 gives 850 clamped to 800. The maximum check runs second, so it wins if both
        // limits apply.
        float left = (getWidth() * pointVo.getXScale() - getPopupWidth() / 2);
        float maxLeft = (getWidth() - getPopupWidth());
        if (left < 0.0f) {
            left = 0.0f;
        }
        if (left > maxLeft) {
            left = maxLeft;
        }
        // The left margin moves the popup inside this LinearLayout. The topMargin set when the
        // params were created stays as it is.
        getPopupWindowLayoutParams().leftMargin = (int) left;
        getPopupWindowLayout().setLayoutParams(getPopupWindowLayoutParams());
        getPopupWindowLayout().setVisibility(View.VISIBLE);

        // Hides the back arrow on the first point and the forward arrow on the last. With a single
        // point both are hidden. INVISIBLE rather than GONE keeps the popup's layout from
        // shifting.
        if (selectedIndex <= 0) {
            ImageView prev = prevArrow;
            if (prev != null) {
                prev.setVisibility(View.INVISIBLE);
            }
            if (selectedIndex >= pointVoList.size() - 1) {
                ImageView next = nextArrow;
                if (next != null) {
                    next.setVisibility(View.INVISIBLE);
                }
            } else {
                ImageView next = nextArrow;
                if (next != null) {
                    next.setVisibility(View.VISIBLE);
                }
            }
        } else if (selectedIndex >= pointVoList.size() - 1) {
            ImageView next = nextArrow;
            if (next != null) {
                next.setVisibility(View.INVISIBLE);
            }
            ImageView prev = prevArrow;
            if (prev != null) {
                prev.setVisibility(View.VISIBLE);
            }
        } else {
            ImageView next = nextArrow;
            if (next != null) {
                next.setVisibility(View.VISIBLE);
            }
            ImageView prev = prevArrow;
            if (prev != null) {
                prev.setVisibility(View.VISIBLE);
            }
        }
        Date date = new Date(pointVo.getTime());
        Date today = new Date();
        // Shows the today text for a point from the current day, the month-day format within the
        // current year, and the getFormatYMD format otherwise.
        if (DateTimeUtils.isSameDay(date, today)) {
            TextView dateText = dateView;
            if (dateText != null) {
                dateText.setText(getTodayTxt());
            }
        } else if (DateTimeUtils.isSameYear(date, today)) {
            TextView dateText = dateView;
            if (dateText != null) {
                dateText.setText(getFormatMD().format(date));
            }
        } else {
            TextView dateText = dateView;
            if (dateText != null) {
                dateText.setText(getFormatYMD().format(date));
            }
        }
        TextView valueText = valueView;
        if (valueText != null) {
            valueText.setText(pointVo.getText());
        }
    }

    private final void setSelectPointBitmap(Bitmap bitmap) {
        selectPointBitmap = bitmap;
    }

    /**
     * Selects the point at the given index; an index outside the points hides the popup.
     */
    public final void setSelectedIndex(int index) {
        // Re-selecting the same index is ignored, so repeated clicks on a point neither rebuild
        // the popup nor redraw.
        if (index != selectedIndex) {
            selectedIndex = index;
            updatePopup();
            invalidate();
        }
    }

    /**
     * Sets the gaps above and below the plot area.
     */
    public final void setVerticalPadding(float top, float bottom) {
        // These values are only stored and take effect on the next draw.
        topGap = top;
        bottomGap = bottom;
    }

    /**
     * Applies the line and background colors.
     */
    public final void applyTheme(int lineColor, int bgColor) {
        // The content line, the points, the selection line and the popup background all take the
        // same line colour. That is why the pointer triangle, drawn with pointPaint, matches the
        // popup.
        getContentLinePaint().setColor(lineColor);
        getPointPaint().setColor(lineColor);
        getBgPaint().setColor(bgColor);
        getSelectLinePaint().setColor(lineColor);
        getPopupWindowLayout().setBackground(DrawableUtils.createRoundedDrawable(lineColor, getResources().getDimension(R.dimen.dp_10)));

        // Builds the selection marker: a ring in the line colour, placed in the middle of a dp_15
        // square bitmap, which dispatchDraw centres on the selected point.
        Bitmap finalBitmap = DrawableUtils.createCenteredBitmap(
                DrawableUtils.createRingBitmap(-1, (int) getResources().getDimension(R.dimen.dp_2), lineColor),
                (int) getResources().getDimension(R.dimen.dp_15),
                (int) getResources().getDimension(R.dimen.dp_15)
        );
        Intrinsics.checkNotNullExpressionValue(finalBitmap, StringDecoder.decode("", ""));
        setSelectPointBitmap(finalBitmap);
        // postInvalidate rather than invalidate, so the redraw is scheduled through the view's
        // message queue.
        postInvalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // Integer spacing that assumes evenly spaced x lines. With a width of 1000 and 5 lines it
        // is 250, and labels are centred half a spacing to the left of their line.
        int xLineWidth = getWidth() / (xLineVoList.size() - 1);
        float plotHeight = (getHeight() - topGap) - bottomGap;

        // The background band goes first so the grid, the line and the points are painted over it.
        canvas.drawPath(GrowthChart.Companion.buildBandPath(
                growthBgDataVos, getWidth(), (int) plotHeight, (int) topGap),
                getBgPaint()
        );

        Path linePath = new Path();
        // Resets the shared grid paint to its base colour at the start of each draw, because the
        // loop below changes it for highlight lines.
        getLinePaint().setColor(-1644826);
        int i = 0;

        for (GrowthLineAnalysisChart.XLineVo xLine : xLineVoList) {
            int nextIndex = i + 1;
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            float xLinePosition = getWidth() * xLine.getXScale();
            // A highlight line is drawn at once with its own colour, and the paint is restored
            // right after. Ordinary lines are gathered into linePath and stroked together after
            // the loop. drawHighlight becomes false when this line lies more than 10 px past the
            // right edge, which suppresses top text from here on.
            if (xLine.isHightShowLine()) {
                getLinePaint().setColor(-39271);
                drawHighlight = xLinePosition <= ((float) getWidth()) + (float) 10;
                canvas.drawLine(xLinePosition, topGap, xLinePosition, getHeight() - bottomGap, getLinePaint());
                getLinePaint().setColor(-1644826);
            } else {
                linePath.moveTo(xLinePosition, topGap);
                linePath.lineTo(xLinePosition, getHeight() - bottomGap);
            }
            // The first x line gets no labels, because each label sits in the interval to the left
            // of its line. With a spacing of 250, a line at 500 and a label 40 wide, the label
            // starts at 500 - 125 - 20 = 355.
            if (i != 0) {
                if (!TextUtils.isEmpty(xLine.getText())) {
                    float labelWidth = getTextPaint().measureText(xLine.getText());
                    canvas.drawText(xLine.getText(), (xLinePosition - (((float) xLineWidth) / (float) 2)) - (labelWidth / (float) 2), getHeight() - getTextOffset(), getTextPaint());
                }
                if (!TextUtils.isEmpty(xLine.getTopText()) && drawHighlight) {
                    float topWidth = getTextPaint().measureText(xLine.getTopText());
                    getTextPaint().setColor(-39271);
                    getTextPaint().setTextSize(getSmallTxtSize());
                    // Top text is centred on its line but kept at least 4 times oneDp from both
                    // edges. With a width of 1000, oneDp of 2 and text 60 wide, a line at 990
                    // would start the text at 960, which is clamped to 932.
                    float minX = getOneDpFloat() * (float) 4;
                    float maxX = (getWidth() - topWidth) - (getOneDpFloat() * (float) 4);
                    float startX = xLinePosition - topWidth / 2;
                    float topTextPos = RangesKt.coerceIn(startX, minX, maxX);
                    canvas.drawText(xLine.getTopText(), topTextPos, (topGap - getTextOffset()) - getTopTextOffset(), getTextPaint());
                    // Puts back the default size and colour, so later bottom labels and later
                    // draws use them.
                    getTextPaint().setTextSize(getDefaultTxtSize());
                    getTextPaint().setColor(-7167823);
                }
            }

            i = nextIndex;
        }
        canvas.drawPath(linePath, getLinePaint());
        // Horizontal grid lines map yScale 1 to the top of the plot and 0 to its bottom. With a
        // plotHeight of 400 and a topGap of 50, yScale 0.25 gives y = 300 + 50 = 350. They use the
        // dashed paint in its base colour.
        for (GrowthLineAnalysisChart.YLineVo yLine : yLineVoList) {
            float pos = (1 - yLine.getYScale()) * plotHeight;
            canvas.drawLine(0f, pos + topGap, getWidth(), pos + topGap, getLinePaint());
        }
        Path contentPath = new Path();
        Path pointPath = new Path();
        // The rectangles are rebuilt from the current size and data, so hit testing matches what
        // is on screen after every layout or data change.
        touchRectList.clear();
        Point selectPoint = null;
        int contentIndex = 0;
        for (GrowthLineAnalysisChart.PointVo point : pointVoList) {
            int idx = contentIndex++;
            if (idx < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            float pointX = getWidth() * point.getXScale();
            // Uses the same flipped y mapping as the grid lines, so a point with the same yScale
            // as a grid line sits exactly on it.
            float pointY = (1 - point.getYScale()) * plotHeight + topGap;
            pointPath.addOval(
                    pointX - (getPointWidth() / 2), pointY - (getPointWidth() / 2),
                    pointX + (getPointWidth() / 2), pointY + (getPointWidth() / 2),
                    Path.Direction.CCW
            );
            // Each square hit area is touchRectWidht wide and centred on the point. It may be
            // larger than the dot so the dot is easier to tap.
            Rect touchRect = new Rect(
                    (int) (pointX - (getTouchRectWidht() / 2)),
                    (int) (pointY - (getTouchRectWidht() / 2)),
                    (int) (pointX + (getTouchRectWidht() / 2)),
                    (int) (pointY + (getTouchRectWidht() / 2))
            );
            touchRectList.add(touchRect);
            // The first point starts the polyline and each later one extends it, joining the
            // points in list order.
            if (idx == 0) {
                contentPath.moveTo(pointX, pointY);
            } else {
                contentPath.lineTo(pointX, pointY);
            }
            if (selectedIndex == idx) {
                selectPoint = new Point((int) pointX, (int) pointY);
                selectedIndex = idx;
            }
        }
        canvas.drawPath(contentPath, getContentLinePaint());
        canvas.drawPath(pointPath, getPointPaint());

        if (selectPoint != null) {
            // A selection at x = 0 is moved in by oneDp so its vertical line is not drawn on the
            // edge.
            if (selectPoint.x <= 0) {
                selectPoint.x = (int) (0 + getOneDpFloat());
            }
            // The pointer triangle is 8 point widths wide at its base, just above the popup's
            // bottom, and its tip lies 2 point widths below the popup, on the selected x. The base
            // corners are then pulled inside the view, so near the edges the triangle narrows
            // instead of being cut off.
            Point popupLC = new Point(
                    (int) ((selectPoint.x - ((float) 4 * getPointWidth()))),
                    (int) (getPopupMarginTop() + getPopupHeight() - ((float) 2 * getPointWidth()))
            );
            Point popupRC = new Point(
                    (int) ((selectPoint.x + (4 * getPointWidth()))),
                    (int) (getPopupMarginTop() + getPopupHeight() - ((float) 2 * getPointWidth()))
            );
            Point triAnglePoint = new Point(
                    selectPoint.x,
                    (int) (getPopupMarginTop() + getPopupHeight() + (2 * getPointWidth()))
            );

            if (popupLC.x <= 0) {
                popupLC.x = (int) (0 + getOneDpFloat());
            }
            if (popupRC.x > getWidth()) {
                popupRC.x = (int) (getWidth() - getOneDpFloat());
            }

            canvas.drawLine((float) selectPoint.x, topGap, (float) selectPoint.x, (getHeight() - bottomGap), getSelectLinePaint());

            Path popupBgPath = new Path();
            popupBgPath.moveTo((float) popupLC.x, popupLC.y);
            popupBgPath.lineTo((float) popupRC.x, popupRC.y);
            popupBgPath.lineTo((float) triAnglePoint.x, triAnglePoint.y);
            popupBgPath.lineTo((float) popupLC.x, popupLC.y);
            canvas.drawPath(popupBgPath, getPointPaint());

            // The marker is drawn last among the chart shapes, so it covers the point's dot and
            // the selection line.
            Bitmap bitmap = this.selectPointBitmap;
            if (bitmap != null) {
                float markerX = (float) selectPoint.x;
                float markerHeight = bitmap.getHeight();
                canvas.drawBitmap(
                        bitmap,
                        markerX - (bitmap.getWidth() / 2.0f),
                        selectPoint.y - (markerHeight / 2),
                        new Paint()
                );
            }
        }
        // The children, including the popup, are drawn after the chart, so the popup appears above
        // the lines and meets the pointer triangle.
        super.dispatchDraw(canvas);
    }

    /**
     * Replaces the chart data and refreshes the popup and the drawing.
     */
    public final void setData(List<GrowthLineAnalysisChart.XLineVo> xLineVos, List<GrowthLineAnalysisChart.YLineVo> yLineVos, List<GrowthLineAnalysisChart.PointVo> pointVos, List<GrowthChart.GrowthData> bgData) {
        // Each list is checked for null before the old contents are cleared, so a null argument
        // leaves the chart data unchanged.
        Intrinsics.checkNotNullParameter(xLineVos, "xLineVoList");
        Intrinsics.checkNotNullParameter(yLineVos, "yLineVoList");
        Intrinsics.checkNotNullParameter(pointVos, "pointVoList");
        Intrinsics.checkNotNullParameter(bgData, "growthBgDataVos");

        // The view keeps its own lists, so later changes to the caller's lists do not affect the
        // chart until setData is called again. The element objects themselves are shared.
        xLineVoList.clear();
        xLineVoList.addAll(xLineVos);
        this.growthBgDataVos.clear();
        this.growthBgDataVos.addAll(bgData);

        yLineVoList.clear();
        yLineVoList.addAll(yLineVos);

        this.pointVoList.clear();
        this.pointVoList.addAll(pointVos);
        // selectedIndex is kept. If the new data has fewer points, updatePopup hides the popup,
        // and dispatchDraw draws no selection.
        updatePopup();
        postInvalidate();
    }

    /**
     * Remembers the touch position so a following click can pick the touched point.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Every event is recorded before the base class handles it. The click that the base class
        // fires at the end of the gesture therefore sees this position in handleClick.
        if (motionEvent != null) {
            downX = motionEvent.getX();
        }
        if (motionEvent != null) {
            downY = motionEvent.getY();
        }
        return super.onTouchEvent(motionEvent);
    }
}
