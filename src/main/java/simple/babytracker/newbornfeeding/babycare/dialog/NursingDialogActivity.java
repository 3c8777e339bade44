/*
 * Runs a dialog that times one nursing event with two stopwatches, one per side, and at most one
 * of them running at a time, plus an optional countdown timer held by the NursingCountdownManager
 * singleton. The event comes in as an intent extra or from saved state. setupContent wires the
 * views, and refreshUi binds the durations and decides which watch runs from countdownType. Taps
 * go through setCountdownType, which writes the watch seconds and start time into the event and
 * hands it to the manager. Watch updates copy the seconds back into the event and persist it once
 * it has at least a second. onResume registers the manager listener and pulls timer extras, then
 * reloads the newest copy of the event and reconciles the running side; the close, save and delete
 * paths stop both watches and reset or hand off the manager state.
 */
package simple.babytracker.newbornfeeding.babycare.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;

import app.babycare.BabyEventUtils;
import app.babycare.BabyRepository;

import java.util.Date;

import app.base.SafeClickListener;

import app.prefs.BobyTrackerPrefs;
import app.prefs.FlagPrefs;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.view.RectProgressView;
import simple.babytracker.newbornfeeding.babycare.view.SecondWatchTextView;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.NursingBabyEventVo;

import app.text.StringDecoder;

import app.util.DateTimeUtils;
import app.util.NursingCountdownManager;
import app.util.ViewUtils;
import android.view.WindowManager;

/**
 * The event's countdownType drives the whole screen: 0 means no side is running, 1 means the left
 * watch runs and 2 means the right watch runs, as bindDurations, refreshUi and setCountdownType
 * all read it.
 */
public class NursingDialogActivity extends EventDialogActivity implements View.OnClickListener, SecondWatchTextView.OnSecondWatchUpdateListener {

    /**
     * Keys for intent extras and saved-state entries, produced by StringDecoder when the class
     * loads.
     */
    private static final String eventExtraKey = StringDecoder.decode("", "");
    private static final String countdownExtraKey = StringDecoder.decode("", "");
    private static final String timerExtraKey = StringDecoder.decode("", "");
    private static final String startedExtraKey = StringDecoder.decode("", "");
    private static final String autoStartExtraKey = StringDecoder.decode("", "");
    /**
     * Public so other screens can use the same keys; sourceExtraKey travels to the timer status
     * screen and comes back in its result.
     */
    public static final String timerSecondsKey = StringDecoder.decode("", "");
    public static final String sourceExtraKey = StringDecoder.decode("", "");
    private LottieAnimationView hintAnim;
    private LottieAnimationView progressAnim;
    private RectProgressView progressRing;
    private NursingBabyEventVo babyEvent;
    private TextView timeTitleText;
    private TextView totalDurationText;
    private ImageView statusIcon;
    private SecondWatchTextView leftWatch;
    private SecondWatchTextView rightWatch;
    private View leftButton;
    private View rightButton;
    private int inactiveColor;
    private int activeColor;
    private View leftBackground;
    private View rightBackground;
    /**
     * Set once a freshly started watch reaches one second; onSecondWatchUpdate consumes it with a
     * single persistIfNeeded call and then clears it.
     */
    private boolean needsSave;
    private boolean wasJustStarted;
    private TextView statusText;
    private View editButton;
    private View timerButton;
    private boolean countdownEnabled;
    private TextView timerBadge;
    /**
     * -1 until a timer total is known, 0 after the timer is cancelled, and the configured length
     * in seconds while a countdown timer is set.
     */
    private int timerTotalSeconds = -1;
    /**
     * timerActive means a countdown length is configured. timerPending means the manager holds
     * paused timer progress, so the next start resumes it through applyEventState instead of
     * beginning a new countdown.
     */
    private boolean timerActive;
    private boolean timerPending;
    /**
     * Read from BobyTrackerPrefs with a default of 0; zero counts as the first nursing and enables
     * the hint animation, which increments and stores it.
     */
    private int nursingCount;
    private NursingCountdownManager.CountdownListener timerListener;
    private String startSource = "";
    /**
     * Set by closeWithResult so that the next saveOnExit call returns once without saving, then
     * resets itself.
     */
    private boolean skipNextSave;

    /**
     * Reopens the manager's active event when the manager reports a countdown is needed; otherwise
     * it builds a new event whose time is the given day combined with the current clock time.
     */
    public static void launch(Activity activity, Date date) {
        boolean isCountdown = NursingCountdownManager.getInstance().needsCountdown();
        NursingBabyEventVo event = isCountdown ? NursingCountdownManager.getInstance().getActiveEvent() : new NursingBabyEventVo(DateTimeUtils.combineDateAndTime(date, new Date()).getTime());
        launchForEvent(activity, event, isCountdown);
    }

