/*
 * Confirmation dialog that deletes the signed-in Firebase user along with their stored data,
 * showing a progress spinner and enforcing a 15-second timeout. Confirming runs deleteAccount,
 * which checks connectivity, arms the timeout on a main-thread handler, shows progress, releases
 * the session listeners, asks FirestoreQueries to delete the user's data and then calls
 * FirebaseUser.delete. The timeout sets timedOut so a later completion is ignored, and a
 * completion clears the handler so the timeout never fires. Outcomes reach the optional callback
 * through onSuccess or onError, and dismiss always hides the progress and clears pending handler
 * callbacks.
 */
package app.share;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.babycare.BabyManager;
import app.babycare.FirestoreQueries;
import app.babycare.SessionState;
import app.base.SafeClickListener;
import app.text.StringDecoder;
import app.util.BabyEventLogger;
import app.util.Logger;

import androidx.appcompat.app.AppCompatDialog;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;

import kotlin.jvm.internal.Intrinsics;

import logging.EventLog;

import app.util.NetworkChecker;

import simple.babytracker.newbornfeeding.babycare.R;

public final class DeleteAccountDialog extends AppCompatDialog {

    private final Activity activity;
    /**
     * Posts to the main looper, so the timeout runs on the UI thread, the same thread that
     * receives Task completion listeners registered without an executor; timedOut is therefore
     * read and written on one thread.
     */
    private final Handler handler;

    private ImageView closeButton;
    private TextView confirmButton;
    private TextView cancelButton;

    /**
     * Set only by the timeout; it stops a late completion from dismissing again or calling back.
     */
    private boolean timedOut = false;
    private ProgressDialog progressDialog;
    /**
     * Optional; every use checks it for null first.
     */
    private UserProfileDialog.Callback callback;

