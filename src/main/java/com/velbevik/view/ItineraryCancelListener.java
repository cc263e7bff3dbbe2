/*
 * The Cancel button reports onDismissed to the host with the dialog's id, then closes the
 * ActionCallbacks fragment; the host is notified first, while the fragment is still attached.
 */
package com.velbevik.view;

import android.content.DialogInterface;

final class ItineraryCancelListener implements android.content.DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        ActionCallbacks.notifyCancel(callbacks);
        callbacks.dismiss();
    }

    public ItineraryCancelListener(ActionCallbacks actioncallbacks)
    {
        super();
        callbacks = actioncallbacks;
    }

    private final ActionCallbacks callbacks;
}
