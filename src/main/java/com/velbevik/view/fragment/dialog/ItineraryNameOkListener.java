/*
 * Handles the OK button of ItineraryNameDialog: passes the field's current text to saveName, then
 * hides the keyboard and dismisses the owner.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.support.v7.widget.AppCompatEditText;

import com.velbevik.tools.AppUtils;

final class ItineraryNameOkListener implements DialogInterface.OnClickListener {

    private final ItineraryNameDialog owner;
    private final AppCompatEditText editText;

    public ItineraryNameOkListener(ItineraryNameDialog owner, AppCompatEditText editText) {
        this.owner = owner;
        this.editText = editText;
    }
    
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ItineraryNameDialog.saveName(owner, editText.getText().toString());
		AppUtils.hideKeyboard(owner.getActivity());
		owner.dismiss();
	}
}
