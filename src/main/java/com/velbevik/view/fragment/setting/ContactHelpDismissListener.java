/*
 * Click handler for the help dialog's close icon; it calls dismiss() on the ContactHelpDialog it
 * was built with.
 */
package com.velbevik.view.fragment.setting;

import android.view.View;

final class ContactHelpDismissListener implements View.OnClickListener {
    private final ContactHelpDialog fragment;

    public ContactHelpDismissListener(ContactHelpDialog contactHelp) {
        fragment = contactHelp;
    }

    @Override
    public final void onClick(View v) {
        fragment.dismiss();
    }
}
