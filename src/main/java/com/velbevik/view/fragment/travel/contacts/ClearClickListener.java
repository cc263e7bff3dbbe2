/*
 * Empties the contacts search field on click; the field's text watcher then hides the clear icon
 * and reloads the list without a filter.
 */
package com.velbevik.view.fragment.travel.contacts;

import android.view.View;

final class ClearClickListener implements View.OnClickListener {
    private final ContactsDialog contactsDialog;

    public ClearClickListener(ContactsDialog contactsDialog) {
        this.contactsDialog = contactsDialog;
    }

    @Override
    public final void onClick(View clearITV) {
        contactsDialog.searchEditText.setText("");
    }
}
