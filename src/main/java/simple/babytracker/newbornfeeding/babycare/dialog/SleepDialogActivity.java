/*
 * Edits one sleep record and its optional linked wake-up record inside a dialog built on
 * EventDialogActivity. setupContent reads the sleep event from the launching intent. refreshUi
 * then fills the views, and loadWakeUpEvent either loads the linked wake-up or builds a draft one.
 * Tapping either time opens a picker that writes straight into sleptEvent or wokeUpEvent.
 * saveAndClose validates the order, links the ids and writes the records, comparing against the
 * times captured on load to choose between updating in place and deleting and re-creating under
 * new ids. Both events survive recreation through the saved instance state.
 */
package simple.babytracker.newbornfeeding.babycare.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;

import app.babycare.BabyEventUtils;
import app.babycare.BabyRepository;
import app.babycare.Sentinels;
import app.text.StringDecoder;
import app.util.BabyEventLogger;
import app.util.DatePickerFactory;
import app.util.DateTimeUtils;
import app.util.ActivityStackManager;
import app.util.AppUtils;
import app.util.SleepTracker;

import app.picker.DateTimePickerDialog;

import java.util.Date;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.dialog.selectvalue.TimePickerDialog;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.SleptBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.WokeUpBabyEventVo;

public class SleepDialogActivity extends EventDialogActivity implements View.OnClickListener {

    /**
     * Keys under which the two events are parcelled in the saved instance state.
     */
    public static final String STATE_SLEPT_EVENT = StringDecoder.decode("", "");
    public static final String STATE_WOKEUP_EVENT = StringDecoder.decode("", "");
    private static final String EXTRA_FROM_SLEEPING = StringDecoder.decode("", "");
    private TextView sleepTimeText;
    private TextView wokeUpTimeText;
    private Group wakeUpTimeGroup;
    private SleptBabyEventVo sleptEvent;
    private WokeUpBabyEventVo wokeUpEvent;
    private DateTimePickerDialog wakeDatePicker;
    private DateTimePickerDialog sleepDatePicker;
    private SwitchCompat wakeUpSwitch;
    private Group wakeUpToggleGroup;
    /**
     * Sleep time as first loaded, set in refreshUi only when isReadOnly() holds; saveAndClose
     * compares against it to spot an edited time or a changed day.
     */
    private long originalSleptTime = 0;
    /**
     * Wake-up time as first loaded from the linked record; it stays 0 when a draft wake-up is
     * built instead.
     */
    private long originalWokeUpTime = 0;
    /**
     * Read from the fromSleeping extra; it changes the draft wake-up defaults, the action label,
     * the order check at save and whether the ongoing-sleep sheet is closed afterwards.
     */
    private boolean sleepingMode;
    private TimePickerDialog sleepTimePicker;
    private TimePickerDialog wakeTimePicker;
    /**
     * Set by onRestoreInstanceState and cleared by the next refreshUi, so only that single refresh
     * keeps the restored wake-up instead of reloading it.
     */
    private boolean restoredState = false;

    /**
     * A wake-up is written only when the switch is on and both events exist.
     */
    private boolean hasWakeUpRecord() {
        return wakeUpSwitch.isChecked() && wokeUpEvent != null && sleptEvent != null;
    }

