/*
 * Waiting dialog with a progress layout, a centred message and optional buttons. showWaiting shows
 * it under BaseDialog's loading tag, so it replaces an earlier one, and dismissLoading removes it.
 * Button clicks are reported through the Waiting listeners, and the show listener styles the
 * buttons and centres the text.
 */
package com.velbevik.view.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.CommonUtils;

public final class WaitingDialog extends MessageDialog {

    public static void showWaiting(final FragmentManager fm, final String negative,
                                   final String text, final int requestCode, final String custData) {
        BaseDialog.dismissTag(fm, BaseDialog.KY_DLG_LOADING);
        final WaitingDialog dialog = new WaitingDialog();
        final Bundle bundle = new Bundle();
        bundle.putInt(BaseDialog.KY_RQ_CODE, requestCode);
        bundle.putString(BaseDialog.KY_BTN_POSITIVE, negative);
        bundle.putString(BaseDialog.KY_DATA, custData);
        bundle.putString(BaseDialog.KY_TEXT, text);
        dialog.setArguments(bundle);
        dialog.show(fm, BaseDialog.KY_DLG_LOADING);
    }

    @Override
    protected final AlertDialog buildDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity(), R.style.MtripAlertDialogStyle);

        // Arguments have to be present; a dialog created without them would fail on the next
        // lines.
        final Bundle args = getArguments();
        final String title = args.getString(KY_TITLE);


        String negativeString = args.getString(KY_BTN_NEGATIVE);
        final String positiveString = args.getString(KY_BTN_POSITIVE);

        // Each button is added only when its label is not blank, so with no labels the dialog has
        // no buttons at all.
        if (!CommonUtils.isBlank(positiveString)) {
            // positive button
            builder.setPositiveButton(positiveString, new WaitingPositiveListener(WaitingDialog.this));
        }

        if (!CommonUtils.isBlank(negativeString)) {
            // negative button
            builder.setNegativeButton(negativeString, new WaitingNegativeListener(WaitingDialog.this));
        }

        final LayoutInflater inflater = this.getActivity().getLayoutInflater();
        // The loading layout fills the dialog's view slot, alongside the KY_TEXT message set
        // below.
        final View loadinView = inflater.inflate(R.layout.popup_waiting, null);
        builder.setView(loadinView);

        builder.setMessage(this.getArguments().getString(KY_TEXT));
        // Create the AlertDialog object and return it
        final AlertDialog alertDialog = builder.create();

        alertDialog.setOnShowListener(new WaitingShowListener(WaitingDialog.this, alertDialog));

        return alertDialog;


    }
}
