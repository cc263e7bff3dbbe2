package com.velbevik.view.fragment.bubble.listener;

import com.google.firebase.firestore.ad;
import com.google.firebase.firestore.j;
import com.google.firebase.firestore.p;

/**
 * Passes query snapshots to ThreadInfoDialog.handleInfoCallback together with the key and the
 * callback that should receive the result.
 */
final class InfoCallbackListener implements j
{
    private final ThreadInfoDialog value;
    private final String key;
    private final ThreadInfoDialog.InfoCallback info;
    
    public InfoCallbackListener(final ThreadInfoDialog value, final String key, final ThreadInfoDialog.InfoCallback info) {
        this.value = value;
        this.key = key;
        this.info = info;
    }
    
    @Override
    public final void a( final Object o, final p p2) {
        ThreadInfoDialog.handleInfoCallback(this.value, this.key, this.info, (ad)o, p2);
    }
}
