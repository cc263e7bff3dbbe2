/*
 * Point-of-interest list page whose behaviour is chosen by the numeric listType field inherited
 * from PoiPageFragments. createDataSource maps listType to the CursorQuery that loads the rows,
 * getModeArg supplies an extra argument for a few types, and getTargetActivityClass maps it to the
 * screen or dialog class to open. The settings keys at the end combine listType, tripId or the
 * target class name with the app name, so values stored under them stay separate per list type and
 * trip.
 */
package com.velbevik.view.fragment.itinerary;

import android.os.Bundle;

import com.velbevik.action.CursorQuery;
import com.velbevik.action.DateListCursorFactory;
import com.velbevik.action.DateRangeCursorFactory;
import com.velbevik.action.FilteredCursorFactory;
import com.velbevik.action.IdCursorFactory;
import com.velbevik.action.ListCursorFactory;
import com.velbevik.action.LocatedCursorFactory;
import com.velbevik.action.ModeCursorFactory;
import com.velbevik.action.ModelCursorFactory;
import com.velbevik.action.ObjectIdCursorFactory;
import com.velbevik.action.PoiCursorFactory;
import com.velbevik.action.ResultCursorFactory;
import com.velbevik.action.ShareCursorFactory;
import com.velbevik.action.SingleIdCursorFactory;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.browse.GuideBrowserCouponListActivity;
import com.velbevik.view.browse.GuideBrowserGeofenceListActivity;
import com.velbevik.view.browse.GuideBrowserListActivity;
import com.velbevik.view.browse.GuideBrowserListPassTourActivity;
import com.velbevik.view.browse.GuideBrowserNearAccomodationListActivity;
import com.velbevik.view.browse.GuideBrowserOnMyWayListActivity;
import com.velbevik.view.fragment.poi.detail.PoiPageFragments;
import com.velbevik.view.fragment.poi.detail.Refreshable;
import com.velbevik.view.map.MapViewActivity;
import com.velbevik.view.map.TripMapActivity;
import com.velbevik.view.more.MoreSearchPoiListActivity;
import com.velbevik.view.travel.GuideVoyageActivity;
import com.velbevik.view.trip.TripActivity;

public final class PoiListFragment extends PoiPageFragments implements Refreshable {

    @Override
    public final void refreshView() {
        if (getParentFragment() instanceof Refreshable) {
            ((Refreshable) getParentFragment()).refreshView();
        }
    }
    @Override
    public final CursorQuery createDataSource() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            switch (this.listType) {
                case 9100:
                    return new LocatedCursorFactory(this.location);
                case 11000:
                case 61000:
                    return new SingleIdCursorFactory(this.itemId);
                case 21000:
                    // Inside a view pager, type 21000 loads through ModelCursorFactory; otherwise
                    // it loads the single itemId, like 11000 and 61000.
                    if (arguments.getBoolean("KY_HAS_VIEW_PAGER")) {
                        return new ModelCursorFactory();
                    }
                    return new SingleIdCursorFactory(this.itemId);
                case 31000:
                    return new ShareCursorFactory(this.itemId, this.shareId);
                case 41000:
                    return new ObjectIdCursorFactory();
                case 51000:
                    return new ResultCursorFactory();
                case 71000:
                    return new DateRangeCursorFactory(this.location);
                case 101000:
                    return new PoiCursorFactory(this.location);
                case 111000:
                    return new DateListCursorFactory();
                case 121000:
                    break;
                case 131000:
                    if (this.location != null) {
                        // Here the Location becomes a mapsforge GeoPoint with -1 and 0 as the last
                        // arguments. Case 141000 instead builds the point from latitude and
                        // longitude and passes itemId and 1.
                        return new ModeCursorFactory(new org.mapsforge.core.model.GeoPoint(this.location), -1, 0);
                    }
                    break;
                case 141000:
                    return new ModeCursorFactory(new org.mapsforge.core.model.GeoPoint(this.latitude, this.longitude), this.itemId, 1);
                case 151000:
                    return new IdCursorFactory(this.targetId);
                case 161000:
                    return new FilteredCursorFactory(this.targetId);
                default:
                    return new PoiCursorFactory(this.location);
            }

            return new ListCursorFactory();
        }
        return new PoiCursorFactory(this.location);
    }

    @Override
    protected final Object getModeArg() {
        if (this.listType == 111000) {
            return this.location;
        }
        if (this.listType == 41000) {
            return this.itemId;
        }
        if (this.listType == 51000) {
            return this.shareId;
        }
        return super.getModeArg();
    }

    @Override
    protected final Class<?> getTargetActivityClass() {
        int listType;
        Bundle arguments = getArguments();
        if (arguments != null) {
            listType = arguments.getInt("mode_poi_dialog", 0);
        } else {
            listType = 0;
        }
        if (this.listType == 161000) {
            return PoiDialogFragment.class;
        }
        if (this.listType == 151000) {
            return GuideBrowserCouponListActivity.class;
        }
        if (this.listType == 131000) {
            return PoiDialogFragment.class;
        }
        if (this.listType == 121000) {
            return GuideBrowserListPassTourActivity.class;
        }
        if (this.listType == 111000) {
            return GuideBrowserNearAccomodationListActivity.class;
        }
        if (this.listType == 101000) {
            return GuideBrowserGeofenceListActivity.class;
        }
        if (this.listType == 9100) {
            return MoreSearchPoiListActivity.class;
        }
        if (this.listType == 71000) {
            return GuideBrowserOnMyWayListActivity.class;
        }
        if (this.listType == 11000) {
            return MapViewActivity.class;
        }
        if (this.listType == 31000) {
            return GuideVoyageActivity.class;
        }
        if (this.listType == 41000) {
            return PoiDialogFragment.class;
        }
        if (listType == 21000 || this.listType == 51000) {
            if (this.mapMode) {
                return TripMapActivity.class;
            }
            return TripActivity.class;
        }
        return GuideBrowserListActivity.class;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clears the reference so the fragment no longer holds the Location after it is destroyed.
        this.location = null;
    }

    @Override
    public final String getStartDateKey() {
        if (this.tripId == -1) {
            return "";
        }
        int listType = this.listType;
        int tripId = this.tripId;
        AppSettings.getInstance(getContext());
        return "optComp_new_startdate_" + listType + "_" + tripId + "_" + AppSettings.getAppName();
    }

    @Override
    public final String getEndDateKey() {
        if (this.tripId == -1) {
            return "";
        }
        int listType = this.listType;
        int tripId = this.tripId;
        AppSettings.getInstance(getContext());
        return "optComp_new_enddate_" + listType + "_" + tripId + "_" + AppSettings.getAppName();
    }

    @Override
    public final String getCurrentCategoryKey() {
        if (this.tripId == -1) {
            return "";
        }
        int listType = this.listType;
        int tripId = this.tripId;
        AppSettings.getInstance(getContext());
        return "current_category_key_" + listType + "_" + tripId + "_" + AppSettings.getAppName();
    }

    @Override
    public final String getCurrentPositionPoiKey() {
        int listType = this.listType;
        String name = getTargetActivityClass().getName();
        AppSettings.getInstance(getContext());
        return "CURRENT_POSITION_POI_" + listType + "_" + name + "_" + AppSettings.getAppName();
    }

    @Override
    public final String getTagKey() {
        String name = getTargetActivityClass().getName();
        AppSettings.getInstance(getContext());
        return "KY_KEY_TAG_" + name + "_" + AppSettings.getAppName();
    }
}
