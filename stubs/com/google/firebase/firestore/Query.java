// Stand-in for Cloud Firestore's Query (firebase-firestore is not served): filters, order and limit
// over one collection of the in-process store (see FirebaseFirestore), with Firestore's rules: a
// filter or orderBy never matches a document that lacks the field, range filters compare values of
// the same kind only, and documents of equal order keep document id order.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Queries here run on the caller's thread over in-memory documents, so get() returns an already
 * complete task.
 */
public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    private static final int EQUAL = 0, ARRAY_CONTAINS = 1, IN = 2, LESS_OR_EQUAL = 3, GREATER_OR_EQUAL = 4;

    private static final class Filter {
        final String field;
        final int op;
        final Object value;

        Filter(String field, int op, Object value) {
            this.field = field;
            this.op = op;
            this.value = DocumentMapper.toValue(value);
        }

        boolean matches(Map<String, Object> data) {
            if (!data.containsKey(field)) {
                return false;
            }
            Object actual = data.get(field);
            switch (op) {
                case EQUAL:
                    return DocumentMapper.same(actual, value);
                case ARRAY_CONTAINS:
                    return actual instanceof List && containsSame((List<?>) actual, value);
                case IN:
                    return containsSame((List<?>) value, actual);
                case LESS_OR_EQUAL:
                    return DocumentMapper.sameKind(actual, value) && DocumentMapper.compare(actual, value) <= 0;
                default:
                    return DocumentMapper.sameKind(actual, value) && DocumentMapper.compare(actual, value) >= 0;
            }
        }

        private static boolean containsSame(List<?> values, Object value) {
            for (Object candidate : values) {
                if (DocumentMapper.same(candidate, value)) {
                    return true;
                }
            }
            return false;
        }
    }

    final FirebaseFirestore firestore;
    final String path;
    private final List<Filter> filters = new ArrayList<>();
    private final List<String> orderFields = new ArrayList<>();
    private final List<Direction> orderDirections = new ArrayList<>();
    private long limit = -1;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(firestore, path);
        query.filters.addAll(filters);
        query.orderFields.addAll(orderFields);
        query.orderDirections.addAll(orderDirections);
        query.limit = limit;
        return query;
    }

    private Query where(String field, int op, Object value) {
        Query query = copy();
        query.filters.add(new Filter(field, op, value));
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, EQUAL, value);
    }

    public Query whereArrayContains(String field, Object value) {
        return where(field, ARRAY_CONTAINS, value);
    }

    /**
     * Firestore rejects an empty list of values; here an empty list simply matches no document.
     */
    public Query whereIn(String field, List<? extends Object> values) {
        return where(field, IN, values);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return where(field, LESS_OR_EQUAL, value);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, GREATER_OR_EQUAL, value);
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderFields.add(field);
        query.orderDirections.add(direction);
        return query;
    }

    /**
     * Firestore rejects a limit of zero or less with an exception; here zero gives no documents
     * and a negative limit means none is set.
     */
    public Query limit(long limit) {
        Query query = copy();
        query.limit = limit;
        return query;
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(run());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return addSnapshotListener(MetadataChanges.EXCLUDE, listener);
    }

    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges, EventListener<QuerySnapshot> listener) {
        return firestore.watch(new FirebaseFirestore.SnapshotWatch(firestore) {
            @Override
            Object evaluate() {
                return run();
            }

            @Override
            Object signature(Object result) {
                List<Object> signature = new ArrayList<>();
                for (DocumentSnapshot document : ((QuerySnapshot) result).getDocuments()) {
                    signature.add(document.getId());
                    signature.add(document.getData());
                }
                return signature;
            }

            @Override
            void deliver(Object result) {
                listener.onEvent((QuerySnapshot) result, null);
            }
        });
    }

    QuerySnapshot run() {
        List<DocumentSnapshot> documents = new ArrayList<>();
        for (DocumentSnapshot document : firestore.documentsOf(path)) {
            if (matches(document.getData())) {
                documents.add(document);
            }
        }
        Direction last = orderDirections.isEmpty() ? Direction.ASCENDING : orderDirections.get(orderDirections.size() - 1);
        Collections.sort(documents, new Comparator<DocumentSnapshot>() {
            @Override
            public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                for (int i = 0; i < orderFields.size(); i++) {
                    String field = orderFields.get(i);
                    int result = DocumentMapper.compare(a.getData().get(field), b.getData().get(field));
                    if (result != 0) {
                        return orderDirections.get(i) == Direction.ASCENDING ? result : -result;
                    }
                }
                int byId = a.getId().compareTo(b.getId());
                return last == Direction.ASCENDING ? byId : -byId;
            }
        });
        if (limit >= 0 && documents.size() > limit) {
            documents = new ArrayList<>(documents.subList(0, (int) limit));
        }
        return new QuerySnapshot(documents);
    }

    private boolean matches(Map<String, Object> data) {
        for (Filter filter : filters) {
            if (!filter.matches(data)) {
                return false;
            }
        }
        for (String field : orderFields) {
            if (!data.containsKey(field)) {
                return false;
            }
        }
        return true;
    }
}
