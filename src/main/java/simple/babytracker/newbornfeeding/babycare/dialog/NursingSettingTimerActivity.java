/*
 * Shows a bottom sheet of eight nursing-timer lengths, from 3 to 30 minutes, and starts
 * NursingTimerStatusActivity with the length the user picks. initData uses the views that
 * initViews looks up, so initViews must run first. initData then fades the sheet in, reads the
 * stored length and highlights the matching option. indexToSeconds and selectedIndex convert
 * between an option's position in optionViews and its length in seconds. A tap on an option stores
 * its length, moves the highlight to it and opens the status screen. Cancel, the outside area and
 * Back all close the sheet through dismiss.
 */
package simple.babytracker.newbornfeeding.babycare.dialog;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import simple.babytracker.newbornfeeding.babycare.base.BaseActivity;
import app.base.SafeClickListener;
import app.prefs.BobyTrackerPrefs;
import app.text.StringDecoder;
import app.util.BabyEventLogger;
import app.util.WindowInsetsKt;

import java.util.ArrayList;
import java.util.List;

import simple.babytracker.newbornfeeding.babycare.R;

public class NursingSettingTimerActivity extends BaseActivity {

    /**
     * The panel slides up when shown, the backdrop fades to 0.7 and the scrim is shown once that
     * fade ends.
     */
    private View panelView;
    private View backdropView;
    private View scrimView;
    private View cancelButton;
    private View outsideButton;
    /**
     * The order of this list is the index used by indexToSeconds and selectedIndex, so a new
     * option needs a matching case in both.
     */
    private final List<View> optionViews = new ArrayList<View>();
    private LinearLayout optionsLayout;
    /**
     * The stored timer length in seconds, read only to pick the option to highlight.
     */
    private int selectedSeconds;

    public String getPageName() {
        return null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_nursing_setting_timer;
    }

