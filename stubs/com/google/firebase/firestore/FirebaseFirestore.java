// Stand-in for Cloud Firestore's FirebaseFirestore (firebase-firestore is not served): a small
// in-process document store. Documents live in memory for the run of the process; writes apply at
// once and every snapshot listener whose result changed is called on the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Collection path -> (document id -> document data), documents ordered by id. */
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new LinkedHashMap<>();
    private final List<SnapshotWatch> watches = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FirebaseFirestoreSettings settings;

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** Runs the function, then applies its buffered writes all together (or none, if one fails). */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        Transaction transaction = new Transaction();
        try {
            TResult result = updateFunction.apply(transaction);
            commit(transaction.refs, transaction.writes);
            return Tasks.forResult(result);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** One change of one document: the new data from the old (null = absent / delete). */
    interface Write {
        Map<String, Object> apply(Map<String, Object> old) throws FirebaseFirestoreException;
    }

    Task<Void> write(DocumentReference ref, Write write) {
        List<DocumentReference> refs = new ArrayList<>();
        List<Write> writes = new ArrayList<>();
        refs.add(ref);
        writes.add(write);
        try {
            commit(refs, writes);
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }

    private void commit(List<DocumentReference> refs, List<Write> writes) throws FirebaseFirestoreException {
        synchronized (collections) {
            Map<String, Map<String, Object>> pending = new LinkedHashMap<>();
            Map<String, DocumentReference> pendingRefs = new LinkedHashMap<>();
            for (int i = 0; i < refs.size(); i++) {
                DocumentReference ref = refs.get(i);
                String path = ref.getPath();
                Map<String, Object> old = pending.containsKey(path) ? pending.get(path) : read(ref);
                pending.put(path, writes.get(i).apply(old));
                pendingRefs.put(path, ref);
            }
            for (Map.Entry<String, DocumentReference> entry : pendingRefs.entrySet()) {
                DocumentReference ref = entry.getValue();
                Map<String, Object> data = pending.get(entry.getKey());
                TreeMap<String, Map<String, Object>> docs = collections.get(ref.parentPath);
                if (data != null) {
                    if (docs == null) {
                        docs = new TreeMap<>();
                        collections.put(ref.parentPath, docs);
                    }
                    docs.put(ref.getId(), data);
                } else if (docs != null) {
                    docs.remove(ref.getId());
                }
            }
        }
        notifyWatches();
    }

    /** The stored data of a document (not copied), or null when it does not exist. */
    Map<String, Object> read(DocumentReference ref) {
        synchronized (collections) {
            TreeMap<String, Map<String, Object>> docs = collections.get(ref.parentPath);
            return docs == null ? null : docs.get(ref.getId());
        }
    }

    DocumentSnapshot snapshot(DocumentReference ref) {
        synchronized (collections) {
            return new DocumentSnapshot(ref.getId(), DocumentMapper.copy(read(ref)));
        }
    }

    /** Snapshots of all documents of a collection, in document id order. */
    List<DocumentSnapshot> documentsOf(String collectionPath) {
        List<DocumentSnapshot> result = new ArrayList<>();
        synchronized (collections) {
            TreeMap<String, Map<String, Object>> docs = collections.get(collectionPath);
            if (docs != null) {
                for (Map.Entry<String, Map<String, Object>> doc : docs.entrySet()) {
                    result.add(new DocumentSnapshot(doc.getKey(), DocumentMapper.copy(doc.getValue())));
                }
            }
        }
        return result;
    }

    /** Listener support shared by document and query listeners. */
    abstract static class SnapshotWatch implements ListenerRegistration {
        private final FirebaseFirestore firestore;
        private boolean active = true;
        private boolean delivered = false;
        private Object lastResult;

        SnapshotWatch(FirebaseFirestore firestore) {
            this.firestore = firestore;
        }

        /** The current result, and a value that is equal for equal results. */
        abstract Object evaluate();

        abstract Object signature(Object result);

        abstract void deliver(Object result);

        void deliverIfChanged() {
            if (!active) {
                return;
            }
            Object result = evaluate();
            Object signature = signature(result);
            if (delivered && signature.equals(lastResult)) {
                return;
            }
            delivered = true;
            lastResult = signature;
            deliver(result);
        }

        @Override
        public void remove() {
            active = false;
            synchronized (firestore.watches) {
                firestore.watches.remove(this);
            }
        }
    }

    ListenerRegistration watch(SnapshotWatch watch) {
        synchronized (watches) {
            watches.add(watch);
        }
        mainHandler.post(watch::deliverIfChanged);
        return watch;
    }

    private void notifyWatches() {
        List<SnapshotWatch> current;
        synchronized (watches) {
            current = new ArrayList<>(watches);
        }
        for (SnapshotWatch watch : current) {
            mainHandler.post(watch::deliverIfChanged);
        }
    }
}
