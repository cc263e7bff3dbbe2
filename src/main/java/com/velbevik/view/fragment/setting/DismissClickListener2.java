package com.velbevik.view.fragment.setting;

/**
 * Closes the given CleanDataFragment when the attached view is tapped.
 */
final class DismissClickListener implements android.view.View.OnClickListener {

    private final CleanDataFragment dialog;

    public DismissClickListener(CleanDataFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(android.view.View view) {
        dialog.dismiss();
    }
}
