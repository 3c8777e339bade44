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
    public int hour;
    public int minute;
    private boolean inputMode;
    private DialogInterface.OnDismissListener dismissListener;
    private boolean is24Hour;
    private ImageView modeToggle;
    public int valueType;
    private View confirmButton;
    private boolean shown;
    private Calendar calendar;
    private int amPmValue;
    private long selectedTime;

    public interface OnTimeSetListener {
        void onTimeSet(long j);
    }

    public  TimePickerDialog() {
        this.hour = 0;
        this.minute = 0;
        this.valueType = 0;
    }

    private void bindTime(long j) {
        StringBuilder sb;
        String str;
        this.calendar = DateTimeUtils.newCalendar();
        this.calendar.setTimeInMillis(j);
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
            StringBuilder sb2 = new StringBuilder();
            sb2.append(StringDecoder.decode("", ""));
            sb2.append(this.minute);
            str = sb2.toString();
        } else {
            StringBuilder sb3 = new StringBuilder();
            sb3.append(this.minute);
            sb3.append("");
            str = sb3.toString();
        }
        setMinuteText(str);
        setPickerValue(this.minutePicker, this.minute);
        loadAmPmLabels();
        this.inputMode = FlagPrefs.getInt(getContext(), StringDecoder.decode("", ""), 0) == 1;
        updateInputMode();
        updateModeLabel();
    }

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
        if (this.is24Hour) {
            this.calendar.set(Calendar.HOUR_OF_DAY, this.hour);
        } else {
            Calendar calendar = this.calendar;
            int i2 = this.hour;
            // 12 o'clock is stored as hour 0 of the AM/PM half
            calendar.set(Calendar.HOUR, i2 == 12 ? 0 : i2);
            this.calendar.set(9, this.amPmValue);
        }
        this.calendar.set(Calendar.MINUTE, this.minute);
        this.calendar.set(Calendar.SECOND, 0);
        this.calendar.set(Calendar.MILLISECOND, 0);
        OnTimeSetListener onTimeSetListener = this.listener;
        if (onTimeSetListener != null) {
            onTimeSetListener.onTimeSet(this.calendar.getTimeInMillis());
        }
    }

    private void setTextSafely(String str, EditText editText) {
        if (editText != null) {
            try {
                if (TextUtils.isEmpty(str)) {
                    str = "";
                }
                editText.setText(str);
                editText.setSelection(editText.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setAmPm(int i) {
        this.amPmValue = i;
        if (i == 0) {
            this.amLabel.setSelected(true);
            this.pmLabel.setSelected(false);
        } else {
            this.amLabel.setSelected(false);
            this.pmLabel.setSelected(true);
        }
        if (!this.is24Hour) {
            this.amPmPicker.setValue(i);
        }
    }

    private void setAmPmVisible(boolean z) {
        int i = 0;
        this.amPmPicker.setVisibility(z ? 0 : 8);
        this.amLabel.setVisibility(z ? 0 : 8);
        TextView textView = this.pmLabel;
        if (!z) {
            i = 8;
        }
        textView.setVisibility(i);
    }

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

    private void validateHour(int i) {
        if (i > this.hourPicker.getMaxValue() || i < this.hourPicker.getMinValue()) {
            this.errorText.setText(getString(R.string.input_error_hour, StringDecoder.decode("", "") + this.hourPicker.getMinValue() + StringDecoder.decode("", "") + this.hourPicker.getMaxValue() + StringDecoder.decode("", "")));
            this.errorText.setVisibility(View.VISIBLE);
            this.confirmButton.setEnabled(false);
            return;
        }
        this.errorText.setVisibility(View.INVISIBLE);
        this.confirmButton.setEnabled(true);
    }

    // Rewrites typed text so that it stays within the picker's range
    private void parseInput(String str, int i, int i2, EditText editText) {
        String charSequence;
        try {
            if (!TextUtils.isEmpty(str)) {
                String str2 = str;
                int length = str.length();
                if (str.length() >= 3) {
                    str2 = str.substring(1, 3);
                }
                int parseInt = Integer.parseInt(str2);
                if (parseInt < i) {
                    if (i < 10) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(StringDecoder.decode("", ""));
                        sb.append(i);
                        charSequence = sb.toString();
                    } else {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(i);
                        sb2.append("");
                        charSequence = sb2.toString();
                    }
                    setTextSafely(charSequence, editText);
                } else if (parseInt <= i2) {
                    if (length >= 3) {
                        if (parseInt == 0) {
                            charSequence = StringDecoder.decode("", "");
                        } else {
                            StringBuilder sb3 = new StringBuilder();
                            sb3.append("");
                            sb3.append(parseInt);
                            charSequence = sb3.toString();
                        }
                        setTextSafely(charSequence, editText);
                    }
                } else {
                    StringBuilder sb4 = new StringBuilder();
                    sb4.append(StringDecoder.decode("", ""));
                    sb4.append(parseInt % 10);
                    setTextSafely(sb4.toString(), editText);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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

    private View createContentView(Context context, long j) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_time_picker, null);
        bindViews(inflate);
        bindTime(j);
        bindListeners(inflate);
        return inflate;
    }

    private void loadAmPmLabels() {
        this.amPmLabels = DateTimeUtils.getDayHourLabels(getContext());
        this.amLabel.setText(this.amPmLabels[0]);
        this.pmLabel.setText(this.amPmLabels[1]);
        updateAmPmPicker();
    }

    private void updateAmPmPicker() {
        if (this.is24Hour) {
            setAmPmVisible(false);
            return;
        }
        setAmPmVisible(true);
        Calendar newCalendar =DateTimeUtils.newCalendar();
        newCalendar.setTimeInMillis(this.selectedTime);
        int i = newCalendar.get(9);
        this.amPmPicker.setDisplayedValues(this.amPmLabels);
        this.amPmPicker.setMinValue(0);
        this.amPmPicker.setMaxValue(1);
        setAmPm(i);
    }

    private void bindListeners(View view) {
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
        this.hourPicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override

            public void onValueChange(NumberPickerView numberPickerView, int i, int i2) {
                hour = hourPicker.getValue();
                hourInput.setText("" + hour);
            }
        });
        this.minutePicker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView numberPickerView, int i, int i2) {
                minute = minutePicker.getValue();
                minuteInput.setText("" + minute);
            }
        });
        this.modeToggle.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                inputMode = !inputMode;
                FlagPrefs.putInt(getContext(), StringDecoder.decode("", ""), inputMode ? 1 : 0);
                updateInputMode();
                updateModeLabel();
                if (!inputMode) {
                    errorText.setVisibility(View.INVISIBLE);
                    confirmButton.setEnabled(true);
                } else {
                    validateHour(hour);
                }
            }
        });
        this.hourInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    minute = TextUtils.isEmpty(editable.toString()) ? 0 : Integer.parseInt(editable.toString());
                    parseInput(editable.toString(), minutePicker.getMinValue(), minutePicker.getMaxValue(), minuteInput);
                    minutePicker.setValue(minute);
                    onTimeChanged();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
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

            public void onValueChange(NumberPickerView npv, int i, int i2) {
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

    protected void onTimeChanged() {
    }

    public void setPickerRange(NumberPickerView numberPickerView, int i, int i2) {
        setPickerRangeStep(numberPickerView, i, i2, 1);
    }

    public void setPickerRangeStep(NumberPickerView numberPickerView, int i, int i2, int i3) {
        int i4 = ((i2 - i) / i3) + 1;
        String[] strArr = new String[i4];
        for (int i5 = 0; i5 < i4; i5++) {
            int i6 = (i5 * i3) + i;
            strArr[i5] = i6 < 10 ? StringDecoder.decode("", "") + i6 : String.valueOf(i6);
        }
        numberPickerView.setMinValue(0);
        numberPickerView.setMaxValue(0);
        numberPickerView.setDisplayedValues(strArr);
        numberPickerView.setMinValue(i / i3);
        numberPickerView.setMaxValue(i2 / i3);
    }

    public void setHourText(String str) {
        setTextSafely(str, this.hourInput);
    }

    public void setOnTimeSetListener(OnTimeSetListener onTimeSetListener) {
        this.listener = onTimeSetListener;
    }

    public void setMinuteText(String str) {
        setTextSafely(str, this.minuteInput);
    }

    public void setPickerValue(NumberPickerView numberPickerView, int i) {
        setPickerValueScaled(numberPickerView, i, 1);
    }

    @Override
    public void onPause() {
        this.shown = false;
        clearInputFocus();
        super.onPause();
    }

    public void setPickerValueScaled(NumberPickerView numberPickerView, int i, int i2) {
        int minValue = numberPickerView.getMinValue();
        int maxValue = numberPickerView.getMaxValue();
        int i3 = i / i2;
        if (i3 < minValue) {
            numberPickerView.setValue(minValue);
        } else if (i3 > maxValue) {
            numberPickerView.setValue(maxValue);
        } else {
            numberPickerView.setValue(i3);
        }
    }

    public TimePickerDialog show(androidx.fragment.app.FragmentManager fragmentManager, long j) {
        this.selectedTime = j;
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
        window.setLayout(-1, -2);
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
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
        Context u = getContext();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
