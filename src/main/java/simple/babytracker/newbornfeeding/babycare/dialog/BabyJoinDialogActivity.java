/*
 * Full-screen dialog activity that shows a caretaker invitation for one baby and lets the
 * signed-in user accept or refuse it. start launches it for a result with the baby parcel and a
 * join flag. initData reads the baby and the current user and finishes at once if either is
 * missing or the user has no f_uid; otherwise it fills in the title and icon and animates the
 * panel in. Every button path ends in finishWithResult, which reports code 312 with the original
 * join flag and whether the user joined.
 */
package simple.babytracker.newbornfeeding.babycare.dialog;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.babycare.BabyManager;
import app.babycare.BabyRepository;
import app.babycare.SessionState;

import app.theme.BabyColors;

import com.airbnb.lottie.LottieAnimationView;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;
import simple.babytracker.newbornfeeding.babycare.vo.UserVo;

import app.text.StringDecoder;

import simple.babytracker.newbornfeeding.babycare.base.BaseActivity;

import app.util.BabyEventLogger;
import app.util.DrawableUtils;
import app.util.WindowInsetsKt;

public class BabyJoinDialogActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys. EXTRA_IS_JOIN and EXTRA_JOINED are public so the caller can read them
     * from the result intent.
     */
    private static final String EXTRA_BABY = StringDecoder.decode("", "");
    public static final String EXTRA_IS_JOIN = StringDecoder.decode("", "");
    public static final String EXTRA_JOINED = StringDecoder.decode("", "");
    private ConstraintLayout contentLayout;
    private View dimView;
    private View closeButton;
    private View positiveButton;
    private View babyIconLayout;
    private View negativeButton;
    private LottieAnimationView lottieView;
    private BabyVo babyVo;
    private TextView titleView;
    private ImageView babyIconView;
    private UserVo userVo;
    /**
     * Becomes true only on the accept path, just before finishing; EXTRA_JOINED reports this
     * value.
     */
    private boolean joined = false;

    /**
     * Does nothing if either argument is null. It launches with request code 311 and turns off the
     * system transition, so animateIn provides the only entry motion.
     */
    public static void start(Activity activity, BabyVo babyVo, boolean isJoinActivity) {
        if (activity == null || babyVo == null) {
            return;
        }

        Intent intent = new Intent(activity, BabyJoinDialogActivity.class);
        intent.putExtra(EXTRA_BABY, babyVo);
        intent.putExtra(EXTRA_IS_JOIN, isJoinActivity);
        activity.startActivityForResult(intent, 311);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        // Without both a user and a baby, any click simply closes the dialog.
        if (userVo == null || babyVo == null) {
            finishWithResult();
            return;
        }

        int id = v.getId();
        if (id == R.id.btn_positive) {
            // join
            BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            // Every caretaker entry whose email matches the user, not only the first, is marked
            // accepted with status 1, authority 2 and the user's f_uid.
            for (BabyVo.BabyCaretakerVo caretakerVo : babyVo.babyCaretakerVoList) {
                if (TextUtils.equals(caretakerVo.userEmail, userVo.email)) {
                    caretakerVo.acceptStatus = 1;
                    caretakerVo.userId = userVo.f_uid;
                    caretakerVo.userAuthority = 2;
                }
            }
            // The updated baby is saved before switchBaby makes it the current baby.
            BabyRepository.saveBaby(babyVo);
            BabyEventLogger.logAction(this, StringDecoder.decode("", ""));
            BabyManager.switchBaby(this, babyVo.babyId);
            // Set before finishWithResult so the result intent carries true.
            this.joined = true;
            finishWithResult();
        } else if (id == R.id.btn_negative) {
            // refuse
            BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            // Keeps the last matching index, so only one entry is removed. For example, if entries
            // 0 and 2 both match, entry 2 is removed and entry 0 stays.
            int deleteUserIndex = -1;
            for (int i = 0; i < babyVo.babyCaretakerVoList.size(); i++) {
                if (TextUtils.equals(babyVo.babyCaretakerVoList.get(i).userEmail, userVo.email)) {
                    deleteUserIndex = i;
                }
            }
            // With no matching entry nothing is saved or logged, but the dialog still closes.
            if (deleteUserIndex >= 0) {
                // delete the user
                babyVo.babyCaretakerVoList.remove(deleteUserIndex);
                BabyRepository.saveBaby(babyVo);
                BabyEventLogger.logAction(this, StringDecoder.decode("", ""));
            }
            finishWithResult();
        } else if (id == R.id.btn_close) {
            finishWithResult();
        }
    }

    /**
     * Hides the dim layer at once so it does not linger during the slide-out, then always sets
     * result 312. EXTRA_IS_JOIN echoes the launch value and defaults to false. dimView must
     * already be bound by initViews, because initData can call this before any animation runs.
     */
    public void finishWithResult() {
        dimView.setAlpha(0.f);
        Intent intent = new Intent();
        intent.putExtra(EXTRA_IS_JOIN, getIntent().getBooleanExtra(BabyJoinDialogActivity.EXTRA_IS_JOIN, false));
        intent.putExtra(BabyJoinDialogActivity.EXTRA_JOINED, joined);
        setResult(312, intent);
        finish();
        overridePendingTransition(0, R.anim.abc_slide_out_top);
    }

    /**
     * Both layers start transparent so nothing appears at the final position before the slide
     * begins.
     */
    public void animateIn() {
        try {
            contentLayout.setAlpha(0.f);
            dimView.setAlpha(0.f);

            // Slide the content up from below once it has been laid out
            contentLayout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This runs after layout, so getHeight is the real height. For example, a
                        // panel 400 high at y 100 is moved to y 500. It then translates by -400
                        // back to 100 over 300 ms while the dim fades to 0.7.
                        int startY = contentLayout.getHeight();
                        contentLayout.setY(startY + contentLayout.getY());
                        contentLayout.setAlpha(1.f);
                        contentLayout.animate()
                                .translationYBy(-startY)
                                .setDuration(300)
                                .start();
                        dimView.animate()
                                .alpha(.7f)
                                .setDuration(300)
                                .setListener(new Animator.AnimatorListener() {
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
                                })
                                .start();
                    } catch (Exception e) {
                        // If the animation fails, both layers jump to their final look: the panel
                        // opaque and the dim at 0.7.
                        e.printStackTrace();
                        contentLayout.setAlpha(1.f);
                        dimView.setAlpha(.7f);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            contentLayout.setAlpha(1.f);
            dimView.setAlpha(.7f);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed so the dialog can only be left by its buttons
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initViews() {
        // Every view used by finishWithResult, animateIn and initData is looked up here, so this
        // must run before them.
        contentLayout = findViewById(R.id.content);
        dimView = findViewById(R.id.dim);
        closeButton = findViewById(R.id.btn_close);
        positiveButton = findViewById(R.id.btn_positive);
        negativeButton = findViewById(R.id.btn_negative);
        lottieView = findViewById(R.id.lottie);
        titleView = findViewById(R.id.title);
        babyIconLayout = findViewById(R.id.baby_icon_layout);
        babyIconView = findViewById(R.id.baby_icon);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_baby_join;
    }

    public String getPageName() {
        return StringDecoder.decode("", "");
    }

    @Override
    public void initData() {
        BabyEventLogger.logLongMessage(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        // A missing baby, or a user without f_uid, closes the dialog before any click listener is
        // attached, so no button can act.
        babyVo = getIntent().getParcelableExtra(EXTRA_BABY);
        if (babyVo == null) {
            finishWithResult();
        } else {
            userVo = SessionState.getCurrentUser();
            if (userVo == null || TextUtils.isEmpty(userVo.f_uid)) {
                finishWithResult();
            } else {
                animateIn();
                // The Lottie animation starts 300 ms later, matching the slide-in duration.
                lottieView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lottieView.playAnimation();
                    }
                }, 300);

                closeButton.setOnClickListener(this);
                positiveButton.setOnClickListener(this);
                negativeButton.setOnClickListener(this);

                // The inviting caretaker is the one with authority 1
                String fromUserEmail = "";
                // If several caretakers have authority 1, the last one's email is used; with none,
                // the title shows an empty email.
                for (BabyVo.BabyCaretakerVo caretakerVo : babyVo.babyCaretakerVoList) {
                    if (caretakerVo.userAuthority == 1) {
                        fromUserEmail = caretakerVo.userEmail;
                    }
                }
                titleView.setText(getString(R.string.join_baby, fromUserEmail, babyVo.name));
                // The icon frame is a white rounded rectangle stroked in the baby's frame color.
                Drawable drawable = DrawableUtils.createRoundedDrawable(Color.WHITE,
                        getResources().getDimension(R.dimen.app_radius),
                        BabyColors.INSTANCE.getColor(babyVo.babyFrameColorId),
                        (int) getResources().getDimension(R.dimen.common_stroke_line_width));
                babyIconLayout.setBackground(drawable);
                bindBabyIcon();
            }
        }
    }

    @Override
    public void setupStatusBar() {
        WindowInsetsKt.applyInsetsToContent(this, WindowInsetsKt.defaultInsetTypes, true);
        WindowInsetsKt.setLightStatusBars(this, false);
    }

    private void bindBabyIcon() {
        if (babyVo == null) {
            return;
        }

        // An in-memory bitmap is used first. Otherwise the icon is loaded from the baby id and
        // image path, with ic_baby_empty passed as the default image.
        if (babyVo.babyIconBitmap != null) {
            babyIconView.setImageBitmap(babyVo.babyIconBitmap);
        } else {
            DrawableUtils.loadBabyIcon(babyIconView, babyVo.babyId, babyVo.iconImagePath,
                    R.drawable.ic_baby_empty);
        }
    }
}
