/*
 * Shrinks the font once, before the view's first draw, when the text wraps onto more than one
 * line. A pre-draw listener added in the constructor checks the line count, scales the size down
 * if needed, and then removes itself.
 */
package simple.babytracker.newbornfeeding.babycare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoReduceTextView extends AppCompatTextView {

    public AutoReduceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPreDrawListener();
    }

    private void setupPreDrawListener() {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                try {
                    if (getLineCount() > 1) {
                        float currentFontSize = getTextSize();
                        // The size is scaled to two thirds, so 24 px becomes 16 px; only one
                        // reduction is made, so text that still wraps stays on several lines.
                        float newFontSize = currentFontSize * 2 / 3;
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, newFontSize);
                    }

                    // Removing the listener means later text changes are never checked again.
                    getViewTreeObserver().removeOnPreDrawListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false cancels this frame's draw even when the size was unchanged, so
                // the first frame shown already uses the final size.
                return false;
            }
        });
    }
}
