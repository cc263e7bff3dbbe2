/*
 * Forwards every Firestore document snapshot event, with its snapshot and error unchanged, to the
 * static ChatThreadDialog.handleInfoEvent, along with the dialog stored at construction.
 */
package com.velbevik.view.fragment.bubble.listener;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;

final class InfoEventListener implements EventListener<DocumentSnapshot>
{
    private final ChatThreadDialog value;
    
    public InfoEventListener(final ChatThreadDialog dialog) {
        this.value = dialog;
    }
    
    @Override
    public final void onEvent(final DocumentSnapshot snapshot, final FirebaseFirestoreException error) {
        ChatThreadDialog.handleInfoEvent(this.value, snapshot, error);
    }
}
