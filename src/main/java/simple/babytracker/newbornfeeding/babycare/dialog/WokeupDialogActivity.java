/*
 * Records when the baby woke up and links that event to its fall-asleep event. launchNow or launch
 * puts the wake event in the intent. setupContent or onRestoreInstanceState then calls initialize,
 * which for an editable event looks up an unfinished sleep and copies its start into fallAsleep,
 * and in read-only mode snapshots the original times. Time fields open pickers that write into
 * eventVo and redraw the sleep duration. saveAndClose either rewrites an existing pair, recreating
 * records whose day changed, or stores a new pair through removeEvent.
 */
package simple.babytracker.newbornfeeding.babycare.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.babycare.BabyEventUtils;
import app.babycare.BabyRepository;
import app.babycare.Sentinels;
import app.text.StringDecoder;
import app.util.ActivityStackManager;
import app.util.AppUtils;
import app.util.BabyEventLogger;
import app.util.DateTimeUtils;
import app.util.DatePickerFactory;
import app.util.SleepTracker;

import java.util.Date;

import security.integrity.IntegrityChecker;
import app.picker.DateTimePickerDialog;
import app.security.AntiTamper;
import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.dialog.selectvalue.TimePickerDialog;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.SleptBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.WokeUpBabyEventVo;

public class WokeupDialogActivity extends EventDialogActivity implements
        View.OnClickListener {
    /**
     * Saved-state keys: onSaveInstanceState writes both events under them and
     * onRestoreInstanceState reads them back.
     */
    public static final String KEY_SLEPT_EVENT = StringDecoder.decode("", "");
    public static final String KEY_WOKEUP_EVENT = StringDecoder.decode("", "");
    /**
     * Intent key for the flag that setupContent copies into fromSleepingDialog.
     */
    private static final String KEY_FROM_SLEEP = StringDecoder.decode("", "");
    private TextView timeView;
    private TextView fallAsleepView;
    private TextView durationView;

    private WokeUpBabyEventVo eventVo;
    /**
     * The open sleep found by initialize, or restored from saved state; when it is null,
     * removeEvent creates a fresh sleep record.
     */
    private SleptBabyEventVo sleptVo;
    private DateTimePickerDialog eventTimePicker;
    private DateTimePickerDialog fallAsleepPicker;
    private TimePickerDialog timePicker;

    /**
     * The fallAsleep value captured in read-only mode; saveAndClose compares against it to see
     * whether the sleep start moved.
     */
    private long fallAsleepTime = 0L;
    /**
     * The eventTime taken in initialize; saveAndClose compares it by day to decide whether the
     * wake event needs a new id.
     */
    private long eventTimeSnapshot = 0L;
    private boolean fromSleepingDialog = false;
    /**
     * Set only by onRestoreInstanceState so the next initialize skips the sleep lookup; initialize
     * clears it again.
     */
    private boolean restoredState = false;

    private void updateDurationText() {
        if (eventVo == null) {
            return;
        }
        // The duration is the time from fallAsleep to eventTime; when initialize sets fallAsleep
        // equal to eventTime, it comes out as zero.
        durationView.setText(DateTimeUtils.formatElapsed(eventVo.fallAsleep, eventVo.eventTime, true));
    }

    private void updateEventTimeText() {
        if (eventVo == null) {
            return;
        }
        Date woke = new Date(DateTimeUtils.normalizeTime(eventVo.eventTime));
        timeView.setText(DateTimeUtils.formatDateTime(this, woke));
        updateDurationText();
    }

    private void updateFallAsleepText() {
        if (eventVo == null) {
            return;
        }
        Date woke = new Date(DateTimeUtils.normalizeTime(eventVo.fallAsleep));
        fallAsleepView.setText(DateTimeUtils.formatDateTime(this, woke));
        updateDurationText();
    }

    /**
     * Puts the current time of day on the given date and opens a new, editable wake event.
     */
    public static void launchNow(Activity from, Date date, boolean fromSleep) {
        Date time = DateTimeUtils.combineDateAndTime(date, new Date());
        WokeUpBabyEventVo event = new WokeUpBabyEventVo(time.getTime());
        launch(from, event, false, fromSleep);
    }

    public static void launch(Activity from, WokeUpBabyEventVo vo, boolean readOnly, boolean
            fromSleep) {
        Intent intent = new Intent(from, WokeupDialogActivity.class);
        intent.putExtra(StringDecoder.decode("", ""), vo);
        intent.putExtra(StringDecoder.decode("", ""), readOnly);
        intent.putExtra(KEY_FROM_SLEEP, fromSleep);
        from.startActivityForResult(intent, 299);
        from.overridePendingTransition(0, 0);
    }

    @Override
    public boolean hasEvent() {
        return true;
    }

    /**
     * Deletes the linked sleep record first when a link exists, then the wake record, and closes
     * with an unsuccessful result.
     */
    @Override
    public void deleteEvent() {
        if (eventVo == null) {
            return;
        }
        if (!TextUtils.isEmpty(eventVo.sleepEventId)) {
            BabyRepository.deleteConfigItem(this, eventVo.sleepEventId);
        }
        BabyRepository.deleteConfigItem(this, eventVo.id);
        closeWithResult(false);
    }

    @Override
    public BabyEventDocument getEvent() {
        return eventVo;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.content_wokeup_dialog;
    }

    @Override
    public float getDefaultRatio() {
        return computeScreenRatio(this, .55f);
    }

    public String getAnalyticsName() {
        return StringDecoder.decode("", "");
    }

    @Override
    public void setupContent() {
        Intent intent = getIntent();
        fromSleepingDialog = intent.getBooleanExtra(KEY_FROM_SLEEP, false);
        eventVo = intent.getParcelableExtra(StringDecoder.decode("", ""));
        if (eventVo == null) {
            closeWithResult(false);
            return;
        }
        initialize();
    }

    @Override
    public void saveAndClose() {
        if (eventVo == null) {
            return;
        }
        Sentinels.unsetValue = -1;

        // A wake time earlier than the sleep start shows a toast and keeps the dialog open; equal
        // times are accepted and give a zero duration.
        if (eventVo.eventTime < eventVo.fallAsleep) {
            Toast.makeText(this, getString(R.string.time_order_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // Makes sure an id exists before it is copied into newId and into any sleep record's link.
        if (TextUtils.isEmpty(eventVo.id)) {
            eventVo.id = BabyEventUtils.generateId();
        }
        if (isNoteEnabled()) {
            eventVo.note = getNoteText();
        }
        String newId = eventVo.id;
        boolean changedId = false;
        if (isReadOnly()) {
            BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""), StringDecoder.decode("", "") +
                    eventVo.eventTime);
            // Kept so that, if the day changes, the record stored under the old id can be deleted.
            String oldId = eventVo.id;

            // moving the event to another day gives it a new id
            if (!DateTimeUtils.isSameDay(new Date(eventTimeSnapshot), new Date(eventVo.eventTime))) {
                changedId = true;
                newId = BabyEventUtils.generateId();
            }

            boolean fallAsleepCreated = false;
            // Touches the sleep record only when its start moved and a link exists. If the start
            // moved to another day, for example from 23:00 one evening to 00:30 the next, the old
            // sleep record is deleted and a new one is created that points at newId. Otherwise the
            // existing record is updated with the new start.
            if (fallAsleepTime != eventVo.fallAsleep && !TextUtils.isEmpty(eventVo.sleepEventId)) {
                if (!DateTimeUtils.isSameDay(new Date(fallAsleepTime), new Date(eventVo
                        .fallAsleep))) {
                    //insert new and delete the old.
                    BabyRepository.deleteConfigItem(this, eventVo.sleepEventId);

                    SleptBabyEventVo slept = new SleptBabyEventVo(eventVo.fallAsleep);
                    slept.wokeupEventId = newId;
                    slept.id = BabyEventUtils.generateId();

                    eventVo.sleepEventId = slept.id;
                    BabyRepository.createEvent(this, slept);
                    fallAsleepCreated = true;
                } else {
                    // At this point eventVo.id is still the old id, because the new id is assigned
                    // only after this block.
                    BabyRepository.updateEventNote(this, eventVo.sleepEventId,
                            eventVo.fallAsleep, eventVo.id);
                }
            }

            // Assigned after the sleep block, so the in-place update above still points at the old
            // id; the changedId branch below links it again.
            eventVo.id = newId;

            // With a new id, the old wake record is deleted and the event is created again, and
            // the sleep record is re-pointed unless it was just created with newId. Without a day
            // change, the event is saved in place.
            if (changedId) {
                BabyRepository.deleteConfigItem(this, oldId);
                if (!fallAsleepCreated) {
                    BabyRepository.updateEventNote(this, eventVo.sleepEventId,
                            eventVo.fallAsleep, eventVo.id);
                }
                BabyRepository.createEvent(this, eventVo);
            } else {
                BabyRepository.saveEventToCloud(this, getEvent());
            }
        } else {
            BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""), StringDecoder.decode("", "")
                    + eventVo.eventTime);

            // In editable mode, removeEvent stores the wake event and its sleep record as a new
            // pair.
            removeEvent();
        }

        // When opened from the sleeping dialog, every open SleepingDialogActivity is finished
        // through ActivityStackManager before this dialog closes.
        if (fromSleepingDialog) {
            ActivityStackManager.getInstance().finishActivitiesOfClass(SleepingDialogActivity
                    .class);
        }

        closeWithResult(true);
    }

    /**
     * Without a found sleep, creates a sleep record 100 ms before fallAsleep; for example, a
     * fallAsleep of 10:00:00.000 gives 09:59:59.900. Otherwise it links sleptVo and the wake event
     * both ways, moves the sleep start to fallAsleep and saves it. The wake event is created last,
     * after sleepEventId is set, so the stored record carries the link.
     */
    @Override
    public boolean removeEvent() {
        if (eventVo == null) {
            return false;
        }

        if (sleptVo == null) {
            SleptBabyEventVo slept = new SleptBabyEventVo(eventVo.fallAsleep - 100L);
            slept.wokeupEventId = eventVo.id;
            slept.id = BabyEventUtils.generateId();
            eventVo.sleepEventId = slept.id;
            BabyRepository.createEvent(this, slept);
        } else {
            eventVo.sleepEventId = sleptVo.id;
            sleptVo.wokeupEventId = eventVo.id;

            sleptVo.eventTime = eventVo.fallAsleep;

            BabyRepository.saveEventToCloud(this, sleptVo);
        }
        BabyRepository.createEvent(this, eventVo);
        return true;
    }

    @Override
    public void findContentViews(View view) {
        timeView = view.findViewById(R.id.time);
        fallAsleepView = view.findViewById(R.id.fall_asleep_time);
        durationView = view.findViewById(R.id.sleep_duration_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time:
                if (eventVo == null) {
                    return;
                }
                AppUtils.dismissFragment(eventTimePicker);
                AppUtils.dismissFragment(timePicker);
                DatePickerFactory.TimeSelectionListener listener = new DatePickerFactory
                        .TimeSelectionListener() {
                    @Override
                    public void onTimeSelected(long time) {
                        // Stores the normalized time, the same form used for display and
                        // comparisons.
                        eventVo.eventTime = DateTimeUtils.normalizeTime(time);
                        updateEventTimeText();
                    }
                };
                // Read-only mode opens the full date-time picker, so the day can change, which
                // gives the event a new id at save; editable mode opens the time-only picker.
                if (isReadOnly()) {
                    eventTimePicker = DatePickerFactory.showDatePicker(this, DateTimeUtils.normalizeTime(eventVo.eventTime)
                            , listener);
                } else {
                    timePicker = DatePickerFactory.buildTimePicker(this, DateTimeUtils
                            .normalizeTime(eventVo.eventTime), listener);
                }
                break;
            case R.id.fall_asleep_time:
                if (eventVo == null) {
                    return;
                }
                AppUtils.dismissFragment(fallAsleepPicker);
                // The sleep start always uses the date-time picker, in both modes.
                fallAsleepPicker = DatePickerFactory.showDatePicker(this, DateTimeUtils
                        .normalizeTime(eventVo.fallAsleep), new DatePickerFactory
                        .TimeSelectionListener() {
                    @Override
                    public void onTimeSelected(long time) {
                        eventVo.fallAsleep = DateTimeUtils.normalizeTime(time);
                        updateFallAsleepText();
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AntiTamper.verify(this);
        IntegrityChecker.verify(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.dismissFragment(eventTimePicker);
        AppUtils.dismissFragment(fallAsleepPicker);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores both events; sleptVo may be absent. initialize then runs with restoredState
        // set, so the restored fallAsleep is not replaced by a fresh lookup.
        eventVo = savedInstanceState.getParcelable(KEY_WOKEUP_EVENT);
        sleptVo = savedInstanceState.getParcelable(KEY_SLEPT_EVENT);
        if (eventVo == null) {
            closeWithResult(false);
            return;
        }
        restoredState = true;
        initialize();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (eventVo != null) {
                // Copies the typed note into the event before saving it, so an unsaved note
                // survives recreation; exceptions are caught and printed.
                eventVo.note = getNoteText();
                outState.putParcelable(KEY_WOKEUP_EVENT, eventVo);
            }
            if (sleptVo != null) {
                outState.putParcelable(KEY_SLEPT_EVENT, sleptVo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initialize() {
        if (!restoredState) {
            //resolve link to sleep.
            if (!isReadOnly()) {
                // Looks up an unfinished sleep at the normalized wake time. If one is found, its
                // start becomes fallAsleep and it is kept for removeEvent to link.
                SleptBabyEventVo slept = SleepTracker.getInstance().findUnfinishedSleep
                        (new Date(DateTimeUtils.normalizeTime(eventVo.eventTime)));
                if (slept != null) {
                    sleptVo = slept;
                    eventVo.fallAsleep = sleptVo.eventTime;
                } else {
                    //set value event time, so sleep time return zero.
                    eventVo.fallAsleep = eventVo.eventTime;
                }
            } else {
                // Keeps the original sleep start so saveAndClose can tell whether it was edited.
                fallAsleepTime = eventVo.fallAsleep;
            }
        }

        restoredState = false;
        // Taken on every call, including after a restore, so after recreation the day comparison
        // starts from the restored, possibly already edited, time.
        eventTimeSnapshot = eventVo.eventTime;

        timeView.setOnClickListener(this);
        fallAsleepView.setOnClickListener(this);

        updateEventTimeText();
        updateFallAsleepText();
        setNoteText(eventVo.note);

        //shadow visible or not.
        setShadowVisible(fromSleepingDialog);
        //hide background
        if (fromSleepingDialog) {
            hideBackground();
        }
        updateActionState();
        updateDurationText();
    }
}
