/*
 * Handles a failed re-read started by EmailShareListener: it logs the failure with the parent's
 * date and the triggering snapshot's summary, then logs and reports the exception. The event
 * callback is not called, so that snapshot gets no answer.
 */
package app.babycare;

import app.text.StringDecoder;

import com.google.android.gms.tasks.OnFailureListener;

import app.util.BabyEventLogger;
import app.util.Logger;

class ShareFailureListener implements OnFailureListener {
    final EmailShareListener parent;
    final String text;
    ShareFailureListener(EmailShareListener parent,String text) {
        this.parent = parent;
        this.text = text;
    }

    @Override
    public void onFailure(Exception e) {
        BabyRepository.logSnapshotEntry(parent.activity, null, null,parent.date, StringDecoder.decode("", "") + text + StringDecoder.decode("", ""));
        if(e != null) {
            Logger.logException("", e);
            BabyEventLogger.logLongMessage(parent.activity, StringDecoder.decode("", ""), e.getMessage());
            BabyRepository.reportError(parent.activity,e);
        }
    }
}
