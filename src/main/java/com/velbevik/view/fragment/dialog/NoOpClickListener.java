/*
 * Click listener that ignores every click, shared through INSTANCE for builder calls that need a
 * listener, such as the period list in AddToTripDialog.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;

final class NoOpClickListener implements android.content.DialogInterface.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    public NoOpClickListener() {
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // NO-OP
    }
}
