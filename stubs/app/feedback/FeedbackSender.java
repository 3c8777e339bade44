// Stand-in for the maker's feedback-mail library (not served): lets the app fill in the mail, then
// opens the e-mail app chooser with it (nothing is sent without the user).
package app.feedback;

import android.app.Activity;
import android.content.Intent;

import app.mail.FeedbackBuilder;
import app.mail.FeedbackCallback;

public final class FeedbackSender {

    public static final FeedbackSender instance = new FeedbackSender();

    private FeedbackSender() {
    }

    public void send(Activity activity, String message, FeedbackCallback callback) {
        FeedbackBuilder builder = new FeedbackBuilder();
        callback.onBuild(activity, builder);
        activity.startActivity(Intent.createChooser(builder.build(activity, message), null));
    }
}
