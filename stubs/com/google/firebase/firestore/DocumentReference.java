// Stand-in for Cloud Firestore's DocumentReference (firebase-firestore is not served): a document
// of the in-process store (see FirebaseFirestore), addressed by its collection path and id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes change the in-process store at once, so each returned task is already complete, unlike
 * Firestore, which completes it when the server acknowledges the write.
 */
public class DocumentReference {

    private final FirebaseFirestore firestore;
    final String parentPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String parentPath, String id) {
        this.firestore = firestore;
        this.parentPath = parentPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return parentPath + "/" + id;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, getPath() + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(firestore.snapshot(this));
    }

    /** Replaces the document with the public fields and getters of {@code data} (or a map). */
    public Task<Void> set(Object data) {
        return firestore.write(this, setWrite(data));
    }

    public Task<Void> update(Map<String, Object> data) {
        return firestore.write(this, updateWrite(data));
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return update(fieldMap(field, value, moreFieldsAndValues));
    }

    public Task<Void> delete() {
        return firestore.write(this, old -> null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.watch(new FirebaseFirestore.SnapshotWatch(firestore) {
            @Override
            Object evaluate() {
                return firestore.snapshot(DocumentReference.this);
            }

            @Override
            Object signature(Object result) {
                Map<String, Object> data = ((DocumentSnapshot) result).getData();
                return data == null ? Boolean.FALSE : data;
            }

            @Override
            void deliver(Object result) {
                listener.onEvent((DocumentSnapshot) result, null);
            }
        });
    }

    static FirebaseFirestore.Write setWrite(Object data) {
        Map<String, Object> converted = DocumentMapper.toDocument(data);
        return old -> converted;
    }

    /** Sets the given fields of an existing document; fails with NOT_FOUND when there is none. */
    FirebaseFirestore.Write updateWrite(Map<String, Object> data) {
        Map<String, Object> converted = DocumentMapper.toDocument(data);
        return old -> {
            if (old == null) {
                throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + getPath());
            }
            Map<String, Object> updated = new LinkedHashMap<>(old);
            updated.putAll(converted);
            return updated;
        };
    }

    static Map<String, Object> fieldMap(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        // Unlike Firestore, which rejects an odd count of trailing arguments, a last field without
        // a value is dropped; names stay literal keys, not dotted paths into nested maps.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return data;
    }
}