    @Override
    public void initData() {
        BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""), "");
        animateIn();
        loadSavedDuration();
        // For example, a stored 600 maps to index 3, so the 10-minute option is highlighted.
        highlightOption(selectedIndex());
        bindListeners();
    }

    @Override
    public void initViews() {
        panelView = findViewById(R.id.bottomPanel);
        scrimView = findViewById(R.id.scrimView);
        backdropView = findViewById(R.id.rootContainer);
        cancelButton = findViewById(R.id.btnCancel);
        outsideButton = findViewById(R.id.outsideScrim);
        // Clearing first keeps indices 0 to 7 correct if initViews runs again, because appending
        // twice would give the list sixteen entries.
        optionViews.clear();
        optionViews.add(findViewById(R.id.option3));
        optionViews.add(findViewById(R.id.option5));
        optionViews.add(findViewById(R.id.option7));
        optionViews.add(findViewById(R.id.option10));
        optionViews.add(findViewById(R.id.option15));
        optionViews.add(findViewById(R.id.option20));
        optionViews.add(findViewById(R.id.option25));
        optionViews.add(findViewById(R.id.option30));
        optionsLayout = findViewById(R.id.optionsLayout);
    }

    @Override
    public void setupStatusBar() {
        WindowInsetsKt.applyInsetsToContent(this, WindowInsetsKt.captionBarTypes, true);
        WindowInsetsKt.setLightStatusBars(this, false);
    }

    /**
     * Index 1 and any index outside 0 to 7 give 300 seconds; for example, index 6 gives 1500,
     * which is 25 minutes.
     */
    private int indexToSeconds(int index) {
        switch (index) {
            case 0: return 180;
            case 2: return 420;
            case 3: return 600;
            case 4: return 900;
            case 5: return 1200;
            case 6: return 1500;
            case 7: return 1800;
            case 1:
            default: return 300;
        }
    }

    /**
     * This is the reverse of indexToSeconds, and a stored value that is not in the list, such as
     * 240, falls back to index 1, so one option is always highlighted.
     */
    private int selectedIndex() {
        switch (selectedSeconds) {
            case 180: return 0;
            case 420: return 2;
            case 600: return 3;
            case 900: return 4;
            case 1200: return 5;
            case 1500: return 6;
            case 1800: return 7;
            case 300:
            default: return 1;
        }
    }

    /**
     * Sets the selected state on every option and colors only its direct TextView children, so
     * text nested deeper keeps its own color.
     */
    private void highlightOption(int selected) {
        for (int i = 0; i < optionViews.size(); i++) {
            View view = optionViews.get(i);
            boolean isSelected = i == selected;
            view.setSelected(isSelected);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int j = 0; j < group.getChildCount(); j++) {
                    View child = group.getChildAt(j);
                    if (child instanceof TextView) {
                        ((TextView) child).setTextColor(ContextCompat.getColor(this, isSelected ? R.color.white : R.color.gray_969698));
                    }
                }
            }
        }
    }

    public void animateIn() {
        try {
            panelView.setAlpha(0);
            backdropView.setAlpha(0);
            scrimView.setAlpha(0);

            // The 200 ms delay gives the panel time to be laid out, so getHeight is not zero.
            panelView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        final int panelHeight = panelView.getHeight();
                        // The panel is pushed down by its own height and then animated back up by
                        // the same amount; with a height of 600 and a y of 1200 it jumps to 1800
                        // and slides back to 1200 over 300 ms.
                        panelView.setY(panelHeight + panelView.getY());
                        panelView.setAlpha(1f);
                        panelView.animate()
                                .translationYBy(-panelHeight)
                                .setDuration(300)
                                .start();
                        backdropView.animate()
                                .alpha(0.7f)
                                .setDuration(300)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        try {
                                            // The scrim appears only when the backdrop fade has
                                            // finished, not while the panel is still moving.
                                            scrimView.setAlpha(0.69f);
                                            scrimView.setVisibility(android.view.View.VISIBLE);
                                        } catch (Exception e) {
                                            // 忽略动画结束时的异常
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {
                                    }
                                })
                                .start();
                    } catch (Exception e) {
                        // On failure the views go straight to their final alpha values, so the
                        // sheet is never left invisible.
                        e.printStackTrace();
                        // 如果动画失败，直接显示
                        panelView.setAlpha(1f);
                        scrimView.setAlpha(0.69f);
                        backdropView.setAlpha(0.7f);
                        scrimView.setVisibility(android.view.View.VISIBLE);
                    }
                }
            }, /* delayMillis= */ 200);
        } catch (Exception e) {
            e.printStackTrace();
            // 确保界面正常显示
            panelView.setAlpha(1f);
            scrimView.setAlpha(0.69f);
            backdropView.setAlpha(0.7f);
            scrimView.setVisibility(android.view.View.VISIBLE);
        }
    }

    private void dismissAnimated() {
        dismiss(true);
    }

    /**
     * Back press goes through the same faded dismissal as Cancel instead of the default finish.
     */
    @Override
    public void onBackPressed() {
        dismissAnimated();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        // Any exception is swallowed, for example if backdropView was never assigned, so
        // super.onDestroy still runs.
        try {
            backdropView.setVisibility(android.view.View.GONE);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public void dismiss(boolean shouldAnimate) {
        // The guard skips a second dismissal when the activity is already finishing, for example
        // after a quick tap on both Cancel and the outside area.
        if (!isFinishing() && !isDestroyed()) {
            backdropView.setVisibility(android.view.View.GONE);
            finish();
            if (shouldAnimate) {
                // Called right after finish, this sets the exit transition: an alpha_out fade, or
                // no animation at all.
                overridePendingTransition(0, R.anim.alpha_out);
            } else {
                overridePendingTransition(0, 0);
            }
        }
    }

    private void loadSavedDuration() {
        // 300 seconds is used when nothing has been stored yet.
        selectedSeconds = BobyTrackerPrefs.getInt(this, StringDecoder.decode("", ""), /* default= */ 300);
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismissAnimated();
            }
        });
        outsideButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismissAnimated();
            }
        });
        for (int i = 0; i < optionViews.size(); i++) {
            // The loop index is copied to a final local so that each listener keeps its own
            // position.
            final int position = i;
            optionViews.get(i).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    final int seconds = indexToSeconds(position);
                    // The length is stored before the status screen opens, so the next showing of
                    // this sheet highlights it.
                    BobyTrackerPrefs.putInt(NursingSettingTimerActivity.this, StringDecoder.decode("", ""), seconds);
                    highlightOption(position);
                    openTimerStatus(position);
                }
            });
        }
    }

    private void openTimerStatus(int selectedIndex) {
        Intent intent = new Intent(this, NursingTimerStatusActivity.class);
        intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        // The length is worked out again from the index, so it matches the value just stored.
        intent.putExtra(StringDecoder.decode("", ""), indexToSeconds(selectedIndex));
        startActivityForResult(intent, /* requestCode= */ 0);
        overridePendingTransition(0, 0);
    }
}
