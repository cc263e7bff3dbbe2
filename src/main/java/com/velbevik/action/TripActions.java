/*
 * Passes the sku and tour id to CityDownloader.startCityUpdate, with both flags false.
 */
package com.velbevik.action;

import com.velbevik.view.BaseMainMtripActivity;

/**
 * Starts the download of the guide found for the user's position.
 */
public final class TripActions {

	private TripActions() {
	}

	public static void startTourDownload(BaseMainMtripActivity activity, String guideSku, int tourId) {
		CityDownloader.startCityUpdate(activity, guideSku, false, tourId, false);
	}
}
