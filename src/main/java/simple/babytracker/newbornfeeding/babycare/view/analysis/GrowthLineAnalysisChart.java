/*
 * Draws a line chart as a LinearLayout: a GrowthLineChartView child fills it, shifted right by a
 * left margin, and this container paints the Y-axis labels into that margin before the child
 * draws. The margins, the label offset, the text paint and the child chart are each built lazily
 * from resources on first access. The constructor assigns all of them before initView adds the
 * child, because adding it forces the child and its margins to load. setData keeps its own copy of
 * the Y-line list for drawing labels and forwards all four lists to the child, and a click on the
 * container clears the child's selection.
 */
package simple.babytracker.newbornfeeding.babycare.view.analysis;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import kotlin.Lazy;
import kotlin.LazyKt;

import app.text.StringDecoder;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.util.TypefaceCache;
import simple.babytracker.newbornfeeding.babycare.R;

public final class GrowthLineAnalysisChart extends LinearLayout {

    private final Lazy marginBottomLazy;
    private final Lazy marginStartLazy;
    private final Lazy marginTopLazy;
    private final Lazy textOffsetLazy;
    private final Lazy textPaintLazy;
    private final Lazy contentChartLazy;
    /**
     * Y-axis entries read by dispatchDraw and refilled by setData; the list is owned here, but its
     * elements are the caller's objects.
     */
    private final ArrayList<YLineVo> yLineVos;

