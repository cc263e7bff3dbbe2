/*
 * Click listener that passes each click to DisplayModeDialog.onHostClicked with the dialog
 * instance given to its constructor.
 */
package com.velbevik.view.fragment.browse.filter;

import android.view.View;

final class HostClickListener implements View.OnClickListener {
    private final DisplayModeDialog host;


    public HostClickListener(DisplayModeDialog host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        DisplayModeDialog.onHostClicked(this.host);
    }
}
