/*
 * Keeps the two views of a related-place row, looked up once, together with the ids a click
 * listener reads later.
 */
package com.velbevik.view.fragment.trip;

import android.view.View;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.component.PositionImageView;

/**
 * Row of a place related to a trip activity.
 */
final class RelatedPoiHolder {
	/**
	 * Set by whoever binds the row; dbId is what ItemClickListener opens.
	 */
	int dbId;
	int poiId;
	int order;
	final TextView titleView;
	final PositionImageView pictureThumb;

	RelatedPoiHolder(View view) {
		titleView = (TextView) view.findViewById(R.id.titlePoiTv);
		pictureThumb = (PositionImageView) view.findViewById(R.id.pictureThumbPIV);
	}
}
