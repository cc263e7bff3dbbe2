package com.velbevik.view;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.velbevik.tools.AppUtils;

/**
 * Once the input dialog is shown, styles its buttons and ties the positive button's enabled state
 * to whether the text field is blank.
 */
final class ItineraryShowListener implements android.content.DialogInterface.OnShowListener {


    public ItineraryShowListener(ActionCallbacks actioncallbacks, AlertDialog alertDialog, EditText edittext)
    {
        super();
        callbacks = actioncallbacks;
        dialog = alertDialog;
        editText = edittext;
    }

    public final void onShow(DialogInterface dialogInterface)
    {
        callbacks.styleButtons(dialog);
        // Fetched once at show time, so every later text change updates the same button; the null
        // check covers a dialog without a positive button.
        final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Positive button is enabled only while the input is not blank
        editText.addTextChangedListener(new TextWatcher() {

            public final void afterTextChanged(Editable editable)
            {
                if(button != null)
                {
                    // Until the first edit the button keeps its initial state. ItineraryOkListener
                    // repeats the blank check, so blank text is still rejected on a press.
                    button.setEnabled(!AppUtils.isBlank(editable.toString()));
                }
            }

            public final void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public final void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            
        });
    }

    private final ActionCallbacks callbacks;
    private final AlertDialog dialog;
    private final EditText editText;
}
