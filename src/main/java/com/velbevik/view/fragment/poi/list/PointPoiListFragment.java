/*
 * Lists POIs around a fixed point and a given POI instead of the device location, reusing the
 * loader, list and row binding of PoiListFragment. The factory stores the point's coordinates in
 * the arguments, and onCreate rebuilds the point from them. The query and detail launches both use
 * that stored point and POI id.
 */
package com.velbevik.view.fragment.poi.list;

import android.os.Bundle;

import com.velbevik.action.ModeCursorFactory;
import com.velbevik.view.fragment.itinerary.PoiDialogFragment;

import org.mapsforge.core.model.GeoPoint;

public final class PointPoiListFragment extends PoiListFragment {

    public static PointPoiListFragment newInstance(int subject, GeoPoint center, int poiId,
            String subjectSymbole, int categoryCount) {
        final PointPoiListFragment f = new PointPoiListFragment();

        final Bundle args = new Bundle();
        args.putInt("KY_CURRENT_SUBJECT", subject);
        args.putInt("ID_POI_KEY", poiId);
        args.putString("SUBJECT_SYMBOLE", subjectSymbole);
        args.putInt("ZCATEGORY_COUNT", categoryCount);
        // Coordinates are stored only for a non-null center; onCreate rebuilds the point only when
        // the latitude key is present, so otherwise center stays null.
        if (center != null) {
            args.putDouble("com.velbevik.osm.views.latitude", center.getLatitude());
            args.putDouble("com.velbevik.osm.views.longitude", center.getLongitude());
        }

        f.setArguments(args);

        return f;
    }

    private GeoPoint center;

    private int poiId;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.poiId = bundle.getInt("ID_POI_KEY");
            final String LATITUDE = "com.velbevik.osm.views.latitude";
            if (bundle.containsKey(LATITUDE)) {
                this.center =
                        new GeoPoint(bundle.getDouble(LATITUDE), bundle.getDouble("com.velbevik.osm.views.longitude"));
            }
        }
    }

    @Override
    protected final void launchDetails(final int notUsed, final int position) {
        // The id argument is ignored and the dialog opens for the stored poiId; nothing opens when
        // no center was given.
        if (this.center != null)
            PoiDialogFragment.showAtLocation(getChildFragmentManager(), 141000, this.poiId, this.currentSubject,
                    position, this.center.getLatitude(), this.center.getLongitude());
    }

    @Override
    protected final ModeCursorFactory createQuery() {

        return new ModeCursorFactory(this.center, this.poiId, 1);
    }

    @Override
    public final boolean isLocationMode() {
        // Always false, so the base snapshot locationKnown is false and bind keeps each row's
        // compass hidden.
        return false;
    }

}
