/*
 * Builds date and time pickers, shows them at once and passes the chosen instant in epoch
 * milliseconds back through TimeSelectionListener. buildDialog sets up a DateTimePickerDialog from
 * app resources and shows it. showTimePicker and showDatePicker only choose the picker type and
 * the activity's support fragment manager before calling buildDialog. buildTimePicker uses a
 * separate TimePickerDialog and merges the picked hour and minute into the starting date. Each
 * method returns a dialog it has already shown.
 */
package app.util;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.picker.DateTimePickerDialog;
import app.picker.listener.OnDateSetListener;
import app.picker.type.PickerType;
import app.text.StringDecoder;

import java.util.Calendar;

import simple.babytracker.newbornfeeding.babycare.dialog.selectvalue.TimePickerDialog;
import simple.babytracker.newbornfeeding.babycare.R;

public class DatePickerFactory {
    /**
     * The selectable range is centred on the clock at the moment of this call, not on millis, so
     * two dialogs built at different times get slightly different bounds.
     */
    public static DateTimePickerDialog buildDialog(Context ctx, FragmentManager fragmentManager, PickerType pickerType, String title, long millis, TimeSelectionListener listener) {
        DateTimePickerDialog picker = new DateTimePickerDialog.Builder().setCallback(new OnDateSetListener() {
            @Override
            public void onDateSet(DateTimePickerDialog dialog, long millis) {
                // The picked value is forwarded unchanged, and a null listener turns a selection
                // into a no-op.
                if (listener != null)
                    listener.onTimeSelected(millis);
            }
        })
                .setPositiveText(ctx.getResources().getString(R.string.ok))
                .setNegativeText(ctx.getString(R.string.cancel))
                .setTitle(title)
                .setFirstTitle("")
                .setSecondTitle("")
                .setThirdTitle("")
                .setDurationTitle("")
                .setTitlesHidden(true)
                // 현재 기준 앞뒤 40년(365일 기준) 범위
                .setMinMillis(System.currentTimeMillis() - 1261440000000L)
                .setMaxMillis(System.currentTimeMillis() + 1261440000000L)
                .setCurrentMillis(millis)
                .setSelectedColor(ctx.getResources().getColor(R.color.picker_selected))
                .setType(pickerType)
                .setPastMonthDayColor(ctx.getResources().getColor(R.color.picker_past_month_day))
                .setCurrentMonthDayColor(ctx.getResources().getColor(R.color.picker_current_month_day))
                .setDayTextSize((int) ctx.getResources().getDimension(R.dimen.picker_day_text_size))
                .setConfirmText(ctx.getString(R.string.today))
                .setInputModeText(ctx.getString(R.string.input_mode))
                .setApplyText(ctx.getString(R.string.apply))
                .setButtonBackground(R.drawable.bg_picker_button)
                .setTypeface(TypefaceCache.getInstance().getBoldTypeface(ctx))
                .setDoneText(ctx.getString(R.string.save))
                .build();

        // A failure to show is swallowed here, so the caller still gets the built dialog back even
        // though it may not be on screen.
        try {
            picker.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            // 표시 실패는 무시
        }

        return picker;
    }

    /**
     * cal holds the starting date. The time-set listener is attached to whatever show returns,
     * after the dialog has already been shown.
     */
    public static TimePickerDialog buildTimePicker(FragmentActivity context, long millis, final TimeSelectionListener listener) {
        final Calendar cal = DateTimeUtils.newCalendar();
        cal.setTimeInMillis(millis);
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.show(context.getSupportFragmentManager(), millis).setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(long millis) {
                // Only hour and minute are taken from the picked instant, so the day, seconds and
                // milliseconds of the starting value survive. For example, a start of 08:15:30
                // with 21:40 picked gives 21:40:30 on the same day.
                Calendar resultCal = DateTimeUtils.newCalendar();
                resultCal.setTimeInMillis(millis);
                // cal is captured once per dialog and changed in place, so a second selection in
                // the same dialog builds on the calendar the first one left.
                cal.set(Calendar.HOUR_OF_DAY, resultCal.get(Calendar.HOUR_OF_DAY));
                cal.set(Calendar.MINUTE, resultCal.get(Calendar.MINUTE));
                if (listener != null)
                    listener.onTimeSelected(cal.getTimeInMillis());
            }
        });
        return dialog;
    }

    public static DateTimePickerDialog showTimePicker(FragmentActivity context, long defaultTime, TimeSelectionListener listener) {
        // Time mode of buildDialog, shown through the activity's support fragment manager and
        // starting at defaultTime.
        return buildDialog(context, context.getSupportFragmentManager(), PickerType.TIME, context.getString(R.string.select_time), defaultTime, listener);
    }

    public static DateTimePickerDialog showDatePicker(FragmentActivity context, long defaultTime, TimeSelectionListener listener) {
        // Same as showTimePicker except that the picker type is DATE.
        return buildDialog(context, context.getSupportFragmentManager(), PickerType.DATE, context.getString(R.string.select_time), defaultTime, listener);
    }

    public interface TimeSelectionListener {
        void onTimeSelected(long millis);
    }
}
