// Stand-in for the callback of the maker's feedback-mail library (not served); see
// app.feedback.FeedbackSender.
package app.mail;

import android.content.Context;

public interface FeedbackCallback {
    /** The app fills in the mail the library is about to compose. */
    void onBuild(Context context, FeedbackBuilder builder);
}