    public DeleteAccountDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        this.handler = new Handler(Looper.getMainLooper());
        setContentView(R.layout.dialog_delete_account);
        bindViews();
        setListeners();
    }

    /**
     * Entry point for the confirm button.
     */
    public static final void onDeleteClicked(DeleteAccountDialog owner) {
        owner.deleteAccount();
    }

    private final void deleteAccount() {
        // When offline, nothing is started: no timer, no progress and no callback, only a toast.
        if (!NetworkChecker.isConnected(getContext())) {
            Toast.makeText(getContext(), getContext().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        // Drops any timeout left from an earlier confirm, so only one timer is pending at a time.
        handler.removeCallbacksAndMessages(null);
        timedOut = false;

        // Give up after 15 seconds if the deletion has not completed.
        handler.postDelayed(()->onDeleteTimeout(DeleteAccountDialog.this), 15000L);
        showProgress();

        FirebaseUser user = SessionState.getAuthUser(getContext());

        // With no signed-in user, the progress stays up and nothing is deleted; the 15-second
        // timeout then reports onError and dismisses.
        if (user != null) {
            // Listener release and data deletion share one try, so a failure in any of them is
            // reported and the auth account is still deleted below.
            try {
                BabyManager.clearListeners();
                SessionState.releaseUserListener();
                SessionState.releaseBabyListener();
                FirestoreQueries.deleteUser(SessionState.getAuthUid(getContext()));

            } catch (Exception e) {
                e.printStackTrace();
                Logger.reportMessage(getContext(), "delete user fail " + e.getMessage());
                EventLog.tag(StringDecoder.decode("", "")).log(StringDecoder.decode("", ""));
            }

            user.delete().addOnCompleteListener(task -> onDeleteComplete(DeleteAccountDialog.this, task));
        }
    }

    /**
     * Reports the timeout as an error and closes the dialog, whose dismiss also removes pending
     * handler work. It then sets timedOut so a completion arriving later only logs.
     */
    private static final void onDeleteTimeout(DeleteAccountDialog owner) {
        if (owner.callback != null) {
            owner.callback.onError(new Exception(StringDecoder.decode("", "")));
        }
        owner.dismiss();
        owner.timedOut = true;
        EventLog.tag(StringDecoder.decode("", "")).log(StringDecoder.decode("", ""));
    }

    private static final void onDeleteComplete(DeleteAccountDialog owner, Task task) {
        Intrinsics.checkNotNullParameter(task, StringDecoder.decode("", ""));

        try {
            // The timeout has already dismissed the dialog and called back, so a late result is
            // only logged.
            if (owner.timedOut) {
                EventLog.tag(StringDecoder.decode("", ""))
                        .log(StringDecoder.decode("", ""));
                return;
            }

            // Connectivity is checked again once the task is done; when offline, the dialog closes
            // (which cancels the timeout) and the callback is not called.
            if (!NetworkChecker.isConnected(owner.getContext())) {
                Toast.makeText(owner.getContext(), owner.getContext().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                owner.dismiss();
                return;
            }

            BabyEventLogger.logLongMessage(owner.getContext(), StringDecoder.decode("", ""), String.valueOf(task.isSuccessful()));

            // On failure the timeout is cancelled before the callback runs, so onError fires once;
            // the exception it receives is whatever the task holds, which may be null.
            if (!task.isSuccessful()) {
                Exception exception = task.getException();

                EventLog.tag(StringDecoder.decode("", "")).log("delete fail " + exception);
                Logger.reportMessage(owner.getContext(), "delete_account_exception " + task.getException());
                owner.handler.removeCallbacksAndMessages(null);
                owner.dismiss();

                if (owner.callback != null) {
                    owner.callback.onError(exception);
                }
            } else {
                EventLog.tag(StringDecoder.decode("", "")).log(StringDecoder.decode("", ""));
                Logger.reportMessage(owner.getContext(), StringDecoder.decode("", ""));

                owner.handler.removeCallbacksAndMessages(null);
                owner.dismiss();

                if (owner.callback != null) {
                    owner.callback.onSuccess();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.reportMessage(owner.getContext(), "delete_account_crash " + e.getMessage());
        }
    }

    /**
     * Dismisses the spinner only while it is showing; errors are printed and ignored.
     */
    private final void dismissProgress() {
        try {
            Dialog dialog = progressDialog;
            if (dialog != null && dialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A view missing from the layout gives null here, and setListeners skips it.
     */
    private final void bindViews() {
        confirmButton = findViewById(R.id.deleteAccountConfirm);
        cancelButton = findViewById(R.id.deleteAccountCancel);
        closeButton = findViewById(R.id.btnCloses);
    }

    /**
     * Confirm and cancel log an event before acting; close just dismisses.
     */
    private final void setListeners() {
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    BabyEventLogger.logLongMessage(DeleteAccountDialog.this.getContext(), StringDecoder.decode("", ""), "");
                    onDeleteClicked(DeleteAccountDialog.this);
                }
            });
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    BabyEventLogger.logLongMessage(DeleteAccountDialog.this.getContext(), StringDecoder.decode("", ""), "");
                    DeleteAccountDialog.this.dismiss();
                }
            });
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(view -> onCloseClicked(DeleteAccountDialog.this, view));
        }
    }

    private static final void onCloseClicked(DeleteAccountDialog owner, View view) {
        owner.dismiss();
    }

    /**
     * The spinner is created once and reused. ProgressDialog.show displays it as it is created,
     * and later calls show it again only if it is hidden. Cancelling the spinner closes only the
     * spinner; the deletion keeps running.
     */
    private final void showProgress() {
        try {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.just_a_second));
                Dialog dialog = progressDialog;

                if (dialog != null) {
                    dialog.setCancelable(true);
                }
            }

            Dialog dialog = progressDialog;

            if (dialog == null || !dialog.isShowing()) {
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setCallback(UserProfileDialog.Callback callback) {
        this.callback = callback;
    }

    /**
     * Order matters: the spinner goes first, then this dialog, then any pending timeout is removed
     * so it cannot fire after a manual close. Exceptions are printed and swallowed.
     */
    @Override
    public void dismiss() {
        try {
            dismissProgress();
            super.dismiss();
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failure to show is printed and swallowed, so callers never see it.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
