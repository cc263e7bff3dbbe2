// Stand-in for the Places geo data calls. Predictions are the text the caller typed; a place is
// looked up by the device's Geocoder from that text (the place id is the text).
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class GeoDataApi {

    /**
     * Client, bounds and filter go unused, and the result comes back already complete, unlike
     * Places, which queries its server asynchronously.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
            LatLngBounds bounds, AutocompleteFilter filter) {
        ArrayList<AutocompletePrediction> list = new ArrayList<>();
        String text = query != null ? query.trim() : "";
        if (text.length() > 0) {
            list.add(new AutocompletePrediction(text, text, ""));
        }
        return PendingResults.immediatePendingResult(new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, list));
    }

    /**
     * The Geocoder lookups run on the calling thread before this returns; one failing lookup turns
     * the whole call into a network error with no places.
     */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        ArrayList<Place> places = new ArrayList<>();
        try {
            Context context = client.getContext();
            for (String id : placeIds) {
                places.add(lookUp(context, id));
            }
        } catch (Exception e) {
            return PendingResults.immediatePendingResult(new PlaceBuffer(new Status(CommonStatusCodes.NETWORK_ERROR), new ArrayList<Place>()));
        }
        return PendingResults.immediatePendingResult(new PlaceBuffer(Status.RESULT_SUCCESS, places));
    }

    private static Place lookUp(Context context, String text) throws Exception {
        List<Address> found = Geocoder.isPresent() ? new Geocoder(context).getFromLocationName(text, 1) : null;
        if (found == null || found.isEmpty()) {
            return new Place(text, text, text, null, null, null);
        }
        Address a = found.get(0);
        StringBuilder line = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            if (line.length() > 0) line.append(", ");
            line.append(a.getAddressLine(i));
        }
        LatLng latLng = a.hasLatitude() && a.hasLongitude() ? new LatLng(a.getLatitude(), a.getLongitude()) : null;
        String name = a.getFeatureName() != null ? a.getFeatureName() : text;
        return new Place(text, name, line.length() > 0 ? line.toString() : text, a.getPhone(), latLng,
                a.getUrl() != null ? android.net.Uri.parse(a.getUrl()) : null);
    }
}
