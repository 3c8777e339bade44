// Stand-in for Cloud Firestore's Transaction (firebase-firestore is not served): collects the
// writes of FirebaseFirestore.runTransaction, which applies them to the in-process store together.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Transaction {

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    final List<DocumentReference> refs = new ArrayList<>();
    final List<FirebaseFirestore.Write> writes = new ArrayList<>();

    Transaction() {
    }

    public Transaction set(DocumentReference documentRef, Object data) {
        refs.add(documentRef);
        writes.add(DocumentReference.setWrite(data));
        return this;
    }

    public Transaction update(DocumentReference documentRef, Map<String, Object> data) {
        refs.add(documentRef);
        writes.add(documentRef.updateWrite(data));
        return this;
    }

    /**
     * As in DocumentReference, update keys are literal field names, not dotted paths, and an odd
     * trailing argument is dropped rather than rejected.
     */
    public Transaction update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) {
        return update(documentRef, DocumentReference.fieldMap(field, value, moreFieldsAndValues));
    }
}
