/*
 * Draws a stadium-shaped outline track and a progress stroke that follows its perimeter clockwise
 * from the top centre. The constructors read the stroke width and colours from styled attributes
 * and build one Paint, which drawProgress recolours first for the track and then for the progress.
 * setProgress stores a 0–360 value together with a new track colour and invalidates the view, and
 * onDraw passes the canvas to drawProgress inside a catch that prints any failure.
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

public class RectProgressView extends View {
    private final float strokeWidth;
    private int progress;
    private int trackColor;
    private final int progressColor;
    private Paint paint;

    public RectProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public RectProgressView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public RectProgressView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        progress = 0;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RectProgressView, defStyle, defStyleRes);
        // Attributes are read by styleable index; the stroke width defaults to 10 px and is also
        // used as the inset on every edge.
        strokeWidth = a.getDimensionPixelOffset(2, 10);
        trackColor = a.getColor(0, Color.BLACK);
        progressColor = a.getColor(1, Color.BLACK);
        a.recycle();
        initPaint();
    }

    private void drawProgress(Canvas canvas) {

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float centerX = width / 2f;
        float startY = strokeWidth + 0.1f;
        // The end radius is half the height left inside the stroke, and boxLineWidth is the length
        // of one straight side. For a 200×60 view with a 10 px stroke, radius is 20 and
        // boxLineWidth is 140.
        float radius = (height - strokeWidth * 2) / 2f;
        float lSide = width - radius * 2;
        float boxLineWidth = lSide - strokeWidth * 2;
        // Each rounded end is a semicircle, so its length is π·radius: 62.8 in that example.
        float borderLineWidth = radius * 3.14f;

        paint.setColor(trackColor);
        canvas.drawRoundRect(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth, radius, radius, paint);

        // Progress on the 0–360 scale is turned into a distance along the perimeter, which is two
        // straight sides plus two semicircles. In the example the perimeter is 405.6, so progress
        // 90 gives 101.4: past the first half-side of 70, and 31.4 into the right arc, which draws
        // a 90° sweep.
        float cusProgress = progress / 360f * (boxLineWidth * 2 + 6.28f * radius);
        paint.setColor(progressColor);
        // Each nested branch fills the earlier segments completely and draws the current one in
        // part, in order: right half of the top, right end, bottom, left end, left half of the
        // top.
        if (cusProgress <= boxLineWidth / 2f) {
            canvas.drawLine(centerX, startY, centerX + cusProgress, startY, paint);
        } else {
            canvas.drawLine(centerX, startY, width - radius - strokeWidth, startY, paint);
            if (cusProgress <= boxLineWidth / 2f + borderLineWidth) {
                canvas.drawArc(lSide - strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth,
                        -90, (int) ((cusProgress - boxLineWidth / 2f) / borderLineWidth * 180), false, paint);
            } else {
                canvas.drawArc(lSide - strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth,
                        -90, 180, false, paint);


                if (cusProgress <= boxLineWidth * 1.5f + borderLineWidth) {
                    canvas.drawLine(width - radius - strokeWidth, height - strokeWidth, width - radius - strokeWidth - (cusProgress - boxLineWidth / 2f - borderLineWidth), height - strokeWidth, paint);
                } else {
                    canvas.drawLine(width - radius - strokeWidth, height - strokeWidth, width - radius - strokeWidth - boxLineWidth, height - strokeWidth, paint);

                    if (cusProgress <= boxLineWidth * 1.5f + borderLineWidth * 2) {
                        canvas.drawArc(strokeWidth, strokeWidth, strokeWidth + radius * 2, strokeWidth + radius * 2,
                                90, (int) ((cusProgress - boxLineWidth * 1.5f - borderLineWidth) / borderLineWidth * 180), false, paint);
                    } else {
                        canvas.drawArc(strokeWidth, strokeWidth, strokeWidth + radius * 2, strokeWidth + radius * 2,
                                90, 180, false, paint);
                        // At 360 the leftover distance is half a side, so this line ends exactly
                        // at the top centre and the outline closes.
                        canvas.drawLine(strokeWidth + radius, strokeWidth, strokeWidth + radius + cusProgress - borderLineWidth * 2 - boxLineWidth * 1.5f, startY, paint);
                    }
                }
            }
        }

    }


    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
    }

    public void setProgress(int progress, int color) {
        this.progress = progress;
        // The track colour is replaced on every call, not only the progress.
        this.trackColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            drawProgress(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
