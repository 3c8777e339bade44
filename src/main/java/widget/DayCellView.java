/*
 * Draws one calendar day straight onto the canvas from the Cell passed to setData, with text size
 * and stroke width fixed once from the height given to the constructor. setData also puts the day
 * number into the content description, which is how tests find cells, and invalidates the view so
 * it redraws. A selected cell gets a filled accent circle and its own text colour. Otherwise today
 * gets an accent ring, so selection wins over today.
 */
package widget;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;

import simple.babytracker.newbornfeeding.babycare.vo.Cell;

/**
 * One day of the SelectDateActivity month grid: the day number, a filled circle when selected,
 * a ring on today and a faded number for days outside the month (or not pickable).
 */
public class DayCellView extends View {

    private static final int ACCENT = 0xFF0076FF;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Cell cell;

    public DayCellView(Activity activity, int width, int height) {
        super(activity);
        setLayoutParams(new LinearLayout.LayoutParams(width, height));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text is 38% of the cell height: a 100 px tall cell gets 38 px text and a 4 px ring
        // stroke, and the stroke is never thinner than 2 px.
        textPaint.setTextSize(height * 0.38f);
        circlePaint.setStrokeWidth(Math.max(2f, height * 0.04f));
    }

    public void setData(Cell cell) {
        this.cell = cell;
        setContentDescription(cell == null ? null : String.valueOf(cell.day));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A cell with no data draws nothing beyond the view's background.
        if (cell == null) return;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The circle spans 85% of half the shorter side, leaving a margin inside the cell.
        float radius = Math.min(getWidth(), getHeight()) / 2f * 0.85f;
        int textColor = cell.isGray ? 0x61000000 : 0xDE000000;
        if (cell.isSelected) {
            circlePaint.setStyle(Paint.Style.FILL);
            circlePaint.setColor(ACCENT);
            canvas.drawCircle(cx, cy, radius, circlePaint);
            textColor = 0xFFFFFFFF;
        } else if (cell.isToday) {
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setColor(ACCENT);
            canvas.drawCircle(cx, cy, radius, circlePaint);
            textColor = ACCENT;
        }
        textPaint.setColor(textColor);
        textPaint.setTypeface(cell.isToday || cell.isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // Centres the text vertically: ascent is negative, so subtracting half of descent plus
        // ascent moves the baseline down by half the glyph height.
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(String.valueOf(cell.day), cx, baseline, textPaint);
    }
}
