/*
 * Completes a re-read started by EmailShareListener: it logs the result with the parent's date and
 * the triggering snapshot's summary, then turns the documents into typed events through
 * BabyRepository.toEventDocs, which drops deleted and unmapped types. The events go to the
 * parent's EventListResultCallback.
 */
package app.babycare;

import app.text.StringDecoder;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.List;

import app.util.BabyEventLogger;

import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;

class ShareSuccessListener implements OnSuccessListener<QuerySnapshot> {
    final EmailShareListener parent;
    final String text;
    ShareSuccessListener(EmailShareListener parent,String text) {
        this.parent = parent;
        this.text = text;
    }

    @Override
    public void onSuccess(QuerySnapshot value) {
        BabyRepository.logSnapshotEntry(parent.activity, value, null,parent.date, StringDecoder.decode("", "") + text + StringDecoder.decode("", ""));
        BabyEventLogger.logLongMessage(parent.activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        // A null result ends here without calling the callback.
        if(value == null) {
            return;
        }
        List<DocumentSnapshot> documents = value.getDocuments();
        if(parent.callback != null) {
            List<BabyEventDocument> eventDocs = BabyRepository.toEventDocs(documents);
            parent.callback.onEventsResult(eventDocs);
        }
    }
}
