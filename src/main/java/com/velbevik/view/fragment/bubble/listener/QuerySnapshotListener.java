package com.velbevik.view.fragment.bubble.listener;

import com.google.firebase.firestore.ad;
import com.google.firebase.firestore.j;
import com.google.firebase.firestore.p;

/**
 * Passes query snapshot events and errors to ChatThreadDialog.handleQuerySnapshot for the dialog
 * it holds.
 */
final class QuerySnapshotListener implements j
{
    private final ChatThreadDialog value;
    
    public QuerySnapshotListener(final ChatThreadDialog dialog) {
        this.value = dialog;
    }
    
    @Override
    public final void a( final Object o, final p p2) {
        ChatThreadDialog.handleQuerySnapshot(this.value, (ad)o, p2);
    }
}
