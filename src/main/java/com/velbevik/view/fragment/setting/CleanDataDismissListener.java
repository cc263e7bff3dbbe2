/*
 * Keeps a reference to one CleanDataFragment and calls dismiss on it for every click, so it can
 * serve any close control inside that dialog.
 */
package com.velbevik.view.fragment.setting;

/**
 * Closes the given CleanDataFragment when the attached view is tapped.
 */
final class CleanDataDismissListener implements android.view.View.OnClickListener {

    private final CleanDataFragment dialog;

    public CleanDataDismissListener(CleanDataFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(android.view.View view) {
        dialog.dismiss();
    }
}
