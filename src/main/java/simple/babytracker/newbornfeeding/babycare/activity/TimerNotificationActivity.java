/*
 * Shows a settings screen where the user turns reminder notifications for the feeding countdown on
 * or off. initViews looks up the views, and initData fills the texts, binds the listeners and
 * shows the current status. The fields are only set by initViews, so it must run before initData
 * or onResume touch them. Each onResume checks again whether the system allows notifications for
 * the app and syncs the switch, its colours and the tip to that. Returning from system settings
 * therefore refreshes the screen. The user's choice itself is stored in NursingCountdownManager:
 * the switch writes it, and both the switch and the status label read it back.
 */
package simple.babytracker.newbornfeeding.babycare.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import simple.babytracker.newbornfeeding.babycare.base.BaseActivity;
import app.base.SafeClickListener;
import app.text.StringDecoder;
import app.util.AppUtils;
import app.util.NursingCountdownManager;
import app.util.ViewUtils;
import app.util.WindowInsetsKt;

import simple.babytracker.newbornfeeding.babycare.R;

public class TimerNotificationActivity extends BaseActivity {
    private View backButton;
    private TextView titleText;
    private TextView timeText;
    private TextView noteText;
    private SwitchCompat notificationSwitch;
    private View tipView;
    private TextView statusText;

    /**
     * Opens this screen from the given activity with a slide-in-from-right transition. The
     * override is called right after startActivity so that it applies to this launch.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, TimerNotificationActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_still);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_timer_notification;
    }

    @Override
    public void initViews() {
        backButton = findViewById(R.id.btnBack);
        titleText = findViewById(R.id.tvTitle);
        timeText = findViewById(R.id.tvTime);
        noteText = findViewById(R.id.tvNote);
        notificationSwitch = findViewById(R.id.switchNotification);
        tipView = findViewById(R.id.tvNotificationTip);
        statusText=findViewById(R.id.tvTimerStatus);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSwitchState();
    }

    /**
     * When the system allows notifications, the switch shows the stored choice in the normal
     * colours. Otherwise it is forced off, the tip is shown and the disabled colours are used,
     * whatever value is stored. If the checked-change listener is already bound, the enabled
     * branch writes back the same value it just read, and the disabled branch hits the listener's
     * early return. Neither branch therefore changes the stored choice.
     */
    private void updateSwitchState() {
        if (AppUtils.areNotificationsEnabled(this)) {
            notificationSwitch.setChecked(isNotificationEnabled());
            tipView.setVisibility(View.GONE);
            ViewUtils.tintSwitch(
                    notificationSwitch,
                    ContextCompat.getColor(this, R.color.switch_track_on),
                    ContextCompat.getColor(this, R.color.switch_thumb_on),
                    ContextCompat.getColor(this, R.color.switch_track_off),
                    ContextCompat.getColor(this, R.color.switch_thumb_off)
            );
        } else {
            notificationSwitch.setChecked(false);
            tipView.setVisibility(View.VISIBLE);
            ViewUtils.tintSwitch(
                    notificationSwitch,
                    ContextCompat.getColor(this, R.color.switch_track_on_disabled),
                    ContextCompat.getColor(this, R.color.switch_thumb_on_disabled),
                    ContextCompat.getColor(this, R.color.switch_track_off_disabled),
                    ContextCompat.getColor(this, R.color.switch_thumb_off_disabled)
            );
        }
    }

    /**
     * No toolbar title is given; the screen sets its own heading in titleText instead.
     */
    public String getToolbarTitle() {
        return null;
    }

    @Override
    public void setupStatusBar() {
        // Pads the content for the default system inset types and asks for the light status bar
        // appearance.
        WindowInsetsKt.applyInsetsToContent(this, WindowInsetsKt.defaultInsetTypes, true);
        WindowInsetsKt.setLightStatusBars(this, true);
    }

    @Override
    public void initData() {
        setupTexts();
        bindListeners();
        updateStatusText();
    }

