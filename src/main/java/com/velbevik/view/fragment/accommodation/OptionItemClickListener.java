/*
 * Passes the tapped list position to the fragment's arrival prediction handler; the row view and
 * id are dropped, so the position alone must index the predictions.
 */
package com.velbevik.view.fragment.accommodation;

import android.view.View;
import android.widget.AdapterView;

final class OptionItemClickListener implements AdapterView.OnItemClickListener {

    private final TransportFormFragment fragment;

    public OptionItemClickListener(TransportFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        this.fragment.onArrivalPredictionSelected(position);
    }

}
