// Stand-in for Cloud Firestore's batched write (in-memory store, see FirebaseFirestore): field
// updates applied together on commit; a missing document fails the batch and nothing is written.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    private final FirebaseFirestore db;
    private final List<Object[]> updates = new ArrayList<>();

    WriteBatch(FirebaseFirestore db) {
        this.db = db;
    }

    public WriteBatch update(DocumentReference document, String field, Object value) {
        updates.add(new Object[]{document.path, field, value});
        return this;
    }

    public Task<Void> commit() {
        synchronized (db) {
            for (Object[] u : updates) {
                if (!db.documents.containsKey(u[0])) {
                    // The batch fails at once with no error code, while Firestore's failure comes
                    // later with a not-found code.
                    return Tasks.forException(new FirebaseFirestoreException("No document to update: " + u[0]));
                }
            }
            for (Object[] u : updates) {
                final Map<String, Object> data = db.documents.get(u[0]);
                Documents.set(data, (String) u[1], u[2]);
            }
        }
        db.changed();
        return Tasks.forResult(null);
    }
}
