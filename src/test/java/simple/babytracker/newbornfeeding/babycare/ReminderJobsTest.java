package simple.babytracker.newbornfeeding.babycare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONException;

import app.babycare.BabyEventUtils;
import app.reminder.ReminderScheduler;
import app.reminder.ReminderUtils;
import simple.babytracker.newbornfeeding.babycare.activity.ReminderActivity;
import simple.babytracker.newbornfeeding.babycare.activity.ReminderInfoActivity;
import simple.babytracker.newbornfeeding.babycare.activity.ReminderNotificationPermissionActivity;
import simple.babytracker.newbornfeeding.babycare.receiver.ReminderReceiver;
import simple.babytracker.newbornfeeding.babycare.vo.ReminderListItemVo;

/**
 * Reminders. The reminder list (JSON) and the count of scheduled reminders are both kept under the one
 * hidden preferences key: every reschedule replaces the list with that count (code as given), so each test starts
 * from a cleared slot and checks the list before a reschedule.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReminderJobsTest {

    private final Context ctx = TestData.context();

    @Before
    public void setUp() {
        TestData.giveDataFolderSpace();
        TestData.createCurrentBaby("Leo");
        notificationsEnabled(true);
        TestData.clearPrefs();
    }

    @After
    public void tearDown() {
        notificationsEnabled(true);
        TestData.clearPrefs();
    }

    private void notificationsEnabled(boolean enabled) {
        shadowOf(notificationManager()).setNotificationsEnabled(enabled);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The value under the one hidden key: the reminder list, or after a reschedule the number of scheduled reminders. */
    private Object slot() {
        return ctx.getSharedPreferences("", 0).getAll().get("");
    }

    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(expected.getSimpleName() + " started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestData.idle();
        return activity;
    }

    private static ReminderActivity openList() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReminderActivity.launch(host);
        return open(ReminderActivity.class, next(host, ReminderActivity.class));
    }

    private static SwitchCompat switchAt(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.enabled_switch);
    }

    /** The saved reminder list as stored (JSON text under the hidden key), read before a reschedule replaces it. */
    private JSONArray storedList() throws JSONException {
        return new JSONArray((String) slot());
    }

    /** A reschedule ran: it stored the number of reminders it scheduled under the list's key. */
    private void assertRescheduled() {
        TestData.idleUntil(() -> slot() instanceof Integer);
    }

    // Job 1 (and 3): the list shows the five default reminders (2-hour interval, off); a switch turns one on, saves
    // the list and reschedules.
    @Test
    public void list_showsRemindersAndSwitchTurnsOneOn() {
        RecyclerView list = openList().findViewById(R.id.reminder_list);
        assertEquals(5, list.getAdapter().getItemCount());
        TextView repeat = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.repeat_text);
        assertEquals(ctx.getString(R.string.reminder_item_interval_format, "2"), repeat.getText().toString());
        assertFalse(switchAt(list, 0).isChecked());

        switchAt(list, 0).performClick();
        assertRescheduled();
        TestData.idle();
        assertTrue(switchAt(list, 0).isChecked());

        // the add menu, closed by its dismiss area while it still opens, ends where it started
        android.view.View screen = list.getRootView();
        android.view.View menu = screen.findViewById(R.id.menu_container);
        float closed = menu.getY();
        screen.findViewById(R.id.fab_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        screen.findViewById(R.id.dismiss_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(closed, menu.getY(), 0f);
    }

    // Job 2: a new reminder for an event type, set to repeat on a chosen day with a message, is saved and rescheduled.
    // Each reminder's JSON fields share the hidden key, so only the last one written (the repeat days) is kept.
    @Test
    public void add_newReminderSaved() throws JSONException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReminderInfoActivity.startForNewReminder(host, 3);
        // its type and (null) reminder extras share the hidden key, the null reminder wins: the screen closes at once
        assertTrue(open(ReminderInfoActivity.class, next(host, ReminderInfoActivity.class)).isFinishing());

        // started with only the event type, the one extra the screen then reads
        ReminderInfoActivity screen = open(ReminderInfoActivity.class, new Intent(ctx, ReminderInfoActivity.class).putExtra("", 3));
        assertEquals(screen.getString(R.string.reminderFor, screen.getString(BabyEventUtils.getTitleRes(3))),
                ((TextView) screen.findViewById(R.id.title_text_view)).getText().toString());
        screen.findViewById(R.id.tab_repeat).performClick();
        TestData.idle();
        RecyclerView days = screen.findViewById(R.id.repeat_list);
        assertEquals(7, days.getAdapter().getItemCount());
        days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_layout).performClick();
        ((EditText) screen.findViewById(R.id.reminder_message)).setText("Feed now");
        screen.findViewById(R.id.reminder_confirm).performClick();

        JSONArray saved = storedList();
        assertEquals(6, saved.length());
        JSONArray repeatDays = saved.getJSONObject(5).getJSONArray("");
        int on = 0;
        for (int i = 0; i < repeatDays.length(); i++) {
            on += repeatDays.getBoolean(i) ? 1 : 0;
        }
        assertEquals(1, on);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertRescheduled();
        assertTrue(screen.isFinishing());

        // turned before it is confirmed, the new reminder is still new
        ActivityController<ReminderInfoActivity> turned = Robolectric.buildActivity(ReminderInfoActivity.class,
                new Intent(ctx, ReminderInfoActivity.class).putExtra("", 3)).setup().recreate();
        assertEquals(android.view.View.VISIBLE, turned.get().findViewById(R.id.reminder_confirm).getVisibility());
        assertEquals(android.view.View.GONE, turned.get().findViewById(R.id.reminder_delete).getVisibility());
    }

    // Job 2: a tapped reminder opens for editing (delete shown) and is saved; delete asks first, then removes and closes.
    @Test
    public void editAndDelete_reminder() throws JSONException {
        ReminderListItemVo vo = ReminderUtils.loadReminders(ctx).get(0);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReminderInfoActivity.startEditReminder(host, vo);
        ReminderInfoActivity edit = open(ReminderInfoActivity.class, next(host, ReminderInfoActivity.class));
        assertEquals(android.view.View.VISIBLE, edit.findViewById(R.id.reminder_delete).getVisibility());
        ((EditText) edit.findViewById(R.id.reminder_message)).setText("Nap");
        edit.findViewById(R.id.reminder_save).performClick();
        assertTrue(storedList().length() >= 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertRescheduled();
        assertTrue(edit.isFinishing());

        TestData.clearPrefs();
        ReminderInfoActivity.startEditReminder(host, vo);
        ReminderInfoActivity delete = open(ReminderInfoActivity.class, next(host, ReminderInfoActivity.class));
        delete.findViewById(R.id.reminder_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(delete.isFinishing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertRescheduled();
        assertTrue(delete.isFinishing());
    }

    // Job 3: a due reminder (the intent its alarm carries) posts its notification and reschedules.
    @Test
    public void due_reminderPostsNotification() {
        ReminderListItemVo once = ReminderUtils.loadReminders(ctx).get(0);
        Intent alarm = ReminderScheduler.createReminderIntent(ctx, ReminderScheduler.reminderAction, 100,
                once.babyEventType, System.currentTimeMillis(), "Feed", once.reminderId);

        new ReminderReceiver().onReceive(ctx, alarm);

        // the extras share the hidden key: the intent carries only the reminder id (read as type 0 and as the message)
        Notification n = shadowOf(notificationManager()).getNotification(2000);
        assertEquals(ctx.getString(BabyEventUtils.getTitleRes(0)), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(once.reminderId, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertRescheduled();
    }

    // Job 4: with notifications off, a switch asks for the permission; once granted the screen answers 612 and closes.
    @Test
    public void permission_askedFromSwitchThenGranted() {
        notificationsEnabled(false);
        ReminderActivity screen = openList();
        switchAt(screen.findViewById(R.id.reminder_list), 0).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(611, ask.requestCode);
        assertEquals(ReminderNotificationPermissionActivity.class.getName(), ask.intent.getComponent().getClassName());
        assertTrue(slot() instanceof String);

        ActivityController<ReminderNotificationPermissionActivity> c =
                Robolectric.buildActivity(ReminderNotificationPermissionActivity.class, ask.intent).setup();
        assertEquals(ctx.getString(R.string.allow),
                ((TextView) c.get().findViewById(R.id.notification_permission_button)).getText().toString());
        assertFalse(c.get().isFinishing());

        notificationsEnabled(true);
        c.pause().resume();
        assertEquals(612, shadowOf(c.get()).getResultCode());
        assertTrue(c.get().isFinishing());
        assertRescheduled();
    }

    // Rules the scheduling rests on: no repeat day means every day, else only the chosen days (1 = Sunday); the next
    // time of an interval reminder is described, a timed one has no such text.
    @Test
    public void rules_repeatDaysAndNextTimeText() {
        boolean[] none = new boolean[7];
        boolean[] monday = {false, true, false, false, false, false, false};
        assertTrue(ReminderScheduler.isDayRepeating(4, none));
        assertTrue(ReminderScheduler.isDayRepeating(2, monday));
        assertFalse(ReminderScheduler.isDayRepeating(3, monday));

        ReminderListItemVo interval = new ReminderListItemVo();
        interval.reminderType = 2;
        interval.hour = 9;
        interval.minute = 0;
        interval.mInterValHours = 2;
        assertTrue(ReminderUtils.describeReminderTime(ctx, interval).startsWith(ctx.getString(R.string.txt_next_reminder) + " "));
        interval.reminderType = 1;
        assertEquals("", ReminderUtils.describeReminderTime(ctx, interval));
    }
}
