/*
 * Builds the form dialog for entering a contact by hand, with first name, last name and email
 * fields and Add and Cancel buttons. The positive button is created without a listener.
 * FormShowListener attaches SaveClickListener once the dialog is shown, and that listener
 * validates the fields and passes a FlightInvitee and the stored parent position to a
 * FormListener. Closing the dialog by any route hides the keyboard in onDismiss.
 */
package com.velbevik.view.fragment.travel.contacts;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.fragment.dialog.MessageDialog;
import com.velbevik.view.fragment.travel.flightalert2.FlightInvitee;

public class ContactFormDialog extends MessageDialog {
    public interface FormListener {
        void onContactSaved(int parentPosition, FlightInvitee contact);
    }

    public static void showForm(FragmentManager fragmentManager, int parentPosition) {
        dismissTag(fragmentManager, ContactFormDialog.class.toString());
        ContactFormDialog dialog = new ContactFormDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("parentPosition", parentPosition);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, ContactFormDialog.class.toString());
    }

    @Override
    protected final android.support.v7.app.AlertDialog buildDialog() {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.create_contact_dialog, null);
        EditTextMtrip firstNameET = (EditTextMtrip) view.findViewById(R.id.firstNameET);
        EditTextMtrip lastNameET = (EditTextMtrip) view.findViewById(R.id.lastNameET);
        EditTextMtrip emailET = (EditTextMtrip) view.findViewById(R.id.emailET);
        Bundle arguments = getArguments();
        android.support.v7.app.AlertDialog.Builder aVar = new android.support.v7.app.AlertDialog.Builder(getActivity(),
                R.style.MtripAlertDialogStyle);
        // The null listener leaves the button to be wired in FormShowListener after show. There a
        // click can keep the dialog open on invalid input instead of closing it at once.
        aVar.setPositiveButton(R.string.Add, null);
        aVar.setNegativeButton(R.string.Cancel, new DismissClickListener(this));
        aVar.setView(view);
        android.support.v7.app.AlertDialog alertDialog = aVar.create();
        // One focus listener is shared by the three fields, so a focus change on any of them
        // re-requests the soft keyboard for this dialog's window.
        SoftInputFocusListener softInputFocusListener = new SoftInputFocusListener(alertDialog);
        firstNameET.setOnFocusChangeListener(softInputFocusListener);
        lastNameET.setOnFocusChangeListener(softInputFocusListener);
        emailET.setOnFocusChangeListener(softInputFocusListener);
        // The arguments bundle travels on to the save handler, which reads parentPosition from it.
        alertDialog.setOnShowListener(new FormShowListener(this, alertDialog,
                firstNameET, lastNameET, emailET, arguments));
        return alertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        AppUtils.hideKeyboard(getActivity());
        super.onDismiss(dialogInterface);
    }
}
