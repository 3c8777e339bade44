/*
 * Draws one day's feeding entries as full-width horizontal bars in a column whose height stands
 * for 24 hours. Each bar sits at its start time's minute of the day and takes the entry's bgColor.
 * Bars that would overlap are pushed down, so each one starts at or below the end of the bar
 * before it.
 */
package simple.babytracker.newbornfeeding.babycare.view.analysis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.util.DateTimeUtils;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.vo.FeedTimeLineItemVo;

public class FeedTimeLineItemAnalysisView extends View {
    private float gap;
    private List<FeedTimeLineItemVo> items = new ArrayList<>();
    private Paint paint;
    private float barWidth;
    private float lineSpacing;

    private float timeToY(Calendar helper, long timeMills, int height) {
        // Seconds are ignored: 06:00 in a 480 px view maps to 360 / 1440 × 480 = 120.
        helper.setTimeInMillis(timeMills);
        return (helper.get(Calendar.HOUR_OF_DAY) * 60f + helper.get(Calendar.MINUTE))/ (24f * 60f) * height;
    }

    public FeedTimeLineItemAnalysisView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);

        barWidth = getResources().getDimension(R.dimen.statstics_timeline_bar_height);
        gap = getResources().getDimension(R.dimen.statstics_timeline_bar_gap);

        lineSpacing = getResources().getDimension(R.dimen.chart_height);
    }

    public void setItems(List<FeedTimeLineItemVo> items) {
        this.items.clear();
        this.items.addAll(items);

        // postInvalidate only schedules a redraw and may be called off the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();
        Calendar helper = DateTimeUtils.newCalendar();
        // baseline holds the bottom of the previous bar plus lineSpacing, the highest point the
        // next bar may start at.
        float baseline = 0f;
        for (int i=0; i<items.size(); i++) {
            FeedTimeLineItemVo item = items.get(i);
            float ptY = timeToY(helper, item.startTime, height);
            // an entry overlapping the previous bar is stacked right below it
            boolean glued = false;
            if (baseline > ptY) {
                ptY = baseline;
                glued = true;
            } else {
                baseline = ptY ;
            }
            // A free-standing bar is gap tall, a pushed-down bar is barWidth tall, and lineSpacing
            // is left unpainted below. With gap 2, barWidth 6 and lineSpacing 1, an entry at y 120
            // ends at 123. If the next entry starts at 120.3, the bar grows to 127, and that next
            // bar is pushed to 127 and ends at 134.
            float ptBottom = (glued?barWidth:gap) + ptY + lineSpacing;
            if (!glued && i<items.size()-1 && timeToY(helper, items.get(i+1).startTime, height) < ptBottom) {
                ptBottom = barWidth + ptY + lineSpacing;
            }

            Path path = new Path();
            path.moveTo(0, ptY);
            path.lineTo(width, ptY);
            path.lineTo(width, ptBottom - lineSpacing);
            path.lineTo(0, ptBottom - lineSpacing);
            path.close();
            paint.setColor(item.bgColor);
            canvas.drawPath(path, paint);

            baseline = ptBottom;
        }
    }
}
