/*
 * Concrete airport list that decides which point the list query is anchored to and reports row
 * clicks to its parent fragment. Arguments packed by newInstance are read back during the
 * lifecycle: the symbol in the base class's onCreate and the subject id in onViewCreated, which
 * runs before the base onActivityCreated starts the loader. A parent fragment that implements
 * Listener supplies the map bounds and selected point and receives position changes; without such
 * a parent, getAnchor yields null and clicks are not forwarded.
 */
package com.velbevik.view.fragment.airport2;

import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.velbevik.action.ListCursorQuery;
import com.velbevik.location.LocationCache;
import com.velbevik.osm.bounds.AirportPoi;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;

import org.mapsforge.core.model.GeoPoint;

public final class AirportFragment extends AirportListFragment {

    private boolean locationEnabled;

    /**
     * Implemented by the hosting parent fragment; every use here first checks getParentFragment()
     * with instanceof.
     */
    public interface Listener {
        void onPositionChanged(int pos, int len);
        void onAnchorChanged(AirportPoi newAnchor);
        void onGeoPointSelected(GeoPoint lastPosition);
        AirportPoi getCurrentPoint();
        void onPanelClosed();
        BoundingBox getMapModel();
    }

    public static AirportFragment newInstance(int subjectId, String subjectSymbol, int zcat_count,
            String gate, String IATA, boolean isArrival) {
        AirportFragment fragment = new AirportFragment();
        Bundle args = new Bundle();
        args.putInt("KY_CURRENT_SUBJECT", subjectId);
        args.putString("SUBJECT_SYMBOLE", subjectSymbol);
        args.putInt("ZCATEGORY_COUNT", zcat_count);
        args.putString("gate", gate);
        args.putString("iata", IATA);
        args.putBoolean("is_arrival", isArrival);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            subjectId = args.getInt("KY_CURRENT_SUBJECT");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        locationEnabled = AppUtils.hasCompassAndLocation(getContext());
        // Seeds the base class's last location with whatever the cache holds, so rows can show a
        // compass before the next location result; -1 fills the zoom and position arguments.
        super.onLocationResult(-1, -1, LocationCache.getInstance().getFreshLocation());
    }

    @Override
    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    /**
     * Chooses the query anchor from the distance preferences: own location takes precedence over
     * the selected point, and either is used only when it lies inside the parent's map bounds. If
     * neither applies, for example because the device is outside the bounds, the query falls back
     * to one with a null point and 2 as its second argument.
     */
    @Override
    protected ListCursorQuery getAnchor() {
        if (!(getParentFragment() instanceof Listener)) {
            return null;
        }

        boolean fromMyLocation = AppPreferences.isDistanceFromMyLocation(getContext());
        boolean fromSelectedPoint = AppPreferences.isDistanceFromSelectedPoint(getContext());
        BoundingBox mapModel = ((Listener) getParentFragment()).getMapModel();
        ListCursorQuery cursorQuery = null;

        if (fromMyLocation) {
            Location freshLocation = LocationCache.getInstance().getFreshLocation();
            if (mapModel.containsLocation(freshLocation)) {
                cursorQuery = new ListCursorQuery(new GeoPoint(freshLocation), 0);
            }
        } else if (fromSelectedPoint) {
            AirportPoi currentPoint = ((Listener) getParentFragment()).getCurrentPoint();
            if (currentPoint != null && mapModel.containsPoint(currentPoint)) {
                cursorQuery = new ListCursorQuery(currentPoint, 0);
            }
        }

        if (cursorQuery == null) {
            return new ListCursorQuery(null, 2);
        }
        return cursorQuery;
    }

    @Override
    protected void onPositionChanged(int rowId, int position) {
        // Forwards a row click from the adapter to the parent, passing the row id and its cursor
        // position.
        if (getParentFragment() instanceof Listener) {
            ((Listener) getParentFragment()).onPositionChanged(rowId, position);
        }
    }
}
