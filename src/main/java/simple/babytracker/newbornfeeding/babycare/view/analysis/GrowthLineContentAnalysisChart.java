/*
 * Draws a growth line chart inside a LinearLayout. It paints a background band, vertical and
 * horizontal grid lines with labels, and a polyline with a dot for each data point. For the
 * selected point it adds a vertical marker, a pointer triangle and a popup child that shows the
 * point's date and value. Positions arrive as fractions, of the view width for x and of the plot
 * height (the height between the top and bottom paddings) for y, and are scaled to the current
 * size on each draw. setData, setColors, setChartPadding and setSelectPosition feed the shared
 * state that dispatchDraw and updatePopup read. Taps go to the click listener from
 * createTouchListener after onTouchEvent has stored the touch position, and the static access
 * methods hand the private state to helper classes.
 */
package simple.babytracker.newbornfeeding.babycare.view.analysis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import simple.babytracker.newbornfeeding.babycare.R;

import unnamed.DateHelper;
import unnamed.DelegatedProperty;
import unnamed.DelegatedPropertyRef;
import unnamed.DrawableUtils;
import unnamed.Func1;
import unnamed.IndexChecks;
import unnamed.LazyValue;
import unnamed.LazyValues;
import unnamed.NullChecks;
import unnamed.ReflectionRegistry;
import unnamed.VoidResult;

public final class GrowthLineContentAnalysisChart extends LinearLayout {
    /**
     * Twenty property references built in the static block; entry i matches the lazy field read by
     * the i-th getter, from textOffset at 0 to popupWindowLayoutParams at 19.
     */
    static final DelegatedProperty[] propertyDelegates;
    /**
     * Map from view id to the view found for it, created on first use by _$_findCachedViewById.
     */
    private HashMap _$_findViewCache;
    /**
     * Pixels kept free below the plot area for the bottom labels; set only by setChartPadding and
     * 0 until then.
     */
    private float chartBottomPadding;
    /**
     * Pixels kept free above the plot area, where the top labels and the popup sit; set only by
     * setChartPadding.
     */
    private float chartTopPadding;
    /**
     * Data for the background band, handed as a whole to GrowthBackground.Companion.createBgPath
     * on each draw.
     */
    private ArrayList<GrowthBackground.GrowthBgDataVo> growthBgDataVos;
    /**
     * X of the most recent touch event, stored before the event reaches the click handling and
     * exposed through accessLastTouchX.
     */
    private float lastTouchX;
    private float lastTouchY;
    private ArrayList<GrowthLineAnalysisChart.PointVo> pointVos;
    /**
     * Index into pointVos of the selected point; -1 means nothing is selected, and any value
     * outside 0..size-1 hides the popup and the marker.
     */
    private int selectPosition;
    /**
     * Marker bitmap drawn centred on the selected point; it stays null, and no marker is drawn,
     * until setColors builds it.
     */
    private Bitmap selectPointBitmap;
    /**
     * Hit areas rebuilt on every draw, one square per point in the same order as pointVos, so
     * index k here belongs to pointVos.get(k).
     */
    private ArrayList<Rect> touchRects;
    private ArrayList<GrowthLineAnalysisChart.XLineVo> xLineVos;
    private ArrayList<GrowthLineAnalysisChart.YLineVo> yLineVos;

    /**
     * Each lazy field below is created from a helper that gets this view, and each is read through
     * LazyValue.getValue() by the getter with the matching name.
     */
    private final LazyValue textOffsetLazy$delegate = LazyValues.create(new J(this));
    private final LazyValue oneDpFloatLazy$delegate = LazyValues.create(new w(this));
    private final LazyValue popupHeightLazy$delegate = LazyValues.create(new z(this));
    private final LazyValue popupWidthLazy$delegate = LazyValues.create(new B(this));
    private final LazyValue pointWidthLazy$delegate = LazyValues.create(new y(this));
    private final LazyValue touchRectWidthLazy$delegate = LazyValues.create(new M(this));
    private final LazyValue defaultTxtSizeLazy$delegate = LazyValues.create(new r(this));
    private final LazyValue smallTxtSizeLazy$delegate = LazyValues.create(new I(this));
    private final LazyValue popupMarginTopLazy$delegate = LazyValues.create(new A(this));
    private final LazyValue todayTxtLazy$delegate = LazyValues.create(new L(this));
    private final LazyValue formatMDLazy$delegate = LazyValues.create(new s(this));
    private final LazyValue formatYMDLazy$delegate = LazyValues.create(new t(this));
    private final LazyValue linePaintLazy$delegate = LazyValues.create(new u(this));
    private final LazyValue pointPaintLazy$delegate = LazyValues.create(new x(this));
    private final LazyValue bgPaintLazy$delegate = LazyValues.create(p.b);
    private final LazyValue selectLinePaintLazy$delegate = LazyValues.create(new H(this));
    private final LazyValue contentLinePaintLazy$delegate = LazyValues.create(new q(this));
    private final LazyValue textPaintLazy$delegate = LazyValues.create(new K(this));
    private final LazyValue popupWindowLayoutLazy$delegate = LazyValues.create(new D(this));
    private final LazyValue popupWindowLayoutParamsLazy$delegate = LazyValues.create(new E(this));

