/*
 * Edits one medicine event in a sheet-style dialog built on EventDialogActivity. The event arrives
 * as a parcelable extra from start or startWithEvent. Its medicine name, dose with unit, time and
 * note are shown from it and changed in place through pickers. Tapping the name opens
 * MedicineAndSupplementListDialogActivity for medicines, and onActivityResult writes the returned
 * value into medicineId. The event field is shared by every picker callback and show method, and
 * it is saved to and restored from instance state together with the current note text.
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

import app.util.BabyEventLogger;
import app.util.DatePickerFactory;
import app.util.AppUtils;
import app.util.DateTimeUtils;

import quantity.QuantityTypes;


import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.activity.ReminderActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.selectvalue.QuantityPickerFragment;
import simple.babytracker.newbornfeeding.babycare.dialog.selectvalue.TimePickerDialog;
import simple.babytracker.newbornfeeding.babycare.dialog.selectvalue.SelectValueDialog;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.MedicineBabyEventVo;

public class MedicineDialogActivity extends simple.babytracker.newbornfeeding.babycare.dialog.EventDialogActivity implements View.OnClickListener {
    /**
     * The event being edited. Each picker writes into it directly, and hasEvent counts it as
     * complete only once medicineId is set.
     */
    private MedicineBabyEventVo babyEvent;
    private QuantityPickerFragment valuePicker;
    private TimePickerDialog datePicker;
    private TextView valueView;
    private TextView timeView;
    private TextView medicineNameView;
    private View reminderView;

    /**
     * A new event has no medicine until one is picked from the list, so this stays false until
     * then.
     */
    @Override
    public boolean hasEvent() {
        return babyEvent != null && !TextUtils.isEmpty(babyEvent.medicineId);
    }

    @Override
    public BabyEventDocument getEvent() {
        return babyEvent;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.content_medicine_dialog;
    }

    /**
     * Uses 0.6 as the base for the sheet's share of the screen, less than the 0.7 the list dialog
     * uses.
     */
    @Override
    public float getDefaultRatio() {
        return simple.babytracker.newbornfeeding.babycare.dialog.EventDialogActivity.computeScreenRatio(this, 0.6f);
    }

    /**
     * Closes with a false result when the intent carries no event. For an editable event, the dose
     * is reset to a value of 1 in the unit from AppUtils.getDefaultPrefInt; a read-only event
     * keeps its stored dose.
     */
    @Override
    public void setupContent() {
        babyEvent = getIntent().getParcelableExtra(StringDecoder.decode("", ""));
        if (babyEvent == null) {
            closeWithResult(false);
            return;
        }

        medicineNameView.setHint(getString(R.string.medicine_name_hint));
        medicineNameView.setHintTextColor(0xFF9B9B9B);
        medicineNameView.setOnClickListener(this);

        valueView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        reminderView.setOnClickListener(this);

        if (!isReadOnly()) {
            babyEvent.unitId = AppUtils.getDefaultPrefInt(this);
            babyEvent.value = 1f;
        }
        refreshAll();
    }

    @Override
    public boolean isNoteEnabled() {
        return true;
    }

    @Override
    public void findContentViews(View contentView) {
        // The name row uses view id food_type and the dose row uses id unit; onClick switches on
        // these same ids.
        medicineNameView = contentView.findViewById(R.id.food_type);
        valueView = contentView.findViewById(R.id.unit);
        timeView = contentView.findViewById(R.id.time);
        reminderView = contentView.findViewById(R.id.set_reminder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Opening the list dialog switched the soft input mode to ADJUST_NOTHING, so it is set
        // back to hidden-and-resize on every return.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Only a result with request code 2001 and result code 2002, whose value passes the
        // TextUtils.isEmpty check, changes the medicine; anything else leaves the event unchanged.
        if (requestCode == 2001 && resultCode == 2002 && data != null) {
            String result = data.getStringExtra(StringDecoder.decode("", ""));
            if (TextUtils.isEmpty(result)) {
                return;
            }
            if (babyEvent == null) {
                return;
            }
            babyEvent.medicineId = result;
            showMedicine();
            updateActionState();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.food_type:
                // Panning and resizing are turned off while the list dialog is on top;
                // onActivityResult restores them.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                // List type 0 selects the medicine list.
                MedicineAndSupplementListDialogActivity.start(this, 0);
                break;
            case R.id.time:
                if (babyEvent == null) {
                    return;
                }
                // Any time picker still open is dismissed before a new one is built, so two never
                // stack.
                AppUtils.dismissDialog(datePicker);

                datePicker = DatePickerFactory.buildTimePicker(
                        this,
                        babyEvent.eventTime,
                        new DatePickerFactory.TimeSelectionListener() {
                            @Override
                            public void onTimeSelected(long time) {
                                babyEvent.eventTime = time;
                                showTime();
                            }
                        }
                );
                break;
            case R.id.unit:
                if (babyEvent == null) {
                    return;
                }
                AppUtils.dismissDialog(valuePicker);
                // The picker is seeded with the current value and the list index of the current
                // unit. The chosen index is mapped back to a unit id, which is also stored through
                // AppUtils.saveFirstInt.
                valuePicker = new QuantityPickerFragment();
                valuePicker.setOnValueSelectedListener(new SelectValueDialog.OnValueSelectedListener() {
                    @Override
                    public void onValueSelected(float value, int position) {
                        babyEvent.value = value;
                        babyEvent.unitId = QuantityTypes.INSTANCE.unitIdFromIndex(position);
                        BabyEventLogger.logLongMessage(MedicineDialogActivity.this, StringDecoder.decode("", ""), StringDecoder.decode("", "") + babyEvent.unitId);
                        AppUtils.saveFirstInt(MedicineDialogActivity.this, babyEvent.unitId);
                        showValue();
                    }
                });

                valuePicker.showDialog(
                        getSupportFragmentManager(),
                        getString(R.string.select_unit_src),
                        getString(R.string.select),
                        babyEvent.value,
                        QuantityTypes.INSTANCE.indexOfUnit(babyEvent.unitId));
                break;
            case R.id.set_reminder:
                ReminderActivity.launch(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both pickers are dismissed so that neither outlives the activity.
        AppUtils.dismissDialog(datePicker);
        AppUtils.dismissDialog(valuePicker);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the event written by onSaveInstanceState, closes with a false result if none
        // was saved, and otherwise redraws every field.
        babyEvent = savedInstanceState.getParcelable(StringDecoder.decode("", ""));
        if (babyEvent == null) {
            closeWithResult(false);
            return;
        }
        refreshAll();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (babyEvent == null) {
                return;
            }
            // The note is copied from its field into the event first, so text typed since the last
            // refresh survives recreation.
            babyEvent.note = getNoteText();
            outState.putParcelable(StringDecoder.decode("", ""), babyEvent);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Redraws every field from the event. Unlike the show methods, it reads babyEvent.note with no
     * null check; its callers reach it only after checking babyEvent for null.
     */
    public void refreshAll() {
        showValue();
        showTime();
        showMedicine();
        updateActionState();
        setNoteText(babyEvent.note);
    }

    private void showValue() {
        if (babyEvent == null) {
            return;
        }
        QuantityTypes quantityTypes = QuantityTypes.INSTANCE;
        String value = quantityTypes.formatValue(babyEvent.unitId, babyEvent.value);
        // The text is the formatted value, a space, then the unit label; the label resource
        // depends on both the unit and the value.
        valueView.setText(value + " " + getString(quantityTypes.getUnitLabelRes(babyEvent.unitId, babyEvent.value)));
    }

    private void showTime() {
        if (babyEvent == null) {
            return;
        }
        String time = DateTimeUtils.getTimeFormat(this).format(new Date(babyEvent.eventTime));
        timeView.setText(time);
    }

    private void showMedicine() {
        if (babyEvent == null) {
            return;
        }
        // The display name is looked up in BabyManager's medicine config by medicineId; the event
        // itself holds only that value.
        String name = BabyManager.getMedicineConfigValue(babyEvent.medicineId);
        medicineNameView.setText(name);
    }

    /**
     * Builds a new event whose time is the given date combined with the current time of day, and
     * opens it as editable.
     */
    public static void start(Activity activity, Date date) {
        MedicineBabyEventVo babyEvent = new MedicineBabyEventVo(DateTimeUtils.combineDateAndTime(date, new Date()).getTime());
        startWithEvent(activity, babyEvent, false);
    }

    /**
     * Passes the event and the read-only flag as extras, then starts with request code 299 and no
     * window transition.
     */
    public static void startWithEvent(Activity activity, MedicineBabyEventVo event, boolean readonly) {
        Intent intent = new Intent(activity, MedicineDialogActivity.class);
        intent.putExtra(StringDecoder.decode("", ""), event);
        intent.putExtra(StringDecoder.decode("", ""), readonly);
        activity.startActivityForResult(intent, 299);
        activity.overridePendingTransition(0, 0);
    }

    public String getScreenName() {
        return StringDecoder.decode("", "");
    }
}
