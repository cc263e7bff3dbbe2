/*
 * Handles the result of a place lookup for AddPoiDialogFragment. It takes the first place, stores
 * its coordinates on the fragment and tags nameField with the LatLng. It then starts a
 * PlaceDetailsTask to fill in the remaining fields.
 */
package com.velbevik.view.fragment.dialog;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.maps.model.LatLng;
import com.velbevik.model.PlaceInfo;

final class PlaceResultCallback implements ResultCallback<PlaceBuffer>
{
    final AddPoiDialogFragment fragment;

    PlaceResultCallback(AddPoiDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(PlaceBuffer places)
    {
        // On a failed status or an empty buffer, the fragment is left unchanged. The buffer is
        // still released.
        if (!places.getStatus().isSuccess() || places.getCount() == 0) {
            places.release();
            return;
        }

        Place place = places.get(0);
        PlaceInfo placeInfo = new PlaceInfo(place);
        LatLng latLng = place.getLatLng();
        fragment.latitude = latLng.latitude;
        fragment.longitude = latLng.longitude;
        fragment.nameField.setTag(latLng);
        new PlaceDetailsTask(this, placeInfo).execute(place.getId());

        // Released only after the place data has been copied into PlaceInfo and latLng, because
        // the buffer's entries cannot be used after release.
        places.release();
    }

}
