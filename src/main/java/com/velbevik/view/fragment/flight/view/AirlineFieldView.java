/*
 * LinearLayout that fills itself from airline_field_view_layout, attaching the inflated views as
 * its own children. Only the XML constructor taking an AttributeSet is provided.
 */
package com.velbevik.view.fragment.flight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import ar.gob.buenosaires.baturismo.R;

public class AirlineFieldView extends LinearLayout {

    public AirlineFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(this.getContext())
                .inflate(R.layout.airline_field_view_layout, this, true);
    }
}
