/*
 * Shows the signed-in user's name, e-mail and avatar with close and cancel buttons and two routes
 * toward account deletion. The constructor sets the layout, binds views and wires them at once,
 * reading the current user from SessionState; each view is null-checked before use. The action
 * button dismisses this dialog and opens a DeleteAccountDialog carrying the current callback. The
 * edit button dismisses and shows a platform confirm dialog whose positive button logs and calls
 * Callback.onDeleted and whose negative button only logs.
 */
package app.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.base.SafeClickListener;

import com.bumptech.glide.Glide;
import androidx.appcompat.app.AppCompatDialog;

import com.google.firebase.auth.FirebaseUser;

import app.babycare.SessionState;

import app.text.StringDecoder;

import app.util.BabyEventLogger;

import simple.babytracker.newbornfeeding.babycare.R;

public final class UserProfileDialog extends AppCompatDialog {

    public static final String TAG = StringDecoder.decode("", "");
    public static final Companion Companion = new Companion();
    private final Activity activity;
    private ImageView avatarImage;

    private TextView nameText;

    private TextView subtitleText;

    private TextView editButton;

    private TextView cancelButton;

    /**
     * Read when a delete route runs, so setCallback must be called before the user taps either
     * delete entry.
     */
    private Callback callback;
    private DeleteAccountDialog dialog;
    private ImageView closeButton;

    private TextView actionButton;

    private ImageView iconImage;

    public UserProfileDialog(final Activity activity) {
        super(activity);
        this.activity = activity;
        // Content is set in the constructor, so the views exist and can be wired before show.
        setContentView(R.layout.base_user_profile_dialog);
        bindViews();
        setupViews();
    }

    private void bindViews() {
        this.closeButton = findViewById(R.id.profile_close_button);
        this.avatarImage = findViewById(R.id.avatar_image);
        this.nameText = findViewById(R.id.name_text);
        this.subtitleText = findViewById(R.id.profile_subtitle_text);
        this.editButton = findViewById(R.id.edit_button);
        this.cancelButton = findViewById(R.id.profile_cancel_button);
        this.actionButton = findViewById(R.id.delete_trigger_button);
        this.iconImage = findViewById(R.id.icon_image);
    }

    private void setupViews() {
        if (closeButton != null) {
            closeButton.setOnClickListener((v) -> onCloseClick(this, v));
        }
        if (actionButton != null) {
            actionButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    showDetailDialog();
                }
            });
        }
        // With no signed-in user, the name, e-mail and avatar views keep their layout defaults.
        FirebaseUser user = SessionState.getAuthUser(activity);
        if (user != null) {
            // The name is hidden when null or empty rather than shown as a blank row; the e-mail
            // below follows the same rule.
            if (TextUtils.isEmpty(user.getDisplayName())) {
                if (nameText != null) {
                    nameText.setVisibility(View.GONE);
                }
            } else {
                if (nameText != null) {
                    nameText.setVisibility(View.VISIBLE);
                }
                if (nameText != null) {
                    nameText.setText(user.getDisplayName());
                }
            }
            if (avatarImage != null) {
                // Glide shows the placeholder while loading, the error image on a failed load, and
                // the fallback when the photo URL is null.
                Glide.with(activity)
                        .load(user.getPhotoUrl())
                        .placeholder(R.drawable.user_avatar_default)
                        .error(R.drawable.user_avatar_default)
                        .fallback(R.drawable.user_avatar_default)
                        .into(avatarImage);
            }
            CharSequence subtitle = user.getEmail();
            if (TextUtils.isEmpty(subtitle)) {
                if (subtitleText != null) {
                    subtitleText.setVisibility(View.GONE);
                }
            } else {
                if (subtitleText != null) {
                    subtitleText.setVisibility(View.VISIBLE);
                }
                if (subtitleText != null) {
                    subtitleText.setText(subtitle);
                }
            }
        }
        if (editButton != null) {
            editButton.setOnClickListener((v) -> onEditClick(this, v));
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener((v) -> onCancelClick(this, v));
        }
        if (iconImage != null) {
            iconImage.setImageResource(R.drawable.feather_warning);
        }
    }

    /**
     * This dialog is dismissed first; the new DeleteAccountDialog receives the callback as it is
     * at this moment, so replacing the callback here afterwards does not change the one passed on.
     */
    private void showDetailDialog() {
        dismiss();
        BabyEventLogger.logLongMessage(getContext(),
                StringDecoder.decode("", ""),
                "");
        dialog = new DeleteAccountDialog(activity);
        dialog.setCallback(callback);
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Dismisses before showing the themed confirm dialog, so the profile is gone whichever button
     * is pressed; the button lambdas keep a reference to this dialog to reach its context and
     * callback.
     */
    private void showDeleteConfirm() {
        dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
                R.style.Theme_RemindOver);
        builder.setMessage(getContext().getString(R.string.string00f8_delete_account));
        builder.setPositiveButton(getContext().getString(R.string.string00fc_delete), (dialog, which) -> onDeleteConfirmed(this, dialog, which));
        builder.setNegativeButton(getContext().getString(R.string.string03f3_cancel), (dialog, which) -> onDeleteCancelled(this, dialog, which));
        builder.show();
    }

    /**
     * Positive choice logs the event, then notifies the callback if one is set; nothing else
     * happens here.
     */
    private static final void onDeleteConfirmed(
            UserProfileDialog this$0,
            DialogInterface dialog, int which) {
        BabyEventLogger.logLongMessage(this$0.getContext(),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""));
        Callback callback = this$0.callback;
        if (callback != null) {
            callback.onDeleted();
        }

    }

    /**
     * Negative choice only logs; no callback method is invoked.
     */
    private static final void onDeleteCancelled(
            UserProfileDialog this$0,
            DialogInterface ignored, int which) {
        BabyEventLogger.logLongMessage(this$0.getContext(),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""));

    }

    private static void onCloseClick(UserProfileDialog this$0, View it) {
        this$0.dismiss();
    }

    /**
     * The edit button leads to the delete confirmation, not to an editor.
     */
    private static void onEditClick(UserProfileDialog this$0, View it) {
        this$0.showDeleteConfirm();
    }

    private static void onCancelClick(UserProfileDialog this$0, View it) {
        this$0.dismiss();
    }

    /**
     * Null clears it, and the confirm dialog's positive button then skips notification.
     */
    public final void setCallback(@Nullable Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onSuccess();

        void onError(Exception e);

        void onDeleted();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
