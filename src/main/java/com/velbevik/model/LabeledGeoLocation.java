/*
 * A GeoPoint that also carries a public title and a Spanned text, both left unset by the
 * constructor.
 */
package com.velbevik.model;

import android.text.Spanned;

public final class LabeledGeoLocation extends GeoPoint {

    public String title;

    public Spanned spannedText;

    public LabeledGeoLocation(double latitude, double longitude) {
        super(latitude, longitude);
    }
}
