/*
 * Draws a 24-row hour grid: dashed lines on the left edge, optionally on the right edge, and along
 * the top of each hour row, followed by one solid line along the bottom. Both paints share stroke
 * width and color, and differ only in the dash effect, so the bottom line reads as the grid's
 * closing edge.
 */
package simple.babytracker.newbornfeeding.babycare.view.analysis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import simple.babytracker.newbornfeeding.babycare.R;

public class TimeGridView extends View {

    private Paint hourPaint, bottomPaint;
    /**
     * Defaults to true; setShowRightLine changes it and requests a redraw.
     */
    private boolean showRightLine = true;

    public TimeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        hourPaint = new Paint();
        hourPaint.setStyle(Paint.Style.STROKE);
        hourPaint.setStrokeWidth(getResources().getDimension(R.dimen
                .text_size_small_times));
        hourPaint.setColor(0x1A000000);
        hourPaint.setAntiAlias(true);
        hourPaint.setPathEffect(new DashPathEffect(new float[]{
                getResources().getDimension(R.dimen.dash_line_length),
                getResources().getDimension(R.dimen.chart_analysis_actor_text_offset)
        }, 0));

        bottomPaint = new Paint();
        bottomPaint.setStyle(Paint.Style.STROKE);
        bottomPaint.setStrokeWidth(getResources().getDimension(R.dimen
                .text_size_small_times));
        bottomPaint.setColor(0x1A000000);
        bottomPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float height = getHeight();

        // Example: a 480 px tall view gives 20 px per hour row.
        float hourHeight = height / 24f;

        int width = getWidth();

        Path gridPath = new Path();
        gridPath.moveTo(0, 0);
        gridPath.lineTo(0, height);

        if (showRightLine) {
            gridPath.moveTo(width, 0);
            gridPath.lineTo(width, height);
        }

        // i runs from 0 to 23, so the first dashed line lies on the top edge and none is drawn at
        // the full height, which the solid bottom line covers instead.
        for (int i = 0; i < 24; i += 1) {
            gridPath.moveTo(0, i * hourHeight);
            gridPath.lineTo(width, i * hourHeight);
        }

        canvas.drawPath(gridPath, hourPaint);

        Path bottomPath = new Path();
        bottomPath.moveTo(0, height);
        bottomPath.lineTo(width, height);

        canvas.drawPath(bottomPath, bottomPaint);
    }

    public void setShowRightLine(boolean showRightLine) {
        this.showRightLine = showRightLine;
        postInvalidate();
    }
}
