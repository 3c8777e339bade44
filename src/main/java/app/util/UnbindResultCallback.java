/*
 * Receives the sign-out result for UnbindController. On success it releases the session, shows a
 * toast, logs, closes the progress dialog, syncs the profile and re-applies the cached baby id. On
 * failure it shows an error toast and closes the dialog. Both paths then forward to the
 * controller's callback when one is set.
 */
package app.util;

import android.app.Activity;
import android.widget.Toast;

import app.babycare.BabyManager;
import app.babycare.SessionState;
import app.text.StringDecoder;
import simple.babytracker.newbornfeeding.babycare.R;

public final class UnbindResultCallback implements GoogleSignInHelper.SignInCallback {

    final Activity targetActivity;
    final UnbindController controller;

    UnbindResultCallback(Activity activity, UnbindController properties) {
        this.targetActivity = activity;
        this.controller = properties;
    }

    @Override
    public void onSuccess() {
        // With no activity, success does nothing at all: the dialog stays open and nothing is
        // forwarded.
        if (targetActivity == null)
            return;

        SessionState.releaseSession(targetActivity);
        Toast.makeText(targetActivity, targetActivity.getString(R.string.sign_out_done), Toast.LENGTH_SHORT).show();

        Logger.reportText(targetActivity, StringDecoder.decode("", ""));
        UnbindController.dismissProgressDialog(controller);

        SessionState.syncUserProfile(targetActivity);
        Activity activity = targetActivity;
        BabyManager.switchBaby(activity, BabyManager.getCachedBabyId(activity));

        GoogleSignInHelper.SignInCallback callback = controller.getCallback();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onFailure(Exception exception) {
        if (targetActivity != null) {
            Toast.makeText(targetActivity, targetActivity.getString(R.string.sign_out_failed), Toast.LENGTH_SHORT).show();
        }
        // Unlike onSuccess, failure closes the dialog and forwards even when the activity is null.
        UnbindController.dismissProgressDialog(controller);

        GoogleSignInHelper.SignInCallback callback = controller.getCallback();
        if (callback != null) {
            callback.onFailure(exception);
        }
    }

}
