/*
 * Hands each Firestore query snapshot event to the static ThreadInfoDialog.handleInfoQuery,
 * together with the dialog and two strings fixed at construction. Each registration can therefore
 * carry its own pair of values into the shared handler.
 */
package com.velbevik.view.fragment.bubble.listener;

import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;

final class InfoQueryListener implements EventListener<QuerySnapshot>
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
    public final void onEvent(final QuerySnapshot snapshot, final FirebaseFirestoreException error) {
        ThreadInfoDialog.handleInfoQuery(this.value, this.key, this.info, snapshot, error);
    }
}
