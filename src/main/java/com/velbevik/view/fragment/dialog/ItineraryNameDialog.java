/*
 * Builds an alert dialog that asks for an itinerary name in one text field, with OK and Cancel
 * handled by separate listener classes. newInstance packs the title, prefill text, input type and
 * hint into the arguments, and buildDialog reads them back when the dialog is created. The show
 * listener then fills in the text and keeps the OK button in step with it.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

public class ItineraryNameDialog extends MessageDialog {
	static final String KY_TEXT_VALUE = "KY_TEXT_VALUE";
	
    /**
     * An inputType of -1 keeps the field's layout input type; buildDialog applies only other
     * values.
     */
    public static ItineraryNameDialog newInstance(String aTitle, String text, int intputType, String hint) {
		ItineraryNameDialog dialog = new ItineraryNameDialog();
        Bundle args = new Bundle();
        args.putInt("facebook-session", 570139);
		args.putString("title_key", aTitle);
		args.putString(KY_TEXT_VALUE, text);
		args.putInt("inputType", intputType);
		args.putString("hint", hint);
        dialog.setArguments(args);
        return dialog;
	}

	public static ItineraryNameDialog newInstance(String aTitle) {
		// Uses an empty prefill, no input type override and an empty hint.
		return newInstance(aTitle, "", -1, "");
	}

	/** OK button: the typed name goes to the host's onNegative with this dialog's code. */
	static void saveName(ItineraryNameDialog dialog, String name) {
		reportNegativeWithData(dialog, name);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Hides the keyboard on every dismissal, including back press or an outside touch, not
		// only through the two buttons.
		AppUtils.hideKeyboard(getActivity());
		super.onDismiss(dialog);
	}
	
	@Override
	protected final AlertDialog buildDialog() {
		View dialogInLine = getActivity().getLayoutInflater().inflate(R.layout.dialog_itinerary_name, null);
		AppCompatEditText editText = (AppCompatEditText) dialogInLine.findViewById(R.id.textET);
		Bundle args = getArguments();
		editText.setHint(args.getString("hint"));
		int intputType = args.getInt("inputType");
		if (intputType != -1) {
			editText.setInputType(intputType);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
        builder.setPositiveButton(R.string.OK, new ItineraryNameOkListener(this, editText));
        builder.setNegativeButton(R.string.Cancel, new ItineraryNameCancelListener(this));
        builder.setView(dialogInLine);
        builder.setTitle(args.getString("title_key"));
        builder.setMessage(args.getString("KY_TEXT"));
		AlertDialog dialog = builder.create();

		editText.setOnFocusChangeListener(new ItineraryNameFocusListener(dialog));

		dialog.setOnShowListener(new ItineraryNameShowListener(this, dialog, args, editText));
		return dialog;
	}
}
