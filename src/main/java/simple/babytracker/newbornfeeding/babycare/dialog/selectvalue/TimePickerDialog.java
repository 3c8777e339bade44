/*
 * Bottom-anchored dialog fragment for choosing a time of day, either with number pickers or by
 * typing the hour and minute, plus an AM/PM selector when the device uses 12-hour format.
 * show(fragmentManager, timeMillis) stores the starting time, and onCreateDialog then builds the
 * view by looking up views, loading the time into them and finally attaching listeners. Pickers
 * and text fields update each other through their listeners, while the hour, minute and amPmValue
 * fields track the current choice; the chosen input mode is saved through FlagPrefs. Confirming
 * writes those fields into the calendar, hands the resulting milliseconds to the OnTimeSetListener
 * and dismisses the dialog shortly after.
 */
package simple.babytracker.newbornfeeding.babycare.dialog.selectvalue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.prefs.FlagPrefs;
import simple.babytracker.newbornfeeding.babycare.R;
import app.text.StringDecoder;
import app.base.SafeClickListener;
import app.util.DateTimeUtils;
import app.util.ViewUtils;

import java.util.Calendar;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;
import android.view.Gravity;
import android.view.WindowManager;

public class TimePickerDialog extends androidx.fragment.app.DialogFragment {
    /**
     * Labels from DateTimeUtils: AM at index 0 and PM at index 1. They are shown on the two text
     * labels and on the AM/PM picker.
     */
    private String[] amPmLabels;
    public TextView amLabel;
    public NumberPickerView amPmPicker;
    public TextView hourLabel;
    public NumberPickerView hourPicker;
    private EditText hourInput;
    public TextView minuteLabel;
    public NumberPickerView minutePicker;
    private EditText minuteInput;
    public TextView pmLabel;
    public TextView subtitleText;
    public TextView modeText;
    public TextView titleText;
    public OnTimeSetListener listener;
    private TextView errorText;
    private View keyboardPanel;
    private View pickerPanel;
    /**
     * Hour as shown to the user: 0 to 23 in 24-hour format, 1 to 12 otherwise, where 12 stands for
     * the calendar's hour 0.
     */
    public int hour;
    public int minute;
    /**
     * True when the typing panel is shown instead of the pickers. It is loaded from FlagPrefs and
     * saved back as 1 or 0.
     */
    private boolean inputMode;
    private DialogInterface.OnDismissListener dismissListener;
    private boolean is24Hour;
    private ImageView modeToggle;
    public int valueType;
    private View confirmButton;
    /**
     * Set in onResume and cleared in onPause, so the delayed keyboard request only acts while the
     * dialog is in the foreground.
     */
    private boolean shown;
    /**
     * Holds the starting time including its date. commitTime overwrites only the time fields, so
     * the date is kept.
     */
    private Calendar calendar;
    /**
     * 0 for AM and 1 for PM, matching Calendar.AM_PM; only written into the calendar in 12-hour
     * format.
     */
    private int amPmValue;
    /**
     * Starting time in milliseconds. It is set by show before the dialog is created, and both
     * onCreateDialog and updateAmPmPicker read it.
     */
    private long selectedTime;

    /**
     * Receives the confirmed time with seconds and milliseconds zeroed.
     */
    public interface OnTimeSetListener {
        void onTimeSet(long timeMillis);
    }

    public  TimePickerDialog() {
        this.hour = 0;
        this.minute = 0;
        this.valueType = 0;
    }

