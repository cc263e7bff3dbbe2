/*
 * Variant of the transport mode picker that inflates the map layouts instead, and uses the
 * no-metro map layout when the app state has no metro. View setup is inherited unchanged.
 */
package com.velbevik.view.fragment.transport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppState;

public final class TransportModeFragment extends TransportModeOptionsFragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!AppState.getState(this.getContext()).hasMetro)
            return inflater.inflate(R.layout.transport_mode_view_fragment_no_metro_map, container, false);

        return inflater.inflate(R.layout.transport_mode_view_fragment_map, container, false);
    }
}
