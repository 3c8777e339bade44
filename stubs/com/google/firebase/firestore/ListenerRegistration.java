// Stand-in for Cloud Firestore's ListenerRegistration (firebase-firestore is not served): the
// handle of a snapshot listener of the in-process store (see FirebaseFirestore).
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
