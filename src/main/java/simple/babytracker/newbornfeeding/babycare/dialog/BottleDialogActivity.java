/*
 * Shows and edits one bottle-feeding event (amount, time, bottle type and note) inside the
 * EventDialogActivity frame. launchForNewEvent builds a fresh event, applies stored defaults and
 * hands it to launch, which passes it as a parcelable intent extra. setupContent reads that extra
 * back, wires the rows, pickers and bottle-type spinner, then calls refreshViews to copy the event
 * into the views. Every picker and spinner callback writes straight into the shared bottleEvent.
 * saveAndClose defers to the superclass and then records the event through BabyEventDefaults. The
 * event and its note are also saved and restored across activity recreation.
 */
package simple.babytracker.newbornfeeding.babycare.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import resources.BottleTypes;
import app.text.StringDecoder;
import app.util.BabyEventDefaults;
import app.util.BabyEventLogger;
import app.util.DatePickerFactory;
import app.util.DateTimeUtils;
import app.util.UnitUtils;

import java.util.Date;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.dialog.selectvalue.SelectValueDialog2;
import simple.babytracker.newbornfeeding.babycare.dialog.selectvalue.StepPickerFragment;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.BottleBabyEventVo;

public class BottleDialogActivity extends EventDialogActivity implements View.OnClickListener {

    /**
     * The event being edited. It stays null until setupContent or onRestoreInstanceState loads it,
     * which is why each handler checks for null first.
     */
    private BottleBabyEventVo bottleEvent;
    private TextView amountText, timeText;
    private android.widget.Spinner bottleTypeSpinner;
    private View timeRow;
    private View amountRow;
    /**
     * Formats amountMl with UnitUtils and appends the unit label directly, with no separator added
     * here.
     */
    private void updateAmountText() {
        if (bottleEvent == null) {
            return;
        }
        amountText.setText(UnitUtils.formatVolume(this, bottleEvent.amountMl) + UnitUtils.getVolumeUnit(this));
    }

    private void updateTimeText() {
        if (bottleEvent == null) {
            return;
        }
        timeText.setText(DateTimeUtils.getTimeFormat(this).format(new Date(bottleEvent.eventTime)));
    }

    /**
     * Finds the spinner position by a linear search of BottleTypes.typeList for bottleTypeId. This
     * works because the adapter is built from the same list, so positions equal list indices. If
     * no id matches, the current selection is left as it is.
     */
    private void selectBottleType() {
        if(bottleEvent == null)return;
        for(int i = 0; i< BottleTypes.typeList.size(); i++) {
            if(BottleTypes.typeList.getId(i) == bottleEvent.bottleTypeId) {
                bottleTypeSpinner.setSelection(i);
                break;
            }
        }
    }

    public static void launchForNewEvent(Activity activity, Date targetDate) {
        // The event takes the calendar day of targetDate and the current clock time, so a new
        // entry for a past day still gets the present hour and minute.
        BottleBabyEventVo bottleEvent = new BottleBabyEventVo(6,
                DateTimeUtils.combineDateAndTime(targetDate, new Date()).getTime());
        BabyEventDefaults.applyDefaults(activity, bottleEvent);
        // New events always open editable, because viewOnly is false.
        launch(activity, bottleEvent, false);
    }

