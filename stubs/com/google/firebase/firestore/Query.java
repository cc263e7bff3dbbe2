// Stand-in for Cloud Firestore's query (in-memory store, see FirebaseFirestore): the documents
// directly under one collection, filtered by equal fields and ordered by one field.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String collectionPath;
    private final List<Object[]> filters;
    private final String orderField;
    private final Direction direction;

    Query(FirebaseFirestore db, String collectionPath, List<Object[]> filters, String orderField, Direction direction) {
        this.db = db;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orderField = orderField;
        this.direction = direction;
    }

    public Query whereEqualTo(String field, Object value) {
        final List<Object[]> list = new ArrayList<>(filters);
        list.add(new Object[]{field, value});
        return new Query(db, collectionPath, list, orderField, direction);
    }

    public Query orderBy(String field, Direction direction) {
        // This replaces any earlier order, while Firestore adds each orderBy as a further sort
        // key.
        return new Query(db, collectionPath, filters, field, direction);
    }

    QuerySnapshot snapshot() {
        final List<DocumentSnapshot> result = new ArrayList<>();
        synchronized (db) {
            final String prefix = collectionPath + "/";
            for (Map.Entry<String, Map<String, Object>> e : db.documents.entrySet()) {
                final String path = e.getKey();
                if (!path.startsWith(prefix) || path.indexOf('/', prefix.length()) >= 0) continue;
                boolean match = true;
                for (Object[] f : filters) {
                    final Object value = Documents.get(e.getValue(), (String) f[0]);
                    match &= f[1] == null ? value == null : f[1].equals(value);
                }
                if (match) {
                    result.add(new DocumentSnapshot(new DocumentReference(db, path), Documents.copy(e.getValue())));
                }
            }
        }
        if (orderField != null) {
            Collections.sort(result, new Comparator<DocumentSnapshot>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                    final Object x = a.get(orderField);
                    final Object y = b.get(orderField);
                    // Documents without the field stay in and sort first (last when descending),
                    // while Firestore leaves them out of an ordered query.
                    final int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : ((Comparable<Object>) x).compareTo(y);
                    return direction == Direction.DESCENDING ? -c : c;
                }
            });
        }
        return new QuerySnapshot(result);
    }

    public Task<QuerySnapshot> get() {
        // The task is already complete on return, while Firestore's completes later.
        return Tasks.forResult(snapshot());
    }

    public ListenerRegistration addSnapshotListener(final EventListener<QuerySnapshot> listener) {
        return db.register(new java.util.concurrent.Callable<QuerySnapshot>() {
            @Override
            public QuerySnapshot call() {
                return snapshot();
            }
        }, listener);
    }
}
