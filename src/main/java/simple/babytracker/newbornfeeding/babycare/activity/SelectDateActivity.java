/*
 * Shows a month calendar in a panel over a dimmed mask, lets the user pick a day, and returns the
 * picked time in milliseconds through the activity result. The starting time comes from the
 * launching intent in initData. Every move (previous or next month, today, a day tap, a state
 * restore) goes through renderCalendar, which stores selectedTime and rebuilds the title, today
 * controls, next arrow, confirm button and the rows of day cells. A request code other than 991,
 * which is also the default when the extra is absent, turns on request mode: a different layout,
 * future days grayed and not tappable, the panel entering from below, and an immediate finish on
 * close. The view fields are set only in initViews, and any method that reads one throws if that
 * has not run yet.
 */
package simple.babytracker.newbornfeeding.babycare.activity;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.widget.NestedScrollView;

import app.text.StringDecoder;

import app.util.BabyEventLogger;
import app.util.DateTimeUtils;
import app.util.DrawableUtils;
import app.util.WindowInsetsKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

import simple.babytracker.newbornfeeding.babycare.base.BaseActivity;



import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import widget.DayCellView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import simple.babytracker.newbornfeeding.babycare.vo.Cell;
import simple.babytracker.newbornfeeding.babycare.R;

/**
 * 日期选择器页面
 */
public final class SelectDateActivity extends BaseActivity {
    /**
     * Intent key for the time in milliseconds. initData reads the starting time under it, and
     * close writes the chosen time under it into the result.
     */
    public static final String EXTRA_DATE = StringDecoder.decode("", "");
    /**
     * Intent key for the integer request code. readRequestCode reads it once, and 991 is used when
     * it is absent.
     */
    public static final String EXTRA_REQUEST_CODE = StringDecoder.decode("", "");
    /**
     * Single helper instance. COMPANION refers to the same object.
     */
    public static final Companion Companion = new Companion(null);
    public static final Companion COMPANION = Companion;
    /**
     * Holds one horizontal LinearLayout per week row. renderCalendar clears it and refills it on
     * every render.
     */
    private LinearLayout calendarContainer;
    private TextView titleView;
    private ImageView prevButton;
    private ImageView nextButton;
    /**
     * The seven weekday headers, filled in order by bindWeekLabels. The width of the first one
     * also sets the row height and the size of every day cell.
     */
    private TextView weekLabel0;
    private TextView weekLabel1;
    private TextView weekLabel2;
    private TextView weekLabel3;
    private TextView weekLabel4;
    private TextView weekLabel5;
    private TextView weekLabel6;
    /**
     * The today button and its indicator are shown or hidden together by updateDateIndicator.
     */
    private View todayButton;
    private TextView todayIndicator;
    private TextView confirmButton;
    /**
     * Dimming layer behind the panel. The panel animations fade it between alpha 0 and 0.7.
     */
    private View maskView;
    private NestedScrollView panelView;
    private View closeButton;
    /**
     * Bundle key under which selectedTime survives activity recreation.
     */
    private final String stateKey = StringDecoder.decode("", "");
    /**
     * Currently selected time in milliseconds. renderCalendar overwrites it, so paging to another
     * month also moves the selection, and close returns this value.
     */
    private long selectedTime;
    /**
     * Time received at start. updateConfirmButton compares the current selection against it.
     */
    private long initialTime;
    /**
     * Both formats come from DateTimeUtils on first use and are then reused by updateTitle.
     */
    private final Lazy longDateFormatLazy = LazyKt.lazy(() -> createLongDateFormat(SelectDateActivity.this));
    private final Lazy shortDateFormatLazy = LazyKt.lazy(() -> createShortDateFormat(SelectDateActivity.this));
    private ConstraintLayout rootLayout;
    /**
     * The request code and the mode are read once from the intent and cached, so getLayoutResId,
     * the animations and the grid all see the same mode.
     */
    private final Lazy requestCodeLazy = LazyKt.lazy(() -> readRequestCode(SelectDateActivity.this));
    private final Lazy requestModeLazy = LazyKt.lazy(() -> computeRequestMode(SelectDateActivity.this));

