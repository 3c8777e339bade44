/*
 * Displays a bottom sheet card thanking the user as a caretaker of a given baby, with the baby's
 * icon, a framed background and the caretaker e-mail highlighted. Builder collects the baby,
 * records the host Activity in buildAndShow and passes itself to the two-argument constructor,
 * which copies activity, baby and the finish flag before show runs onCreate. onCreate inflates the
 * layout and then binds, fills and wires the views; onStart sizes the window. Dismissing with
 * finishOnDismiss set opens the guide screen and finishes the host Activity.
 */
package app.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.theme.BabyColors;
import app.resources.BabyResources;

import app.text.StringDecoder;

import app.util.DrawableUtils;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.activity.GuideActivity;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;

public class BabyCardDialog extends Dialog {
    private Activity activity;
    private View closeButton;
    private TextView subtitleText;
    private TextView secondLineText;
    private TextView firstLineText;
    private TextView headerText;
    private ImageView babyIcon;
    private LinearLayout cardLayout;
    private BabyVo baby;
    private boolean finishOnDismiss;

    public BabyCardDialog(@NonNull Context context) {
        super(context);
    }

    private SpannableString highlightText(String text, String highlight) {
        int highStart = text.indexOf(highlight);
        SpannableString spannable = new SpannableString(text);
        ForegroundColorSpan span = new ForegroundColorSpan(
                ContextCompat.getColor(activity, R.color.color_theme_gotham_green));
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannable.setSpan(span, highStart, highStart + highlight.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(underlineSpan, highStart, highStart + highlight.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Must run after setContentView in onCreate; every later step reads these fields.
     */
    private void initView_a() {
        cardLayout = findViewById(R.id.card_layout);
        babyIcon = findViewById(R.id.baby_icon);
        headerText = findViewById(R.id.header_bar_text);
        subtitleText = findViewById(R.id.subtitle_text);
        firstLineText = findViewById(R.id.message_line_1);
        secondLineText = findViewById(R.id.message_line_2);
        closeButton = findViewById(R.id.ibClose);
    }

    /**
     * Called from onStart, when the window exists: full-screen, bottom-gravity attributes plus the
     * dialog's enter and exit animation style.
     */
    private void onStart_initW() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.dialog_window_background);
            window.setWindowAnimations(R.style.UserCardDialogAnim);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    private void onCreate_initListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Tapping the header bar also dismisses, so the same finishOnDismiss handling applies to
        // both taps.
        headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Views are bound first because initContent and the listeners dereference them.
     */
    private void initView() {
        initView_a();
        initContent();
        onCreate_initListener();
    }

    /**
     * Requires activity and baby from the Builder; a null baby fails on the first field read
     * below.
     */
    private void initContent() {
        Resources res = activity.getResources();
        // Card background is a white fill with a frame in the baby's frame color, sized by two
        // dimension resources.
        cardLayout.setBackground(DrawableUtils.createFramedDrawable(Color.WHITE,
                res.getDimension(R.dimen.dp176),
                BabyColors.INSTANCE.getColor(baby.babyFrameColorId),
                (int) res.getDimension(R.dimen.dp24)));
        DrawableUtils.loadBabyIcon(babyIcon, baby.babyId, baby.iconImagePath, R.drawable.baby_icon_default);
        headerText.setBackground(DrawableUtils.createRoundedDrawable(
                ContextCompat.getColor(activity, R.color.color_theme_gotham_green),
                (int) res.getDimension(R.dimen.dp234),
                ContextCompat.getColor(activity, R.color.color_white)));
        headerText.setText(activity.getString(R.string.string02fb_baby_card));
        String babyName = baby.name;
        // These stay empty when no caretaker qualifies, so the message still formats.
        String userEmail = "";
        String userRelation = "";
        // the first caretaker with authority 1 supplies the e-mail and relationship shown
        if (baby.babyCaretakerVoList != null) {
            int size = baby.babyCaretakerVoList.size();
            for (int i = 0; i < size; i++) {
                BabyVo.BabyCaretakerVo caretakerVo = baby.babyCaretakerVoList.get(i);
                if (caretakerVo != null) {
                    if (caretakerVo.userAuthority == 1) {
                        userEmail = caretakerVo.userEmail;
                        userRelation = activity.getString(
                                BabyResources.RelationshipLabels
                                        .getLabelRes(caretakerVo.relationshipBabyId));
                        break;
                    }
                }
            }
        }
        secondLineText.setVisibility(View.VISIBLE);
        try {
            String info = activity.getString(
                    R.string.string0064_thank_you_babyname_and_hp_for_being_a_baby_caretaker,
                    babyName, userEmail, userRelation);
            // The formatted text is split into two message lines. If there are fewer than two
            // parts, messages[1] throws and the catch absorbs it, leaving both lines unset even
            // though the second line view was already made visible.
            String[] messages = info.split(StringDecoder.decode("", ""));
            String firstMessage = messages[0];
            String secondMessage = messages[1];
            firstLineText.setText(highlightText(firstMessage, userEmail));
            secondLineText.setText(highlightText(secondMessage, userEmail));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // Starts the guide screen and finishes the host before the dialog itself is dismissed;
        // this runs on every dismiss path, including the close button and header taps.
        if (finishOnDismiss) {
            GuideActivity.startGuideActivity(activity, 2, 2);
            activity.finish();
        }
        super.dismiss();
    }

    /**
     * Takes effect on the next dismiss, so it can be set after the Builder has already shown the
     * dialog.
     */
    public void setFinishOnDismiss(boolean finishOnDismiss) {
        this.finishOnDismiss = finishOnDismiss;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_layout_show_user_card);
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        onStart_initW();
    }

    public static class Builder {
        private Activity activity;
        private BabyVo baby;
        private boolean finishOnDismiss;

        public Builder setBaby(BabyVo babyVo) {
            baby = babyVo;
            return this;
        }

        /**
         * activity must be stored before construction because the two-argument constructor copies
         * it from this builder.
         */
        public BabyCardDialog buildAndShow(Activity hostActivity) {
            activity = hostActivity;
            BabyCardDialog dialog = new BabyCardDialog(hostActivity, this);
            dialog.show();
            return dialog;
        }
    }

    /**
     * Copies builder state before onCreate runs, since show is called only after this constructor
     * returns.
     */
    public BabyCardDialog(@NonNull Context context, @NonNull Builder builder) {
        this(context);
        this.activity = builder.activity;
        this.finishOnDismiss = builder.finishOnDismiss;
        this.baby = builder.baby;
    }
}
