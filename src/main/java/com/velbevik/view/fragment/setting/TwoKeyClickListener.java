/*
 * Click handler that passes its SettingsDialog to the static SettingsDialog.countReportTap on
 * every click.
 */
package com.velbevik.view.fragment.setting;

import android.view.View;

final class TwoKeyClickListener implements View.OnClickListener {
    private final SettingsDialog handler;

    public TwoKeyClickListener(SettingsDialog dialog) {
        handler = dialog;
    }

    @Override
    public final void onClick(View v) {
        SettingsDialog.countReportTap(handler);
    }

}
