/*
 * Handles the form's Cancel button: it reports the negative choice through
 * ContactFormDialog.reportNegative, hides the keyboard and closes the form.
 */
package com.velbevik.view.fragment.travel.contacts;

import android.content.DialogInterface;

import com.velbevik.tools.AppUtils;

final class DismissClickListener implements DialogInterface.OnClickListener {
    private final ContactFormDialog formDialog;

    public DismissClickListener(ContactFormDialog formDialog) {
        this.formDialog = formDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ContactFormDialog.reportNegative(formDialog);
        AppUtils.hideKeyboard(formDialog.getActivity());
        formDialog.dismiss();
    }
}
