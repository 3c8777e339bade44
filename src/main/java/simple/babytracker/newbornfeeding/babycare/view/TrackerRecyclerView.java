package simple.babytracker.newbornfeeding.babycare.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import app.tracker.card.DailySummaryCard;
import app.util.DateTimeUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * A paging tracker view with one page per day.
 */
public class TrackerRecyclerView extends ViewPager2 {

    /** The current view width (supplied to the tracker pages). */
    private int viewWidth = 0;

    
    /** The current item index; starts in the middle so paging works in both directions. */
    private int currentPosition = 1073741823;
    
    /** The current date (used with date navigation). */
    private Date selectDate;

    /** The start time; the middle page shows this date. */
    private long startTime;

    /** The date selection listener. */
    private OnDateSelectedListener dateListener;

    private ViewPagerLayoutManager.OnPageChangeListener pageListener;
    

    /**
     * Constructs a time tracker view.
     */
    public TrackerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Package-level access so TrackerWidthProvider can read and set the width; 0 means not yet
     * known.
     */
    static int peekViewWidth(TrackerRecyclerView view) {
        return view.viewWidth;
    }

    static void assignViewWidth(TrackerRecyclerView view, int width) {
        view.viewWidth = width;
    }


    /**
     * 生成指定日期（增加后）
     */
    public static Date offsetDate(int delta, long timeStart) {
        Calendar c = DateTimeUtils.newCalendar();
        c.setTimeInMillis(timeStart);
        c.add(Calendar.DAY_OF_YEAR, delta);
        return c.getTime();
    }
    
    
    /**
     * Gets the tracker card of the current page.
     */
    private DailySummaryCard getCurrentTrackerPage() {
        // Null when no holder is bound at currentPosition.
        ViewPagerHolder holder = (ViewPagerHolder) findViewHolderForAdapterPosition(currentPosition);
        if (holder != null) {
            return (DailySummaryCard) holder.renderer;
        } else {
            return null;
        }
    }
    
    
    /**
     * Sets up this view for use.
     */
    public void setupPager(final Activity activity, final long startTime, OnDateSelectedListener listener) {
        dateListener = listener;
        this.startTime = startTime;
        selectDate = new Date(startTime);
        setupPages(new TrackerPageFactory(this, activity, startTime), 0);
        setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
        pageListener = new ViewPagerLayoutManager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position, boolean isBottom) {
                currentPosition = position;
                // The page index minus the middle index gives a day offset from startTime.
                // Position 1073741825 is startTime plus two days.
                Date curDate = offsetDate(position - 1073741823, startTime);
                // The listener fires only when the day changes, and selectDate is updated either
                // way.
                if (!DateTimeUtils.isSameDay(curDate, selectDate) && dateListener != null)
                    dateListener.onDateSelected(curDate);
                selectDate = curDate;
            }

            @Override
            public void onPageScrolled(boolean isNext, int positionOffsetPixels) {
            }

            @Override
            public void onScrollIdle() {

            }
        };
        setOnViewPagerListener(pageListener);
    }


    /**
     * Selects the next page of the tracker.
     */
    public void nextPage() {
        smoothScrollToPosition(Math.min(Integer.MAX_VALUE, currentPosition + 1));
    }

    /**
     * Selects the previous page of the tracker.
     */
    public void previousPage() {
        // The index is kept at 0 or above.
        smoothScrollToPosition(Math.max(currentPosition - 1, 0));
    }
    
    
    public void selectDate(Activity activity, Date date) {
        selectDateSmooth(activity, date, false);
    }

    public void selectDateSmooth(Activity activity, Date date, boolean smooth) {

        // Both dates become absolute page indices counted from startTime. If a page-selected
        // callback follows, it finds the same day and does not notify dateListener.
        int cur = DateTimeUtils.daysBetween(new Date(startTime), selectDate) + 1073741823;
        int next = DateTimeUtils.daysBetween(new Date(startTime), date) + 1073741823;
        // 确保新旧日期不是同一天
        if (Math.abs(cur - next) != 0) {
            selectDate = date;
            currentPosition = next;
            setCurrentPage(next, smooth);
        }
    }

    /**
     * Gets the current page index (absolute, not relative).
     */
    public int getCurrentPosition() {
        return currentPosition;
    }


    /**
     * Gets the selected slot index of the currently visible tracker card.
     */
    public int getCurrentTrackerSelect() {
        DailySummaryCard card = getCurrentTrackerPage();
        // Returns -1 when no card is bound for the current page.
        return card != null ? card.getSelectedSlot() : -1;
    }


    /**
     * Gets the current selected date.
     */
    public Date getSelectDate() {
        return selectDate;
    }
    
    
    /**
     * Callback responding to view size changes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stores the measured width for TrackerWidthProvider. This replaces any screen-width
        // fallback it cached.
        viewWidth = w;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /* ------------------------------------------------------------------------------------------ *
     * Callback interfaces
     * ------------------------------------------------------------------------------------------ */

    /** The date view listener. */
    public interface OnDateSelectedListener {

        void onDateSelected(Date dateNow);
    }
}
