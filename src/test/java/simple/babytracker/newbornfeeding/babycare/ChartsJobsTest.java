/*
 * Robolectric tests of the baby home chart tab, sharing a chart, the export dialog, the profile
 * edit screen and the feed timeline chart, plus plain checks of supplement unit display, chart
 * axis building and sleep interval splitting. setUp creates a current baby named Lily through
 * TestData before each test. The UI tests host screens in a plain FragmentActivity or build them
 * from intents, then move the main looper with TestData.idle or settle until the views reach the
 * expected state. Stored data is read back through FirestoreQueries tasks, and reflection reads
 * private lists to check that closing the tab leaves no listeners behind.
 */
package simple.babytracker.newbornfeeding.babycare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.analysis.BabyHomeFragment;
import app.analysis.DiaperAndPoopFragment;
import app.analysis.GrowthAnalysisFragment;
import app.analysis.SleepAnalysisFragment;
import app.analysis.TempChartFragment;
import app.babycare.FirestoreQueries;
import app.share.BabySelectDialog;
import app.share.ShareImageDialog;
import app.util.DateTimeUtils;
import app.util.SleepIntervalCalculator;
import app.util.SupplementChartUtils;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import simple.babytracker.newbornfeeding.babycare.activity.BabyInfoEditActivity;
import simple.babytracker.newbornfeeding.babycare.activity.FeedTimeLineChartActivity;
import simple.babytracker.newbornfeeding.babycare.activity.SelectDateActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.ExportDialogActivity;
import simple.babytracker.newbornfeeding.babycare.view.analysis.FeedTimeLineItemAnalysisView;
import simple.babytracker.newbornfeeding.babycare.view.analysis.FeedingAnalysisChart;
import simple.babytracker.newbornfeeding.babycare.view.analysis.PumpingAndNursingAnalysisChart;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;
import simple.babytracker.newbornfeeding.babycare.vo.FeedTimeLineItemVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.SupplementBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.WokeUpBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.WHHTBabyEventVo;

