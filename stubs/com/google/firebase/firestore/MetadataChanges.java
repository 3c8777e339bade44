// Stand-in for Cloud Firestore's MetadataChanges (firebase-firestore is not served). The in-process
// store (see FirebaseFirestore) has no pending or cached state, so its snapshots carry no metadata
// changes and both values listen to the same snapshots.
package com.google.firebase.firestore;

public enum MetadataChanges {
    EXCLUDE,
    INCLUDE
}
