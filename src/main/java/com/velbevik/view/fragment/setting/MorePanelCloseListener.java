/*
 * Closes the given panel dialog whenever the view this listener is attached to is clicked.
 */
package com.velbevik.view.fragment.setting;

import android.view.View;

final class MorePanelCloseListener implements View.OnClickListener {
    private final MorePanelDialog panel;

    public MorePanelCloseListener(MorePanelDialog panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View v)
    {
        this.panel.dismiss();
    }
}
