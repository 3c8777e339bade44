/*
 * Draws one day's sleep intervals as filled bars in a column that stands for 24 hours, with a
 * bar's top and bottom set by the time of day of its start and end. Bars are laid out in list
 * order, with the running preBottom carrying each bar's bottom plus a gap into the next one. A bar
 * that starts before the previous bar's bottom is pushed down to it, short bars are stretched to a
 * minimum height, and bars are clipped at the bottom of the view. Each bar that is not clipped has
 * its elapsed duration centred inside it.
 */
package simple.babytracker.newbornfeeding.babycare.view.analysis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.util.DateTimeUtils;
import app.util.SleepIntervalCalculator;
import app.util.TypefaceCache;
import simple.babytracker.newbornfeeding.babycare.R;

public class SleepTimeAnalysisView extends View {

    private Paint fillPaint, textPaint;
    private List<SleepIntervalCalculator.SleepInterval> segments = new ArrayList<>();
    /**
     * minHeight is the smallest bar height drawn, gap is the space added below each bar before the
     * next may start, and textOffset shifts the duration text's baseline down from the bar's
     * vertical middle.
     */
    private float minHeight, gap, textOffset;

    public SleepTimeAnalysisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(0xFF654EC0);
        fillPaint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimension(R.dimen.text_size_medium));
        textPaint.setTypeface(TypefaceCache.getInstance().getLightTypeface(getContext()));

        minHeight = getResources().getDimension(R.dimen.chart_analysis_min_height);
        gap = getResources().getDimension(R.dimen.chart_analysis_item_gap);
        textOffset = getResources().getDimension(R.dimen.sleep_analysis_text_offset);
    }

    /**
     * Copies the list, so later changes to the caller's list are not drawn; postInvalidate lets
     * this be called off the UI thread.
     */
    public void setSegments(List<SleepIntervalCalculator.SleepInterval> segments) {
        this.segments.clear();
        this.segments.addAll(segments);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();

        // preBottom is the lowest y already used; it also serves as the top of the bar being
        // drawn.
        int preBottom = 0;

        Calendar calendar = DateTimeUtils.newCalendar();

        for (SleepIntervalCalculator.SleepInterval interval : segments) {

            calendar.setTimeInMillis(interval.start);

            // Only hour and minute are used, so the date is ignored. Example: a start at 06:30 is
            // 390 minutes, 390 / 1440 ≈ 0.271, which is y = 130 in a 480 px tall view.
            float topMinutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar
                    .MINUTE);
            float topPercent = topMinutes / (24f * 60);
            int topValue = (int) (topPercent * height);

            calendar.setTimeInMillis(interval.end);
            // An end that falls earlier in the day than its start gives a bottomValue above the
            // top, which the minimum-height step below then lifts to top + minHeight.
            float bottomMinutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get
                    (Calendar.MINUTE);
            float bottomPercent = bottomMinutes / (24f * 60);
            int bottomValue = (int) (bottomPercent * height);

            // Overlapping segments continue below the previous one
            if (topValue < preBottom) {
                // When the previous bar already reaches the view's bottom, there is no room left
                // and this interval is skipped.
                if (preBottom >= height) continue;
            } else {
                preBottom = topValue;
            }

            boolean showText = true;
            // Example: a top at 130 with a computed bottom at 135 and minHeight 20 is drawn down
            // to 150.
            if (bottomValue - preBottom < minHeight) {
                bottomValue = (int) (preBottom + minHeight);
            }
            // A bar clipped at the view's bottom gets no text, since the label could not be
            // centred in the space it needed.
            if (bottomValue > height) {
                bottomValue = height;
                showText = false;
            }

            // The gap is added after clipping, so the next preBottom can exceed the height and
            // make every later overlapping interval be skipped.
            int bottom = (int) (bottomValue + gap);

            Path p = new Path();
            p.moveTo(0, preBottom);
            p.lineTo(width, preBottom);
            p.lineTo(width, bottomValue);
            p.lineTo(0, bottomValue);
            p.close();
            canvas.drawPath(p, fillPaint);

            if (showText) {
                String time;

                // calendar still holds interval.end here; when the end equals dayEndMillis for
                // that date, one millisecond is added before the elapsed time is formatted.
                if (DateTimeUtils.dayEndMillis(calendar.getTime()) == interval.end) {
                    time = DateTimeUtils.formatElapsed(interval.start, interval.end + 1, true);
                } else {
                    time = DateTimeUtils.formatElapsed(interval.start, interval.end, true);
                }

                // Centres the text horizontally; vertically it sits at the bar's midpoint shifted
                // by textOffset.
                int offset = (int) (width - textPaint.measureText(time));
                canvas.drawText(time, offset / 2, preBottom + (bottomValue - preBottom) / 2 +
                        textOffset, textPaint);
            }

            preBottom = bottom;
        }
    }
}
