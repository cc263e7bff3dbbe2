/*
 * Delete-button handler for the journal settings dialog; a click only opens the confirmation built
 * by showDeleteConfirmation, and nothing is deleted until the user confirms there.
 */
package com.velbevik.view.fragment.journal;

import android.view.View;

final class DeleteClickListener implements View.OnClickListener {
    private final JournalSettingsDialogFragment settingsFragment;

    public DeleteClickListener(JournalSettingsDialogFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onClick(View view) {
        JournalSettingsDialogFragment.showDeleteConfirmation(settingsFragment);
    }
}