    /**
     * Launches the dialog for an existing event or a new one.
     *
     * @param activity The calling activity.
     * @param event The bottle event to display.
     */
    public static void launch(Activity activity, BottleBabyEventVo event, boolean viewOnly) {
        Intent intent = new Intent(activity, BottleDialogActivity.class);
        intent.putExtra(StringDecoder.decode("", ""), event);
        intent.putExtra(StringDecoder.decode("", ""), viewOnly);
        // Starting for a result lets the caller receive the outcome in onActivityResult under
        // request code 299.
        activity.startActivityForResult(intent, 299);
        // Passing 0 for both transitions turns off the default window animation.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public boolean hasEvent() { return true; }

    @Override
    public BabyEventDocument getEvent() { return bottleEvent; }

    @Override
    public int getContentLayoutId() {
        return R.layout.dialog_event_bottle;
    }

    @Override
    public float getDefaultRatio() {
        return EventDialogActivity.computeScreenRatio(this, 0.55f);
    }

    @Override
    public void setupContent() {
        // Reads the event back under the same extra key that launch writes.
        bottleEvent = getIntent().getParcelableExtra(StringDecoder.decode("", ""));
        // Without an event nothing can be shown, so the dialog closes with a false result before
        // any listener is attached.
        if (bottleEvent == null) {
            closeWithResult(false);
            return;
        }
        timeText.setOnClickListener(this);
        amountText.setOnClickListener(this);
        timeRow.setOnClickListener(this);
        amountRow.setOnClickListener(this);
        bottleTypeSpinner.setDropDownVerticalOffset((int) getResources().getDimension(R.dimen.dpi_45));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_text_popup_title, R.id.item_spinner_text, BottleTypes.typeList.getNames(this));
        arrayAdapter.setDropDownViewResource(R.layout.item_spinner_text_popup);
        bottleTypeSpinner.setAdapter(arrayAdapter);
        // The spinner position indexes typeList directly. bottleTypeId changes only when a row
        // view is supplied.
        bottleTypeSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                if (bottleEvent == null) {
                    return;
                }
                if (view == null) {
                    return;
                }
                bottleEvent.bottleTypeId = BottleTypes.typeList.getId(position);
                BabyEventLogger.logLongMessage(view.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", "") + bottleEvent.bottleTypeId);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {

            }
        });
        // This runs after the adapter is set, so selectBottleType can select a row that already
        // exists.
        refreshViews();
    }

    @Override
    public void saveAndClose() {
        super.saveAndClose();
        // super.saveAndClose runs first. The same event object is then handed to
        // BabyEventDefaults.rememberEvent.
        BabyEventDefaults.rememberEvent(this, getEvent());
    }

    /**
     * Upper bound passed to the volume step picker.
     */
    private static final int BOTTLE_VOLUME_MAX = 500;

    @Override
    public void findContentViews(View view) {
        bottleTypeSpinner = view.findViewById(R.id.spinner_bottle_type);
        amountText = view.findViewById(R.id.text_volume);
        timeText = view.findViewById(R.id.text_time);
        timeRow = view.findViewById(R.id.layout_row_time);
        amountRow = view.findViewById(R.id.layout_row_volume);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_volume:
            case R.id.layout_row_volume: {
                if (bottleEvent == null) {
                    return;
                }
                StepPickerFragment stepPicker = new StepPickerFragment();
                // The picked float is cast to int, so any fraction is dropped before it is stored
                // as amountMl. updateActionState then re-evaluates the dialog actions.
                stepPicker.setStepRange(5, BOTTLE_VOLUME_MAX, 16, new SelectValueDialog2.OnValueSelectedListener() {
                    @Override
                    public void onValueSelected(float value) {
                        if (bottleEvent == null) {
                            return;
                        }
                        bottleEvent.amountMl = (int) value;
                        updateAmountText();
                        updateActionState();
                    }
                });
                stepPicker.showDialog(getSupportFragmentManager(), getString(R.string.title_set_the_volume), getString(R.string.done), bottleEvent.amountMl);
            }
            break;
            case R.id.text_time:
            case R.id.layout_row_time:
                if (bottleEvent == null) {
                    return;
                }
                // The time picker starts at the current eventTime, and the chosen timestamp
                // replaces eventTime outright. Unlike the volume path, this path does not call
                // updateActionState.
                DatePickerFactory.buildTimePicker(this, bottleEvent.eventTime, new DatePickerFactory.TimeSelectionListener() {
                    @Override
                    public void onTimeSelected(long timestamp) {
                        bottleEvent.eventTime = timestamp;
                        updateTimeText();
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved copy, which includes the note captured at save time, replaces whatever
        // setupContent loaded from the intent.
        bottleEvent = savedInstanceState.getParcelable(StringDecoder.decode("", ""));
        if (bottleEvent == null) {
            closeWithResult(false);
            return;
        }
        refreshViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (bottleEvent == null) {
                return;
            }
            // The note is copied out of the text field before parceling so it survives recreation.
            // Any exception is printed and swallowed, so saving state never throws from here.
            bottleEvent.note = getNoteText();
            outState.putParcelable(StringDecoder.decode("", ""), bottleEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads bottleEvent.note without a null check, so callers must load a non-null event first, as
     * setupContent and onRestoreInstanceState do.
     */
    public void refreshViews() {
        updateTimeText();
        updateAmountText();
        setNoteText(bottleEvent.note);
        selectBottleType();
        updateActionState();
    }

    public String getScreenName() {
        return StringDecoder.decode("", "");
    }
}
