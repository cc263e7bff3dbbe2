/*
 * Runs once the name dialog is visible. It styles the buttons through the owner, puts the prefill
 * text into the field, and watches later edits so that OK is enabled only while the text is not
 * blank.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

final class ItineraryNameShowListener implements DialogInterface.OnShowListener {
	private final ItineraryNameDialog owner;
	private final AlertDialog dialog;
	private final Bundle arguments;
	private final AppCompatEditText editText;

	public ItineraryNameShowListener(ItineraryNameDialog owner, AlertDialog dialog, Bundle arguments, AppCompatEditText editText) {
		this.owner = owner;
		this.dialog = dialog;
		this.arguments = arguments;
		this.editText = editText;
	}

	@Override
	public final void onShow(DialogInterface dialogInterface) {
		owner.styleButtons(dialog);
		String value = arguments.getString(ItineraryNameDialog.KY_TEXT_VALUE);
		// A blank prefill, such as the empty string from the one-argument newInstance, leaves the
		// field empty so its hint shows.
		if (!CommonUtils.isBlank(value)) {
			editText.setText(value);
		}

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public final void afterTextChanged(Editable s) {
			}

			@Override
			public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public final void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only edits made after show change the button state. getButton can return null
				// here, and that case is skipped.
				Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				if (button != null) {
					button.setEnabled(!AppUtils.isBlank(s.toString()));
				}
			}
		});
	}
}
