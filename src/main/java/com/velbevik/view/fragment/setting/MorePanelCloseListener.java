package com.velbevik.view.fragment.setting;

import android.view.View;

/**
 * Closes the panel when the back button is tapped.
 */
final class MorePanelCloseListener implements View.OnClickListener {
    private final MorePanelFragment2 panel;

    public MorePanelCloseListener(MorePanelFragment2 morePanelFragment2) {
        this.panel = morePanelFragment2;
    }

    @Override
    public final void onClick(View v)
    {
        this.panel.dismiss();
    }
}
