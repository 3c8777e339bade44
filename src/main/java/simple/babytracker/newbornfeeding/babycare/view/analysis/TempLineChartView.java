/*
 * Draws a line chart whose width grows with its marker count. It shows dashed vertical lines with
 * date and time labels from markers, horizontal lines from gridLines, then a polyline with dots
 * through dataPoints and one highlighted point with an optional bitmap and value label. Positions
 * come from fractions: x is a fraction of the width less half an item, and y is one minus a
 * fraction of the plot height between the top and bottom offsets. setData copies the lists,
 * resizes the layout width and schedules a redraw. onDraw rebuilds the hit rectangles that onClick
 * tests against the touch position onTouchEvent last stored, and selectedIndex is shared by
 * setData, onClick and onDraw.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util.TypefaceCache;
import simple.babytracker.newbornfeeding.babycare.R;

public class TempLineChartView extends View implements View.OnClickListener {
    /**
     * Coordinates of the latest touch event, kept because onClick receives no position to
     * hit-test.
     */
    private float touchX;
    private float touchY;
    /**
     * Vertical insets of the plot area in pixels, set through setPadding(float, float) rather than
     * the View padding; the date and time labels are drawn inside these bands.
     */
    private float topOffset;
    private float bottomOffset;
    private float labelOffset;
    private float labelTextSize;
    private float highlightTextSize;
    private float pointDiameter;
    private float pointHitSize;
    /**
     * Width in pixels given to each marker; setData makes the view markers.size() times this wide.
     */
    private float itemWidth = 0;
    private Paint gridPaint;
    private Paint linePaint;
    private Paint pointPaint;
    private TextPaint labelPaint;
    private TextPaint valuePaint;
    private Bitmap selectPointBitmap;

    private List<TempLineAnalysisChart.TempSample> markers = new ArrayList<>();
    private List<TempLineAnalysisChart.TempLinePoint> gridLines = new ArrayList<>();

    private List<TempLineAnalysisChart.TempLineSegment> dataPoints = new ArrayList<>();

    /**
     * Tap targets rebuilt on each draw, one per data point and in the same order, so a hit's index
     * is a dataPoints index.
     */
    private List<Rect> hitRects = new ArrayList<>();
    /**
     * Point found by findUnselectedPoint during setData and read only by getUpdatePointVoX;
     * onDraw's local variable of the same name is separate.
     */
    private TempLineAnalysisChart.TempLineSegment selectedPoint = null;
    /**
     * Index of the highlighted data point; -1 or any index past the end makes onDraw pick the last
     * point and store its index here.
     */
    private int selectedIndex = -1;

    // Returns the last point of the new list whose x position is not among the current points
    private TempLineAnalysisChart.TempLineSegment findUnselectedPoint(List<TempLineAnalysisChart.TempLineSegment> list) {
        // Starts are compared as boxed Float values with exact equality. Example: current starts
        // {0.1, 0.2} and new starts {0.1, 0.2, 0.3} give the 0.3 point. With no current points the
        // new list's last point is returned, and null comes back when every start is already
        // present or the list is empty.
        Set<Float> pointSets = new HashSet<>();
        for (TempLineAnalysisChart.TempLineSegment tempLineSegment : dataPoints) {
            pointSets.add(tempLineSegment.start);
        }
        TempLineAnalysisChart.TempLineSegment unselectedPoint = null;
        for (TempLineAnalysisChart.TempLineSegment unselectedPointTemp : list) {
            if (!pointSets.contains(unselectedPointTemp.start)) {
                // There is no break, so later matches overwrite earlier ones and the last new
                // point wins.
                unselectedPoint = unselectedPointTemp;
            }
        }
        return unselectedPoint;
    }

    public TempLineChartView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        labelOffset = getResources().getDimension(R.dimen.chart_label_offset);
        pointDiameter = getResources().getDimension(R.dimen.chart_point_diameter);
        pointHitSize = getResources().getDimension(R.dimen.chart_point_hit_size);

        gridPaint = new Paint();
        gridPaint.setColor(0xFFE6E6E6);
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(getResources().getDimension(R.dimen.chart_line_thin));
        gridPaint.setStyle(Paint.Style.STROKE);
        // Dash pattern: on for the point diameter, off for the label offset, both in pixels.
        float[] pats = {getResources().getDimension(R.dimen.chart_point_diameter), getResources().getDimension(R.dimen.chart_label_offset)};
        DashPathEffect dashPathEffect = new DashPathEffect(pats, 0);
        gridPaint.setPathEffect(dashPathEffect);

        linePaint = new Paint();
        linePaint.setColor(0xFFFF9818);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(getResources().getDimension(R.dimen.chart_line_width));
        linePaint.setStyle(Paint.Style.STROKE);

        pointPaint = new Paint();
        pointPaint.setColor(0xFFFF9818);
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(getResources().getDimension(R.dimen.chart_line_thin));
        pointPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        labelTextSize = getResources().getDimension(R.dimen.chart_label_text_size);
        highlightTextSize = getResources().getDimension(R.dimen.chart_highlight_text_size);
        labelPaint = new TextPaint();
        labelPaint.setColor(0xFF92A0B1);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setTypeface(TypefaceCache.getInstance().getMediumTypeface(getContext()));

        valuePaint = new TextPaint();
        valuePaint.setColor(0xFFFF9F00);
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(getResources().getDimension(R.dimen.chart_value_text_size));
        valuePaint.setTypeface(TypefaceCache.getInstance().getBoldTypeface(getContext()));

        // Registering a click listener makes the view clickable, so the base onTouchEvent turns a
        // tap into onClick.
        setOnClickListener(this);
    }

    public void setPadding(float top, float bottom) {
        topOffset = top;
        bottomOffset = bottom;
    }

    public void setData(int selectedIndex, float itemWidth, List<TempLineAnalysisChart.TempSample> markers, List<TempLineAnalysisChart.TempLinePoint> gridLines, List<TempLineAnalysisChart.TempLineSegment> dataPoints) {
        this.selectedIndex = selectedIndex;
        this.itemWidth = itemWidth;
        this.markers.clear();
        this.markers.addAll(markers);
        this.gridLines.clear();
        this.gridLines.addAll(gridLines);
        // Must run before dataPoints is replaced, because it compares the incoming list with the
        // points currently held.
        this.selectedPoint = findUnselectedPoint(dataPoints);
        this.dataPoints.clear();
        this.dataPoints.addAll(dataPoints);
        // Needs layout params already set, as after the view is added to a parent; getLayoutParams
        // returns null otherwise. Example: 7 markers at itemWidth 80 make the view 560 px wide.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = (int) (markers.size() * itemWidth);
        setLayoutParams(layoutParams);
        postInvalidate();
    }

    public float getUpdatePointVoX() {
        if (selectedPoint == null) {
            return getWidth();
        }
        // Same x mapping as onDraw: with width 560 and itemWidth 80, start 0.5 gives 0.5 * 520 =
        // 260. Without such a point the right edge is returned.
        return selectedPoint.start * (getWidth() - itemWidth / 2f);
    }

    @Override
    public void onClick(View v) {
        int selectIndex = -1;
        // When targets overlap, the first rectangle containing the touch wins, so the lower index
        // is chosen.
        for (int i = 0; i < hitRects.size(); i++) {
            Rect rect = hitRects.get(i);
            if (rect.contains((int) touchX, (int) touchY)) {
                selectIndex = i;
                break;
            }
        }
        // A tap outside every target, or on the current point, keeps the selection and skips the
        // redraw.
        if (selectIndex >= 0 && selectIndex != this.selectedIndex) {
            this.selectedIndex = selectIndex;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewHeight = getHeight();
        int viewWidth = getWidth();

        Path verticalPath = new Path();
        // Resets the colour, because the horizontal lines drawn later leave gridPaint in the last
        // grid line's colour.
        gridPaint.setColor(0xFFE6E6E6);
        for (int i = 0; i < markers.size(); i++) {
            TempLineAnalysisChart.TempSample marker = markers.get(i);
            // Example: width 560, itemWidth 80 and value 1 give 520, half an item from the right
            // edge; value 0 gives the left edge.
            float x = marker.value * (viewWidth - itemWidth / 2f);
            if (marker.selected) {
                // A selected marker is stroked at once in its own colour, then grey is restored so
                // the batched path drawn after the loop stays grey.
                gridPaint.setColor(0xFFFF6699);
                canvas.drawLine(x, topOffset, x, viewHeight - bottomOffset, gridPaint);
                gridPaint.setColor(0xFFE6E6E6);
            } else {
                // Unselected markers are gathered into one path and stroked once after the loop.
                verticalPath.moveTo(x, topOffset);
                verticalPath.lineTo(x, viewHeight - bottomOffset);
            }
            if (i != 0) {
                float labelWidth = labelPaint.measureText(marker.date);
                canvas.drawText(marker.date, x - (labelWidth / 2f), viewHeight - labelOffset, labelPaint);
                if (!TextUtils.isEmpty(marker.time)) {
                    labelWidth = labelPaint.measureText(marker.time);
                    // The time goes above the plot area in the highlight colour and size; both are
                    // restored afterwards so later dates keep the normal style.
                    labelPaint.setColor(0xFFFF6699);
                    labelPaint.setTextSize(highlightTextSize);
                    canvas.drawText(marker.time, x - (labelWidth / 2f), topOffset - labelOffset, labelPaint);
                    labelPaint.setTextSize(labelTextSize);
                    labelPaint.setColor(0xFF92A0B1);
                }
            }
        }
        canvas.drawPath(verticalPath, gridPaint);

        float availableHeight = getHeight() - topOffset - bottomOffset;
        for (TempLineAnalysisChart.TempLinePoint gridLine : gridLines) {
            // Ratio 0 maps to the bottom of the plot area and 1 to the top; with availableHeight
            // 200, ratio 0.25 gives 150 before topOffset is added.
            float y = (1f - gridLine.ratio);
            y = y * availableHeight;
            // Only lines with hidden set are stroked, each in its own colour across the full
            // width.
            if (gridLine.hidden) {
                gridPaint.setColor(gridLine.color);
                canvas.drawLine(0, y + topOffset, getWidth(), y + topOffset, gridPaint);
            }
        }

        Path path = new Path();
        Path points = new Path();
        hitRects.clear();
        // Highlighted point coordinates

        Point selectedPoint = null;
        String selectedLabel = null;
        for (int i = 0; i < dataPoints.size(); i++) {
            TempLineAnalysisChart.TempLineSegment dataPoint = dataPoints.get(i);
            // start is the horizontal fraction and end the vertical one, mapped the same way as
            // markers and grid lines.
            float x = dataPoint.start * (viewWidth - itemWidth / 2f);
            float y = (1f - dataPoint.end);
            y = y * availableHeight + topOffset;
            points.addOval(x - pointDiameter / 2f, y - pointDiameter / 2f, x + pointDiameter / 2f, y + pointDiameter / 2f, Path.Direction.CCW);
            hitRects.add(new Rect((int) (x - pointHitSize / 2f), (int) (y - pointHitSize / 2f), (int) (x + pointHitSize / 2f), (int) (y + pointHitSize / 2f)));

            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            // Picks the point at selectedIndex, or the last point when none matched earlier.
            // Example: with 5 points and selectedIndex -1, i = 4 is chosen and selectedIndex
            // becomes 4; with selectedIndex 2, point 2 is chosen and i = 4 is skipped.
            if ((selectedIndex == i) || ((i >= (dataPoints.size() - 1)) && (selectedPoint == null))) {
                selectedPoint = new Point((int) x, (int) y);
                selectedLabel = dataPoint.label;
                selectedIndex = i;
            }
        }

        canvas.drawPath(path, linePaint);
        canvas.drawPath(points, pointPaint);

        if (selectedPoint != null && selectPointBitmap != null) {
            // The bitmap is centred on the highlighted point.
            canvas.drawBitmap(selectPointBitmap, selectedPoint.x - selectPointBitmap.getWidth() / 2f, selectedPoint.y - selectPointBitmap.getHeight() / 2f, new Paint());
        }
        if (selectedPoint != null && !TextUtils.isEmpty(selectedLabel)) {
            float labelWidth = valuePaint.measureText(selectedLabel);
            // The value label is centred horizontally, five label offsets above the point.
            canvas.drawText(selectedLabel, selectedPoint.x - labelWidth / 2f, selectedPoint.y - labelOffset * 5, this.valuePaint);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stored before the base class handles the event, so the release position is in place when
        // the base class fires the click.
        touchX = event.getX();
        touchY = event.getY();
        return super.onTouchEvent(event);
    }

    public void setSelectPointBitmap(Bitmap bitmap) {
        this.selectPointBitmap = bitmap;
    }
}
