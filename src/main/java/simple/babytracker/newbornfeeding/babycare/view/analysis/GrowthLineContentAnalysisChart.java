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

/**
 * A LinearLayout that paints a growth chart behind its children: background band, vertical and
 * horizontal grid lines, axis labels, a value line with dots, and a marker for the selected point.
 * Data positions are fractions of the view's width and of the plot height. The one child is a
 * popup showing the selected point's date and value.
 */
public final class GrowthLineContentAnalysisChart extends LinearLayout {
    /**
     * Slots 0 to 19 are filled in the static block in the same order as the getters below; each
     * getter reads its own fixed slot, so reordering either side breaks the pairing.
     */
    static final DelegatedProperty[] propertyDelegates;
    private HashMap _$_findViewCache;
    private float chartBottomPadding;
    private float chartTopPadding;
    private ArrayList<GrowthBackground.GrowthBgDataVo> growthBgDataVos;
    private float lastTouchX;
    private float lastTouchY;
    private ArrayList<GrowthLineAnalysisChart.PointVo> pointVos;
    private int selectPosition;
    private Bitmap selectPointBitmap;
    private ArrayList<Rect> touchRects;
    private ArrayList<GrowthLineAnalysisChart.XLineVo> xLineVos;
    private ArrayList<GrowthLineAnalysisChart.YLineVo> yLineVos;

    /**
     * Each value is computed on first read through its getter, not at construction.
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
        DelegatedProperty[] properties = new DelegatedProperty[20];
        DelegatedPropertyRef ref0 = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "textOffset", "getTextOffset()F");
        ReflectionRegistry.registerProperty(ref0);
        properties[0] = ref0;
        DelegatedPropertyRef ref1 = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "oneDpFloat", "getOneDpFloat()F");
        ReflectionRegistry.registerProperty(ref1);
        properties[1] = ref1;
        DelegatedPropertyRef ref2 = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "popupHeight", "getPopupHeight()F");
        ReflectionRegistry.registerProperty(ref2);
        properties[2] = ref2;
        DelegatedPropertyRef ref3 = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "popupWidth", "getPopupWidth()F");
        ReflectionRegistry.registerProperty(ref3);
        properties[3] = ref3;
        DelegatedPropertyRef ref4 = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "pointWidth", "getPointWidth()F");
        ReflectionRegistry.registerProperty(ref4);
        properties[4] = ref4;
        // The misspelled name matches getTouchRectWidht and must stay identical to it.
        DelegatedPropertyRef ref5 = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "touchRectWidht", "getTouchRectWidht()F");
        ReflectionRegistry.registerProperty(ref5);
        properties[5] = ref5;
        DelegatedPropertyRef ref6 = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "defaultTxtSize", "getDefaultTxtSize()F");
        ReflectionRegistry.registerProperty(ref6);
        properties[6] = ref6;
        DelegatedPropertyRef ref7 = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "smallTxtSize", "getSmallTxtSize()F");
        ReflectionRegistry.registerProperty(ref7);
        properties[7] = ref7;
        DelegatedPropertyRef ref8 = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "popupMarginTop", "getPopupMarginTop()F");
        ReflectionRegistry.registerProperty(ref8);
        properties[8] = ref8;
        DelegatedPropertyRef ref9 = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "todayTxt", "getTodayTxt()Ljava/lang/String;");
        ReflectionRegistry.registerProperty(ref9);
        properties[9] = ref9;
        DelegatedPropertyRef ref10 = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "formatMD", "getFormatMD()Ljava/text/SimpleDateFormat;");
        ReflectionRegistry.registerProperty(ref10);
        properties[10] = ref10;
        DelegatedPropertyRef ref11 = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "formatYMD", "getFormatYMD()Ljava/text/SimpleDateFormat;");
        ReflectionRegistry.registerProperty(ref11);
        properties[11] = ref11;
        DelegatedPropertyRef ref12 = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "linePaint", "getLinePaint()Landroid/graphics/Paint;");
        ReflectionRegistry.registerProperty(ref12);
        properties[12] = ref12;
        DelegatedPropertyRef ref13 = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "pointPaint", "getPointPaint()Landroid/graphics/Paint;");
        ReflectionRegistry.registerProperty(ref13);
        properties[13] = ref13;
        DelegatedPropertyRef ref14 = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "bgPaint", "getBgPaint()Landroid/graphics/Paint;");
        ReflectionRegistry.registerProperty(ref14);
        properties[14] = ref14;
        DelegatedPropertyRef ref15 = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "selectLinePaint", "getSelectLinePaint()Landroid/graphics/Paint;");
        ReflectionRegistry.registerProperty(ref15);
        properties[15] = ref15;
        DelegatedPropertyRef ref16 = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "contentLinePaint", "getContentLinePaint()Landroid/graphics/Paint;");
        ReflectionRegistry.registerProperty(ref16);
        properties[16] = ref16;
        DelegatedPropertyRef ref17 = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "textPaint", "getTextPaint()Landroid/text/TextPaint;");
        ReflectionRegistry.registerProperty(ref17);
        properties[17] = ref17;
        DelegatedPropertyRef ref18 = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "popupWindowLayout", "getPopupWindowLayout()Landroid/view/View;");
        ReflectionRegistry.registerProperty(ref18);
        properties[18] = ref18;
        DelegatedPropertyRef ref19 = new DelegatedPropertyRef(ReflectionRegistry.classRefOf(GrowthLineContentAnalysisChart.class), "popupWindowLayoutParams", "getPopupWindowLayoutParams()Landroid/widget/LinearLayout$LayoutParams;");
        ReflectionRegistry.registerProperty(ref19);
        properties[19] = ref19;
        propertyDelegates = properties;
    }

    public GrowthLineContentAnalysisChart(Context context) {
        super(context);
        NullChecks.checkParameterNotNull(context, "context");
        this.xLineVos = new ArrayList<>();
        this.yLineVos = new ArrayList<>();
        this.pointVos = new ArrayList<>();
        this.growthBgDataVos = new ArrayList<>();
        this.touchRects = new ArrayList<>();
        // Minus one means nothing is selected. initView then hides the popup. The lists must exist
        // before initView because updatePopup reads pointVos.
        this.selectPosition = -1;
        initView();
    }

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

    /**
     * Returns the live list, not a copy. Its entries are rebuilt on every draw and are indexed
     * like pointVos.
     */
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

