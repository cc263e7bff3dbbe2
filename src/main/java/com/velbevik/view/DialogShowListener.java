/*
 * On show, passes the stored AlertDialog, not the DialogInterface argument, to the list fragment's
 * styleButtons; ListDialogFragment creates this listener when it builds its dialog.
 */
package com.velbevik.view;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

final class DialogShowListener implements android.content.DialogInterface.OnShowListener {

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        fragment.styleButtons(dialog);
    }

    public DialogShowListener(ListDialogFragment mListDialogFragment, AlertDialog builder)
    {
        super();
        fragment = mListDialogFragment;
        dialog = builder;
    }

    private final ListDialogFragment fragment;
    private final AlertDialog dialog;
}
