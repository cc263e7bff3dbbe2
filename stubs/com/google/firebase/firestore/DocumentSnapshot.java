// Stand-in for Cloud Firestore's document snapshot (in-memory store, see FirebaseFirestore).
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    /** What a listener compares: the path and the fields (none for a missing document). */
    Object state() {
        return java.util.Arrays.asList(reference.getPath(), data);
    }

    public boolean exists() {
        return data != null;
    }

    public Object get(String field) {
        return data == null ? null : Documents.get(data, field);
    }

    public String getString(String field) {
        final Object value = get(field);
        // A value that is not a String gives its toString() here, while Firestore's getString
        // throws for it.
        return value == null ? null : value.toString();
    }

    /** The document as an object of the given type (public fields), or null when it doesn't exist. */
    public <T> T toObject(Class<T> type) {
        return data == null ? null : Documents.toObject(data, type);
    }
}
