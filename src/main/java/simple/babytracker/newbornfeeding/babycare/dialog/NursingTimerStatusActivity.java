/*
 * Shows a nursing countdown timer as an animated overlay and turns taps into calls on the shared
 * NursingCountdownManager singleton. On entry the mode is read from the intent extras and the
 * manager, and the duration is read from the intent or the manager, before clicks are bound. Every
 * update method reads the mode, durationSeconds, wasActive and paused fields and redraws one part
 * of the screen. The primary button may first route through a notification-permission screen or a
 * notification dialog; onActivityResult then resumes the start flow. A countdown listener is
 * registered while the activity is resumed in modes 3 and 4 and removed in onPause.
 */
package simple.babytracker.newbornfeeding.babycare.dialog;

import android.animation.Animator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import simple.babytracker.newbornfeeding.babycare.base.BaseActivity;
import app.base.SafeClickListener;
import app.prefs.FlagPrefs;
import app.text.StringDecoder;
import app.util.AppUtils;
import app.util.BabyEventLogger;
import app.util.NursingCountdownManager;
import app.util.WindowInsetsKt;

import com.airbnb.lottie.LottieAnimationView;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.view.TimeProgressView;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.NursingBabyEventVo;

public class NursingTimerStatusActivity extends BaseActivity {
    /**
     * Keys for intent extras, saved instance state and listener registration. EXTRA_DURATION
     * serves both as the incoming duration extra and as the saved-state key for durationSeconds.
     */
    public static final String STATE_MODE = StringDecoder.decode("", "");
    public static final String EXTRA_START_SOURCE = StringDecoder.decode("", "");
    public static final String EXTRA_DURATION = StringDecoder.decode("", "");
    public static final String STATE_WAS_ACTIVE = StringDecoder.decode("", "");
    public static final String VALUE_START_NEW = StringDecoder.decode("", "");
    public static final String STATE_PAUSED = StringDecoder.decode("", "");
    public static final String VALUE_RESUME_ACTIVE = StringDecoder.decode("", "");
    public static final String LISTENER_KEY = StringDecoder.decode("", "");

    /**
     * View references filled by initViews; every method that touches them assumes initViews has
     * already run.
     */
    private View dimView;
    private View panelView;
    private View backdropView;
    private View contentView;
    private ConstraintLayout rootLayout;
    private LinearLayout containerLayout;

    /**
     * Reused by applyConstraints, which clones the root layout's current constraints into it each
     * time, so no stale constraints carry over.
     */
    private final ConstraintSet constraintSet = new ConstraintSet();

    private TimeProgressView progressView;
    private TextView titleText;
    private TextView editButton;
    private View settingsButton;
    private TextView timeText;
    private View stopButton;
    private View endButton;

    private ImageView iconView;
    private TextView hintText;
    private TextView primaryButton;
    private View closeButton;
    private View leftButton;
    private View rightButton;
    private View mainButton;
    private LottieAnimationView animationView;

    private View pausedOptionA;
    private View resumeButton;
    private View cancelOptionButton;
    private View extraOptionButton;

    private int mode;
    // 1:start new, 2:resume idle, 3:resume active, 4:complete
    private int durationSeconds;
    /**
     * Set only for the resume-active source, from the manager's wasActive(); when true, elapsed
     * and total come from the manager's saved values instead of the live countdown.
     */
    private boolean wasActive;
    /**
     * A screen-only pause: setting it changes the title and layout, and no manager call is made,
     * so the countdown itself keeps its state.
     */
    private boolean paused;
    /**
     * Lazy cache of a stored flag: -1 not read yet, 1 already requested, 0 not yet requested.
     */
    private int permissionState = -1;
    /**
     * Lazy cache of a stored flag: -1 not read yet, 1 show the notification dialog, 0 don't.
     */
    private int dialogState = -1;

    private void closeAnimated() {
        this.closeActivity(true);
    }

