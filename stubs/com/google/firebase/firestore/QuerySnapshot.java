// Stand-in for Cloud Firestore's query result (in-memory store, see FirebaseFirestore).
package com.google.firebase.firestore;

import java.util.List;

public class QuerySnapshot {
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = documents;
    }

    /** What a listener compares: each document's path and fields, in order. */
    Object state() {
        final List<Object> state = new java.util.ArrayList<>();
        for (DocumentSnapshot document : documents) {
            state.add(document.state());
        }
        return state;
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }
}
