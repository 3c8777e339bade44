// Stand-in for MagicIndicator's LinePagerIndicator (net.lucode.hackware.magicindicator, not served):
// a line at the bottom of the strip under the selected title, sliding with the page scroll.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

/**
 * Line under the selected title that slides between titles as the pager scrolls.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line spans the whole title. */
    public static final int MODE_MATCH_EDGE = 0;
    /** The line spans the title's text. */
    public static final int MODE_WRAP_CONTENT = 1;
    /** The line has the width set with setLineWidth, centred under the title. */
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Rect> titleBounds = new ArrayList<>();
    private int mode;
    /**
     * Starts at 0, so MODE_EXACTLY draws nothing until setLineWidth is called. The library's
     * default is 10 dp.
     */
    private float lineWidth;
    private float lineHeight;
    private int position;
    private float positionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    @Override
    public void onPositionDataProvide(List<Rect> bounds) {
        titleBounds.clear();
        titleBounds.addAll(bounds);
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    private float left(Rect r) {
        if (mode == MODE_EXACTLY) {
            return r.exactCenterX() - lineWidth / 2;
        }
        // Wrap mode insets the line by a quarter of the title width on each side, not by the
        // text's bounds as the library does. A 100 px title gives a line from left+25 to right-25.
        return mode == MODE_WRAP_CONTENT ? r.left + r.width() / 4f : r.left;
    }

    private float right(Rect r) {
        if (mode == MODE_EXACTLY) {
            return r.exactCenterX() + lineWidth / 2;
        }
        return mode == MODE_WRAP_CONTENT ? r.right - r.width() / 4f : r.right;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titleBounds.isEmpty()) {
            return;
        }
        Rect current = titleBounds.get(Math.min(Math.max(position, 0), titleBounds.size() - 1));
        Rect next = titleBounds.get(Math.min(Math.max(position + 1, 0), titleBounds.size() - 1));
        float l = left(current) + (left(next) - left(current)) * positionOffset;
        float r = right(current) + (right(next) - right(current)) * positionOffset;
        canvas.drawRect(l, getHeight() - lineHeight, r, getHeight(), paint);
    }
}
