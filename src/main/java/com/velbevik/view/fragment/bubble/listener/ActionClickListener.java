/*
 * Forwards every click on the view it is attached to to ChatThreadDialog.handleActionClick,
 * passing the dialog captured at construction.
 */
package com.velbevik.view.fragment.bubble.listener;

import android.view.View;

final class ActionClickListener implements View.OnClickListener
{
    private final ChatThreadDialog value;
    
    public ActionClickListener(final ChatThreadDialog dialog) {
        this.value = dialog;
    }
    
    @Override
    public final void onClick(final View view) {
        ChatThreadDialog.handleActionClick(this.value);
    }
}
