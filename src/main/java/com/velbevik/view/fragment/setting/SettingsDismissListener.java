/*
 * Back-button handler for SettingsFragment; each click calls dismiss() on the fragment passed in,
 * closing the settings dialog.
 */
package com.velbevik.view.fragment.setting;

import android.view.View;

final class SettingsDismissListener implements View.OnClickListener {
    private final SettingsFragment settingsFragment;

    public SettingsDismissListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onClick(View v) {
        settingsFragment.dismiss();
    }
}
