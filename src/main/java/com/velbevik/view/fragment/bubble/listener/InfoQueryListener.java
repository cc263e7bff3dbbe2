package com.velbevik.view.fragment.bubble.listener;

import com.google.firebase.firestore.ad;
import com.google.firebase.firestore.j;
import com.google.firebase.firestore.p;

/**
 * Passes query snapshots to ThreadInfoDialog.handleInfoQuery together with the two strings
 * captured when the listener was built.
 */
final class InfoQueryListener implements j
{
    private final ThreadInfoDialog value;
    private final String key;
    private final String info;
    
    public InfoQueryListener(final ThreadInfoDialog value, final String key, final String info) {
        this.value = value;
        this.key = key;
        this.info = info;
    }
    
    @Override
    public final void a( final Object o, final p p2) {
        ThreadInfoDialog.handleInfoQuery(this.value, this.key, this.info, (ad)o, p2);
    }
}
