/*
 * Builds a Poi from a PlaceInfo on a background thread, then copies the Poi's address, phone,
 * email and description into the AddPoiDialogFragment reached through the callback.
 * PlaceResultCallback starts it after storing the place's coordinates.
 */
package com.velbevik.view.fragment.dialog;

import android.os.AsyncTask;

import com.velbevik.model.PlaceInfo;
import com.velbevik.model.Poi;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

final class PlaceDetailsTask extends AsyncTask<String, Void, Poi>
{
    final PlaceResultCallback callback;
    final PlaceInfo place;

    PlaceDetailsTask(PlaceResultCallback callback, PlaceInfo aPlace)
    {
        super();
        this.callback = callback;
        this.place = aPlace;
    }

    @Override
    protected final Poi doInBackground(String... id)
    {
        return loadDetails();
    }

    @Override
    protected final void onPostExecute(Poi result)
    {
        super.onPostExecute(result);
        // A null result, produced when building the Poi threw, leaves every field as it was.
        if (result != null) {
            callback.fragment.addressField.setText(result.address);
            callback.fragment.phoneField.setText(result.phone);
            callback.fragment.emailField.setText(result.email2);
            callback.fragment.descriptionField.setText(result.description);
        }
    }

    private Poi loadDetails()
    {
        try {
            // Changes the shared PlaceInfo before the Poi is built: type becomes "poi" and
            // category gets a fresh random UUID on each run.
            place.type = "poi";
            place.category = CommonUtils.randomUuid();
            return new Poi(place);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            return null;
        }
    }
}
