/*
 * Draws a scrollable line chart behind a fixed horizontal axis. The outer layout keeps a left
 * margin of axisMargin for labels and places a HorizontalScrollView to its right, holding a
 * TempLineChartView whose width is one column per sample. Horizontal reference lines for each
 * TempLinePoint are drawn by this layout across its full width before its children are drawn, so
 * the scrolling chart is drawn over them while the labels stay put. setData stores the reference
 * points, resizes and fills the content view, and scrolls toward the content view's update point
 * only the first time it is called.
 */
package simple.babytracker.newbornfeeding.babycare.view.analysis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import app.util.TypefaceCache;
import simple.babytracker.newbornfeeding.babycare.R;

public class TempLineAnalysisChart extends LinearLayout {

    private TextPaint labelPaint;
    private Paint linePaint, dashPaint;
    /**
     * topMargin and bottomMargin bound the plotting height used both here and, through setPadding,
     * in the content view; columnWidth is the width given to each sample.
     */
    private float axisMargin, topMargin, bottomMargin, labelOffset, columnWidth;
    private TempLineChartView contentView;
    private HorizontalScrollView scrollView;
    private List<TempLinePoint> points = new ArrayList<>();
    /**
     * Set by the first setData call, so later calls leave the user's scroll position alone.
     */
    private boolean initialScrolled = false;

    public TempLineAnalysisChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        axisMargin = getResources().getDimension(R.dimen.chart_analysis_axis_margin);
        topMargin = getResources().getDimension(R.dimen.time_column_top_full);
        bottomMargin = getResources().getDimension(R.dimen.time_column_bottom_full);
        labelOffset = getResources().getDimension(R.dimen.chart_analysis_actor_text_offset);
        columnWidth = getResources().getDimension(R.dimen.time_column_top_full);

        labelPaint = new TextPaint();
        labelPaint.setColor(0xFF92A0B1);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(getResources().getDimension(R.dimen.small_text_size));
        labelPaint.setTypeface(TypefaceCache.getInstance().getMediumTypeface(getContext()));

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(getResources().getDimension(R.dimen.text_size_small_times));
        linePaint.setStyle(Paint.Style.STROKE);

        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStrokeWidth(getResources().getDimension(R.dimen.text_size_small_times));
        dashPaint.setStyle(Paint.Style.STROKE);
        DashPathEffect e = new DashPathEffect(new float[]{
                getResources().getDimension(R.dimen.dash_line_length),
                getResources().getDimension(R.dimen.chart_analysis_actor_text_offset)
        }, 0);
        dashPaint.setPathEffect(e);

        setHorizontalGravity(Gravity.NO_GRAVITY);

        Context context = getContext();
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
                .MATCH_PARENT);
        // The left margin keeps the scroll view clear of the axis labels drawn in dispatchDraw.
        params.leftMargin = (int) axisMargin;
        scrollView.setLayoutParams(params);

        Context scrollContext = getContext();
        LinearLayout scrollContent = new LinearLayout(scrollContext);
        scrollContent.setHorizontalGravity(Gravity.NO_GRAVITY);

        Context contentViewContext = getContext();
        contentView = new TempLineChartView(contentViewContext);
        contentView.setPadding(topMargin, bottomMargin);

        LayoutParams childParas = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(childParas);

        scrollContent.addView(contentView);

        FrameLayout.LayoutParams scrollChildParas = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        scrollView.addView(scrollContent, scrollChildParas);
        addView(scrollView);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // ratio 0 maps to the bottom of the plotting area and 1 to its top. Example: height 400,
        // topMargin 40, bottomMargin 60 gives h = 300, so ratio 0.25 sits at y = 40 + 300 × 0.75 =
        // 265.
        float h = getHeight() - topMargin - bottomMargin;

        for (TempLinePoint point : points) {
            float hs = (1 - point.ratio);

            if (!TextUtils.isEmpty(point.label)) {
                float width = labelPaint.measureText(point.label);
                // Each label is centred within the axis margin and lowered by labelOffset from its
                // line's y.
                canvas.drawText(point.label, (axisMargin - width) / 2, h * hs + labelOffset +
                                topMargin,
                        labelPaint);
            }
            // A hidden point still shows its label but draws no line.
            if (!point.hidden) {
                linePaint.setColor(point.color);
                float lxStart = axisMargin, y = topMargin + h * hs;
                float lxEnd = getWidth();
                canvas.drawLine(lxStart, y, lxEnd, y, linePaint);
            }
        }
        // Children are drawn last, so the scroll view's content covers the reference lines where
        // the two overlap.
        super.dispatchDraw(canvas);
    }

    public void setData(final List<TempSample> datas,
                        List<TempLinePoint> points,
                        final List<TempLineSegment> segments, final int selectIndex) {

        this.points.clear();
        this.points.addAll(points);


        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // Example: 30 samples at 48 px per column make the content 1440 px wide, which the scroll
        // view can then scroll across.
        params.width = (int) (datas.size() * columnWidth);
        contentView.setLayoutParams(params);

        contentView.setData(selectIndex, columnWidth, datas, points, segments);

        postInvalidate();

        // The scroll is queued on the content view rather than done at once, so it reads the
        // content view's update point after this update has been handed to it.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                if (scrollView != null) {

                    int scrollTo = (int) contentView.getUpdatePointVoX();
                    if (!initialScrolled) {
                        initialScrolled = true;
                        // With segments, the update point is left four columns in from the left
                        // edge; without them, it is placed at the right edge by subtracting this
                        // layout's width. Example: x = 1200 and columnWidth = 48 scroll to 1008.
                        if (segments.size() > 0) {
                            scrollView.smoothScrollTo((int) (scrollTo - 4 * columnWidth), 0);
                        } else {
                            scrollView.smoothScrollTo(scrollTo - getWidth(), 0);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setSelectPointBitmap(Bitmap selectPointBitmap) {
        if (contentView != null) contentView.setSelectPointBitmap(selectPointBitmap);
    }

    public static class TempSample {
        public float value;
        public String time;
        public boolean selected;

        public String date;
    }

    public static class TempLineSegment {
        public String label;
        public float start, end;
    }

    /**
     * ratio is the line's height as a fraction of the plotting area measured from its bottom,
     * label is drawn in the axis margin, color is the line's stroke color, and hidden removes only
     * the line.
     */
    public static class TempLinePoint {
        public float ratio;
        public String label;
        public int color;
        public boolean hidden = false;
    }
}