    private final float getTextOffset() {
        LazyValue lazyValue = this.textOffsetLazy$delegate;
        DelegatedProperty property = propertyDelegates[0];
        return ((Number) lazyValue.getValue()).floatValue();
    }

    private final float getOneDpFloat() {
        LazyValue lazyValue = this.oneDpFloatLazy$delegate;
        DelegatedProperty property = propertyDelegates[1];
        return ((Number) lazyValue.getValue()).floatValue();
    }

    private final float getPopupHeight() {
        LazyValue lazyValue = this.popupHeightLazy$delegate;
        DelegatedProperty property = propertyDelegates[2];
        return ((Number) lazyValue.getValue()).floatValue();
    }

    private final float getPopupWidth() {
        LazyValue lazyValue = this.popupWidthLazy$delegate;
        DelegatedProperty property = propertyDelegates[3];
        return ((Number) lazyValue.getValue()).floatValue();
    }

    private final float getPointWidth() {
        LazyValue lazyValue = this.pointWidthLazy$delegate;
        DelegatedProperty property = propertyDelegates[4];
        return ((Number) lazyValue.getValue()).floatValue();
    }

    private final float getTouchRectWidht() {
        LazyValue lazyValue = this.touchRectWidthLazy$delegate;
        DelegatedProperty property = propertyDelegates[5];
        return ((Number) lazyValue.getValue()).floatValue();
    }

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

    private final float getPopupMarginTop() {
        LazyValue lazyValue = this.popupMarginTopLazy$delegate;
        DelegatedProperty property = propertyDelegates[8];
        return ((Number) lazyValue.getValue()).floatValue();
    }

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

