/*
 * Click handler that closes the login selection fragment it was created with, whichever view it is
 * attached to.
 */
package com.velbevik.view.fragment.login;

import android.view.View;

final class BackButtonListener implements View.OnClickListener {
    private final LoginSelectionFragment fragment;
    public BackButtonListener(LoginSelectionFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public final void onClick(View v) {
        this.fragment.closeFragment();
    }
}
