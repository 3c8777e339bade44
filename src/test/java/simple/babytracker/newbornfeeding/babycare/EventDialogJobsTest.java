/*
 * Drives each baby-event dialog screen under Robolectric, one job per test. A start helper is
 * called from a plain host activity, and the intent it queued is checked for the right screen. A
 * new intent is built from that intent's component, holding only an event, and the screen is built
 * from it. Views are then clicked or typed into and save is pressed, and the saved event is read
 * back by id through FirestoreQueries for the cached baby. The picker helpers find the dialog
 * fragment shown last, switch it to typing, fill its fields and confirm, running TestData.idle
 * after each step so posted work lands before the next assertion.
 */
package simple.babytracker.newbornfeeding.babycare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import app.babycare.BabyManager;
import app.babycare.FirestoreQueries;
import app.babycare.SessionState;
import catalog.PoopColorUtils;
import cn.carbswang.android.numberpickerview.library.NumberPickerView;
import simple.babytracker.newbornfeeding.babycare.dialog.BottleDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.DiaryDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.EventDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.MedicineAndSupplementListDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.MedicineDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.NoteDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.NursingDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.NursingEditDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.OnlyTimeDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.PeePoopDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.PumpingDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.SleepDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.SleepingDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.SupplementDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.VaccineDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.WHHTDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.WokeupDialogActivity;
import simple.babytracker.newbornfeeding.babycare.vo.BabyConfigListVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.BottleBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.DiaryBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.MedicineBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.NoteBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.NursingBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.OnlyTimeBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.PeePoopBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.PumpingBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.SleptBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.SupplementBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.VaccineBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.WHHTBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.WokeUpBabyEventVo;