    /**
     * Needs bindViews first, since it writes to the pickers and fields. In 12-hour format the hour
     * picker spans 1 to 12 and Calendar.HOUR's 0 becomes 12, so 00:30 shows as 12:30 AM. Hours and
     * minutes below 10 get a StringDecoder prefix in the text fields. It runs before
     * bindListeners, so filling the fields here does not fire the text watchers.
     */
    private void bindTime(long timeMillis) {
        StringBuilder sb;
        String minuteText;
        this.calendar = DateTimeUtils.newCalendar();
        this.calendar.setTimeInMillis(timeMillis);
        this.is24Hour = DateTimeUtils.is24HourFormat(getContext());
        setPickerRange(this.hourPicker, !this.is24Hour ? 1 : 0, this.is24Hour ? 23 : 12);
        setPickerRange(this.minutePicker, 0, 59);
        if (this.is24Hour) {
            this.hour = this.calendar.get(Calendar.HOUR_OF_DAY);
        } else {
            this.hour = this.calendar.get(Calendar.HOUR);
        }
        if (!this.is24Hour && this.hour == 0) {
            this.hour = 12;
        }
        if (this.hour < 10) {
            sb = new StringBuilder();
            sb.append(StringDecoder.decode("", ""));
            sb.append(this.hour);
        } else {
            sb = new StringBuilder();
            sb.append(this.hour);
            sb.append("");
        }
        setHourText(sb.toString());
        setPickerValue(this.hourPicker, this.hour);
        this.minute = this.calendar.get(Calendar.MINUTE);
        if (this.minute < 10) {
            StringBuilder minuteBuilder = new StringBuilder();
            minuteBuilder.append(StringDecoder.decode("", ""));
            minuteBuilder.append(this.minute);
            minuteText = minuteBuilder.toString();
        } else {
            StringBuilder minuteBuilder = new StringBuilder();
            minuteBuilder.append(this.minute);
            minuteBuilder.append("");
            minuteText = minuteBuilder.toString();
        }
        setMinuteText(minuteText);
        setPickerValue(this.minutePicker, this.minute);
        loadAmPmLabels();
        // Keyboard mode is on only when the stored flag is exactly 1; a missing flag defaults to
        // 0.
        this.inputMode = FlagPrefs.getInt(getContext(), StringDecoder.decode("", ""), 0) == 1;
        updateInputMode();
        updateModeLabel();
    }

    /**
     * Acts only in keyboard mode: it drops focus from both fields and hides the soft keyboard
     * through each field and through the activity, so the keyboard does not stay open after the
     * dialog pauses.
     */
    private void clearInputFocus() {
        if (this.inputMode) {
            this.minuteInput.clearFocus();
            this.hourInput.clearFocus();
            ViewUtils.hideKeyboard(getContext(), this.hourInput);
            ViewUtils.hideKeyboard(getContext(), this.minuteInput);
            ViewUtils.hideKeyboardFromActivity(getActivity());
        }
    }

    private void commitTime() {
        // In 24-hour format the hour is set directly. Otherwise the display hour and amPmValue are
        // written as HOUR and AM_PM.
        if (this.is24Hour) {
            this.calendar.set(Calendar.HOUR_OF_DAY, this.hour);
        } else {
            Calendar calendar = this.calendar;
            int displayHour = this.hour;
            // 12 o'clock is stored as hour 0 of the AM/PM half
            calendar.set(Calendar.HOUR, displayHour == 12 ? 0 : displayHour);
            // With 12 and PM this gives HOUR 0 and AM_PM 1, which is 12:00 noon; 12 and AM gives
            // midnight.
            this.calendar.set(Calendar.AM_PM, this.amPmValue);
        }
        this.calendar.set(Calendar.MINUTE, this.minute);
        // Seconds and milliseconds are cleared so the reported time is exact to the minute.
        this.calendar.set(Calendar.SECOND, 0);
        this.calendar.set(Calendar.MILLISECOND, 0);
        // With no listener set, the calendar is still updated but nothing is reported.
        OnTimeSetListener onTimeSetListener = this.listener;
        if (onTimeSetListener != null) {
            onTimeSetListener.onTimeSet(this.calendar.getTimeInMillis());
        }
    }

