/*
 * Exploration map screen that sets its layout and reads the stored routing mode once in
 * initServices. Back goes to the map fragment first; otherwise it updates a preference or
 * navigates according to the mode, then opens the main activity. Successful results for request
 * codes 645 or 923 start a route toward the stored end POI. On destroy, when featureA is on, the
 * area selection is reset off the UI thread.
 */
package com.velbevik.view.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.MapPoiHelper;
import com.velbevik.dao.TripDao;
import com.velbevik.mode.RoutageMode;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.MtripBaseFragment;

public class MapViewActivity extends BaseMtripActivity {


    /**
     * Read in initServices, falling back to EXPLORATION when no mode is stored; cleared in
     * onDestroy.
     */
    private RoutageMode mode;

    @Override
    protected final void initServices(final Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        setContentView(R.layout.map_view_exploration_activity);
        mode = RoutageMode.fromValue(AppPreferences.getRoutageMode(getApplicationContext(), RoutageMode.EXPLORATION.value));
    }

    @Override
    public final void onBackAction() {
        // Distribute to fragment
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.map_ex_fragment);
        // The fragment at map_ex_fragment must implement MtripBaseFragment.StateProvider; while it
        // reports options, this method does nothing and leaves back to the fragment.
        if ((fragment == null) || !((MtripBaseFragment.StateProvider) fragment).hasOptions()) {
            final Context context = getApplicationContext();
            if (mode != null) {
                switch (mode) {
                case STREETS:
                    // STREETS stores map mode 2 with -1 and then falls through to open the main
                    // activity.
                    AppPreferences.setMapModeFor(2, -1, context);
                    break;
                case LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME:
                    // This mode opens the guide and returns, skipping the main activity.
                    AppNavigator.startGuideActivity((Context) this);
                    return;
                default:
                    break;
                }
            }
            AppNavigator.openMainActivity(this, TripDao.getInstance(getApplicationContext()));
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only RESULT_OK for request code 645 or 923 starts a route; every result still reaches
        // the superclass afterwards.
        if ((resultCode == Activity.RESULT_OK)
                && ((requestCode == 645) || (requestCode == 923))) {
            final int endPoiId = AppPreferences.getEndPoiId(getApplicationContext());
            MapPoiHelper.startRouteFromIntent(data, endPoiId, this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mode = null;
        // The reset goes through TripDao, so it runs in a background task; exceptions are logged
        // and ignored.
        if (AppState.getState(getApplicationContext()).featureA) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(final Void... params) {
                    try {
                        BoundingBox.resetSelection(TripDao.getInstance(getApplicationContext()));
                    } catch (Exception e) {
                        AppUtils.logThrowable(e, false);
                    }
                    return null;
                }
            }.execute(new Void[0]);
        }
    }
}