    private void loadWakeUpEvent() {

        // For a sleep that already links a wake-up, the on/off toggle is hidden because the link
        // already exists and only its time can be edited.
        if (isReadOnly() && !TextUtils.isEmpty(sleptEvent.wokeupEventId)) {

            wakeUpToggleGroup.setVisibility(View.GONE);

            // SleepTracker's cached copy is tried first. On a miss the time row stays hidden
            // (refreshUi made it INVISIBLE) until the repository callback delivers the record; if
            // that delivers null the row stays hidden and wokeUpEvent stays null.
            wokeUpEvent = SleepTracker.getInstance().findWokeUp(sleptEvent.wokeupEventId);
            if (wokeUpEvent == null) {
                BabyRepository.fetchWokeUpEvent(this, sleptEvent.wokeupEventId, new BabyRepository.WokeUpCallback() {
                    @Override
                    public void onWokeUpLoaded(WokeUpBabyEventVo wokeUpEvent) {
                        if (wokeUpEvent != null) {
                            SleepDialogActivity.this.wokeUpEvent = wokeUpEvent;
                            originalWokeUpTime = wokeUpEvent.eventTime;
                            wakeUpTimeGroup.setVisibility(View.VISIBLE);
                            updateWokeUpTimeText();
                        }
                    }
                });
            } else {
                originalWokeUpTime = wokeUpEvent.eventTime;
                wakeUpTimeGroup.setVisibility(View.VISIBLE);
            }

        } else {

            // With no linked record a draft is built; from the sleeping sheet the wake time is the
            // current time and the switch starts on.
            if (sleepingMode) {
                setShadowVisible(true);
                wokeUpEvent = new WokeUpBabyEventVo(System.currentTimeMillis());
                setWakeUpEnabled(true);
            } else {
                // Otherwise the draft sits 100 ms after the sleep time so it is never earlier, and
                // the switch starts off.
                wokeUpEvent = new WokeUpBabyEventVo(sleptEvent.eventTime + 100);
                setWakeUpEnabled(false);
            }

            wakeUpToggleGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates a new sleep event on the given day at the current time of day and opens the editor
     * with every mode flag false.
     */
    public static void startForDate(Activity activity, Date date) {
        SleptBabyEventVo event = new SleptBabyEventVo(DateTimeUtils.combineDateAndTime(date, new Date()).getTime());
        launch(activity, event, false, false, false);
    }

    /**
     * When sleeping and forceClose are both true and SleepTracker reports the event as ongoing,
     * the ongoing-sleep sheet opens instead of this editor. setupContent takes sleepingMode from
     * the fromSleeping extra, not from the sleeping flag.
     */
    public static void launch(Activity activity, SleptBabyEventVo sleepEvent, boolean sleeping, boolean forceClose, boolean fromSleeping) {
        if (sleeping && forceClose) {
            if (sleepEvent != null && SleepTracker.getInstance().isOngoing(sleepEvent.id)) {
                SleepingDialogActivity.launch(activity, sleepEvent);
                return;
            }
        }

        Intent intent = new Intent(activity, SleepDialogActivity.class);
        intent.putExtra(StringDecoder.decode("", ""), sleepEvent);
        intent.putExtra(StringDecoder.decode("", ""), sleeping);
        intent.putExtra(EXTRA_FROM_SLEEPING, fromSleeping);

        activity.startActivityForResult(intent, 299);
        // Zero for both animations makes the switch to the dialog instant.
        activity.overridePendingTransition(0, 0);
    }

    private void updateSleepTimeText() {
        if (sleptEvent == null) {
            return;
        }

        sleepTimeText.setText(DateTimeUtils.formatDateTime(this, new Date(DateTimeUtils.normalizeTime(sleptEvent.eventTime))));
    }

    private void updateWokeUpTimeText() {
        if (wokeUpEvent == null) {
            return;
        }
        wokeUpTimeText.setText(DateTimeUtils.formatDateTime(this, new Date(DateTimeUtils.normalizeTime(wokeUpEvent.eventTime))));
    }

    /**
     * Shows or hides the wake time row and picks the action label: Start only for a new sleep
     * without a wake-up outside sleeping mode, Save in every other case.
     */
    private void updateWakeUpViews(boolean hasWakeUp) {

        wakeUpTimeGroup.setVisibility(hasWakeUp ? View.VISIBLE : View.GONE);

        int msgID = R.string.save;
        if (!sleepingMode) {
            if (!isReadOnly() && !hasWakeUp) {
                msgID = R.string.start;
            }
        }

        setActionText(getString(msgID));
    }

    private void cancelSleepingDialog() {
        if (sleepingMode) {
            // Only in sleeping mode is the ongoing-sleep sheet beneath finished, so it is not left
            // open after this dialog saves or deletes.
            ActivityStackManager.getInstance().finishActivitiesOfClass(SleepingDialogActivity.class);
        }
    }

    private void setWakeUpEnabled(boolean isEnabled) {

        wakeUpSwitch.setChecked(isEnabled);
        updateWakeUpViews(isEnabled);

        // The new listener replaces any earlier one, so repeated calls through refreshUi do not
        // stack listeners.
        wakeUpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateWakeUpViews(isChecked);
            }
        });
    }

    /**
     * True only when the sleep moved to another day; an edit within the same date returns false,
     * e.g. moving 23:00 to 22:00 on one date gives false.
     */
    private boolean isSleepTimeChanged() {
        return !DateTimeUtils.isSameDay(new Date(sleptEvent.eventTime), new Date(originalSleptTime));
    }

    /**
     * Same day comparison for the wake-up, used at save to choose between re-creating its record
     * and updating it in place.
     */
    private boolean isWokeUpTimeChanged() {
        return !DateTimeUtils.isSameDay(new Date(wokeUpEvent.eventTime), new Date(originalWokeUpTime));
    }

    public void refreshUi() {

        // The baseline is captured only on a fresh load, so a restore does not overwrite it with
        // an already edited time.
        if (isReadOnly() && !restoredState) {
            originalSleptTime = sleptEvent.eventTime;
        }

        // The wake row is hidden while loadWakeUpEvent decides what to show; after a restore the
        // parcelled wake-up is kept unless it was missing.
        if (!restoredState || wokeUpEvent == null) {
            wakeUpTimeGroup.setVisibility(View.INVISIBLE);
            loadWakeUpEvent();
        }
        restoredState = false;

        updateWokeUpTimeText();
        updateSleepTimeText();

        setNoteText(sleptEvent.note);

        if (sleepingMode) {
            hideBackground();
        }
        updateActionState();
    }

    @Override
    public boolean hasEvent() {
        return true;
    }

    @Override
    public void deleteEvent() {

        if (sleptEvent == null) {
            return;
        }

        // The linked wake-up is deleted before the sleep record itself.
        if (!TextUtils.isEmpty(sleptEvent.wokeupEventId)) {
            BabyRepository.deleteConfigItem(this, sleptEvent.wokeupEventId);
        }

        BabyRepository.deleteConfigItem(this, sleptEvent.id);
        cancelSleepingDialog();
        closeWithResult(false);
    }

    @Override
    public BabyEventDocument getEvent() {
        return sleptEvent;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_sleep_dialog;
    }

    @Override
    public float getDefaultRatio() {
        return computeScreenRatio(this, 0.5f);
    }

    @Override
    public void setupContent() {

        sleepingMode = getIntent().getBooleanExtra(EXTRA_FROM_SLEEPING, false);
        sleptEvent = getIntent().getParcelableExtra(StringDecoder.decode("", ""));
        // A missing sleep event closes the dialog before any view is touched.
        if (sleptEvent == null) {
            closeWithResult(false);
            return;
        }

        Context context = wakeUpSwitch.getContext();
        ColorStateList thumbColor = context.getResources().getColorStateList(R.color.switch_thumb);
        ColorStateList trackColor = context.getResources().getColorStateList(R.color.switch_track);
        wakeUpSwitch.setThumbTintList(thumbColor);
        wakeUpSwitch.setTrackTintList(trackColor);

        sleepTimeText.setOnClickListener(this);
        wokeUpTimeText.setOnClickListener(this);
        refreshUi();
    }

    @Override
    public void saveAndClose() {

        if (sleptEvent == null) {
            return;
        }

        Sentinels.unsetValue = -1;

        boolean hasWakeUpRecord = hasWakeUpRecord();
        // The order check runs for existing sleeps and for any save that writes a wake-up; a new
        // sleep saved with the switch off skips it.
        boolean needCheck = isReadOnly() || hasWakeUpRecord;

        if (needCheck && wokeUpEvent != null) {

            // A wake-up earlier than the sleep is refused with a toast and the dialog stays open.
            // The exception is sleeping mode when both times truncate to the same value T: the
            // sleep becomes T and the wake-up T + 100 ms, so a sleep ended within that span still
            // saves.
            if (sleptEvent.eventTime > wokeUpEvent.eventTime) {
                if (sleepingMode && DateTimeUtils.truncateToMinute(sleptEvent.eventTime) == DateTimeUtils.truncateToMinute(wokeUpEvent.eventTime)) {
                    wokeUpEvent.eventTime = DateTimeUtils.truncateToMinute(sleptEvent.eventTime) + 100;
                    sleptEvent.eventTime = DateTimeUtils.truncateToMinute(sleptEvent.eventTime);

                } else {
                    Toast.makeText(this, getString(R.string.time_order_error), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // The note is copied from the field only when notes are enabled.
        if (isNoteEnabled()) {
            sleptEvent.note = getNoteText();
        }

        if (isReadOnly()) {

            BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + sleptEvent.eventTime);

            boolean isSleepTimeChanged = isSleepTimeChanged();
            // The old id is kept because linkWakeUpEvent or the re-create step below may replace
            // sleptEvent.id, and the old record must be deleted by it.
            String originalId = sleptEvent.id;

            boolean modifiedOrRemoved = false;
            if (sleepingMode) {
                // From the sleeping sheet a wake-up is linked to the existing sleep id, provided
                // hasWakeUpRecord holds.
                linkWakeUpEvent(hasWakeUpRecord, true);

            } else if (TextUtils.isEmpty(sleptEvent.wokeupEventId)) {
                // there is no wokeUp event

                if (wakeUpSwitch.isChecked()) {
                    // An existing sleep without a wake-up gains one only if the switch was turned
                    // on.
                    linkWakeUpEvent(hasWakeUpRecord, true);
                }

            } else if (wokeUpEvent != null && wokeUpEvent.eventTime != originalWokeUpTime) {

                // A wake-up moved to another day is deleted and created anew; the sleep keeps its
                // id only if its own day is unchanged, and modifiedOrRemoved stops the re-create
                // step below from issuing a second new id.
                if (isWokeUpTimeChanged()) {
                    // if date changed, we remove and rebuild sleep event
                    BabyRepository.deleteConfigItem(this, wokeUpEvent.id);
                    linkWakeUpEvent(true, !isSleepTimeChanged);
                    modifiedOrRemoved = true;

                } else {
                    // A change within the same day updates the linked record's sleep range in
                    // place.
                    BabyRepository.updateSleepRange(this, sleptEvent.wokeupEventId, sleptEvent.eventTime, wokeUpEvent.eventTime);
                }

            } else if (originalSleptTime != sleptEvent.eventTime) {
                // Only the sleep time moved, so the linked wake-up id is updated with the new
                // sleep time.
                BabyRepository.updateEventTime(this, sleptEvent.wokeupEventId, sleptEvent.eventTime);
            }

            // A sleep moved to another day is deleted under its old id and stored again under a
            // new id, with the linked wake-up re-pointed at it and its fallAsleep refreshed;
            // otherwise the sleep record is saved over itself.
            if (isSleepTimeChanged) {

                // delete old one
                BabyRepository.deleteConfigItem(this, originalId);
                // create new one
                if (!modifiedOrRemoved) {
                    sleptEvent.id = BabyEventUtils.generateId();
                    if (wokeUpEvent != null && !TextUtils.isEmpty(sleptEvent.wokeupEventId)) {
                        wokeUpEvent.sleepEventId = sleptEvent.id;
                        wokeUpEvent.fallAsleep = sleptEvent.eventTime;
                        BabyRepository.saveEventToCloud(this, wokeUpEvent);
                    }
                }

                removeEvent();

            } else {
                BabyRepository.saveEventToCloud(this, sleptEvent);
            }

        } else {
            BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""), StringDecoder.decode("", "") + sleptEvent.eventTime);
            // A new sleep gets fresh ids for both events only when a wake-up is being written, and
            // that wake-up is created here.
            linkWakeUpEvent(hasWakeUpRecord, false);
            removeEvent();
        }

        cancelSleepingDialog();
        closeWithResult(true);
    }

    /**
     * Gives the wake-up a new id and gives the sleep one too unless it already exists, cross-links
     * the two, copies the sleep time into fallAsleep and creates only the wake-up record. With
     * isWakeUpEnabled false nothing changes; the sleep record is written by the caller's path.
     */
    private void linkWakeUpEvent(boolean isWakeUpEnabled, boolean existedSleepEvent) {

        if (isWakeUpEnabled) {
            wokeUpEvent.id = BabyEventUtils.generateId();

            if (!existedSleepEvent) {
                sleptEvent.id = BabyEventUtils.generateId();
            }

            wokeUpEvent.sleepEventId = sleptEvent.id;

            sleptEvent.wokeupEventId = wokeUpEvent.id;
            wokeUpEvent.fallAsleep = sleptEvent.eventTime;

            BabyRepository.createEvent(this, wokeUpEvent);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.sleep_time: {
                if (sleptEvent == null) {
                    return;
                }

                // Any picker still open for this field is dismissed first, so at most one stays
                // open per field.
                AppUtils.dismissDialog(sleepDatePicker);
                AppUtils.dismissDialog(sleepTimePicker);

                DatePickerFactory.TimeSelectionListener listener = new DatePickerFactory.TimeSelectionListener() {
                    @Override
                    public void onTimeSelected(long timeInMillis) {
                        sleptEvent.eventTime = DateTimeUtils.normalizeTime(timeInMillis);
                        updateSleepTimeText();
                    }
                };

                // For an existing sleep the date picker is offered so the day can change; a new
                // sleep only gets a time picker. The chosen value is normalised before storing, as
                // the display also does.
                if (isReadOnly()) {
                    sleepDatePicker = DatePickerFactory.showDatePicker(this, sleptEvent.eventTime, listener);
                } else {
                    sleepTimePicker = DatePickerFactory.buildTimePicker(this, sleptEvent.eventTime, listener);
                }
            }
            break;

            case R.id.wake_time: {
                if (wokeUpEvent == null) {
                    return;
                }

                AppUtils.dismissDialog(wakeDatePicker);
                AppUtils.dismissDialog(wakeTimePicker);

                DatePickerFactory.TimeSelectionListener listener = new DatePickerFactory.TimeSelectionListener() {
                    @Override
                    public void onTimeSelected(long timeInMillis) {
                        wokeUpEvent.eventTime = DateTimeUtils.normalizeTime(timeInMillis);
                        updateWokeUpTimeText();
                    }
                };

                // Same choice of picker for the wake time, writing into wokeUpEvent.
                if (isReadOnly()) {
                    wakeDatePicker = DatePickerFactory.showDatePicker(this, wokeUpEvent.eventTime, listener);
                } else {
                    wakeTimePicker = DatePickerFactory.buildTimePicker(this, wokeUpEvent.eventTime, listener);
                }
            }
            break;
        }
    }

    @Override
    public void findContentViews(View contentView) {
        sleepTimeText = contentView.findViewById(R.id.sleep_time);
        wokeUpTimeText = contentView.findViewById(R.id.wake_time);
        wakeUpTimeGroup = contentView.findViewById(R.id.time_group);
        wakeUpSwitch = contentView.findViewById(R.id.wake_up_switch);
        wakeUpToggleGroup = contentView.findViewById(R.id.wake_up_group);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All four pickers are dismissed so none outlives the activity window.
        AppUtils.dismissDialog(sleepDatePicker);
        AppUtils.dismissDialog(wakeDatePicker);
        AppUtils.dismissDialog(sleepTimePicker);
        AppUtils.dismissDialog(wakeTimePicker);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        sleptEvent = savedInstanceState.getParcelable(STATE_SLEPT_EVENT);
        wokeUpEvent = savedInstanceState.getParcelable(STATE_WOKEUP_EVENT);

        if (sleptEvent == null) {
            closeWithResult(false);
            return;
        }

        // The flag makes the refresh below keep the restored wake-up rather than rebuilding it.
        restoredState = true;
        refreshUi();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            if (sleptEvent != null) {
                // The note field is copied into the event before parcelling so typed text survives
                // recreation; any failure while saving state is printed and ignored.
                sleptEvent.note = getNoteText();
                outState.putParcelable(STATE_SLEPT_EVENT, sleptEvent);
            }

            if (wokeUpEvent != null) {
                outState.putParcelable(STATE_WOKEUP_EVENT, wokeUpEvent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getScreenName() {
        return StringDecoder.decode("", "");
    }
}
