/*
 * Shows a dialog about a given baby with its icon, a title and a message built from its name, plus
 * a check icon whose state drives whether the confirm button is enabled. Builder holds the baby
 * and a DialogInterface.OnClickListener; show builds the dialog through the two-argument
 * constructor and shows it, which runs onCreate to inflate, bind, wire and fill the views, then
 * onStart to pin the window to the bottom. Confirm and cancel report to the listener with which
 * set to 1 or 2 and then dismiss; the close button dismisses without calling it.
 */
package app.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.base.SafeClickListener;


import app.util.DrawableUtils;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;

public class BabySelectDialog extends Dialog {
    private BabyVo baby;
    private DialogInterface.OnClickListener listener;
    private Context context;
    private boolean selected;
    private View closeButton;
    private TextView titleText;
    private TextView messageText;
    private View confirmButton;
    private View cancelButton;
    private ImageView babyIcon;
    private ImageView checkIcon;

    public BabySelectDialog(@NonNull Context ctx) {
        super(ctx);
        this.context = ctx;
    }

    /**
     * The listener runs before dismiss, with which 1 for confirm and 2 for cancel; with no
     * listener the click only dismisses.
     */
    private void effort_dispatchClick(int i) {
        if (listener != null) {
            listener.onClick(BabySelectDialog.this, i);
        }
        dismiss();
    }

    /**
     * Each tap flips selected, and the check icon's selected state and confirm's enabled state
     * follow it; e.g. the first tap from false sets both true.
     */
    private void aim_toggleSelected() {
        selected = !selected;
        checkIcon.setSelected(selected);
        confirmButton.setEnabled(selected);
    }

    private void onCreate_initView() {
        babyIcon = findViewById(R.id.baby_icon_image);
        titleText = findViewById(R.id.title_text);
        checkIcon = findViewById(R.id.check_icon);
        confirmButton = findViewById(R.id.confirm_button);
        cancelButton = findViewById(R.id.cancel_button);
        closeButton = findViewById(R.id.close_button);
        messageText = findViewById(R.id.message_text);
    }

    /**
     * Run from onStart, after the window exists: full width, height wrapping the content, gravity
     * bottom.
     */
    private void onStart_initContentView() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.dialog_window_background);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }

    private void onCreate_initListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aim_toggleSelected();
            }
        });
        // Confirm passes 1 to the listener; it can only be tapped while enabled, which the check
        // icon toggle controls.
        confirmButton.setOnClickListener(
                new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        effort_dispatchClick(1);
                    }
                }
        );
        cancelButton.setOnClickListener(
                new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        effort_dispatchClick(2);

                    }
                }
        );
    }

    /**
     * A null baby dismisses before any view is bound or wired, and the return keeps the fill steps
     * from dereferencing it; onStart touches only the window.
     */
    private void onCreate_initData() {
        if (baby == null) {
            dismiss();
            return;
        }
        onCreate_initView();
        onCreate_initListeners();
        initIcon();
        initTexts();
    }

    private void initIcon() {
        DrawableUtils.loadBabyIcon(babyIcon, baby.babyId, baby.iconImagePath, R.drawable.baby_icon_default);
    }

    /**
     * Null or empty names become "" so the formatted text never shows the word null. The message
     * passes the name twice to fill its two placeholders.
     */
    private void initTexts() {
        String title = context.getString(
                R.string.string07a6_don_t_want_to_add_babyname_to_babycare,
                TextUtils.isEmpty(baby.name) ? "" : baby.name
        );
        titleText.setText(title);

        String message = context.getString(
                R.string.string01a8_carefully_check_that_babyname_anotherbabyname_s_data_or,
                TextUtils.isEmpty(baby.name) ? "" : baby.name,
                TextUtils.isEmpty(baby.name) ? "" : baby.name
        );
        messageText.setText(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = this.getContext();
        setContentView(R.layout.view_dialog_layout_baby_select);
        onCreate_initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        onStart_initContentView();
    }

    public static class Builder {
        private BabyVo baby;
        private DialogInterface.OnClickListener listener;
        private Context context;

        public Builder setBaby(BabyVo baby) {
            this.baby = baby;
            return this;
        }

        public Builder setOnClickListener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The context given here becomes both the dialog's parent and the one later used for
         * string lookups.
         */
        public BabySelectDialog show(Context context) {
            this.context = context;
            BabySelectDialog dialog = new BabySelectDialog(context, this);
            dialog.show();
            return dialog;
        }
    }

    /**
     * Runs before onCreate, and baby and listener must be set here because onCreate_initData reads
     * baby immediately.
     */
    public BabySelectDialog(@NonNull Context context, @NonNull Builder builder) {
        this(context);
        this.baby = builder.baby;
        this.listener = builder.listener;
    }


}