    private final View getPopupWindowLayout() {
        LazyValue lazyValue = this.popupWindowLayoutLazy$delegate;
        DelegatedProperty property = propertyDelegates[18];
        return (View) lazyValue.getValue();
    }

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
        if (canvas == null) {
            return;
        }
        // Integer width of one column between x lines, used to centre each bottom label. For
        // example, width 700 with 8 lines gives 100. With exactly one x line the divisor is zero
        // and integer division throws, so at least two lines are expected.
        int size = getWidth() / (this.xLineVos.size() - 1);
        // Plot height excludes both paddings. Every y fraction below is scaled by this value and
        // then shifted down by the top padding.
        float height = ((float) getHeight()) - this.chartTopPadding - this.chartBottomPadding;
        canvas.drawPath(GrowthBackground.Companion.createBgPath(this.growthBgDataVos, getWidth(), (int) height, (int) this.chartTopPadding), getBgPaint());
        Path path = new Path();
        // Base grid colour. The highlight branch switches the paint and restores it, because the
        // batched path and the y lines are drawn later with this same paint.
        getLinePaint().setColor((int) 4293322470L);
        int i = 0;
        for (Object next : this.xLineVos) {
            int i2 = i + 1;
            // The index is only negative after int overflow.
            if (i >= 0) {
                GrowthLineAnalysisChart.XLineVo xLineVo = (GrowthLineAnalysisChart.XLineVo) next;
                float width = xLineVo.getXPercent() * ((float) getWidth());
                if (xLineVo.isHighlight()) {
                    getLinePaint().setColor((int) 4294928025L);
                    canvas.drawLine(width, this.chartTopPadding, width, ((float) getHeight()) - this.chartBottomPadding, getLinePaint());
                    getLinePaint().setColor((int) 4293322470L);
                } else {
                    // Non-highlighted vertical lines are collected into one path and drawn once
                    // after the loop.
                    path.moveTo(width, this.chartTopPadding);
                    path.lineTo(width, ((float) getHeight()) - this.chartBottomPadding);
                }
                if (i != 0) {
                    if (!TextUtils.isEmpty(xLineVo.getLabel())) {
                        float measureText = getTextPaint().measureText(xLineVo.getLabel());
                        canvas.drawText(xLineVo.getLabel(), (width - (((float) size) / 2.0f)) - (measureText / 2), ((float) getHeight()) - getTextOffset(), getTextPaint());
                    }
                    if (!TextUtils.isEmpty(xLineVo.getTopLabel())) {
                        float measureText2 = getTextPaint().measureText(xLineVo.getTopLabel());
                        // Top labels use a smaller size and a different colour. Both are restored
                        // right after, because later bottom labels expect the default size and
                        // colour.
                        getTextPaint().setColor((int) 4294928025L);
                        getTextPaint().setTextSize(getSmallTxtSize());
                        canvas.drawText(xLineVo.getTopLabel(), width - (measureText2 / 2), this.chartTopPadding - getTextOffset(), getTextPaint());
                        getTextPaint().setTextSize(getDefaultTxtSize());
                        getTextPaint().setColor((int) 4287799473L);
                    }
                }
                i = i2;
            } else {
                IndexChecks.throwIndexOverflow();
                throw null;
            }
        }
        canvas.drawPath(path, getLinePaint());
        Iterator<GrowthLineAnalysisChart.YLineVo> it = this.yLineVos.iterator();
        while (it.hasNext()) {
            // Y fractions count from the bottom. For example, height 300, top padding 20 and
            // yPercent 0.25 give 0.75*300+20 = 245.
            float y = (1.0f - it.next().getYPercent()) * height;
            float f4 = this.chartTopPadding;
            canvas.drawLine(0.0f, y + f4, (float) getWidth(), y + f4, getLinePaint());
        }
        Path path2 = new Path();
        Path path3 = new Path();
        // Hit rectangles are rebuilt on every draw, so they always match the current size and
        // pointVos. Before the first draw the list is empty.
        this.touchRects.clear();
        Point point = null;
        int i3 = 0;
        for (Object next2 : this.pointVos) {
            int i4 = i3 + 1;
            if (i3 >= 0) {
                GrowthLineAnalysisChart.PointVo pointVo = (GrowthLineAnalysisChart.PointVo) next2;
                float width2 = ((float) getWidth()) * pointVo.getXPercent();
                float y = (1.0f - pointVo.getYPercent()) * height + this.chartTopPadding;
                // Dot diameter is pointWidth. All dots share one path and are filled in a single
                // draw call.
                path3.addOval(width2 - (getPointWidth() / ((float) 2)), y - (getPointWidth() / ((float) 2)), width2 + (getPointWidth() / ((float) 2)), y + (getPointWidth() / ((float) 2)), Path.Direction.CCW);
                // The square touch area is centred on the point, and its edges are truncated to
                // int.
                this.touchRects.add(new Rect((int) (width2 - (getTouchRectWidht() / ((float) 2))), (int) (y - (getTouchRectWidht() / ((float) 2))), (int) (width2 + (getTouchRectWidht() / ((float) 2))), (int) (y + (getTouchRectWidht() / ((float) 2)))));
                // The first point starts the line and each later one extends it. Points join in
                // list order, not sorted by x.
                if (i3 == 0) {
                    path2.moveTo(width2, y);
                } else {
                    path2.lineTo(width2, y);
                }
                // The marker position is captured only when the index matches. An out-of-range
                // selection leaves point null, so no marker is drawn.
                if (this.selectPosition == i3) {
                    point = new Point((int) width2, (int) y);
                    this.selectPosition = i3;
                }
                i3 = i4;
            } else {
                IndexChecks.throwIndexOverflow();
                throw null;
            }
        }
        // The line is drawn before the dots so the dots sit on top of it.
        canvas.drawPath(path2, getContentLinePaint());
        canvas.drawPath(path3, getPointPaint());
        if (point != null) {
            // Keeps the selection line at least one dp inside the left edge.
            if (point.x <= 0) {
                point.x = (int) getOneDpFloat();
            }
            // Triangle below the popup pointing at the selected point
            Point point2 = new Point((int) (((float) point.x) - (getPointWidth() * 4.0f)), (int) (getPopupMarginTop() + getPopupHeight() + (getPointWidth() * -2.0f)));
            // The triangle is anchored to the popup's bottom, not to the point's y. For example,
            // pointWidth 4, margin 10 and height 60 give a base at y=62 from x-16 to x+16, and the
            // apex at y=78.
            Point point3 = new Point((int) (((float) point.x) + (getPointWidth() * 4.0f)), (int) (getPopupMarginTop() + getPopupHeight() + (getPointWidth() * -2.0f)));
            Point point4 = new Point(point.x, (int) (getPopupMarginTop() + getPopupHeight() + (getPointWidth() * 2.0f)));
            // Only the base corners are clamped into the view; the apex stays on the point's x.
            if (point2.x <= 0) {
                point2.x = (int) getOneDpFloat();
            }
            if (point3.x > getWidth()) {
                point3.x = (int) (((float) getWidth()) - getOneDpFloat());
            }
            int selectX = point.x;
            float f7 = this.chartTopPadding;
            // The selection line spans the plot area between the two paddings.
            canvas.drawLine((float) selectX, f7, (float) selectX, ((float) getHeight()) - this.chartBottomPadding, getSelectLinePaint());
            Path path4 = new Path();
            path4.moveTo((float) point2.x, (float) point2.y);
            path4.lineTo((float) point3.x, (float) point3.y);
            path4.lineTo((float) point4.x, (float) point4.y);
            path4.lineTo((float) point2.x, (float) point2.y);
            canvas.drawPath(path4, getPointPaint());
            // The marker image exists only after setColors; until then only the line and triangle
            // are drawn.
            Bitmap bitmap = this.selectPointBitmap;
            if (bitmap != null) {
                Bitmap bitmap2 = bitmap;
                canvas.drawBitmap(bitmap2, ((float) point.x) - (((float) bitmap2.getWidth()) / ((float) 2)), ((float) point.y) - (((float) bitmap2.getHeight()) / ((float) 2)), new Paint());
            }
        }
        // Children are drawn last, so the popup layout paints over the chart.
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Coordinates are stored before super runs, because super.onTouchEvent fires the click on
        // release, and the click listener can read them through the accessors.
        if (motionEvent != null) {
            this.lastTouchX = motionEvent.getX();
        }
        if (motionEvent != null) {
            this.lastTouchY = motionEvent.getY();
        }
        return super.onTouchEvent(motionEvent);
    }

    private final void initView() {
        Func1 createTouchListener = createTouchListener();
        // Clicks go to the function from createTouchListener; a null function is passed through as
        // a null listener.
        setOnClickListener((OnClickListener) (createTouchListener != null ? new F(createTouchListener) : createTouchListener));
        // The popup must be added as a child before updatePopup, because updatePopup looks up
        // date_tv, value_tv and the arrow views by id through findViewById on this view.
        initPopupWindow();
        updatePopup();
    }

    private final void initPopupWindow() {
        View popupWindowLayout = getPopupWindowLayout();
        NullChecks.checkValueNotNull((Object) popupWindowLayout, "popupWindowLayout");
        popupWindowLayout.setLayoutParams(getPopupWindowLayoutParams());
        addView(getPopupWindowLayout());
    }

    private final Func1<View, VoidResult> createTouchListener() {
        return new v(this);
    }

    private final void updatePopup() {
        // Any index outside the point list hides the popup, including the initial minus one.
        if (this.selectPosition >= 0 && this.selectPosition < this.pointVos.size()) {
            Object obj = this.pointVos.get(this.selectPosition);
            NullChecks.checkValueNotNull(obj, "pointVoList[selectPosition]");
            GrowthLineAnalysisChart.PointVo pointVo = (GrowthLineAnalysisChart.PointVo) obj;
            // Centres the popup on the point, then keeps it inside the view. For example, width
            // 1000 and popup width 200 give a margin of 0 for xPercent 0.05 and 800 for xPercent
            // 0.95. If the popup is wider than the view, the second check wins and the margin goes
            // negative. Before layout the width is 0.
            float width = (pointVo.getXPercent() * ((float) getWidth())) - (getPopupWidth() / ((float) 2));
            float maxLeft = ((float) getWidth()) - getPopupWidth();
            if (width < 0.0f) {
                width = 0.0f;
            }
            if (width > maxLeft) {
                width = maxLeft;
            }
            getPopupWindowLayoutParams().leftMargin = (int) width;
            View popupWindowLayout = getPopupWindowLayout();
            NullChecks.checkValueNotNull((Object) popupWindowLayout, "popupWindowLayout");
            popupWindowLayout.setLayoutParams(getPopupWindowLayoutParams());
            View popupWindowLayout2 = getPopupWindowLayout();
            NullChecks.checkValueNotNull((Object) popupWindowLayout2, "popupWindowLayout");
            popupWindowLayout2.setVisibility(View.VISIBLE);
            int i3 = this.selectPosition;
            // The left arrow is hidden on the first point and the right arrow on the last. With a
            // single point both are hidden. INVISIBLE keeps their space, so the popup size does
            // not change.
            if (i3 <= 0) {
                ImageView imageView = (ImageView) _$_findCachedViewById(R.id.left_arrow_iv);
                NullChecks.checkValueNotNull((Object) imageView, "left_arrow_iv");
                imageView.setVisibility(View.INVISIBLE);
                ImageView imageView3 = (ImageView) _$_findCachedViewById(R.id.right_arrow_iv);
                NullChecks.checkValueNotNull((Object) imageView3, "right_arrow_iv");
                imageView3.setVisibility(this.selectPosition >= this.pointVos.size() - 1 ? 4 : 0);
            } else if (i3 >= this.pointVos.size() - 1) {
                ImageView imageView4 = (ImageView) _$_findCachedViewById(R.id.right_arrow_iv);
                NullChecks.checkValueNotNull((Object) imageView4, "right_arrow_iv");
                imageView4.setVisibility(View.INVISIBLE);
                ImageView imageView5 = (ImageView) _$_findCachedViewById(R.id.left_arrow_iv);
                NullChecks.checkValueNotNull((Object) imageView5, "left_arrow_iv");
                imageView5.setVisibility(View.VISIBLE);
            } else {
                ImageView imageView6 = (ImageView) _$_findCachedViewById(R.id.right_arrow_iv);
                NullChecks.checkValueNotNull((Object) imageView6, "right_arrow_iv");
                imageView6.setVisibility(View.VISIBLE);
                ImageView imageView7 = (ImageView) _$_findCachedViewById(R.id.left_arrow_iv);
                NullChecks.checkValueNotNull((Object) imageView7, "left_arrow_iv");
                imageView7.setVisibility(View.VISIBLE);
            }
            Date date = new Date(pointVo.getTime());
            Date date2 = new Date();
            // The date label is relative to the device clock: the today text, then month and day
            // within the current year, otherwise a full date.
            if (DateHelper.isSameDay(date, date2)) {
                AppCompatTextView appCompatTextView = (AppCompatTextView) _$_findCachedViewById(R.id.date_tv);
                NullChecks.checkValueNotNull((Object) appCompatTextView, "date_tv");
                appCompatTextView.setText(getTodayTxt());
            } else if (DateHelper.isSameYear(date, date2)) {
                AppCompatTextView appCompatTextView2 = (AppCompatTextView) _$_findCachedViewById(R.id.date_tv);
                NullChecks.checkValueNotNull((Object) appCompatTextView2, "date_tv");
                appCompatTextView2.setText(getFormatMD().format(date));
            } else {
                AppCompatTextView appCompatTextView3 = (AppCompatTextView) _$_findCachedViewById(R.id.date_tv);
                NullChecks.checkValueNotNull((Object) appCompatTextView3, "date_tv");
                appCompatTextView3.setText(getFormatYMD().format(date));
            }
            AppCompatTextView appCompatTextView4 = (AppCompatTextView) _$_findCachedViewById(R.id.value_tv);
            NullChecks.checkValueNotNull((Object) appCompatTextView4, "value_tv");
            appCompatTextView4.setText(pointVo.getValueText());
        } else {
            View popupWindowLayout3 = getPopupWindowLayout();
            NullChecks.checkValueNotNull((Object) popupWindowLayout3, "popupWindowLayout");
            // GONE, so the hidden popup takes no space in the layout.
            popupWindowLayout3.setVisibility(View.GONE);
        }
    }

    public final void setSelectPosition(int position) {
        // Repeating the current index does nothing and triggers no redraw.
        if (position != this.selectPosition) {
            this.selectPosition = position;
            updatePopup();
            invalidate();
        }
    }

    /**
     * The paddings are only stored and take effect on the next draw; nothing is invalidated here.
     */
    public final void setChartPadding(float topPadding, float bottomPadding) {
        this.chartTopPadding = topPadding;
        this.chartBottomPadding = bottomPadding;
    }

    /**
     * One colour drives the value line, the dots, the selection line, the popup background and the
     * marker ring. The marker bitmap is rebuilt on every call.
     */
    public final void setColors(int color, int bgColor) {
        getContentLinePaint().setColor(color);
        getPointPaint().setColor(color);
        getBgPaint().setColor(bgColor);
        getSelectLinePaint().setColor(color);
        View popupWindowLayout = getPopupWindowLayout();
        NullChecks.checkValueNotNull((Object) popupWindowLayout, "popupWindowLayout");
        popupWindowLayout.setBackground(DrawableUtils.getRoundRectDrawable(color, getResources().getDimension(R.dimen.chart_popup_corner)));
        setSelectPointBitmap(DrawableUtils.getBitmap(DrawableUtils.getCircleDrawable((int) 4294967295L, (int) getResources().getDimension(R.dimen.chart_select_point_size), color), (int) getResources().getDimension(R.dimen.dp_8), (int) getResources().getDimension(R.dimen.dp_8)));
        postInvalidate();
    }

    /**
     * List contents are copied into this view's own lists, so later changes to the caller's lists
     * are not seen. The elements themselves are shared. The selected index is kept and re-applied
     * to the new points; if it is now out of range, the popup is hidden.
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
        updatePopup();
        postInvalidate();
    }

    /**
     * Lookups are memoized per id within this view's subtree. A null result is stored too, but
     * since it reads back as null, the id is looked up again on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
