/*
 * Drives the tracker tab end to end under Robolectric: setUp creates a current baby, opens
 * MainActivity through its own start helper and empties the shadow queues, so each test reads only
 * the intents its own taps start. Day data reaches the current page's DailySummaryCard through
 * TrackerRulesTest.deliver rather than the app's query, and the looper is idled afterwards so the
 * page redraws. Results travel back by hand: a picker's result is fed to MainActivity with
 * receiveResult, and each started screen is built from the intent pulled off the queue. Tests that
 * tap into an event dialog first sleep past its one-second debounce.
 */
package simple.babytracker.newbornfeeding.babycare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static simple.babytracker.newbornfeeding.babycare.TestData.idleFor;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.analysis.TrackerFragment;
import app.babycare.BabyEventUtils;
import app.babycare.BabyManager;
import app.babycare.BabyRepository;
import app.babycare.SessionState;
import app.tracker.card.DailySummaryCard;
import app.tracker.card.TrackerRulesTest;
import app.util.DateTimeUtils;
import simple.babytracker.newbornfeeding.babycare.activity.BabyEventCustomizedActivity;
import simple.babytracker.newbornfeeding.babycare.activity.GuideActivity;
import simple.babytracker.newbornfeeding.babycare.activity.SelectBabyActivity;
import simple.babytracker.newbornfeeding.babycare.activity.SelectDateActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.BottleDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.PeePoopDialogActivity;
import simple.babytracker.newbornfeeding.babycare.view.TrackerRecyclerView;
import simple.babytracker.newbornfeeding.babycare.view.ViewPager2;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.BottleBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.PeePoopBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.SleptBabyEventVo;

