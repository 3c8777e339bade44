/*
 * Draws a horizontally sized line chart of temperature readings: vertical grid lines with labels
 * at time markers, horizontal guide lines, the data points joined by a line, and one selected
 * point marked with a bitmap and its value text. setData copies the markers, guide lines and
 * points, sets the view width to marker count times column width, and records the newest point for
 * getUpdatePointVoX. onTouchEvent stores the last touch position, and onClick tests it against hit
 * squares that onDraw rebuilds on every pass; a hit on a different point changes selectedIndex and
 * redraws. Every x is (width - columnWidth / 2) * xRatio, and every y lies (1 - yRatio) of the way
 * down the band between the top and bottom padding.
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
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import simple.babytracker.newbornfeeding.babycare.R;
import unnamed.FontHelper;

public class TempLineContentAnalysisChart extends View implements View.OnClickListener {

    private float labelMargin;
    private float labelTextSize;
    private float highlightTextSize;
    private float pointDiameter;
    private float hitSize;

    private float topPadding;
    private float bottomPadding;

    /**
     * Width given to each time marker; setData sizes the view with it, and subtracting half of it
     * before scaling means xRatio 1 lands half a column short of the right edge.
     */
    private float columnWidth = 0;

    /**
     * Last touch position from onTouchEvent; onClick receives no coordinates, so it depends on
     * these having been set by the touch that produced the click.
     */
    private float touchX;
    private float touchY;

    private Paint gridPaint;
    private Paint linePaint;
    private Paint pointPaint;

    private TextPaint labelPaint;
    private TextPaint highlightPaint;

    private List<TempLineAnalysisChart.TimeMarker> timeMarkers = new ArrayList<>();
    private List<TempLineAnalysisChart.GuideLine> guideLines = new ArrayList<>();
    private List<TempLineAnalysisChart.DataPoint> dataPoints = new ArrayList<>();
    /**
     * One square per data point in the same order as dataPoints, rebuilt in onDraw; it is empty
     * before the first draw, so an earlier click selects nothing.
     */
    private List<Rect> hitRects = new ArrayList<>();

    private TempLineAnalysisChart.DataPoint latestPoint = null;
    /**
     * -1 means no choice yet; onDraw then falls back to the last point and writes that index back
     * here.
     */
    private int selectedIndex = -1;

    private Bitmap selectPointBitmap;

    public TempLineContentAnalysisChart(Context context) {
        super(context);
        init();
    }

    public TempLineContentAnalysisChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TempLineContentAnalysisChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        labelMargin = getResources().getDimension(R.dimen.feed_view_line_temp_content_label_margin);
        pointDiameter = getResources().getDimension(R.dimen.line_analysis_chart_point_diameter);
        hitSize = getResources().getDimension(R.dimen.line_analysis_chart_point_hit_size);

        gridPaint = new Paint();
        gridPaint.setColor(0xFFE6E6E6);
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(getResources().getDimension(R.dimen.line_analysis_chart_grid_width));
        gridPaint.setStyle(Paint.Style.STROKE);
        // The dash pattern reuses the point diameter as dash length and the label margin as the
        // gap.
        DashPathEffect effect = new DashPathEffect(new float[]{getResources().getDimension(R.dimen.line_analysis_chart_point_diameter),
                getResources().getDimension(R.dimen.feed_view_line_temp_content_label_margin)}, 0);
        gridPaint.setPathEffect(effect);

        linePaint = new Paint();
        linePaint.setColor(0xFFFF9818);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(getResources().getDimension(R.dimen.line_analysis_chart_line_width));
        linePaint.setStyle(Paint.Style.STROKE);

        pointPaint = new Paint();
        pointPaint.setColor(0xFFFF9818);
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(getResources().getDimension(R.dimen.line_analysis_chart_grid_width));
        pointPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        labelTextSize = getResources().getDimension(R.dimen.cm_chart_label_font);
        highlightTextSize = getResources().getDimension(R.dimen.cm_chart_label_font_highlight);

        labelPaint = new TextPaint();
        labelPaint.setColor(0xFF92A0B1);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setTypeface(FontHelper.getInstance().getLightTypeface(getContext()));

        highlightPaint = new TextPaint();
        highlightPaint.setColor(0xFFFF9F00);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setTextSize(getResources().getDimension(R.dimen.cm_chart_label_font_bold));
        highlightPaint.setTypeface(FontHelper.getInstance().getMediumTypeface(getContext()));

        setOnClickListener(this);
    }

    public void setVerticalPadding(float topPadding, float bottomPadding) {
        this.topPadding = topPadding;
        this.bottomPadding = bottomPadding;
    }

    public void setSelectPointBitmap(Bitmap bitmap) {
        this.selectPointBitmap = bitmap;
    }

    /**
     * selectIndex may be -1 or out of range, in which case onDraw selects the last point. The view
     * must already have layout params, because their width is overwritten here.
     */
    public void setData(int selectIndex,
                        float columnWidth, List<TempLineAnalysisChart.TimeMarker> limeLabels,
                        List<TempLineAnalysisChart.GuideLine> guideLineList,
                        List<TempLineAnalysisChart.DataPoint> dataPoints) {
        this.selectedIndex = selectIndex;
        this.columnWidth = columnWidth;
        this.timeMarkers.clear();
        this.timeMarkers.addAll(limeLabels);
        this.guideLines.clear();
        this.guideLines.addAll(guideLineList);
        // Must run before dataPoints is replaced, since the newest point is found by comparing
        // against the previous points.
        latestPoint = findNewPoint(dataPoints);
        this.dataPoints.clear();
        this.dataPoints.addAll(dataPoints);

        ViewGroup.LayoutParams params = getLayoutParams();
        // For example 7 markers with a column width of 40 px give a width of 280 px.
        params.width = (int) (limeLabels.size() * columnWidth);
        setLayoutParams(params);
        postInvalidate();
    }

    // Returns the last point whose x position is not among the current points.
    private TempLineAnalysisChart.DataPoint findNewPoint(List<TempLineAnalysisChart.DataPoint> newPoints) {
        // Points are matched by exact float equality of xRatio, so a point whose x shifted
        // slightly counts as new.
        Set<Float> oldPoint = new HashSet<>();
        for (TempLineAnalysisChart.DataPoint point : dataPoints) {
            oldPoint.add(point.xRatio);
        }

        TempLineAnalysisChart.DataPoint newPoint = null;
        // The loop runs to the end so the last unmatched point wins; on the first call every point
        // is unmatched, and if all x values existed before the result is null.
        for (TempLineAnalysisChart.DataPoint point : newPoints) {
            if (!oldPoint.contains(point.xRatio)) {
                newPoint = point;
            }
        }

        return newPoint;
    }

    /**
     * Uses the same x formula as onDraw: with width 280, column width 40 and xRatio 0.5 it returns
     * 260 * 0.5 = 130. With no new point it returns the full width.
     */
    public float getUpdatePointVoX() {
        if (latestPoint == null) {
            return getWidth();
        }
        return (getWidth() - columnWidth / 2f) * latestPoint.xRatio;
    }

    @Override
    public void onClick(View v) {
        // The first square containing the touch wins, so where squares overlap the lower index is
        // chosen.
        int temSelectedIndex = -1;
        for (int i = 0; i < hitRects.size(); i++) {
            if (hitRects.get(i).contains((int) touchX, (int) touchY)) {
                temSelectedIndex = i;
                break;
            }
        }
        // A miss or a tap on the already selected point changes nothing and skips the redraw.
        if (temSelectedIndex >= 0 && temSelectedIndex != selectedIndex) {
            selectedIndex = temSelectedIndex;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        float labelY;

        Path gridPath = new Path();
        // Reset each pass because highlighted markers and guide lines change this paint's color.
        gridPaint.setColor(0xFFE6E6E6);
        for (int i = 0; i < timeMarkers.size(); i++) {
            TempLineAnalysisChart.TimeMarker limeLabel = timeMarkers.get(i);
            float x = (width - columnWidth / 2f) * limeLabel.xRatio;
            // Highlighted markers get an immediate pink line; the rest are gathered into one path
            // drawn once after the loop.
            if (limeLabel.highlight) {
                gridPaint.setColor(0xFFFF6699);
                canvas.drawLine(x, topPadding, x, height - bottomPadding, gridPaint);
                gridPaint.setColor(0xFFE6E6E6);
            } else {
                gridPath.moveTo(x, topPadding);
                gridPath.lineTo(x, height - bottomPadding);
            }

            // The first marker gets a grid line but no labels.
            if (i == 0) {
                continue;
            }

            float textWidth = labelPaint.measureText(limeLabel.text);
            labelY = height - labelMargin;
            canvas.drawText(limeLabel.text, x - textWidth / 2f, labelY, labelPaint);

            // The top text switches the label paint to pink and the larger size, then restores
            // both so later labels keep the normal style.
            if (!TextUtils.isEmpty(limeLabel.topText)) {
                textWidth = labelPaint.measureText(limeLabel.topText);
                labelY = topPadding - labelMargin;
                labelPaint.setColor(0xFFFF6699);
                labelPaint.setTextSize(highlightTextSize);
                canvas.drawText(limeLabel.topText, x - textWidth / 2f, labelY, labelPaint);
                labelPaint.setTextSize(labelTextSize);
                labelPaint.setColor(0xFF92A0B1);
            }
        }
        canvas.drawPath(gridPath, gridPaint);

        // For height 300 with paddings 20 and 40 this is 240.
        float availableHeight = getHeight() - topPadding - bottomPadding;
        for (TempLineAnalysisChart.GuideLine guideLine : guideLines) {
            // Flipped so yRatio 1 is the top: yRatio 0.25 with the numbers above gives 20 + 0.75 *
            // 240 = 200.
            float y = 1 - guideLine.yRatio;
            // Guide lines use the dashed grid paint with their own color; the color left behind is
            // reset at the start of the next draw.
            if (guideLine.visible) {
                gridPaint.setColor(guideLine.color);
                canvas.drawLine(0, topPadding + y * availableHeight, getWidth(), topPadding + y * availableHeight, gridPaint);
            }
        }

        Path linePath = new Path();
        Path pointPath = new Path();
        // Cleared here so each square's index matches the current dataPoints.
        hitRects.clear();

        String selectedVal = null;
        Point selectedPoint = null;
        for (int i = 0; i < dataPoints.size(); i++) {
            TempLineAnalysisChart.DataPoint dataPoint = dataPoints.get(i);
            float x = (width - columnWidth / 2f) * dataPoint.xRatio;
            float y = topPadding + (1 - dataPoint.yRatio) * availableHeight;
            pointPath.addOval(x - pointDiameter / 2f, y - pointDiameter / 2f, x + pointDiameter / 2f, y + pointDiameter / 2f, Path.Direction.CCW);
            // A square of side hitSize centred on the point, with edges truncated to int.
            hitRects.add(new Rect((int) (x - hitSize / 2f), (int) (y - hitSize / 2f), (int) (x + hitSize / 2f), (int) (y + hitSize / 2f)));
            if (i == 0) {
                linePath.moveTo(x, y);
            } else {
                linePath.lineTo(x, y);
            }

            // Selects the point matching selectedIndex, or the last point when nothing matched
            // earlier, so -1 or an out-of-range index falls back to the last point. With no data
            // points nothing is selected.
            if (selectedIndex == i || (i >= dataPoints.size() - 1 && selectedPoint == null)) {
                selectedPoint = new Point((int) x, (int) y);
                selectedVal = dataPoint.text;
                selectedIndex = i;
            }
        }
        canvas.drawPath(linePath, linePaint);
        canvas.drawPath(pointPath, pointPaint);

        // The bitmap is centred on the point and the value text sits five label margins above it.
        if (selectedPoint != null) {
            if (selectPointBitmap != null) {
                canvas.drawBitmap(selectPointBitmap, selectedPoint.x - selectPointBitmap.getWidth() / 2f, selectedPoint.y - selectPointBitmap.getHeight() / 2f, new Paint());
            }
            if (!TextUtils.isEmpty(selectedVal)) {
                float textWidth = highlightPaint.measureText(selectedVal);
                labelY = selectedPoint.y - labelMargin * 5;
                canvas.drawText(selectedVal, selectedPoint.x - textWidth / 2f, labelY, highlightPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Position is stored before calling super, whose click handling calls onClick, so onClick
        // reads the coordinates of this touch.
        touchX = event.getX();
        touchY = event.getY();
        return super.onTouchEvent(event);
    }
}
