/*
 * Hands only the action id of an editor action to onPasswordEditorAction and returns its answer,
 * which tells the text view whether the action was consumed. The view and the key event are not
 * passed on.
 */
package com.velbevik.view.account;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Passes the keyboard action of the password field to the login activity.
 */
final class ImeActionListener implements TextView.OnEditorActionListener {
    private final BaseLoginActivity activity;

    ImeActionListener(BaseLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        return activity.onPasswordEditorAction(actionId);
    }
}
