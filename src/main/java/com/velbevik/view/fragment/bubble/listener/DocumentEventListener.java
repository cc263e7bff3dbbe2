package com.velbevik.view.fragment.bubble.listener;

import com.google.firebase.firestore.i;
import com.google.firebase.firestore.j;
import com.google.firebase.firestore.n;
import com.google.firebase.firestore.p;

/**
 * Passes document snapshot events, together with the captured dialog and db, to
 * ChatThreadDialog.handleDocumentEvent.
 */
final class DocumentEventListener implements j
{
    private final ChatThreadDialog value;
    private final n key;
    
    public DocumentEventListener(final ChatThreadDialog dialog, final n db) {
        this.value = dialog;
        this.key = db;
    }
    
    @Override
    public final void a( final Object o, final p p2) {
        ChatThreadDialog.handleDocumentEvent(this.value, this.key, (i)o, p2);
    }
}
