/*
 * Switches the active guide to sku in the background, resets the app state and finds the primary
 * key of a POI by share id or by mtrip id. onPreExecute sets the activity's loading flag, and
 * doInBackground returns a three-slot array. onPostExecute clears the flag, opens that POI's
 * dialog for the current day, and then starts a CityUpdateCheckTask that is given this task. A
 * null array, which comes from any failure, skips the dialog but still runs the update check.
 */
package com.velbevik.view.travel;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.dao.TripDao;
import com.velbevik.model.GuideQueries;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.view.fragment.itinerary.PoiDialogFragment;

/**
 * Activates the guide for the sku and resets the app state off the main thread. It may then open a
 * POI dialog, and always queues a city update check afterwards.
 */
final class ActivateGuideTask extends AsyncTask<Void, Void, Object[]> {
    final GuideVoyageActivity activity;
    final String sku;
    /**
     * CityUpdateCheckTask receives this task, so it can reach these package-visible fields.
     */
    final int cityId;
    final int dayIndex;
    final int hourIndex;
    final boolean onlyNew;
    final int sortOrder;
    final int shareId;
    final int mtripId;

    ActivateGuideTask(GuideVoyageActivity activity,String sku,int cityId,int dayIndex,int hourIndex,
            boolean onlyNew,int sortOrder,int shareId,int mtripId) {
        super();
        this.activity = activity;
        this.sku = sku;
        this.cityId = cityId;
        this.dayIndex = dayIndex;
        this.hourIndex = hourIndex;
        this.onlyNew = onlyNew;
        this.sortOrder = sortOrder;
        this.shareId = shareId;
        this.mtripId = mtripId;
    }

    @Override
    protected final Object[] doInBackground(Void... params) {
        return loadVoyageData();
    }

    @Override
    protected final void onPostExecute(Object[] arrays) {
        super.onPostExecute(arrays);
        // Nothing touches the UI once the activity is finishing, and the update check is skipped
        // too.
        if (!activity.isFinishing())
        {
            activity.setLoading(false);
            if (arrays != null) {
                // The array layout is [0] always 0, [1] the POI primary key, [2] the shareId. A
                // key of 0 or less skips both the dialog and the update check.
                Integer poiPk = Integer.valueOf(arrays[1].toString());
                if (poiPk.intValue() <= 0) {
                    return;
                }
                // The dialog gets the POI key, the 0 from slot 0 and the share id from slot 2.
                PoiDialogFragment.showForCurrentDay(
                        activity.getSupportFragmentManager(),
                        poiPk.intValue(),
                        Integer.valueOf(arrays[0].toString()).intValue(),
                        Integer.valueOf(arrays[2].toString()).intValue());
            }
            (new CityUpdateCheckTask(this)).execute(new Void[0]);
        }
    }

    private Object[] loadVoyageData () {
        getClass().getName();
        new EmptyHolder();
        try {
            TripDao tripdao = TripDao.getInstance(activity.getApplicationContext());
            // The guide must be activated before the state reset, so that the reset sees the new
            // guide.
            GuideQueries.activateGuide(sku, tripdao);
            Context context = activity.getApplicationContext();
            AppState.getInstance(context).reset(context);
            activity.getPrefs().remove("KY_KEY_SCROLL_STATE");
            // Slot 0 is always 0, and slot 2 holds the share id as given, even when it is 0 or
            // negative.
            Object result[] = new Object[3];
            result[0]=(0);
            // A positive shareId takes priority; otherwise the POI is looked up by mtripId.
            if (shareId > 0) {
                result[1] = (tripdao.findPkByShareId(shareId, "ZPOI"));
            } else {
                result[1] = (tripdao.findPkByMtripId(mtripId, "ZPOI"));
            }
            result[2] = Integer.valueOf(shareId);
            return result;
        }
        catch (Throwable throwable) {
            try {
                AppUtils.logThrowable(throwable, false);
                return null;
            }
            catch (Throwable logError) {
                throw logError;
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // The loading flag set here is cleared in onPostExecute, but only when the activity is not
        // finishing.
        activity.setLoading(true);
    }
}
