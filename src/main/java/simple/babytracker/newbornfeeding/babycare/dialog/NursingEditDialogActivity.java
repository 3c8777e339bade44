/*
 * Dialog for editing a nursing event that has separate left and right durations, a start time and
 * a note. setupContent or onRestoreInstanceState stores the NursingBabyEventVo in babyEvent and
 * then calls refreshViews, which fills the views and attaches the click listeners. Tapping a side
 * opens a DurationPickerFragment for that side; its value updates that side's duration, its watch
 * view and the total. That side stays highlighted until the picker is dismissed. saveAndClose
 * copies the note and either saves the event through BabyRepository or returns it to the caller in
 * a result Intent under code 1002.
 */
package simple.babytracker.newbornfeeding.babycare.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.text.StringDecoder;

import java.util.Date;

import app.util.AppUtils;
import app.util.DateTimeUtils;
import app.util.DatePickerFactory;

import app.babycare.BabyRepository;
import app.babycare.Sentinels;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.dialog.selectvalue.AbstractValuePickerDialog;
import simple.babytracker.newbornfeeding.babycare.dialog.selectvalue.DurationPickerFragment;
import simple.babytracker.newbornfeeding.babycare.dialog.selectvalue.TimePickerDialog;
import simple.babytracker.newbornfeeding.babycare.view.SecondWatchTextView;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.NursingBabyEventVo;

public class NursingEditDialogActivity extends EventDialogActivity implements View.OnClickListener {

    private SecondWatchTextView leftWatch;
    private TextView totalText;
    private View leftButton;
    private View rightButton;
    private SecondWatchTextView rightWatch;
    private NursingBabyEventVo babyEvent;
    private DurationPickerFragment leftPicker;
    private DurationPickerFragment rightPicker;
    private TimePickerDialog timePicker;

    private View leftContainer;
    private View rightContainer;
    private TextView timeText;

