/*
 * Serialises the flight JSON at click time and shows TransportShareDialog with the resulting text.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

import com.velbevik.view.fragment.dialog.TransportShareDialog;

import org.json.JSONObject;

/**
 * Shim class for onClick(View) method: the share button offers the flight's details for sharing.
 */
final class SaveClickListener implements View.OnClickListener {
    private final FlightDetailDialog owner;
    private final JSONObject json;

    public SaveClickListener(FlightDetailDialog owner, JSONObject json) {
        this.owner = owner;
        this.json = json;
    }


    @Override
    public final void onClick(View view) {
        // Uses the activity's manager, not a child manager of the flight dialog; getActivity() is
        // dereferenced, so the owner must still be attached.
        TransportShareDialog.showShareDialog(owner.getActivity().getSupportFragmentManager(), json.toString());
    }
}
