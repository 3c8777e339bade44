/*
 * Shows and edits one weight, height, head circumference or temperature event in a dialog-styled
 * activity. startNewEvent builds a new event, or a caller passes an existing one to launch, which
 * puts it in the intent and starts this activity for a result. setupContent reads the event back,
 * picks the title for its type, wires the time and value fields and fills the views. Tapping a
 * field opens a picker whose callback writes into the shared eventVo and redraws only that text.
 * The event and its current note are kept across recreation through the saved-instance bundle.
 */
package simple.babytracker.newbornfeeding.babycare.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.babycare.BabyEventUtils;
import app.security2.IntegrityGuard;
import app.text.StringDecoder;
import app.util.AppUtils;
import app.util.BabyEventDefaults;
import app.util.DateTimeUtils;
import app.util.DatePickerFactory;
import app.util.UnitUtils;

import java.util.Date;

import app.security.AntiTamper;
import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.dialog.selectvalue.LengthPickerFragment;
import simple.babytracker.newbornfeeding.babycare.dialog.selectvalue.OneDecimalPickerFragment;
import simple.babytracker.newbornfeeding.babycare.dialog.selectvalue.SelectValueDialog2;
import simple.babytracker.newbornfeeding.babycare.dialog.selectvalue.TimePickerDialog;
import simple.babytracker.newbornfeeding.babycare.dialog.selectvalue.TwoDecimalPickerFragment;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.WHHTBabyEventVo;

