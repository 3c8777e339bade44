// Stand-in for the NumberPickerView library (cn.carbswang.android:NumberPickerView, not served):
// a wheel-like picker of one int value between a min and a max, shown through its displayed
// values. Dragging or tapping above/below the middle row moves the value one step and tells the
// value-change listener; setValue from code does not call the listener (as in the library).
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws only the selected value and its two neighbours, with no divider lines, and moves in whole
 * steps as the finger passes each row height, with no smooth scrolling, fling or settling
 * animation; the library instead scrolls its wheel smoothly and flings it with the finger's speed.
 */
public class NumberPickerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    private int minValue = 0;
    private int maxValue = 0;
    private int value = 0;
    private String[] displayedValues;
    private OnValueChangeListener listener;
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downY;
    private int stepsDragged;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(20 * sp);
        selectedPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
        otherPaint.setTextAlign(Paint.Align.CENTER);
        otherPaint.setTextSize(15 * sp);
        otherPaint.setColor(Color.rgb(0x99, 0x99, 0x99));
        setClickable(true);
    }

    public void setMinValue(int min) {
        minValue = min;
        if (maxValue < minValue) {
            maxValue = minValue;
        }
        value = Math.max(value, minValue);
        invalidate();
    }

    public void setMaxValue(int max) {
        maxValue = Math.max(max, minValue);
        value = Math.min(value, maxValue);
        requestLayout();
        invalidate();
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setValue(int newValue) {
        if (newValue < minValue || newValue > maxValue) {
            throw new IllegalArgumentException("value " + newValue + " is outside [" + minValue + ", " + maxValue + "]");
        }
        value = newValue;
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setDisplayedValues(String[] values) {
        displayedValues = values;
        requestLayout();
        invalidate();
    }

    public String[] getDisplayedValues() {
        return displayedValues;
    }

    public void setOnValueChangedListener(OnValueChangeListener l) {
        listener = l;
    }

    public void setContentTextTypeface(Typeface typeface) {
        selectedPaint.setTypeface(typeface);
        otherPaint.setTypeface(typeface);
        invalidate();
    }

    private String textOf(int v) {
        int index = v - minValue;
        if (displayedValues != null && index >= 0 && index < displayedValues.length) {
            return displayedValues[index];
        }
        return String.valueOf(v);
    }

    private float rowHeight() {
        return selectedPaint.getTextSize() * 2f;
    }

    // Moves the value by the given number of steps, within [min, max], and tells the listener.
    private void moveBy(int steps) {
        int old = value;
        int next = Math.max(minValue, Math.min(maxValue, value + steps));
        if (next == old) {
            return;
        }
        value = next;
        invalidate();
        if (listener != null) {
            listener.onValueChange(this, old, next);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                stepsDragged = 0;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Dragging up by one row shows the next value, dragging down the previous one.
                int steps = (int) ((downY - event.getY()) / rowHeight());
                if (steps != stepsDragged) {
                    moveBy(steps - stepsDragged);
                    stepsDragged = steps;
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (stepsDragged == 0 && Math.abs(event.getY() - downY) < rowHeight() / 2) {
                    float third = getHeight() / 3f;
                    if (event.getY() < third) {
                        moveBy(-1);
                    } else if (event.getY() > 2 * third) {
                        moveBy(1);
                    }
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = selectedPaint.measureText(textOf(maxValue));
        if (displayedValues != null) {
            for (String s : displayedValues) {
                if (s != null) {
                    widest = Math.max(widest, selectedPaint.measureText(s));
                }
            }
        }
        int wantedWidth = (int) (widest + selectedPaint.getTextSize() * 2) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) (rowHeight() * 3) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float row = rowHeight();
        float selectedBaseline = cy - (selectedPaint.descent() + selectedPaint.ascent()) / 2f;
        float otherOffset = (otherPaint.descent() + otherPaint.ascent()) / 2f;
        canvas.drawText(textOf(value), cx, selectedBaseline, selectedPaint);
        if (value > minValue) {
            canvas.drawText(textOf(value - 1), cx, cy - row - otherOffset, otherPaint);
        }
        if (value < maxValue) {
            canvas.drawText(textOf(value + 1), cx, cy + row - otherOffset, otherPaint);
        }
    }
}
