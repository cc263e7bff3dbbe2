/*
 * Back-button handler for the journal settings dialog: a click goes through syncAndDismiss, which
 * starts auto-sync with the dialog's context and then dismisses the dialog.
 */
package com.velbevik.view.fragment.journal;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    private final JournalSettingsDialogFragment settingsFragment;

    public BackClickListener(JournalSettingsDialogFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onClick(View view) {
        JournalSettingsDialogFragment.syncAndDismiss(this.settingsFragment);
    }
}
