/*
 * Opens AddCarDialog as a child of the detail dialog so the transport can be edited. It passes
 * mode 1, the transport type and the full booking JSON serialized back to a string.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

import com.velbevik.view.fragment.accommodation.AddCarDialog;

import org.json.JSONObject;

final class TransportDetailsClickListener implements View.OnClickListener {
    private final TransportDetailDialog fragment;
    private final String transportType;
    private final JSONObject transportDetails;

    public TransportDetailsClickListener(TransportDetailDialog fragment, String transportType, JSONObject transportDetails) {
        this.fragment = fragment;
        this.transportType = transportType;
        this.transportDetails = transportDetails;
    }


    @Override
    public final void onClick(View v) {
        AddCarDialog.showAddDialog(fragment.getChildFragmentManager(), 1, transportType, transportDetails.toString());
    }
}
