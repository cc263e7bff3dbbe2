package com.velbevik.view;

import android.support.v7.app.AlertDialog;
import android.view.View;

final class ItineraryFocusListener implements android.view.View.OnFocusChangeListener {

    public final void onFocusChange(View view, boolean flag)
    {
        try
        {
            // Runs on both gaining and losing focus; 5 is SOFT_INPUT_STATE_ALWAYS_VISIBLE. Errors
            // such as a missing window are ignored.
            dialog.getWindow().setSoftInputMode(5);
            return;
        }
        catch(Exception exception)
        {
            return;
        }
    }

    public ItineraryFocusListener(AlertDialog alertDialog)
    {
        super();
        dialog = alertDialog;
    }

    private final AlertDialog dialog;
}
