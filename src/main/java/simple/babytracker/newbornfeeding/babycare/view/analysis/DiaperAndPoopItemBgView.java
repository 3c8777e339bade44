/*
 * Draws the grid behind one column of the diaper chart, in one of two modes chosen by setData. In
 * label mode it writes the row numbers from maxCount down to 0, one row height apart. Otherwise it
 * draws a solid baseline, dashed left and right borders and, when spacers are on, one dashed line
 * per value. The top and bottom margins come from the same dimensions the chart uses for its
 * padding, so the lines match the chart's rows.
 */
package simple.babytracker.newbornfeeding.babycare.view.analysis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import simple.babytracker.newbornfeeding.babycare.R;
import app.util.TypefaceCache;

public class DiaperAndPoopItemBgView extends View {

    private Paint dashPaint;
    private Paint solidPaint;
    public float topMargin;
    public float bottomMargin;
    /**
     * Only the size of this list affects drawing: it sets how many spacer lines are drawn.
     */
    private List<Integer> values = new ArrayList<>();
    private TextPaint textPaint;
    private int maxCount;
    private boolean labelMode;
    private boolean showSpacer;
    private int rowHeight;
    public float strokeWidth;

    public DiaperAndPoopItemBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public void initPaints(){
        topMargin = getResources().getDimension(R.dimen.home_view_pager_top_padding);
        bottomMargin = getResources().getDimension(R.dimen.home_view_pager_bottom_padding);
        strokeWidth = getResources().getDimension(R.dimen.home_view_pager_stroke_width);
        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(getResources().getDimension(R.dimen.home_view_pager_stroke_width));
        dashPaint.setColor(0x1A000000);
        dashPaint.setAntiAlias(true);
        // Dashes are as long as the corner radius dimension, and gaps are as long as the double
        // padding dimension.
        float[] intervals = new float[] {getResources().getDimension(R.dimen.rounded_corner_radius), getResources().getDimension(R.dimen.home_view_pager_padding_2x)};
        DashPathEffect effect = new DashPathEffect(intervals,0);
        dashPaint.setPathEffect(effect);

        solidPaint = new Paint();
        solidPaint.setStyle(Paint.Style.STROKE);
        solidPaint.setStrokeWidth(getResources().getDimension(R.dimen.home_view_pager_stroke_width));
        solidPaint.setColor(0x1A000000);
        solidPaint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setColor(0xFF92A0B1);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimension(R.dimen.dashboard_horizontal_count_font_size));
        textPaint.setTypeface(TypefaceCache.getInstance().getMediumTypeface(getContext()));
    }

    /**
     * The values are copied into this view's own list. postInvalidate allows this to be called
     * from any thread.
     */
    public void setData(boolean label, int maxCount, int rowHeight, List<Integer> values){
        this.labelMode = label;
        this.maxCount = maxCount;
        this.rowHeight = rowHeight;
        this.values.clear();
        this.values.addAll(values);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int normalH = getHeight();
        int normalW = getWidth();
        if(labelMode){
            // Draws maxCount + 1 labels. With maxCount 3 the labels are 3, 2, 1 and 0, from the
            // top down, each centred across the width.
            for(int i=0; i<maxCount+1; i++){
                String label = (maxCount-i)+"";
                canvas.drawText(label, (normalW-textPaint.measureText(label))/2, topMargin+rowHeight*i+3*strokeWidth, textPaint);
            }

        }else {
            Path solidPath = new Path();
            // The baseline is drawn bottomMargin above the bottom edge, where the dashed borders
            // end.
            solidPath.moveTo(0, normalH-bottomMargin);
            solidPath.lineTo(normalW, normalH-bottomMargin);
            canvas.drawPath(solidPath, solidPaint);

            Path dashPath = new Path();
            dashPath.moveTo(0, topMargin);
            dashPath.lineTo(0, normalH-bottomMargin);
            dashPath.moveTo(normalW, topMargin);
            dashPath.lineTo(normalW, normalH-bottomMargin);
            if(showSpacer){
                for(int i=0; i<values.size(); i++){
                    // The step is the view's width, which matches the square rows the chart sets
                    // up. It assumes the width equals the row height passed in setData.
                    float y = topMargin+normalW*i;
                    dashPath.moveTo(0, y);
                    dashPath.lineTo(normalW, y);
                }
            }
            canvas.drawPath(dashPath, dashPaint);
        }
    }

    public void setShowSpacer(boolean showSpacer){
        this.showSpacer = showSpacer;
    }
}
