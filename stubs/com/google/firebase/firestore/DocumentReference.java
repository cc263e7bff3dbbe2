// Stand-in for Cloud Firestore's document reference (in-memory store, see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    final FirebaseFirestore db;
    final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(db, path + "/" + FirebaseFirestore.trim(name));
    }

    DocumentSnapshot snapshot() {
        synchronized (db) {
            final Map<String, Object> data = db.documents.get(path);
            return new DocumentSnapshot(this, data == null ? null : Documents.copy(data));
        }
    }

    public Task<DocumentSnapshot> get() {
        // Completes at once from the in-memory map; Firestore's get() finishes later, from the
        // server or the cache.
        return Tasks.forResult(snapshot());
    }

    public Task<Void> set(Object data) {
        synchronized (db) {
            db.documents.put(path, Documents.toMap(data));
        }
        db.changed();
        // Completes at once; Firestore's set task completes only when the backend has accepted the
        // write.
        return Tasks.forResult(null);
    }

    /** Fails when the document doesn't exist; keys may be dotted field paths. */
    public Task<Void> update(Map<String, Object> fields) {
        synchronized (db) {
            final Map<String, Object> data = db.documents.get(path);
            if (data == null) {
                return Tasks.forException(new FirebaseFirestoreException("No document to update: " + path));
            }
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                Documents.set(data, e.getKey(), e.getValue());
            }
        }
        db.changed();
        return Tasks.forResult(null);
    }

    public ListenerRegistration addSnapshotListener(final EventListener<DocumentSnapshot> listener) {
        return db.register(new java.util.concurrent.Callable<DocumentSnapshot>() {
            @Override
            public DocumentSnapshot call() {
                return snapshot();
            }
        }, listener);
    }
}
