/*
 * Edits one reminder for a baby event, either creating a new one from an event type or editing an
 * existing one passed in the launching intent. initData resolves the reminder from saved state
 * first, then the intent extra, and otherwise builds a fresh default. Every tab, time picker,
 * interval dropdown and weekday cell then writes straight into that shared reminder object, and
 * updateTypeSelection redraws the form from it. Type 1 shows the weekday repeat row and type 2
 * shows the hours-later interval. finishEditing either closes without storing, or saves,
 * reschedules all reminders and closes; a new reminder first passes through
 * ReminderNotificationPermissionActivity when notifications are off.
 */
package simple.babytracker.newbornfeeding.babycare.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import simple.babytracker.newbornfeeding.babycare.base.BaseActivity;
import app.text.StringDecoder;
import app.babycare.BabyEventUtils;
import app.reminder.ReminderUtils;
import app.util.BabyEventLogger;
import app.util.AppUtils;
import app.util.DatePickerFactory;
import app.util.DateTimeUtils;
import app.util.DialogUtils;
import app.util.WindowInsetsKt;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.vo.ReminderListItemVo;

public class ReminderInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keys for the event type extra, the reminder extra and the reminder kept in saved instance
     * state.
     */
    private static final String EXTRA_EVENT_TYPE = StringDecoder.decode("", "");
    private static final String EXTRA_REMINDER = StringDecoder.decode("", "");
    private static final String EXTRA_SAVED_REMINDER = StringDecoder.decode("", "");

    /**
     * Shared by both public entry points; a null item means a new reminder, which initData detects
     * from the missing extra.
     */
    private static void launch(Activity activity, int eventType, ReminderListItemVo item) {
        Intent intent = new Intent(activity, ReminderInfoActivity.class);
        intent.putExtra(EXTRA_EVENT_TYPE, eventType);
        intent.putExtra(EXTRA_REMINDER, item);
        activity.startActivity(intent);
        activity.overridePendingTransition(2130772021, 2130772023);
    }

    public static void startForNewReminder(Activity activity, int eventType) {
        launch(activity, eventType, null);
    }

    /**
     * A null item launches nothing; otherwise the reminder's own event type is passed along with
     * it.
     */
    public static void startEditReminder(Activity activity, ReminderListItemVo item) {
        if (item == null) {
            return;
        }
        launch(activity, item.babyEventType, item);
    }

    private TextView repeatTypeTab;

    private TextView intervalTypeTab;

    private TextView titleText;

    private View rootView;

    private TextView typeLabel;

    private Group repeatGroup;

    private Group intervalGroup;

    private RecyclerView repeatList;

    private ImageView saveButton;

    private ImageView deleteButton;

    private TextView confirmButton;

    private TextView timeText;

    private TextView intervalText;

    private EditText messageInput;

    /**
     * The reminder being edited, shared by every handler below; it is null until initData resolves
     * it, which is why each handler checks it first.
     */
    private ReminderListItemVo reminder;

    /**
     * True when the intent carried no reminder; it decides whether save and back keep changes and
     * whether delete or confirm is shown.
     */
    private boolean isNew = false;

    private RepeatDaysAdapter repeatAdapter;

    private SimpleDateFormat timeFormat;

    public interface OnRepeatChangedListener {
        void onRepeatChanged(boolean[] repeat);
    }

    /**
     * Shows one square cell per weekday label and toggles its on/off state on tap; each change is
     * reported to the listener so the activity can store it on the reminder.
     */
    public static class RepeatDaysAdapter extends RecyclerView.Adapter<RepeatDaysAdapter.DayViewHolder> {

        private final String[] dayLabels;

        /**
         * Starts with all seven days on until updateCells copies the reminder's pattern in.
         */
        private boolean[] selectedDays = { true, true, true, true, true, true, true};

        /**
         * Stays -1 until a width is measured, which keeps getItemCount at zero so no cells are
         * laid out with an unknown size.
         */
        private int cellWidth = -1;

        private OnRepeatChangedListener listener;

        public RepeatDaysAdapter(Context context_, OnRepeatChangedListener onRepeatChangedListener_) {
            dayLabels = DateTimeUtils.getWeekdayNames(context_);
            listener = onRepeatChangedListener_;
        }

        @Override
        public DayViewHolder onCreateViewHolder(ViewGroup parent_, int viewType_) {
            LayoutInflater inflater_ = LayoutInflater.from(parent_.getContext());
            View view_ = inflater_.inflate(R.layout.item_repeat_day, parent_, false);
            return new DayViewHolder(view_);
        }

        @Override
        public void onBindViewHolder(RepeatDaysAdapter.DayViewHolder holder_, int position_) {
            // Width and height both use cellWidth, so each cell is square.
            ViewGroup.LayoutParams params_ = new ViewGroup.LayoutParams(cellWidth, cellWidth);
            holder_.dayContainer.setLayoutParams(params_);
            holder_.dayLabel.setText(dayLabels[position_]);
            if (selectedDays[position_]) {
                holder_.dayContainer.setBackgroundResource(R.drawable.bg_repeat_day_on);
            } else {
                holder_.dayContainer.setBackgroundResource(R.drawable.bg_repeat_day_off);
            }
            holder_.dayContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view_) {
                    // Flips the tapped day in place, then routes the same array through
                    // setSelectedDays, which rebinds all cells and notifies the listener.
                    selectedDays[position_] = !(selectedDays[position_]);
                    setSelectedDays(selectedDays);
                }
            });
        }

        /**
         * Copies exactly seven entries, so repeat_ must hold at least seven; later changes to
         * repeat_ are not seen until the next call.
         */
        public void updateCells(int width_, boolean[] repeat_) {
            cellWidth = width_;
            System.arraycopy(repeat_, 0, selectedDays, 0, 7);
            notifyDataSetChanged();
        }

        /**
         * Keeps the current cell width; the listener receives the passed array itself.
         */
        public void setSelectedDays(boolean[] days) {
            updateCells(cellWidth, days);
            if (listener != null) {
                listener.onRepeatChanged(days);
            }
        }

        @Override
        public int getItemCount() {
            // Returns zero while cellWidth is still the -1 sentinel, so the list stays empty until
            // setupItemSpacing supplies a width.
            return cellWidth < 0 ? 0 : dayLabels.length;
        }

        class DayViewHolder extends RecyclerView.ViewHolder {

            TextView dayLabel;

            ConstraintLayout dayContainer;

            public DayViewHolder(View itemView) {
                super(itemView);
                dayLabel = itemView.findViewById(R.id.day_label);
                dayContainer = itemView.findViewById(R.id.item_layout);
            }
        }
    }

    /**
     * A reminder restored here takes precedence over the intent extra in initData, so edits
     * survive recreation of the activity.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            reminder = savedInstanceState.getParcelable(EXTRA_SAVED_REMINDER);
        }
    }

    private void setupRepeatList() {
        repeatList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Each toggle converts the seven flags to the stored repeat form with toSaveRepeat and
        // logs it; toRealRepeat does the reverse when the cells are filled.
        repeatAdapter = new RepeatDaysAdapter(this, new OnRepeatChangedListener() {

            @Override
            public void onRepeatChanged(boolean[] selectedDays_) {
                if (reminder == null) {
                    return;
                }
                reminder.repeat = reminder.toSaveRepeat(selectedDays_);
                BabyEventLogger.logRepeat(ReminderInfoActivity.this, reminder.repeat);
            }
        });
        repeatList.setAdapter(repeatAdapter);
        setupItemSpacing();
    }

    /**
     * Posted on the root view so the width is read after layout has run; read earlier, getWidth
     * would normally still be zero.
     */
    private void setupItemSpacing() {
        rootView.post(new Runnable() {

            @Override
            public void run() {
                int rootWidth_ = rootView.getWidth();
                // the gap between days is 1/23.5 of the width, each day cell is 2.5 gaps wide
                float gapWidth_ = rootWidth_ / 23.5f;
                if (reminder != null) {
                    // With a 1080 px root the gap is about 45.96, so each cell is (int) 114.89 =
                    // 114 px; seven cells and six gaps take 17.5 + 6 = 23.5 gap units, the full
                    // width.
                    int cellWidth_ = (int) (gapWidth_ * 2.5f);
                    // Supplying the width is what makes getItemCount non-zero and the cells
                    // appear, showing the reminder's saved days.
                    repeatAdapter.updateCells(cellWidth_, reminder.toRealRepeat());
                }
                repeatList.addItemDecoration(new RecyclerView.ItemDecoration() {

                    @Override
                    public void getItemOffsets(Rect outRect_, View view_, RecyclerView parent_, RecyclerView.State state_) {
                        int position_ = parent_.getChildAdapterPosition(view_);
                        int itemCount_ = parent_.getAdapter().getItemCount();
                        // Every cell but the last gets a right gap of (int) gapWidth_, so six gaps
                        // separate seven cells and nothing trails the final one.
                        if (position_ != itemCount_ - 1) {
                            outRect_.right = (int) gapWidth_;
                        } else {
                            outRect_.right = 0;
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id_ = view.getId();
        // Dispatches by view id; each branch that reads the reminder returns early while it is
        // null.
        switch (id_) {
            case R.id.tab_repeat:
                {
                    BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    updateTypeSelection(true);
                    break;
                }
            case R.id.tab_interval:
                {
                    BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    updateTypeSelection(false);
                    break;
                }
            case R.id.reminder_delete:
                {
                    // Deletion happens only after the user confirms; the positive action removes
                    // the reminder, reschedules the rest and closes without saving.
                    AlertDialog.Builder builder_ = new AlertDialog.Builder(view.getContext(), R.style.dialog);
                    builder_.setTitle(R.string.del);
                    builder_.setMessage(getString(R.string.del_rem));
                    builder_.setPositiveButton(getString(R.string.del), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog_, int which_) {
                            BabyEventLogger.logLongMessage(ReminderInfoActivity.this, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                            ReminderUtils.deleteReminder(ReminderInfoActivity.this, reminder);
                            ReminderUtils.rescheduleAll(ReminderInfoActivity.this);
                            finishEditing(false);
                        }
                    });
                    builder_.setNegativeButton(getString(R.string.no), null);
                    AlertDialog dialog_ = builder_.create();
                    dialog_.show();
                    break;
                }
            case R.id.reminder_save:
                {
                    // Existing reminders are saved from this button, while a new one is just
                    // discarded; new reminders are kept through the confirm button instead.
                    finishEditing(!isNew);
                    break;
                }
            case R.id.reminder_confirm:
                {
                    if (reminder == null) {
                        return;
                    }
                    // When notifications are off the permission screen is opened, and saving waits
                    // for onActivityResult.
                    if (checkNotificationPermission()) {
                        return;
                    }
                    finishEditing(true);
                    break;
                }
            case R.id.reminder_time_text:
                {
                    if (reminder == null) {
                        return;
                    }
                    // The picker is seeded with today's date at the reminder's hour and minute;
                    // the same Calendar is reused to read back the chosen time.
                    final Calendar cal_ = DateTimeUtils.newCalendar();
                    cal_.set(Calendar.HOUR_OF_DAY, reminder.hour);
                    cal_.set(Calendar.MINUTE, reminder.minute);
                    DatePickerFactory.showTimePicker(this, cal_.getTimeInMillis(), new DatePickerFactory.TimeSelectionListener() {

                        @Override
                        public void onTimeSelected(long time_) {
                            if (reminder == null) {
                                return;
                            }
                            cal_.setTimeInMillis(time_);
                            reminder.hour = cal_.get(Calendar.HOUR_OF_DAY);
                            reminder.minute = cal_.get(Calendar.MINUTE);
                            // Re-running updateTypeSelection with the current type only refreshes
                            // the displayed time and interval text.
                            updateTypeSelection(reminder.reminderType == 1);
                        }
                    });
                    break;
                }
            case R.id.reminder_interval_text:
                {
                    if (reminder == null) {
                        return;
                    }
                    // Offers 1 to 8 hours later, the first label singular; the preselected row
                    // matches mInterValHours, e.g. 3 hours gives index 2, and a value outside 1..8
                    // leaves index 1, the 2-hour row.
                    String[] items_ = new String[8];
                    final int[] intervals_ = {1, 2, 3, 4, 5, 6, 7, 8};
                    int selected_ = 1;
                    for (int i = 0; i < 8; i++) {
                        if (i == 0) {
                            items_[i] = getString(R.string.reminderHourLater);
                        } else {
                            items_[i] = getString(R.string.reminderHoursLater, "" + intervals_[i]);
                        }
                        if (intervals_[i] == reminder.mInterValHours) {
                            selected_ = i;
                        }
                    }
                    DialogUtils.showDropdownList(this, timeText, items_, selected_, new DialogUtils.ItemPickListener() {

                        @Override
                        public void onItemPicked(int which_) {
                            if (reminder == null) {
                                return;
                            }
                            // which_ indexes intervals_, so the picked row maps straight to its
                            // hour count.
                            reminder.mInterValHours = intervals_[which_];
                            BabyEventLogger.logLongMessage(ReminderInfoActivity.this, StringDecoder.decode("", ""), StringDecoder.decode("", "") + reminder.mInterValHours);
                            updateTypeSelection(reminder.reminderType == 1);
                        }
                    });
                    break;
                }
        }
    }

    /**
     * Besides redrawing tabs, groups and labels, this writes the type onto the reminder: true
     * stores 1 (weekday repeat), false stores 2 (interval). With no reminder loaded nothing
     * changes.
     */
    private void updateTypeSelection(boolean isRepeat_) {
        if (reminder == null) {
            return;
        }
        Drawable drawable_ = getResources().getDrawable(R.drawable.bg_tab_selected);
        repeatTypeTab.setBackground(isRepeat_ ? drawable_ : null);
        intervalTypeTab.setBackground(isRepeat_ ? null : drawable_);
        repeatTypeTab.setTextColor(isRepeat_ ? Color.BLACK : 0xFF9B9B9B);
        intervalTypeTab.setTextColor(!isRepeat_ ? Color.BLACK : 0xFF9B9B9B);
        reminder.reminderType = isRepeat_ ? 1 : 2;
        repeatGroup.setVisibility(isRepeat_ ? View.VISIBLE : View.GONE);
        intervalGroup.setVisibility(!(isRepeat_) ? View.VISIBLE : View.GONE);
        typeLabel.setText(getString(isRepeat_ ? R.string.repeat : R.string.reminder));
        Calendar cal_ = DateTimeUtils.newCalendar();
        cal_.set(Calendar.HOUR_OF_DAY, reminder.hour);
        cal_.set(Calendar.MINUTE, reminder.minute);
        // The time text is refreshed in both modes, formatted by the lazily created format.
        timeText.setText(getTimeFormat().format(cal_.getTime()));
        // The interval label is refreshed only in interval mode; in repeat mode it keeps its last
        // text inside the hidden group.
        if (!isRepeat_) {
            if (reminder.mInterValHours == 1) {
                intervalText.setText(getString(R.string.reminderHourLater));
            } else {
                intervalText.setText(getString(R.string.reminderHoursLater, "" + reminder.mInterValHours));
            }
        }
    }

    /**
     * Returns true when it has launched the permission screen, meaning the caller must stop and
     * wait for the result.
     */
    private boolean checkNotificationPermission() {
        if (!AppUtils.areNotificationsEnabled(this)) {
            Intent intent = new Intent(this, ReminderNotificationPermissionActivity.class);
            startActivityForResult(intent, 611);
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode_, int resultCode_, Intent data_) {
        super.onActivityResult(requestCode_, resultCode_, data_);
        // 612 is the result ReminderNotificationPermissionActivity sets once notifications and
        // alarm scheduling are both allowed; any other outcome, such as dismissing that screen,
        // leaves the reminder unsaved and the editor open.
        if (requestCode_ == 611 && resultCode_ == 612) {
            if (reminder == null) {
                return;
            }
            finishEditing(true);
        }
    }

    /**
     * With save_ false it only closes. With save_ true it needs a non-null reminder, copies the
     * trimmed message into it, stores it, and closes only after a reschedule of all reminders
     * delayed by 100 ms.
     */
    public void finishEditing(boolean save_) {
        if (!save_) {
            finish();
            overridePendingTransition(2130772020, 2130772024);
            return;
        }
        reminder.message = getMessageText();
        ReminderUtils.saveReminder(this, reminder);
        // The runnable is posted through a view of this activity, so rescheduling and finishing
        // run later on the UI thread rather than inside the click.
        repeatTypeTab.postDelayed(new Runnable() {

            @Override
            public void run() {
                ReminderUtils.rescheduleAll(ReminderInfoActivity.this);
                finish();
                overridePendingTransition(2130772020, 2130772024);
            }
        }, 100);
    }

    @Override
    public int getLayoutResId() {
        // Makes the window pan instead of resize when the keyboard opens, set here alongside
        // returning the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return R.layout.activity_reminder_info;
    }

    @Override
    public boolean onKeyDown(int keyCode_, KeyEvent event_) {
        // Back behaves like the save button: existing reminders are saved, new ones discarded.
        if (keyCode_ == KeyEvent.KEYCODE_BACK) {
            finishEditing(!isNew);
            return true;
        }
        return super.onKeyDown(keyCode_, event_);
    }

    private String getMessageText() {
        return messageInput.getText().toString().trim();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Only a loaded reminder is stored; failures while writing the bundle are caught and
            // printed.
            if (reminder != null) {
                outState.putParcelable(EXTRA_SAVED_REMINDER, reminder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created once on first use and reused for every time label.
     */
    private SimpleDateFormat getTimeFormat() {
        if (timeFormat == null) {
            timeFormat = DateTimeUtils.getTimeFormat(this);
        }
        return timeFormat;
    }

    @Override
    public void initViews() {
        saveButton = findViewById(R.id.reminder_save);
        deleteButton = findViewById(R.id.reminder_delete);
        repeatTypeTab = findViewById(R.id.tab_repeat);
        intervalTypeTab = findViewById(R.id.tab_interval);
        intervalText = findViewById(R.id.reminder_interval_text);
        intervalGroup = findViewById(R.id.interval_group);
        timeText = findViewById(R.id.reminder_time_text);
        repeatList = findViewById(R.id.repeat_list);
        repeatGroup = findViewById(R.id.repeat_group);
        confirmButton = findViewById(R.id.reminder_confirm);
        messageInput = findViewById(R.id.reminder_message);
        titleText = findViewById(R.id.title_text_view);
        rootView = findViewById(R.id.reminder_root);
        typeLabel = findViewById(R.id.reminder_type_label);
    }

    @Override
    public void initData() {
        BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        // -1 marks a missing event type; with no reminder either there is nothing to edit and the
        // screen closes.
        int eventType_ = getIntent().getIntExtra(EXTRA_EVENT_TYPE, -1);
        if (reminder == null) {
            reminder = getIntent().getParcelableExtra(EXTRA_REMINDER);
        }
        if (reminder == null && eventType_ < 0) {
            finishEditing(false);
            return;
        }
        // Based on the intent alone, so a restored copy of a new reminder still counts as new.
        isNew = (getIntent().getParcelableExtra(EXTRA_REMINDER) == null);
        if (reminder == null) {
            // Defaults for a new reminder: a random id, interval type with a 2-hour interval, the
            // current hour and minute, marked selected, and no repeat days.
            reminder = new ReminderListItemVo();
            reminder.reminderId = UUID.randomUUID().toString();
            reminder.reminderType = 2;
            reminder.babyEventType = eventType_;
            Calendar cal_ = DateTimeUtils.newCalendar();
            reminder.hour = cal_.get(Calendar.HOUR_OF_DAY);
            reminder.minute = cal_.get(Calendar.MINUTE);
            reminder.isSelected = true;
            reminder.repeat = new boolean[] { false, false, false, false, false, false, false};
            reminder.mInterValHours = 2;
            isNew = true;
        }
        // Delete applies only to existing reminders; confirm is shown only for new ones.
        deleteButton.setVisibility(isNew ? View.GONE : View.VISIBLE);
        confirmButton.setVisibility(isNew ? View.VISIBLE : View.GONE);
        int titleRes = BabyEventUtils.getTitleRes(reminder.babyEventType);
        if (reminder.babyEventType == 1) {
            titleRes = R.string.en_br;
        }
        titleText.setText(getString(R.string.reminderFor, getString(titleRes)));
        if (!TextUtils.isEmpty(reminder.message)) {
            messageInput.setText(reminder.message);
        }
        // Runs before setupRepeatList, so the form already reflects the reminder type when the
        // weekday list is built.
        updateTypeSelection(reminder.reminderType == 1);
        setupRepeatList();
        deleteButton.setOnClickListener(this);
        repeatTypeTab.setOnClickListener(this);
        intervalTypeTab.setOnClickListener(this);
        timeText.setOnClickListener(this);
        intervalText.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void setupStatusBar() {
        WindowInsetsKt.applyInsetsToContent(this, WindowInsetsKt.defaultInsetTypes, true);
        WindowInsetsKt.setLightStatusBars(this, true);
    }

    public String getPageName() {
        return StringDecoder.decode("", "");
    }
}