/**
 * The tracker tab's jobs, TrackerFragment as tab 0 of MainActivity, its screens through
 * their own start helpers. Hidden keys are "" (README, Known limits).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackerJobsTest {

    /**
     * The current baby from setUp; switchBaby copies its caretakers onto the second baby and lists
     * it first.
     */
    private BabyVo baby;
    private MainActivity main;
    /**
     * Tab 0's fragment, read through getSelectedTime to check which day the arrows and the
     * calendar chose.
     */
    private TrackerFragment tracker;

    @Before
    public void setUp() {
        // a phone-sized screen, so the day page has room for its rows
        RuntimeEnvironment.setQualifiers("w411dp-h891dp");
        baby = TestData.createCurrentBaby("Lily");
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.Companion.start(launcher, false);
        // Building MainActivity from the intent the start helper fired gives it exactly the extras
        // that helper sets.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity())
                .setup().get();
        // Lets queued main-looper work finish so the fragment manager already holds the tab when
        // getFragments is read.
        TestData.idle();
        tracker = (TrackerFragment) main.getSupportFragmentManager().getFragments().get(0);
        // the baby-list query filters on a hidden field and finds nothing: MainActivity then drops
        // the cached id and opens the guide (the code as given); the tab still runs
        shadowOf(main).clearNextStartedActivities();
        // Each call removes one queued request, so the empty loop drains them all.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // drop what the start opened for a result
        }
    }

    /** BabyEventUtils.openEventDialog ignores calls within one second (wall clock) of the last one. */
    static void waitOutEventDialogDebounce() throws InterruptedException {
        // 1100 ms clears the one-second window by 100 ms; the window is wall-clock time, so idling
        // the looper would not pass it.
        Thread.sleep(1100);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private DailySummaryCard currentCard() {
        TrackerRecyclerView pager = main.findViewById(R.id.tracker_recycler);
        // The holder is looked up at the pager's current position; RecyclerView returns null for a
        // position that is not laid out, so the cast below depends on the page being on screen.
        RecyclerView.ViewHolder holder = pager.findViewHolderForAdapterPosition(pager.getCurrentPosition());
        return (DailySummaryCard) ((ViewPager2.ViewPagerHolder) holder).renderer;
    }

    private View currentPage() {
        TrackerRecyclerView pager = main.findViewById(R.id.tracker_recycler);
        return pager.findViewHolderForAdapterPosition(pager.getCurrentPosition()).itemView;
    }

    /** Bottle (6) at 00:01, changed diaper (1) at 00:02, finished sleep (8) at 00:03 of today. */
    static List<BabyEventDocument> todaysEvents() {
        // Offsets from the day's start keep all three events inside today whenever the test runs:
        // 60_000 ms past midnight is 00:01, 120_000 is 00:02, 180_000 is 00:03.
        long start = DateTimeUtils.dayStartMillisOf(new Date());
        BottleBabyEventVo bottle = new BottleBabyEventVo(6, start + 60_000);
        bottle.id = "trk-bottle";
        PeePoopBabyEventVo pee = new PeePoopBabyEventVo(1, start + 120_000);
        pee.isExchangeDiaper = true;
        pee.id = "trk-pee";
        SleptBabyEventVo sleep = new SleptBabyEventVo(start + 180_000);
        sleep.wokeupEventId = "trk-woke";
        sleep.id = "trk-sleep";
        // A resizable ArrayList, unlike the fixed-size view Arrays.asList returns.
        return new ArrayList<>(Arrays.asList(bottle, pee, sleep));
    }

    @Test
    public void dayLog_showsBabyEventsAndSummaryOrEmptyState() {
        assertEquals("Lily", text(R.id.baby_name));
        assertFalse(text(R.id.age).isEmpty());
        View page = currentPage();
        // the day query filters on hidden fields and finds nothing: today's empty state
        assertEquals(View.VISIBLE, page.findViewById(R.id.hintLayout).getVisibility());
        assertEquals(main.getString(R.string.summary_no_events_today),
                ((TextView) page.findViewById(R.id.noEventsText)).getText().toString());

        // Delivers today's three events straight to the page's card, then idles so the rows and
        // counters are drawn.
        TrackerRulesTest.deliver(currentCard(), new Date(), todaysEvents());
        idleFor(100);
        assertEquals(View.GONE, page.findViewById(R.id.hintLayout).getVisibility());
        RecyclerView rows = page.findViewById(R.id.listView);
        assertTrue(rows.isShown());
        // One row for each delivered event.
        assertEquals(3, rows.getAdapter().getItemCount());
        // Each of the three summary counters reads 1 once the three events are delivered.
        assertEquals("1", ((TextView) page.findViewById(R.id.timeInterval_count_1)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.timeInterval_count_2)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.timeInterval_count_3)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.summaryTotalLayout).getVisibility());
    }

    @Test
    public void changeDay_arrowsMoveOneDayAndCalendarReturnsADay() {
        main.findViewById(R.id.prev_day).performClick();
        // Waits for the page change to settle before getSelectedTime is read.
        idleFor(2000);
        // Now minus 24 hours; isSameDay compares only the calendar day, so the time of day does
        // not matter.
        Date yesterday = new Date(System.currentTimeMillis() - 24L * 3600_000);
        assertTrue(DateTimeUtils.isSameDay(yesterday, new Date(tracker.getSelectedTime())));
        // The change_date view is visible while a past day is shown and gone again once the arrow
        // returns to today.
        assertEquals(View.VISIBLE, main.findViewById(R.id.change_date).getVisibility());
        main.findViewById(R.id.next_day).performClick();
        idleFor(2000);
        assertTrue(DateTimeUtils.isSameDay(new Date(), new Date(tracker.getSelectedTime())));
        assertEquals(View.GONE, main.findViewById(R.id.change_date).getVisibility());

        main.findViewById(R.id.select_date).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SelectDateActivity.class.getName(), request.intent.getComponent().getClassName());
        // The request code the select_date tap uses; the picker answers with 991 as its result
        // code, and the same value is passed back through receiveResult.
        assertEquals(991, request.requestCode);
        SelectDateActivity picker = Robolectric.buildActivity(SelectDateActivity.class, request.intent)
                .setup().get();
        idleFor(100);
        Calendar wanted = Calendar.getInstance();
        // Picks the 1st of this month, or the 2nd when today is the 1st, so the chosen day never
        // equals today: on the 15th it picks the 1st, on the 1st it picks the 2nd.
        wanted.set(Calendar.DAY_OF_MONTH, wanted.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        TrackerRulesTest.dayCell(picker, wanted.get(Calendar.DAY_OF_MONTH)).performClick();
        picker.findViewById(R.id.confirm_date_button).performClick();
        assertEquals(991, shadowOf(picker).getResultCode());
        Intent data = shadowOf(picker).getResultIntent();
        assertTrue(DateTimeUtils.isSameDay(wanted.getTime(), SelectDateActivity.getSelectedDate(data)));

        // Hands the picker's result to MainActivity as if the picker had returned, which should
        // move the tab to the chosen day.
        shadowOf(main).receiveResult(request.intent, 991, data);
        idleFor(2000);
        assertTrue(DateTimeUtils.isSameDay(wanted.getTime(), new Date(tracker.getSelectedTime())));
    }

    @Test
    public void switchBaby_choosingABabyMakesItCurrentAndTheAddRowOpensTheGuide() {
        BabyVo other = new BabyVo();
        other.name = "Noah";
        // The new id is generated from the signed-in uid, as the app does for any baby.
        other.babyId = BabyManager.generateId(SessionState.getAuthUid(main));
        other.babyCaretakerVoList.addAll(baby.babyCaretakerVoList);
        BabyRepository.addBaby(main, other);
        // the session's baby list comes from a query on a hidden field (it stays empty): set it here
        SessionState.getBabies().clear();
        SessionState.getBabies().addAll(Arrays.asList(baby, other));
        // Caches Lily's id so the chooser opens with Lily as the current baby and selecting Noah
        // is a real change.
        BabyManager.saveCachedBabyId(main, baby.babyId);
        try {
            main.findViewById(R.id.select_baby_frame).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(SelectBabyActivity.class.getName(), intent.getComponent().getClassName());
            SelectBabyActivity chooser = Robolectric.buildActivity(SelectBabyActivity.class, intent).setup().get();
            RecyclerView list = chooser.findViewById(R.id.rvBabyChoice);
            // Three rows: the two babies and, last, the add row that the second half of the test
            // taps.
            assertEquals(3, list.getAdapter().getItemCount());
            assertEquals("Noah", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
            list.getChildAt(1).findViewById(R.id.btnSelect).performClick();
            assertEquals(other.babyId, BabyManager.getCachedBabyId(chooser));
            // Waits until the header shows the new name, then idles 600 more so the chooser's
            // delayed finish can run.
            TestData.idleUntil(() -> "Noah".equals(text(R.id.baby_name)));
            idleFor(600);
            assertTrue(chooser.isFinishing());

            // A second chooser built from the same intent, this time to tap the add row at
            // position 2.
            SelectBabyActivity again = Robolectric.buildActivity(SelectBabyActivity.class, intent).setup().get();
            RecyclerView rows = again.findViewById(R.id.rvBabyChoice);
            rows.getChildAt(2).findViewById(R.id.btnSelect).performClick();
            assertEquals(GuideActivity.class.getName(),
                    shadowOf(again).getNextStartedActivity().getComponent().getClassName());
            assertTrue(again.isFinishing());
        } finally {
            // The session's baby list is static, so it is cleared even when an assertion fails,
            // keeping these babies out of later tests.
            SessionState.getBabies().clear();
        }
    }

    @Test
    public void startEvent_tilesListTheOpenTypesAndATapOpensThatTypesDialog() throws Exception {
        RecyclerView tiles = main.findViewById(R.id.recycler_view);
        // Tile count must match the enabled event types that getEventList returns when asked for
        // the open ones only.
        assertEquals(BabyEventUtils.getEventList(main, true).size(), tiles.getAdapter().getItemCount());
        assertTrue(tiles.getAdapter().getItemCount() > 0);
        // Sleeps first so the tap is not swallowed by the dialog debounce left from an earlier
        // test.
        waitOutEventDialogDebounce();
        tiles.getChildAt(0).findViewById(R.id.line_event_container).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // tile 0 is type 1 (pee): a new event, not read-only (event and flag share the key "")
        assertEquals(PeePoopDialogActivity.class.getName(), started.intent.getComponent().getClassName());
        // 299 is the request code the tile tap uses to open a new-event dialog.
        assertEquals(299, started.requestCode);
        // Defaulting to true makes this pass only if the intent carries the flag as false.
        assertFalse(started.intent.getBooleanExtra("", true));
    }

    @Test
    public void customise_switchOffATypeIsSavedOnBack() throws Exception {
        // The new_event button opens the customise screen rather than a dialog.
        main.findViewById(R.id.new_event).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BabyEventCustomizedActivity.class.getName(), intent.getComponent().getClassName());
        BabyEventCustomizedActivity screen = Robolectric.buildActivity(BabyEventCustomizedActivity.class, intent)
                .setup().get();
        RecyclerView list = screen.findViewById(R.id.events_list);
        SwitchCompat first = list.getChildAt(0).findViewById(R.id.item_switch);
        assertTrue(first.isChecked());
        first.performClick();
        // Back is sent through onKeyDown because the screen saves its switches on back before
        // finishing.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        // type and open flag are both saved under the hidden key "": only the flag is kept
        JSONArray saved = new JSONArray(SessionState.getCurrentUser().babyEventConfig);
        assertEquals(BabyEventUtils.eventTypes.length, saved.length());
        // The first type was switched off; the second, left alone, stays on.
        assertFalse(saved.getJSONObject(0).getBoolean(""));
        assertTrue(saved.getJSONObject(1).getBoolean(""));
    }

    @Test
    public void openEvent_aRowTapOpensItsDialogReadOnly() throws Exception {
        // Delivers the same three events as the day-log test so the page has rows to tap.
        TrackerRulesTest.deliver(currentCard(), new Date(), todaysEvents());
        idleFor(100);
        RecyclerView rows = currentPage().findViewById(R.id.listView);
        waitOutEventDialogDebounce();
        rows.getChildAt(0).findViewById(R.id.clickLayout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Row 0 holds the bottle, so the bottle dialog opens.
        assertEquals(BottleDialogActivity.class.getName(), started.intent.getComponent().getClassName());
        // Defaulting to false makes this pass only if the intent carries the flag as true, the
        // opposite of the new-event tap.
        assertTrue(started.intent.getBooleanExtra("", false));
    }
}
