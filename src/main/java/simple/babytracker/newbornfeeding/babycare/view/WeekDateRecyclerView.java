/*
 * Infinite-scrolling date strip that splits its width, minus the side padding at both ends, into
 * seven equal day cells. It stores an OnWeekSelectDayChangeListener set by the caller.
 */
package simple.babytracker.newbornfeeding.babycare.view;

import android.content.Context;
import android.util.AttributeSet;
import simple.babytracker.newbornfeeding.babycare.R;

public class WeekDateRecyclerView extends UnlimitedRecyclerView {

    private String weekTitle = "";


    private int dayWidth = 0;

    private int selectedDay = 0;

    public WeekDateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Recomputed on every size change. For example, a width of 1080 with 24 px padding gives
        // 1032 / 7 = 147 after truncation.
        dayWidth = (int) ((w - getResources().getDimension(R.dimen.week_date_side_padding) * 2) / 7f);
    }

    private OnWeekSelectDayChangeListener listener;

    public void setOnWeekSelectDayChangeListener(OnWeekSelectDayChangeListener listener) {
        this.listener = listener;
    }

    public WeekDateRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public interface OnWeekSelectDayChangeListener {
    }
}
