/*
 * Guide step where the user sets the baby's birthday and, when the due switch is on, a due date,
 * both kept as millisecond timestamps on the BabyVo returned by getBabyVo(). bindViews must run
 * before initViews and refreshUi, because both use the view fields it fills. Row clicks open a
 * picker whose callback writes the chosen time into the BabyVo and then reformats the matching
 * text. Until the user picks a due date explicitly, every birthday choice is copied into the due
 * date as well. The step never blocks: isLastStep only logs and returns true.
 */
package app.analysis;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.text.DateFormat;
import java.util.Calendar;

import app.text.StringDecoder;
import app.util.BabyEventLogger;
import app.util.DatePickerFactory;
import app.util.DateTimeUtils;
import app.util.LocaleUtils;

import simple.babytracker.newbornfeeding.babycare.R;

public class BabyDatesFragment extends BaseGuideFragment implements View.OnClickListener {
    private TextView summaryText;
    private TextView dueDateText;
    private TextView birthdayText;
    private LinearLayout birthdayLayout;
    private LinearLayout babyDueLayout;
    private LinearLayout dueDateLayout;
    private SwitchCompat babyDueSwitch;
    /**
     * Set only by the due-date picker and never cleared in this class, so after one explicit due
     * date, later birthday picks no longer overwrite it for the life of this fragment.
     */
    private boolean dueDateEdited = false;

    /**
     * Needs the activity for locale and format, hence the isAdded guard; the stored millis go
     * through a Calendar to a Date and are shown in the locale's full date style.
     */
    private void updateDueDateText() {
        if (!isAdded()) {
            return;
        }

        Calendar calendar = DateTimeUtils.newCalendar();
        calendar.setTimeInMillis(getBabyVo().babyDueDate);
        DateFormat dateFormat = LocaleUtils.getFullDateFormat(getActivity(),
                LocaleUtils.getCurrentLocale(getActivity()));
        dueDateText.setText(dateFormat.format(calendar.getTime()));
    }

    private void updateBirthdayText() {
        if (!isAdded()) {
            return;
        }

        Calendar calendar = DateTimeUtils.newCalendar();
        calendar.setTimeInMillis(getBabyVo().birthdayDate);
        DateFormat dateFormat = LocaleUtils.getFullDateFormat(getActivity(),
                LocaleUtils.getCurrentLocale(getActivity()));
        birthdayText.setText(dateFormat.format(calendar.getTime()));
    }

    /**
     * The dialog opens on the stored due date; DatePickerDialog and Calendar both count months
     * from zero, so March is 2 on both sides and the value passes through unchanged.
     */
    private void showDueDatePicker() {
        Calendar cal = DateTimeUtils.newCalendar();
        cal.setTimeInMillis(getBabyVo().babyDueDate);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Set first so that later birthday picks leave this explicit due date alone.
                dueDateEdited = true;
                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                Calendar calendar = DateTimeUtils.newCalendar();
                // Only year, month and day are set; the other fields keep whatever newCalendar
                // gave them.
                calendar.set(year, month, dayOfMonth);
                getBabyVo().babyDueDate = calendar.getTimeInMillis();
                updateDueDateText();
            }
        }, cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void showBirthdayPicker() {
        if (!isAdded()) {
            return;
        }

        // The picker starts from the stored birthday and reports the chosen moment as epoch
        // millis.
        DatePickerFactory.showTimePicker(getActivity(),
                getBabyVo().birthdayDate, new DatePickerFactory.TimeSelectionListener() {
            @Override
            public void onTimeSelected(long timeInMillis) {
                getBabyVo().birthdayDate = timeInMillis;
                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));

                // The due date follows the birthday until the user picks one explicitly.
                if (!dueDateEdited) {
                    getBabyVo().babyDueDate = getBabyVo().birthdayDate;
                    updateDueDateText();
                }

                updateBirthdayText();
            }
        });
    }

    /**
     * Each cast must match the view type declared in the layout, or a ClassCastException follows.
     */
    @Override
    public void bindViews() {
        babyDueLayout = (LinearLayout) findView(R.id.babyDueLayout);
        dueDateLayout = (LinearLayout) findView(R.id.dueDateLayout);
        dueDateText = (TextView) findView(R.id.dueDateText);
        babyDueSwitch = (SwitchCompat) findView(R.id.babyDueSwitch);
        summaryText = (TextView) findView(R.id.summaryText);
        birthdayText = (TextView) findView(R.id.birthdayText);
        birthdayLayout = (LinearLayout) findView(R.id.birthdayLayout);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragemnt_baby_dates;
    }

    public String getTitle() {
        return StringDecoder.decode("", "");
    }

    /**
     * Both rows share this fragment as click listener; onClick tells them apart by id.
     */
    @Override
    public void initViews() {
        birthdayLayout.setOnClickListener(this);
        dueDateLayout.setOnClickListener(this);
    }

    /**
     * Logs one of two labels depending on isBabyDue and always allows the guide to continue.
     */
    @Override
    public boolean isLastStep() {
        String description = getBabyVo().isBabyDue ? StringDecoder.decode("", "")
                : StringDecoder.decode("", "");
        BabyEventLogger.logLongMessage(requireContext(), StringDecoder.decode("", ""),
                description);
        return true;
    }

    /**
     * Can run more than once; each call replaces the switch listener and re-renders from the
     * BabyVo.
     */
    @Override
    public void refreshUi() {
        // Attached before setChecked below, so if the switch's state differs from isBabyDue that
        // call fires this listener, which writes back the same value and logs it.
        babyDueSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getBabyVo().isBabyDue = isChecked;
                BabyEventLogger.logLongMessage(getActivity(), StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") +
                                isChecked);
                // INVISIBLE rather than GONE keeps the due-date row's space, so the layout below
                // does not shift when toggled.
                babyDueLayout.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            }
        });

        babyDueLayout.setVisibility(getBabyVo().isBabyDue ? View.VISIBLE : View.INVISIBLE);
        babyDueSwitch.setChecked(getBabyVo().isBabyDue);
        updateBirthdayText();
        updateDueDateText();
        // The summary string is formatted with the baby's name as its argument.
        summaryText.setText(getString(R.string.baby_12_explain_something_value, getBabyVo().name));
    }

    @Override
    public void onClick(View v) {
        // Clicks from views other than the two rows are ignored.
        switch (v.getId()) {
            case R.id.birthdayLayout:
                showBirthdayPicker();
                break;

            case R.id.dueDateLayout:
                showDueDatePicker();
                break;
        }
    }
}
