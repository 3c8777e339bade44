/*
 * Drives a week-picker header: it keeps a selected instant, derives the seven-day range containing
 * it, shows that range as a start–end title and reports it to listeners. Previous, forward and
 * today clicks pass through DebouncedClickListener to onDebouncedClick, which changes selectedTime
 * and calls refresh. refresh rebuilds the range via buildTitle, updates control visibility and
 * notifies every RangeListener. The confirm button instead hands the current range to the
 * OnRangeChangedListener given to the constructor. applyScrollOffset separately fades and slides
 * the root view, but only after the view's bottom edge has been measured.
 */
package app.util;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import simple.babytracker.newbornfeeding.babycare.R;

import app.text.StringDecoder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateNavigator  implements DebouncedClickListener.ClickCallback {
    /**
     * 选择的时间
     */
    private long selectedTime;
    /**
     * Start of the first day of the selected week, in millis, paired with rangeEnd for the end of
     * the seventh day. Only buildTitle writes either.
     */
    private long rangeStart;
    private long rangeEnd;

    private TextView yearLabel;
    private TextView dateLabel;
    private View todayView;
    private View secondaryView;
    private View forwardView;

    private List<RangeListener> listeners = new ArrayList<>();
    private View rootView;
    /**
     * Bottom edge of the root view. It stays -1 until the first layout pass, and applyScrollOffset
     * does nothing until then.
     */
    private int topBound = -1;

    private SimpleDateFormat dateFormat;

    public interface OnRangeChangedListener{
        void onRangeChanged(long start, long end);
    }

    public DateNavigator(View rootView, OnRangeChangedListener listener){
        selectedTime = System.currentTimeMillis();

        this.rootView = rootView;
        dateLabel = rootView.findViewById(R.id.dateLabel);
        yearLabel = rootView.findViewById(R.id.yearLabel);

        // Posted so getY and getHeight are read after layout; read directly here, they would still
        // be zero.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                topBound = (int) (rootView.getY() + rootView.getHeight());
            }
        });

        dateFormat = DateTimeUtils.getWeekdayFormat(rootView.getContext());

        View btnConfirm = rootView.findViewById(R.id.btnConfirm);
        View previousView = rootView.findViewById(R.id.previousView);
        forwardView = rootView.findViewById(R.id.forwardView);
        todayView = rootView.findViewById(R.id.todayView);
        secondaryView = rootView.findViewById(R.id.secondaryView);


        int tintColor = ContextCompat.getColor(forwardView.getContext(), R.color.colorTint);
        int borderColor = ContextCompat.getColor(forwardView.getContext(), R.color.color_gray);
        int cornerRadius = (int) forwardView.getContext().getResources().getDimension(R.dimen.calendar_button_corner_size);

        forwardView.setBackground(DrawableUtils.createBackground(tintColor, cornerRadius, borderColor));
        previousView.setBackground(DrawableUtils.createBackground(tintColor, cornerRadius, borderColor));
        btnConfirm.setBackground(DrawableUtils.createBackground(ContextCompat.getColor(forwardView.getContext(), R.color.colorPrimary), 0, borderColor));
        // Does not recompute the range; it reports whatever the last refresh produced.
        btnConfirm.setOnClickListener(new DebouncedClickListener(new DebouncedClickListener.ClickCallback() {
            @Override
            public void onDebouncedClick(View view) {
                BabyEventLogger.logLongMessage(view.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                if(listener != null){
                    listener.onRangeChanged(rangeStart, rangeEnd);
                }
            }
        }));

        previousView.setOnClickListener(new DebouncedClickListener(this));
        forwardView.setOnClickListener(new DebouncedClickListener(this));
        todayView.setOnClickListener(new DebouncedClickListener(this));

        // Fills rangeStart and rangeEnd before any listener can be added. The listener list is
        // still empty here, so nothing is notified.
        refresh();
    }

    /**
     * Moves by exactly one week and keeps the time of day, so a Wednesday becomes the previous
     * Wednesday. refresh then recomputes the range.
     */
    private void shiftWeek(boolean forward){
        Calendar calendar = DateTimeUtils.newCalendar();
        calendar.setTime(new Date(selectedTime));
        calendar.add(Calendar.WEEK_OF_YEAR, forward ? 1 : -1);
        selectedTime = calendar.getTimeInMillis();
        refresh();
    }

    private void refresh() {
        Calendar calendar = DateTimeUtils.newCalendar();
        calendar.setTime(new Date(selectedTime));
        String title = buildTitle(calendar);
        dateLabel.setText(title);
        // Compares the selected day, not the week, with today. Pressing today hides forward, but
        // one shiftWeek back puts selectedTime seven days earlier and shows it again. INVISIBLE
        // keeps forward's space so the title does not move.
        if (DateTimeUtils.isOnOrAfterDay(new Date(selectedTime), new Date())) {
            forwardView.setVisibility(View.INVISIBLE);

            todayView.setVisibility(View.GONE);
            secondaryView.setVisibility(View.GONE);
        }else {
            forwardView.setVisibility(View.VISIBLE);

            todayView.setVisibility(View.VISIBLE);
            secondaryView.setVisibility(View.VISIBLE);
        }

        notifyRangeListeners();
    }

    /**
     * Besides returning the title, sets rangeStart, rangeEnd and the year label, and moves the
     * passed calendar to the week's last day.
     */
    private String buildTitle(Calendar calendar) {
        Date weekStart = DateTimeUtils.getWeekStart(calendar.getTime());
        calendar.setTime(weekStart);
        rangeStart = DateTimeUtils.dayStartMillisOf(calendar.getTime());

        // The year is shown only when the week start falls in a year other than the current one.
        boolean isSameYear = DateTimeUtils.isSameYear(calendar.getTime(), new Date());
        if (isSameYear) {
            yearLabel.setVisibility(View.GONE);
        }else {
            yearLabel.setVisibility(View.VISIBLE);
            yearLabel.setText("" + calendar.get(Calendar.YEAR));
        }

        String startDate = formatDate(calendar.getTime());

        // Adds one day six times, because the seventh pass adds nothing. This moves the calendar
        // from the week's first day to its seventh, for example from the 1st to the 7th.
        for(int i = 0; i < 7; i++){
            if(i < 6){
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
        }
        // End of that seventh day, so the range spans seven full days.
        rangeEnd = DateTimeUtils.dayEndMillis(calendar.getTime());

        String endDate = formatDate(calendar.getTime());
        String title = startDate + StringDecoder.decode("", "") + endDate;

        return title;
    }

    private String formatDate(Date date) {
        return dateFormat.format(date);
    }

    private void notifyRangeListeners(){
        List<RangeListener> listeners = this.listeners;
        if(listeners != null && listeners.size() > 0){
            for(RangeListener listener: listeners){
                if(listener != null){
                    listener.onRangeChanged(rangeStart, rangeEnd);
                }
            }
        }
    }

    @Override
    public void onDebouncedClick(View v) {
        int i = v.getId();
        if (i == R.id.previousView) {
            shiftWeek(false);
            BabyEventLogger.logLongMessage(v.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } else if (i == R.id.forwardView) {
            shiftWeek(true);
            BabyEventLogger.logLongMessage(v.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } else if (i == R.id.todayView) {
            selectedTime = System.currentTimeMillis();
            refresh();
            BabyEventLogger.logLongMessage(v.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    }


    public interface RangeListener {
        void onRangeChanged(long start, long end);
    }

    public void addRangeListener(RangeListener listener){
        if(listener == null){
            return;
        }

        // Called at once with the current range, so a new listener need not wait for a change. The
        // same listener added twice is notified twice.
        listener.onRangeChanged(rangeStart, rangeEnd);
        listeners.add(listener);
    }

    public long getSelectedTime() {
        return selectedTime;
    }

    public long getRangeEnd() {
        return rangeEnd;
    }

    public long getRangeStart() {
        return rangeStart;
    }

    /**
     * Fades and slides the header by comparing a pager position with positionOffset, using
     * progress as the scroll fraction. Nothing happens until topBound is measured.
     */
    public void applyScrollOffset(int position, int positionOffset, float progress, int progressPixels){
        if(rootView != null && topBound > 0){
            // 根据页面位置和滑动进度调整透明度和纵向位置
            int height = rootView.getHeight();

            // Pages after positionOffset show the header fully opaque at its laid-out y, which is
            // topBound minus its height.
            if(position > positionOffset){
                rootView.setAlpha(1f);
                rootView.setY(topBound - height);
            }
            else if(position == positionOffset){
                // For example, progress 0.25 gives alpha 0.5 and raises the view by half its
                // height. From progress 0.5 onward the offset is clamped to 0, leaving the view at
                // topBound.
                float alpha = 1f - progress * 2;
                float offset = alpha * height;
                if(offset < 0){
                    offset = 0;
                }

                rootView.setAlpha(alpha);
                rootView.setY(topBound - offset);
            }
            else if(position == positionOffset + 1){
                float alpha = progress * 2 - 1f;
                float offset = alpha * height;
                if(offset < 0){
                    offset = 0;
                }
                if(offset > height){
                    offset = height;
                }

                rootView.setAlpha(alpha);
                rootView.setY(topBound - offset);
            }
            else{
                // The remaining case, a position before positionOffset, makes the header fully
                // transparent and pushes it down by its own height.
                rootView.setAlpha(0f);
                rootView.setY(topBound);
            }
        }
    }

    public boolean removeRangeListener(RangeListener listener){
        if(listener == null){
            return false;
        }

        // Removes the first matching entry and reports whether one was found.
        return listeners.remove(listener);
    }

    public void reload(){
        // refresh already notifies, so together with the call below each listener receives the
        // same range twice.
        refresh();
        notifyRangeListeners();
    }

    public void setSelectedDate(Date date) {
        // date must be non-null.
        selectedTime = date.getTime();
        refresh();
    }
}
