/*
 * Routes a click to the login activity's onBackAction, so the toolbar button and the back key take
 * the same exit path.
 */
package com.velbevik.view.account;

import android.view.View;

/**
 * The back button of the booking-mode toolbar: goes back as the system back key does.
 */
final class BackButtonListener implements View.OnClickListener {
    private final BaseLoginActivity activity;

    BackButtonListener(BaseLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackAction();
    }
}
