/*
 * Click handler that calls dismiss() on the SettingsDialog it holds and does nothing else.
 */
package com.velbevik.view.fragment.setting;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    private final SettingsDialog handler;

    public DismissClickListener(SettingsDialog dialog) {
        handler = dialog;
    }

    @Override
    public final void onClick(View v) {
        handler.dismiss();
    }
}
