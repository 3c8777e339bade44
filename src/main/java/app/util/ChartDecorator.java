package app.util;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the guide line of a chart of day columns (sleep, feed timeline): a dashed line across the
 * day columns, right of the axis column, at the height of the anchor view each column hands in
 * (attachView) once it is laid out.
 */
public class ChartDecorator {
    private final float edgeWidth;
    private final RecyclerView host;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lineY = -1;

    public ChartDecorator(float edgeWidth, RecyclerView host) {
        this.edgeWidth = edgeWidth;
        this.host = host;
        float density = host.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(0x1A000000);
        paint.setPathEffect(new DashPathEffect(new float[]{4 * density, 4 * density}, 0));
    }

    /** Takes the vertical centre of a column's anchor view, in the host's coordinates. */
    public void attachView(View view) {
        float y = view.getTop();
        ViewParent parent = view.getParent();
        while (parent instanceof View && parent != host) {
            y += ((View) parent).getTop();
            parent = parent.getParent();
        }
        if (parent != host) {
            return;
        }
        lineY = y + view.getHeight() / 2f;
        host.invalidate();
    }

    public void draw(Canvas canvas) {
        if (lineY < 0) {
            return;
        }
        canvas.drawLine(edgeWidth, lineY, host.getWidth(), lineY, paint);
    }
}
