// Stand-in for Cloud Firestore's CollectionReference (firebase-firestore is not served): a
// collection of the in-process store (see FirebaseFirestore); as a Query it holds all its documents.
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path, documentPath);
    }
}