    /**
     * Uses request code 299, so the caller's onActivityResult sees the result under that code;
     * overridePendingTransition(0, 0) turns off the open animation.
     */
    public static void launchForEvent(Activity activity, NursingBabyEventVo event, boolean isCountdown) {
        Intent intent = new Intent(activity, NursingDialogActivity.class);
        intent.putExtra(StringDecoder.decode("", ""), event);
        intent.putExtra(StringDecoder.decode("", ""), isCountdown);
        activity.startActivityForResult(intent, 299);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Same launch as launchForEvent, plus an auto-start flag that handleAutoStartExtra reads once
     * to open the timer screen right away.
     */
    public static void start(Activity activity, NursingBabyEventVo event, boolean isCountdown, boolean autoStart) {
        Intent intent = new Intent(activity, NursingDialogActivity.class);
        intent.putExtra(StringDecoder.decode("", ""), event);
        intent.putExtra(StringDecoder.decode("", ""), isCountdown);
        intent.putExtra(autoStartExtraKey, autoStart);
        activity.startActivityForResult(intent, 299);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Rebuilds the screen from babyEvent and may run several times, from setupContent,
     * onRestoreInstanceState and copyFrom. It starts only the watch that matches countdownType and
     * stops the other, then styles each side by whether its watch is actually running.
     */
    public void refreshUi() {
        this.countdownEnabled = this.babyEvent.needCountdown();
        bindDurations();
        if (this.babyEvent.countdownType == 1) {
            this.leftWatch.start();
        } else {
            this.leftWatch.stop();
        }
        if (this.babyEvent.countdownType == 2) {
            this.rightWatch.start();
        } else {
            this.rightWatch.stop();
        }
        setLeftActive(this.leftWatch.isRunning());
        setRightActive(this.rightWatch.isRunning());
        setNoteText(this.babyEvent.note);
        restoreTimerState();
        handleAutoStartExtra();
        setupAnimations();
    }

    @Override
    public BabyEventDocument getEvent() {
        return this.babyEvent;
    }

    @Override
    public void deleteEvent() {
        // persistRecord(true) clears the flag without any condition, and the manager is reset
        // before the base class deletes the event.
        persistRecord(true);
        detachFromTimer();
        super.deleteEvent();
    }

    @Override
    public void closeWithResult(boolean changed) {
        // An unchanged close that has not saved yet still stores progress through saveOnExit;
        // skipNextSave is set afterwards so a later saveOnExit call does not save a second time.
        if (!changed && !this.eventSaved) {
            saveOnExit();
        }
        this.skipNextSave = true;
        super.closeWithResult(changed);
    }

    @Override
    public boolean hasEvent() {
        NursingBabyEventVo event = this.babyEvent;
        if (event == null) {
            return false;
        }
        // The event is worth keeping if either side has time, a note is typed, or needCountdown is
        // true; for example left 0 s and right 30 s gives true.
        return event.getLeftDuration() + this.babyEvent.getRightDuration() > 0L || !TextUtils.isEmpty(getNoteText()) || this.babyEvent.needCountdown();
    }

    @Override
    public int getLayoutResId() {
        // keep the screen on while the dialog is shown
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return super.getLayoutResId();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.content_nursing_timer_dialog;
    }

    public String getPageName() {
        return StringDecoder.decode("", "");
    }

    @Override
    public void setupContent() {
        // A missing event closes the dialog at once, and the return keeps the code below from
        // dereferencing null.
        this.babyEvent = (NursingBabyEventVo) getIntent().getParcelableExtra(StringDecoder.decode("", ""));
        if (this.babyEvent == null) {
            closeWithResult(false);
            return;
        }

        // Left or right taps go to onClick and watch ticks go to onSecondWatchUpdate; both are
        // registered before refreshUi can start a watch.
        this.nursingCount = BobyTrackerPrefs.getInt(this, StringDecoder.decode("", ""), 0);
        this.inactiveColor = ContextCompat.getColor(this, R.color.nursing_inactive);
        this.activeColor = ContextCompat.getColor(this, R.color.nursing_active);
        // SafeClickListener wraps the edit and timer buttons, while the two side buttons use this
        // activity's onClick.
        this.editButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                openEditor();
            }
        });
        this.timerButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                startTimerScreen();
            }
        });
        this.leftButton.setOnClickListener(this);
        this.rightButton.setOnClickListener(this);
        this.leftWatch.setOnSecondWatchUpdateListener(this);
        this.rightWatch.setOnSecondWatchUpdateListener(this);
        refreshUi();
    }

    @Override
    public void findContentViews(View view) {
        this.timeTitleText = view.findViewById(R.id.time_title_text);
        this.totalDurationText = view.findViewById(R.id.total_duration_text);
        this.leftWatch = view.findViewById(R.id.left_watch);
        this.rightWatch = view.findViewById(R.id.right_watch);
        this.leftButton = view.findViewById(R.id.left_btn);
        this.leftBackground = view.findViewById(R.id.left_Background);
        this.rightBackground = view.findViewById(R.id.right_Background);
        this.rightButton = view.findViewById(R.id.right_btn);
        this.editButton = view.findViewById(R.id.edit_btn);
        this.timerButton = view.findViewById(R.id.timer_btn);
        this.statusText = view.findViewById(R.id.status_text);
        this.timerBadge = view.findViewById(R.id.timer_badge);
        this.statusIcon = view.findViewById(R.id.status_icon);
        this.progressAnim = view.findViewById(R.id.progress_anim);
        this.progressRing = view.findViewById(R.id.progress_ring);
        this.hintAnim = view.findViewById(R.id.hint_anim);
    }

    @Override
    public float getDefaultRatio() {
        return computeScreenRatio(this, 0.8f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads back what onSaveInstanceState wrote. The defaults are -1 for the timer length and
        // an empty source; without an event the dialog closes.
        super.onRestoreInstanceState(savedInstanceState);
        this.babyEvent = savedInstanceState.getParcelable(StringDecoder.decode("", ""));
        this.timerTotalSeconds = savedInstanceState.getInt(timerSecondsKey, -1);
        this.startSource = savedInstanceState.getString(sourceExtraKey, "");
        if (this.babyEvent == null) {
            closeWithResult(false);
        } else {
            refreshUi();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The typed note is copied into the event before it is written so it survives recreation.
        // Any exception is caught and printed, so saving state never fails the activity.
        super.onSaveInstanceState(outState);
        try {
            if (this.babyEvent == null) {
                return;
            }
            this.babyEvent.note = getNoteText();
            outState.putParcelable(StringDecoder.decode("", ""), this.babyEvent);
            outState.putInt(timerSecondsKey, this.timerTotalSeconds);
            outState.putString(sourceExtraKey, this.startSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveAndClose() {
        this.leftWatch.stop();
        this.rightWatch.stop();
        setCountdownType(0);
        // When the event is read-only and a countdown was running, the manager's active event is
        // cleared so the countdown does not continue for it.
        if (isReadOnly() && this.countdownEnabled) {
            NursingCountdownManager.getInstance().setActiveEvent(null);
        }
        persistRecord(false);
        detachFromTimer();
        super.saveAndClose();
    }

    /**
     * Keeps the manager ticking while a countdown is enabled, then shows the sum of both sides.
     * For example, left 120 s and right 45 s passes 165 to formatDuration.
     */
    private void bindDurations() {
        if (this.countdownEnabled) {
            NursingCountdownManager.getInstance().startTick();
        }
        this.totalDurationText.setText(DateTimeUtils.formatDuration(this.babyEvent.getRightDuration() + this.babyEvent.getLeftDuration()));
        this.leftWatch.setSecond(this.babyEvent.getLeftDuration());
        this.rightWatch.setSecond(this.babyEvent.getRightDuration());
        // Repeats the running-side choice from countdownType; the return in each case skips the
        // default branch that stops both watches.
        if (this.babyEvent.needCountdown()) {
            switch (this.babyEvent.countdownType) {
                case 1:
                    this.rightWatch.stop();
                    this.leftWatch.start();
                    return;
                case 2:
                    this.leftWatch.stop();
                    this.rightWatch.start();
                    return;
                default:
                    this.leftWatch.stop();
                    this.rightWatch.stop();
            }
        }
    }

    /**
     * Acts only while the manager's countdown is running or was running. It marks the timer
     * pending and hands the event and total to the manager, so a later resumeTimer continues from
     * the saved progress.
     */
    private void pauseTimer() {
        if (NursingCountdownManager.getInstance().isActive() || NursingCountdownManager.getInstance().wasActive()) {
            this.timerPending = true;
            NursingCountdownManager manager = NursingCountdownManager.getInstance();
            NursingBabyEventVo event = this.babyEvent;
            manager.applyEventState(this, event, event.countdownType, this.timerTotalSeconds);
        }
    }

    /**
     * Styles the left side as running or idle: background, text color and watch icon.
     * setRightActive mirrors it for the right side.
     */
    private void setLeftActive(boolean active) {
        this.leftButton.setBackgroundResource(active ? R.drawable.bg_nursing_selected : R.drawable.bg_nursing_normal);
        if (active) {
            this.leftBackground.setBackgroundResource(R.drawable.bg_nursing_selected);
        } else {
            this.leftBackground.setBackground(null);
        }
        this.leftWatch.setTextColor(getResources().getColor(active ? R.color.nursing_watch_text_active : R.color.nursing_watch_text));
        this.leftWatch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, active ? R.drawable.ic_watch_running : R.drawable.ic_watch_idle);
    }

    private void setRightActive(boolean active) {
        this.rightButton.setBackgroundResource(active ? R.drawable.bg_nursing_selected : R.drawable.bg_nursing_normal);
        if (active) {
            this.rightBackground.setBackgroundResource(R.drawable.bg_nursing_selected);
        } else {
            this.rightBackground.setBackground(null);
        }
        this.rightWatch.setTextColor(getResources().getColor(active ? R.color.nursing_watch_text_active : R.color.nursing_watch_text));
        this.rightWatch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, active ? R.drawable.ic_watch_running : R.drawable.ic_watch_idle);
    }

    /**
     * The skip flag is consumed once. With needCountdown true, the event is saved and handed to
     * the manager so timing continues after the dialog closes. Otherwise the flag is cleared and
     * the manager reset, and recorded seconds go through saveAndClose.
     */
    private void saveOnExit() {
        if (this.skipNextSave) {
            this.skipNextSave = false;
            return;
        }
        if (this.babyEvent == null) return;
        if (this.babyEvent.needCountdown()) {
            saveEvent();
            NursingCountdownManager.getInstance().setActiveEvent(this.babyEvent);
        } else {
            persistRecord(false);
            detachFromTimer();
            if (this.leftWatch.getSecond() + this.rightWatch.getSecond() > 0) {
                saveAndClose();
            } else if (isReadOnly() && this.countdownEnabled) {
                BabyRepository.saveEvent(this, getEvent());
                NursingCountdownManager.getInstance().setActiveEvent(null);
            }
        }
    }

    private void persistIfNeeded() {
        // Totals under one second are never stored, which keeps empty events out of the
        // repository.
        if (this.babyEvent.getLeftDuration() + this.babyEvent.getRightDuration() < 1) return;
        if (!isReadOnly()) {
            // A new event gets an id here, on its first save.
            if (TextUtils.isEmpty(this.babyEvent.id)) {
                this.babyEvent.id = BabyEventUtils.generateId();
            }
            setReadOnly(false);
        }
        saveEvent();
        this.needsSave = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        NursingCountdownManager.getInstance().resumeTickIfNeeded();
        // The listener is keyed by a fixed name, and onDestroy removes it by the same name, so a
        // re-registration on each resume reuses one slot.
        NursingCountdownManager.getInstance().addListener(StringDecoder.decode("", ""), getTimerListener());
        syncTimerFromService();
        loadLatestEvent();
        syncCountdownState();
    }

    /**
     * Uses the manager's in-memory event when its id matches, since that copy is current.
     * Otherwise it fetches from the repository asynchronously, and the result arrives in
     * onEventFetched.
     */
    private void loadLatestEvent() {
        if (this.babyEvent == null) {
            return;
        }
        NursingBabyEventVo displayEvent = NursingCountdownManager.getInstance().getDisplayEvent();
        if (displayEvent != null && TextUtils.equals(displayEvent.id, this.babyEvent.id)) {
            copyFrom(displayEvent);
        } else {
            BabyRepository.fetchNursingById(this, this.babyEvent.id, this::onEventFetched);
        }
    }

    private void syncCountdownState() {
        if (!this.babyEvent.needCountdown()) return;
        // When the manager holds paused progress, the running side is stopped and set to type 0
        // and marked pending, so the next tap resumes the saved timer.
        if (NursingCountdownManager.getInstance().hasPausedEvent()) {
            this.timerPending = true;
            if (this.babyEvent.countdownType == 1) {
                this.leftWatch.stop();
                setCountdownType(0);
                setLeftActive(false);
            } else {
                this.rightWatch.stop();
                setCountdownType(0);
                setRightActive(false);
            }
        } else {
            NursingBabyEventVo active = NursingCountdownManager.getInstance().getActiveEvent();
            if (active == null) return;
            // Adopts the manager's state only when the running side differs. For example, the
            // dialog shows left (1) while the manager has right (2): the durations and start time
            // are copied, and the right watch takes over.
            if (this.babyEvent.countdownType != active.countdownType) {
                this.babyEvent.countdownType = active.countdownType;
                this.babyEvent.leftDuration = active.getLeftDuration();
                this.babyEvent.rightDuration = active.getRightDuration();
                this.babyEvent.countdownStartTime = active.countdownStartTime;
                if (this.babyEvent.countdownType == 1) {
                    this.leftWatch.start();
                    this.rightWatch.stop();
                    setLeftActive(true);
                    setRightActive(false);
                } else if (this.babyEvent.countdownType == 2) {
                    this.leftWatch.stop();
                    this.rightWatch.start();
                    setLeftActive(false);
                    setRightActive(true);
                }
            }
        }
    }

    private void persistRecord(boolean deleting) {
        // Clears the flag when deleting or when needCountdown is false; while a countdown is
        // needed, the flag is left as it is.
        if (deleting || !this.babyEvent.needCountdown()) {
            FlagPrefs.putBoolean(this, StringDecoder.decode("", ""), false);
        }
    }

    private void detachFromTimer() {
        // Drops all of the manager's countdown and timer state for this context.
        NursingCountdownManager.getInstance().resetAll(this);
    }

    @Override
    protected void onDestroy() {
        NursingCountdownManager.getInstance().removeListener(StringDecoder.decode("", ""));
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.left_btn) {
            // Tapping the running side pauses it. The tick is cancelled and the watch stopped,
            // then type 0 copies the seconds into the event, which is persisted, and the countdown
            // timer pauses.
            if (this.leftWatch.isRunning()) {
                NursingCountdownManager.getInstance().cancelTick();
                this.wasJustStarted = false;
                this.leftWatch.stop();
                setCountdownType(0);
                persistIfNeeded();
                setLeftActive(false);
                pauseTimer();
                updateControls();
                return;
            }
            // Tapping an idle side starts it. setCountdownType(1) runs before the watch starts, so
            // the start time is back-dated by the seconds the watch already shows.
            NursingCountdownManager.getInstance().startTick();
            this.wasJustStarted = true;
            setCountdownType(1);
            setLeftActive(true);
            // The countdown timer is resumed only if the other side was idle; if the other side
            // was running, the timer is already going.
            if (!this.rightWatch.isRunning()) resumeTimer();
            this.leftWatch.start();
            updateControls();
            showFirstNursingHint();
            // The other side's seconds are written into the event before its watch stops, so
            // switching sides keeps its time.
            if (this.rightWatch.isRunning()) {
                this.babyEvent.rightDuration = this.rightWatch.getSecond();
                this.rightWatch.stop();
                setRightActive(false);
            }
        } else if (id == R.id.right_btn) {
            if (this.rightWatch.isRunning()) {
                NursingCountdownManager.getInstance().cancelTick();
                this.wasJustStarted = false;
                this.rightWatch.stop();
                setCountdownType(0);
                setRightActive(false);
                persistIfNeeded();
                pauseTimer();
                updateControls();
                return;
            }
            NursingCountdownManager.getInstance().startTick();
            this.wasJustStarted = true;
            setCountdownType(2);
            setRightActive(true);
            // Same start sequence as the left side, mirrored for the right.
            if (!this.leftWatch.isRunning()) resumeTimer();
            updateControls();
            this.rightWatch.start();
            showFirstNursingHint();
            if (this.leftWatch.isRunning()) {
                this.babyEvent.leftDuration = this.leftWatch.getSecond();
                this.leftWatch.stop();
                setLeftActive(false);
            }
        }
    }

    @Override
    public void onSecondWatchUpdate(View view, long seconds) {
        int id = view.getId();
        if (id == R.id.left_watch || id == R.id.right_watch) {
            // Each update mirrors both watches into the event. The first update that reaches one
            // second after a start triggers a single persist, so a new event is stored and gets an
            // id as soon as it has time.
            long totalSeconds = this.leftWatch.getSecond() + this.rightWatch.getSecond();
            if (this.babyEvent != null) {
                this.babyEvent.leftDuration = this.leftWatch.getSecond();
                this.babyEvent.rightDuration = this.rightWatch.getSecond();
            }
            if (this.wasJustStarted && totalSeconds >= 1) {
                this.needsSave = true;
                this.wasJustStarted = false;
            }
            if (this.needsSave) {
                persistIfNeeded();
                this.needsSave = false;
            }
            updateActionState();
            this.totalDurationText.setText(DateTimeUtils.formatDuration(totalSeconds));
        }
    }

    /**
     * Freezes both sides, persists, and pauses the timer before the editor opens, so the editor
     * receives final durations and the typed note.
     */
    private void openEditor() {
        if (this.babyEvent == null) return;
        this.leftWatch.stop();
        this.rightWatch.stop();
        setCountdownType(0);
        setRightActive(false);
        setLeftActive(false);
        persistIfNeeded();
        pauseTimer();
        this.babyEvent.note = getNoteText();
        this.noteInput.clearFocus();
        ViewUtils.hideKeyboard(this, this.noteInput);
        // ADJUST_NOTHING keeps the layout still while the editor opens; onActivityResult restores
        // resize mode.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        NursingEditDialogActivity.launch(this, this.babyEvent, false);
    }

    /**
     * With a timer configured, this opens the status screen and passes the source tag, the
     * needCountdown state and the total. Otherwise it opens the setting screen. Both use request
     * code 0.
     */
    private void startTimerScreen() {
        if (this.timerActive) {
            Intent intent = new Intent(this, NursingTimerStatusActivity.class);
            intent.putExtra(sourceExtraKey, StringDecoder.decode("", ""));
            intent.putExtra(StringDecoder.decode("", ""), this.babyEvent.needCountdown());
            intent.putExtra(StringDecoder.decode("", ""), this.timerTotalSeconds);
            startActivityForResult(intent, 0);
        } else {
            startActivityForResult(new Intent(this, NursingSettingTimerActivity.class), 0);
        }
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Runs on every result, which undoes the soft input mode set in openEditor.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Request 1001 with result 1002 returns an event to remove; the dialog then deletes it and
        // closes with changed set to true.
        if (requestCode == 1001 && resultCode == 1002 && intent != null) {
            this.babyEvent = intent.getParcelableExtra(StringDecoder.decode("", ""));
            if (this.babyEvent != null) {
                removeEvent();
                closeWithResult(true);
            }
        } else if (resultCode == 10001 && intent != null) {
            int timerSeconds = intent.getIntExtra(StringDecoder.decode("", ""), 0);
            if (timerSeconds > 0) {
                timerActive = true;
                timerTotalSeconds = timerSeconds;
                if (!babyEvent.needCountdown()) {
                    // A start from the matching source discards any paused progress, so the new
                    // length counts from the beginning.
                    if (TextUtils.equals(intent.getStringExtra(sourceExtraKey), StringDecoder.decode("", ""))) {
                        timerPending = false;
                        NursingCountdownManager.getInstance().clearPausedState();
                    }
                    // A paused timer shows its remaining time, total minus saved elapsed and
                    // clamped at zero: 600 s with 150 s elapsed shows 450, and 600 with 650 shows
                    // 0.
                    if (timerPending) {
                        int elapsed = NursingCountdownManager.getInstance().getSavedElapsed();
                        showTimeText(Math.max(0, timerTotalSeconds - elapsed));
                    } else {
                        showTimeText(timerTotalSeconds);
                    }
                    showFirstNursingHint();
                }
            } else {
                timerActive = false;
                timerTotalSeconds = 0;
                timerPending = false;
                showTimeText(-1);
                NursingCountdownManager.getInstance().resetAll(this);
            }
            updateControls();
        }
    }

    private void syncTimerFromService() {
        // Extras from the manager, when present, override the total (0 if the key is missing) and
        // the source. Without extras the current total is used, and both 0 and the initial -1 take
        // the reset branch.
        BaseBundle extras = NursingCountdownManager.getInstance().getExtras();
        int seconds = timerTotalSeconds;
        if (extras != null) {
            seconds = extras.getInt(StringDecoder.decode("", ""), 0);
            startSource = extras.getString(sourceExtraKey);
        }
        if (seconds > 0) {
            timerActive = true;
            timerTotalSeconds = seconds;
            if (!this.babyEvent.needCountdown()) {
                if (TextUtils.equals(startSource, StringDecoder.decode("", ""))) {
                    this.timerPending = false;
                    NursingCountdownManager.getInstance().clearPausedState();
                }
                if (this.timerPending) {
                    int elapsed = NursingCountdownManager.getInstance().getSavedElapsed();
                    showTimeText(Math.max(0, this.timerTotalSeconds - elapsed));
                } else {
                    showTimeText(this.timerTotalSeconds);
                }
                showFirstNursingHint();
            }
        } else {
            this.timerActive = false;
            this.timerTotalSeconds = 0;
            this.timerPending = false;
            showTimeText(-1);
            NursingCountdownManager.getInstance().resetAll(this);
        }
        updateControls();
        // Extras are cleared so they are applied only once.
        NursingCountdownManager.getInstance().clearExtras();
    }

    private void updateControls() {
        // INVISIBLE keeps the badge's space in the layout, so the controls do not shift.
        if (this.timerActive) {
            this.timerBadge.setVisibility(View.VISIBLE);
        } else {
            this.timerBadge.setVisibility(View.INVISIBLE);
        }
        updateButtons();
    }

    /**
     * Has three states. A configured timer that is running or was running shows the progress
     * animation and ring. A configured timer at rest shows the pause icon with an empty ring in
     * the active color. No timer shows the play icon with an empty ring in the inactive color.
     */
    private void updateButtons() {
        if (this.timerActive) {
            if (NursingCountdownManager.getInstance().isActive() || NursingCountdownManager.getInstance().wasActive()) {
                this.statusIcon.setVisibility(View.INVISIBLE);
                this.progressAnim.setVisibility(View.VISIBLE);
                updateProgressRing();
            } else {
                this.statusIcon.setVisibility(View.VISIBLE);
                this.progressAnim.setVisibility(View.GONE);
                this.progressRing.setProgress(0, this.activeColor);
                this.statusIcon.setImageResource(R.drawable.ic_nursing_pause);
            }
        } else {
            this.statusIcon.setVisibility(View.VISIBLE);
            this.progressAnim.setVisibility(View.GONE);
            this.progressRing.setProgress(0, this.inactiveColor);
            this.statusIcon.setImageResource(R.drawable.ic_nursing_play);
        }
    }

    /**
     * A negative value shows the start prompt. Otherwise 125 s splits into minutes 2 and seconds
     * 5, and each part under 10 gets a prefix string before joining.
     */
    private void showTimeText(int seconds) {
        if (seconds < 0) {
            setStatusText(getString(R.string.start_timer));
        } else {
            int minutes = seconds / 60;
            int secondsPart = Math.max(seconds - minutes * 60, 0);
            setStatusText(getString(R.string.timer) + " " + (minutes < 10 ? StringDecoder.decode("", "") + minutes : Integer.valueOf(minutes)) + StringDecoder.decode("", "") + (secondsPart < 10 ? StringDecoder.decode("", "") + secondsPart : Integer.valueOf(secondsPart)));
        }
    }

    private void setStatusText(String text) {
        // Falls back to the timer label when the text is empty.
        this.statusText.setText(TextUtils.isEmpty(text) ? getString(R.string.timer) : text);
    }

    /**
     * Copies only the timing fields, so the id and note in this dialog stay as they are, then
     * redraws everything through refreshUi.
     */
    private void copyFrom(NursingBabyEventVo remote) {
        this.babyEvent.leftDuration = remote.getLeftDuration();
        this.babyEvent.rightDuration = remote.getRightDuration();
        this.babyEvent.countdownType = remote.countdownType;
        this.babyEvent.countdownStartTime = remote.countdownStartTime;
        refreshUi();
    }

    private void updateProgressRing() {
        try {
            // Progress is elapsed over total, using the saved elapsed while paused. For example,
            // 150 of 600 s gives 0.25, which draws a 90 degree ring and sets the animation to
            // 0.25.
            float progress = (float) (timerPending ? NursingCountdownManager.getInstance().getSavedElapsed() : NursingCountdownManager.getInstance().getElapsedSeconds()) * 1.0f / (float) timerTotalSeconds;
            // Skips redrawing when the animation already shows this fraction.
            if (this.progressAnim.getProgress() == progress) {
                return;
            }
            this.progressRing.setProgress((int) (progress * 360.0f), this.activeColor);
            this.progressAnim.setProgress(progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created once and reused, so the same instance is registered again on each resume.
     */
    private NursingCountdownManager.CountdownListener getTimerListener() {
        if (this.timerListener == null) {
            this.timerListener = new NursingCountdownManager.CountdownListener() {
                @Override
                public void onProgress(int elapsed, int total, int remaining) {
                    try {
                        if (!babyEvent.needCountdown()) {
                            return;
                        }
                        // Ticks the running watch, countdownType 1 for left and anything else for
                        // right. If the event's stored duration is ahead, the watch is raised to
                        // it, so the display never shows less than the event.
                        if (babyEvent.countdownType == 1) {
                            leftWatch.tick();
                            if (babyEvent.getLeftDuration() > leftWatch.getSecond()) {
                                leftWatch.setSecond(babyEvent.getLeftDuration());
                            }
                        } else {
                            rightWatch.tick();
                            if (babyEvent.getRightDuration() > rightWatch.getSecond()) {
                                rightWatch.setSecond(babyEvent.getRightDuration());
                            }
                        }
                        // The remaining time and ring update only while the manager has stored
                        // countdown state.
                        if (NursingCountdownManager.getInstance().hasStoredState()) {
                            showTimeText(Math.max(remaining, 0));
                            updateProgressRing();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            };
        }
        return this.timerListener;
    }

    private void startServiceTimer() {
        try {
            // Starts a fresh countdown only when needCountdown is true and a timer length is
            // configured.
            if (this.babyEvent.needCountdown() && this.timerActive) {
                NursingCountdownManager.getInstance().beginCountdown(this, this.timerTotalSeconds);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Paused progress is re-applied through the manager and the pending mark cleared; otherwise a
     * configured timer starts fresh.
     */
    private void resumeTimer() {
        if (this.timerPending) {
            this.timerPending = false;
            NursingCountdownManager manager = NursingCountdownManager.getInstance();
            NursingBabyEventVo event = this.babyEvent;
            manager.applyEventState(this, event, event.countdownType, this.timerTotalSeconds);
        } else if (this.timerActive) {
            startServiceTimer();
        }
    }

    private boolean isFirstNursing() {
        return this.nursingCount == 0;
    }

    private void stopHintAnim() {
        try {
            if (!this.hintAnim.isAnimating()) {
                return;
            }
            this.hintAnim.cancelAnimation();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The flag is removed after it is read, so later refreshUi calls (restore, or a reload on
     * resume) do not reopen the timer screen.
     */
    private void handleAutoStartExtra() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (intent.hasExtra(autoStartExtraKey)) {
            boolean autoStart = intent.getBooleanExtra(autoStartExtraKey, false);
            intent.removeExtra(autoStartExtraKey);
            if (autoStart) {
                startTimerScreen();
            }
        }
    }

    private void restoreTimerState() {
        BabyEventDocument paused;
        // With a countdown running, the timer state comes from the manager's stored state, and a
        // finished countdown shows 0. An exception returns before updateControls runs.
        if (this.countdownEnabled) {
            try {
                if (NursingCountdownManager.getInstance().hasStoredState()) {
                    this.timerActive = true;
                    this.timerTotalSeconds = NursingCountdownManager.getInstance().getTotalSeconds();
                    if (NursingCountdownManager.getInstance().isCountdownFinished()) {
                        showTimeText(0);
                    } else {
                        showTimeText(NursingCountdownManager.getInstance().getRemainingSeconds());
                    }
                    updateControls();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                return;
            }
        } else {
            paused = NursingCountdownManager.getInstance().getPausedEvent();
            // Otherwise, paused progress is restored only if the manager's paused event is this
            // one; wasRunning decides whether the remaining time or the start prompt is shown.
            if (paused != null && TextUtils.equals(paused.id, this.babyEvent.id)) {
                this.timerPending = true;
                this.timerTotalSeconds = NursingCountdownManager.getInstance().getSavedTotal();
                int elapsed = NursingCountdownManager.getInstance().getSavedElapsed();
                boolean wasRunning = NursingCountdownManager.getInstance().wasRunning();
                this.timerActive = wasRunning;
                if (wasRunning) {
                    showTimeText(Math.max(0, this.timerTotalSeconds - elapsed));
                } else {
                    showTimeText(-1);
                }
                updateControls();
            }
        }
    }

    private void setupAnimations() {
        try {
            this.progressAnim.enableMergePathsForKitKatAndAbove(true);
            this.progressAnim.setAnimation(StringDecoder.decode("", ""));
            // A maximum progress of 1.0 matches the 0 to 1 fraction from updateProgressRing.
            this.progressAnim.setMaxProgress(1.0f);
            if (isFirstNursing()) {
                this.hintAnim.enableMergePathsForKitKatAndAbove(true);
                this.hintAnim.setAnimation(StringDecoder.decode("", ""));
                // The hint loads only for the first nursing, and repeat count -1 loops it until
                // stopHintAnim cancels it.
                this.hintAnim.setRepeatCount(-1);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void onEventFetched(NursingBabyEventVo latest) {
        // Ignores results for a finishing dialog or a different id, and switches to the UI thread
        // because the fetch callback may arrive on another thread.
        if (!isFinishing() && this.babyEvent != null && latest != null && TextUtils.equals(latest.id, this.babyEvent.id)) {
            runOnUiThread(() -> applyRemoteEvent(latest));
        }
    }

    private void applyRemoteEvent(NursingBabyEventVo latest) {
        // Checks again on the UI thread, since the dialog may have started finishing after the
        // result was posted.
        if (isFinishing() || this.babyEvent == null) return;
        copyFrom(latest);
    }

    private void setCountdownType(int type) {
        this.babyEvent.countdownType = type;
        // startNursingTime is set only once, on the first change of side.
        if (this.babyEvent.startNursingTime <= 0) {
            this.babyEvent.startNursingTime = System.currentTimeMillis();
        }
        switch (type) {
            // Type 0 snapshots both watches into the event and clears the start time.
            case 0:
                this.babyEvent.leftDuration = this.leftWatch.getSecond();
                this.babyEvent.rightDuration = this.rightWatch.getSecond();
                this.babyEvent.countdownStartTime = 0;
                break;
            case 1:
                // Back-dates the start by the seconds already shown. For example, a left watch at
                // 90 s gives now minus 90000 ms, so time measured from the start includes the
                // earlier seconds.
                this.babyEvent.countdownStartTime = System.currentTimeMillis() - (this.leftWatch.getSecond() * 1000);
                break;
            case 2:
                this.babyEvent.countdownStartTime = System.currentTimeMillis() - (this.rightWatch.getSecond() * 1000);
                break;
        }
        // Every change is pushed to the manager, so its active event always matches the running
        // side.
        NursingCountdownManager.getInstance().setActiveEvent(this.babyEvent);
    }

    private void showFirstNursingHint() {
        try {
            // After the first nursing, the hint is hidden if it is still showing. It is also
            // hidden while needCountdown is true.
            if (!isFirstNursing()) {
                if (this.hintAnim.getVisibility() == View.VISIBLE) {
                    this.hintAnim.setVisibility(View.GONE);
                    stopHintAnim();
                }
            } else if (this.babyEvent.needCountdown()) {
                this.hintAnim.setVisibility(View.GONE);
                stopHintAnim();
            } else {
                // Plays the hint once, then increments and stores the count so later dialogs no
                // longer count as the first nursing.
                this.hintAnim.setVisibility(View.VISIBLE);
                this.hintAnim.playAnimation();
                this.nursingCount++;
                BobyTrackerPrefs.putInt(this, StringDecoder.decode("", ""), this.nursingCount);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
