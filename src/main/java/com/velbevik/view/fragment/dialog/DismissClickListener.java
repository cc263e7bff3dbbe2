package com.velbevik.view.fragment.dialog;

import android.view.View;

/**
 * Listener for the back button that dismisses the dialog
 */
final class DismissClickListener implements View.OnClickListener {
    /**
     * The dialog that will dismiss
     */
    private final GeofenceSettingsDialog owner;

    /**
     * Builds a {@code DismissClickListener} for the given owner
     *
     * @param pOwner the dialog that will dismiss
     */
    public DismissClickListener(final GeofenceSettingsDialog pOwner) {
        owner = pOwner;
    }

    @Override
    public final void onClick(final View pView) {
        // Closes the settings without saving anything.
        owner.dismiss();
    }
}
