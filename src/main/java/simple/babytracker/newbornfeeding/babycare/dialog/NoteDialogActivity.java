/*
 * Dialog screen for writing or editing a note event, driven by one NoteBabyEventVo held in
 * babyEvent. launch and launchNew pass the event as an Intent extra. setupContent reads it back,
 * and onRestoreInstanceState replaces it after recreation. The text box and time picker then edit
 * that same object, and getEvent hands it to the base class. The typed text is copied into
 * babyEvent.note only in onSaveInstanceState and saveAndClose, so the field can lag behind the
 * screen until then. Every handler that touches babyEvent returns early while it is null.
 */
package simple.babytracker.newbornfeeding.babycare.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.text.StringDecoder;

import java.util.Date;

import app.util.AppUtils;
import app.util.DateTimeUtils;
import app.util.DatePickerFactory;

import app.babycare.BabyRepository;
import app.babycare.Sentinels;


import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.activity.ReminderActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.selectvalue.TimePickerDialog;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.NoteBabyEventVo;

public class NoteDialogActivity extends EventDialogActivity implements View.OnClickListener {

    private EditText noteInput2;
    private View headerView;
    private TextView timeText;
    private View reminderView;
    private TimePickerDialog timePicker;

    private NoteBabyEventVo babyEvent;

    /**
     * Builds a new note stamped with the given date merged with the current moment by
     * DateTimeUtils.combineDateAndTime, and opens it as editable (isReadOnly false).
     */
    public static void launchNew(Activity activity, Date date) {
        Date now = new Date();
        date = DateTimeUtils.combineDateAndTime(date, now);
        NoteBabyEventVo vo = new NoteBabyEventVo(date.getTime());
        launch(activity, vo, false);
    }

    public static void launch(Activity activity, NoteBabyEventVo document, boolean isReadOnly) {
        Intent intent = new Intent(activity, NoteDialogActivity.class);
        intent.putExtra(StringDecoder.decode("", ""), document);
        intent.putExtra(StringDecoder.decode("", ""), isReadOnly);
        // The caller gets the outcome in onActivityResult under request code 299.
        // overridePendingTransition(0, 0) switches off the system window animation for the
        // opening.
        activity.startActivityForResult(intent, 299);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public boolean isNoteEnabled() {
        return false;
    }

    @Override
    public boolean hasEvent() {
        if (babyEvent == null) {
            return false;
        }
        // Only a non-empty text box makes this an event; a time on its own does not count.
        return !TextUtils.isEmpty(noteInput2.getText());
    }

    @Override
    public BabyEventDocument getEvent() {
        return babyEvent;
    }

    @Override
    public float getDefaultRatio() {
        return computeScreenRatio(this, 0.55f);
    }

    public String getScreenName() {
        return StringDecoder.decode("", "");
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.content_note_dialog;
    }

    @Override
    public void setupContent() {
        babyEvent = getIntent().getParcelableExtra(StringDecoder.decode("", ""));
        if (babyEvent == null) {
            closeWithResult(false);
            return;
        }
        // Posting to the scroll view defers the sizing until after layout, when getHeight and
        // headerView.getY hold measured values instead of zero.
        getScrollView().post(new Runnable() {
            @Override
            public void run() {
                int height = getScrollView().getHeight();
                float y = headerView.getY() +
                        getResources().getDimension(R.dimen.normal_spacing);
                // Example: a view height of 1200 with the header at 300 plus a spacing of 16 gives
                // dis 884, so the input's minimum height becomes 884 plus the very large spacing.
                // If the header sits at or below the bottom, dis is not positive and the minimum
                // height is left unchanged.
                float dis = height - y;
                if (dis > 0) {
                    noteInput2.setMinHeight((int) (dis + getResources()
                            .getDimension(R.dimen.very_very_large_spacing)));
                }
                // The text is set in a further post so it lands after the new minimum height is
                // applied, and only if an event is still held.
                noteInput2.post(new Runnable() {
                    @Override
                    public void run() {
                        if (babyEvent == null) {
                            return;
                        }
                        noteInput2.setText(babyEvent.note);
                    }
                });
            }
        });
        noteInput2.setHintTextColor(getResources().getColor(R.color.pale_grey));
        timeText.setOnClickListener(this);
        reminderView.setOnClickListener(this);
        updateTimeText();
        updateActionState();

        noteInput2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateActionState();
                // This only warns once the text passes 3000 characters; nothing is cut, so a
                // longer note still reaches babyEvent.note.
                if (s.length() > 3000) {
                    Toast.makeText(noteInput2.getContext(), getString(R.string.text_max_length,
                            StringDecoder.decode("", "")), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.dismissFragment(timePicker);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved copy replaces the event taken from the Intent, keeping the note and time the
        // user had edited. A missing value closes the dialog.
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
        // Any exception here is printed rather than thrown, so state saving cannot crash the
        // screen.
        try {
            if (babyEvent == null) {
                return;
            }
            // The live text is written into the event before parceling; otherwise typed text would
            // be lost on recreation.
            babyEvent.note = noteInput2.getText().toString();
            outState.putParcelable(StringDecoder.decode("", ""), babyEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshViews() {
        noteInput2.post(new Runnable() {
            @Override
            public void run() {
                if (babyEvent == null) {
                    return;
                }
                noteInput2.setText(babyEvent.note);
            }
        });
        updateTimeText();
        updateActionState();
    }

    @Override
    public void saveAndClose() {
        if (babyEvent == null) {
            return;
        }

        Sentinels.unsetValue = -1;
        // The note is copied before either branch so both branches see the current text.
        babyEvent.note = noteInput2.getText().toString();
        if (isReadOnly()) {
            BabyRepository.saveEventToCloud(NoteDialogActivity.this, babyEvent);
        } else {
            removeEvent();
        }
        closeWithResult(true);
    }

    @Override
    public void findContentViews(View view) {
        headerView = view.findViewById(R.id.headerView);
        noteInput2 = view.findViewById(R.id.noteInput2);
        timeText = view.findViewById(R.id.timeText);
        reminderView = view.findViewById(R.id.reminderView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.timeText) {
            if (babyEvent == null) {
                return;
            }
            // Any picker that is already open is dismissed first, so repeated taps never stack two
            // pickers.
            AppUtils.dismissFragment(timePicker);
            timePicker = DatePickerFactory.buildTimePicker(
                    this, babyEvent.eventTime, new DatePickerFactory.TimeSelectionListener() {
                        @Override
                        public void onTimeSelected(long newTimeMillis) {
                            // The picked time goes straight into babyEvent. Only the label is
                            // refreshed, because the time has no effect on hasEvent.
                            babyEvent.eventTime = newTimeMillis;
                            updateTimeText();
                        }
                    });
        } else if (v.getId() == R.id.reminderView) {
            ReminderActivity.launch(this);
        }
    }

    private void updateTimeText() {
        if (babyEvent == null) {
            return;
        }
        // The time is shown in the format DateTimeUtils.getTimeFormat returns for this context.
        timeText.setText(DateTimeUtils.getTimeFormat(NoteDialogActivity.this).format(new Date(babyEvent.eventTime)));
    }
}