    /**
     * Optionally puts selectedTime into a result intent, using the request code as the result
     * code, then hides the mask at once. In request mode the activity finishes right away and
     * passes an exit animation resource to overridePendingTransition. Otherwise slideOut animates
     * the panel away before finishing.
     */
    private void close(boolean withResult) {
        if(withResult) {
            Intent data = new Intent();
            data.putExtra(SelectDateActivity.EXTRA_DATE, this.selectedTime);
            this.setResult(this.getRequestCode(), data);
        }

        View innerView = this.maskView;
        if(innerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            innerView = null;
        }

        innerView.setVisibility(View.GONE);
        if(this.isRequestMode()) {
            this.finish();
            this.overridePendingTransition(0, 2130772022);
            return;
        }

        this.slideOut();
    }

    /**
     * Moves the panel up by its own height and fades the mask to 0, both over 300 ms. The finish
     * is posted with the same 300 ms delay so the activity ends when the animation does, and
     * finishActivity passes 0 and 0 so no further window transition plays.
     */
    private void slideOut() {
        View defaultView = this.panelView;
        View target = null;
        if(defaultView == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            defaultView = null;
        }

        ViewPropertyAnimator animator = defaultView.animate();
        View innerView = this.panelView;
        if(innerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            innerView = null;
        }

        animator.translationYBy(-((float)innerView.getHeight())).setDuration(300L).start();
        innerView = this.maskView;
        if(innerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            innerView = null;
        }

        innerView.animate().alpha(0f).setDuration(300L).start();
        View mask = this.maskView;
        if(mask == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
        }
        else {
            target = mask;
        }

        target.postDelayed(() -> finishActivity(SelectDateActivity.this), 300L);
    }

