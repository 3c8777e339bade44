/*
 * Shows a dialog for recording or viewing a vaccination event. It builds on EventDialogActivity,
 * which supplies the note field and the save and close flow. The event travels in the launching
 * Intent and in saved instance state. The user picks a vaccine through a list activity whose
 * result arrives in onActivityResult, and picks a time through a time-picker fragment. Each change
 * updates the event object in place and then refreshes the matching text.
 */
package simple.babytracker.newbornfeeding.babycare.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.text.StringDecoder;

import app.babycare.BabyManager;

import java.util.Date;

import app.util.AppUtils;
import app.util.DateTimeUtils;
import app.util.DatePickerFactory;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.dialog.selectvalue.TimePickerDialog;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.VaccineBabyEventVo;

public class VaccineDialogActivity extends EventDialogActivity implements View.OnClickListener {

    /**
     * Event being edited; each view update and save reads from it.
     */
    private VaccineBabyEventVo vaccineEvent;
    private TextView vaccineText;
    private TimePickerDialog timePicker;
    private TextView timeText;

    /**
     * New events use the chosen day combined with the current time, and are always opened as
     * editable.
     */
    public static void start(Activity activity, Date date) {
        launch(activity, new VaccineBabyEventVo(DateTimeUtils.combineDateAndTime(date, new Date()).getTime()), false);
    }

    /**
     * Starts the dialog for a result with request code 299; the zero transition suppresses the
     * system animation.
     */
    public static void launch(Activity activity, VaccineBabyEventVo event, boolean readOnly) {
        Intent intent = new Intent(activity, VaccineDialogActivity.class);
        intent.putExtra(StringDecoder.decode("", ""), event);
        intent.putExtra(StringDecoder.decode("", ""), readOnly);
        activity.startActivityForResult(intent, 299);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * An event counts as present only once a vaccine id has been chosen, so a fresh event with
     * just a time reports false.
     */
    @Override
    public boolean hasEvent() {
        if (vaccineEvent == null) {
            return false;
        }

        return !TextUtils.isEmpty(vaccineEvent.vaccineId);
    }

    @Override
    public BabyEventDocument getEvent() {
        return vaccineEvent;
    }

    @Override
    public float getDefaultRatio() {
        // Asks the base class for a dialog height based on a 0.55 fraction of the screen.
        return computeScreenRatio(this, 0.55f);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.event_dialog_option;
    }

    @Override
    public void setupContent() {
        // The Intent must carry the event; without it, the dialog closes with a false result.
        vaccineEvent = getIntent().getParcelableExtra(StringDecoder.decode("", ""));
        if (vaccineEvent == null) {
            closeWithResult(false);
            return;
        }

        vaccineText.setHint(getString(R.string.kk_record_vaccination_hint));
        vaccineText.setHintTextColor(-6579301);
        vaccineText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        // refreshViews assumes vaccineEvent is non-null, which the check above ensures.
        refreshViews();
    }

    @Override
    public boolean isNoteEnabled() {
        return true;
    }

    @Override
    public void findContentViews(View view) {
        vaccineText = view.findViewById(R.id.medicine_text_view);
        timeText = view.findViewById(R.id.time_text_view);
    }

    public String getTag() {
        return StringDecoder.decode("", "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Restores the keyboard mode after returning from the vaccine list, undoing the
        // ADJUST_NOTHING set when it was opened.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Only a 2002 result for request 2001 carries a selection; a missing Intent, an empty id,
        // or no event leaves the event unchanged.
        if (requestCode == 2001 && resultCode == 2002) {
            if (data == null) {
                return;
            }

            String vaccineId = data.getStringExtra(StringDecoder.decode("", ""));
            if (TextUtils.isEmpty(vaccineId)) {
                return;
            }

            if (vaccineEvent == null) {
                return;
            }

            // Stores the chosen id, then refreshes the label and the action state, which depends
            // on hasEvent.
            vaccineEvent.vaccineId = vaccineId;
            updateVaccineText();
            updateActionState();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.medicine_text_view:
                // Stops the window from resizing while the list activity is in front.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                MedicineAndSupplementListDialogActivity.start(this, 2);
                break;
            case R.id.time_text_view:
                if (vaccineEvent == null) {
                    return;
                }
                // Dismisses any earlier picker first, so at most one time picker is open at a
                // time.
                AppUtils.dismissFragment(timePicker);
                timePicker = DatePickerFactory.buildTimePicker(this, vaccineEvent.eventTime, new DatePickerFactory.TimeSelectionListener() {
                    @Override
                    public void onTimeSelected(long time) {
                        // Writes the picked time straight into the event and shows it formatted.
                        vaccineEvent.eventTime = time;
                        updateTimeText();
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on open and pans the window instead of resizing it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open picker so it does not outlive the activity.
        AppUtils.dismissFragment(timePicker);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Replaces the Intent copy with the saved event, which includes the note captured in
        // onSaveInstanceState.
        vaccineEvent = savedInstanceState.getParcelable(StringDecoder.decode("", ""));
        if (vaccineEvent == null) {
            closeWithResult(false);
            return;
        }

        refreshViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (vaccineEvent == null) {
                return;
            }

            // Copies the current note text into the event before saving, so the note survives
            // recreation.
            vaccineEvent.note = getNoteText();
            outState.putParcelable(StringDecoder.decode("", ""), vaccineEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caller must ensure vaccineEvent is non-null, because setNoteText reads its note directly.
     */
    public void refreshViews() {
        updateTimeText();
        updateVaccineText();
        updateActionState();
        setNoteText(vaccineEvent.note);
    }

    private void updateTimeText() {
        if (vaccineEvent == null) {
            return;
        }

        // Formats eventTime, in milliseconds, with the device's time format.
        timeText.setText(DateTimeUtils.getTimeFormat(this).format(new Date(vaccineEvent.eventTime)));
    }

    private void updateVaccineText() {
        if (vaccineEvent == null) {
            return;
        }

        // Shows the display value that BabyManager returns for the stored vaccine id.
        vaccineText.setText(BabyManager.getVaccineConfigValue(vaccineEvent.vaccineId));
    }
}