/**
 * The baby home tab (charts), sharing a chart, export, profile edit, feed timeline chart.
 * The event range queries filter on hidden (empty) field names, so every chart and the export see
 * no events (the code as given): the tests follow the jobs up to there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartsJobsTest {

    /**
     * One hour in milliseconds; the timeline and sleep tests build their times as multiples of it,
     * for example 24 * HOUR + 8 * HOUR is 32 hours after the epoch.
     */
    private static final long HOUR = 3_600_000L;

    private BabyVo baby;
    private Context context;

    /**
     * Runs before each test, so every test starts from a freshly created current baby; the profile
     * tests open and read back this baby.
     */
    @Before
    public void setUp() {
        baby = TestData.createCurrentBaby("Lily");
        context = TestData.context();
    }

    /**
     * Hosts the home tab as MainActivity does (a fragment added to the activity). MainActivity's own
     * fragment tags are hidden (""), so switching to this tab inside it fails: see notes.
     */
    private static BabyHomeFragment openHome(FragmentActivity host) {
        // commitNow adds the fragment synchronously, so its view exists when this returns; the
        // idle that follows lets the work the fragment posts run.
        BabyHomeFragment home = new BabyHomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        TestData.idle();
        return home;
    }

    /** Runs the main looper, its clock moving on (the charts post their data with a delay). */
    private static void settle(java.util.function.BooleanSupplier done) {
        // Each poll moves the looper clock 100 ms on before testing the condition, so data posted
        // with a delay gets delivered; TestData.idleUntil decides how long polling goes on.
        TestData.idleUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /**
     * Collects every view of the given type, the root included, in depth-first child order; the
     * list passed in is filled and returned, so a call can start from a new list inline.
     */
    private static <T extends View> List<T> findAll(View root, Class<T> type, List<T> into) {
        if (type.isInstance(root)) {
            into.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                findAll(((ViewGroup) root).getChildAt(i), type, into);
            }
        }
        return into;
    }

    /**
     * Formats a time with the app's day-month format; the tests join two of these to predict range
     * labels.
     */
    private static String dayMonth(Context context, long time) {
        return DateTimeUtils.getDayMonthFormat(context).format(new Date(time));
    }

    @Test
    public void homeTab_showsTheWeekChartsMovesBetweenWeeksAndPicksADate() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The size of the Firestore instance's private watches list, read before the tab opens, is
        // the baseline that the end of the test compares against to show that no data listener
        // outlives the tab.
        int watchesBefore = ((List<?>) field(com.google.firebase.firestore.FirebaseFirestore.getInstance(), "watches")).size();
        BabyHomeFragment home = openHome(host);
        View root = home.getView();

        List<String> titles = new ArrayList<>();
        for (TextView title : findAll(root.findViewById(R.id.analysis_tabs), ColorTransitionPagerTitleView.class, new ArrayList<>())) {
            titles.add(title.getText().toString());
        }
        // The tab titles must match, in order, the feeding string and each page fragment's own
        // share title, so reordering or renaming a page fails here.
        assertEquals(Arrays.asList(context.getString(R.string.feeding),
                new SleepAnalysisFragment().getShareTitle(context), new DiaperAndPoopFragment().getShareTitle(context),
                new TempChartFragment().getShareTitle(context), new GrowthAnalysisFragment().getShareTitle(context)), titles);

        // the feeding page: seven days, no nursing minutes, so the scale tops at 5
        PumpingAndNursingAnalysisChart nursing = root.findViewById(R.id.nursingChart);
        // Waits for the empty week to be posted: a top of 5 and more than seven adapter items,
        // with position 0 being the scale row read below.
        settle(() -> nursing.maxValue == 5 && nursing.getAdapter().getItemCount() > 7);
        // a week whose longest day is 6 minutes: the scale tops at 10 and steps by 2
        nursing.setData(6, new ArrayList<>());
        // A longest day of 6 minutes raises the top to 10 with steps of 2, so on the scale row at
        // position 0 the chart_scale_2 label reads 8 and the chart_scale_5 label reads 2.
        settle(() -> nursing.maxValue != 5);
        assertEquals(10f, nursing.maxValue, 0f);
        RecyclerView.ViewHolder scale = nursing.findViewHolderForAdapterPosition(0);
        assertEquals("8", ((TextView) scale.itemView.findViewById(R.id.chart_scale_2)).getText().toString());
        assertEquals("2", ((TextView) scale.itemView.findViewById(R.id.chart_scale_5)).getText().toString());

        // a day whose small feeds take the least bar height: its bars shrink to fit, the day's values stay
        FeedingAnalysisChart feeding = root.findViewById(R.id.feedingChart);
        // One day made of a 60.5 segment and ten 0.5 segments. After layout, the first segment's
        // value must still be 60.5: the bars are fitted to the height without changing the day's
        // data.
        FeedingAnalysisChart.DayData day = new FeedingAnalysisChart.DayData();
        for (float value : new float[] {60.5f, .5f, .5f, .5f, .5f, .5f, .5f, .5f, .5f, .5f, .5f}) {
            FeedingAnalysisChart.Segment segment = new FeedingAnalysisChart.Segment();
            segment.value = value;
            day.segments.add(segment);
        }
        feeding.setDays(Collections.singletonList(day));
        settle(() -> feeding.getAdapter().getItemCount() == 1 && feeding.getChildCount() == 1);
        assertEquals(60.5f, day.segments.get(0).value, 0f);

        // The current week's range must contain now, and forward stays INVISIBLE because no later
        // week is offered. One step back must move the range start by exactly one calendar week,
        // change the label and make forward visible.
        long start = home.getDatePanel().getRangeStart();
        assertTrue(start <= System.currentTimeMillis() && System.currentTimeMillis() <= home.getDatePanel().getRangeEnd());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.forwardView).getVisibility());
        TextView label = root.findViewById(R.id.dateLabel);
        String thisWeek = label.getText().toString();
        root.findViewById(R.id.previousView).performClick();
        TestData.idle();
        Calendar previous = Calendar.getInstance();
        previous.setTimeInMillis(start);
        previous.add(Calendar.WEEK_OF_YEAR, -1);
        assertEquals(previous.getTimeInMillis(), home.getDatePanel().getRangeStart());
        assertFalse(thisWeek.equals(label.getText().toString()));
        assertEquals(View.VISIBLE, root.findViewById(R.id.forwardView).getVisibility());

        root.findViewById(R.id.btnConfirm).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(SelectDateActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The date button asks SelectDateActivity for a result with request code 992.
        assertEquals(992, pick.requestCode);

        // the picked date comes back as MainActivity forwards the result (request and result 992)
        long picked = System.currentTimeMillis() - 40L * 24 * HOUR;
        // Feeds the result straight into the fragment with request and result code 992 and a date
        // 40 days back; the new range must then contain that date.
        home.onActivityResult(992, 992, new Intent().putExtra("", picked));
        TestData.idle();
        assertTrue(home.getDatePanel().getRangeStart() <= picked && picked <= home.getDatePanel().getRangeEnd());

        // the sleep page (unpaid): its ad goes into the page's ad card, beside the chart
        ((androidx.viewpager.widget.ViewPager) root.findViewById(R.id.analysis_content)).setCurrentItem(1, false);
        TestData.idle();
        View page = null;
        for (androidx.fragment.app.Fragment tab : home.getChildFragmentManager().getFragments()) {
            if (tab instanceof SleepAnalysisFragment) page = tab.getView();
        }
        assertNotNull(page.findViewById(R.id.sleep_chart));
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.cd_chart_wrapper)).getChildCount());

        // the home tab closed: its pages leave no date listener and no data listener behind
        ((androidx.viewpager.widget.ViewPager) root.findViewById(R.id.analysis_content)).setCurrentItem(3, false);
        TestData.idle();
        app.util.DateNavigator dates = home.getDatePanel();
        host.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        TestData.idle();
        assertEquals(Collections.emptyList(), field(dates, "listeners"));
        assertEquals(watchesBefore, ((List<?>) field(com.google.firebase.firestore.FirebaseFirestore.getInstance(), "watches")).size());
    }

    /**
     * Reads a private field declared on the owner's own class; inherited fields are not found, and
     * getDeclaredField throws NoSuchFieldException for an unknown name.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void shareChart_dialogShowsTheRangeAndWritesTheImage() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BabyHomeFragment home = openHome(host);
        View root = home.getView();
        PumpingAndNursingAnalysisChart nursing = root.findViewById(R.id.nursingChart);
        // Waits for the nursing chart's data before sharing, so the picture is taken of a filled
        // chart.
        settle(() -> nursing.getAdapter().getItemCount() > 7);

        root.findViewById(R.id.feedingButton).performClick();
        TestData.idle();
        ShareImageDialog dialog = (ShareImageDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The dialog title is the range's start and end day-month strings joined with nothing
        // between them.
        assertEquals(dayMonth(context, home.getDatePanel().getRangeStart()) + dayMonth(context, home.getDatePanel().getRangeEnd()),
                ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(context.getString(R.string.share_title, context.getString(R.string.feeding)),
                ((TextView) dialog.findViewById(R.id.tvSubtitle)).getText().toString());

        // share_more saves the picture as a JPEG; the share intent then needs the provider
        // authority, which is hidden (""): FileProvider refuses it and nothing is started (see notes)
        File folder = context.getExternalFilesDir("");
        // The file names that exist before the click are remembered, so only new nonempty files
        // count as written; polling goes on until at least one appears.
        Set<String> before = new HashSet<>(Arrays.asList(folder.list()));
        dialog.findViewById(R.id.share_more).performClick();
        List<File> written = new ArrayList<>();
        TestData.idleUntil(() -> {
            for (File f : folder.listFiles()) {
                if (!before.contains(f.getName()) && f.length() > 0) written.add(f);
            }
            return !written.isEmpty();
        });
        byte[] jpeg = java.nio.file.Files.readAllBytes(written.get(0).toPath());
        assertEquals(0xFF, jpeg[0] & 0xFF);   // JPEG start-of-image marker
        assertEquals(0xD8, jpeg[1] & 0xFF);

        // the diaper page's pee chart is shared as a picture too
        ((androidx.viewpager.widget.ViewPager) root.findViewById(R.id.analysis_content)).setCurrentItem(2, false);
        TestData.idle();
        for (androidx.fragment.app.Fragment tab : home.getChildFragmentManager().getFragments()) {
            if (tab instanceof DiaperAndPoopFragment) tab.getView().findViewById(R.id.btn_share_pee).performClick();
        }
        TestData.idle();
        ShareImageDialog pee = (ShareImageDialog) ShadowDialog.getLatestDialog();
        assertFalse(pee == dialog);
        assertEquals(context.getString(R.string.share_with_text, context.getString(R.string.diaper)),
                ((TextView) pee.findViewById(R.id.tvSubtitle)).getText().toString());
    }

    @Test
    public void export_fromHomeTabSetsAWeekAndAnEmptyWeekShowsTheToast() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BabyHomeFragment home = openHome(host);
        home.getView().findViewById(R.id.container_export).performClick();
        // The export button starts ExportDialogActivity, and the dialog is built from that same
        // intent, so it gets the extras the tab put in.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ExportDialogActivity.class.getName(), intent.getComponent().getClassName());
        ExportDialogActivity export = Robolectric.buildActivity(ExportDialogActivity.class, intent).setup().get();
        TestData.idle();

        // start and end share the hidden key "": both read the range end
        long end = home.getDatePanel().getRangeEnd();
        // Both ends of the label are read from the range end, so the label shows that day twice.
        TextView range = export.findViewById(2131362025);
        assertEquals(dayMonth(context, end) + dayMonth(context, end), range.getText().toString());

        // This click must set last week: from the week start one week before the range end's week
        // to six days after that start.
        export.findViewById(2131362028).performClick();
        Calendar week = Calendar.getInstance();
        week.setTime(DateTimeUtils.getWeekStart(new Date(end)));
        week.add(Calendar.WEEK_OF_YEAR, -1);
        String expected = dayMonth(context, week.getTimeInMillis());
        week.add(Calendar.DAY_OF_YEAR, 6);
        assertEquals(expected + dayMonth(context, week.getTimeInMillis()), range.getText().toString());
        assertEquals(View.VISIBLE, export.findViewById(2131362026).getVisibility());

        // The toast text must equal the string resource with this id.
        export.findViewById(2131362241).performClick();
        TestData.idle();
        assertEquals(context.getString(2131886273), ShadowToast.getTextOfLatestToast());
    }

    /** The screen reads the baby under the hidden key ""; start() also puts the mode there (see notes). */
    private BabyInfoEditActivity openProfile() {
        // The baby goes in as the intent extra; the idle after setup lets the screen finish
        // filling its fields.
        Intent intent = new Intent(context, BabyInfoEditActivity.class).putExtra("", baby);
        BabyInfoEditActivity activity = Robolectric.buildActivity(BabyInfoEditActivity.class, intent).setup().get();
        TestData.idle();
        return activity;
    }

    private Map<String, Object> storedBaby() {
        // Fetches the baby's document and waits for the task; getResult throws if the task failed,
        // and getData returns null for a missing document.
        com.google.android.gms.tasks.Task<DocumentSnapshot> task = FirestoreQueries.fetchBaby(baby.babyId);
        TestData.idleUntil(task::isComplete);
        return task.getResult().getData();
    }

    @Test
    public void profile_editNameAndGenderIsSaved() {
        BabyInfoEditActivity activity = openProfile();
        EditText name = activity.findViewById(R.id.baby_name_edit);
        assertEquals("Lily", name.getText().toString());
        // The key that containsKey checks here must be absent before any save and present after
        // one.
        assertFalse(storedBaby().containsKey(""));

        name.setText("Lena");
        // Choosing the woman layout must recolour its label in the primary theme colour;
        // relationship_set then saves the changes.
        activity.findViewById(R.id.woman_layout).performClick();
        assertEquals(activity.getResources().getColor(R.color.md_theme_primary),
                ((TextView) activity.findViewById(R.id.woman)).getCurrentTextColor());
        activity.findViewById(R.id.relationship_set).performClick();
        TestData.idle();

        // BabyRepository.saveBaby wrote BabyDocument.update(), whose field names are hidden ("")
        assertTrue(storedBaby().containsKey(""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void profile_ownerDeletesTheBabyThroughTheConfirmDialog() {
        BabyInfoEditActivity activity = openProfile();
        View delete = activity.findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // The first delete opens a dialog that close_button dismisses without deleting. The second
        // dialog keeps confirm disabled until check_icon is tapped, and confirming writes the
        // document and finishes the screen.
        delete.performClick();
        BabySelectDialog closed = (BabySelectDialog) ShadowDialog.getLatestDialog();
        closed.findViewById(R.id.close_button).performClick();
        assertFalse(closed.isShowing());
        delete.performClick();
        BabySelectDialog dialog = (BabySelectDialog) ShadowDialog.getLatestDialog();
        View confirm = dialog.findViewById(R.id.confirm_button);
        assertFalse(confirm.isEnabled());
        dialog.findViewById(R.id.check_icon).performClick();
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        TestData.idle();
        assertTrue(storedBaby().containsKey(""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void profile_saveWithoutChangesShowsToastAndStays() {
        BabyInfoEditActivity activity = openProfile();
        // Saving with no field changed only shows no_changes_made: the screen stays open and the
        // stored document keeps no new key.
        activity.findViewById(R.id.relationship_set).performClick();
        assertEquals(context.getString(R.string.no_changes_made), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(storedBaby().containsKey(""));
    }

    @Test
    public void feedTimeline_drawsTheItemsInTheirDayColumn() {
        // start and end read 0 (hidden keys): the chart shows the epoch week, so the item lies in it
        int color = 0xFF8CC1FF;
        // One item 32 hours after the epoch in a set colour; the chart must show eight columns.
        ArrayList<FeedTimeLineItemVo> items = new ArrayList<>(Collections.singletonList(
                new FeedTimeLineItemVo(24 * HOUR + 8 * HOUR, color)));
        Intent intent = new Intent(context, FeedTimeLineChartActivity.class).putExtra("", items);
        Activity activity = Robolectric.buildActivity(FeedTimeLineChartActivity.class, intent).setup().get();
        TestData.idle();
        RecyclerView chart = activity.findViewById(R.id.analysis_chart);
        assertEquals(8, chart.getAdapter().getItemCount());

        int drawn = 0;
        List<FeedTimeLineItemAnalysisView> days = findAll(chart, FeedTimeLineItemAnalysisView.class, new ArrayList<>());
        // Once the hidden view is removed, seven day views remain. Each is drawn into a bitmap of
        // at least 1×1, and exactly one must contain a pixel of the item's colour.
        days.removeIf(day -> !day.isShown());   // the axis column holds a hidden one
        assertEquals(7, days.size());
        for (FeedTimeLineItemAnalysisView day : days) {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, day.getWidth()), Math.max(1, day.getHeight()), Bitmap.Config.ARGB_8888);
            day.draw(new Canvas(bitmap));
            if (hasColor(bitmap, color)) drawn++;
        }
        assertEquals(1, drawn);

        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Checks every pixel for an exact ARGB match, alpha included, and returns at the first hit.
     */
    private static boolean hasColor(Bitmap bitmap, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) return true;
            }
        }
        return false;
    }

    @Test
    public void supplementDisplay_convertsUnitsAndSkipsUnknownOnes() {
        // Unit 5000 in metric passes the value through: 30 stays 30 and reads "30ml". Unit 5003
        // multiplies by five, so 2 gives 10. Unit 5001 outside metric turns 1 fluid ounce into 1 /
        // 0.03527 ≈ 28.35, rounded to 28. The unknown id 1234 gives 0.
        assertEquals(30, supplement(5000, 30f, true).roundedValue);
        assertEquals("30ml", supplement(5000, 30f, true).text);
        assertEquals(10, supplement(5003, 2f, true).roundedValue);      // 5003: x5
        SupplementChartUtils.SupplementDisplay oz = supplement(5001, 1f, false);
        assertEquals(28, oz.roundedValue);                              // fluidOunceToMl: 1 / 0.03527
        assertEquals("1.0ml", oz.text);
        assertEquals("ml", supplement(5002, 1f, false).text);           // < 0.1 oz: hidden text + unit
        assertEquals(0, supplement(1234, 50f, true).roundedValue);      // unknown unit: charts skip it
    }

    /**
     * Builds an event with only a unit id and a value, and asks for its display with "ml" as the
     * unit label.
     */
    private static SupplementChartUtils.SupplementDisplay supplement(int unitId, float value, boolean metric) {
        SupplementBabyEventVo vo = new SupplementBabyEventVo();
        vo.unitId = unitId;
        vo.value = value;
        return SupplementChartUtils.buildSupplementDisplay(metric, "ml", vo);
    }

    @Test
    public void axisBuilder_doublesTheTickStepAndWidensTheRange() {
        // Converter that doubles a value when it converts to the display unit, starts ticks at
        // step 1 and allows at most 5 ticks.
        SupplementChartUtils.ChartValueConverter temperature = new SupplementChartUtils.ChartValueConverter() {
            public float getEventValue(BabyEventDocument event) { return ((WHHTBabyEventVo) event).value; }
            public float toDisplayUnit(float value) { return value * 2; }
            public float getTickStep(boolean metric) { return 1; }
            public float getMaxTickCount(boolean metric) { return 5; }
            public String formatTickLabel(float value, boolean metric) { return "" + (int) value; }
        };
        // With no events and no converter, build returns null.
        assertNull(SupplementChartUtils.AxisBuilder.build(true, 0, 10, new ArrayList<>(), null));

        WHHTBabyEventVo high = new WHHTBabyEventVo();
        high.value = 12;
        // In metric the value 12 stays 12 and exceeds the range top of 10. With step 1 the ticks
        // cannot reach it within five, so the step doubles to 2 and then 4: ticks 0, 4, 8, 12, 16,
        // a top of 16, and normalize(12) = 12 / 16 = 0.75.
        SupplementChartUtils.ChartAxis axis = SupplementChartUtils.AxisBuilder.build(true, 0, 10,
                new ArrayList<>(Collections.singletonList(high)), temperature);
        List<String> labels = new ArrayList<>();
        for (SupplementChartUtils.ChartTick tick : axis.ticks) labels.add(tick.label);
        assertEquals(Arrays.asList("0", "4", "8", "12", "16"), labels);   // step 1 -> 2 -> 4
        assertEquals(16, axis.maxValue);
        assertEquals(0.75f, axis.normalize(12), 0.001f);

        // Outside metric the value -1 is converted to -2, which lies below the range start of 1
        // and becomes the axis minimum.
        high.value = -1;   // below the range: min widens; not metric: values converted
        axis = SupplementChartUtils.AxisBuilder.build(false, 1, 3, new ArrayList<>(Collections.singletonList(high)), temperature);
        assertEquals(-2, axis.minValue);
    }

    @Test
    public void sleepIntervals_areSplitAtMidnightAndOverlapsMerged() {
        // Three sleeps around a fixed evening at 22:00: 22:00 to 02:00 crosses midnight, while
        // 19:00 to 21:00 and 20:00 to 21:30 overlap. The first day must hold two intervals, the
        // merged 19:00 to 21:30 and one starting at 22:00. The next day must hold one interval,
        // from its day start to 02:00.
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.MARCH, 10, 22, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        long ten = day.getTimeInMillis();
        List<BabyEventDocument> events = new ArrayList<>();
        events.add(sleep(ten, ten + 4 * HOUR));                    // 22:00 -> 02:00 next day
        events.add(sleep(ten - 3 * HOUR, ten - HOUR));             // 19:00 -> 21:00
        events.add(sleep(ten - 2 * HOUR, ten - HOUR / 2));         // 20:00 -> 21:30, overlaps
        Map<String, List<SleepIntervalCalculator.SleepInterval>> days = new SleepIntervalCalculator().computeDailyTotals(events);

        List<SleepIntervalCalculator.SleepInterval> first = days.get(DateTimeUtils.formatDateKey(day));
        assertEquals(2, first.size());
        assertEquals(ten - 3 * HOUR, (long) first.get(0).start);
        assertEquals(ten - HOUR / 2, (long) first.get(0).end);
        assertEquals(ten, (long) first.get(1).start);
        day.add(Calendar.DAY_OF_YEAR, 1);
        List<SleepIntervalCalculator.SleepInterval> second = days.get(DateTimeUtils.formatDateKey(day));
        assertEquals(1, second.size());
        assertEquals(DateTimeUtils.dayStartMillisOf(day.getTime()), (long) second.get(0).start);
        assertEquals(ten + 4 * HOUR, (long) second.get(0).end);
    }

    /**
     * A sleep is a woke-up event that ends at to, with its fall-asleep time set to from.
     */
    private static WokeUpBabyEventVo sleep(long from, long to) {
        WokeUpBabyEventVo vo = new WokeUpBabyEventVo(to);
        vo.fallAsleep = from;
        return vo;
    }
}
