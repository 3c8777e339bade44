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

public class DatePickerFactory {
    public static DateTimePickerDialog buildDialog(Context ctx, FragmentManager fragmentManager, PickerType pickerType, String title, long millis, TimeSelectionListener listener) {
        DateTimePickerDialog picker = new DateTimePickerDialog.Builder().setCallback(new OnDateSetListener() {
            @Override
            public void onDateSet(DateTimePickerDialog dialog, long millis) {
                if (listener != null)
                    listener.onTimeSelected(millis);
            }
        })
                .setPositiveText(ctx.getResources().getString(2131886796))
                .setNegativeText(ctx.getString(2131886112))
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
                .setSelectedColor(ctx.getResources().getColor(2131099706))
                .setType(pickerType)
                .setPastMonthDayColor(ctx.getResources().getColor(2131100603))
                .setCurrentMonthDayColor(ctx.getResources().getColor(2131100604))
                .setDayTextSize((int) ctx.getResources().getDimension(2131165776))
                .setConfirmText(ctx.getString(2131886757))
                .setInputModeText(ctx.getString(2131886809))
                .setApplyText(ctx.getString(2131886758))
                .setButtonBackground(2131231076)
                .setTypeface(TypefaceCache.getInstance().getBoldTypeface(ctx))
                .setDoneText(ctx.getString(2131886700))
                .build();

        try {
            picker.show(fragmentManager, StringDecoder.decode("", ""));
        } catch (Exception e) {
            // 표시 실패는 무시
        }

        return picker;
    }

    public static TimePickerDialog buildTimePicker(FragmentActivity context, long millis, final TimeSelectionListener listener) {
        final Calendar cal = DateTimeUtils.newCalendar();
        cal.setTimeInMillis(millis);
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.show(context.getSupportFragmentManager(), millis).setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(long millis) {
                Calendar resultCal = DateTimeUtils.newCalendar();
                resultCal.setTimeInMillis(millis);
                cal.set(Calendar.HOUR_OF_DAY, resultCal.get(Calendar.HOUR_OF_DAY));
                cal.set(Calendar.MINUTE, resultCal.get(Calendar.MINUTE));
                if (listener != null)
                    listener.onTimeSelected(cal.getTimeInMillis());
            }
        });
        return dialog;
    }

    public static DateTimePickerDialog showTimePicker(FragmentActivity context, long defaultTime, TimeSelectionListener listener) {
        return buildDialog(context, context.getSupportFragmentManager(), PickerType.TIME, context.getString(2131886712), defaultTime, listener);
    }

    public static DateTimePickerDialog showDatePicker(FragmentActivity context, long defaultTime, TimeSelectionListener listener) {
        return buildDialog(context, context.getSupportFragmentManager(), PickerType.DATE, context.getString(2131886712), defaultTime, listener);
    }

    public interface TimeSelectionListener {
        void onTimeSelected(long millis);
    }
}
