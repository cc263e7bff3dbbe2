/*
 * Handles the login button of LoginRequiredDialog by passing the request to a LoginListener on the
 * dialog's parent fragment or activity, then closing the dialog.
 */
package com.velbevik.view.web;

import android.view.View;

final class LoginButtonClickListener implements View.OnClickListener {
    private final LoginRequiredDialog dialog;

    public LoginButtonClickListener(LoginRequiredDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Notify the parent fragment if it listens, otherwise the hosting activity
        if (this.dialog.getParentFragment() instanceof LoginRequiredDialog.LoginListener) {
            ((LoginRequiredDialog.LoginListener)this.dialog.getParentFragment()).onLoginRequested();
        } else if (this.dialog.getActivity() instanceof LoginRequiredDialog.LoginListener) {
            ((LoginRequiredDialog.LoginListener)this.dialog.getActivity()).onLoginRequested();
        }

        // The dialog is dismissed on every click, including when neither the parent fragment nor
        // the activity implements LoginListener.
        this.dialog.dismiss();
    }
}
