/*
 * Paints a vertical strip of square cells, one per entry in the inherited items list, each cell as
 * wide as the view and stacked top to bottom. Code 1 or 4 fills an inset square in one of two
 * colours. Code 5 splits the square into two triangles that use both colours. Any other code
 * leaves its cell blank.
 */
package simple.babytracker.newbornfeeding.babycare.view.analysis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;


import simple.babytracker.newbornfeeding.babycare.R;

public class DiaperItemView extends DiaperAndPoopItemView {
    private Paint paint;
    private float inset;

    public DiaperItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        // The same inset is used on all four sides of every cell, and draw relies on init having
        // set it and created paint first.
        inset = getResources().getDimension(R.dimen.chart_height);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int span = getWidth();
        for (int i=0; i<items.size(); i++) {
            // Cell i starts at i times the view width; with width 40 and inset 4, the third cell
            // (i = 2) fills 4..36 across and 84..116 down.
            float y = i * span;
            switch (items.get(i)) {
                case 1:
                case 4:
                    paint.setColor(items.get(i)==4?0xFF00ACFF:0xFFBF77F2);
                    canvas.drawRect(inset, y + inset, span - inset, y + span - inset, paint);
                    break;
                case 5:
                    // cell split diagonally into two triangles
                    Path path = new Path();
                    path.moveTo(inset, y + inset);
                    path.lineTo(span - inset, y + inset);
                    path.lineTo(inset, y + span - inset);
                    path.close();
                    // The upper-left triangle takes the colour used for code 4, and the
                    // lower-right one below takes the colour used for code 1.
                    paint.setColor(0xFF00ACFF);
                    canvas.drawPath(path, paint);

                    path = new Path();
                    path.moveTo(span - inset, y + inset);
                    path.lineTo(span - inset, y + span - inset);
                    path.lineTo(inset, y + span - inset);
                    path.close();
                    paint.setColor(0xFFBF77F2);
                    canvas.drawPath(path, paint);
                    break;
            }
        }
    }
}
