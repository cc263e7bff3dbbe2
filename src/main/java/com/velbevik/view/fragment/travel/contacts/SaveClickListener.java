/*
 * Validates the contact form when Add is tapped; if it passes, it sends the entered contact to a
 * FormListener and closes the form. The fields are checked in order (first name, last name, then
 * email), and only the first failing field gets an error, so the dialog stays open until all of
 * them pass.
 */
package com.velbevik.view.fragment.travel.contacts;

import android.os.Bundle;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.fragment.travel.flightalert2.FlightInvitee;

final class SaveClickListener implements View.OnClickListener {
    private final ContactFormDialog formDialog;
    private final EditTextMtrip nameField;
    private final EditTextMtrip lastNameField;
    private final EditTextMtrip emailField;
    private final Bundle arguments;

    public SaveClickListener(ContactFormDialog formDialog, EditTextMtrip nameField,
                             EditTextMtrip lastNameField, EditTextMtrip emailField,
                             Bundle arguments) {
        this.formDialog = formDialog;
        this.nameField = nameField;
        this.lastNameField = lastNameField;
        this.emailField = emailField;
        this.arguments = arguments;
    }

    @Override
    public final void onClick(View view) {
        // For example, "Ana" with a blank last name puts the error on the last-name field and
        // returns before the email is checked.
        if (CommonUtils.isBlankChars(nameField.getText())) {
            nameField.setError(formDialog.getString(R.string.Please_fill_every_fields));
            return;
        }
        if (CommonUtils.isBlankChars(lastNameField.getText())) {
            lastNameField.setError(formDialog.getString(R.string.Please_fill_every_fields));
            return;
        }

        String emailStr = CommonUtils.toStringOrEmpty(emailField.getText());
        // The email must have text and a valid format; a failure marks only the email field.
        if (emailField.hasText() && AppUtils.isValidEmail(emailStr)) {
            // parentPosition comes from the arguments that ContactFormDialog.showForm stored.
            int parentPosition = arguments.getInt("parentPosition");
            FlightInvitee flightInvitee = new FlightInvitee(
                    CommonUtils.toStringOrEmpty(nameField.getText()),
                    CommonUtils.toStringOrEmpty(lastNameField.getText()),
                    emailStr);

            // The parent fragment is tried before the activity. If neither implements
            // FormListener, the entry is dropped but the form still closes.
            if (formDialog.getParentFragment() instanceof ContactFormDialog.FormListener) {
                ((ContactFormDialog.FormListener) formDialog.getParentFragment()).onContactSaved(
                        parentPosition, flightInvitee);
            } else if (formDialog.getActivity() instanceof ContactFormDialog.FormListener) {
                ((ContactFormDialog.FormListener) formDialog.getActivity()).onContactSaved(
                        parentPosition, flightInvitee);
            }
            AppUtils.hideKeyboard(formDialog.getActivity());
            formDialog.dismiss();
        } else {
            emailField.setError(formDialog.getString(R.string.Please_enter_a_valid_email));
        }
    }
}
