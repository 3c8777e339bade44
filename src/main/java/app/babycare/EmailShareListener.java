/*
 * Serves fetchEventsForDate when its share flags are on: for every snapshot of the date's events,
 * metadata-only ones included, it fetches the date's events once more and leaves that read to
 * ShareSuccessListener or ShareFailureListener, which use its fields.
 */
package app.babycare;

import android.app.Activity;

import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Date;

class EmailShareListener implements EventListener<QuerySnapshot> {
    final String babyId;
    final Date date;
    final Activity activity;
    final BabyRepository.EventListResultCallback callback;

    EmailShareListener(String babyId,Date date,Activity activity,BabyRepository.EventListResultCallback callback) {
        this.babyId = babyId;
        this.date = date;
        this.activity = activity;
        this.callback = callback;

    }

    @Override
    public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
        // The triggering snapshot's summary is taken now and handed on, so later log lines
        // describe it rather than the re-read.
        String text = BabyRepository.describeSnapshot(value, error);
        FirestoreQueries.fetchEventsFromDateOnce(babyId,date).addOnSuccessListener(new ShareSuccessListener(this,text))
                .addOnFailureListener(new ShareFailureListener(this,text));
    }
}
