/*
 * Dialog that inflates the online check-in wait layout and wires that layout's back button to a
 * DismissClickListener, so pressing it closes this dialog.
 */
package com.velbevik.view.fragment.travel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.fragment.dialog.BaseDialog;

public final class TransportWaitFragment extends BaseDialog {

	// Create views.
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
		View result = inflater.inflate(R.layout.voyage_transport_wait_online_checking, container);
		result.findViewById(R.id.backBtn).setOnClickListener(new DismissClickListener(this));
		return result;
	}

}
