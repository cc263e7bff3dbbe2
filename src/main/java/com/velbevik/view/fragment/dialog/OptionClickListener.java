/*
 * Forwards the index picked in ShareOptionsDialog's item list to whichever host implements its
 * listener, checking the activity before the parent fragment, then closes the dialog.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;

import com.velbevik.tools.AppUtils;

final class OptionClickListener implements DialogInterface.OnClickListener {
    private final ShareOptionsDialog dialog;

    public OptionClickListener(ShareOptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // Only the first matching host is notified; if neither matches, the choice is dropped
            // but the dialog still closes.
            if (this.dialog.getActivity() instanceof ShareOptionsDialog.OnOptionSelectedListener)
                ((ShareOptionsDialog.OnOptionSelectedListener) this.dialog.getActivity()).onOptionSelected(which);
            else if (this.dialog.getParentFragment() instanceof ShareOptionsDialog.OnOptionSelectedListener)
                ((ShareOptionsDialog.OnOptionSelectedListener) this.dialog.getParentFragment()).onOptionSelected(which);
            this.dialog.dismiss();
        } catch (Exception e) {
            // Failures in the callback or dismissal are logged and not rethrown.
            AppUtils.logThrowable(e, false);
        }
    }
}
