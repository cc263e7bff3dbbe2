package com.velbevik.view.fragment.bubble.listener;

import com.google.firebase.firestore.i;
import com.google.firebase.firestore.j;
import com.google.firebase.firestore.p;

/**
 * Sends document snapshot events and errors to ChatThreadDialog.handleInfoEvent for the dialog it
 * holds.
 */
final class InfoEventListener implements j
{
    private final ChatThreadDialog value;
    
    public InfoEventListener(final ChatThreadDialog dialog) {
        this.value = dialog;
    }
    
    @Override
    public final void a( final Object o, final p p2) {
        ChatThreadDialog.handleInfoEvent(this.value, (i)o, p2);
    }
}
