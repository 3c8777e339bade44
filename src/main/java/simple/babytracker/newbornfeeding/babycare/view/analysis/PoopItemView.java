/*
 * Paints one column of colored circles, each in a square cell as tall as the view is wide, stacked
 * from the top in item order.
 */
package simple.babytracker.newbornfeeding.babycare.view.analysis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import catalog.PoopColorUtils;
import simple.babytracker.newbornfeeding.babycare.R;

public class PoopItemView extends DiaperAndPoopItemView {

    private Paint paint;
    private float inset;


    public PoopItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void init() {
        inset = getResources().getDimension(R.dimen.chart_line_thin);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int w = getWidth();
        float toY = 0;

        // Slot i starts at i × width even when its index is negative and skipped, so a gap keeps
        // later circles in place. The inset narrows each oval horizontally only.
        for (int i=0; i<items.size(); i++){

            toY = i * w;

            int index = items.get(i);
            if(index < 0){
                continue;
            }

            // A failing color lookup skips only that circle.
            try {
                paint.setColor(PoopColorUtils.INSTANCE.getColor(index));
                canvas.drawOval(inset, toY, w-inset, toY+w, paint);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

    }
}
