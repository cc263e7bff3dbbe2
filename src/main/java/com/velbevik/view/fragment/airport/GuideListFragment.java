/*
 * Airport-guide list hosted in the AirportGuideDialog bottom sheet. It reads subject categories
 * from a map POI query into SubjectItem entries. It builds one AirportFragment per subject with
 * the gate, IATA code and arrival flag taken from its arguments, and it passes page, panel and
 * point events up to any parent that implements AirportFragment.Listener. onCreate seeds the
 * location from the cache, onViewCreated asks for location only if none was cached, and a new fix
 * that arrives before subjects load triggers a reload.
 */
package com.velbevik.view.fragment.airport;

import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.MapPoiHelper;
import com.velbevik.dao.TripDao;
import com.velbevik.location.LocationCache;
import com.velbevik.model.SubjectItem;
import com.velbevik.osm.bounds.AirportPoi;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.UnicodeConstants;
import com.velbevik.view.fragment.airport2.AirportFragment;

import java.util.ArrayList;

public class GuideListFragment extends AirportGuideListFragment {


    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // location was seeded from the cache in onCreate, so location is requested only when that
        // cache had nothing fresh.
        if (this.location == null) ensureLocationEnabled(true);

        loadSubjects();
    }

    @Override
    protected final ArrayList<SubjectItem> getSubjects() {
        // Returns an empty list when the query yields no rows or throws. A row that fails is
        // logged and skipped, and later rows are still read.
        ArrayList<SubjectItem> list = new ArrayList<>();

        @SuppressWarnings("UnusedAssignment")
        Cursor cur = null;

        try {
            final TripDao dao = TripDao.getInstance(getContext());

            cur = MapPoiHelper.querySubjectsOnMap(dao);
            if (cur != null
                    && cur.getCount() > 0
                    ) {
                while (cur.moveToNext()) {
                    try {
                        final SubjectItem item = new SubjectItem();
                        final int id = cur.getInt(cur.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
                        final String colorStr = cur.getString(cur.getColumnIndex("ZA_MAINCOLOR"));
                        final String symbolStr = cur.getString(cur.getColumnIndex("ZSYMBOL"));

                        // A blank color falls back to the ultra-light grey resource, and a blank
                        // symbol falls back to UnicodeConstants.unicodeChar.
                        int color = CommonUtils.isBlank(colorStr) ? AppUtils.getColorValue(getContext(), R.color.ultraLightGreyColor) : AppUtils.parseColor(colorStr);
                        String symbol = CommonUtils.isBlank(symbolStr) ? UnicodeConstants.unicodeChar : symbolStr;

                        item.symbol = symbol;
                        item.color = color;
                        // Each item gets the cursor's total row count, so every item from one load
                        // carries the same count.
                        item.count = cur.getCount();
                        item.subjectId = id;

                        list.add(item);
                    }
                    catch (final Exception ex) {
                        AppUtils.logThrowable(ex, false);
                    }
                }
            }
        }
        catch (final Throwable ex) {
            AppUtils.logThrowable(ex, false);
        }
        finally {
            // The cursor is closed on every path, including when the query throws.
            AppUtils.closeCursor(cur);
        }

        return list;
    }


    private boolean compactLayout;

    @Override
    public final boolean hasCompassAndLocation() {
        return this.compactLayout;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Computed once here and reported by hasCompassAndLocation.
        this.compactLayout = AppUtils.hasCompassAndLocation(getContext());
        this.location = LocationCache.getInstance().getFreshLocation();
    }

    @Override
    final AirportFragment createSubjectFragment(final SubjectItem subject) {
        final Bundle args = getArguments();
        // Without arguments the page gets an empty gate and IATA code and is treated as a
        // departure.
        return args != null
               ? AirportFragment.newInstance(subject.subjectId, subject.symbol, subject.priority, args.getString("gate"), args.getString("iata"), args.getBoolean("is_arrival"))
               : AirportFragment.newInstance(subject.subjectId, subject.symbol, subject.priority, "", "", false);
    }

    @Override
    public final void onPositionChanged(final int position, final int offset) {
        Fragment parent;
        if ((parent = getParentFragment()) instanceof AirportFragment.Listener) {
            ((AirportFragment.Listener) parent).onPositionChanged(position, offset);
        }
    }

    @Override
    public final void onAnchorChanged(AirportPoi anchor) {
        // A null anchor passes -1 to selectSubject.
        if (anchor != null) {
            this.selectSubject(anchor.category);
        }
        else this.selectSubject(-1);
    }

    @Override
    public final void onPanelClosed() {
        Fragment parent;
        if ((parent = getParentFragment()) instanceof AirportFragment.Listener) {
            ((AirportFragment.Listener) parent).onPanelClosed();
        }
    }

    @Override
    public final void onHeadingChanged(final float heading) {
        try {
            // Heading updates are passed on only after subjects are loaded, a location is known
            // and location permission is granted; otherwise they are dropped.
            if (this.subjectsLoaded && this.location != null && AppUtils.hasLocationPermission(getContext())) {
                super.onHeadingChanged(heading);
            }
        }
        catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        }
    }

    @Override
    public final void onGeoPointSelected(final org.mapsforge.core.model.GeoPoint geoPoint) {
        Fragment parent;
        if ((parent = getParentFragment()) instanceof AirportFragment.Listener) {
            ((AirportFragment.Listener) parent).onGeoPointSelected(geoPoint);
        }
    }

    @Override
    public final BoundingBox getMapModel() {
        return this.airport;
    }

    @Override
    public final void onLocationResult(final int locResult, final int resultCode, final Location location) {
        if (isActivityGone()) {
            return;
        }

        // A fix equal to the current one is ignored, so identical results neither reload subjects
        // nor touch the toggles.
        if (GeoUtils.sameLocation(this.location, location)) {
            return;
        }

        this.location = location;

        // The first distinct fix before subjects exist reloads them with the new location and
        // shows a message; later fixes only go to the base class.
        if (this.subjectsLoaded == false) {
            super.onLocationResult(locResult, resultCode, location);

            loadSubjects();
            showMessageId(93);
        }
        else {
            super.onLocationResult(locResult, resultCode, location);
        }

        // Runs after every fix that was accepted, in both branches.
        updateAroundMeToggles();
    }

    @Override
    public final boolean shouldLoadSubjects() { return false; }

    @Override
    public final boolean isDataReady() {
        return false;
    }
}
