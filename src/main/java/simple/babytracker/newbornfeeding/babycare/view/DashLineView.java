/*
 * Draws one dashed straight line that spans the whole view, either vertically or horizontally, and
 * places it across the other axis by gravity. The constructors read styled attributes into the
 * fields, and init() builds a single Paint and Path from those fields. The setters update a field,
 * mirror the change into the Paint where it affects stroking, and request a redraw. onDraw
 * rebuilds the path from the measured size on every pass.
 */
package simple.babytracker.newbornfeeding.babycare.view;

import simple.babytracker.newbornfeeding.babycare.R;
import app.text.StringDecoder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Keep;

@Keep
public class DashLineView extends View {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    private int mDashColor = 0xFF000000;
    private float mDashWidth = 12f;
    private float mDashGap = 8f;
    private float mStrokeWidth = 2f;
    private int mOrientation = HORIZONTAL;
    private int mGravity = Gravity.CENTER;

    private Paint mPaint;
    private Path mPath;

    public DashLineView(Context context) {
        this(context, null);
    }

    public DashLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor chains here. Each attribute that is not set keeps the same default
     * as its field initializer, and init() must run after the reads so the Paint picks up the
     * styled values.
     */
    public DashLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashLineView, defStyleAttr,
                defStyleRes);
        mDashColor = a.getColor(1, 0xFF000000);
        mDashWidth = a.getDimension(5, 12f);
        mDashGap = a.getDimension(2, 8f);
        mStrokeWidth = a.getDimension(4, 2f);
        mOrientation = a.getInt(3, HORIZONTAL);
        mGravity = a.getInt(0, Gravity.CENTER);
        a.recycle();

        init();
    }

    private void init() {
        // Draws this view through a software layer, so the dash effect is applied by the software
        // canvas rather than the hardware pipeline.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mDashColor);
        mPaint.setStrokeWidth(mStrokeWidth);
        // The pattern is one dash followed by one gap. With the defaults this gives 12px on and
        // 8px off, starting at phase 0.
        mPaint.setPathEffect(new DashPathEffect(new float[]{mDashWidth, mDashGap}, 0));

        mPath = new Path();
    }

    /**
     * Vertical lines use only the horizontal gravity bits. The inset is half the stroke, which
     * keeps the centred stroke inside the bounds: for width 100 and stroke 2, LEFT gives 1, RIGHT
     * gives 99, and any other value gives 50.
     */
    private float resolveX(int width, float inset) {
        int axis = mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (axis == Gravity.LEFT || axis == Gravity.START) {
            return inset;
        } else if (axis == Gravity.RIGHT || axis == Gravity.END) {
            return width - inset;
        }
        return width / 2f;
    }

    /**
     * Works like resolveX on the vertical bits for horizontal lines. Only TOP and BOTTOM are
     * special-cased, and everything else centres the line.
     */
    private float resolveY(int height, float inset) {
        int axis = mGravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (axis == Gravity.TOP) {
            return inset;
        } else if (axis == Gravity.BOTTOM) {
            return height - inset;
        }
        return height / 2f;
    }

    public int getDashColor() {
        return mDashColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // The inset is computed on each draw, so a later setStrokeWidth also moves the edge
            // offset.
            float inset = mStrokeWidth / 2f;

            mPath.reset();
            if (mOrientation == VERTICAL) {
                float x = resolveX(width, inset);
                mPath.moveTo(x, 0);
                mPath.lineTo(x, height);
            } else {
                float y = resolveY(height, inset);
                mPath.moveTo(0, y);
                mPath.lineTo(width, y);
            }
            canvas.drawPath(mPath, mPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDashColor(int dashColor) {
        mDashColor = dashColor;
        mPaint.setColor(dashColor);
        invalidate();
    }

    public void setDashGap(float dashGap) {
        mDashGap = dashGap;
        // DashPathEffect takes its intervals at construction, so each change builds a new effect
        // from the new value and the stored other interval.
        mPaint.setPathEffect(new DashPathEffect(new float[]{mDashWidth, dashGap}, 0));
        invalidate();
    }

    public void setDashWidth(float dashWidth) {
        mDashWidth = dashWidth;
        mPaint.setPathEffect(new DashPathEffect(new float[]{dashWidth, mDashGap}, 0));
        invalidate();
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
        invalidate();
    }

    public void setOrientation(int orientation) {
        // Only HORIZONTAL and VERTICAL are accepted. Any other value throws before the field
        // changes, with the rejected value appended to the message.
        switch (orientation) {
            case HORIZONTAL:
            case VERTICAL:
                break;
            default:
                throw new IllegalArgumentException(StringDecoder.a("", "") + orientation);
        }
        mOrientation = orientation;
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        mStrokeWidth = strokeWidth;
        mPaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

}