    /**
     * Sets the cache to 0 so shouldShowNotificationDialog returns false for the rest of this
     * instance's life, and also writes false to a stored flag.
     */
    private void resetNotificationPrompt() {
        this.dialogState = 0;
        FlagPrefs.putBoolean(this, StringDecoder.decode("", ""), false);
    }

    /**
     * Only modes 3 and 4 have a running or finished countdown to follow. It is called from
     * bindClicks and again from each onResume, while onPause removes the listener by the same key,
     * so updates arrive only while the activity is in the foreground.
     */
    private void registerCountdownListener() {
        if (this.mode == 3 || this.mode == 4) {
            NursingCountdownManager.getInstance().addListener(LISTENER_KEY, new NursingCountdownManager.CountdownListener() {
                @Override
                public void onProgress(int elapsedSeconds, int remainingSeconds, int remainingMinutes) {
                    // Exceptions are swallowed so that a tick arriving while views are being torn
                    // down cannot crash the app.
                    try {
                        // Once the screen has switched to mode 4, later ticks are ignored and the
                        // display stays as it was when the countdown finished.
                        if (NursingTimerStatusActivity.this.mode == 4) {
                            return;
                        }
                        // When the countdown ends, the mode switches to 4 and title, +60 button
                        // and primary button label are redrawn before the time text is updated.
                        if (NursingCountdownManager.getInstance().isCountdownFinished()) {
                            NursingTimerStatusActivity.this.mode = 4;
                            NursingTimerStatusActivity.this.updateTitle();
                            NursingTimerStatusActivity.this.updateStopVisibility();
                            NursingTimerStatusActivity.this.updateButtonText();
                        }
                        NursingTimerStatusActivity.this.updateTimer();
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    /**
     * Accepts two request/result code pairs: 8031 with 8032, or 831 with 832 when result data is
     * present. Any other pair, such as the settings screen's request code 0, makes
     * onActivityResult do nothing.
     */
    private boolean isPermissionResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 8031 && resultCode == 8032) {
            return true;
        }
        return requestCode == 831 && resultCode == 832 && data != null;
    }

    /**
     * Returns true when the start flow may go on at once. With notifications off, it launches the
     * permission screen the first time (stored flag unset) and returns false; later it returns
     * true so the timer starts without notifications. With notifications on but the manager's
     * notify setting off and the dialog flag set, it shows the notification dialog once and
     * returns false.
     */
    private boolean checkNotificationPermission() {
        if (!AppUtils.areNotificationsEnabled(this)) {
            if (this.shouldRequestPermission()) {
                this.permissionState = 1;
                // Writing true before launching keeps shouldRequestPermission false on later calls
                // while the stored flag stays set.
                FlagPrefs.putBoolean(this, StringDecoder.decode("", ""), true);
                this.startActivityForResult(new Intent(this, NotificationPermissionActivity.class), 8031);
                return false;
            } else {
                return true;
            }
        } else if (this.shouldShowNotificationDialog()) {
            this.resetNotificationPrompt();
            TimerNotificationDialogActivity.start(this);
            return false;
        } else {
            return true;
        }
    }

    private boolean shouldRequestPermission() {
        // The stored flag is read only once per instance; afterwards the cached value wins,
        // including the value 1 set just before launching the permission screen.
        if (this.permissionState == -1) {
            this.permissionState = FlagPrefs.getBoolean(this, StringDecoder.decode("", ""), false) ? 1 : 0;
        }
        return this.permissionState == 0;
    }

    private boolean shouldShowNotificationDialog() {
        // If the manager already has notifications turned on, no dialog is needed whatever the
        // stored flag says.
        if (NursingCountdownManager.getInstance().isNotifyEnabled(this)) {
            return false;
        }
        if (this.dialogState == -1) {
            this.dialogState = FlagPrefs.getBoolean(this, StringDecoder.decode("", ""), true) ? 1 : 0;
        }
        return this.dialogState == 1;
    }

    /**
     * In mode 1 the main area and close button hand off to the nursing dialog; in every other mode
     * they just close this overlay.
     */
    private void onPrimaryAction() {
        if (this.mode == 1) {
            this.openNursingDialog();
        } else {
            this.closeAnimated();
        }
    }

    /**
     * The backdrop is hidden before the next screen opens so it doesn't linger over it.
     */
    private void openNursingDialog() {
        this.backdropView.setVisibility(View.GONE);
        this.startActivity(new Intent(this, NursingDialogActivity.class));
        // Only on releases newer than Tiramisu (API 33) does this overlay also close itself; on
        // older releases it stays underneath the dialog.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            this.closeAnimated();
        }
    }

    /**
     * Splits seconds into minutes and remaining seconds and joins them with a decoded separator,
     * prefixing each part below 10 with a decoded pad string. Example: 125 gives minutes 2 and
     * seconds 5, and both get the prefix; 725 gives 12 and 5, and only the seconds get it.
     */
    private String formatDuration(int totalSeconds) {
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds - minutes * 60;
        StringBuilder builder = new StringBuilder();
        StringBuilder part;
        if (minutes < 10) {
            part = (new StringBuilder()).append(StringDecoder.decode("", "")).append(minutes);
        } else {
            part = (new StringBuilder()).append(minutes).append("");
        }

        builder.append(part.toString()).append(StringDecoder.decode("", ""));
        if (seconds < 10) {
            part = (new StringBuilder()).append(StringDecoder.decode("", "")).append(seconds);
        } else {
            part = (new StringBuilder()).append(seconds).append("");
        }

        return builder.append(part.toString()).toString();
    }

    /**
     * Must run after the mode is known. Modes 1 and 2 and a saved countdown take the duration from
     * the intent extra, defaulting to 0 when it is missing or there is no intent; a live countdown
     * in modes 3 or 4 takes the manager's total.
     */
    private void loadState() {
        this.readModeFromIntent();
        if (this.mode == 1 || this.mode == 2 || this.wasActive) {
            Intent intent = this.getIntent();
            this.durationSeconds = intent != null ? intent.getIntExtra(EXTRA_DURATION, 0) : 0;
        } else {
            this.durationSeconds = NursingCountdownManager.getInstance().getTotalSeconds();
        }
    }

    private void bindClicks() {
        this.mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NursingTimerStatusActivity.this.onPrimaryAction();
            }
        });
        // In mode 1 this button closes the overlay; otherwise it opens the timer settings with the
        // current duration. Its result uses request code 0, which onActivityResult ignores.
        this.settingsButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (NursingTimerStatusActivity.this.mode != 1) {
                    Intent intent = new Intent(NursingTimerStatusActivity.this, NursingSettingTimerActivity.class);
                    intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    intent.putExtra(StringDecoder.decode("", ""), NursingTimerStatusActivity.this.durationSeconds);
                    NursingTimerStatusActivity.this.startActivityForResult(intent, 0);
                } else {
                    NursingTimerStatusActivity.this.closeAnimated();
                }

            }
        });
        // Adds one minute to the duration on every tap, e.g. 600 becomes 660, and the title shows
        // the new minute count. Modes 1 and 2 have no countdown, so only the display changes;
        // otherwise the manager also gets the extra 60 seconds, with wasActive telling it which
        // countdown to extend.
        this.stopButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                NursingTimerStatusActivity activity = NursingTimerStatusActivity.this;
                activity.durationSeconds = activity.durationSeconds + 60;
                NursingTimerStatusActivity.this.updateTitle();
                if (NursingTimerStatusActivity.this.mode == 1 || NursingTimerStatusActivity.this.mode == 2) {
                    NursingTimerStatusActivity.this.updateTimer();
                    return;
                }
                // A saved countdown gets no listener ticks that refresh the display, so the time
                // is redrawn here; a live one is left to the listener.
                if (NursingTimerStatusActivity.this.wasActive) {
                    NursingTimerStatusActivity.this.updateTimer();
                }

                NursingCountdownManager.getInstance().addSeconds(NursingTimerStatusActivity.this, 60, NursingTimerStatusActivity.this.wasActive);
            }
        });
        // Mode 1 closes the overlay, mode 4 clears the finished countdown and opens the nursing
        // dialog, and modes 2 and 3 switch to the paused layout with its resume and cancel
        // options.
        this.endButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                BabyEventLogger.logLongMessage(NursingTimerStatusActivity.this, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                if (NursingTimerStatusActivity.this.mode != 1) {
                    if (NursingTimerStatusActivity.this.mode == 4) {
                        NursingTimerStatusActivity.this.stopAndOpenDialog();
                    } else {
                        NursingTimerStatusActivity.this.paused = true;
                        NursingTimerStatusActivity.this.updateTitle();
                        NursingTimerStatusActivity.this.updateLayoutForMode();
                        NursingTimerStatusActivity.this.updateEditVisibility();
                    }
                } else {
                    NursingTimerStatusActivity.this.closeAnimated();
                }

            }
        });
        // Mode 1 must first pass the notification check. If it returns false, the flow picks up
        // again in onActivityResult. Modes 1 and 2 start a countdown only when the active event
        // asks for one, mode 3 just hands the current duration on, and mode 4 restarts with the
        // manager's own total. Every path that passes ends by opening the nursing dialog.
        this.primaryButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                NursingTimerStatusActivity.this.logTimerEvent();
                if (NursingTimerStatusActivity.this.mode != 1 || NursingTimerStatusActivity.this.checkNotificationPermission()) {
                    if (NursingTimerStatusActivity.this.mode != 4) {
                        if (NursingTimerStatusActivity.this.mode == 1 || NursingTimerStatusActivity.this.mode == 2) {
                            NursingBabyEventVo activeEvent = NursingCountdownManager.getInstance().getActiveEvent();
                            if (activeEvent != null && activeEvent.needCountdown()) {
                                NursingCountdownManager.getInstance().beginCountdown(NursingTimerStatusActivity.this, NursingTimerStatusActivity.this.durationSeconds);
                            }
                        }

                        String source = "";
                        if (NursingTimerStatusActivity.this.mode == 1) {
                            source = StringDecoder.decode("", "");
                        }

                        NursingCountdownManager.getInstance().putExtras(source, NursingTimerStatusActivity.this.durationSeconds);
                    } else {
                        int totalSeconds = NursingCountdownManager.getInstance().getTotalSeconds();
                        NursingCountdownManager.getInstance().beginCountdown(NursingTimerStatusActivity.this, totalSeconds);
                        NursingCountdownManager.getInstance().putExtras(StringDecoder.decode("", ""), NursingTimerStatusActivity.this.durationSeconds);
                    }

                    NursingTimerStatusActivity.this.openNursingDialog();
                }
            }
        });
        this.closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                NursingTimerStatusActivity.this.onPrimaryAction();
            }
        });
        this.rightButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                NursingTimerStatusActivity.this.closeAnimated();
            }
        });
        // Placed here so the listener is added only after mode has been read by loadState in
        // initData.
        this.registerCountdownListener();
        // Leaving the paused state only redraws; since pausing never stopped the manager, nothing
        // needs restarting.
        this.resumeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                NursingTimerStatusActivity.this.paused = false;
                NursingTimerStatusActivity.this.updateTitle();
                NursingTimerStatusActivity.this.updateLayoutForMode();
                NursingTimerStatusActivity.this.updateEditVisibility();
            }
        });
        this.cancelOptionButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                BabyEventLogger.logLongMessage(NursingTimerStatusActivity.this, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                NursingTimerStatusActivity.this.stopAndOpenDialog();
            }
        });
    }

    /**
     * Errors while loading the animation are logged and ignored, so the timer stays usable without
     * it.
     */
    private void setupLottie() {
        try {
            this.animationView.enableMergePathsForKitKatAndAbove(true);
            this.animationView.setAnimation(StringDecoder.decode("", ""));
            this.animationView.setMaxProgress(1.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the mode from the intent source first. The start-new source always gives mode 1. The
     * resume-active source gives mode 2 when there is neither a live nor a saved countdown;
     * otherwise it gives 4 when elapsed has reached total and 3 when it hasn't, e.g. saved 600 of
     * 600 gives 4 and 150 of 600 gives 3. Without a known source, the live manager state decides
     * between 1, 3 and 4.
     */
    private void readModeFromIntent() {
        Intent intent = this.getIntent();
        if (intent != null && intent.hasExtra(EXTRA_START_SOURCE)) {
            String source = intent.getStringExtra(EXTRA_START_SOURCE);
            if (TextUtils.equals(VALUE_START_NEW, source)) {
                this.mode = 1;
                return;
            }

            if (TextUtils.equals(VALUE_RESUME_ACTIVE, source)) {
                this.wasActive = NursingCountdownManager.getInstance().wasActive();
                if (!NursingCountdownManager.getInstance().isActive() && !this.wasActive) {
                    this.mode = 2;
                } else {
                    // A saved countdown is judged by its stored numbers, because the live ones may
                    // not describe it.
                    int elapsed = this.wasActive ? NursingCountdownManager.getInstance().getSavedElapsed() : NursingCountdownManager.getInstance().getElapsedSeconds();
                    int total = this.wasActive ? NursingCountdownManager.getInstance().getSavedTotal() : NursingCountdownManager.getInstance().getTotalSeconds();
                    this.mode = elapsed >= total ? 4 : 3;
                }

                return;
            }
        }

        if (!NursingCountdownManager.getInstance().isActive()) {
            this.mode = 1;
        } else {
            this.mode = NursingCountdownManager.getInstance().isCountdownFinished() ? 4 : 3;
        }

    }

    /**
     * Mode 1 logs the chosen duration in whole minutes, e.g. 900 seconds logs "15". Mode 4 logs a
     * restart, and modes 2 and 3 log nothing.
     */
    private void logTimerEvent() {
        if (this.mode == 1) {
            BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""), "" + this.durationSeconds / 60);
        } else if (this.mode == 4) {
            BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""), "");
        }

    }

    private void removeTimerListener() {
        NursingCountdownManager.getInstance().removeListener(LISTENER_KEY);
    }

    /**
     * All three layers start invisible. After 200 ms the dim view is moved down by its own height
     * and slides back up over 300 ms while the backdrop fades to 0.7, and the panel appears at
     * 0.69 alpha when that fade ends. The delay gives the layout time to measure, so getHeight
     * returns a real value.
     */
    private void animateEntrance() {
        try {
            this.dimView.setAlpha(0.0F);
            this.backdropView.setAlpha(0.0F);
            this.panelView.setAlpha(0.0F);

            this.dimView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        int delta = NursingTimerStatusActivity.this.dimView.getHeight();
                        NursingTimerStatusActivity.this.dimView.setY((float) delta + NursingTimerStatusActivity.this.dimView.getY());
                        NursingTimerStatusActivity.this.dimView.setAlpha(1.0F);
                        NursingTimerStatusActivity.this.dimView.animate().translationYBy(-((float) delta)).setDuration(300L).start();
                        NursingTimerStatusActivity.this.backdropView.animate().alpha(0.7F).setDuration(300L).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                try {
                                    NursingTimerStatusActivity.this.panelView.setAlpha(0.69F);
                                    NursingTimerStatusActivity.this.panelView.setVisibility(View.VISIBLE);
                                } catch (Exception ignored) {
                                }

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }

                            @Override
                            public void onAnimationStart(Animator animator) {
                            }
                        }).start();
                    } catch (Exception e) {
                        // If the animation fails, the same end state is applied at once so the
                        // overlay is never left invisible.
                        e.printStackTrace();
                        NursingTimerStatusActivity.this.dimView.setAlpha(1.0F);
                        NursingTimerStatusActivity.this.panelView.setAlpha(0.69F);
                        NursingTimerStatusActivity.this.backdropView.setAlpha(0.7F);
                        NursingTimerStatusActivity.this.panelView.setVisibility(View.VISIBLE);
                    }

                }
            }, 200L);
        } catch (Exception e) {
            // Same fallback as in the delayed step, for failures while scheduling it.
            e.printStackTrace();
            this.dimView.setAlpha(1.0F);
            this.panelView.setAlpha(0.69F);
            this.backdropView.setAlpha(0.7F);
            this.panelView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Clears all manager state, then passes an empty source string and -1 as the duration before
     * handing off to the nursing dialog.
     */
    private void stopAndOpenDialog() {
        NursingCountdownManager.getInstance().resetAll(this);
        NursingCountdownManager.getInstance().putExtras("", -1);
        this.openNursingDialog();
    }

    /**
     * The left and right buttons exist only in mode 1, where no countdown has been set up yet.
     */
    private void updateButtonVisibility() {
        this.leftButton.setVisibility(this.mode == 1 ? View.VISIBLE : View.GONE);
        this.rightButton.setVisibility(this.mode == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * The paused layout swaps the end and primary buttons for four option views. The running
     * layout restores the subtitle and primary button text. Each layout then sets the content
     * view's height from its own dimension resource.
     */
    private void updateLayoutForMode() {
        if (this.paused) {
            this.endButton.setVisibility(View.GONE);
            this.primaryButton.setVisibility(View.GONE);
            this.pausedOptionA.setVisibility(View.VISIBLE);
            this.resumeButton.setVisibility(View.VISIBLE);
            this.cancelOptionButton.setVisibility(View.VISIBLE);
            this.extraOptionButton.setVisibility(View.VISIBLE);
            int margin = this.getResources().getDimensionPixelOffset(R.dimen.spacing_small);
            this.applyConstraints(margin);
        } else {
            this.pausedOptionA.setVisibility(View.GONE);
            this.resumeButton.setVisibility(View.GONE);
            this.cancelOptionButton.setVisibility(View.GONE);
            this.extraOptionButton.setVisibility(View.GONE);
            this.updateSubtitle();
            this.updateButtonText();
            int margin = this.getResources().getDimensionPixelOffset(R.dimen.timer_panel_margin);
            this.applyConstraints(margin);
        }

    }

    /**
     * INVISIBLE rather than GONE keeps the edit button's space, so the surrounding layout does not
     * shift while paused.
     */
    private void updateEditVisibility() {
        this.editButton.setVisibility(this.paused ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Extending a finished countdown makes no sense, so the +60 button is hidden in mode 4, again
     * keeping its space.
     */
    private void updateStopVisibility() {
        this.stopButton.setVisibility(this.mode != 4 ? View.VISIBLE : View.INVISIBLE);
    }

    private void setProgressValue(float progress) {
        try {
            this.animationView.setProgress(progress);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The argument becomes the content view's constrained height, not a margin. Cloning first
     * keeps every other constraint from the current layout.
     */
    private void applyConstraints(int margin) {
        this.constraintSet.clone(this.rootLayout);
        this.constraintSet.constrainHeight(this.contentView.getId(), margin);
        this.constraintSet.applyTo(this.rootLayout);
    }

    /**
     * With a countdown (modes 3 and 4) it shows the time left, clamped at 0, and sets both
     * animation progress and ring sweep from elapsed/duration. Example: duration 600 and elapsed
     * 150 show 450 seconds, progress 0.25 and a 90-degree sweep. Modes 1 and 2 show the full
     * duration with an empty ring and a small nonzero animation progress.
     */
    private void updateTimer() {
        int elapsed;
        if (this.mode != 1 && this.mode != 2) {
            if (this.wasActive) {
                elapsed = NursingCountdownManager.getInstance().getSavedElapsed();
            } else {
                elapsed = NursingCountdownManager.getInstance().getElapsedSeconds();
            }

            this.timeText.setText(this.formatDuration(Math.max(0, this.durationSeconds - elapsed)));
            this.setProgressValue((float) elapsed * 1.0F / (float) this.durationSeconds);
            // progress as sweep angle in degrees
            elapsed = (int) (360.0F * (float) elapsed / (float) this.durationSeconds);
        } else {
            this.timeText.setText(this.formatDuration(this.durationSeconds));
            this.setProgressValue(0.01F);
            elapsed = 0;
        }

        this.progressView.setSweepAngle(elapsed);
    }

    /**
     * Shows the primary button again, since the paused layout hides it. In mode 1 the label
     * depends on whether the active event asks for a countdown.
     */
    private void updateButtonText() {
        this.primaryButton.setVisibility(View.VISIBLE);
        if (this.mode == 1) {
            NursingBabyEventVo activeEvent = NursingCountdownManager.getInstance().getActiveEvent();
            if (activeEvent != null && activeEvent.needCountdown()) {
                this.primaryButton.setText(this.getString(R.string.start));
            } else {
                this.primaryButton.setText(this.getString(R.string.timer_finish));
            }
        } else if (this.mode == 4) {
            this.primaryButton.setText(this.getString(R.string.timer_restart));
        } else {
            this.primaryButton.setText(this.getString(R.string.timer_start));
        }

    }

    /**
     * Modes 3 and 4 put the duration in whole minutes into the title, e.g. 660 seconds shows "11".
     * The paused title is applied last, so it overrides any mode title.
     */
    private void updateTitle() {
        Object[] args;
        if (this.mode == 4) {
            args = new Object[]{String.valueOf(this.durationSeconds / 60)};
            this.titleText.setText(this.getString(R.string.timer_title_countdown_format, args));
        } else if (this.mode == 3) {
            args = new Object[]{String.valueOf(this.durationSeconds / 60)};
            this.titleText.setText(this.getString(R.string.timer_title_reminder_format, args));
        } else {
            this.titleText.setText(this.getString(R.string.timer));
        }

        if (this.paused) {
            this.titleText.setText(this.getString(R.string.timer_paused));
        }

    }

    /**
     * Also shows the end button again after the paused layout hid it. The icon is hidden in mode 1
     * and shown otherwise.
     */
    private void updateSubtitle() {
        this.endButton.setVisibility(View.VISIBLE);
        if (this.mode == 1) {
            this.iconView.setVisibility(View.GONE);
            this.hintText.setText(this.getString(R.string.timer_hint_running));
            this.hintText.setGravity(Gravity.CENTER);
        } else {
            this.iconView.setVisibility(View.VISIBLE);
            this.hintText.setText(this.getString(R.string.timer_hint_countdown));
        }

    }

    /**
     * The guard keeps finish and the transition override from running twice when several close
     * paths fire. Animated closes use an exit animation resource given by id; others use no
     * transition at all.
     */
    public void closeActivity(boolean animated) {
        if (!this.isFinishing() && !this.isDestroyed()) {
            this.backdropView.setVisibility(View.GONE);
            this.finish();
            if (animated) {
                this.overridePendingTransition(0, 2130772022);
            } else {
                this.overridePendingTransition(0, 0);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.isPermissionResult(requestCode, resultCode, data)) {
            if (requestCode == 8031 && resultCode == 8032 && AppUtils.areNotificationsEnabled(this) && this.shouldShowNotificationDialog()) {
                this.resetNotificationPrompt();
                TimerNotificationDialogActivity.start(this);
                return;
            }

            NursingBabyEventVo activeEvent = NursingCountdownManager.getInstance().getActiveEvent();
            if (activeEvent != null && activeEvent.needCountdown()) {
                NursingCountdownManager.getInstance().beginCountdown(this, this.durationSeconds);
            }

            // Only mode 1 tags the hand-off with the start-new source value; other modes pass an
            // empty string.
            NursingCountdownManager.getInstance().putExtras(this.mode == 1 ? VALUE_START_NEW : "", this.durationSeconds);
            this.openNursingDialog();
        }

    }

    @Override
    public void onBackPressed() {
        this.closeAnimated();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        try {
            this.backdropView.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        this.removeTimerListener();
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.mode = savedInstanceState.getInt(STATE_MODE, 1);
        this.durationSeconds = savedInstanceState.getInt(EXTRA_DURATION, 0);
        this.wasActive = savedInstanceState.getBoolean(STATE_WAS_ACTIVE, false);
        this.paused = savedInstanceState.getBoolean(STATE_PAUSED, false);
        this.updateTimer();
        this.updateTitle();
        this.updateLayoutForMode();
        this.updateEditVisibility();
    }

    @Override
    protected void onResume() {
        this.registerCountdownListener();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            // These four fields are all the screen state needed to redraw it after recreation;
            // views are redrawn from them.
            outState.putInt(STATE_MODE, this.mode);
            outState.putInt(EXTRA_DURATION, this.durationSeconds);
            outState.putBoolean(STATE_WAS_ACTIVE, this.wasActive);
            outState.putBoolean(STATE_PAUSED, this.paused);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initViews() {
        this.dimView = this.findViewById(R.id.dim_view);
        this.panelView = this.findViewById(R.id.panel);
        this.backdropView = this.findViewById(R.id.backdrop);
        this.progressView = this.findViewById(R.id.progressView);
        this.titleText = this.findViewById(R.id.title_text);
        this.editButton = this.findViewById(R.id.edit_button);
        this.settingsButton = this.findViewById(R.id.settings_button);
        this.timeText = this.findViewById(R.id.time_text);
        this.stopButton = this.findViewById(R.id.stop_button);
        this.endButton = this.findViewById(R.id.end_button);
        this.iconView = this.findViewById(R.id.icon_view);
        this.hintText = this.findViewById(R.id.hint_text);
        this.primaryButton = this.findViewById(R.id.primary_button);
        this.closeButton = this.findViewById(R.id.close_button);
        this.leftButton = this.findViewById(R.id.button_left);
        this.rightButton = this.findViewById(R.id.button_right);
        this.mainButton = this.findViewById(R.id.view_main);
        this.animationView = this.findViewById(R.id.animationView);
        this.pausedOptionA = this.findViewById(R.id.paused_option_a);
        this.resumeButton = this.findViewById(R.id.resume_button);
        this.cancelOptionButton = this.findViewById(R.id.cancel_option_button);
        this.extraOptionButton = this.findViewById(R.id.extra_option_button);
        this.containerLayout = this.findViewById(R.id.container_layout);
        this.contentView = this.findViewById(R.id.content_view);
        this.rootLayout = this.findViewById(R.id.root_layout);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_nursing_timer_status;
    }

    public String getScreenName() {
        return null;
    }

    @Override
    public void initData() {
        BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""), "");
        this.animateEntrance();
        this.loadState();
        this.bindClicks();
        this.updateTitle();
        this.updateEditVisibility();
        this.updateTimer();
        this.updateLayoutForMode();
        this.updateButtonVisibility();
        this.updateStopVisibility();
        this.setupLottie();
    }

    @Override
    public void setupStatusBar() {
        WindowInsetsKt.applyInsetsToContent(this, WindowInsetsKt.captionBarTypes, true);
        WindowInsetsKt.setLightStatusBars(this, false);
    }
}
