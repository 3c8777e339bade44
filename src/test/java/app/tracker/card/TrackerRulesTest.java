/*
 * Drives the daily summary card, the date picker and the event-type customise screen under
 * Robolectric and checks what their views show. deliver feeds a day's events to the card, and
 * monthCells and dayCell find day cells by their content description. Screens are started by
 * capturing the intent a bare host activity launches and building the target activity from it.
 */
package app.tracker.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static simple.babytracker.newbornfeeding.babycare.TestData.idleFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.util.DateTimeUtils;
import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.activity.BabyEventCustomizedActivity;
import simple.babytracker.newbornfeeding.babycare.activity.SelectDateActivity;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.BottleBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.PeePoopBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.SleptBabyEventVo;

/** Rules the tracker's jobs rest on: the day summary, the calendar's modes, the last open event type. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackerRulesTest {

    /**
     * Hands a day's events to a page as its Firestore day query's callback does (bindItem): the day
     * query filters on hidden (empty) field names and finds nothing here.
     */
    public static void deliver(DailySummaryCard card, Date day, List<BabyEventDocument> events) {
        // Loads the list, selects a slot with -1 for that day, then recomputes totals from the
        // same list, in that order.
        DailySummaryCard.loaderOf(card).setData(day, events);
        DailySummaryCard.selectSlotFrom(card, -1, day);
        DailySummaryCard.updateTotalsFrom(card, events, day);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Six events today: two bottles, one pee/poop entry with a changed diaper and one without, and
     * one sleep with a wake-up event id and one without.
     */
    @Test
    public void summary_countsFeedsChangedDiapersFinishedSleeps_andNamesAnEmptyPastDay() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        FrameLayout parent = new FrameLayout(host);
        DailySummaryCard card = new DailySummaryCard(host, System.currentTimeMillis(), () -> 320);
        View page = card.createItemView(parent, 0);
        parent.addView(page);

        // Events sit one to six minutes after today's start, so all of them fall on today's date.
        long start = DateTimeUtils.dayStartMillisOf(new Date());
        PeePoopBabyEventVo changed = new PeePoopBabyEventVo(1, start + 60_000);
        changed.isExchangeDiaper = true;
        PeePoopBabyEventVo notChanged = new PeePoopBabyEventVo(4, start + 120_000);
        SleptBabyEventVo finished = new SleptBabyEventVo(start + 180_000);
        finished.wokeupEventId = "woke";
        SleptBabyEventVo running = new SleptBabyEventVo(start + 240_000);
        BottleBabyEventVo bottle = new BottleBabyEventVo(6, start + 300_000);
        BottleBabyEventVo bottle2 = new BottleBabyEventVo(6, start + 360_000);
        deliver(card, new Date(), new ArrayList<>(Arrays.asList(changed, notChanged, finished, running, bottle, bottle2)));
        // The three counters read 2, 1 and 1: both bottles, only the changed diaper and only the
        // sleep with a wake-up id; the list still holds all 6 events.
        assertEquals("2", text(page, R.id.timeInterval_count_1));
        assertEquals("1", text(page, R.id.timeInterval_count_2));
        assertEquals("1", text(page, R.id.timeInterval_count_3));
        assertEquals(6, ((RecyclerView) page.findViewById(R.id.listView)).getAdapter().getItemCount());

        // the page one day back with nothing on it: the empty state names that day
        card.bindItem(0, -1);
        // selectedDateOf gives the day the page moved to with bindItem(0, -1), so the empty list
        // goes to that earlier day.
        deliver(card, DailySummaryCard.selectedDateOf(card), new ArrayList<>());
        assertEquals(View.VISIBLE, page.findViewById(R.id.hintLayout).getVisibility());
        String hint = text(page, R.id.noEventsText);
        // The hint must start like the message formatted with nothing and still differ from it, so
        // the day's name was filled in.
        assertTrue(hint.startsWith(host.getString(R.string.summary_no_events_that_day, "")));
        assertNotEquals(host.getString(R.string.summary_no_events_that_day, ""), hint);
        assertEquals(View.GONE, page.findViewById(R.id.summaryTotalLayout).getVisibility());
    }

    /** The calendar's cells in order; the month's own days start at the first cell reading "1". */
    static List<View> monthCells(Activity picker) {
        List<View> cells = new ArrayList<>();
        // The calendar holds one child per week row, each holding its day cells, so the two loops
        // flatten it in reading order.
        ViewGroup calendar = picker.findViewById(R.id.calendar_view);
        for (int r = 0; r < calendar.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) calendar.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                cells.add(row.getChildAt(c));
            }
        }
        int first = 0;
        // Leading cells from the previous month carry numbers above 1, so the first cell reading 1
        // is this month's first day.
        while (!"1".contentEquals(cells.get(first).getContentDescription())) {
            first++;
        }
        return cells.subList(first, cells.size());
    }

    public static View dayCell(Activity picker, int dayOfMonth) {
        // The month's days follow each other, so day d sits at index d - 1; day 15, for example,
        // is at index 14.
        return monthCells(picker).get(dayOfMonth - 1);
    }

    /**
     * Launched with request code 992, the picker lets today be tapped but not tomorrow; launched
     * with 991, it lets even the month's last day be tapped.
     */
    @Test
    public void calendar_trackerModePicksAnyDay_requestModeRefusesFutureDays() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int lastDay = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);

        SelectDateActivity.COMPANION.startForResult(launcher, 992, System.currentTimeMillis());
        Intent request = shadowOf(launcher).getNextStartedActivity();
        SelectDateActivity picker = Robolectric.buildActivity(SelectDateActivity.class, request).setup().get();
        idleFor(100);
        assertTrue(dayCell(picker, today).hasOnClickListeners());
        // On the month's last day there is no later cell, so the future-day check is skipped.
        if (today < lastDay) {
            assertFalse(dayCell(picker, today + 1).hasOnClickListeners());
        }
        // the picked day's week row alone is highlighted
        dayCell(picker, 1).performClick();
        // Day 1 always lies in the first week row, so after tapping it only row 0 may have a
        // background.
        ViewGroup rows = picker.findViewById(R.id.calendar_view);
        for (int r = 0; r < rows.getChildCount(); r++) {
            assertEquals(r == 0, rows.getChildAt(r).getBackground() != null);
        }

        SelectDateActivity.COMPANION.startForResult(launcher, 991, System.currentTimeMillis());
        SelectDateActivity tracker = Robolectric.buildActivity(SelectDateActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        idleFor(100);
        assertTrue(dayCell(tracker, lastDay).hasOnClickListeners());
        // unchanged day: the button closes without a result
        tracker.findViewById(R.id.confirm_date_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tracker).getResultCode());
    }

    @Test
    public void customise_theLastOpenTypeCannotBeSwitchedOff() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        BabyEventCustomizedActivity.launch(launcher, "");
        BabyEventCustomizedActivity screen = Robolectric.buildActivity(BabyEventCustomizedActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.events_list);
        // Every row starts switched on, and turning them off in order works until the last: with
        // five rows, rows 0 to 3 go off and row 4 stays on.
        int count = list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            list.scrollToPosition(i);
            idleFor(50);
            SwitchCompat open = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_switch);
            assertTrue(open.isChecked());
            open.performClick();
            assertEquals(i < count - 1, !open.isChecked());
        }

        // a row bound to another type leaves the type it showed before as it was
        list.scrollToPosition(0);
        idleFor(50);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        SwitchCompat open = row.itemView.findViewById(R.id.item_switch);
        // Row 0 was switched off in the loop, so this click turns it on again.
        open.performClick();
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binding position 1, which is off, unchecks this row's switch; if that change reached
        // type 0, rebinding position 0 would show it off.
        adapter.bindViewHolder(row, 1);
        adapter.bindViewHolder(row, 0);
        assertTrue(open.isChecked());

        // a row dropped at another place keeps the id its shown row holds, so a later drag still finds it
        long moved = adapter.getItemId(0);
        // The list's adapter wraps the draggable one, so the test looks it up inside the wrapper
        // before moving position 0 to 2.
        WrapperAdapterUtils.findWrappedAdapter(adapter, DraggableItemAdapter.class).onMoveItem(0, 2);
        assertEquals(moved, adapter.getItemId(2));
    }
}