    /**
     * Ignores a null field, writes empty text for null or empty input and moves the cursor to the
     * end. Setting the text fires that field's TextWatcher at once, and any exception is printed
     * rather than thrown.
     */
    private void setTextSafely(String text, EditText editText) {
        if (editText != null) {
            try {
                if (TextUtils.isEmpty(text)) {
                    text = "";
                }
                editText.setText(text);
                editText.setSelection(editText.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the half and highlights the matching label. The picker is moved only in 12-hour
     * format, the only case where it is shown and given its labels.
     */
    private void setAmPm(int amPm) {
        this.amPmValue = amPm;
        if (amPm == 0) {
            this.amLabel.setSelected(true);
            this.pmLabel.setSelected(false);
        } else {
            this.amLabel.setSelected(false);
            this.pmLabel.setSelected(true);
        }
        if (!this.is24Hour) {
            this.amPmPicker.setValue(amPm);
        }
    }

    private void setAmPmVisible(boolean visible) {
        int pmVisibility = 0;
        // 0 and 8 are View.VISIBLE and View.GONE, so hiding also removes the three views from the
        // layout.
        this.amPmPicker.setVisibility(visible ? 0 : 8);
        this.amLabel.setVisibility(visible ? 0 : 8);
        TextView textView = this.pmLabel;
        if (!visible) {
            pmVisibility = 8;
        }
        textView.setVisibility(pmVisibility);
    }

    /**
     * Keyboard mode shows the typing panel and, after 500 ms and only if the dialog is still
     * shown, focuses the hour field with the cursor at its end and opens the keyboard. Any failure
     * in that delayed step is ignored. Picker mode swaps the panels back, clears focus and hides
     * the keyboard.
     */
    private void updateInputMode() {
        if (this.inputMode) {
            this.keyboardPanel.setVisibility(View.VISIBLE);
            this.pickerPanel.setVisibility(View.GONE);
            this.modeToggle.setImageResource(R.drawable.ic_time_icon);
            this.keyboardPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (shown) {
                            hourInput.setFocusable(true);
                            hourInput.setFocusableInTouchMode(true);
                            hourInput.requestFocus();
                            hourInput.setSelection(hourInput.getText() != null ? hourInput.getText().length() : 0);
                            ViewUtils.showKeyboard(getContext(), hourInput);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }, 500);
            return;
        }
        this.keyboardPanel.setVisibility(View.GONE);
        this.pickerPanel.setVisibility(View.VISIBLE);
        this.modeToggle.setImageResource(R.drawable.ic_keyboard);
        this.minuteInput.clearFocus();
        this.hourInput.clearFocus();
        ViewUtils.hideKeyboard(getContext(), this.hourInput);
        ViewUtils.hideKeyboard(getContext(), this.minuteInput);
        ViewUtils.hideKeyboardFromActivity(getActivity());
    }

    private void updateModeLabel() {
        if (this.inputMode) {
            this.modeText.setText(getString(R.string.key_board_input_mode));
        } else {
            this.modeText.setText(getString(R.string.number_picker_mode));
        }
    }

    /**
     * Checks the hour against the hour picker's bounds, 1 to 12 or 0 to 23. Outside them the error
     * text shows the range and confirm is disabled, so typing 13 in 12-hour format blocks
     * confirming until it is corrected. INVISIBLE keeps the error's space in the layout.
     */
    private void validateHour(int hourValue) {
        if (hourValue > this.hourPicker.getMaxValue() || hourValue < this.hourPicker.getMinValue()) {
            this.errorText.setText(getString(R.string.input_error_hour, StringDecoder.decode("", "") + this.hourPicker.getMinValue() + StringDecoder.decode("", "") + this.hourPicker.getMaxValue() + StringDecoder.decode("", "")));
            this.errorText.setVisibility(View.VISIBLE);
            this.confirmButton.setEnabled(false);
            return;
        }
        this.errorText.setVisibility(View.INVISIBLE);
        this.confirmButton.setEnabled(true);
    }

    // Rewrites typed text so that it stays within the picker's range
    private void parseInput(String text, int min, int max, EditText editText) {
        String fixedText;
        try {
            // Empty text is left as is. From three characters on, only the second and third
            // characters are parsed, so "059" is read as 59.
            if (!TextUtils.isEmpty(text)) {
                String digits = text;
                int length = text.length();
                if (text.length() >= 3) {
                    digits = text.substring(1, 3);
                }
                int number = Integer.parseInt(digits);
                // Below the minimum, the field is replaced by the minimum, which gets a
                // StringDecoder prefix when it is a single digit.
                if (number < min) {
                    if (min < 10) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(StringDecoder.decode("", ""));
                        sb.append(min);
                        fixedText = sb.toString();
                    } else {
                        StringBuilder sb = new StringBuilder();
                        sb.append(min);
                        sb.append("");
                        fixedText = sb.toString();
                    }
                    setTextSafely(fixedText, editText);
                } else if (number <= max) {
                    // Within range, only text of three or more characters is rewritten, to the
                    // parsed number, with 0 mapped to a StringDecoder string. Shorter valid text
                    // stays as typed.
                    if (length >= 3) {
                        if (number == 0) {
                            fixedText = StringDecoder.decode("", "");
                        } else {
                            StringBuilder sb = new StringBuilder();
                            sb.append("");
                            sb.append(number);
                            fixedText = sb.toString();
                        }
                        setTextSafely(fixedText, editText);
                    }
                } else {
                    // Above the maximum, only the last digit is kept behind a StringDecoder
                    // prefix, so 75 on a 0 to 59 picker becomes that prefix followed by 5.
                    StringBuilder sb = new StringBuilder();
                    sb.append(StringDecoder.decode("", ""));
                    sb.append(number % 10);
                    setTextSafely(sb.toString(), editText);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before any other setup, since every later step reads or writes these views.
     */
    private void bindViews(View view) {
        this.hourPicker = view.findViewById(R.id.hour_np);
        this.minutePicker = view.findViewById(R.id.minute_np);
        this.titleText = view.findViewById(R.id.title_text);
        this.modeText = view.findViewById(R.id.mode_text);
        this.subtitleText = view.findViewById(R.id.subtitle_text);
        this.modeToggle = view.findViewById(R.id.mode_toggle);
        this.keyboardPanel = view.findViewById(R.id.keyboard_panel);
        this.pickerPanel = view.findViewById(R.id.picker_panel);
        this.hourLabel = view.findViewById(R.id.hour_label);
        this.minuteLabel = view.findViewById(R.id.minute_label);
        this.hourInput = view.findViewById(R.id.hour_input);
        this.minuteInput = view.findViewById(R.id.minute_input);
        this.confirmButton = view.findViewById(R.id.confirm_button);
        this.amLabel = view.findViewById(R.id.am_label);
        this.pmLabel = view.findViewById(R.id.pm_label);
        this.amPmPicker = view.findViewById(R.id.am_pm_np);
        this.errorText = view.findViewById(R.id.error_text);
    }

    private String getPlaceholder() {
        return StringDecoder.decode("", "");
    }

    private View createContentView(Context context, long timeMillis) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_time_picker, null);
        bindViews(contentView);
        bindTime(timeMillis);
        bindListeners(contentView);
        return contentView;
    }

    /**
     * Needs is24Hour already set by bindTime, because updateAmPmPicker uses it to decide whether
     * to show the AM/PM controls.
     */
    private void loadAmPmLabels() {
        this.amPmLabels = DateTimeUtils.getDayHourLabels(getContext());
        this.amLabel.setText(this.amPmLabels[0]);
        this.pmLabel.setText(this.amPmLabels[1]);
        updateAmPmPicker();
    }

    /**
     * In 12-hour format the picker gets the two labels over the range 0 to 1 and starts on the
     * half of selectedTime, so 15:00 selects PM. In 24-hour format all AM/PM controls are hidden.
     */
    private void updateAmPmPicker() {
        if (this.is24Hour) {
            setAmPmVisible(false);
            return;
        }
        setAmPmVisible(true);
        Calendar newCalendar =DateTimeUtils.newCalendar();
        newCalendar.setTimeInMillis(this.selectedTime);
        int amPm = newCalendar.get(Calendar.AM_PM);
        this.amPmPicker.setDisplayedValues(this.amPmLabels);
        this.amPmPicker.setMinValue(0);
        this.amPmPicker.setMaxValue(1);
        setAmPm(amPm);
    }

    private void bindListeners(View view) {
        // Confirm commits and reports the time first, then dismisses 150 ms later. A failing
        // dismiss is printed rather than thrown.
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                commitTime();
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 150);
            }
        });
        // Both cancel buttons only dismiss, so the listener is not called.
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.cancel_x_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Each picker change copies the value into the matching text field, which in turn fires
        // that field's TextWatcher.
        this.hourPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override

            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                hour = hourPicker.getValue();
                hourInput.setText("" + hour);
            }
        });
        this.minutePicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                minute = minutePicker.getValue();
                minuteInput.setText("" + minute);
            }
        });
        // Flips and saves the mode. Leaving keyboard mode copies the picker's hour into the field
        // and clears any hour error, since picker values stay within range. Entering keyboard mode
        // rechecks the current hour.
        this.modeToggle.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                inputMode = !inputMode;
                FlagPrefs.putInt(getContext(), StringDecoder.decode("", ""), inputMode ? 1 : 0);
                updateInputMode();
                updateModeLabel();
                if (!inputMode) {
                    setHourText("" + hourPicker.getValue());
                    errorText.setVisibility(View.INVISIBLE);
                    confirmButton.setEnabled(true);
                } else {
                    validateHour(hour);
                }
            }
        });
        this.hourInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Empty text counts as 0, which lies outside 1 to 12 in 12-hour format and so
                    // disables confirm. Non-numeric text throws and is only printed.
                    hour = TextUtils.isEmpty(editable.toString()) ? 0 : Integer.parseInt(editable.toString());
                    validateHour(hour);
                    hourPicker.setValue(hour);
                    onTimeChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.minuteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // minute is parsed before parseInput may rewrite the field. Such a rewrite
                    // re-enters this watcher, which parses the new text again.
                    minute = TextUtils.isEmpty(editable.toString()) ? 0 : Integer.parseInt(editable.toString());
                    parseInput(editable.toString(), minutePicker.getMinValue(), minutePicker.getMaxValue(), minuteInput);
                    minutePicker.setValue(minute);
                    onTimeChanged();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Tapping either label or scrolling the picker selects AM (0) or PM (1) through setAmPm.
        this.amLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAmPm(0);
            }
        });
        this.pmLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAmPm(1);
            }
        });
        this.amPmPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override

            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                setAmPm(TimePickerDialog.this.amPmPicker.getValue());
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DialogInterface.OnDismissListener onDismissListener = this.dismissListener;
        if (onDismissListener != null) {
            onDismissListener.onDismiss(null);
        }
    }

    /**
     * Called after each accepted edit in either text field; empty here, for subclasses to
     * override.
     */
    protected void onTimeChanged() {
    }

    public void setPickerRange(NumberPickerView numberPickerView, int min, int max) {
        setPickerRangeStep(numberPickerView, min, max, 1);
    }

    /**
     * Builds one label for each step from min to max, prefixing single-digit values from
     * StringDecoder, so 0 to 59 by 1 gives 60 labels. The range is collapsed to 0..0 while the
     * labels are swapped, then set to min/step through max/step.
     */
    public void setPickerRangeStep(NumberPickerView numberPickerView, int min, int max, int step) {
        int count = ((max - min) / step) + 1;
        String[] labels = new String[count];
        for (int index = 0; index < count; index++) {
            int value = (index * step) + min;
            labels[index] = value < 10 ? StringDecoder.decode("", "") + value : String.valueOf(value);
        }
        numberPickerView.setMinValue(0);
        numberPickerView.setMaxValue(0);
        numberPickerView.setDisplayedValues(labels);
        numberPickerView.setMinValue(min / step);
        numberPickerView.setMaxValue(max / step);
    }

    public void setHourText(String text) {
        setTextSafely(text, this.hourInput);
    }

    public void setOnTimeSetListener(OnTimeSetListener onTimeSetListener) {
        this.listener = onTimeSetListener;
    }

    public void setMinuteText(String text) {
        setTextSafely(text, this.minuteInput);
    }

    public void setPickerValue(NumberPickerView numberPickerView, int value) {
        setPickerValueScaled(numberPickerView, value, 1);
    }

    @Override
    public void onPause() {
        this.shown = false;
        clearInputFocus();
        super.onPause();
    }

    /**
     * Divides by scale and clamps into the picker's range, so 75 on a 0 to 59 minute picker shows
     * 59 and -1 shows 0.
     */
    public void setPickerValueScaled(NumberPickerView numberPickerView, int value, int scale) {
        int minValue = numberPickerView.getMinValue();
        int maxValue = numberPickerView.getMaxValue();
        int scaledValue = value / scale;
        if (scaledValue < minValue) {
            numberPickerView.setValue(minValue);
        } else if (scaledValue > maxValue) {
            numberPickerView.setValue(maxValue);
        } else {
            numberPickerView.setValue(scaledValue);
        }
    }

    /**
     * selectedTime must be set before showing, because onCreateDialog reads it. Exceptions from
     * showing are printed, and this is returned either way.
     */
    public TimePickerDialog show(androidx.fragment.app.FragmentManager fragmentManager, long timeMillis) {
        this.selectedTime = timeMillis;
        try {
            show(fragmentManager, getPlaceholder());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.shown = true;
        getResources().getDimensionPixelSize(R.dimen.dialog_width);
        Window window = requireDialog().getWindow();
        // -1 and -2 are match-parent width and wrap-content height, so the dialog spans the screen
        // width and sits at the bottom.
        window.setLayout(-1, -2);
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Feature 1 is Window.FEATURE_NO_TITLE. Back presses and outside taps dismiss the dialog
        // without calling the listener.
        Dialog dialog = new Dialog(getActivity(), R.style.AppFullScreenDialog_SystemUI);
        dialog.requestWindowFeature(1);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(createContentView(getActivity(), this.selectedTime));
        return dialog;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Context context = getContext();
        // Keeps the host activity's soft keyboard hidden; keyboard mode opens it explicitly for
        // the hour field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
