package com.velbevik.view;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

final class ItineraryFocusListener implements android.view.View.OnFocusChangeListener {

    public final void onFocusChange(View view, boolean flag)
    {
        try
        {
            // Runs on both gaining and losing focus. Errors such as a missing window are ignored.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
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
