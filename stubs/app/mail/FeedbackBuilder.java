// Stand-in for the mail builder of the maker's feedback-mail library (not served): holds what the
// app fills in and makes the e-mail intent from it. This stand-in attaches no screenshot.
package app.mail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class FeedbackBuilder {
    private String address = "";
    private String text = "";
    private String extra = "";

    /**
     * @param address        the address the mail goes to
     * @param screenshotName the file name of an attached screenshot (none is attached here)
     * @param text           the mail text
     * @param extra          a line added below the text, if not empty
     */
    public void fill(String address, String screenshotName, String text, String extra) {
        this.address = address;
        this.text = text;
        this.extra = extra;
    }

    /** A mail to the address, with the app's name as subject and the text (or else the message). */
    public Intent build(Context context, String message) {
        String body = TextUtils.isEmpty(text) ? message : text;
        if (!TextUtils.isEmpty(extra)) {
            body = body + "\n" + extra;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }
}
