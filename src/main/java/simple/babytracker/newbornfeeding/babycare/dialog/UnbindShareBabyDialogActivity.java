/*
 * Shows a bottom-sheet dialog about a shared baby in one of three modes, chosen by the int passed
 * to start: an incoming share notice (1), a received ownership request (2), or a notice that the
 * owner cancelled the invitation (3). start packs the mode and a BabyShareInfo into the Intent.
 * initData reads them back, fills the views for that mode and calls animateIn to slide the card
 * up. Every exit (confirm, cancel, primary button, back key, missing data) goes through dismiss,
 * which in mode 3 first removes the current user from that baby's caretakers and saves the baby.
 */
package simple.babytracker.newbornfeeding.babycare.dialog;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.text.StringDecoder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.babycare.BabyRepository;
import app.babycare.SessionState;

import java.util.List;

import app.util.BabyEventLogger;
import app.util.DrawableUtils;
import app.util.WindowInsetsKt;

import app.theme.BabyColors;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;

import simple.babytracker.newbornfeeding.babycare.base.BaseActivity;


public class UnbindShareBabyDialogActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Current dialog mode; initData overwrites it from the Intent, and reads a default of 1 when
     * the extra is absent.
     */
    private int mode = 2;
    private ConstraintLayout contentLayout;
    private View dimView;
    private LinearLayout optionsLayout;
    private ImageView photoView;
    private CardView cardView;
    private View confirmButton;
    private View cancelButton;
    private TextView primaryButton;
    private TextView messageText;
    private TextView subtitleText;
    private View blockerView;
    private TextView titleText;

    /**
     * Baby data from the Intent; initData dismisses at once when it is null, so the other handlers
     * can rely on it after setup.
     */
    private BabyShareInfo shareInfo;

    /**
     * Accessor used by the anonymous Runnable in animateIn to reach the content layout.
     */
    static ConstraintLayout getContentLayout(UnbindShareBabyDialogActivity unbindShareBabyDialogActivity) {
        return unbindShareBabyDialogActivity.contentLayout;
    }

    /**
     * Colours and underlines the first occurrence of target in content with the primary colour,
     * and returns the whole string as a SpannableString for a TextView.
     */
    private SpannableString highlightText(String content, String target) {
        int index = content.indexOf(target);

        SpannableString fallbackTitle = new SpannableString(content);

        ForegroundColorSpan span = new ForegroundColorSpan(
                ContextCompat.getColor(this,R.color.color_primary));
        UnderlineSpan underLineSpan = new UnderlineSpan();

        fallbackTitle.setSpan(span, index, index + target.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        fallbackTitle.setSpan(underLineSpan, index, index + target.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return fallbackTitle;
    }

    /**
     * Silently does nothing for a null activity or share info; the zero transition leaves all
     * motion to animateIn.
     */
    public static void start(Activity activity, int mode, BabyShareInfo shareInfo) {
        if (activity == null || shareInfo == null) {
            return;
        }

        Intent intent = new Intent(activity, UnbindShareBabyDialogActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_BABY, shareInfo);

        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Accessor used by the Runnable in animateIn to reach the dim overlay.
     */
    static View getDimView(UnbindShareBabyDialogActivity unbindShareBabyDialogActivity) {
        return unbindShareBabyDialogActivity.dimView;
    }

    public void dismiss() {
        // In mode 3 the current user is removed from the shared baby's caretakers
        if (mode == 3) {
            // Finds the first baby whose id matches and, within it, the caretaker entry with the
            // signed-in email; the outer babyVo check skips later babies once one matched.
            List<BabyVo> babyList = SessionState.getActiveBabies();
            if (babyList != null) {
                String email = SessionState.getAuthEmail(this);
                BabyVo babyVo = null;
                int pos = -1;
                // If the email appears more than once in that baby's list, pos ends on the last
                // matching index, so only that entry is removed.
                for (BabyVo b : babyList) {
                    if (babyVo == null && TextUtils.equals(b.babyId, shareInfo.babyId)) {
                        for (int i = 0; i < b.babyCaretakerVoList.size(); i++) {
                            if (TextUtils.equals(b.babyCaretakerVoList.get(i).userEmail, email)) {
                                babyVo = b;
                                pos = i;
                            }
                        }
                    }
                }

                // The list is changed in place and then persisted; nothing is saved when either
                // the baby or the email is not found.
                if (babyVo != null && pos >= 0) {
                    babyVo.babyCaretakerVoList.remove(pos);
                    BabyRepository.saveBaby(babyVo);
                    BabyEventLogger.reportEvent(this, StringDecoder.decode("", ""));
                }
            }
        }
        // Hides the dim layer before finishing so it does not show during the bottom_out exit
        // animation.
        dimView.setAlpha(0f);
        finish();
        overridePendingTransition(0, R.anim.bottom_out);
    }

    /**
     * Starts both views fully transparent, then slides the card in from below its final spot while
     * the dim layer fades in.
     */
    public void animateIn() {
        try {
            contentLayout.setAlpha(0f);
            dimView.setAlpha(0f);
            // Posted so the layout has been measured; getHeight would still be 0 if read directly
            // in initData.
            contentLayout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Moves the card down by its own height and animates it back up by the
                        // same amount, e.g. height 600 at y 400 jumps to 1000 and then rises to
                        // 400 over 300 ms.
                        int contentI = getContentLayout(UnbindShareBabyDialogActivity.this).getHeight();
                        getContentLayout(UnbindShareBabyDialogActivity.this).setY(contentI + getContentLayout(UnbindShareBabyDialogActivity.this).getY());
                        getContentLayout(UnbindShareBabyDialogActivity.this).setAlpha(1f);
                        getContentLayout(UnbindShareBabyDialogActivity.this).animate().translationYBy(-contentI)
                                .setDuration(300L)
                                .start();

                        // The dim overlay fades to 0.7 alpha over the same 300 ms; the listener
                        // callbacks take no action.
                        getDimView(UnbindShareBabyDialogActivity.this).animate()
                                .alpha(0.7f)
                                .setDuration(300L)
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
                        // If the animation setup fails, both views jump to their final alpha so
                        // the dialog still appears.
                        e.printStackTrace();
                        getContentLayout(UnbindShareBabyDialogActivity.this).setAlpha(1f);
                        getDimView(UnbindShareBabyDialogActivity.this).setAlpha(0.7f);
                    }
                }
            });
        } catch (Exception e) {
            // Same fallback for failures while posting the Runnable.
            e.printStackTrace();
            contentLayout.setAlpha(1f);
            dimView.setAlpha(0.7f);
        }
    }

    @Override
    public void onClick(View v) {
        // Confirm and cancel only close; the primary button also records the answer first.
        switch (v.getId()) {
            case R.id.confirm:
            case R.id.cancel:
                dismiss();
                break;
            case R.id.option:
                if (shareInfo == null) {
                    return;
                }
                // Mode 1 sends true and mode 2 sends false as the acceptance flag for the sharing
                // account; mode 3 records nothing here, because dismiss handles its caretaker
                // removal.
                if (mode != 3) {
                    SessionState.updateCaretakerAcceptance(this, mode == 1, shareInfo.account);
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the back key through dismiss so the mode 3 cleanup and exit animation still run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initViews() {
        contentLayout = findViewById(R.id.content);
        dimView = findViewById(R.id.dim_view);
        optionsLayout = findViewById(R.id.options_layout);
        photoView = findViewById(R.id.photo_view);
        cardView = findViewById(R.id.cardView);
        confirmButton = findViewById(R.id.confirm);
        cancelButton = findViewById(R.id.cancel);
        primaryButton = findViewById(R.id.option);
        titleText = findViewById(R.id.title);
        messageText = findViewById(R.id.message);
        subtitleText = findViewById(R.id.subtitle);
        blockerView = findViewById(R.id.nav_spacer);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_unbind_share_baby_dialog;
    }

    public String getTag() {
        return StringDecoder.decode("", "");
    }

    @Override
    public void initData() {
        // The mode read here controls both the text set up below and what onClick and dismiss do.
        mode = getIntent().getIntExtra(EXTRA_MODE, 1);
        shareInfo = getIntent().getParcelableExtra(EXTRA_BABY);
        // Without share info there is nothing to show, so the dialog closes at once.
        if (shareInfo == null) {
            dismiss();
            return;
        }
        // Mode 1 shows a plain rounded card with the baby photo loaded by Glide; the default photo
        // is used when the URL is empty, while loading, and on error.
        if (mode == 1) {
            optionsLayout.setBackground(null);
            cardView.setRadius(getResources().getDimension(R.dimen.common_large));
            if (TextUtils.isEmpty(shareInfo.photoUrl)) {
                photoView.setImageResource(R.drawable.ic_default_baby_photo_new);
            } else {
                RequestBuilder<Drawable> builder = Glide.with(this).load(shareInfo.photoUrl)
                        .placeholder(R.drawable.ic_default_baby_photo_new);
                builder = builder.error(R.drawable.ic_default_baby_photo_new);
                builder = builder.fallback(R.drawable.ic_default_baby_photo_new);
                builder.into(photoView);
            }
            titleText.setText(getString(R.string.kk_share_consumer_notification_title, shareInfo.displayName, shareInfo.secondaryText));
            String content = getString(R.string.kk_share_consumer_notification_content, shareInfo.account, shareInfo.displayName);
            messageText.setText(highlightText(content, shareInfo.account));
            subtitleText.setVisibility(View.GONE);
        } else if (mode == 2) {
            // Mode 2 draws a white card bordered with the baby's palette colour and shows the
            // ownership request text with an Accept button.
            optionsLayout.setBackground(DrawableUtils.createBackground(Color.WHITE, getResources().getDimension(R.dimen.common_xxxxxx_dis), BabyColors.INSTANCE.getColor(shareInfo.colorIndex), (int) (getResources().getDimension(R.dimen.common_xxx_dis))));
            DrawableUtils.loadImage(photoView, shareInfo.babyId, shareInfo.photoUrl, R.drawable.bg_default_photo);
            primaryButton.setText(getString(R.string.share_title_accept));
            titleText.setText(getString(R.string.share_ownership_request_received_title, shareInfo.displayName));
            messageText.setText(getString(R.string.share_ownership_request_received_desc_new_v2, shareInfo.displayName));
            subtitleText.setVisibility(View.GONE);
        } else {
            optionsLayout.setBackground(DrawableUtils.createBackground(Color.WHITE, getResources().getDimension(R.dimen.common_xxxxxx_dis), BabyColors.INSTANCE.getColor(shareInfo.colorIndex), (int) (getResources().getDimension(R.dimen.common_xxx_dis))));
            DrawableUtils.loadImage(photoView, shareInfo.babyId, shareInfo.photoUrl, R.drawable.bg_default_photo);
            // Any mode other than 1 and 2 collapses the cancel button to a height of 1 and hides
            // it, leaving a single got-it button.
            cancelButton.getLayoutParams().height = 1;
            cancelButton.setVisibility(View.INVISIBLE);
            primaryButton.setBackground(DrawableUtils.createRoundedBackground(ContextCompat.getColor(this, R.color.color_primary), (int) getResources().getDimension(R.dimen.common_xxxxx_dis), ContextCompat.getColor(this, R.color.color_pink)));
            primaryButton.setText(getString(R.string.action_got_it));
            titleText.setText(getString(R.string.invitation_cancel));
            subtitleText.setVisibility(View.VISIBLE);
            // The formatted notice is split on a separator into two parts: part 0 goes to the
            // message and part 1 to the subtitle, each with the account highlighted.
            try {
                // If the text lacks the separator, reading part 1 throws; the catch leaves the
                // subtitle as it was.
                String[] noticeTitle = getString(R.string.share_ownership_request_canceled_by_owner, shareInfo.displayName, shareInfo.account, shareInfo.secondaryText).split(StringDecoder.decode("", ""));
                messageText.setText(highlightText(noticeTitle[0], shareInfo.account));
                subtitleText.setText(highlightText(noticeTitle[1], shareInfo.account));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Click listeners are set only after the views are filled, and are never set on the
        // early-dismiss path.
        animateIn();
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        primaryButton.setOnClickListener(this);
    }

    @Override
    public void setupStatusBar() {
        // The spacer view is optional in the layout; when present, it takes padding for the
        // caption-bar insets.
        if (blockerView != null) {
            WindowInsetsKt.applyInsetsPadding(blockerView, WindowInsetsKt.captionBarTypes, true);
        }
        WindowInsetsKt.setLightStatusBars(this, false);
    }

    /**
     * Intent keys shared by start and initData.
     */
    public static final String EXTRA_MODE = StringDecoder.decode("", "");
    public static final String EXTRA_BABY = StringDecoder.decode("", "");

    /**
     * Parcelable snapshot of the baby shown in the dialog, passed through the Intent.
     */
    public static class BabyShareInfo implements Parcelable {

        public BabyShareInfo() {
        }

        public String photoUrl;
        public String secondaryText;
        public String account;

        public int colorIndex;
        public String babyId;
        public String displayName;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order here must match the Parcel constructor exactly, since Parcel values are read
         * back by position.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.photoUrl);
            dest.writeString(this.secondaryText);
            dest.writeString(this.account);
            dest.writeInt(this.colorIndex);
            dest.writeString(this.babyId);
            dest.writeString(this.displayName);
        }

        protected BabyShareInfo(Parcel in) {
            this.photoUrl = in.readString();
            this.secondaryText = in.readString();
            this.account = in.readString();
            this.colorIndex = in.readInt();
            this.babyId = in.readString();
            this.displayName = in.readString();
        }

        public static final Creator<BabyShareInfo> CREATOR = new Creator<BabyShareInfo>() {
            @Override
            public BabyShareInfo createFromParcel(Parcel source) {
                return new BabyShareInfo(source);
            }

            @Override
            public BabyShareInfo[] newArray(int size) {
                return new BabyShareInfo[size];
            }
        };
    }
}
