/*
 * Finishes setting up the contact form once its dialog is on screen: it styles the buttons, hands
 * the positive button's clicks to SaveClickListener and watches the three fields. A single watcher
 * shared by all three fields enables Save only while the first name, last name and email all hold
 * non-blank text. This runs at show time because an AlertDialog's buttons can only be fetched once
 * it has been shown.
 */
package com.velbevik.view.fragment.travel.contacts;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.component.EditTextMtrip;

final class FormShowListener implements DialogInterface.OnShowListener {
    private final ContactFormDialog formDialog;
    private final android.support.v7.app.AlertDialog alertDialog;
    private final EditTextMtrip nameField;
    private final EditTextMtrip lastNameField;
    private final EditTextMtrip emailField;
    private final Bundle arguments;

    public FormShowListener(ContactFormDialog contactFormDialog,
                            android.support.v7.app.AlertDialog alertDialog,
                            EditTextMtrip firstNameET,
                            EditTextMtrip lastNameET,
                            EditTextMtrip emailET,
                            Bundle arguments) {
        formDialog = contactFormDialog;
        this.alertDialog = alertDialog;
        nameField = firstNameET;
        lastNameField = lastNameET;
        emailField = emailET;
        this.arguments = arguments;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        formDialog.styleButtons(alertDialog);
        Button dialogSaveBT = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // A listener set on the button itself takes the place of the dialog's default handler, so
        // a click no longer closes the dialog by itself and SaveClickListener decides when to
        // close.
        dialogSaveBT.setOnClickListener(new SaveClickListener(formDialog, nameField, lastNameField, emailField,
                arguments));
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Button dialogSaveBT = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // The button may be null; in that case the check is skipped.
                if (dialogSaveBT != null) {
                    // For example, "Ana" and "Ruiz" with a blank email leave Save disabled, and
                    // any non-blank email enables it; SaveClickListener then checks the format.
                    // Nothing here disables the button before the first edit.
                    boolean hasText = !CommonUtils.isBlankChars(nameField.getText()) &&
                            !CommonUtils.isBlankChars(lastNameField.getText()) &&
                            !CommonUtils.isBlankChars(emailField.getText());
                    dialogSaveBT.setEnabled(hasText);
                }
            }

            @Override
            public final void afterTextChanged(Editable editable) {
            }
        };
        nameField.addTextWatcher(textWatcher);
        lastNameField.addTextWatcher(textWatcher);
        emailField.addTextWatcher(textWatcher);
    }
}