public class WHHTDialogActivity extends EventDialogActivity
        implements View.OnClickListener {
    private TextView titleView;
    private TextView typeView;
    private TextView timeView;
    private TextView valueView;
    /**
     * The event being edited; all picker callbacks and text updates read or write it, and most
     * handlers return early while it is null.
     */
    private WHHTBabyEventVo eventVo;
    /**
     * Kept so a later tap or onDestroy can dismiss the picker that is already showing before a new
     * one replaces the reference.
     */
    private SelectValueDialog2 valuePicker;
    private TimePickerDialog timePicker;

    /**
     * Picks the unit helpers by event type: 15 is formatted as weight, 16 and 17 as length, 18 as
     * temperature; any other type leaves txt empty, so the field is blanked.
     */
    private void updateValueText() {
        if (eventVo == null) {
            return;
        }
        String txt = "";
        switch (eventVo.eventType) {
            case 15:
                txt = (UnitUtils.formatWeight(this, eventVo.value) + " " + UnitUtils.getWeightUnit(this));
                break;
            case 16:
            case 17:
                txt = UnitUtils.formatLength(this, eventVo.value) + " "
                        + UnitUtils.getLengthUnit(this);
                break;
            case 18:
                txt = UnitUtils.formatTemperature(this, eventVo.value) + " " + UnitUtils.getTemperatureUnit(this);
                break;
        }
        valueView.setText(txt);
    }

    private void updateTimeText() {
        if (eventVo == null) {
            return;
        }
        // Uses a date-only format, so the time of day in eventTime is not shown here.
        timeView.setText(DateTimeUtils.getDateOnlyFormat(this).format(new Date(eventVo.eventTime)));
    }


    /**
     * Combines defaultDate with the current moment through DateTimeUtils, lets
     * BabyEventDefaults.applyDefaults fill the new event, then opens it editable (readOnly false).
     */
    public static void startNewEvent(Activity activity, int eventType, Date defaultDate) {
        WHHTBabyEventVo eventVo = new WHHTBabyEventVo(eventType, DateTimeUtils.combineDateAndTime(defaultDate
                , new Date()).getTime());
        BabyEventDefaults.applyDefaults(activity, eventVo);
        launch(activity, eventVo, false);
    }

    /**
     * The event and the read-only flag travel as intent extras; setupContent reads the event back.
     * The caller gets the result under request code 299, and overridePendingTransition(0, 0) turns
     * off the opening animation.
     */
    public static void launch(Activity from, WHHTBabyEventVo vo, boolean readOnly) {
        Intent intent = new Intent(from, WHHTDialogActivity.class);
        intent.putExtra(StringDecoder.decode("", ""), vo);
        intent.putExtra(StringDecoder.decode("", ""), readOnly);
        from.startActivityForResult(intent, 299);
        from.overridePendingTransition(0, 0);
    }

    @Override
    public boolean hasEvent() {
        return true;
    }

    @Override
    public BabyEventDocument getEvent() {
        return eventVo;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.content_whht_dialog;
    }

    @Override
    public float getDefaultRatio() {
        // Passes 0.55 to the base class's computeScreenRatio to get this dialog's default ratio.
        return computeScreenRatio(this, .55f);
    }

    public String getAnalyticsName() {
        return StringDecoder.decode("", "");
    }

    @Override
    public void setupContent() {
        Intent intent = getIntent();
        // A missing event extra closes the dialog with an unsuccessful result; the return is
        // needed because every line below dereferences eventVo.
        eventVo = intent.getParcelableExtra(StringDecoder.decode("", ""));
        if (eventVo == null) {
            closeWithResult(false);
            return;
        }
        // The header is chosen per type; a type outside 15 to 18 keeps whatever title the layout
        // already shows.
        if (eventVo.eventType == 17) {
            titleView.setText(getString(R.string.title_circumference));
        } else if (eventVo.eventType == 18) {
            titleView.setText(getString(R.string.title_temperature));
        } else if (eventVo.eventType == 15) {
            titleView.setText(getString(R.string.title_weight));
        } else if (eventVo.eventType == 16) {
            titleView.setText(getString(R.string.title_height));
        }

        typeView.setText(BabyEventUtils.getTitleRes(eventVo.eventType));

        timeView.setOnClickListener(this);
        valueView.setOnClickListener(this);

        // Fills the time, value and note from the event, then updates the action state.
        refreshViews();
    }

    @Override
    public void saveAndClose() {
        // The base class saves first; the saved event then goes to
        // BabyEventDefaults.rememberEvent, the same helper class that seeds new events in
        // startNewEvent.
        super.saveAndClose();
        BabyEventDefaults.rememberEvent(this, getEvent());
    }

    @Override
    public void findContentViews(View view) {
        valueView = view.findViewById(R.id.value_weight_height);
        timeView = view.findViewById(R.id.time);
        typeView = view.findViewById(R.id.type_weight_height);
        titleView = view.findViewById(R.id.title_view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.value_weight_height:
                if (eventVo == null) {
                    return;
                }
                // Dismisses any value picker still showing before the field is overwritten;
                // otherwise the old dialog would stay open with nothing pointing at it.
                AppUtils.dismissFragment(valuePicker);
                // Each type gets its own picker: type 15 uses a two-decimal picker, 16 and 17
                // share the length picker, and 18 uses a one-decimal picker. Each picker starts
                // from the current value.
                switch (eventVo.eventType) {
                    case 15:
                        valuePicker = new TwoDecimalPickerFragment();
                        valuePicker.setValueListener(new SelectValueDialog2
                                .OnValueSelectedListener() {
                            @Override
                            public void onValueSelected(float value) {
                                // The callback runs later, when the user confirms, so it checks
                                // eventVo again before writing the picked value and redrawing only
                                // the value text.
                                if (eventVo == null) {
                                    return;
                                }
                                eventVo.value = value;
                                updateValueText();
                            }
                        });
                        valuePicker.showDialog(getSupportFragmentManager(), getString(R.string.set_weight)
                                , getString(R.string.hint_weight), eventVo.value);
                        break;
                    case 17:
                    case 16:
                        // One branch serves both length types: 17 selects the head-circumference
                        // title and hint, 16 the height ones.
                        String title = getString(eventVo.eventType == 17 ?
                                R.string.set_head_circumference : R.string.set_height);
                        String hints = getString(eventVo.eventType == 17 ?
                                R.string.hint_head_circumference : R.string.hint_height);
                        valuePicker = new LengthPickerFragment();
                        valuePicker.setValueListener(new SelectValueDialog2
                                .OnValueSelectedListener() {
                            @Override
                            public void onValueSelected(float value) {
                                if (eventVo == null) {
                                    return;
                                }
                                eventVo.value = value;
                                updateValueText();
                            }
                        });
                        valuePicker.showDialog(getSupportFragmentManager(), title, hints,
                                eventVo.value);
                        break;
                    case 18:
                        valuePicker = new OneDecimalPickerFragment();
                        valuePicker.setValueListener(new SelectValueDialog2
                                .OnValueSelectedListener() {
                            @Override
                            public void onValueSelected(float value) {
                                if (eventVo == null) {
                                    return;
                                }
                                eventVo.value = value;
                                updateValueText();
                            }
                        });
                        valuePicker.showDialog(getSupportFragmentManager(), getString(R.string.set_temperature),
                                getString(R.string.hint_temperature),
                                eventVo.value);
                        break;
                }
                break;
            case R.id.time:
                if (eventVo == null) {
                    return;
                }
                AppUtils.dismissFragment(timePicker);
                // The picker starts from the current eventTime; its callback stores the chosen
                // timestamp and redraws only the date text.
                timePicker = DatePickerFactory.buildTimePicker(this, eventVo.eventTime,
                        new DatePickerFactory.TimeSelectionListener() {
                            @Override
                            public void onTimeSelected(long time) {
                                eventVo.eventTime = time;
                                updateTimeText();
                            }
                        });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both integrity checks run right after base setup, on every creation, including
        // recreation.
        IntegrityGuard.verify(this);
        AntiTamper.verify(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both pickers are dismissed when the activity goes away; either may never have been
        // opened.
        AppUtils.dismissFragment(timePicker);
        AppUtils.dismissFragment(valuePicker);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Replaces the intent's event with the saved copy, which carries earlier edits and the
        // note captured in onSaveInstanceState; if no copy is found, the dialog closes.
        eventVo = savedInstanceState.getParcelable(StringDecoder.decode("", ""));
        if (eventVo == null) {
            closeWithResult(false);
            return;
        }
        refreshViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (eventVo == null) {
                return;
            }
            // Copies the live note text into the event before it is parceled, so an unsaved note
            // survives recreation; any exception is caught and printed.
            eventVo.note = getNoteText();
            outState.putParcelable(StringDecoder.decode("", ""), eventVo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws everything from eventVo, which must be non-null because setNoteText reads
     * eventVo.note; both callers check for null first.
     */
    public void refreshViews() {
        updateTimeText();
        updateValueText();
        setNoteText(eventVo.note);
        updateActionState();
    }
}
