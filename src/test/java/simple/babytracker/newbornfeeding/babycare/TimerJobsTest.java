package simple.babytracker.newbornfeeding.babycare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Date;

import app.babycare.BabyEventUtils;
import app.babycare.BabyRepository;
import app.util.NursingCountdownManager;
import simple.babytracker.newbornfeeding.babycare.activity.TimerNotificationActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.EventDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.NotificationPermissionActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.NursingDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.NursingSettingTimerActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.NursingTimerStatusActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.TimerNotificationDialogActivity;
import simple.babytracker.newbornfeeding.babycare.receiver.BreastfeedNotificationActionReceiver;
import simple.babytracker.newbornfeeding.babycare.service.BreastfeedNotificationService;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.NursingBabyEventVo;

/** The nursing stopwatch, its ongoing notification, the countdown and the timer-notification setting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimerJobsTest {

    private final Context ctx = TestData.context();
    private final NursingCountdownManager manager = NursingCountdownManager.getInstance();

    @Before
    public void setUp() {
        TestData.giveDataFolderSpace();
        TestData.createCurrentBaby("Ava");
        resetManager();
        manager.setNotifyEnabled(ctx, true);
        notificationsEnabled(true);
        clearSlots();
    }

    @After
    public void tearDown() {
        resetManager();
        notificationsEnabled(true);
        clearSlots();
    }

    private void resetManager() {
        manager.resetAll(ctx);
        manager.cancelTick();
        manager.setActiveEvent(null);
        manager.clearExtras();
    }

    /** The two shared preference slots: "" (every hidden file) and bobytracker_sp (countdown token and duration share key ""). */
    private void clearSlots() {
        ctx.getSharedPreferences("bobytracker_sp", 0).edit().clear().commit();
        TestData.clearPrefs();
    }

    private void notificationsEnabled(boolean enabled) {
        shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(enabled);
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(expected.getSimpleName() + " started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Test code only: the screen's Lottie asset name is hidden (""), so its load fails on the main looper; this lets the rest run. */
    private static void quietLottie(Activity activity, int id) {
        ((LottieAnimationView) activity.findViewById(id)).setFailureListener(e -> { });
    }

    /** The nursing dialog as NursingDialogActivity.launch opens it (the event and the countdown flag share the hidden key: the intent holds only the event). */
    private static ActivityController<NursingDialogActivity> openNursingDialog() {
        Activity host = host();
        NursingDialogActivity.launch(host, new Date());
        Intent launched = next(host, NursingDialogActivity.class);
        NursingBabyEventVo event = new NursingBabyEventVo(System.currentTimeMillis());
        event.id = BabyEventUtils.generateId();
        Intent intent = new Intent().setComponent(launched.getComponent()).putExtra(EventDialogActivity.EXTRA_RESULT_KEY, event);
        ActivityController<NursingDialogActivity> c = Robolectric.buildActivity(NursingDialogActivity.class, intent).create();
        quietLottie(c.get(), R.id.progress_anim);
        quietLottie(c.get(), R.id.hint_anim);
        c.start().postCreate(null).resume().visible();
        TestData.idle();
        return c;
    }

    /**
     * The countdown screen started from the given intent (its hidden Lottie asset quieted after create()).
     */
    private static NursingTimerStatusActivity openStatus(Intent intent) {
        ActivityController<NursingTimerStatusActivity> c = Robolectric.buildActivity(NursingTimerStatusActivity.class, intent).create();
        quietLottie(c.get(), R.id.animationView);
        c.start().postCreate(null).resume().visible();
        idleFor(1);
        return c.get();
    }

    private NursingBabyEventVo saved(String id) {
        NursingBabyEventVo[] found = {null};
        BabyRepository.fetchNursingById(ctx, id, n -> found[0] = n);
        TestData.idleUntil(() -> found[0] != null);
        return found[0];
    }

    // Job 1: the dialog's left button starts the stopwatch through the manager; pause and the other side (as the
    // ongoing notification's actions call them) keep each side's time and save the nursing event; resume continues.
    @Test
    public void stopwatch_runsSwitchesSidePausesAndSaves() {
        NursingDialogActivity dialog = openNursingDialog().get();

        dialog.findViewById(R.id.left_btn).performClick();
        NursingBabyEventVo event = manager.getActiveEvent();
        assertEquals(1, event.countdownType);
        assertTrue(manager.needsCountdown());
        passSeconds(event, 5);
        assertEquals(5, event.getLeftDuration());

        // the notification offers "both" (pause) on a running side, and the sides while paused
        manager.switchCountdownType(ctx, 0);
        assertFalse(manager.needsCountdown());
        assertEquals(event, manager.getPausedEvent());
        manager.switchCountdownType(ctx, 2);
        passSeconds(event, 3);
        manager.switchCountdownType(ctx, 0);
        assertTrue(manager.hasPausedEvent());
        NursingBabyEventVo stored = saved(event.id);
        assertEquals(5, stored.getLeftDuration());
        assertEquals(3, stored.getRightDuration());
        assertEquals(0, stored.countdownType);

        manager.switchCountdownType(ctx, 1);
        assertEquals(event, manager.getActiveEvent());
        assertFalse(manager.hasPausedEvent());
        assertEquals(5, event.getLeftDuration());
    }

    /** The running side's time comes from the wall clock, which idling the looper doesn't move: move its start back. */
    private static void passSeconds(NursingBabyEventVo event, int seconds) {
        event.countdownStartTime -= seconds * 1000L;
    }

    // Job 2: while the stopwatch runs, leaving the main screen starts the foreground notification; coming back stops it.
    @Test
    public void ongoingNotification_shownWhileMainIsAwayAndStoppedOnReturn() {
        NursingBabyEventVo event = new NursingBabyEventVo(System.currentTimeMillis());
        event.startNursingTime = System.currentTimeMillis() - 65_000L;
        event.countdownType = 1;
        event.countdownStartTime = event.startNursingTime;
        manager.setActiveEvent(event);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(ctx, MainActivity.class)).setup();
        TestData.idle();
        Application app = (Application) ctx;
        while (shadowOf(app).getNextStartedService() != null) { } // drop services started while the screen opened

        main.pause().stop();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BreastfeedNotificationService.class.getName(), started.getComponent().getClassName());
        ServiceController<BreastfeedNotificationService> service =
                Robolectric.buildService(BreastfeedNotificationService.class, started).create().startCommand(0, 1);
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(event.startNursingTime, n.when);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        main.restart();
        Intent stop = shadowOf(app).getNextStartedService();
        assertTrue(stop.getBooleanExtra(BreastfeedNotificationService.EXTRA_STOP_SERVICE, false));
        assertEquals(BreastfeedNotificationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    // Job 2: a notification button's broadcast reaches the service with its action (the actions themselves are hidden "").
    @Test
    public void ongoingNotification_actionReachesServiceThroughReceiver() {
        new BreastfeedNotificationActionReceiver().onReceive(ctx, new Intent("left"));
        Intent started = shadowOf((Application) ctx).getNextStartedService();
        assertEquals(BreastfeedNotificationService.class.getName(), started.getComponent().getClassName());
        assertEquals("left", started.getAction());
    }

    // Job 3: choose 10 minutes, +60 s, start (the stopwatch runs), count down to the end, then restart it.
    @Test
    public void countdown_setAddStartFinishRestart() {
        manager.setActiveEvent(runningLeft());
        Activity settings = Robolectric.buildActivity(NursingSettingTimerActivity.class,
                new Intent(ctx, NursingSettingTimerActivity.class)).setup().get();
        idleFor(1);
        settings.findViewById(R.id.option10).performClick();
        NursingTimerStatusActivity status = openStatus(next(settings, NursingTimerStatusActivity.class));
        // minutes and seconds are joined and padded with hidden ("") strings: 10:00 shows as "100"
        assertEquals("100", text(status, R.id.time_text));
        assertEquals(status.getString(R.string.timer), text(status, R.id.title_text));

        status.findViewById(R.id.stop_button).performClick();
        assertEquals("110", text(status, R.id.time_text));
        status.findViewById(R.id.primary_button).performClick();
        assertTrue(manager.isActive());
        assertEquals(660, manager.getTotalSeconds());
        next(status, NursingDialogActivity.class);

        manager.startTick();
        idleFor(300);
        assertEquals(360, manager.getRemainingSeconds());
        idleFor(400);
        assertTrue(manager.isCountdownFinished());
        // a minute added after the end (as the running status screen's +60 s does): it counts down again
        manager.addSeconds(ctx, 60, false);
        idleFor(20);
        assertEquals(40, manager.getRemainingSeconds());
        idleFor(60);
        assertTrue(manager.isCountdownFinished());

        NursingTimerStatusActivity finished = openStatus(new Intent(ctx, NursingTimerStatusActivity.class));
        assertEquals(finished.getString(R.string.timer_title_countdown_format, "12"), text(finished, R.id.title_text));
        assertEquals(finished.getString(R.string.timer_restart), text(finished, R.id.primary_button));
        finished.findViewById(R.id.primary_button).performClick();
        assertFalse(manager.isCountdownFinished());
        assertEquals(720, manager.getRemainingSeconds());
        next(finished, NursingDialogActivity.class);
    }

    // Job 3 from the nursing dialog: timer, 10 minutes, start: the same dialog comes back and shows the countdown.
    @Test
    public void countdown_startFromTheNursingDialogReturnsToIt() throws Exception {
        ActivityController<NursingDialogActivity> dialog = openNursingDialog();
        dialog.get().findViewById(R.id.timer_btn).performClick();
        clearSlots(); // the dialog left its countdown token (a String) under "", where the sheet reads an int
        Activity settings = Robolectric.buildActivity(NursingSettingTimerActivity.class,
                next(dialog.get(), NursingSettingTimerActivity.class)).setup().get();
        idleFor(1);
        settings.findViewById(R.id.option10).performClick();
        NursingTimerStatusActivity status = openStatus(next(settings, NursingTimerStatusActivity.class));
        status.findViewById(R.id.primary_button).performClick();
        Intent back = next(status, NursingDialogActivity.class);

        // Android hands the intent to the open dialog (its launch mode) instead of opening an empty one
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK,
                ctx.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        dialog.pause().newIntent(back).resume();
        assertEquals(View.VISIBLE, dialog.get().findViewById(R.id.timer_badge).getVisibility());
        // 10:00, joined with the hidden ("") separator and padding
        assertEquals(ctx.getString(R.string.timer) + " 100", text(dialog.get(), R.id.status_text));
    }

    // Job 3: a running countdown changes its duration in the setting screen, or stops from the pause options.
    @Test
    public void countdown_runningChangeDurationOrStop() {
        manager.setActiveEvent(runningLeft());
        manager.beginCountdown(ctx, 300);
        NursingTimerStatusActivity status = openStatus(new Intent(ctx, NursingTimerStatusActivity.class));
        assertEquals(status.getString(R.string.timer_title_reminder_format, "5"), text(status, R.id.title_text));

        status.findViewById(R.id.settings_button).performClick();
        next(status, NursingSettingTimerActivity.class);
        status.findViewById(R.id.stop_button).performClick();
        assertEquals(360, manager.getTotalSeconds());

        status.findViewById(R.id.end_button).performClick();
        assertEquals(View.VISIBLE, status.findViewById(R.id.cancel_option_button).getVisibility());
        status.findViewById(R.id.cancel_option_button).performClick();
        assertFalse(manager.isActive());
        assertEquals(0, manager.getTotalSeconds());
        next(status, NursingDialogActivity.class);
    }

    // Job 4: the settings screen's switch turns the timer notification off and on; its status text follows.
    @Test
    public void timerNotificationSetting_switchTurnsOffAndOn() {
        Activity host = host();
        TimerNotificationActivity.launch(host);
        Activity screen = Robolectric.buildActivity(TimerNotificationActivity.class,
                next(host, TimerNotificationActivity.class)).setup().get();
        SwitchCompat sw = screen.findViewById(R.id.switchNotification);
        assertTrue(sw.isChecked());
        assertEquals(screen.getString(R.string.timer_notify_on), text(screen, R.id.tvTimerStatus));

        sw.performClick();
        assertFalse(manager.isNotifyEnabled(ctx));
        assertEquals(screen.getString(R.string.timer_notify_off), text(screen, R.id.tvTimerStatus));
        sw.performClick();
        assertTrue(manager.isNotifyEnabled(ctx));
        assertEquals(screen.getString(R.string.timer_notify_on), text(screen, R.id.tvTimerStatus));

        // the timer notification sheet, opened while the setting is on, stays open with its switch on
        TimerNotificationDialogActivity.start(screen);
        ActivityController<TimerNotificationDialogActivity> c = Robolectric.buildActivity(TimerNotificationDialogActivity.class,
                next(screen, TimerNotificationDialogActivity.class)).create();
        quietLottie(c.get(), R.id.apm_lottie);
        Activity sheet = c.start().postCreate(null).resume().visible().get();
        TestData.idle();
        assertTrue(((SwitchCompat) sheet.findViewById(R.id.apm_bottom_sheet_toggle)).isChecked());
        assertFalse(sheet.isFinishing());
    }

    // Rules of job 4: with system notifications off the switch stays off and the tip shows; starting a countdown
    // asks for the permission first, and with the timer notification off it offers the notification dialog.
    @Test
    public void timerNotification_permissionAndPrompts() {
        notificationsEnabled(false);
        Activity screen = Robolectric.buildActivity(TimerNotificationActivity.class,
                new Intent(ctx, TimerNotificationActivity.class)).setup().get();
        SwitchCompat sw = screen.findViewById(R.id.switchNotification);
        assertFalse(sw.isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNotificationTip).getVisibility());
        sw.performClick();
        assertFalse(sw.isChecked());
        assertTrue(manager.isNotifyEnabled(ctx));

        manager.setActiveEvent(runningLeft());
        TestData.clearPrefs();
        NursingTimerStatusActivity status = openStatus(new Intent(ctx, NursingTimerStatusActivity.class));
        status.findViewById(R.id.primary_button).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(status).getNextStartedActivityForResult();
        assertEquals(8031, ask.requestCode);
        assertEquals(NotificationPermissionActivity.class.getName(), ask.intent.getComponent().getClassName());
        assertFalse(manager.isActive());

        notificationsEnabled(true);
        manager.setNotifyEnabled(ctx, false);
        TestData.clearPrefs();
        NursingTimerStatusActivity again = openStatus(new Intent(ctx, NursingTimerStatusActivity.class));
        again.findViewById(R.id.primary_button).performClick();
        next(again, TimerNotificationDialogActivity.class);
        assertFalse(manager.isActive());
    }

    private static NursingBabyEventVo runningLeft() {
        NursingBabyEventVo event = new NursingBabyEventVo(System.currentTimeMillis());
        event.startNursingTime = System.currentTimeMillis();
        event.countdownType = 1;
        event.countdownStartTime = event.startNursingTime;
        return event;
    }
}
