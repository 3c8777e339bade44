/*
 * Shows a dialog for editing a pumping event: a left volume, a right volume, a date and a note,
 * all held in one PumpingBabyEventVo. setupContent reads the event from the Intent, and
 * onRestoreInstanceState swaps in the saved copy and rebinds. Tapping a side highlights it and
 * opens a step picker. The picked value goes into that side's field and updates the per-side and
 * total texts, and dismissing the picker removes the highlight. onSaveInstanceState copies the
 * note into the event before parcelling it.
 */
package simple.babytracker.newbornfeeding.babycare.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.text.StringDecoder;

import java.text.SimpleDateFormat;
import java.util.Date;

import security.integrity.IntegrityChecker;
import app.util.DatePickerFactory;
import app.util.AppUtils;
import app.util.UnitUtils;
import app.util.DateTimeUtils;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.dialog.selectvalue.StepPickerFragment;
import simple.babytracker.newbornfeeding.babycare.dialog.selectvalue.TimePickerDialog;
import simple.babytracker.newbornfeeding.babycare.dialog.selectvalue.SelectValueDialog2;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.PumpingBabyEventVo;

public class PumpingDialogActivity extends EventDialogActivity
        implements View.OnClickListener {
    private TextView dateText;
    private View leftButton;
    private View leftBackground;
    private View rightBackground;
    private View rightButton;
    private TextView leftMlText;
    private TextView rightMlText;
    private TextView totalText;
    /**
     * The single event that the picker callbacks and date callback edit in place. Null means no
     * event was supplied.
     */
    private PumpingBabyEventVo eventVo;
    /**
     * The three pickers are kept in fields so a repeat tap dismisses the previous one, and
     * onDestroy dismisses all of them.
     */
    private TimePickerDialog datePickerTask;
    private StepPickerFragment leftVolumeDialog;
    private StepPickerFragment rightVolumeDialog;

    /**
     * Switches the button background and text colour between the active and idle look, and also
     * clears the separate background view.
     */
    private void setLeftSelected(boolean selected) {
        leftButton.setBackgroundResource(selected ? R.drawable.shape_left_pumping : R.drawable.shape_white_left_pumping);
        leftBackground.setBackground(null);
        leftMlText.setTextColor(getResources().getColor(selected ? R.color.text_normal : R.color.text_normal_dark));
    }

    private void updateVolumeTexts() {
        if (eventVo == null) {
            return;
        }

        // Each label is the formatted volume with the unit string appended. The total is built
        // through getTotalText so it stays consistent with the two side labels.
        leftMlText.setText(UnitUtils.formatVolume(this, eventVo.leftMl) + UnitUtils.getVolumeUnit(this));
        rightMlText.setText(UnitUtils.formatVolume(this, eventVo.rightMl) + UnitUtils.getVolumeUnit(this));
        totalText.setText(getTotalText() + UnitUtils.getVolumeUnit(this));
    }

    private void setRightSelected(boolean selected) {
        rightButton.setBackgroundResource(selected ? R.drawable.shape_left_pumping : R.drawable.shape_white_left_pumping);
        rightBackground.setBackground(null);
        rightMlText.setTextColor(getResources().getColor(selected ? R.color.text_normal : R.color.text_normal_dark));
    }

    private void updateDateText() {
        if (eventVo == null) {
            return;
        }

        SimpleDateFormat dateFormat = DateTimeUtils.getDateOnlyFormat(PumpingDialogActivity.this);
        Date date = new Date(eventVo.eventTime);
        dateText.setText(dateFormat.format(date));
    }

    /**
     * Metric mode formats the raw sum. Otherwise the two displayed side values are parsed, added
     * and rounded to one decimal, so the total equals what the two labels show even though each
     * side was rounded separately.
     */
    private String getTotalText() {
        if (UnitUtils.isMetric(PumpingDialogActivity.this)) {
            return UnitUtils.formatVolume(this, eventVo.rightMl + eventVo.leftMl);
        }

        try {
            // Float.parseFloat throws on text it cannot read, in which case the catch below falls
            // back to formatting the raw sum.
            float leftOz = Float.parseFloat(UnitUtils.formatVolume(this, eventVo.leftMl));
            float rightOz = Float.parseFloat(UnitUtils.formatVolume(this, eventVo.rightMl));

            float total = (leftOz + rightOz);
            return UnitUtils.roundToDecimals(total, 1) + "";
        } catch (Exception ex) {
            // 可能会抛异常
            return UnitUtils.formatVolume(this, eventVo.rightMl + eventVo.leftMl);
        }
    }

    /**
     * Creates a fresh pumping event whose time comes from combineDateAndTime applied to the chosen
     * date and the current moment, and opens it as editable.
     */
    public static void startWithDate(Activity parent, Date eventTime) {
        start(parent,
                new PumpingBabyEventVo(DateTimeUtils.combineDateAndTime(eventTime, new Date()).getTime())
                , false
        );
    }

    /**
     * Same launch contract as the other event dialogs: the event and the read-only flag go in as
     * extras, request code is 299, and there is no open animation.
     */
    public static void start(Activity parent, PumpingBabyEventVo eventVo, boolean readonly) {
        Intent intent = new Intent(parent, PumpingDialogActivity.class);
        intent.putExtra(StringDecoder.decode("", ""), eventVo);
        intent.putExtra(StringDecoder.decode("", ""), readonly);
        parent.startActivityForResult(intent, 299);
        parent.overridePendingTransition(0, 0);
    }

    @Override
    public boolean hasEvent() {
        return eventVo != null;
    }

    @Override
    public BabyEventDocument getEvent() {
        return eventVo;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.dialog_pumping_body;
    }

    /**
     * Unlike the pee/poop dialog, the height ratio is the same for every pumping event.
     */
    @Override
    public float getDefaultRatio() {
        return computeScreenRatio(this, 0.7f);
    }

    @Override
    public void setupContent() {
        // The Intent extra is read on every setup. A missing event closes the dialog before any
        // listener is attached.
        eventVo = getIntent().getParcelableExtra(StringDecoder.decode("", ""));
        if (eventVo == null) {
            closeWithResult(false);
            return;
        }

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        dateText.setOnClickListener(this);
        bindEventUi();
    }

    @Override
    public void findContentViews(View root) {
        leftButton = root.findViewById(R.id.left_btn);
        leftBackground = root.findViewById(R.id.left_bg);

        rightBackground = root.findViewById(R.id.right_bg);
        rightButton = root.findViewById(R.id.right_btn);

        leftMlText = root.findViewById(R.id.left_ml);
        rightMlText = root.findViewById(R.id.right_ml);
        dateText = root.findViewById(R.id.date_view);

        totalText = root.findViewById(R.id.total_ml);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn: {
                // The side is highlighted before the picker opens. The dismiss listener attached
                // below reverts it whether or not a value was picked.
                setLeftSelected(true);

                AppUtils.dismissFragment(leftVolumeDialog);
                leftVolumeDialog = new StepPickerFragment();
                leftVolumeDialog.setStepRange(5, 500, 16, new SelectValueDialog2.OnValueSelectedListener() {
                    @Override
                    public void onValueSelected(float value) {
                        // The picked float is truncated to an int before being stored in leftMl.
                        // updateActionState is then called on the base class so it can react to
                        // the new volume.
                        eventVo.leftMl = (int) value;
                        updateVolumeTexts();
                        updateActionState();
                    }
                });
                leftVolumeDialog.showDialog(
                        getSupportFragmentManager(),
                        getString(R.string.left_stop),
                        getString(R.string.ounce_unit),
                        eventVo.leftMl
                ).setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setLeftSelected(false);
                    }
                });
            }
            break;

            // Mirrors the left branch, but stores into rightMl and highlights the right side.
            case R.id.right_btn: {
                setRightSelected(true);

                AppUtils.dismissFragment(rightVolumeDialog);
                rightVolumeDialog = new StepPickerFragment();
                rightVolumeDialog.setStepRange(5, 500, 16, new SelectValueDialog2.OnValueSelectedListener() {
                    @Override
                    public void onValueSelected(float value) {
                        eventVo.rightMl = (int) value;
                        updateVolumeTexts();
                        updateActionState();
                    }
                });
                rightVolumeDialog.showDialog(
                        getSupportFragmentManager(),
                        getString(R.string.left_stop),
                        getString(R.string.ounce_unit),
                        eventVo.rightMl
                ).setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setRightSelected(false);
                    }
                });
            }
            break;

            // Ignored when there is no event. Otherwise any earlier picker is dismissed and the
            // chosen milliseconds overwrite eventTime.
            case R.id.date_view: {
                if (eventVo == null) {
                    return;
                }

                AppUtils.dismissFragment(datePickerTask);
                datePickerTask = DatePickerFactory.buildTimePicker(
                        this,
                        eventVo.eventTime,
                        new DatePickerFactory.TimeSelectionListener() {
                            @Override
                            public void onTimeSelected(long selectedTimeMillis) {
                                eventVo.eventTime = selectedTimeMillis;
                                updateDateText();
                            }
                        });
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntegrityChecker.verify(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses all three kept pickers so none of them outlives the activity.
        super.onDestroy();
        AppUtils.dismissFragment(datePickerTask);
        AppUtils.dismissFragment(leftVolumeDialog);
        AppUtils.dismissFragment(rightVolumeDialog);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this only when saved state exists. The saved copy replaces the Intent
        // event so edits made before recreation are kept, and a Bundle without an event closes the
        // dialog.
        eventVo = savedInstanceState.getParcelable(StringDecoder.decode("", ""));
        if (eventVo == null) {
            closeWithResult(false);
            return;
        }

        bindEventUi();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            if (eventVo == null) {
                return;
            }

            // The note is taken from the note view before parcelling because it is not written
            // into the event as the user types.
            eventVo.note = getNoteText();
            outState.putParcelable(StringDecoder.decode("", ""), eventVo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getKeyName() {
        return StringDecoder.decode("", "");
    }

    /**
     * Both sides are reset to the idle look here, since a picker's highlight is not carried across
     * recreation.
     */
    public void bindEventUi() {
        updateDateText();
        setNoteText(eventVo.note);

        setRightSelected(false);
        setLeftSelected(false);

        updateVolumeTexts();
    }
}
