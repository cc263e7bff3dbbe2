/*
 * Closes the contacts dialog it was built with when its view is clicked, so back leaves the picker
 * without choosing anyone.
 */
package com.velbevik.view.fragment.travel.contacts;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    private final ContactsDialog contactsDialog;

    public BackClickListener(ContactsDialog contactsDialog) {
        this.contactsDialog = contactsDialog;
    }

    @Override
    public final void onClick(View view) {
        contactsDialog.dismiss();
    }
}
