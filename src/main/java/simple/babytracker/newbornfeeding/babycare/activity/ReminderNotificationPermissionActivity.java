/*
 * Gates saving a reminder on the app being allowed to post notifications and schedule alarms. Each
 * onResume rechecks both: when both are allowed it optionally marks a reminder, picked by list
 * index from the intent, as selected, returns result 612 and closes; otherwise it shows each
 * button's current state. The buttons request the notification permission or open settings, and
 * coming back from them triggers the next onResume check. Dismissing closes without a result.
 */
package simple.babytracker.newbornfeeding.babycare.activity;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import simple.babytracker.newbornfeeding.babycare.base.BaseActivity;
import app.base.SafeClickListener;
import app.text.StringDecoder;
import app.reminder.ReminderUtils;
import app.util.AppUtils;
import app.util.BackgroundExecutor;
import app.util.NotificationPermissionHelper;
import app.util.WindowInsetsKt;

import java.util.List;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.vo.ReminderListItemVo;

public class ReminderNotificationPermissionActivity extends BaseActivity {

    private View dismissArea;

    private TextView notificationPermissionButton;

    private TextView exactAlarmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, granting a permission elsewhere and returning
        // finishes the screen without another tap.
        if (AppUtils.areNotificationsEnabled(this) && AppUtils.canScheduleAlarms(this)) {
            Intent intent_ = getIntent();
            if (intent_ != null) {
                // -1 means no reminder index was passed, so nothing is marked.
                int reminderIndex_ = intent_.getIntExtra(StringDecoder.decode("", ""), -1);
                if (reminderIndex_ != -1) {
                    markSelectedReminder(reminderIndex_);
                }
            }
            // ReminderInfoActivity saves its reminder only on this result code.
            setResult(612);
            finish();
            overridePendingTransition(2130772020, 2130772024);
            return;
        }
        if (AppUtils.areNotificationsEnabled(this)) {
            notificationPermissionButton.setBackgroundResource(R.drawable.bg_permission_button_on);
            notificationPermissionButton.setText(R.string.turnOff);
        } else {
            notificationPermissionButton.setBackgroundResource(R.drawable.bg_permission_button_off);
            notificationPermissionButton.setText(R.string.allow);
        }
        try {
            // Below Android 12 the exact-alarm button is hidden, since canScheduleExactAlarms
            // exists only from that release.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                exactAlarmButton.setVisibility(View.GONE);
                return;
            }
            AlarmManager manager_ = (AlarmManager) getSystemService(StringDecoder.decode("", ""));
            if (manager_.canScheduleExactAlarms()) {
                exactAlarmButton.setBackgroundResource(R.drawable.bg_permission_button_on);
                exactAlarmButton.setText(R.string.tust_this_app);
            } else {
                exactAlarmButton.setBackgroundResource(R.drawable.bg_permission_button_off);
                exactAlarmButton.setText(R.string.limit_off);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exactAlarmButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void initViews() {
        dismissArea = findViewById(R.id.dismiss_area);
        notificationPermissionButton = findViewById(R.id.notification_permission_button);
        exactAlarmButton = findViewById(R.id.exact_alarm_button);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_reminder_notification_permission;
    }

    @Override
    public void initData() {
        dismissArea.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View v) {
                // Ignores taps arriving after the screen is already closing.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                finish();
                overridePendingTransition(2130772020, 2130772024);
            }
        });
        notificationPermissionButton.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View v) {
                // Asks for the runtime permission when the helper allows a request; otherwise
                // sends the user to the app's notification settings.
                if (NotificationPermissionHelper.canRequest(ReminderNotificationPermissionActivity.this)) {
                    NotificationPermissionHelper.requestPermission(ReminderNotificationPermissionActivity.this);
                    return;
                }
                AppUtils.openNotificationSettings(ReminderNotificationPermissionActivity.this);
            }
        });
        exactAlarmButton.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View v) {
                try {
                    // The settings screen is opened by an intent whose data URI ends with this
                    // app's package name; failures to start it are only printed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        Uri packageUri_ = Uri.parse(StringDecoder.decode("", "") + getPackageName());
                        Intent alarmIntent_ = new Intent(StringDecoder.decode("", ""), packageUri_);
                        startActivity(alarmIntent_);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public String getPageName() {
        return null;
    }

    /**
     * Runs off the main thread. An in-range index marks that stored reminder selected; the list is
     * then written back and all reminders rescheduled even when the index was out of range.
     * Exceptions are printed and dropped.
     */
    private void markSelectedReminder(int index_) {
        BackgroundExecutor.getInstance().execute(() -> {
            try {
                List<ReminderListItemVo> reminders_ = ReminderUtils.loadReminders(getApplicationContext());
                if (reminders_ != null && reminders_.size() > 0 && reminders_.size() > index_) {
                    ReminderListItemVo reminder_ = reminders_.get(index_);
                    reminder_.isSelected = true;
                    reminders_.set(index_, reminder_);
                }
                ReminderUtils.saveReminders(getApplicationContext(), reminders_);
                ReminderUtils.rescheduleAll(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void setupStatusBar() {
        WindowInsetsKt.applyInsetsToContent(this, WindowInsetsKt.defaultInsetTypes, true);
        WindowInsetsKt.setLightStatusBars(this, true);
    }
}
