/*
 * Background task that counts one day's journal entries and writes the place and picture totals
 * into the JournalMapFragment banner.
 */
package com.velbevik.view.fragment.map.cruise;

import android.os.AsyncTask;

import com.velbevik.dao.TripDao;
import com.velbevik.map.SKMapSurfaceViewIMap;
import com.velbevik.model.TripJournal;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppUtils;
import com.zentatec.ngx.map.SKMapSurfaceView;

import java.util.Date;

final class LoadDateCountsTask extends AsyncTask<Date, Void, String[]> {

    final JournalMapFragment fragment;
    final boolean refreshMap;

    LoadDateCountsTask(JournalMapFragment f ) {
        this.fragment = f;
        this.refreshMap=true;
    }

    @Override
    protected String[] doInBackground(Date... params) {
        return loadDateCounts(params);
    }

    @Override
    protected void onPostExecute(String[] tmp) {
        super.onPostExecute(tmp);
        // Results that arrive after the activity is gone are dropped. A null result from a failed
        // query leaves the previous counts on screen.
        if (fragment.isActivityGone()) return;
        if (tmp != null) {
            fragment.placeCountText.setText(tmp[0]);
            fragment.pictureCountText.setText(tmp[1]);
        }
        // When refreshMap is false, the task also clears the map and reloads annotations for the
        // visible region, logging any errors.
        if (!refreshMap) {
            try {

                final SKMapSurfaceView msView = ((SKMapSurfaceViewIMap) fragment.mapView).getMapSurfaceView();


                msView.deleteAllAnnotationsAndCustomPOIs();

                fragment.loadAnnotations(new BoundingBox(msView.getBoundingBoxForRegion(msView.getCurrentMapRegion())));
            } catch (Exception e) {
                AppUtils.logThrowable(e, false);
            }
        }
    }

    private String[] loadDateCounts(Date... overTime) {
        try {
            // Only the first date is used. The first count is shown as places and the second as
            // pictures, so {4, 2} becomes "4" and "2".
            int[] tmp = TripJournal.getEntryCounts(overTime[0].getTime(), TripDao.getInstance(fragment.getContext()));
            return new String[]{"" + tmp[0], "" + tmp[1]};
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            return null;
        }

    }
}