    static {
        // The references are stored in the same order the getters index them, so a property added
        // here needs a new slot and a getter reading that slot.
        DelegatedProperty[] properties = new DelegatedProperty[20];
        DelegatedPropertyRef textOffsetRef = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "textOffset", "getTextOffset()F");
        ReflectionRegistry.registerProperty(textOffsetRef);
        properties[0] = textOffsetRef;
        DelegatedPropertyRef oneDpFloatRef = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "oneDpFloat", "getOneDpFloat()F");
        ReflectionRegistry.registerProperty(oneDpFloatRef);
        properties[1] = oneDpFloatRef;
        DelegatedPropertyRef popupHeightRef = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "popupHeight", "getPopupHeight()F");
        ReflectionRegistry.registerProperty(popupHeightRef);
        properties[2] = popupHeightRef;
        DelegatedPropertyRef popupWidthRef = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "popupWidth", "getPopupWidth()F");
        ReflectionRegistry.registerProperty(popupWidthRef);
        properties[3] = popupWidthRef;
        DelegatedPropertyRef pointWidthRef = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "pointWidth", "getPointWidth()F");
        ReflectionRegistry.registerProperty(pointWidthRef);
        properties[4] = pointWidthRef;
        DelegatedPropertyRef touchRectWidthRef = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "touchRectWidht", "getTouchRectWidht()F");
        ReflectionRegistry.registerProperty(touchRectWidthRef);
        properties[5] = touchRectWidthRef;
        DelegatedPropertyRef defaultTxtSizeRef = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "defaultTxtSize", "getDefaultTxtSize()F");
        ReflectionRegistry.registerProperty(defaultTxtSizeRef);
        properties[6] = defaultTxtSizeRef;
        DelegatedPropertyRef smallTxtSizeRef = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "smallTxtSize", "getSmallTxtSize()F");
        ReflectionRegistry.registerProperty(smallTxtSizeRef);
        properties[7] = smallTxtSizeRef;
        DelegatedPropertyRef popupMarginTopRef = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "popupMarginTop", "getPopupMarginTop()F");
        ReflectionRegistry.registerProperty(popupMarginTopRef);
        properties[8] = popupMarginTopRef;
        DelegatedPropertyRef todayTxtRef = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "todayTxt", "getTodayTxt()Ljava/lang/String;");
        ReflectionRegistry.registerProperty(todayTxtRef);
        properties[9] = todayTxtRef;
        DelegatedPropertyRef formatMDRef = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "formatMD", "getFormatMD()Ljava/text/SimpleDateFormat;");
        ReflectionRegistry.registerProperty(formatMDRef);
        properties[10] = formatMDRef;
        DelegatedPropertyRef formatYMDRef = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "formatYMD", "getFormatYMD()Ljava/text/SimpleDateFormat;");
        ReflectionRegistry.registerProperty(formatYMDRef);
        properties[11] = formatYMDRef;
        DelegatedPropertyRef linePaintRef = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "linePaint", "getLinePaint()Landroid/graphics/Paint;");
        ReflectionRegistry.registerProperty(linePaintRef);
        properties[12] = linePaintRef;
        DelegatedPropertyRef pointPaintRef = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "pointPaint", "getPointPaint()Landroid/graphics/Paint;");
        ReflectionRegistry.registerProperty(pointPaintRef);
        properties[13] = pointPaintRef;
        DelegatedPropertyRef bgPaintRef = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "bgPaint", "getBgPaint()Landroid/graphics/Paint;");
        ReflectionRegistry.registerProperty(bgPaintRef);
        properties[14] = bgPaintRef;
        DelegatedPropertyRef selectLinePaintRef = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "selectLinePaint", "getSelectLinePaint()Landroid/graphics/Paint;");
        ReflectionRegistry.registerProperty(selectLinePaintRef);
        properties[15] = selectLinePaintRef;
        DelegatedPropertyRef contentLinePaintRef = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "contentLinePaint", "getContentLinePaint()Landroid/graphics/Paint;");
        ReflectionRegistry.registerProperty(contentLinePaintRef);
        properties[16] = contentLinePaintRef;
        DelegatedPropertyRef textPaintRef = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "textPaint", "getTextPaint()Landroid/text/TextPaint;");
        ReflectionRegistry.registerProperty(textPaintRef);
        properties[17] = textPaintRef;
        DelegatedPropertyRef popupWindowLayoutRef = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "popupWindowLayout", "getPopupWindowLayout()Landroid/view/View;");
        ReflectionRegistry.registerProperty(popupWindowLayoutRef);
        properties[18] = popupWindowLayoutRef;
        DelegatedPropertyRef popupWindowLayoutParamsRef = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "popupWindowLayoutParams", "getPopupWindowLayoutParams()Landroid/widget/LinearLayout$LayoutParams;");
        ReflectionRegistry.registerProperty(popupWindowLayoutParamsRef);
        properties[19] = popupWindowLayoutParamsRef;
        propertyDelegates = properties;
    }

    /**
     * All three constructors set up the same state in the same order. The lists must exist and
     * selectPosition must be -1 before initView, so the first updatePopup sees no selection and
     * hides the popup.
     */
    public GrowthLineContentAnalysisChart(Context context) {
        super(context);
        NullChecks.checkParameterNotNull(context, "context");
        this.xLineVos = new ArrayList<>();
        this.yLineVos = new ArrayList<>();
        this.pointVos = new ArrayList<>();
        this.growthBgDataVos = new ArrayList<>();
        this.touchRects = new ArrayList<>();
        this.selectPosition = -1;
        initView();
    }

    /**
     * Layout-inflation constructor; it also rejects a null attribute set.
     */
    public GrowthLineContentAnalysisChart(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        NullChecks.checkParameterNotNull(context, "context");
        NullChecks.checkParameterNotNull(attributeSet, "attributeSet");
        this.xLineVos = new ArrayList<>();
        this.yLineVos = new ArrayList<>();
        this.pointVos = new ArrayList<>();
        this.growthBgDataVos = new ArrayList<>();
        this.touchRects = new ArrayList<>();
        this.selectPosition = -1;
        initView();
    }

    /**
     * Style constructor; it does the same setup as the two constructors above.
     */
    public GrowthLineContentAnalysisChart(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        NullChecks.checkParameterNotNull(context, "context");
        NullChecks.checkParameterNotNull(attributeSet, "attributeSet");
        this.xLineVos = new ArrayList<>();
        this.yLineVos = new ArrayList<>();
        this.pointVos = new ArrayList<>();
        this.growthBgDataVos = new ArrayList<>();
        this.touchRects = new ArrayList<>();
        this.selectPosition = -1;
        initView();
    }

    // Static accessors for the helper classes of this view.
    public static final float accessDefaultTxtSize(GrowthLineContentAnalysisChart chart) {
        return chart.getDefaultTxtSize();
    }

    public static final ArrayList accessTouchRects(GrowthLineContentAnalysisChart chart) {
        return chart.touchRects;
    }

    public static final ArrayList accessPointVos(GrowthLineContentAnalysisChart chart) {
        return chart.pointVos;
    }

    public static final float accessPopupMarginTop(GrowthLineContentAnalysisChart chart) {
        return chart.getPopupMarginTop();
    }

    public static final View accessPopupWindowLayout(GrowthLineContentAnalysisChart chart) {
        return chart.getPopupWindowLayout();
    }

    public static final int accessSelectPosition(GrowthLineContentAnalysisChart chart) {
        return chart.selectPosition;
    }

    public static final float accessLastTouchX(GrowthLineContentAnalysisChart chart) {
        return chart.lastTouchX;
    }

    public static final float accessLastTouchY(GrowthLineContentAnalysisChart chart) {
        return chart.lastTouchY;
    }

    public static final Func1 accessCreateTouchListener(GrowthLineContentAnalysisChart chart) {
        return chart.createTouchListener();
    }

    /**
     * Vertical gap used to place text: bottom labels sit this far above the view's bottom edge,
     * and top labels this far above the plot's top edge.
     */
    private final float getTextOffset() {
        LazyValue lazyValue = this.textOffsetLazy$delegate;
        DelegatedProperty property = propertyDelegates[0];
        return ((Number) lazyValue.getValue()).floatValue();
    }

    /**
     * One density-scaled pixel step, used to keep the selected marker and the triangle corners
     * just inside the view edges.
     */
    private final float getOneDpFloat() {
        LazyValue lazyValue = this.oneDpFloatLazy$delegate;
        DelegatedProperty property = propertyDelegates[1];
        return ((Number) lazyValue.getValue()).floatValue();
    }

    /**
     * Height of the popup; the pointer triangle is placed relative to popupMarginTop plus this
     * value.
     */
    private final float getPopupHeight() {
        LazyValue lazyValue = this.popupHeightLazy$delegate;
        DelegatedProperty property = propertyDelegates[2];
        return ((Number) lazyValue.getValue()).floatValue();
    }

    /**
     * Popup width, used to centre the popup on the selected point and to clamp it inside the view.
     */
    private final float getPopupWidth() {
        LazyValue lazyValue = this.popupWidthLazy$delegate;
        DelegatedProperty property = propertyDelegates[3];
        return ((Number) lazyValue.getValue()).floatValue();
    }

    /**
     * Diameter of each data-point dot; the triangle size is derived from it as well.
     */
    private final float getPointWidth() {
        LazyValue lazyValue = this.pointWidthLazy$delegate;
        DelegatedProperty property = propertyDelegates[4];
        return ((Number) lazyValue.getValue()).floatValue();
    }

    /**
     * Side length of the square hit area laid around each point in touchRects.
     */
    private final float getTouchRectWidht() {
        LazyValue lazyValue = this.touchRectWidthLazy$delegate;
        DelegatedProperty property = propertyDelegates[5];
        return ((Number) lazyValue.getValue()).floatValue();
    }

    /**
     * Text size restored on the text paint after a top label is drawn at the small size.
     */
    private final float getDefaultTxtSize() {
        LazyValue lazyValue = this.defaultTxtSizeLazy$delegate;
        DelegatedProperty property = propertyDelegates[6];
        return ((Number) lazyValue.getValue()).floatValue();
    }

    private final float getSmallTxtSize() {
        LazyValue lazyValue = this.smallTxtSizeLazy$delegate;
        DelegatedProperty property = propertyDelegates[7];
        return ((Number) lazyValue.getValue()).floatValue();
    }

    /**
     * Distance from the top of the view to the popup, read by the triangle placement and exposed
     * to helpers through accessPopupMarginTop.
     */
    private final float getPopupMarginTop() {
        LazyValue lazyValue = this.popupMarginTopLazy$delegate;
        DelegatedProperty property = propertyDelegates[8];
        return ((Number) lazyValue.getValue()).floatValue();
    }

    /**
     * Label placed in the popup's date field when the selected point falls on the current day.
     */
    private final String getTodayTxt() {
        LazyValue lazyValue = this.todayTxtLazy$delegate;
        DelegatedProperty property = propertyDelegates[9];
        return (String) lazyValue.getValue();
    }

    private final SimpleDateFormat getFormatMD() {
        LazyValue lazyValue = this.formatMDLazy$delegate;
        DelegatedProperty property = propertyDelegates[10];
        return (SimpleDateFormat) lazyValue.getValue();
    }

    private final SimpleDateFormat getFormatYMD() {
        LazyValue lazyValue = this.formatYMDLazy$delegate;
        DelegatedProperty property = propertyDelegates[11];
        return (SimpleDateFormat) lazyValue.getValue();
    }

    /**
     * Shared paint for the grid. dispatchDraw changes its color for highlighted lines and sets it
     * back before drawing the batched grid path and the horizontal lines.
     */
    private final Paint getLinePaint() {
        LazyValue lazyValue = this.linePaintLazy$delegate;
        DelegatedProperty property = propertyDelegates[12];
        return (Paint) lazyValue.getValue();
    }

    private final Paint getPointPaint() {
        LazyValue lazyValue = this.pointPaintLazy$delegate;
        DelegatedProperty property = propertyDelegates[13];
        return (Paint) lazyValue.getValue();
    }

    private final Paint getBgPaint() {
        LazyValue lazyValue = this.bgPaintLazy$delegate;
        DelegatedProperty property = propertyDelegates[14];
        return (Paint) lazyValue.getValue();
    }

    private final Paint getSelectLinePaint() {
        LazyValue lazyValue = this.selectLinePaintLazy$delegate;
        DelegatedProperty property = propertyDelegates[15];
        return (Paint) lazyValue.getValue();
    }

    /**
     * Paint for the polyline through the points; setColors gives it the series color.
     */
    private final Paint getContentLinePaint() {
        LazyValue lazyValue = this.contentLinePaintLazy$delegate;
        DelegatedProperty property = propertyDelegates[16];
        return (Paint) lazyValue.getValue();
    }

    private final TextPaint getTextPaint() {
        LazyValue lazyValue = this.textPaintLazy$delegate;
        DelegatedProperty property = propertyDelegates[17];
        return (TextPaint) lazyValue.getValue();
    }

    /**
     * Popup child that holds the arrows, date and value views; it is added once in initPopupWindow
     * and moved through its left margin.
     */
    private final View getPopupWindowLayout() {
        LazyValue lazyValue = this.popupWindowLayoutLazy$delegate;
        DelegatedProperty property = propertyDelegates[18];
        return (View) lazyValue.getValue();
    }

    /**
     * Layout parameters shared with the popup; updatePopup changes leftMargin on this object and
     * then sets it on the popup again.
     */
    private final LayoutParams getPopupWindowLayoutParams() {
        LazyValue lazyValue = this.popupWindowLayoutParamsLazy$delegate;
        DelegatedProperty property = propertyDelegates[19];
        return (LayoutParams) lazyValue.getValue();
    }

    private final void setSelectPointBitmap(Bitmap bitmap) {
        this.selectPointBitmap = bitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Nothing is drawn without a canvas, not even the children.
        if (canvas == null) {
            return;
        }
        // xLineVos must hold at least two entries, because this integer division by size - 1 is
        // the column width. For example, width 600 with 7 lines gives 600 / 6 = 100 px per column.
        int columnWidth = getWidth() / (this.xLineVos.size() - 1);
        // Plot height excludes both paddings. Height 400 with top 40 and bottom 60 gives 300, and
        // every y fraction below is scaled by it.
        float plotHeight = ((float) getHeight()) - this.chartTopPadding - this.chartBottomPadding;
        // The background band is drawn first so grid lines, the series and children paint over it.
        canvas.drawPath(GrowthBackground.Companion.createBgPath(this.growthBgDataVos, getWidth(), (int) plotHeight, (int) this.chartTopPadding), getBgPaint());
        Path gridPath = new Path();
        // Grid color set before the loop; a highlighted line changes it and restores it right
        // after, so the batched path still gets this color.
        getLinePaint().setColor((int) 4293322470L);
        int i = 0;
        for (Object xLineItem : this.xLineVos) {
            int nextIndex = i + 1;
            if (i >= 0) {
                GrowthLineAnalysisChart.XLineVo xLineVo = (GrowthLineAnalysisChart.XLineVo) xLineItem;
                // A line's x is its fraction of the full view width; with width 600, xPercent 0.5
                // lands at 300.
                float lineX = xLineVo.getXPercent() * ((float) getWidth());
                // Highlighted lines are drawn at once in their own color. The others are collected
                // into gridPath and stroked together after the loop.
                if (xLineVo.isHighlight()) {
                    getLinePaint().setColor((int) 4294928025L);
                    canvas.drawLine(lineX, this.chartTopPadding, lineX, ((float) getHeight()) - this.chartBottomPadding, getLinePaint());
                    getLinePaint().setColor((int) 4293322470L);
                } else {
                    gridPath.moveTo(lineX, this.chartTopPadding);
                    gridPath.lineTo(lineX, ((float) getHeight()) - this.chartBottomPadding);
                }
                // The first vertical line gets no labels. Each later line labels the column to its
                // left.
                if (i != 0) {
                    if (!TextUtils.isEmpty(xLineVo.getLabel())) {
                        float labelWidth = getTextPaint().measureText(xLineVo.getLabel());
                        // A bottom label is centred in the column before its line: line at 300 and
                        // column width 100 put the text centre at 250, moved left by half the text
                        // width.
                        canvas.drawText(xLineVo.getLabel(), (lineX - (((float) columnWidth) / 2.0f)) - (labelWidth / 2), ((float) getHeight()) - getTextOffset(), getTextPaint());
                    }
                    if (!TextUtils.isEmpty(xLineVo.getTopLabel())) {
                        // The width is measured while the paint still has the default size, before
                        // the small size is set for drawing.
                        float topLabelWidth = getTextPaint().measureText(xLineVo.getTopLabel());
                        getTextPaint().setColor((int) 4294928025L);
                        getTextPaint().setTextSize(getSmallTxtSize());
                        canvas.drawText(xLineVo.getTopLabel(), lineX - (topLabelWidth / 2), this.chartTopPadding - getTextOffset(), getTextPaint());
                        // Size and color are put back so the next bottom label is drawn with the
                        // default text style.
                        getTextPaint().setTextSize(getDefaultTxtSize());
                        getTextPaint().setColor((int) 4287799473L);
                    }
                }
                i = nextIndex;
            } else {
                IndexChecks.throwIndexOverflow();
                throw null;
            }
        }
        // All non-highlighted vertical lines are stroked in one call with the restored grid color.
        canvas.drawPath(gridPath, getLinePaint());
        Iterator<GrowthLineAnalysisChart.YLineVo> it = this.yLineVos.iterator();
        while (it.hasNext()) {
            // Y fractions grow upward: 1 - yPercent flips them to screen space. With plot height
            // 300 and top 40, yPercent 0.25 gives 0.75 * 300 + 40 = 265.
            float y = (1.0f - it.next().getYPercent()) * plotHeight;
            float topPadding = this.chartTopPadding;
            canvas.drawLine(0.0f, y + topPadding, (float) getWidth(), y + topPadding, getLinePaint());
        }
        Path linePath = new Path();
        Path dotPath = new Path();
        // Hit areas are cleared and rebuilt here, so they always match the point positions of the
        // latest draw.
        this.touchRects.clear();
        Point point = null;
        int pointIndex = 0;
        for (Object pointItem : this.pointVos) {
            int nextPointIndex = pointIndex + 1;
            if (pointIndex >= 0) {
                GrowthLineAnalysisChart.PointVo pointVo = (GrowthLineAnalysisChart.PointVo) pointItem;
                float pointX = ((float) getWidth()) * pointVo.getXPercent();
                float y = (1.0f - pointVo.getYPercent()) * plotHeight + this.chartTopPadding;
                // Each dot is an oval of pointWidth diameter centred on the point. All dots share
                // one path that is filled after the polyline, so they sit on top of it.
                dotPath.addOval(pointX - (getPointWidth() / ((float) 2)), y - (getPointWidth() / ((float) 2)), pointX + (getPointWidth() / ((float) 2)), y + (getPointWidth() / ((float) 2)), Path.Direction.CCW);
                // The hit square is centred on the point with side touchRectWidht, and its corners
                // are cut to whole pixels.
                this.touchRects.add(new Rect((int) (pointX - (getTouchRectWidht() / ((float) 2))), (int) (y - (getTouchRectWidht() / ((float) 2))), (int) (pointX + (getTouchRectWidht() / ((float) 2))), (int) (y + (getTouchRectWidht() / ((float) 2)))));
                // The first point starts the polyline; each later point extends it, so the line
                // follows pointVos order rather than x order.
                if (pointIndex == 0) {
                    linePath.moveTo(pointX, y);
                } else {
                    linePath.lineTo(pointX, y);
                }
                // Only the point at selectPosition is kept for the marker; if selectPosition
                // matches no index, point stays null and no marker is drawn.
                if (this.selectPosition == pointIndex) {
                    point = new Point((int) pointX, (int) y);
                    this.selectPosition = pointIndex;
                }
                pointIndex = nextPointIndex;
            } else {
                IndexChecks.throwIndexOverflow();
                throw null;
            }
        }
        canvas.drawPath(linePath, getContentLinePaint());
        canvas.drawPath(dotPath, getPointPaint());
        if (point != null) {
            // A selected point at the left edge is moved one dp inward, so its marker line and
            // triangle apex stay inside the view.
            if (point.x <= 0) {
                point.x = (int) getOneDpFloat();
            }
            // Triangle below the popup pointing at the selected point
            Point leftCorner = new Point((int) (((float) point.x) - (getPointWidth() * 4.0f)), (int) (getPopupMarginTop() + getPopupHeight() + (getPointWidth() * -2.0f)));
            Point rightCorner = new Point((int) (((float) point.x) + (getPointWidth() * 4.0f)), (int) (getPopupMarginTop() + getPopupHeight() + (getPointWidth() * -2.0f)));
            Point apex = new Point(point.x, (int) (getPopupMarginTop() + getPopupHeight() + (getPointWidth() * 2.0f)));
            // Corners past the left or right edge are pulled one dp inside the view, which narrows
            // the triangle instead of shifting it.
            if (leftCorner.x <= 0) {
                leftCorner.x = (int) getOneDpFloat();
            }
            if (rightCorner.x > getWidth()) {
                rightCorner.x = (int) (((float) getWidth()) - getOneDpFloat());
            }
            int selectX = point.x;
            float lineTop = this.chartTopPadding;
            // The vertical marker runs through the selected x over the whole plot height, between
            // the two paddings.
            canvas.drawLine((float) selectX, lineTop, (float) selectX, ((float) getHeight()) - this.chartBottomPadding, getSelectLinePaint());
            Path trianglePath = new Path();
            trianglePath.moveTo((float) leftCorner.x, (float) leftCorner.y);
            trianglePath.lineTo((float) rightCorner.x, (float) rightCorner.y);
            trianglePath.lineTo((float) apex.x, (float) apex.y);
            trianglePath.lineTo((float) leftCorner.x, (float) leftCorner.y);
            // The triangle is filled with the point paint, so it takes the series color set by
            // setColors.
            canvas.drawPath(trianglePath, getPointPaint());
            Bitmap bitmap = this.selectPointBitmap;
            if (bitmap != null) {
                Bitmap markerBitmap = bitmap;
                // The bitmap is centred on the point by subtracting half its width and half its
                // height.
                canvas.drawBitmap(markerBitmap, ((float) point.x) - (((float) markerBitmap.getWidth()) / ((float) 2)), ((float) point.y) - (((float) markerBitmap.getHeight()) / ((float) 2)), new Paint());
            }
        }
        // Children, including the popup, are drawn last so they cover the chart drawing.
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent != null) {
            // Coordinates are saved before super handles the event, so they are already current
            // when the click listener runs on release.
            this.lastTouchX = motionEvent.getX();
        }
        if (motionEvent != null) {
            this.lastTouchY = motionEvent.getY();
        }
        return super.onTouchEvent(motionEvent);
    }

    private final void initView() {
        // The listener function is wrapped into an OnClickListener. If it were null, null would be
        // passed and any click listener would be removed.
        Func1 createTouchListener = createTouchListener();
        setOnClickListener((OnClickListener) (createTouchListener != null ? new F(createTouchListener) : createTouchListener));
        // The popup must be added as a child before updatePopup looks up its views by id.
        initPopupWindow();
        // With selectPosition still -1, this call only hides the popup.
        updatePopup();
    }

    private final void initPopupWindow() {
        View popupWindowLayout = getPopupWindowLayout();
        NullChecks.checkValueNotNull((Object) popupWindowLayout, "popupWindowLayout");
        // The shared params object is set on the popup before it is added, so later leftMargin
        // changes from updatePopup apply to it.
        popupWindowLayout.setLayoutParams(getPopupWindowLayoutParams());
        addView(getPopupWindowLayout());
    }

    private final Func1<View, VoidResult> createTouchListener() {
        return new v(this);
    }

    private final void updatePopup() {
        // A selection counts only inside 0..size-1; anything else, including the initial -1, goes
        // to the else branch and hides the popup.
        if (this.selectPosition >= 0 && this.selectPosition < this.pointVos.size()) {
            Object selectedItem = this.pointVos.get(this.selectPosition);
            NullChecks.checkValueNotNull(selectedItem, "pointVoList[selectPosition]");
            GrowthLineAnalysisChart.PointVo pointVo = (GrowthLineAnalysisChart.PointVo) selectedItem;
            // The popup is centred on the point's x, then kept inside the view. With width 600 and
            // popup width 200, xPercent 0.1 gives 60 - 100 = -40, raised to 0, and xPercent 0.95
            // gives 470, lowered to 400.
            float left = (pointVo.getXPercent() * ((float) getWidth())) - (getPopupWidth() / ((float) 2));
            float maxLeft = ((float) getWidth()) - getPopupWidth();
            if (left < 0.0f) {
                left = 0.0f;
            }
            // maxLeft is checked last, so a popup wider than the view ends with a negative margin.
            // getWidth() is 0 before the first layout, so a popup placed then uses a zero width.
            if (left > maxLeft) {
                left = maxLeft;
            }
            getPopupWindowLayoutParams().leftMargin = (int) left;
            View popupWindowLayout = getPopupWindowLayout();
            NullChecks.checkValueNotNull((Object) popupWindowLayout, "popupWindowLayout");
            popupWindowLayout.setLayoutParams(getPopupWindowLayoutParams());
            View popupView = getPopupWindowLayout();
            NullChecks.checkValueNotNull((Object) popupView, "popupWindowLayout");
            popupView.setVisibility(View.VISIBLE);
            int position = this.selectPosition;
            // At the first point the left arrow is hidden. The right arrow is also hidden (4 is
            // View.INVISIBLE, 0 is View.VISIBLE) when that point is the last one, as with a single
            // point.
            if (position <= 0) {
                ImageView leftArrow = (ImageView) _$_findCachedViewById(R.id.left_arrow_iv);
                NullChecks.checkValueNotNull((Object) leftArrow, "left_arrow_iv");
                leftArrow.setVisibility(View.INVISIBLE);
                ImageView rightArrow = (ImageView) _$_findCachedViewById(R.id.right_arrow_iv);
                NullChecks.checkValueNotNull((Object) rightArrow, "right_arrow_iv");
                rightArrow.setVisibility(this.selectPosition >= this.pointVos.size() - 1 ? 4 : 0);
            } else if (position >= this.pointVos.size() - 1) {
                ImageView rightArrow = (ImageView) _$_findCachedViewById(R.id.right_arrow_iv);
                NullChecks.checkValueNotNull((Object) rightArrow, "right_arrow_iv");
                rightArrow.setVisibility(View.INVISIBLE);
                ImageView leftArrow = (ImageView) _$_findCachedViewById(R.id.left_arrow_iv);
                NullChecks.checkValueNotNull((Object) leftArrow, "left_arrow_iv");
                leftArrow.setVisibility(View.VISIBLE);
            } else {
                ImageView rightArrow = (ImageView) _$_findCachedViewById(R.id.right_arrow_iv);
                NullChecks.checkValueNotNull((Object) rightArrow, "right_arrow_iv");
                rightArrow.setVisibility(View.VISIBLE);
                ImageView leftArrow = (ImageView) _$_findCachedViewById(R.id.left_arrow_iv);
                NullChecks.checkValueNotNull((Object) leftArrow, "left_arrow_iv");
                leftArrow.setVisibility(View.VISIBLE);
            }
            Date date = new Date(pointVo.getTime());
            Date now = new Date();
            // The date label picks the first case that fits: the today text for the current day,
            // the getFormatMD formatter for the current year, and getFormatYMD for any other year.
            if (DateHelper.isSameDay(date, now)) {
                AppCompatTextView dateText = (AppCompatTextView) _$_findCachedViewById(R.id.date_tv);
                NullChecks.checkValueNotNull((Object) dateText, "date_tv");
                dateText.setText(getTodayTxt());
            } else if (DateHelper.isSameYear(date, now)) {
                AppCompatTextView dateText = (AppCompatTextView) _$_findCachedViewById(R.id.date_tv);
                NullChecks.checkValueNotNull((Object) dateText, "date_tv");
                dateText.setText(getFormatMD().format(date));
            } else {
                AppCompatTextView dateText = (AppCompatTextView) _$_findCachedViewById(R.id.date_tv);
                NullChecks.checkValueNotNull((Object) dateText, "date_tv");
                dateText.setText(getFormatYMD().format(date));
            }
            AppCompatTextView valueText = (AppCompatTextView) _$_findCachedViewById(R.id.value_tv);
            NullChecks.checkValueNotNull((Object) valueText, "value_tv");
            valueText.setText(pointVo.getValueText());
        } else {
            View popupWindowLayout = getPopupWindowLayout();
            NullChecks.checkValueNotNull((Object) popupWindowLayout, "popupWindowLayout");
            // GONE rather than INVISIBLE, so a hidden popup takes no space in the layout.
            popupWindowLayout.setVisibility(View.GONE);
        }
    }

    public final void setSelectPosition(int position) {
        // The same index again does nothing. There is no range check: an out-of-range index hides
        // the popup and removes the marker on the next draw.
        if (position != this.selectPosition) {
            this.selectPosition = position;
            updatePopup();
            // invalidate is used here, unlike postInvalidate elsewhere, so this method must be
            // called on the UI thread.
            invalidate();
        }
    }

    /**
     * Only stores the paddings and does not redraw; set them before drawing or trigger a redraw
     * afterwards.
     */
    public final void setChartPadding(float topPadding, float bottomPadding) {
        this.chartTopPadding = topPadding;
        this.chartBottomPadding = bottomPadding;
    }

    /**
     * The series color goes to the line, the dots, the triangle (through the point paint), the
     * marker line and the popup background; bgColor only colors the background band.
     */
    public final void setColors(int color, int bgColor) {
        getContentLinePaint().setColor(color);
        getPointPaint().setColor(color);
        getBgPaint().setColor(bgColor);
        getSelectLinePaint().setColor(color);
        View popupWindowLayout = getPopupWindowLayout();
        NullChecks.checkValueNotNull((Object) popupWindowLayout, "popupWindowLayout");
        popupWindowLayout.setBackground(DrawableUtils.getRoundRectDrawable(color, getResources().getDimension(R.dimen.chart_popup_corner)));
        // The marker bitmap is rebuilt for each color change from a circle drawable of the new
        // color and is sized from the dp_8 dimension in both directions.
        setSelectPointBitmap(DrawableUtils.getBitmap(DrawableUtils.getCircleDrawable((int) 4294967295L, (int) getResources().getDimension(R.dimen.chart_select_point_size), color), (int) getResources().getDimension(R.dimen.dp_8), (int) getResources().getDimension(R.dimen.dp_8)));
        postInvalidate();
    }

    /**
     * Replaces all four data sets in place. The contents are copied into this view's own lists, so
     * later changes to the callers' lists do not reach the chart until setData is called again.
     */
    public final void setData(List<GrowthLineAnalysisChart.XLineVo> xLineVoList, List<GrowthLineAnalysisChart.YLineVo> yLineVoList, List<GrowthLineAnalysisChart.PointVo> pointVoList, List<GrowthBackground.GrowthBgDataVo> growthBgDataVos) {
        NullChecks.checkParameterNotNull(xLineVoList, "xLineVoList");
        NullChecks.checkParameterNotNull(yLineVoList, "yLineVoList");
        NullChecks.checkParameterNotNull(pointVoList, "pointVoList");
        NullChecks.checkParameterNotNull(growthBgDataVos, "growthBgDataVos");
        this.xLineVos.clear();
        this.xLineVos.addAll(xLineVoList);
        this.growthBgDataVos.clear();
        this.growthBgDataVos.addAll(growthBgDataVos);
        this.yLineVos.clear();
        this.yLineVos.addAll(yLineVoList);
        this.pointVos.clear();
        this.pointVos.addAll(pointVoList);
        // selectPosition is kept across new data; updatePopup checks it against the new point
        // count and hides the popup if it no longer fits.
        updatePopup();
        postInvalidate();
    }

    /**
     * Looks ids up in this view's hierarchy, which includes the popup child, and caches each
     * result by id.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        // A null result is cached too, but the null check means that id is looked up again on the
        // next call.
        if (view == null) {
            view = findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
