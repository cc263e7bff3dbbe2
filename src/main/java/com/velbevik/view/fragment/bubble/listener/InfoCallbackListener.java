/*
 * Passes each Firestore query snapshot event, unchanged, to the static
 * ThreadInfoDialog.handleInfoCallback along with the dialog, a string key and an InfoCallback
 * fixed at construction. This lets one static handler serve many registrations, each carrying its
 * own key and callback.
 */
package com.velbevik.view.fragment.bubble.listener;

import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;

final class InfoCallbackListener implements EventListener<QuerySnapshot>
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
    public final void onEvent(final QuerySnapshot snapshot, final FirebaseFirestoreException error) {
        ThreadInfoDialog.handleInfoCallback(this.value, this.key, this.info, snapshot, error);
    }
}
