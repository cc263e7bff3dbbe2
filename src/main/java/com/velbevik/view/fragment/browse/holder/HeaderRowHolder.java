/*
 * Holds one section header row of the browse RecyclerView and puts a caller-supplied string into
 * its title view.
 */
package com.velbevik.view.fragment.browse.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

/**
 * Section header of the browse list showing the section's city or area.
 */
public class HeaderRowHolder extends RecyclerView.ViewHolder {
    private final TextView titleText;

    public HeaderRowHolder(View itemView) {
        super(itemView);
        // The layout must contain headerTitleTV, because setTitle uses this view without a null
        // check.
        titleText = (TextView) itemView.findViewById(R.id.headerTitleTV);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }
}
