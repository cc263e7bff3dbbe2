/*
 * Asks for the soft keyboard to stay visible on the form dialog's window whenever a field's focus
 * changes, and only logs a failure such as a missing window.
 */
package com.velbevik.view.fragment.travel.contacts;

import android.view.View;
import android.view.WindowManager;

import com.velbevik.tools.AppUtils;

final class SoftInputFocusListener implements View.OnFocusChangeListener {
    private final android.support.v7.app.AlertDialog dialog;

    public SoftInputFocusListener(android.support.v7.app.AlertDialog alertDialog) {
        dialog = alertDialog;
    }

    @Override
    public final void onFocusChange(View view, boolean setFocus) {
        try {
            // This runs when a field loses focus as well as when one gains it.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } catch (Exception throwable) {
            AppUtils.logThrowable(throwable, false);
        }
    }
}
