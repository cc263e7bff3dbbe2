/*
 * Trip map variant with its own layout that reports TripMapActivity as its activity class and
 * sends showNotice to the trip switch screen.
 */
package com.velbevik.view.map;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;

public class TripMapSwitchActivity extends TripMapActivity {

    @Override
    public final void onBackAction() {
        // Map state is saved before leaving. Back opens the trip switch when tripState exists and
        // has visits, and otherwise opens the main activity.
        prefs.saveMapState(getPoiIdKey(), getZoomKey(), getSubjectKey(), getCurrentSelectionKey(), getCurrentPositionKey());
        if ((tripState != null) && tripState.hasVisit) {
            AppNavigator.openTripActivitySwitch(this);
        } else {
            AppNavigator.openMainActivity(this, TripDao.getInstance(getApplicationContext()));
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.trip_map_switch_activity;
    }

    @Override
    public final Class getActivityClass() {
        return TripMapActivity.class;
    }

    @Override
    protected final void showNotice() {
        AppNavigator.openTripActivitySwitch(this);
    }
}