    public static void launch(Activity activity, NursingBabyEventVo vo, boolean isReadOnly) {
        Intent intent = new Intent(activity, NursingEditDialogActivity.class);
        intent.putExtra(StringDecoder.decode("", ""), vo);
        intent.putExtra(StringDecoder.decode("", ""), isReadOnly);
        // The caller receives the outcome under request code 1001.
        activity.startActivityForResult(intent, 1001);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public boolean shouldLoadAd() {
        return false;
    }

    @Override
    public boolean hasEvent() {
        if (babyEvent == null) {
            return false;
        }
        // Examples: left 0 and right 120 gives true; both 0 with a blank note gives false; both 0
        // with any note text gives true.
        return babyEvent.rightDuration + babyEvent.leftDuration > 0 ||
                !TextUtils.isEmpty(getNoteText());
    }

    @Override
    public BabyEventDocument getEvent() {
        return babyEvent;
    }

    @Override
    public float getDefaultRatio() {
        return computeScreenRatio(this, 0.85f);
    }

    public String getScreenName() {
        return StringDecoder.decode("", "");
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.content_nursing_dialog;
    }

    @Override
    public void setupContent() {
        // A missing extra closes the dialog before refreshViews, which would otherwise read the
        // null event.
        babyEvent = getIntent().getParcelableExtra(StringDecoder.decode("", ""));
        if (babyEvent == null) {
            closeWithResult(false);
            return;
        }
        refreshViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All three pickers are dismissed, so none outlives the activity.
        AppUtils.dismissFragment(timePicker);
        AppUtils.dismissFragment(leftPicker);
        AppUtils.dismissFragment(rightPicker);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored copy replaces the Intent event and keeps the durations and time the user
        // had picked.
        babyEvent = savedInstanceState.getParcelable(StringDecoder.decode("", ""));
        if (babyEvent == null) {
            closeWithResult(false);
            return;
        }
        refreshViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (babyEvent == null) {
                return;
            }
            // The note comes from the base class's note field via getNoteText and is stored before
            // parceling so it survives recreation.
            babyEvent.note = getNoteText();
            outState.putParcelable(StringDecoder.decode("", ""), babyEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveAndClose() {
        if (babyEvent == null) {
            return;
        }
        Sentinels.unsetValue = -1;
        babyEvent.note = getNoteText();
        if (isReadOnly()) {
            BabyRepository.saveEventToCloud(NursingEditDialogActivity.this, babyEvent);
        } else {
            // The edited event travels back to the caller as an extra on the result Intent.
            Intent result = new Intent();
            result.putExtra(StringDecoder.decode("", ""), babyEvent);
            setResult(1002, result);
        }
        closeWithResult(false);
    }

    @Override
    public void findContentViews(View view) {
        totalText = view.findViewById(R.id.totalText);
        leftWatch = view.findViewById(R.id.nursingWatch2);
        rightWatch = view.findViewById(R.id.nursingWatch);
        leftButton = view.findViewById(R.id.nursingLeftButton);
        leftContainer = view.findViewById(R.id.nursingInner2);
        rightContainer = view.findViewById(R.id.nursingInner);
        rightButton = view.findViewById(R.id.nursingRightButton);
        timeText = view.findViewById(R.id.timeText);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nursingLeftButton) {
            // The left side stays highlighted while its picker is open; the dismiss listener below
            // clears the highlight.
            applyLeftSelection(true);
            AppUtils.dismissFragment(leftPicker);
            leftPicker = new DurationPickerFragment();
            leftPicker.setOnValueSetListener(new AbstractValuePickerDialog.ValueListener() {
                @Override
                public void onValueSet(float value) {
                    // The cast drops any fraction, so a picked 90.7 is stored as 90.
                    babyEvent.leftDuration = (long) value;
                    leftWatch.setSecond(babyEvent.leftDuration);
                    // The total is recomputed from both sides; for example, left 300 and right 180
                    // is formatted from 480.
                    totalText.setText(DateTimeUtils.formatDuration
                            (babyEvent.leftDuration + babyEvent.rightDuration));
                    // Re-checking the action state lets the save action follow hasEvent as the
                    // durations change.
                    updateActionState();
                }
            });
            leftPicker.showWithTitle(getSupportFragmentManager(),
                    getString(R.string.duration),
                    babyEvent.leftDuration).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    applyLeftSelection(false);
                }
            });
        } else if (v.getId() == R.id.nursingRightButton) {
            // This branch mirrors the left branch for the right side, using its own picker, watch
            // view and field.
            applyRightSelection(true);
            AppUtils.dismissFragment(rightPicker);
            rightPicker = new DurationPickerFragment();
            rightPicker.setOnValueSetListener(new AbstractValuePickerDialog.ValueListener() {
                @Override
                public void onValueSet(float value) {
                    babyEvent.rightDuration = (long) value;
                    rightWatch.setSecond(babyEvent.rightDuration);
                    totalText.setText(DateTimeUtils.formatDuration(babyEvent.leftDuration + babyEvent.rightDuration));
                    updateActionState();
                }
            });
            rightPicker.showWithTitle(getSupportFragmentManager(),
                    getString(R.string.duration),
                    babyEvent.rightDuration).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    applyRightSelection(false);
                }
            });
        } else if (v.getId() == R.id.timeText) {
            // Only this branch checks for null. The duration branches rely on refreshViews, which
            // attaches their listeners only after babyEvent is set.
            if (babyEvent == null) {
                return;
            }
            AppUtils.dismissFragment(timePicker);
            timePicker = DatePickerFactory.buildTimePicker(
                    this, babyEvent.eventTime, new DatePickerFactory.TimeSelectionListener() {
                        @Override
                        public void onTimeSelected(long newTimeMillis) {
                            babyEvent.eventTime = newTimeMillis;
                            updateTimeText();
                        }
                    });
        }
    }

    private void applyLeftSelection(boolean enabled) {
        // The selected state uses the selected background with teal text and divider, and the
        // normal state uses grey. The container background is cleared in both states.
        leftButton.setBackgroundResource(enabled ? R.drawable.bg_nursing_selected : R.drawable.bg_nursing_normal);
        leftContainer.setBackground(null);
        leftWatch.setTextColor(getResources().getColor(enabled ? R.color.teal : R.color.dark_grey));
        leftWatch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                enabled ? R.drawable.tiny_divider_teal : R.drawable.tiny_divider_grey);
    }

    private void applyRightSelection(boolean enabled) {
        rightButton.setBackgroundResource(enabled ? R.drawable.bg_nursing_selected : R.drawable.bg_nursing_normal);
        rightContainer.setBackground(null);
        rightWatch.setTextColor(getResources().getColor(enabled ? R.color.teal : R.color.dark_grey));
        rightWatch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                enabled ? R.drawable.tiny_divider_teal : R.drawable.tiny_divider_grey);
    }

    public void refreshViews() {
        // For editable events the base background is hidden and a shadow is shown.
        if (!isReadOnly()) {
            hideBackground();
            setShadowVisible(true);
        }

        // refreshViews reads babyEvent without a null check; both callers return early when it is
        // null.
        totalText.setText(DateTimeUtils.formatDuration(babyEvent.rightDuration + babyEvent.leftDuration));
        leftWatch.setSecond(babyEvent.leftDuration);
        rightWatch.setSecond(babyEvent.rightDuration);
        timeText.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        updateTimeText();
        setNoteText(babyEvent.note);
        // Both sides start unselected whenever the views are refreshed.
        applyRightSelection(false);
        applyLeftSelection(false);
    }

    private void updateTimeText() {
        if (babyEvent == null) {
            return;
        }
        // The time is shown in the format DateTimeUtils.getTimeFormat returns for this context.
        timeText.setText(DateTimeUtils.getTimeFormat(NursingEditDialogActivity.this).format(new Date(babyEvent.eventTime)));
    }
}
