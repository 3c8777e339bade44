/*
 * Draws a circular timer dial: a full track ring, a progress arc swept clockwise from the top, a
 * knob disc fixed at the top, and a ring of short ticks inside the track. Sizes and colours come
 * from styled attributes read once in the constructor, and initPaints configures three Paints that
 * onDraw reuses. setSweepAngle stores the sweep and invalidates the view. onDraw works out the
 * centre and track radius and passes them to drawTicks, which gets the line endpoints from
 * computeTimeTicksCoordinates. Any exception during drawing ends that frame silently.
 */
package simple.babytracker.newbornfeeding.babycare.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import simple.babytracker.newbornfeeding.babycare.R;

import java.util.ArrayList;
import java.util.List;

public class TimeProgressView extends View {
    private final int ringWidth;
    private final int knobWidth;
    /**
     * Radius of the knob in px (default 18); it is also subtracted from the outer radius, so the
     * knob sits centred on the track.
     */
    private final float radius;
    private final float tickLength;
    private final float tickOffset;
    /**
     * A buffer that is cleared and refilled on every draw; computeTimeTicksCoordinates returns
     * this same list.
     */
    private final List<Float[]> tickLines = new ArrayList<>();
    /**
     * The sweep of the arc in degrees, passed directly to drawArc.
     */
    private int progress;
    private final int trackColor;
    private final int progressColor;
    private final int knobColor;
    private Paint ringPaint;
    private Paint knobPaint;
    private Paint tickPaint;

    public TimeProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TimeProgressView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public TimeProgressView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        progress = 0;
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.TimeProgressView, defStyle, defStyleRes);
        // Values are read by styleable index; the second argument is the pixel default used when
        // the attribute is unset.
        ringWidth = attrArray.getDimensionPixelOffset(7, 10);
        knobWidth = attrArray.getDimensionPixelOffset(4, 10);
        radius = attrArray.getDimensionPixelOffset(3, 18);
        tickLength = attrArray.getDimensionPixelOffset(6, 5);
        tickOffset = attrArray.getDimensionPixelOffset(5, 10);
        trackColor = attrArray.getColor(0, Color.BLACK);
        progressColor = attrArray.getColor(1, Color.BLACK);
        knobColor = attrArray.getColor(2, Color.WHITE);
        attrArray.recycle();
        initPaints();
    }

    private void drawTicks(Canvas canvas, float cX, float cY, float r) {
        List<Float[]> lines = computeTimeTicksCoordinates(cX, cY, r);
        for (Float[] pts : lines) {
            canvas.drawLine(pts[0], pts[1], pts[2], pts[3], tickPaint);
        }
    }

    private List<Float[]> computeTimeTicksCoordinates(float cX, float cY, float r) {


        // Each tick starts tickOffset inside the track radius and runs tickLength further inward.
        // For example, radius 72, offset 10 and length 5 give a line from 62 to 57.
        float ticksRadius = r - tickOffset;
        // 计算锚点坐标
        tickLines.clear();
        // The angles go from 15° to 390° in 15° steps. 360° is reached at i = 24, and 375° and
        // 390° fall into the last branch at the same points as 15° and 30°.
        for (int i = 1; i <= 26; i++) {
            double degree = i * 15;

            Float[] pts = new Float[4];
            // Each branch applies the clockwise-from-top rule x = cX + r·sinθ, y = cY − r·cosθ,
            // rewritten with the angle reduced into its quadrant.
            if (degree <= 90) {
                double radian = Math.toRadians(degree);
                pts[0] = (float) (cX + Math.sin(radian) * ticksRadius);
                pts[1] = (float) (cY - Math.cos(radian) * ticksRadius);
                pts[2] = (float) (cX + Math.sin(radian) * (ticksRadius - tickLength));
                pts[3] = (float) (cY - Math.cos(radian) * (ticksRadius - tickLength));
            } else if (degree <= 180) {
                degree = degree - 90;
                double radian = Math.toRadians(degree);
                pts[0] = (float) (cX + Math.cos(radian) * ticksRadius);
                pts[1] = (float) (cY + Math.sin(radian) * ticksRadius);
                pts[2] = (float) (cX + Math.cos(radian) * (ticksRadius - tickLength));
                pts[3] = (float) (cY + Math.sin(radian) * (ticksRadius - tickLength));
            } else if (degree <= 270) {
                degree = degree - 180;
                double radian = Math.toRadians(degree);
                pts[0] = (float) (cX - Math.sin(radian) * ticksRadius);
                pts[1] = (float) (cY + Math.cos(radian) * ticksRadius);
                pts[2] = (float) (cX - Math.sin(radian) * (ticksRadius - tickLength));
                pts[3] = (float) (cY + Math.cos(radian) * (ticksRadius - tickLength));
            } else {
                degree = degree - 270;
                double radian = Math.toRadians(degree);
                pts[0] = (float) (cX - Math.cos(radian) * ticksRadius);
                pts[1] = (float) (cY - Math.sin(radian) * ticksRadius);
                pts[2] = (float) (cX - Math.cos(radian) * (ticksRadius - tickLength));
                pts[3] = (float) (cY - Math.sin(radian) * (ticksRadius - tickLength));
            }

            tickLines.add(pts);
        }

        return tickLines;

    }

    private void initPaints() {
        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setAntiAlias(true);

        knobPaint = new Paint();
        knobPaint.setStrokeWidth(knobWidth);
        knobPaint.setStyle(Paint.Style.STROKE);
        knobPaint.setAntiAlias(true);
        knobPaint.setColor(progressColor);

        // tick
        tickPaint = new Paint();
        tickPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        // Ticks take their stroke width from knobWidth and use round caps, so each one ends in
        // rounded dots.
        tickPaint.setStrokeWidth(knobWidth);
        tickPaint.setAntiAlias(true);
        tickPaint.setColor(trackColor);
    }

    /**
     * The value is used directly as degrees of sweep, so 90 draws a quarter circle from 12
     * o'clock.
     */
    public void setSweepAngle(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            // For a 200×200 view with ringWidth 10 and radius 18, outer is 90 and main is 72, so
            // the top of the track lies at y = 28 = ringWidth + radius.
            float outer = (width - ringWidth * 2) / 2f;
            float main = outer - radius;
            float centerX = width / 2f;
            float centerY = height / 2f;

            // 外层大环
            ringPaint.setColor(trackColor);
            // A butt cap suits the closed circle, while the arc switches to round caps so its ends
            // are rounded.
            ringPaint.setStrokeCap(Paint.Cap.BUTT);
            canvas.drawCircle(centerX, centerY, main, ringPaint);
            // 内层进度环
            ringPaint.setColor(progressColor);
            ringPaint.setStrokeCap(Paint.Cap.ROUND);
            // The arc's bounds are inset by ringWidth + radius, so it lies on the track circle
            // only when the view is square, because the circle uses the width-based radius and the
            // height-based centre.
            canvas.drawArc(ringWidth + radius, ringWidth + radius, width - ringWidth - radius, height -
                    ringWidth - radius, -90, progress, false, ringPaint);

            // The knob is drawn twice: filled in knobColor, then outlined in progressColor. The
            // Paint is put back to STROKE and progressColor to match its initial setup.
            knobPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            knobPaint.setColor(knobColor);
            canvas.drawCircle(centerX, ringWidth + radius, radius, knobPaint);
            knobPaint.setStyle(Paint.Style.STROKE);
            knobPaint.setColor(progressColor);
            canvas.drawCircle(centerX, ringWidth + radius, radius, knobPaint);

            drawTicks(canvas, centerX, centerY, main);
        } catch (Exception e) {
        }
    }

}
