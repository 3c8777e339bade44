/*
 * Shows a bottom sheet for a sleep still in progress, with a ticking elapsed-time label and
 * buttons to edit the sleep, record a wake-up now or close. initData reads the sleep event from
 * the intent, sizes the sheet against the area above it, starts the slide-in and starts a
 * one-second ticker that runs until onDestroy clears the handler. Each way of leaving (close
 * button, tap on the area outside, Back) goes through finishWithResult with an empty result.
 */
package simple.babytracker.newbornfeeding.babycare.dialog;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.babycare.BabyEventUtils;
import app.text.StringDecoder;
import app.util.DateTimeUtils;
import app.util.DrawableUtils;
import app.util.WindowInsetsKt;

import simple.babytracker.newbornfeeding.babycare.base.BaseActivity;

import java.util.Date;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.SleptBabyEventVo;

public class SleepingDialogActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_RESULT = StringDecoder.decode("", "");
    private static final String STATE_UNUSED = StringDecoder.decode("", "");
    public static final String EXTRA_SLEPT_EVENT = StringDecoder.decode("", "");
    private ImageView iconView;
    private TextView editButton;
    private TextView elapsedText;
    private View wokeUpButton;
    private View sheetView;
    private View dimView;
    private View rootView;
    private View closeButton;
    private SleptBabyEventVo sleptEvent;
    /**
     * Carries the ticker's delayed callbacks; onDestroy removes them all.
     */
    private Handler handler = new Handler();

    /**
     * The dim layer is hidden at once, and the result extra carries the given text back to the
     * caller.
     */
    private void finishWithResult(String result) {

        dimView.setVisibility(View.GONE);

        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT, result);
        setResult(2002, intent);
        finish();
        overridePendingTransition(0, 2130772022);
    }

    private float getSheetRatio() {
        return EventDialogActivity.computeScreenRatio(this, 0.55f);
    }

    public static void launch(Activity activity, SleptBabyEventVo sleptEvent) {

        Intent intent = new Intent(activity, SleepingDialogActivity.class);
        intent.putExtra(EXTRA_SLEPT_EVENT, sleptEvent);
        activity.startActivityForResult(intent, 2001);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * The next tick is scheduled before the null check, so the loop runs every second until
     * onDestroy removes the callbacks. Elapsed milliseconds are floored to whole seconds: a sleep
     * started 90 500 ms ago shows 90 seconds.
     */
    private void updateElapsedTime() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateElapsedTime();
            }
        }, 1000L);

        if (sleptEvent == null) {
            return;
        }

        long duration = System.currentTimeMillis() - sleptEvent.eventTime;
        duration = duration / 1000;
        elapsedText.setText(DateTimeUtils.formatDurationOptions(duration, true));
    }

    /**
     * Both views start transparent, and the post waits until the sheet is laid out so its height
     * is known. The sheet is then moved down by its own height, made visible and slid back up over
     * 300 ms while the dim layer fades to 0.7. If anything throws, both views are set straight to
     * their final alpha.
     */
    public void animateIn() {

        try {
            sheetView.setAlpha(0f);
            dimView.setAlpha(0f);

            sheetView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int height = sheetView.getHeight();
                        sheetView.setY(height + sheetView.getY());
                        sheetView.setAlpha(1);
                        sheetView.animate().translationYBy(-height).setDuration(300L).start();

                        dimView.animate().alpha(0.7f).setDuration(300L).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        }).start();

                    } catch (Exception e) {
                        e.printStackTrace();
                        sheetView.setAlpha(1);
                        dimView.setAlpha(0.7f);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            sheetView.setAlpha(1);
            dimView.setAlpha(0.7f);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.modify_text:
                // Opens the editor with fromSleeping true; forceClose false keeps launch from
                // redirecting back to this sheet.
                SleepDialogActivity.launch(this, sleptEvent, true, false, true);
                break;

            case R.id.wake_up_button:
                if (sleptEvent == null) {
                    return;
                }

                // Starts a wake-up entry at the current time; the sleep event itself is not passed
                // on.
                WokeupDialogActivity.launchNow(this, new Date(), true);
                break;

            case R.id.close: {
                finishWithResult("");
                break;
            }

            // Tapping outside the sheet closes it the same way as the close button.
            case R.id.root: {
                finishWithResult("");
                break;
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes through the same path and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult("");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public String getScreenName() {
        return StringDecoder.decode("", "");
    }

    @Override
    public void initViews() {

        rootView = findViewById(R.id.root);
        sheetView = findViewById(R.id.sheet);
        dimView = findViewById(R.id.dim);
        closeButton = findViewById(R.id.close);
        iconView = findViewById(R.id.icon);
        wokeUpButton = findViewById(R.id.wake_up_button);
        editButton = findViewById(R.id.modify_text);
        elapsedText = findViewById(R.id.elapsed_time);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_sleeping_dialog;
    }

    @Override
    public void initData() {

        sleptEvent = getIntent().getParcelableExtra(EXTRA_SLEPT_EVENT);
        if (sleptEvent == null) {
            finishWithResult("");
            return;
        }

        float ratio = getSheetRatio();

        // Splits vertical space by weight: the area above gets 1 − ratio and the sheet gets ratio,
        // so a ratio of 0.55 gives 0.45 and 0.55.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) rootView.getLayoutParams();
        params.verticalWeight = 1.0f - ratio;
        rootView.setLayoutParams(params);

        params = (ConstraintLayout.LayoutParams) sheetView.getLayoutParams();
        params.verticalWeight = ratio;
        sheetView.setLayoutParams(params);

        // The icon background colour is picked from the event type.
        iconView.setBackground(DrawableUtils.createBackground(BabyEventUtils.getColor(sleptEvent.eventType)));

        animateIn();
        editButton.getPaint().setUnderlineText(true);

        rootView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        wokeUpButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        // Starts the ticker, which also fills the label on this first call.
        updateElapsedTime();
    }

    @Override
    public void setupStatusBar() {
        WindowInsetsKt.setLightStatusBars(this, false);
    }
}
