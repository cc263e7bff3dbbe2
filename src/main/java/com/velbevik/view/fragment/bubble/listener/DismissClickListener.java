/*
 * Closes the captured ChatThreadDialog by calling its dismiss method each time the view it is set
 * on is clicked.
 */
package com.velbevik.view.fragment.bubble.listener;

import android.view.View;

final class DismissClickListener implements View.OnClickListener
{
    private final ChatThreadDialog value;
    
    public DismissClickListener(final ChatThreadDialog dialog) {
        this.value = dialog;
    }
    
    @Override
    public final void onClick(final View view) {
        this.value.dismiss();
    }
}
