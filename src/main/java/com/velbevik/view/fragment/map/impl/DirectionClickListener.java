/*
 * Click handler for the balloon's direction control: it opens the POI detail for the point it was
 * built with, using the owning fragment's activity, context and child fragment manager.
 */
package com.velbevik.view.fragment.map.impl;

import android.view.View;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.mode.ContextType;
import com.velbevik.model.Trip;
import com.velbevik.osm.bounds.AirportPoi;
import com.velbevik.view.BaseMtripActivity;

final class DirectionClickListener implements View.OnClickListener {

    private final MapFragment2 owner;

    private final AirportPoi point;

    public DirectionClickListener(MapFragment2 owner, AirportPoi point) {
        this.owner = owner;
        this.point = point;
    }

    @Override
    public final void onClick(View v) {
        ((BaseMtripActivity) owner.getActivity()).getApplicationContext();
        // The point's mtripId and category pick the detail; the fifth argument is true only when
        // the trip DAO reports a current POI id above zero, so an id of 0 or -1 passes false.
        AppNavigator.openPoiDetail(point.mtripId, -1, point.category,
                owner.getActivity(), Trip.currentPoiId(TripDao.getInstance(owner.getContext())) > 0, false,
                ContextType.POI_DETAIL, owner.getChildFragmentManager());
    }

}