/**
 * Each event dialog started through its own start helper, input given through its views,
 * the event of the current baby checked in the Firestore stand-in by id.
 * <p>
 * The start helpers put the event and the read-only flag under one hidden (empty) key, so the flag
 * replaces the event and the dialog closes at once (the code as given): the tests check that intent,
 * then start the dialog with the same component and only the event under that key.
 * PumpingDialogActivity, WokeupDialogActivity, WHHTDialogActivity and SelectValueDialog end the process
 * in onCreate (integrity check): they are never created; their own hooks and save methods run instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventDialogJobsTest {

    /**
     * The activity every start helper is called from. Its shadow queues the intents those helpers
     * send, and started() takes them oldest first. It is rebuilt in each setUp, so no queued
     * intent carries into another test.
     */
    private AppCompatActivity host;

    @Before
    public void setUp() {
        TestData.createCurrentBaby("Ada");
        // The signed-in user is kept across test classes (others may leave imperial units): metric here.
        SessionState.getCurrentUser().unit = 0;
        // setup() takes the host through create, start, resume and visible, so it is in a state
        // where it can start other activities.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, as JUnit runs @After methods regardless of
        // outcome.
        TestData.clearPrefs();
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static long today(int hour, int minute) {
        // Uses today's date in the default time zone and replaces only the time of day.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed so the value equals an eventTime built from a typed
        // hour and minute, e.g. today(8, 15) is today at 08:15:00.000 local time.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The intent the start helper sent from {@code from}: the dialog named, the flag where the event should be. */
    private static Intent started(Activity from, Class<?> dialog) {
        // Pops the oldest queued intent, so each launch can be taken only once. A second call for
        // the same launch gets null and fails on getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Compares by class name, so a helper that starts the wrong screen fails here, before any
        // view is touched.
        assertEquals(dialog.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The started intent's component with only the event under the key the dialog reads. */
    private static Intent withEvent(Intent intent, Parcelable event) {
        // Keeps only the component, dropping every other extra the helper set, and puts the given
        // event under EXTRA_RESULT_KEY.
        return new Intent().setComponent(intent.getComponent()).putExtra(EventDialogActivity.EXTRA_RESULT_KEY, event);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible in order. The idle after it
        // lets work posted during those steps run before the test reads any view.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestData.idle();
        return activity;
    }

    /** A screen whose onCreate ends the process: built by its own hooks (layout, views, data), never created. */
    private static <T extends EventDialogActivity> T withoutOnCreate(Class<T> type, Intent intent) {
        // get() without create gives an activity object on which no lifecycle method has run yet.
        T activity = Robolectric.buildActivity(type, intent).get();
        // The layout goes in before the view and data hooks run, so the views they touch are
        // already inflated.
        activity.setContentView(activity.getLayoutResId());
        activity.initViews();
        activity.initData();
        // Lets the work posted by the hooks run, just as open() does after a full setup.
        TestData.idle();
        return activity;
    }

    private static Map<String, Object> stored(String id) {
        // Checked first so an event that never got an id fails with this message rather than
        // inside the Firestore query.
        assertNotNull("event id", id);
        // getResult() does not wait, and a task that is not yet complete throws, so this relies on
        // the idle run after the save click.
        DocumentSnapshot doc = FirestoreQueries.fetchEvent(BabyManager.getCachedBabyId(TestData.context()), id).getResult();
        assertTrue("event " + id + " stored", doc.exists());
        return doc.getData();
    }

    private static void click(Activity activity, int id) {
        // performClick runs the click listener at once, and the idle then runs whatever that
        // listener posted.
        activity.findViewById(id).performClick();
        TestData.idle();
    }

    /** The picker dialog shown last by {@code activity}. */
    private static Dialog picker(FragmentActivity activity) {
        // Idles first so a picker whose fragment transaction is still pending is attached before
        // the search.
        TestData.idle();
        DialogFragment shown = null;
        // Keeps overwriting the match, so when several pickers are showing, the one latest in the
        // manager's list wins. Fragments with no dialog, or a hidden one, are skipped, such as a
        // dismissed picker still held by the manager.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                shown = (DialogFragment) f;
            }
        }
        assertNotNull("a picker is shown", shown);
        return shown.requireDialog();
    }

    /** The shown picker switched (by its toggle) to typing, the texts typed into the fields, confirmed. */
    private static void type(FragmentActivity activity, int toggle, int typingPanel, int confirm, Object... fieldAndText) {
        Dialog dialog = picker(activity);
        // The toggle flips between wheels and typing, so it is clicked only when the typing panel
        // is not already showing; a picker that reopens in typing mode would otherwise be switched
        // back to wheels.
        if (dialog.findViewById(typingPanel).getVisibility() != View.VISIBLE) {
            dialog.findViewById(toggle).performClick();
        }
        // The varargs come in pairs of field id and text. An odd count throws
        // ArrayIndexOutOfBoundsException, and a non-Integer id throws ClassCastException.
        for (int i = 0; i < fieldAndText.length; i += 2) {
            ((EditText) dialog.findViewById((Integer) fieldAndText[i])).setText((String) fieldAndText[i + 1]);
        }
        // Confirming and then idling lets the picker's result reach the screen before the caller
        // checks it.
        dialog.findViewById(confirm).performClick();
        TestData.idle();
    }

    /** Types a value into the shown one-value picker (SelectValueDialog2 kind). */
    private static void typeValue(FragmentActivity activity, String value) {
        // The one-value picker uses its own ids for the toggle, typing panel, confirm button and
        // single field.
        type(activity, R.id.BTN_Toggle, R.id.LL_InputMode, R.id.BTN_Confirm, R.id.ET_Value, value);
    }

    /** Types minutes and seconds into the shown duration picker. */
    private static void typeDuration(FragmentActivity activity, String minutes, String seconds) {
        // The primary field takes minutes and the secondary field takes seconds, e.g. "5" and "30"
        // for five and a half minutes.
        type(activity, R.id.mode_toggle, R.id.input_panel, R.id.confirm, R.id.primary_input, minutes, R.id.secondary_input, seconds);
    }

    /** Types a time of day into the shown time picker (12- or 24-hour, as the device says). */
    private static void typeTime(FragmentActivity activity, int hour, int minute) {
        Dialog dialog = picker(activity);
        // An hour wheel whose maximum is 12 means the picker runs in 12-hour mode. Any other
        // maximum is treated as 24-hour.
        boolean twelve = ((NumberPickerView) dialog.findViewById(R.id.hour_np)).getMaxValue() == 12;
        if (twelve) {
            // Hours 0 to 11 pick AM and 12 to 23 pick PM, before the hour is typed.
            dialog.findViewById(hour < 12 ? R.id.am_label : R.id.pm_label).performClick();
        }
        // In 12-hour mode 8 gives "8", 14 gives "2", and both 0 and 12 give "12", with the AM/PM
        // label carrying the half of the day. In 24-hour mode the hour is typed as is.
        String h = String.valueOf(twelve ? (hour % 12 == 0 ? 12 : hour % 12) : hour);
        type(activity, R.id.mode_toggle, R.id.keyboard_panel, R.id.confirm_button,
                R.id.hour_input, h, R.id.minute_input, String.valueOf(minute));
    }

    // ---- jobs ----------------------------------------------------------------------------------

    @Test
    public void bottle_savesTimeAmountAndKind() {
        // Only the intent this queues is used: it is checked by started() and rebuilt by
        // withEvent().
        BottleDialogActivity.launchForNewEvent(host, new Date());
        BottleDialogActivity dialog = open(BottleDialogActivity.class,
                withEvent(started(host, BottleDialogActivity.class), new BottleBabyEventVo(6, today(7, 0))));
        // in fluid ounces the typed amount goes into a number field that takes a decimal point
        SessionState.getCurrentUser().unit = 1;
        // The unit is switched to 1 before the volume picker opens, and the test then checks the
        // field it offers.
        click(dialog, R.id.layout_row_volume);
        int inputType = ((EditText) picker(dialog).findViewById(R.id.ET_Value)).getInputType();
        assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, inputType & android.text.InputType.TYPE_MASK_CLASS);
        // The decimal flag must be set on top of the number class, so a value such as 2.5 can be
        // typed.
        assertTrue((inputType & android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0);
        picker(dialog).findViewById(R.id.IB_Close).performClick();
        // Back to metric before the real entry, so the typed 120 is read as millilitres, as the
        // label check below shows.
        SessionState.getCurrentUser().unit = 0;
        click(dialog, R.id.layout_row_volume);
        typeValue(dialog, "120");
        assertEquals("120" + dialog.getString(R.string.ml_unit),
                ((TextView) dialog.findViewById(R.id.text_volume)).getText().toString());
        click(dialog, R.id.layout_row_time);
        typeTime(dialog, 8, 15);
        ((Spinner) dialog.findViewById(R.id.spinner_bottle_type)).setSelection(1);
        TestData.idle();
        click(dialog, R.id.action_button);

        // Firestore returns whole numbers as Long, hence the 120L and the casts to long in the
        // expected values.
        Map<String, Object> data = stored(dialog.getEvent().id);
        assertEquals(120L, data.get("amountMl"));
        assertEquals(today(8, 15), data.get("eventTime"));
        assertEquals((long) resources.BottleTypes.typeList.getId(1), data.get("bottleTypeId"));
        // Saving also finishes the screen.
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void nursing_durationsFromEditorSaved() {
        NursingDialogActivity.launch(host, new Date());
        // Only create() runs here, so the failure listeners go on before start and resume, which
        // come on the next line.
        ActivityController<NursingDialogActivity> controller = Robolectric.buildActivity(NursingDialogActivity.class,
                withEvent(started(host, NursingDialogActivity.class), new NursingBabyEventVo(today(6, 0)))).create();
        // Both animations' asset names are hidden (""): Lottie's parse failure on the main looper is
        // taken by a failure listener set here (test code only), so the rest of the job runs.
        for (int id : new int[]{R.id.progress_anim, R.id.hint_anim}) {
            ((LottieAnimationView) controller.get().findViewById(id)).setFailureListener(e -> { });
        }
        NursingDialogActivity nursing = controller.start().postCreate(null).resume().visible().get();
        TestData.idle();
        // The edit button starts the edit screen for a result, and that intent is taken from the
        // nursing screen's queue.
        click(nursing, R.id.edit_btn);
        Intent editIntent = started(nursing, NursingEditDialogActivity.class);
        // The edit screen is given the nursing screen's own event, so both work on the same id.
        NursingEditDialogActivity edit = open(NursingEditDialogActivity.class,
                withEvent(editIntent, (Parcelable) nursing.getEvent()));
        click(edit, R.id.nursingLeftButton);
        // 5 minutes 30 seconds is stored below as 330, and 3 minutes 0 seconds as 180, so
        // durations are kept in seconds.
        typeDuration(edit, "5", "30");
        click(edit, R.id.nursingRightButton);
        typeDuration(edit, "3", "0");
        click(edit, R.id.action_button);

        // Result code 1002 marks a saved edit. The result is handed back by hand, since the two
        // screens were built separately and Robolectric does not route results between them.
        assertEquals(1002, shadowOf(edit).getResultCode());
        shadowOf(nursing).receiveResult(editIntent, 1002, shadowOf(edit).getResultIntent());
        TestData.idle();
        // The stored event is read only after the result reaches the nursing screen.
        Map<String, Object> data = stored(nursing.getEvent().id);
        assertEquals(330L, data.get("leftDuration"));
        assertEquals(180L, data.get("rightDuration"));
        assertTrue(nursing.isFinishing());
    }

    @Test
    public void sleep_withWakeUp_savesBothLinked() {
        SleepDialogActivity.startForDate(host, new Date());
        SleepDialogActivity dialog = open(SleepDialogActivity.class,
                withEvent(started(host, SleepDialogActivity.class), new SleptBabyEventVo(today(13, 0))));
        // Turning the wake-up switch on shows the wake time row, which is then set to 14:30.
        click(dialog, R.id.wake_up_switch);
        click(dialog, R.id.wake_time);
        typeTime(dialog, 14, 30);
        click(dialog, R.id.action_button);

        SleptBabyEventVo slept = (SleptBabyEventVo) dialog.getEvent();
        Map<String, Object> sleep = stored(slept.id);
        // The wake-up is a separate document whose id is kept on the sleep event.
        Map<String, Object> wake = stored(slept.wokeupEventId);
        assertEquals(today(13, 0), sleep.get("eventTime"));
        assertEquals(today(14, 30), wake.get("eventTime"));
        // The link runs both ways: the wake-up holds the sleep's id and the sleep's start time as
        // fallAsleep.
        assertEquals(slept.id, wake.get("sleepEventId"));
        assertEquals(today(13, 0), wake.get("fallAsleep"));

        // deleted from the dialog: the sleep and its wake-up are both marked deleted
        SleepDialogActivity delete = open(SleepDialogActivity.class, withEvent(new Intent(), slept).setComponent(
                new android.content.ComponentName(TestData.context(), SleepDialogActivity.class)));
        confirmDelete(delete);
        assertEquals("", stored(slept.id).get(""));
        assertEquals("", stored(slept.wokeupEventId).get(""));
    }

    private static void confirmDelete(Activity dialog) {
        // The delete button opens a confirmation, and its positive button does the delete. The
        // latest dialog is assumed to be an AlertDialog.
        click(dialog, R.id.delete_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestData.idle();
    }

    @Test
    public void sleep_ongoing_showsInSleepingScreen() {
        SleepDialogActivity.startForDate(host, new Date());
        SleepDialogActivity dialog = open(SleepDialogActivity.class,
                withEvent(started(host, SleepDialogActivity.class), new SleptBabyEventVo(System.currentTimeMillis() - 3_600_000L)));
        click(dialog, R.id.action_button);
        SleptBabyEventVo slept = (SleptBabyEventVo) dialog.getEvent();
        // get() returns null for both an absent field and a null field, so either passes.
        assertNull(stored(slept.id).get("wokeupEventId"));

        SleepingDialogActivity.launch(host, slept);
        // The helper's intent is used as sent, not rebuilt with withEvent.
        SleepingDialogActivity sleeping = open(SleepingDialogActivity.class, started(host, SleepingDialogActivity.class));
        // The elapsed time's format string is hidden (""), so its text stays empty: not checked.
        click(sleeping, R.id.wake_up_button);
        // The wake-up screen's launch is checked but not built.
        started(sleeping, WokeupDialogActivity.class);
        click(sleeping, R.id.close);
        // Closing hands back result code 2002 and finishes the screen.
        assertEquals(2002, shadowOf(sleeping).getResultCode());
        assertTrue(sleeping.isFinishing());
    }

    @Test
    public void wokeUp_behindIntegrityCheck_savesLinkedSleep() {
        WokeupDialogActivity.launchNow(host, new Date(), false);
        WokeupDialogActivity dialog = withoutOnCreate(WokeupDialogActivity.class,
                withEvent(started(host, WokeupDialogActivity.class), new WokeUpBabyEventVo(today(10, 0))));
        WokeUpBabyEventVo wake = (WokeUpBabyEventVo) dialog.getEvent();
        // fallAsleep is set on the screen's own event before saving, so the saved wake-up has a
        // start time for the sleep it creates.
        wake.fallAsleep = today(8, 0);
        click(dialog, R.id.action_button);

        Map<String, Object> data = stored(wake.id);
        assertEquals(today(10, 0), data.get("eventTime"));
        // Saving the wake-up also stores a sleep event that points back to it by wokeupEventId.
        assertEquals(wake.id, stored(wake.sleepEventId).get("wokeupEventId"));

        // A second screen, built the same way from an intent that names only the component and
        // this event, carries out the delete.
        WokeupDialogActivity delete = withoutOnCreate(WokeupDialogActivity.class,
                withEvent(new Intent().setComponent(new android.content.ComponentName(TestData.context(), WokeupDialogActivity.class)), wake));
        confirmDelete(delete);
        assertEquals("", stored(wake.id).get(""));
        assertEquals("", stored(wake.sleepEventId).get(""));
    }

    @Test
    public void diaper_poopColourAndExchange() {
        PeePoopDialogActivity.startWithDate(host, 5, new Date());
        PeePoopDialogActivity dialog = open(PeePoopDialogActivity.class,
                withEvent(started(host, PeePoopDialogActivity.class), new PeePoopBabyEventVo(5, today(9, 0))));
        RecyclerView colours = dialog.findViewById(R.id.stool_color_list);
        // Measuring and laying out the list makes it bind view holders. Without this,
        // findViewHolderForAdapterPosition returns null.
        colours.measure(0, 0);
        colours.layout(0, 0, 1000, 200);
        // Taps the colour cell at adapter position 2. The stored poopColorId is checked against
        // the id PoopColorUtils gives for that same position.
        colours.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.color_cell).performClick();
        // One tap on exchange leaves isExchangeDiaper stored as false.
        click(dialog, R.id.exchange);
        click(dialog, R.id.action_button);

        Map<String, Object> data = stored(dialog.getEvent().id);
        assertEquals((long) PoopColorUtils.INSTANCE.getId(2), data.get("poopColorId"));
        assertEquals(false, data.get("isExchangeDiaper"));
        // Event type 5 is the value given to both the start helper and the event.
        assertEquals(5L, data.get("eventType"));

        // exchange unticked, then the screen turns (a new intent: the system hands the event anew)
        PeePoopDialogActivity.startWithDate(host, 1, new Date());
        Intent intent = withEvent(started(host, PeePoopDialogActivity.class), new PeePoopBabyEventVo(1, today(9, 30)));
        // A full setup, so the exchange tap and the saved state come from a live screen.
        ActivityController<PeePoopDialogActivity> first = Robolectric.buildActivity(PeePoopDialogActivity.class, intent).setup();
        click(first.get(), R.id.exchange);
        android.os.Bundle state = new android.os.Bundle();
        // Takes the screen's saved state after the tap, as happens before the screen is rebuilt on
        // rotation.
        first.saveInstanceState(state);
        PeePoopDialogActivity turned = Robolectric.buildActivity(PeePoopDialogActivity.class,
                withEvent(intent, new PeePoopBabyEventVo(1, today(9, 30)))).setup(state).get();
        TestData.idle();
        click(turned, R.id.action_button);
        assertEquals(false, stored(turned.getEvent().id).get("isExchangeDiaper"));
    }

    @Test
    public void pumping_behindIntegrityCheck_savesBothSides() {
        PumpingDialogActivity.startWithDate(host, new Date());
        PumpingBabyEventVo event = new PumpingBabyEventVo(today(11, 0));
        // Left 60 ml plus right 45 ml gives the 105 the total label must start with. Only the
        // prefix is checked, so a unit after it still passes.
        event.leftMl = 60;
        event.rightMl = 45;
        PumpingDialogActivity dialog = withoutOnCreate(PumpingDialogActivity.class,
                withEvent(started(host, PumpingDialogActivity.class), event));
        assertTrue(((TextView) dialog.findViewById(R.id.total_ml)).getText().toString().startsWith("105"));
        click(dialog, R.id.action_button);

        Map<String, Object> data = stored(dialog.getEvent().id);
        assertEquals(60L, data.get("leftMl"));
        assertEquals(45L, data.get("rightMl"));
    }

    /**
     * Opens the dialog the start helper asked for, picks a name from the name sheet (a tap hands the
     * name's id back), saves: the name's id is stored.
     */
    private void savesPickedName(Class<? extends EventDialogActivity> type, Parcelable event, int row, String field) {
        // Uses the intent the caller's start helper queued on the host, so that helper must run
        // just before this method.
        EventDialogActivity dialog = open(type, withEvent(started(host, type), event));
        ArrayList<BabyConfigListVo> names = new ArrayList<>();
        // A single name with id "cfg-drops". The test expects its label shown on the row and its
        // id stored.
        BabyConfigListVo item = new BabyConfigListVo("Drops", "");
        item.id = "cfg-drops";
        names.add(item);
        // Loaded by the data layer under hidden (empty) type names, which it skips: set here.
        BabyManager.getCurrentBaby().medicineConfigListVos = names;
        BabyManager.getCurrentBaby().supplementConfigListVos = names;
        BabyManager.getCurrentBaby().vaccineConfigListVos = names;
        click(dialog, row);
        Intent listIntent = started(dialog, MedicineAndSupplementListDialogActivity.class);
        MedicineAndSupplementListDialogActivity list = open(MedicineAndSupplementListDialogActivity.class, listIntent);
        RecyclerView rows = list.findViewById(R.id.item_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        // Laid out first, as with the colour list, so the holder at position 0 exists when it is
        // tapped.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Advances the main looper's clock by 400 ms, so work the tap posted with a delay also
        // runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        // Result 2002 carries the picked name. It is handed to the dialog by hand for the same
        // reason as in the nursing job.
        assertEquals(2002, shadowOf(list).getResultCode());
        shadowOf(dialog).receiveResult(listIntent, 2002, shadowOf(list).getResultIntent());
        TestData.idle();
        assertEquals("Drops", ((TextView) dialog.findViewById(row)).getText().toString());
        click(dialog, R.id.action_button);
        // The name's id is stored under the field named by the caller, not its label.
        assertEquals(item.id, stored(dialog.getEvent().id).get(field));
    }

    @Test
    public void medicineSupplementVaccine_nameFromListSaved() {
        MedicineDialogActivity.start(host, new Date());
        // Each kind has its own row id and stored field: medicineId, supplementId and vaccineId.
        savesPickedName(MedicineDialogActivity.class, new MedicineBabyEventVo(today(12, 0)), R.id.food_type, "medicineId");
        SupplementDialogActivity.start(host, new Date());
        savesPickedName(SupplementDialogActivity.class, new SupplementBabyEventVo(today(12, 0)), R.id.event_type, "supplementId");
        VaccineDialogActivity.start(host, new Date());
        savesPickedName(VaccineDialogActivity.class, new VaccineBabyEventVo(today(12, 0)), R.id.medicine_text_view, "vaccineId");

        // a picked amount is kept when the screen turns (a new intent: the system hands the event anew)
        MedicineDialogActivity.start(host, new Date());
        Intent intent = withEvent(started(host, MedicineDialogActivity.class), new MedicineBabyEventVo(today(12, 0)));
        ActivityController<MedicineDialogActivity> first = Robolectric.buildActivity(MedicineDialogActivity.class, intent).setup();
        ((MedicineBabyEventVo) first.get().getEvent()).value = 3f;
        android.os.Bundle state = new android.os.Bundle();
        first.saveInstanceState(state);
        MedicineDialogActivity turned = Robolectric.buildActivity(MedicineDialogActivity.class,
                withEvent(intent, new MedicineBabyEventVo(today(12, 0)))).setup(state).get();
        assertEquals(3f, ((MedicineBabyEventVo) turned.getEvent()).value, 0f);
    }

    @Test
    public void growth_behindIntegrityCheck_savesValue() {
        WHHTDialogActivity.startNewEvent(host, 15, new Date());
        WHHTBabyEventVo event = new WHHTBabyEventVo(15, today(9, 0));
        // 4.25 is held exactly by a float, so the label prefix check and the stored Double both
        // see 4.25. The 0.001 delta allows for widening anyway.
        event.value = 4.25f;
        WHHTDialogActivity dialog = withoutOnCreate(WHHTDialogActivity.class,
                withEvent(started(host, WHHTDialogActivity.class), event));
        assertTrue(((TextView) dialog.findViewById(R.id.value_weight_height)).getText().toString().startsWith("4.25"));
        click(dialog, R.id.action_button);
        assertEquals(4.25, (Double) stored(dialog.getEvent().id).get("value"), 0.001);
    }

    @Test
    public void diary_textAndPhotoSaved() throws Exception {
        // A real 40 by 30 PNG is written to the cache folder, so the screen has a file it can
        // decode.
        File image = new File(TestData.context().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DiaryDialogActivity.startNew(host, new Date());
        DiaryDialogActivity dialog = open(DiaryDialogActivity.class,
                withEvent(started(host, DiaryDialogActivity.class), new DiaryBabyEventVo(today(18, 0))));
        click(dialog, R.id.card_view_image);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) chooser.findViewById(android.R.id.content);
        ((ViewGroup) rows.getChildAt(0)).getChildAt(1).performClick();
        Intent gallery = shadowOf(dialog).getNextStartedActivityForResult().intent;
        // The chosen image comes back as a file URI with RESULT_OK, as a gallery pick would.
        shadowOf(dialog).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        TestData.idleUntil(dialog::hasEvent); // no text yet: true once the photo is decoded
        ((EditText) dialog.findViewById(R.id.note_edit)).setText("First smile");
        click(dialog, R.id.action_button);
        // Saving with a photo may take several loop turns, so the test waits until the screen is
        // finishing, not for a single idle.
        TestData.idleUntil(dialog::isFinishing);

        Map<String, Object> data = stored(dialog.getEvent().id);
        assertEquals("First smile", data.get("note"));
        // Only checks that the stored image path is not empty.
        assertFalse(((String) data.get("imagePath")).isEmpty());
    }

    @Test
    public void onlyTime_timeSaved() {
        // Event type 13 is passed to the helper and the event alike, and is stored as 13L.
        OnlyTimeDialogActivity.launchNew(host, 13, new Date());
        OnlyTimeDialogActivity dialog = open(OnlyTimeDialogActivity.class,
                withEvent(started(host, OnlyTimeDialogActivity.class), new OnlyTimeBabyEventVo(13, today(20, 0))));
        click(dialog, R.id.EventTime);
        typeTime(dialog, 20, 45);
        click(dialog, R.id.action_button);
        Map<String, Object> data = stored(dialog.getEvent().id);
        assertEquals(today(20, 45), data.get("eventTime"));
        assertEquals(13L, data.get("eventType"));

        // an hour out of range typed, then back to the wheels and confirmed: the wheels' hour is kept
        click(dialog, R.id.EventTime);
        Dialog time = picker(dialog);
        // The picker reopens in the mode it was last confirmed in, here typing.
        assertEquals(View.VISIBLE, time.findViewById(R.id.keyboard_panel).getVisibility()); // typing, as last time
        ((EditText) time.findViewById(R.id.hour_input)).setText("25");
        // Waits 500 ms of looper time so delayed handling of the typed text runs before the mode
        // switch.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        time.findViewById(R.id.mode_toggle).performClick();
        // Confirming from the wheels leaves eventTime at 20:45, so the out-of-range typed hour is
        // not used.
        time.findViewById(R.id.confirm_button).performClick();
        TestData.idle();
        assertEquals(today(20, 45), dialog.getEvent().eventTime);
    }

    @Test
    public void note_savedEditedAndDeleted() {
        NoteDialogActivity.launchNew(host, new Date());
        // The intent is kept and reused for three openings. withEvent builds a new intent from its
        // component each time, so reuse carries no state.
        Intent intent = started(host, NoteDialogActivity.class);
        NoteDialogActivity first = open(NoteDialogActivity.class, withEvent(intent, new NoteBabyEventVo(today(7, 0))));
        ((EditText) first.findViewById(R.id.noteInput2)).setText("Old");
        click(first, R.id.action_button);
        NoteBabyEventVo saved = (NoteBabyEventVo) first.getEvent();
        assertEquals("Old", stored(saved.id).get("note"));

        // Opened again for this event; the read-only (edit) flag can't reach it (same key): set on the screen.
        NoteDialogActivity edit = open(NoteDialogActivity.class, withEvent(intent, saved));
        edit.setReadOnly(true);
        ((EditText) edit.findViewById(R.id.noteInput2)).setText("New");
        click(edit, R.id.action_button);
        // Read back by the same id, so the edit updates the existing document rather than adding
        // one.
        assertEquals("New", stored(saved.id).get("note"));

        NoteDialogActivity delete = open(NoteDialogActivity.class, withEvent(intent, saved));
        // Same delete path as confirmDelete, written out here to also check that the screen
        // finishes afterwards.
        click(delete, R.id.delete_button);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestData.idle();
        assertEquals("", stored(saved.id).get(""));
        assertTrue(delete.isFinishing());
    }

    // ---- rules ---------------------------------------------------------------------------------

    /** Save stays off without a note text or a picked name; a wake-up before the sleep is refused. */
    @Test
    public void refusals_emptyNoteNoNameWakeBeforeSleep() {
        NoteDialogActivity.launchNew(host, new Date());
        NoteDialogActivity note = open(NoteDialogActivity.class,
                withEvent(started(host, NoteDialogActivity.class), new NoteBabyEventVo(today(7, 0))));
        // A save button with no click listener cannot save, so this checks that saving is off
        // while the note is empty.
        assertFalse(note.findViewById(R.id.action_button).hasOnClickListeners());
        ((EditText) note.findViewById(R.id.noteInput2)).setText("x");
        // Typing one character is enough to attach the listener.
        assertTrue(note.findViewById(R.id.action_button).hasOnClickListeners());

        MedicineDialogActivity.start(host, new Date());
        MedicineDialogActivity medicine = open(MedicineDialogActivity.class,
                withEvent(started(host, MedicineDialogActivity.class), new MedicineBabyEventVo(today(12, 0))));
        // The medicine screen opens with no name picked, and save stays off.
        assertFalse(medicine.findViewById(R.id.action_button).hasOnClickListeners());

        SleepDialogActivity.startForDate(host, new Date());
        SleepDialogActivity sleep = open(SleepDialogActivity.class,
                withEvent(started(host, SleepDialogActivity.class), new SleptBabyEventVo(today(13, 0))));
        click(sleep, R.id.wake_up_switch);
        click(sleep, R.id.wake_time);
        // A wake-up at 12:00 against a sleep that started at 13:00.
        typeTime(sleep, 12, 0);
        click(sleep, R.id.action_button);
        // The refusal is shown as a toast, compared with the string resource under that numeric
        // id.
        assertEquals(sleep.getString(2131886717), ShadowToast.getTextOfLatestToast());
        // The screen stays open after the refusal, and the test does not check whether anything
        // was stored.
        assertFalse(sleep.isFinishing());
    }
}
