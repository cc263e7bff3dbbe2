/*
 * Relays each Firestore document snapshot event to the static
 * ChatThreadDialog.handleDocumentEvent, together with the dialog and Firestore instance captured
 * at construction. Snapshot and error are passed through unchanged, so telling success from
 * failure is left to that handler.
 */
package com.velbevik.view.fragment.bubble.listener;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;

final class DocumentEventListener implements EventListener<DocumentSnapshot>
{
    private final ChatThreadDialog value;
    private final FirebaseFirestore key;
    
    public DocumentEventListener(final ChatThreadDialog dialog, final FirebaseFirestore db) {
        this.value = dialog;
        this.key = db;
    }
    
    @Override
    public final void onEvent(final DocumentSnapshot snapshot, final FirebaseFirestoreException error) {
        ChatThreadDialog.handleDocumentEvent(this.value, this.key, snapshot, error);
    }
}
