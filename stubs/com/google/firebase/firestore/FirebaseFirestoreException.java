// Stand-in for Cloud Firestore's FirebaseFirestoreException (firebase-firestore is not served):
// the error of a failed operation of the in-process store (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    public FirebaseFirestoreException(String detailMessage) {
        super(detailMessage);
    }
}