    private void bindListeners() {
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                closeWithTransition();
            }
        });

        // If the system has notifications blocked, the toggle is undone at once and nothing is
        // saved. Otherwise the new state is stored and the status label is refreshed.
        // setChecked(isChecked) sets the state the switch already has, so it does not fire this
        // listener again.
        notificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!AppUtils.areNotificationsEnabled(TimerNotificationActivity.this)) {
                notificationSwitch.setChecked(false);
                return;
            }
            NursingCountdownManager.getInstance().setNotifyEnabled(TimerNotificationActivity.this, isChecked);
            notificationSwitch.setChecked(isChecked);
            updateStatusText();
        });

        // Runs on the same tap as the checked-change listener. It only adds feedback: it shakes
        // the tip while system notifications are off.
        notificationSwitch.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (!AppUtils.areNotificationsEnabled(TimerNotificationActivity.this)) {
                    playShakeAnimation();
                }
            }
        });
    }

    private void setupTexts() {
        String timerName = getString(R.string.name_of_timer_feed);
        titleText.setText(getString(R.string.title_timer_notification, timerName));
        // Fills a four-argument format resource and then splits the result on a separator. With
        // exactly two pieces, they are shown with a fixed run of spaces between them. Any other
        // count is shown as the full text unchanged; this includes a separator that never occurs,
        // which yields one piece.
        String remindText = getString(R.string.remind_to_bring,
                StringDecoder.decode("",""),
                StringDecoder.decode("","") ,
                StringDecoder.decode("",""),
                StringDecoder.decode("","") );
        String[] parts = remindText.split(StringDecoder.decode("",""));
        if (parts.length == 2) {
            timeText.setText(parts[0] + "        " + parts[1]);
        } else {
            timeText.setText(remindText);
        }
        // The note joins two string resources with a separator string between them.
        noteText.setText(getString(R.string.notagain) + StringDecoder.decode("","") + getString(R.string.techwireless));
    }

    private boolean isNotificationEnabled() {
        return NursingCountdownManager.getInstance().isNotifyEnabled(this);
    }


    /**
     * Reads the stored choice rather than the switch, so the label matches what
     * NursingCountdownManager holds.
     */
    private void updateStatusText() {
        statusText.setText(getString(isNotificationEnabled()?R.string.timer_notify_on:R.string.timer_notify_off));
    }

    @Override
    public void onBackPressed() {
        closeWithTransition();
    }

    /**
     * The guard stops a second back press or click from calling finish and the exit transition
     * again while the screen is already closing.
     */
    private void closeWithTransition() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        finish();
        overridePendingTransition(R.anim.slide_hold, R.anim.slide_out_right);
    }

    /**
     * Shakes the tip view to point at the disabled system notification setting.
     */
    private void playShakeAnimation() {
        // After a 500 ms delay the tip jumps to +offsetPx with no animation. It then swings to
        // -offsetPx and back over two 100 ms legs, because of one reverse repeat. Finally a 0-to-0
        // animator sets it back to rest and holds it there for two 400 ms runs. Each step starts
        // the next one from onAnimationEnd. The listener on moveRight is added after start(),
        // which still works because the 500 ms delay puts its end on a later frame.
        int offsetPx = getResources().getDimensionPixelSize(R.dimen.dp_5);

        ObjectAnimator moveRight = ObjectAnimator
                .ofFloat(tipView, StringDecoder.decode("",""), 0f, offsetPx);
        moveRight.setDuration(0);
        moveRight.setStartDelay(500);
        moveRight.start();

        ObjectAnimator moveLeft = ObjectAnimator
                .ofFloat(tipView, StringDecoder.decode("",""), offsetPx, -offsetPx);
        moveLeft.setDuration(100);
        moveLeft.setRepeatCount(1);
        moveLeft.setRepeatMode(ObjectAnimator.REVERSE);

        ObjectAnimator resume = ObjectAnimator
                .ofFloat(tipView, StringDecoder.decode("",""), 0f, 0f);
        resume.setRepeatCount(1);
        resume.setDuration(400);

        moveRight.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animator) {}
            @Override public void onAnimationEnd(Animator animator) {
                moveLeft.start();
            }
            @Override public void onAnimationCancel(Animator animator) {}
            @Override public void onAnimationRepeat(Animator animator) {}
        });

        moveLeft.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animator) {}
            @Override
            public void onAnimationEnd(Animator animator) {
                resume.start();
            }
            @Override public void onAnimationCancel(Animator animator) {}
            @Override public void onAnimationRepeat(Animator animator) {}
        });
    }
}
