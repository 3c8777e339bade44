/*
 * Background half of startFeedback: it reports the encoded user info through Logger, then posts
 * FeedbackShowTask to the activity's UI thread, where the feedback is composed and sent.
 */
package app.util;

import android.app.Activity;

class FeedbackTask implements Runnable {
    final Activity activity;
    final String message;

    FeedbackTask(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        // An exception while reporting is printed and skips the UI post, so no feedback is
        // composed in that case.
        try {
            Logger.reportMessage(activity, FeedbackHelper.getUserInfo(activity));
            activity.runOnUiThread(new FeedbackShowTask(this));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
