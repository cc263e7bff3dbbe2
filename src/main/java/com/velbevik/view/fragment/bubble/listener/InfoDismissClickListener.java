/*
 * Closes the captured ThreadInfoDialog by calling its dismiss method each time the view it is set
 * on is clicked.
 */
package com.velbevik.view.fragment.bubble.listener;

import android.view.View;

final class InfoDismissClickListener implements View.OnClickListener
{
    private final ThreadInfoDialog value;
    
    public InfoDismissClickListener(final ThreadInfoDialog dialog) {
        this.value = dialog;
    }
    
    @Override
    public final void onClick(final View view) {
        this.value.dismiss();
    }
}
