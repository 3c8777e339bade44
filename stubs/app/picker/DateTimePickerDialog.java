// Stand-in for the date/time picker dialog library the app was built with (not served): a
// DialogFragment built through a Builder, showing the platform date and time pickers set to the
// current moment and kept between the min and max moments; on the positive button it hands the
// picked moment to the OnDateSetListener. Both picker types show the date and the time of day
// (the app picks birthdays, reminder times and sleep moments with them).
package app.picker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import app.picker.listener.OnDateSetListener;
import app.picker.type.PickerType;

public class DateTimePickerDialog extends DialogFragment {

    private OnDateSetListener callback;
    private String title;
    private String positiveText;
    private String negativeText;
    private long minMillis = Long.MIN_VALUE;
    private long maxMillis = Long.MAX_VALUE;
    private long currentMillis = System.currentTimeMillis();
    private int selectedColor;
    private Typeface typeface;
    private DatePicker datePicker;
    private TimePicker timePicker;

    public DateTimePickerDialog() {
    }

    // The moment shown by the pickers, kept between the min and max moments.
    private long getPickedMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentMillis);
        if (datePicker != null) {
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
        if (timePicker != null) {
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            calendar.set(Calendar.MINUTE, timePicker.getMinute());
        }
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return Math.max(minMillis, Math.min(maxMillis, calendar.getTimeInMillis()));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentMillis);
        datePicker = new DatePicker(requireContext());
        if (minMillis != Long.MIN_VALUE) {
            datePicker.setMinDate(minMillis);
        }
        if (maxMillis != Long.MAX_VALUE) {
            datePicker.setMaxDate(maxMillis);
        }
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker = new TimePicker(requireContext());
        timePicker.setIs24HourView(DateFormat.is24HourFormat(requireContext()));
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        content.addView(datePicker);
        content.addView(timePicker);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setView(content)
                .setPositiveButton(TextUtils.isEmpty(positiveText) ? getString(android.R.string.ok) : positiveText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (callback != null) {
                                    callback.onDateSet(DateTimePickerDialog.this, getPickedMillis());
                                }
                            }
                        })
                .setNegativeButton(TextUtils.isEmpty(negativeText) ? getString(android.R.string.cancel) : negativeText, null);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        final AlertDialog dialog = builder.create();
        if (selectedColor != 0) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (positive != null) {
                        positive.setTextColor(selectedColor);
                        if (typeface != null) {
                            positive.setTypeface(typeface);
                        }
                    }
                }
            });
        }
        return dialog;
    }

    public static class Builder {
        private final DateTimePickerDialog dialog = new DateTimePickerDialog();

        public Builder setCallback(OnDateSetListener callback) {
            dialog.callback = callback;
            return this;
        }

        public Builder setPositiveText(String text) {
            dialog.positiveText = text;
            return this;
        }

        public Builder setNegativeText(String text) {
            dialog.negativeText = text;
            return this;
        }

        public Builder setTitle(String text) {
            dialog.title = text;
            return this;
        }

        public Builder setMinMillis(long millis) {
            dialog.minMillis = millis;
            return this;
        }

        public Builder setMaxMillis(long millis) {
            dialog.maxMillis = millis;
            return this;
        }

        public Builder setCurrentMillis(long millis) {
            dialog.currentMillis = millis;
            return this;
        }

        public Builder setSelectedColor(int color) {
            dialog.selectedColor = color;
            return this;
        }

        public Builder setTypeface(Typeface typeface) {
            dialog.typeface = typeface;
            return this;
        }

        // The library's picker type, wheel titles, day colours, input mode and button look: the
        // stand-in always shows the platform date and time pickers and buttons, so these options
        // change nothing.
        public Builder setType(PickerType type) {
            return this;
        }

        public Builder setFirstTitle(String text) {
            return this;
        }

        public Builder setSecondTitle(String text) {
            return this;
        }

        public Builder setThirdTitle(String text) {
            return this;
        }

        public Builder setDurationTitle(String text) {
            return this;
        }

        public Builder setTitlesHidden(boolean hidden) {
            return this;
        }

        public Builder setPastMonthDayColor(int color) {
            return this;
        }

        public Builder setCurrentMonthDayColor(int color) {
            return this;
        }

        public Builder setDayTextSize(float size) {
            return this;
        }

        public Builder setConfirmText(String text) {
            return this;
        }

        public Builder setInputModeText(String text) {
            return this;
        }

        public Builder setApplyText(String text) {
            return this;
        }

        public Builder setButtonBackground(int resId) {
            return this;
        }

        public Builder setDoneText(String text) {
            return this;
        }

        public DateTimePickerDialog build() {
            return dialog;
        }
    }
}
