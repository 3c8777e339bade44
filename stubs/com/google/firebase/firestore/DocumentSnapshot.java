// Stand-in for Cloud Firestore's DocumentSnapshot (firebase-firestore is not served): a copy of
// one document of the in-process store (see FirebaseFirestore) at the time it was read.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    /** The fields of the document, or null when it does not exist. */
    public Map<String, Object> getData() {
        return data;
    }

    /** The document as a new {@code valueType}, its public fields and setters filled by name. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : DocumentMapper.toObject(DocumentMapper.copy(data), valueType);
    }
}
