/*
 * Lets the user view or edit an event that has only a type and a time, inside the dialog frame of
 * EventDialogActivity. launchNew builds a new event from a type and a date and hands it to
 * launchForResult, which passes it as an extra with request code 299. setupContent reads the event
 * back, shows its type title and shows its time. Time changes come from a picker and are written
 * into the same eventVo, which hasEvent and getEvent expose to the base class. Across recreation
 * the event, including the current note text, is saved to the instance state and read back.
 */
package simple.babytracker.newbornfeeding.babycare.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.babycare.BabyEventUtils;
import app.text.StringDecoder;
import app.util.AppUtils;
import app.util.DateTimeUtils;
import app.util.DatePickerFactory;

import java.util.Date;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.dialog.selectvalue.TimePickerDialog;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.OnlyTimeBabyEventVo;

public class OnlyTimeDialogActivity extends EventDialogActivity implements View.OnClickListener {

    /**
     * The event being edited, changed in place by the time picker and by note saving.
     */
    private OnlyTimeBabyEventVo eventVo;
    private TextView timeView;
    private TextView typeView;
    private TimePickerDialog pickerHandle;
    
    public static void launchNew(Activity context, int type, Date date) {
        // The event time comes from DateTimeUtils.combineDateAndTime applied to the given date and
        // the current moment.
        OnlyTimeBabyEventVo event = new OnlyTimeBabyEventVo(type, DateTimeUtils.combineDateAndTime(date, /* time= */ new Date()).getTime());
        launchForResult(context, event, false);
    }
    
    public static void launchForResult(Activity activity, OnlyTimeBabyEventVo event, boolean readOnly) {
        Intent intent = new Intent(activity, OnlyTimeDialogActivity.class);
        intent.putExtra(StringDecoder.decode("", ""), event);
        intent.putExtra(StringDecoder.decode("", ""), readOnly);
        // Request code 299 lets the caller tell this dialog's result apart in onActivityResult.
        activity.startActivityForResult(intent, 299);
        activity.overridePendingTransition(0, 0);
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
        return R.layout.dialog_activity_only_time;
    }

    @Override
    public float getDefaultRatio() {
        // The base ratio of 0.45 goes through computeScreenRatio before it is used as the default.
        return computeScreenRatio(this, /* baseRatio= */ 0.45f);
    }

    @Override
    public void setupContent() {
        eventVo = getIntent().getParcelableExtra(StringDecoder.decode("", ""));
        // With no event in the intent, the dialog closes with a false result before any view is
        // touched.
        if (eventVo == null) {
            closeWithResult(false);
            return;
        }
        if (eventVo == null) {
            closeWithResult(false);
            return;
        }
        // findContentViews must already have set timeView and typeView, or these calls fail.
        timeView.setOnClickListener(this);
        typeView.setText(BabyEventUtils.getTitleRes(eventVo.eventType));
        refreshViews();
    }

    @Override
    public void findContentViews(View dialog) {
        timeView = dialog.findViewById(R.id.EventTime);
        typeView = dialog.findViewById(R.id.eventTitle);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.EventTime) {
            if (eventVo == null) return;
            // Any open picker is dismissed before a new one is built, so only one is shown at a
            // time.
            AppUtils.dismissFragment(pickerHandle);
            pickerHandle = DatePickerFactory.buildTimePicker(this, eventVo.eventTime, new DatePickerFactory.TimeSelectionListener() {
                @Override
                public void onTimeSelected(long time) {
                    // The picked time goes straight into the event, and only the time label is
                    // redrawn.
                    eventVo.eventTime = time;
                    refreshEventTime();
                }
            });
        }
    }

    private void refreshEventTime() {
        if (eventVo == null) return;
        // The time is formatted with the pattern from DateTimeUtils.getTimeFormat.
        timeView.setText(DateTimeUtils.getTimeFormat(this).format(new Date(eventVo.eventTime)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A picker that is still open is dismissed when the activity is destroyed.
        AppUtils.dismissFragment(pickerHandle);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (eventVo == null) return;
            final String note = getNoteText();
            // The note is kept in the view until now, so it is copied into the event first so that
            // the saved copy holds both the edited time and the note.
            eventVo.note = note;
            outState.putParcelable(StringDecoder.decode("", ""), eventVo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored copy replaces the one read from the intent, which keeps edits made before
        // recreation.
        eventVo = savedInstanceState.getParcelable(StringDecoder.decode("", ""));
        if (eventVo == null) {
            closeWithResult(false);
            return;
        }
        refreshViews();
    }

    /**
     * Needs a non-null eventVo, because the note is read from it directly.
     */
    public void refreshViews() {
        refreshEventTime();
        setNoteText(eventVo.note);
    }

    public String getPageName() {
        return StringDecoder.decode("", "");
    }
}
