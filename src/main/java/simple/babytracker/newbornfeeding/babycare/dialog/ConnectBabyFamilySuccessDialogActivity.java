/*
 * Shows a full-screen success sheet after a baby family connection, sliding the content up over a
 * dimmed background and playing a short Lottie animation. A caller opens it through launch, which
 * passes two strings as intent extras that initData reads back to fill the title, subtitle and a
 * bolded hint. initData relies on the views that initViews looks up, so initViews must run first.
 * Closing goes through closeDialog, from either button or the back key.
 */
package simple.babytracker.newbornfeeding.babycare.dialog;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.text.StringDecoder;

import com.airbnb.lottie.LottieAnimationView;

import simple.babytracker.newbornfeeding.babycare.base.BaseActivity;
import simple.babytracker.newbornfeeding.babycare.R;
import app.util.BabyEventLogger;
import app.util.WindowInsetsKt;

public class ConnectBabyFamilySuccessDialogActivity extends BaseActivity implements View.OnClickListener {
    private TextView actionButton, bodyText, subtitleText, titleText;
    private View backgroundView, closeButton;
    private LottieAnimationView animationView;
    private ConstraintLayout contentLayout;
    private String familyName;

    /**
     * Passing 0, 0 to overridePendingTransition turns off the default window transition, so
     * playEntranceAnimation is the only entrance motion. The extra keys decoded here must match
     * the ones initData decodes, or both texts receive null.
     */
    public static void launch(Activity parent, String email, String babyName) {
        Intent intent = new Intent(parent, ConnectBabyFamilySuccessDialogActivity.class);
        intent.putExtra(StringDecoder.decode("", ""), email);
        intent.putExtra(StringDecoder.decode("", ""), babyName);
        parent.startActivity(intent);
        parent.overridePendingTransition(0, 0);
    }

    @Override
    public void initViews() {
        this.contentLayout = findViewById(R.id.contentLayout);
        this.backgroundView = findViewById(R.id.background);
        this.closeButton = findViewById(R.id.closeButton);
        this.animationView = findViewById(R.id.animationView);
        this.titleText = findViewById(R.id.titleText);
        this.bodyText = findViewById(R.id.bodyText);
        this.actionButton = findViewById(R.id.actionButton);
        this.subtitleText = findViewById(R.id.subtitleText);
    }

    public void closeDialog() {
        // The dim layer is cleared before finishing so it does not stay on screen while
        // dialog_slide_down plays. The 0 enter animation leaves the screen underneath without its
        // own transition.
        this.backgroundView.setAlpha(0.0f);
        finish();
        overridePendingTransition(0, R.anim.dialog_slide_down);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_connect_baby_family_success_dialog;
    }

    public String getScreenName() {
        return StringDecoder.decode("", "");
    }

    // Slides the content up from below its laid-out position while fading in the dimmed background.
    public void playEntranceAnimation() {
        try {
            // Both views are hidden before the post so the content cannot flash at its final place
            // for a frame before it is moved down.
            this.contentLayout.setAlpha(0.0f);
            this.backgroundView.setAlpha(0.0f);
            // The work is deferred until after layout, because getHeight returns 0 before the view
            // is measured. For a height of 400 px, the content is moved 400 px down and then
            // animated by -400 back to its laid-out position over 300 ms.
            this.contentLayout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int height = ConnectBabyFamilySuccessDialogActivity.this.contentLayout.getHeight();
                        ConnectBabyFamilySuccessDialogActivity.this.contentLayout.setY(ConnectBabyFamilySuccessDialogActivity.this.contentLayout.getY() + height);
                        ConnectBabyFamilySuccessDialogActivity.this.contentLayout.setAlpha(1.0f);
                        ConnectBabyFamilySuccessDialogActivity.this.contentLayout.animate().translationYBy(-height).setDuration(300L).start();
                        // The background fades to 0.7 alpha over the same 300 ms as the slide, so
                        // the dim and the sheet arrive together.
                        ConnectBabyFamilySuccessDialogActivity.this.backgroundView.animate().alpha(0.7f).setDuration(300L).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }

                            @Override
                            public void onAnimationStart(Animator animator) {
                            }
                        }).start();
                    } catch (Exception e) {
                        // On failure the views jump straight to their end state, visible content
                        // and 0.7 background, so the dialog is never left invisible.
                        e.printStackTrace();
                        ConnectBabyFamilySuccessDialogActivity.this.contentLayout.setAlpha(1.0f);
                        ConnectBabyFamilySuccessDialogActivity.this.backgroundView.setAlpha(0.7f);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            this.contentLayout.setAlpha(1.0f);
            this.backgroundView.setAlpha(0.7f);
        }
    }

    @Override
    public void initData() {
        this.familyName = getIntent().getStringExtra(StringDecoder.decode("", ""));
        String babyName = getIntent().getStringExtra(StringDecoder.decode("", ""));
        this.closeButton.setOnClickListener(this);
        this.actionButton.setOnClickListener(this);
        playEntranceAnimation();
        // The Lottie animation starts 300 ms after initData, when the slide-in ends. It is paused
        // 1500 ms later, about 1800 ms in total, and freezes on whatever frame it has reached.
        this.animationView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ConnectBabyFamilySuccessDialogActivity.this.animationView.playAnimation();
                ConnectBabyFamilySuccessDialogActivity.this.animationView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ConnectBabyFamilySuccessDialogActivity.this.animationView.pauseAnimation();
                    }
                }, 1500L);
            }
        }, 300L);
        this.subtitleText.setText(getString(R.string.connect_family_success_subtitle, this.familyName, babyName));
        this.titleText.setText(getString(R.string.connect_family_success_title, this.familyName, babyName));
        String highlight = getString(R.string.connect_family_success_hint_highlight);
        SpannableString spannableString = new SpannableString(getString(R.string.connect_family_success_hint, highlight));
        // Bold the highlighted text placed at the end of the hint.
        spannableString.setSpan(new StyleSpan(1), spannableString.length() - highlight.length(), spannableString.length(), 17);
        this.bodyText.setText(spannableString);
    }

    @Override
    public void setupStatusBar() {
        WindowInsetsKt.applyInsetsToContent(this, WindowInsetsKt.captionBarTypes, true);
        WindowInsetsKt.setLightStatusBars(this, false);
    }

    @Override
    public void onClick(View view) {
        int id;
        id = view.getId();

        // Each button logs its own event and then falls through to closeDialog. A click from any
        // other view returns without logging or closing.
        if (id == R.id.actionButton) {
            BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } else if (id != R.id.closeButton) {
            return;
        } else {
            BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
        closeDialog();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back key closes the dialog with its exit animation.
        if (keyCode == 4) {
            closeDialog();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
