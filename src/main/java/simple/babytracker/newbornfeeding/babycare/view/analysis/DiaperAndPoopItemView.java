/*
 * Base for views that render a list of integers: every constructor runs the subclass's init, and
 * setValues swaps in values and requests a redraw.
 */
package simple.babytracker.newbornfeeding.babycare.view.analysis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public  abstract class DiaperAndPoopItemView extends View {
    protected List<Integer> items = new ArrayList<>();

    public DiaperAndPoopItemView(Context context) {
        super(context);
        init();


    }

    /**
     * Copies the elements into the held list, so later edits to the caller's list are not seen;
     * postInvalidate works off the UI thread.
     */
    public void setValues(List<Integer> items) {
        this.items.clear();
        this.items.addAll(items);
        postInvalidate();

    }





    public DiaperAndPoopItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DiaperAndPoopItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public  abstract void init();






}
