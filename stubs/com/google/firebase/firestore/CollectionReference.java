// Stand-in for Cloud Firestore's collection reference (in-memory store, see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path, new ArrayList<Object[]>(), null, Direction.ASCENDING);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, collectionPath + "/" + FirebaseFirestore.trim(id));
    }

    /** Stores the data as a new document under a generated id. */
    public Task<DocumentReference> add(Object data) {
        final DocumentReference reference = document(db.newId());
        return reference.set(data).continueWith(new com.google.android.gms.tasks.Continuation<Void, DocumentReference>() {
            @Override
            public DocumentReference then(Task<Void> task) {
                return reference;
            }
        });
    }
}