    private static final void finishActivity(SelectDateActivity activity) {
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    private static final SimpleDateFormat createShortDateFormat(SelectDateActivity target) {
        return DateTimeUtils.getMonthFormat(target);
    }

    private static final SimpleDateFormat createLongDateFormat(SelectDateActivity target) {
        return DateTimeUtils.getYearFormat(target);
    }

    private SimpleDateFormat getShortDateFormat() {
        return (SimpleDateFormat)this.shortDateFormatLazy.getValue();
    }

    private SimpleDateFormat getLongDateFormat() {
        return (SimpleDateFormat)this.longDateFormatLazy.getValue();
    }

    private int getRequestCode() {
        return ((Number)this.requestCodeLazy.getValue()).intValue();
    }

    /**
     * Re-renders around the current selection. initData posts this as the first render.
     */
    private static final void reloadCalendar(SelectDateActivity activity) {
        activity.renderCalendar(activity.selectedTime);
    }

    /**
     * Shifts the selection itself back by one month, not only the view. Calendar.add clamps the
     * day, so from March 31 the new selection is the last day of February, for example February 29
     * in a leap year.
     */
    private static final void showPreviousMonth(SelectDateActivity target, View view) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(target.selectedTime);
        calendar.add(Calendar.MONTH, -1);
        target.renderCalendar(calendar.getTimeInMillis());
        BabyEventLogger.logLongMessage(target, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    /**
     * Mirrors showPreviousMonth going forward, so from January 31 the selection lands on the last
     * day of February. In request mode updateNextButton hides this arrow while the current month
     * is shown.
     */
    private static final void showNextMonth(SelectDateActivity target, View view) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(target.selectedTime);
        calendar.add(Calendar.MONTH, 1);
        target.renderCalendar(calendar.getTimeInMillis());
        BabyEventLogger.logLongMessage(target, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    /**
     * Jumps to the current instant and makes it the selection.
     */
    private static final void selectToday(SelectDateActivity target, View view) {
        target.renderCalendar(System.currentTimeMillis());
        BabyEventLogger.logLongMessage(target, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    /**
     * Closes without putting a result, then logs the tap.
     */
    private static final void onCloseClick(SelectDateActivity target, View view) {
        target.close(false);
        BabyEventLogger.logLongMessage(target, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    /**
     * Posted one second after initData, so changes to the root's children before then are not
     * animated, while later ones, such as the today controls appearing, are.
     */
    private static final void enableLayoutTransition(SelectDateActivity activity) {
        ViewGroup root = activity.rootLayout;
        if(root == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            root = null;
        }

        root.setLayoutTransition(new LayoutTransition());
    }

    private boolean isRequestMode() {
        return ((Boolean)this.requestModeLazy.getValue()).booleanValue();
    }

    /**
     * Any request code other than 991 means request mode, including codes passed explicitly to
     * startForResult. 991 is also what readRequestCode returns when the extra is missing.
     */
    private static final boolean computeRequestMode(SelectDateActivity target) {
        return target.getRequestCode() != 991;
    }

    private static final int readRequestCode(SelectDateActivity activity) {
        return activity.getIntent().getIntExtra(SelectDateActivity.EXTRA_REQUEST_CODE, 991);
    }

    /**
     * Outside request mode only, this keeps the title below the system bars by setting its top
     * margin from the insets every time they are dispatched.
     */
    private static final void applyTopInset(SelectDateActivity activity) {
        if(!activity.isRequestMode()) {
            TextView title = activity.titleView;
            if(title == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                title = null;
            }

            WindowInsetsKt.applyInsetsListener(title, WindowInsetsKt.systemBarTypes, true, (view, insets) -> applyTopMargin(view, insets));
        }
    }

    /**
     * Expects the view's layout params to be MarginLayoutParams: checkNotNull fails on null params
     * and the cast fails on any other type. For example, a top inset of 63 px gives a top margin
     * of 63 px.
     */
    private static final Unit applyTopMargin(View view, Insets insets) {
        Intrinsics.checkNotNullParameter(view, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(insets, StringDecoder.decode("", ""));
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        Intrinsics.checkNotNull(layoutParams, StringDecoder.decode("", ""));
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)layoutParams;
        marginParams.topMargin = insets.top;
        view.setLayoutParams(marginParams);
        return Unit.INSTANCE;
    }

    /**
     * Makes the panel and mask invisible before the first frame, then posts animatePanelIn so it
     * runs once the panel has a measured height. If any step throws, both views are shown at their
     * final alphas, 1 and 0.7, without animation.
     */
    private void initPanelAnimation() {
        View target = null;
        try {
            View defaultView = this.panelView;
            if(defaultView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                defaultView = null;
            }

            defaultView.setAlpha(0f);
            View innerView = this.maskView;
            if(innerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                innerView = null;
            }

            innerView.setAlpha(0f);
            defaultView = this.panelView;
            if(defaultView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                defaultView = null;
            }

            defaultView.post(() -> animatePanelIn(SelectDateActivity.this));
        }
        catch(Exception e) {
            e.printStackTrace();
            View panel = this.panelView;
            if(panel == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                panel = null;
            }

            panel.setAlpha(1f);
            View mask = this.maskView;
            if(mask == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            }
            else {
                target = mask;
            }

            target.setAlpha(0.7f);
        }
    }

    /**
     * Places the panel off screen and slides it back by a matching distance over 300 ms while the
     * mask fades in to 0.7. Example with a height of 800: outside request mode y is set to -800
     * and then moved by +800, ending at 0. In request mode y becomes its current y plus 1600 and
     * then moves by -1600, ending where it started.
     */
    private static final void animatePanelIn(SelectDateActivity activity) {
        View target = null;
        try {
            View defaultView = activity.panelView;
            if(defaultView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                defaultView = null;
            }

            // The height is read here rather than in initPanelAnimation because this runs from a
            // post, after the panel has been laid out.
            int height = defaultView.getHeight();
            View innerView = null;
            if(activity.isRequestMode()) {
                defaultView = activity.panelView;
                if(defaultView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                    defaultView = null;
                }

                float offset = height * 2;
                innerView = activity.panelView;
                if(innerView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                    innerView = null;
                }

                // Start below the screen in request mode
                defaultView.setY(offset + innerView.getY());
            }
            else {
                defaultView = activity.panelView;
                if(defaultView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                    defaultView = null;
                }

                // Start above the screen otherwise
                defaultView.setY(-((float)height));
            }

            defaultView = activity.panelView;
            if(defaultView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                defaultView = null;
            }

            defaultView.setAlpha(1f);
            defaultView = activity.panelView;
            if(defaultView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                defaultView = null;
            }

            ViewPropertyAnimator animator = defaultView.animate();
            // This distance must mirror the starting offsets set above, or the panel would stop
            // away from its laid-out position.
            float distance = !activity.isRequestMode() ? ((float)height) : -((float)height) * 2f;
            animator.translationYBy(distance).setDuration(300L).start();
            innerView = activity.maskView;
            if(innerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                innerView = null;
            }

            innerView.animate().alpha(0.7f).setDuration(300L).start();
        }
        catch(Exception e) {
            e.printStackTrace();
            View panel = activity.panelView;
            if(panel == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                panel = null;
            }

            panel.setAlpha(1f);
            View mask = activity.maskView;
            if(mask == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            }
            else {
                target = mask;
            }

            target.setAlpha(0.7f);
        }
    }

    /**
     * Decides whether the today controls are shown. In request mode they are hidden when the date
     * is on or after today's day; otherwise they are hidden only when the date is today. The
     * confirm button's start margin switches between calendar_margin_start and week_label_margin
     * to match.
     */
    private void updateDateIndicator(Date date) {
        boolean isSameDay = this.isRequestMode() ? DateTimeUtils.isOnOrAfterDay(date, new Date()) : DateTimeUtils.isSameDay(date, new Date());
        View target = null;
        if(isSameDay) {
            View today = this.todayButton;
            if(today == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                today = null;
            }

            today.setVisibility(View.GONE);
            View indicator = this.todayIndicator;
            if(indicator == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                indicator = null;
            }

            indicator.setVisibility(View.GONE);
            View confirm = this.confirmButton;
            if(confirm == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                confirm = null;
            }

            ViewGroup.LayoutParams layoutParams = confirm.getLayoutParams();
            Intrinsics.checkNotNull(layoutParams, StringDecoder.decode("", ""));
            // The cast requires confirmButton to sit directly in a ConstraintLayout.
            ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams)layoutParams;
            params.setMarginStart((int)this.getResources().getDimension(R.dimen.calendar_margin_start));
            View confirmView = this.confirmButton;
            if(confirmView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            }
            else {
                target = confirmView;
            }

            target.setLayoutParams(params);
            return;
        }

        View today = this.todayButton;
        if(today == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            today = null;
        }

        today.setVisibility(View.VISIBLE);
        View indicator = this.todayIndicator;
        if(indicator == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            indicator = null;
        }

        indicator.setVisibility(View.VISIBLE);
        TextView indicatorText = this.todayIndicator;
        if(indicatorText == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            indicatorText = null;
        }

        // The icon depends on whether the date lies before the current instant: n_day_icon if it
        // is earlier, n_yesterday_icon otherwise. Either one is tinted with a fixed color value.
        indicatorText.setCompoundDrawablesWithIntrinsicBounds(DrawableUtils.getTintedDrawable(this, date.getTime() < System.currentTimeMillis() ? R.drawable.n_day_icon : R.drawable.n_yesterday_icon, -16746753), null, null, null);
        View confirm = this.confirmButton;
        if(confirm == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            confirm = null;
        }

        ViewGroup.LayoutParams layoutParams = confirm.getLayoutParams();
        Intrinsics.checkNotNull(layoutParams, StringDecoder.decode("", ""));
        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams)layoutParams;
        params.setMarginStart((int)this.getResources().getDimension(R.dimen.week_label_margin));
        View confirmView = this.confirmButton;
        if(confirmView == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
        }
        else {
            target = confirmView;
        }

        target.setLayoutParams(params);
    }

    /**
     * Central render step. It stores time as the selection, refreshes the header controls, then
     * rebuilds the grid for the month that contains time. The grid starts with the days of the
     * previous month that fill the first row, then the month's own days, then days of the
     * following month up to the end of the last row, with one DayCellView per cell.
     */
    private void renderCalendar(long time) {
        this.selectedTime = time;
        this.updateTitle(new Date(time));
        this.updateDateIndicator(new Date(time));
        this.updateNextButton(new Date(time));
        this.updateConfirmButton();
        Date today = new Date();
        Date selectedDate = new Date(this.selectedTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Moves to midnight on day 1, so monthStart and every cell offset from it fall at the
        // start of a day.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long monthStart = calendar.getTimeInMillis();
        int month = calendar.get(Calendar.MONTH);
        // Both the Calendar weekday and the week-start setting are lowered by one so they are
        // compared on a 0 to 6 scale.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int firstDayOfWeekSetting = DateTimeUtils.getFirstDayOfWeekSetting() - 1;
        int daysInMonth = DateTimeUtils.daysInMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        // Number of cells before the first day of the month
        int leadingDays = dayOfWeek < firstDayOfWeekSetting ? 7 - Math.abs(dayOfWeek - firstDayOfWeekSetting) : dayOfWeek - firstDayOfWeekSetting;
        // Worked example: a month starting on Wednesday (3) with weeks starting Monday (1) gives 3
        // - 1 = 2 leading cells. With weeks starting Saturday (6), 3 < 6 gives 7 - 3 = 4 (Sat,
        // Sun, Mon, Tue). With 31 days and 4 leading cells, totalCells is 35 and rowCount is 5.
        // With 30 days and 2 leading cells it is 32, giving 4 full rows plus 1.
        int totalCells = daysInMonth + leadingDays;
        int rowCount;
        if(totalCells % 7 == 0) {
            rowCount = totalCells / 7;
        }
        else {
            rowCount = (totalCells / 7) + 1;
        }

        ViewGroup container = this.calendarContainer;
        if(container == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            container = null;
        }

        container.removeAllViews();
        View firstLabel = this.weekLabel0;
        if(firstLabel == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            firstLabel = null;
        }

        // Each row's height and each cell's size come from the first week label's width, so this
        // must run after layout. A width of 0 would give rows with zero height.
        int width = firstLabel.getWidth();
        int row = 0;
        while(row < rowCount) {
            LinearLayout linearLayout = new LinearLayout(this);
            // -1 is MATCH_PARENT, so each row spans the container's width.
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, width));
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            long lastDay = 0L;
            int column = 0;
            while(column < 7) {
                int index = row * 7 + column;
                // A fresh holder per cell lets each click listener capture its own day's time.
                Ref.LongRef timeHolder = new Ref.LongRef();
                timeHolder.element = monthStart;
                // Leading cells step back from monthStart. With 2 leading cells, index 0 is two
                // days earlier and index 1 is one day earlier. Later cells step forward by index -
                // leadingDays, so the first of the month sits at index leadingDays.
                if(index < leadingDays) {
                    Calendar dayCalendar = Calendar.getInstance();
                    dayCalendar.setTimeInMillis(monthStart);
                    dayCalendar.add(Calendar.DAY_OF_MONTH, -(leadingDays - index));
                    timeHolder.element = dayCalendar.getTimeInMillis();
                }
                else {
                    Calendar dayCalendar = Calendar.getInstance();
                    dayCalendar.setTimeInMillis(monthStart);
                    dayCalendar.add(Calendar.DAY_OF_MONTH, index - leadingDays);
                    timeHolder.element = dayCalendar.getTimeInMillis();
                }

                // After the loop this holds the row's last day, which is used to test whether the
                // row is the selected week.
                lastDay = timeHolder.element;
                Cell cell = new Cell(lastDay);
                cell.isSelected = DateTimeUtils.isSameDay(selectedDate, new Date(timeHolder.element));
                cell.isToday = DateTimeUtils.isSameDay(new Date(timeHolder.element), today);
                // Cells outside the shown month are drawn gray.
                cell.isGray = month != cell.month;
                int cellSize = width - 1;
                DayCellView dayCellView = new DayCellView(this, cellSize, cellSize);
                dayCellView.setData(cell);
                // Marks days later than the current instant, excluding today itself.
                boolean after = timeHolder.element > today.getTime() && !cell.isToday;
                // In request mode no cell is marked selected, and future days of the shown month
                // are grayed as well.
                if(this.isRequestMode()) {
                    cell.isSelected = false;
                    if(!cell.isGray) {
                        cell.isGray = after;
                    }
                }

                // Future days cannot be picked in request mode
                if(!this.isRequestMode() || !after) {
                    dayCellView.setOnClickListener(view -> onCellClick(SelectDateActivity.this, timeHolder, view));
                }

                linearLayout.addView(dayCellView);
                ++column;
            }

            // The row that falls in the same week as the selected day gets a rounded background
            // whose corner radius is half the cell size.
            if(DateTimeUtils.isSameWeek(new Date(lastDay), selectedDate)) {
                linearLayout.setBackground(DrawableUtils.createRoundedBackground(945926911, ((float)(width - 1)) / 2f));
            }

            container = this.calendarContainer;
            if(container == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                container = null;
            }

            container.addView(linearLayout);
            ++row;
        }
    }

    /**
     * Selecting a cell re-renders with that day. A day from a neighbouring month therefore also
     * switches the grid to that month.
     */
    private static final void onCellClick(SelectDateActivity activity, Ref.LongRef timeHolder, View view) {
        activity.renderCalendar(timeHolder.element);
    }

    /**
     * Compares the selection with initialTime. In request mode the test is whether initialTime is
     * on or after the selected day; otherwise it is whether both are the same day. When the test
     * holds, a tap closes without a result; otherwise a tap returns selectedTime. Each render
     * replaces the listener, so only one of the two is active at a time.
     */
    private void updateConfirmButton() {
        boolean isSameDay = this.isRequestMode() ? DateTimeUtils.isOnOrAfterDay(new Date(this.initialTime), new Date(this.selectedTime)) : DateTimeUtils.isSameDay(new Date(this.initialTime), new Date(this.selectedTime));
        View target = null;
        if(isSameDay) {
            TextView confirm = this.confirmButton;
            if(confirm == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                confirm = null;
            }

            confirm.setText(this.getString(R.string.confirm_date));
            View confirmView = this.confirmButton;
            if(confirmView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            }
            else {
                target = confirmView;
            }

            target.setOnClickListener(view -> onNegativeClick(SelectDateActivity.this, view));
            return;
        }

        TextView confirm = this.confirmButton;
        if(confirm == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            confirm = null;
        }

        confirm.setText(this.getString(R.string.cancel));
        View confirmView = this.confirmButton;
        if(confirmView == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
        }
        else {
            target = confirmView;
        }

        target.setOnClickListener(view -> onConfirmClick(SelectDateActivity.this, view));
    }

    private static final void onNegativeClick(SelectDateActivity activity, View view) {
        activity.close(false);
        BabyEventLogger.logLongMessage(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    /**
     * Returns selectedTime through close(true), then logs the tap.
     */
    private static final void onConfirmClick(SelectDateActivity activity, View view) {
        activity.close(true);
        BabyEventLogger.logLongMessage(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    /**
     * Dates in the current year use the month format, and others use the year format. Both formats
     * come from the lazy fields.
     */
    private void updateTitle(Date date) {
        boolean isSameYear = DateTimeUtils.isSameYear(date, new Date());
        TextView target = null;
        if(isSameYear) {
            TextView title = this.titleView;
            if(title == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            }
            else {
                target = title;
            }

            target.setText(this.getShortDateFormat().format(date));
            return;
        }

        TextView title = this.titleView;
        if(title == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
        }
        else {
            target = title;
        }

        target.setText(this.getLongDateFormat().format(date));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the Android back key. It goes through the same close path without a result
        // instead of the default back handling, and returns false.
        if(keyCode == 4) {
            this.close(false);
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Restores the selection saved under stateKey, falling back to initialTime, and renders it at
     * once.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(savedInstanceState, "savedInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        this.renderCalendar(this.selectedTime = savedInstanceState.getLong(this.stateKey, this.initialTime));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        outState.putLong(this.stateKey, this.selectedTime);
    }

    /**
     * In request mode the next arrow is INVISIBLE, keeping its space, while the shown month is the
     * current month, so the grid cannot be paged into future months. In every other case it is
     * visible.
     */
    private void updateNextButton(Date date) {
        ImageView target = null;
        if(!this.isRequestMode() || !DateTimeUtils.isSameMonth(date, new Date())) {
            ImageView next = this.nextButton;
            if(next == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            }
            else {
                target = next;
            }

            target.setVisibility(View.VISIBLE);
            return;
        }

        ImageView next = this.nextButton;
        if(next == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
        }
        else {
            target = next;
        }

        target.setVisibility(View.INVISIBLE);
    }

    /**
     * Binds every view field. Every other method that touches a view reads these fields and throws
     * while they are still null.
     */
    @Override
    public void initViews() {
        this.calendarContainer = this.findViewById(R.id.calendar_view);
        this.titleView = this.findViewById(R.id.calendar_title);
        this.prevButton = this.findViewById(R.id.calendar_prev);
        this.nextButton = this.findViewById(R.id.calendar_next);
        this.weekLabel0 = this.findViewById(R.id.week_label_0);
        this.weekLabel1 = this.findViewById(R.id.week_label_1);
        this.weekLabel2 = this.findViewById(R.id.week_label_2);
        this.weekLabel3 = this.findViewById(R.id.week_label_3);
        this.weekLabel4 = this.findViewById(R.id.week_label_4);
        this.weekLabel5 = this.findViewById(R.id.week_label_5);
        this.weekLabel6 = this.findViewById(R.id.week_label_6);
        this.todayButton = this.findViewById(R.id.calendar_today_button);
        this.todayIndicator = this.findViewById(R.id.calendar_today_indicator);
        this.confirmButton = this.findViewById(R.id.confirm_date_button);
        this.maskView = this.findViewById(R.id.mask_layer);
        this.panelView = this.findViewById(R.id.content_panel);
        this.closeButton = this.findViewById(R.id.close_x_button);
        this.rootLayout = this.findViewById(R.id.calendar_root);
    }

    @Override
    public int getLayoutResId() {
        // The mode picks the layout, so requestModeLazy is first evaluated here from the intent.
        return this.isRequestMode() ? R.layout.activity_select_date_request : R.layout.activity_select_date;
    }

    public String getScreenName() {
        return StringDecoder.decode("", "");
    }

    /**
     * Assumes getWeekdayNames returns at least seven names, and fills the headers in that order.
     */
    private void bindWeekLabels() {
        String[] weekdayNames = DateTimeUtils.getWeekdayNames(this);
        TextView label = this.weekLabel0;
        TextView target = null;
        if(label == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            label = null;
        }

        label.setText(weekdayNames[0]);
        label = this.weekLabel1;
        if(label == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            label = null;
        }

        label.setText(weekdayNames[1]);
        label = this.weekLabel2;
        if(label == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            label = null;
        }

        label.setText(weekdayNames[2]);
        label = this.weekLabel3;
        if(label == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            label = null;
        }

        label.setText(weekdayNames[3]);
        label = this.weekLabel4;
        if(label == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            label = null;
        }

        label.setText(weekdayNames[4]);
        label = this.weekLabel5;
        if(label == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            label = null;
        }

        label.setText(weekdayNames[5]);
        label = this.weekLabel6;
        if(label == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
        }
        else {
            target = label;
        }

        target.setText(weekdayNames[6]);
    }

    /**
     * Reads the starting time from the intent, defaulting to now, and uses it as both initialTime
     * and the first selection. The first render is posted because it sizes cells from a week
     * label's width, which is known only after layout. Click handlers, week labels and the entry
     * animation are set up next, and layout transitions are turned on one second later.
     */
    @Override
    public void initData() {
        long time = this.getIntent().getLongExtra(SelectDateActivity.EXTRA_DATE, System.currentTimeMillis());
        this.initialTime = time;
        this.selectedTime = time;
        View current = this.calendarContainer;
        View target = null;
        if(current == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            current = null;
        }

        current.post(() -> reloadCalendar(SelectDateActivity.this));
        current = this.prevButton;
        if(current == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            current = null;
        }

        current.setOnClickListener((view) -> showPreviousMonth(SelectDateActivity.this, view));
        current = this.nextButton;
        if(current == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            current = null;
        }

        current.setOnClickListener((view) -> showNextMonth(SelectDateActivity.this, view));
        current = this.todayButton;
        if(current == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            current = null;
        }

        current.setOnClickListener((view) -> selectToday(SelectDateActivity.this, view));
        current = this.closeButton;
        if(current == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            current = null;
        }

        current.setOnClickListener((view) -> onCloseClick(SelectDateActivity.this, view));
        this.bindWeekLabels();
        this.initPanelAnimation();
        View root = this.rootLayout;
        if(root == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
        }
        else {
            target = root;
        }

        target.postDelayed(() -> enableLayoutTransition(SelectDateActivity.this), 1000L);
    }

    @Override
    public void setupStatusBar() {
        View title = this.titleView;
        if(title == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            title = null;
        }

        // Posted so the title has been attached before its insets listener is installed.
        title.post(() -> applyTopInset(SelectDateActivity.this));
        WindowInsetsKt.applyInsetsToContentDefaults(this, WindowInsetsKt.captionBarTypes, false, 2, null);
        // Passes true for light status bars only outside request mode.
        WindowInsetsKt.setLightStatusBars(this, !this.isRequestMode());
    }

    // 伴生对象
    public static final class Companion {
        /**
         * Only forwards to the private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * A null intent yields the current date. Otherwise the long extra is read, and the current
         * time is used when it is absent.
         */
        public final Date parseDate(Intent intent) {
            return intent != null ? new Date(intent.getLongExtra(StringDecoder.decode("", ""), System.currentTimeMillis())) : new Date();
        }

        /**
         * Puts the time and the request code into the intent and launches for a result with that
         * code. Passing 0 and 0 to overridePendingTransition suppresses the window transition,
         * leaving the panel animation as the only entry effect. A request code of 991 opens the
         * picker outside request mode.
         */
        public final void startForResult(Activity activity, int requestCode, long time) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Intent intent = new Intent(activity, SelectDateActivity.class);
            intent.putExtra(StringDecoder.decode("", ""), time);
            intent.putExtra(StringDecoder.decode("", ""), requestCode);
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(0, 0);
        }

        /**
         * Same as startForResult; both names launch the picker for a result.
         */
        public final void start(Activity activity, int requestCode, long time) {
            startForResult(activity, requestCode, time);
        }

        /**
         * Same as parseDate.
         */
        public final Date getResultDate(Intent intent) {
            return parseDate(intent);
        }
    }

    /**
     * Static shortcut for reading the result date from a returned intent, with the same null and
     * missing-extra handling as parseDate.
     */
    public static Date getSelectedDate(Intent intent) {
        return Companion.parseDate(intent);
    }

}
