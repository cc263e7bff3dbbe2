/*
 * Forwards every click on its view to the static ChatThreadDialog.handleSecondaryClick, passing
 * the dialog captured at construction.
 */
package com.velbevik.view.fragment.bubble.listener;

import android.view.View;

final class SecondaryClickListener implements View.OnClickListener
{
    private final ChatThreadDialog value;
    
    public SecondaryClickListener(final ChatThreadDialog dialog) {
        this.value = dialog;
    }
    
    @Override
    public final void onClick(final View view) {
        ChatThreadDialog.handleSecondaryClick(this.value);
    }
}
