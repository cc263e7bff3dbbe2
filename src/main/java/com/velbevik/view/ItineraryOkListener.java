/*
 * The OK button sends the entered text to the host only when the network check passes and the text
 * is not blank, then closes the dialog.
 */
package com.velbevik.view;

import android.content.DialogInterface;
import android.widget.EditText;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.CommonUtils;

final class ItineraryOkListener implements android.content.DialogInterface.OnClickListener {


    public ItineraryOkListener(ActionCallbacks actioncallbacks, EditText edittext)
    {
        callbacks = actioncallbacks;
        itineraryNameEditText = edittext;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        // The cast assumes the host activity is a BaseMtripActivity. The network check runs first,
        // so blank text is tested only after it passes.
        if(((BaseMtripActivity)callbacks.getActivity()).checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet) && !CommonUtils.isBlank(itineraryNameEditText.getText().toString()))
        {
            ActionCallbacks.notifyResult(callbacks, itineraryNameEditText.getText().toString());
            callbacks.dismiss();
        }
    }

    private final ActionCallbacks callbacks;
    private final EditText itineraryNameEditText;
}
