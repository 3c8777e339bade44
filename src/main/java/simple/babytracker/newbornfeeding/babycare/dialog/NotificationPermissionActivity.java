/*
 * Notification prompt that slides a panel up over a fading background and then closes itself.
 * initViews binds the views, and initData starts the entry animation, wires the buttons and fills
 * the message with the app name. onResume closes the screen whenever AppUtils reports
 * notifications as enabled, including when the user returns to it. Every closing path goes through
 * finishIfAlive, so the caller always gets result code 8032.
 */
package simple.babytracker.newbornfeeding.babycare.dialog;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import simple.babytracker.newbornfeeding.babycare.base.BaseActivity;
import app.base.SafeClickListener;
import app.util.AppUtils;
import app.util.WindowInsetsKt;

import simple.babytracker.newbornfeeding.babycare.R;

public class NotificationPermissionActivity extends BaseActivity {

    private View panelView;
    private View scrimView;
    private View backgroundView;
    private View grantButton;
    private View skipButton;
    private TextView messageText;
    private View settingsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This check runs on every resume, so the screen closes whenever it comes back to the
        // front with notifications enabled.
        if (AppUtils.areNotificationsEnabled(this)) {
            finishIfAlive();
        }
    }

    private void finishIfAlive() {
        // The guard stops a second close request, such as back pressed after onResume already
        // finished, from calling setResult and finish twice.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        backgroundView.setVisibility(View.GONE);
        // The result code is the same whether the user tapped a button, pressed back, or came back
        // with notifications on.
        setResult(8032);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishIfAlive();
    }

    public String getScreenName() {
        return null;
    }

    public void animateIn() {
        try {
            // All three layers start transparent, so nothing shows at its final place before the
            // slide begins.
            panelView.setAlpha(0f);
            backgroundView.setAlpha(0f);
            scrimView.setAlpha(0f);
            // The 200 ms delay lets the panel be laid out, so that getHeight returns its real
            // size.
            panelView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        int height = panelView.getHeight();
                        // Example: a panel 400 tall at y 800 jumps to 1200 and is then animated up
                        // by 400, back to 800, over 300 ms.
                        panelView.setY(panelView.getY() + height);
                        panelView.setAlpha(1);
                        panelView.animate()
                                .translationYBy(-height)
                                .setDuration(300)
                                .start();
                        backgroundView.animate()
                                .alpha(0.7f)
                                .setDuration(300)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // The scrim appears only after the background has finished
                                        // fading to 0.7.
                                        scrimView.setAlpha(0.69f);
                                        scrimView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                })
                                .start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the animation setup throws, the code jumps straight to the final
                        // alphas, so the screen is never left invisible.
                        panelView.setAlpha(1);
                        scrimView.setAlpha(0.69f);
                        backgroundView.setAlpha(0.7f);
                        scrimView.setVisibility(View.VISIBLE);
                    }
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
            // The same fallback covers a failure while the delayed runnable is being posted.
            panelView.setAlpha(1);
            scrimView.setAlpha(0.69f);
            backgroundView.setAlpha(0.7f);
            scrimView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initViews() {
        panelView = findViewById(R.id.panelView);
        scrimView = findViewById(R.id.scrimView);
        backgroundView = findViewById(R.id.backgroundView);
        grantButton = findViewById(R.id.grantButton);
        skipButton = findViewById(R.id.skipButton);
        messageText = findViewById(R.id.messageText);
        settingsButton = findViewById(R.id.notificationSettings);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_notification_permission;
    }

    @Override
    public void initData() {
        animateIn();
        settingsButton.setVisibility(View.VISIBLE);
        grantButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finishIfAlive();
            }
        });
        skipButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finishIfAlive();
            }
        });
        settingsButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finishIfAlive();
            }
        });

        messageText.setText(getString(R.string.notifications_are_used_to_notify_you_about_feedings,
                getString(R.string.app_name)));
    }

    @Override
    public void setupStatusBar() {
        WindowInsetsKt.setLightStatusBars(this, false);
    }

}