    public GrowthLineAnalysisChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        GrowthLineAnalysisChart growthLineAnalysisChart = this;
        this.marginStartLazy = LazyKt.lazy(() -> loadMarginStart(growthLineAnalysisChart));
        this.marginTopLazy = LazyKt.lazy(() -> loadMarginTop(growthLineAnalysisChart));
        this.marginBottomLazy = LazyKt.lazy(() -> loadMarginBottom(growthLineAnalysisChart));
        this.textOffsetLazy = LazyKt.lazy(() -> loadTextOffset(growthLineAnalysisChart));
        this.textPaintLazy = LazyKt.lazy(() -> createTextPaint(growthLineAnalysisChart));
        this.contentChartLazy = LazyKt.lazy(() -> createContentChart(growthLineAnalysisChart));
        this.yLineVos = new ArrayList();
        // Must run after every Lazy above is assigned: initView reads contentChartLazy, whose
        // initializer in turn reads the margin Lazies.
        initView();
    }

    /**
     * Lazy getters: each value is computed once on its first call and reused after that.
     */
    private final GrowthLineChartView getGrowthLineContentAnalysisChart() {
        return (GrowthLineChartView) this.contentChartLazy.getValue();
    }

    private final float getMarginBottom() {
        return ((Number) this.marginBottomLazy.getValue()).floatValue();
    }

    private final float getMarginStart() {
        return ((Number) this.marginStartLazy.getValue()).floatValue();
    }

    private final float getMarginTop() {
        return ((Number) this.marginTopLazy.getValue()).floatValue();
    }

    private final float getTextOffset() {
        return ((Number) this.textOffsetLazy.getValue()).floatValue();
    }

    private final TextPaint getTextPaint() {
        return (TextPaint) this.textPaintLazy.getValue();
    }

    /**
     * Builds the child chart once, on the first call of getGrowthLineContentAnalysisChart. It gets
     * the same top and bottom values that dispatchDraw subtracts from the height, and it fills the
     * parent both ways (-1 is MATCH_PARENT). Its left margin, truncated to whole pixels, leaves
     * the column where the Y labels are centered.
     */
    private static final GrowthLineChartView createContentChart(GrowthLineAnalysisChart growthLineAnalysisChart) {
        Context context = growthLineAnalysisChart.getContext();
        Intrinsics.checkNotNullExpressionValue(context, StringDecoder.decode("", ""));
        GrowthLineChartView analysisChart = new GrowthLineChartView(context);
        analysisChart.setVerticalPadding(growthLineAnalysisChart.getMarginTop(), growthLineAnalysisChart.getMarginBottom());
        LayoutParams layoutParams = new LayoutParams(-1, -1);
        layoutParams.leftMargin = (int) growthLineAnalysisChart.getMarginStart();
        analysisChart.setLayoutParams(layoutParams);
        return analysisChart;
    }

    private final void initView() {
        GrowthLineAnalysisChart growthLineAnalysisChart = this;
        // Clicks delivered to the container call deselectAll on the child chart.
        setOnClickListener(v -> onChartClick(growthLineAnalysisChart, v));
        setHorizontalGravity(0);
        // Children may draw past their own bounds instead of being clipped at the container's
        // edges.
        setClipChildren(false);
        addView(getGrowthLineContentAnalysisChart());
    }

    private static final void onChartClick(GrowthLineAnalysisChart growthLineAnalysisChart, View v) {
        growthLineAnalysisChart.deselectAll();
    }

    private static final float loadMarginBottom(GrowthLineAnalysisChart growthLineAnalysisChart) {
        return growthLineAnalysisChart.getResources().getDimension(R.dimen.growth_chart_padding_left);
    }

    private static final float loadMarginStart(GrowthLineAnalysisChart growthLineAnalysisChart) {
        return growthLineAnalysisChart.getResources().getDimension(R.dimen.growth_chart_padding_top);
    }

    private static final float loadMarginTop(GrowthLineAnalysisChart growthLineAnalysisChart) {
        return growthLineAnalysisChart.getResources().getDimension(R.dimen.spacing_medium);
    }

    private static final float loadTextOffset(GrowthLineAnalysisChart growthLineAnalysisChart) {
        return growthLineAnalysisChart.getResources().getDimension(R.dimen.chart_label_offset);
    }

    /**
     * Label paint: anti-aliased, with a fixed color, a size from chart_highlight_text_size and the
     * cached medium typeface. measureText in dispatchDraw relies on these settings to center each
     * label.
     */
    private static final TextPaint createTextPaint(GrowthLineAnalysisChart growthLineAnalysisChart) {
        TextPaint p = new TextPaint();
        p.setColor(-7167823);
        p.setAntiAlias(true);
        p.setTextSize(growthLineAnalysisChart.getResources().getDimension(R.dimen.chart_highlight_text_size));
        p.setTypeface(TypefaceCache.getInstance().getMediumTypeface(growthLineAnalysisChart.getContext()));
        return p;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // Plot height between the top and bottom margins. For example, a 500 px view with a 20 px
        // top margin and a 30 px bottom margin gives h = 450.
        float h = (((float) getHeight()) - getMarginTop()) - getMarginBottom();

        for (YLineVo vo : this.yLineVos) {
            // yScale runs upward from the bottom (0 at the bottom, 1 at the top), so it is flipped
            // into a downward fraction. yScale 0.8 gives lineY 0.2, and with the numbers above the
            // baseline lands at 20 + 0.2 × 450 = 110 px, plus the text offset.
            float lineY = 1 - vo.getYScale();
            if (!TextUtils.isEmpty(vo.getText())) {
                float textWidth = getTextPaint().measureText(vo.getText());
                // x centers the label inside the left margin: a 60 px margin and a 20 px wide
                // label start the text at 20.
                canvas.drawText(vo.getText(), (getMarginStart() - textWidth) / ((float) 2), getTextOffset() + (lineY * h) + getMarginTop(), getTextPaint());
            }
        }

        // Labels are painted first, so anything the child draws in the same area covers them.
        super.dispatchDraw(canvas);
    }

    public final void deselectAll() {
        // -1 is passed as the no-selection index.
        getGrowthLineContentAnalysisChart().setSelectedIndex(-1);
    }

    public final void setLineColors(int preMonth, int nextMonth) {
        getGrowthLineContentAnalysisChart().applyTheme(preMonth, nextMonth);
    }

    /**
     * All four lists must be non-null. Only the Y list is copied here; the child receives the
     * caller's list objects, and postInvalidate queues a redraw so the new labels appear.
     */
    public final void setData(List<XLineVo> xLineVoList, List<YLineVo> yLineVoList, List<PointVo> pointVoList, List<GrowthChart.GrowthData> growthBgDataVos) {
        Intrinsics.checkNotNullParameter(xLineVoList, "xLineVoList");
        Intrinsics.checkNotNullParameter(yLineVoList, "yLineVoList");
        Intrinsics.checkNotNullParameter(pointVoList, "pointVoList");
        Intrinsics.checkNotNullParameter(growthBgDataVos, "growthBgDataVos");
        this.yLineVos.clear();
        this.yLineVos.addAll(yLineVoList);
        getGrowthLineContentAnalysisChart().setData(xLineVoList, yLineVoList, pointVoList, growthBgDataVos);
        postInvalidate();
    }

    /**
     * Value holder for one plotted point: label text, time, and position as x and y fractions.
     * equals and hashCode use all four fields.
     */
    public static final class PointVo {
        private String text;
        private long time;
        private float xScale;
        private float yScale;

        public PointVo() {
            // Mask 15 sets bits 1, 2, 4 and 8, so every argument takes its default: empty text,
            // zero time and zero scales.
            this(null, 0L, 0.0f, 0.0f, 15, null);
        }

        public final String getText() {
            return this.text;
        }

        public final long getTime() {
            return this.time;
        }

        public final float getXScale() {
            return this.xScale;
        }

        public final float getYScale() {
            return this.yScale;
        }

        /**
         * Setters throw on null, and every constructor path goes through the checked four-argument
         * one, so text is never null.
         */
        public final void setText(String text) {
            Intrinsics.checkNotNullParameter(text, "<set-?>");
            this.text = text;
        }

        public final void setTime(long time) {
            this.time = time;
        }

        public final void setXScale(float xScale) {
            this.xScale = xScale;
        }

        public final void setYScale(float yScale) {
            this.yScale = yScale;
        }

        public PointVo(String text, long time, float xScale, float yScale) {
            Intrinsics.checkNotNullParameter(text, StringDecoder.decode("", ""));
            this.text = text;
            this.time = time;
            this.xScale = xScale;
            this.yScale = yScale;
        }

        /**
         * Each set mask bit replaces one argument with its default (1 text, 2 time, 4 xScale, 8
         * yScale). The marker argument is ignored.
         */
        public PointVo(String text, long time, float xScale, float yScale, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? "" : text, (mask & 2) != 0 ? 0L : time, (mask & 4) != 0 ? 0.0f : xScale, (mask & 8) != 0 ? 0.0f : yScale);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof PointVo)) {
                return false;
            }
            PointVo that = (PointVo) other;
            if (!Intrinsics.areEqual(this.text, that.text)) {
                return false;
            }
            if (this.time != that.time) {
                return false;
            }
            // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This keeps
            // equals consistent with Float.hashCode.
            if (Float.compare(this.xScale, that.xScale) != 0) {
                return false;
            }
            return Float.compare(this.yScale, that.yScale) == 0;
        }

        @Override
        public int hashCode() {
            return ((this.text.hashCode() * 31 + Long.hashCode(this.time)) * 31 + Float.hashCode(this.xScale)) * 31 + Float.hashCode(this.yScale);
        }

        @Override
        public String toString() {
            return "PointVo(text=" + this.text + ", time=" + this.time + ", xScale=" + this.xScale + ", yScale=" + this.yScale + ")";
        }
    }

    /**
     * Value holder for one vertical grid line: bottom and top label text, an x fraction and the
     * isHightShowLine flag. It uses the same default-mask scheme, with false as the flag's
     * default.
     */
    public static final class XLineVo {
        private String text;
        private String topText;
        private float xScale;
        private boolean isHightShowLine;

        public XLineVo() {
            this(null, null, 0.0f, false, 15, null);
        }

        public final String getText() {
            return this.text;
        }

        public final String getTopText() {
            return this.topText;
        }

        public final float getXScale() {
            return this.xScale;
        }

        public final boolean isHightShowLine() {
            return this.isHightShowLine;
        }

        public final void setHightShowLine(boolean hightShowLine) {
            this.isHightShowLine = hightShowLine;
        }

        public final void setText(String text) {
            Intrinsics.checkNotNullParameter(text, "<set-?>");
            this.text = text;
        }

        public final void setTopText(String topText) {
            Intrinsics.checkNotNullParameter(topText, "<set-?>");
            this.topText = topText;
        }

        public final void setXScale(float xScale) {
            this.xScale = xScale;
        }

        public XLineVo(String text, String topText, float xScale, boolean hightShowLine) {
            Intrinsics.checkNotNullParameter(text, StringDecoder.decode("", ""));
            Intrinsics.checkNotNullParameter(topText, StringDecoder.decode("", ""));
            this.text = text;
            this.topText = topText;
            this.xScale = xScale;
            this.isHightShowLine = hightShowLine;
        }

        public XLineVo(String text, String topText, float xScale, boolean hightShowLine, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? "" : text, (mask & 2) != 0 ? "" : topText, (mask & 4) != 0 ? 0.0f : xScale, (mask & 8) != 0 ? false : hightShowLine);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof XLineVo)) {
                return false;
            }
            XLineVo that = (XLineVo) other;
            if (!Intrinsics.areEqual(this.text, that.text)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.topText, that.topText)) {
                return false;
            }
            if (Float.compare(this.xScale, that.xScale) != 0) {
                return false;
            }
            return this.isHightShowLine == that.isHightShowLine;
        }

        @Override
        public int hashCode() {
            return ((this.text.hashCode() * 31 + this.topText.hashCode()) * 31 + Float.hashCode(this.xScale)) * 31 + Boolean.hashCode(this.isHightShowLine);
        }

        @Override
        public String toString() {
            return "XLineVo(text=" + this.text + ", topText=" + this.topText + ", xScale=" + this.xScale + ", isHightShowLine=" + this.isHightShowLine + ")";
        }
    }

    /**
     * One Y-axis label: the text drawn by dispatchDraw and its height as a fraction of the plot,
     * with 0 at the bottom edge. Labels with empty text are skipped when drawing.
     */
    public static final class YLineVo {
        private String text;
        private float yScale;

        public YLineVo() {
            // Mask 3 sets both bits, so the text defaults to empty and the scale to zero.
            this(null, 0.0f, 3, null);
        }

        public final String getText() {
            return this.text;
        }

        public final float getYScale() {
            return this.yScale;
        }

        public final void setText(String text) {
            Intrinsics.checkNotNullParameter(text, "<set-?>");
            this.text = text;
        }

        public final void setYScale(float yScale) {
            this.yScale = yScale;
        }

        public YLineVo(String text, float yScale) {
            Intrinsics.checkNotNullParameter(text, StringDecoder.decode("", ""));
            this.text = text;
            this.yScale = yScale;
        }

        public YLineVo(String text, float yScale, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? "" : text, (mask & 2) != 0 ? 0.0f : yScale);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof YLineVo)) {
                return false;
            }
            YLineVo that = (YLineVo) other;
            if (!Intrinsics.areEqual(this.text, that.text)) {
                return false;
            }
            return Float.compare(this.yScale, that.yScale) == 0;
        }

        @Override
        public int hashCode() {
            return this.text.hashCode() * 31 + Float.hashCode(this.yScale);
        }

        @Override
        public String toString() {
            return "YLineVo(text=" + this.text + ", yScale=" + this.yScale + ")";
        }
    }
}
