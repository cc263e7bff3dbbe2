/*
 * Forwards each Firestore query snapshot event, with its snapshot and error unchanged, to the
 * static ChatThreadDialog.handleQuerySnapshot, along with the dialog captured at construction.
 */
package com.velbevik.view.fragment.bubble.listener;

import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;

final class QuerySnapshotListener implements EventListener<QuerySnapshot>
{
    private final ChatThreadDialog value;
    
    public QuerySnapshotListener(final ChatThreadDialog dialog) {
        this.value = dialog;
    }
    
    @Override
    public final void onEvent(final QuerySnapshot snapshot, final FirebaseFirestoreException error) {
        ChatThreadDialog.handleQuerySnapshot(this.value, snapshot, error);
    }
}
