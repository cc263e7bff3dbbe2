/*
 * Abstract map view built on the mapsforge MapView that stacks point, waypoint, path, balloon,
 * label and location overlays and routes taps on them to a BalloonListener. Points come from three
 * sources: a database cursor (loadPoisFromCursor, with an optional KML track), a favorites query,
 * or a background AsyncTask that refills pointsOverlay for the current viewport. l() drives
 * refreshes, running reloadPois and then either the favorites load or loadPoisAsync, which needs
 * showMapDef to have set mapTileDef first. The destroyed flag and the field resets in c() end the
 * view's life, and calls that dereference the nulled overlays or tileHelper must come before it.
 * Subclasses supply createOverlayItem.
 */
package com.velbevik.osm.views.map;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.AppPaths;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.MapPoiHelper;
import com.velbevik.dao.TripDao;
import com.velbevik.model.CityRepository;
import com.velbevik.model.Poi;
import com.velbevik.model.SubjectItem;
import com.velbevik.osm.bounds.AirportPoi;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.osm.views.balloon.BalloonMarkerFactory;
import com.velbevik.osm.views.overlay.DrawableItemOverlay;
import com.velbevik.osm.views.overlay.ItemListOverlay;
import com.velbevik.osm.views.overlay.ItemOverlayBase;
import com.velbevik.osm.views.overlay.LabeledOverlay;
import com.velbevik.osm.views.overlay.LocationOverlay;
import com.velbevik.osm.views.overlay.MarkerOverlay;
import com.velbevik.osm.views.overlay.MultiPathOverlay;
import com.velbevik.osm.views.overlay.PaintedItemOverlay;
import com.velbevik.osm.views.overlay.SingleItemOverlay;
import com.velbevik.osm.views.overlay.SwitchablePathOverlay;
import com.velbevik.osm.views.overlay.LabelledItemOverlay;
import com.velbevik.osm.views.overlay.ZoomLimitedOverlay;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.FontManager;
import com.velbevik.tools.GeoUtils;
import com.track.kml.parser.TrackParser;
import com.track.kml.parser.TrackSegment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.mapsforge.android.maps.MapView;

import com.velbevik.map.MapControl;

/**
 * Implements MapControl by forwarding position and lifecycle calls to the mapsforge view and its
 * position object.
 */
public abstract class BaseMapView extends MapView implements MapControl {

    /**
     * Lower-cases with the default locale, so subject 12 yields "conf_subject_12".
     */
    public static String subjectConfigKey(int subject)
    {
        return "CONF_SUBJECT_".concat(String.valueOf(subject)).toLowerCase(Locale.getDefault());
    }

    /**
     * Holds the items built by createOverlayItem in loadPoisFromCursor; its list is emptied at the
     * start of each cursor load.
     */
    protected ItemListOverlay mainOverlay;
    private LabelOverlay labelOverlay;
    /**
     * Its items are replaced wholesale, either by the background load in loadPoisAsync, by the
     * favorites query, or by showSingleItem.
     */
    protected ItemListOverlay pointsOverlay;
    /**
     * Holds the start, end and accommodation markers, which are removed and re-appended so they
     * stay last in the list.
     */
    protected ItemListOverlay waypointOverlay;
    protected ItemListOverlay touchBlockOverlay;
    /**
     * Container whose sub-overlay list, returned by e(), is cleared and refilled by drawRoute,
     * drawStreetViewPath and loadPoisFromCursor.
     */
    org.mapsforge.android.maps.c.b pathOverlay;
    private LocationOverlay locationOverlay;
    protected BalloonListener balloonListener;
    protected BoundingBox mapTileDef;
    private MarkerOverlay routingMarker;
    /**
     * Final, so c() clears it but cannot null it; it is only registered when featureA is on, and
     * showMapDef sets its zoom range.
     */
    final ZoomLimitedOverlay poiOverlay;
    protected TappableItem startMarker;
    protected TappableItem endMarker;
    private TappableItem accomodationMarker;

    /**
     * TappableItem, MarkerOverlayItem and the balloon items call onItemTap from their isEnabled
     * overrides; TappableItem and NumberedItem call onBalloonTap from isTappable with a freshly
     * built action balloon; NumberedItem calls onItemLongPress from isEnabled.
     */
    public interface BalloonListener
    {
        void onItemTap(AirportPoi item);
        void onBalloonTap(org.mapsforge.android.maps.c.g overlay, AirportPoi item, ItemOverlayBase balloon);
        void onItemLongPress(AirportPoi item);
    }

    /**
     * Every overlay must exist before initOverlays runs, because it adds them to the view's list.
     * createPointsOverlay and createWaypointOverlay are overridable and are called from this
     * constructor, so an override runs before the subclass's own fields are initialised.
     */
    public BaseMapView(Context c, TripDao dao)
    {
        super(c);
        poiOverlay = new ZoomLimitedOverlay<>();
        mainOverlay = new ItemListOverlay(-1, 9);
        touchBlockOverlay = new ItemListOverlay(16, 18)
        {
            @Override
            public final boolean a(MotionEvent event, MapView mapView) {
                return false;
            }

            @Override
            public final boolean a(MapView mapView) {
                return false;
            }
        };
        pointsOverlay = createPointsOverlay();
        waypointOverlay = createWaypointOverlay();
        balloonOverlay = new SingleItemOverlay<>();
        pathOverlay = new org.mapsforge.android.maps.c.b();
        // The preferences object kept here is later read for the "SHOW_FAVORITE" flag in
        // refreshWithFavorites.
        tileHelper = AppPreferences.getInstance(getContext());
        setClickable(true);
        setBuiltInZoomControls(true);
        this.dao = dao;
        initOverlays();
        configKey = null;
    }

    protected ItemListOverlay createWaypointOverlay()
    {
        return new ItemListOverlay(-1, 12);
    }

    /**
     * The first argument comes from getDefaultZoomMinLevel, which is -1 here unless a subclass
     * overrides it.
     */
    protected ItemListOverlay createPointsOverlay()
    {
        return new ItemListOverlay(getDefaultZoomMinLevel(), 15);
    }

    /**
     * Shows one item at a time; setItem replaces whatever balloon was shown before.
     */
    SingleItemOverlay balloonOverlay;

    // Registers the map overlays in drawing order.
    protected void initOverlays()
    {
        // The location overlay and routing marker are created lazily by their getters. The
        // contains checks guard only the path, points and waypoint layers, so calling this method
        // a second time adds the other layers again.
        List<org.mapsforge.android.maps.c.d> overlays = getOverlays();
        overlays.add(getMyLocationOverlay());
        overlays.add(getUserPositionRouting());
        if(pathOverlay != null) if(!overlays.contains(pathOverlay)) overlays.add(pathOverlay);
        if(!overlays.contains(pointsOverlay)) overlays.add(pointsOverlay);
        if(!overlays.contains(waypointOverlay)) overlays.add(waypointOverlay);
        if(balloonOverlay != null)
        {
            // Removing and re-adding puts the balloon after the path, points and waypoint layers
            // even if it was already registered.
            overlays.remove(balloonOverlay);
            overlays.add(balloonOverlay);
        }
        if(AppState.getState(getApplicationContext()).featureA)
        {
            overlays.add(poiOverlay);
        }
        overlays.add(mainOverlay);
        // showLabel(null) creates the shared LabelOverlay on first use and leaves it with no text,
        // so getLabel returns "".
        overlays.add(showLabel((String)null));
    }

    private String configKey;
    public LocationOverlay getMyLocationOverlay()
    {
        // Created only once; show() is called only at creation time.
        if(locationOverlay == null) {
            Drawable myPositionMarker = getResources().getDrawable(R.drawable.position_gps);
            locationOverlay = new LocationOverlay(getContext(), this, org.mapsforge.android.maps.c.c.a(myPositionMarker));
            locationOverlay.show();
        }
        return locationOverlay;
    }

    public MarkerOverlay getUserPositionRouting() {
        if(routingMarker == null)
        {
            // The marker layout is inflated without a parent, so ensureLayoutParams runs before
            // the view is turned into a drawable and then centred on its point with boundCenter.
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View markerView = inflater.inflate(R.layout.user_routing_marker_vector_layout, null);
            AppUtils.ensureLayoutParams(markerView);
            Drawable drawable = GeoUtils.viewToDrawable(getContext(), markerView);
            Drawable myPositionMarker = org.mapsforge.android.maps.c.c.boundCenter(drawable);
            routingMarker = new MarkerOverlay(this, myPositionMarker, 8);
        }
        return routingMarker;
    }

    public Context getApplicationContext()
    {
        return getContext().getApplicationContext();
    }

    public final LabeledOverlay showLabel(String label)
    {
        // One LabelOverlay is reused for every call; only its item text changes.
        if(labelOverlay == null)
        {
            labelOverlay = new LabelOverlay(getContext(), this);
        }
        labelOverlay.setItem(label);
        return labelOverlay;
    }

    @Override
    public void setEnableMyLocation(boolean enable)
    {
        // Only stores the flag, which setNorthOrientation reads; it does not start or stop
        // location updates.
        enableMyLocation = enable;
    }

    @Override
    public void pause()
    {
    }

    @Override
    public void resume()
    {
        // Goes through this class's k() override, which does nothing once the view is destroyed.
        k();
    }

    @Override
    public void destroy()
    {
        // Runs this class's c() override, which also releases overlays, caches and the listener.
        c();
    }

    @Override
    public void zoomToLocation(Location location, byte zoomLevel)
    {
        // A null location leaves the map where it is; otherwise the position is built from the
        // location's latitude, longitude and the given zoom.
        if(location == null) return;
        getMapViewPosition().a(new org.mapsforge.a.a.b(new org.mapsforge.core.model.GeoPoint(location.getLatitude(), location.getLongitude()), zoomLevel));
    }

    @Override
    public org.mapsforge.core.model.GeoPoint getCenterPoint()
    {
        return getMapViewPosition().getCenter();
    }

    @Override
    public byte getZoomLevel()
    {
        return getMapViewPosition().b();
    }

    @Override
    public org.mapsforge.a.a.b getMapPosition()
    {
        // Returns a new snapshot object on each call, built from the current centre and zoom.
        return new org.mapsforge.a.a.b(getCenterPoint(), getZoomLevel());
    }

    public final void reloadMapFile()
    {
        // The file path comes from getCacheFile, which depends on configKey.
        File mapFile = getCacheFile(getContext());
        a(mapFile);
    }

    protected File getCacheFile(Context c)
    {
        // A blank configKey falls back to the map path named after the app name from AppSettings.
        if(!CommonUtils.isBlank(configKey))
        {
            String mapPath = AppPaths.getInstance(c).getMapPath(configKey);
            return new File(mapPath);
        }
        else
        {
            AppPaths paths = AppPaths.getInstance(c);
            AppSettings.getInstance(c);
            String mapPath = paths.getMapPath(AppSettings.getAppName());
            return new File(mapPath);
        }
    }

    public final void setRoutePoints(Poi start, Poi dest)
    {
        // A null start or dest leaves that endpoint's marker field and list entry unchanged. Each
        // non-null endpoint gets a new marker from createMarker; any entry equal to it is removed
        // before it is appended, so it lands last in the waypoint list.
        if(start != null)
        {
            startMarker = createMarker(new AirportPoi(start));
            List<DrawableItemOverlay> items = waypointOverlay.getItems();
            items.remove(startMarker);
            items.add(startMarker);
        }
        if(dest != null)
        {
            endMarker = createMarker(new AirportPoi(dest));
            List<DrawableItemOverlay> items = waypointOverlay.getItems();
            items.remove(endMarker);
            items.add(endMarker);
        }
        getOverlayController().l();
    }

    // A marker item whose drawable is chosen from the point; a tap is reported like TappableItem's.
    public abstract class MarkerOverlayItem extends ItemOverlayBase<org.mapsforge.core.model.GeoPoint>
    {
        public MarkerOverlayItem(AirportPoi item)
        {
            super(item);
        }

        /**
         * Reports the tap to the listener when one is set and the item is present, and always
         * returns true.
         */
        @Override
        public boolean isEnabled() {
            if(balloonListener != null && item != null)
            {
                balloonListener.onItemTap((AirportPoi) item);
            }
            return true;
        }
    }

    public class TappableItem extends DrawableItemOverlay<AirportPoi>
    {
        /**
         * Copied from the item's guideSku once at construction.
         */
        String label;
        public TappableItem(AirportPoi item)
        {
            super(item);
            label = item.guideSku;
        }

        @Override
        public Drawable getDrawable(AirportPoi item)
        {
            // Items that are neither selected nor active get the labelled icon; selected or active
            // ones get the big marker. Both calls pass item.description as the text, which is also
            // the cache key, so two points sharing a description share one drawable.
            Drawable icon;
            if(!item.selected && !item.active)
                icon = getIconWithLabel(item.type, item.subcategory, item.description, item.name);
            else icon = getIcon(item.type, item.subcategory, item.description);
            return icon;
        }

        @Override
        public boolean isTappable() {
            // Skipped once the view is destroyed; otherwise a new action balloon is built on every
            // tap. The method returns true whether or not a listener exists.
            if(balloonListener != null)
            {
                if(item != null && !destroyed)
                {
                    balloonListener.onBalloonTap(this, item, createBalloonWithActions(item));
                }
            }
            return true;
        }

        @Override
        public final boolean isEnabled() {
            if(balloonListener != null)
            {
                if(item != null) {
                    balloonListener.onItemTap(item);
                }
            }
            return true;
        }
    }

    public abstract class NumberedItem extends LabelledItemOverlay<AirportPoi>
    {
        public NumberedItem(AirportPoi item)
        {
            super(item);
        }

        @Override
        public final float getTextSize() {
            return BaseMapView.this.getContext().getResources().getDimension(R.dimen.view_marker_text_size_number);
        }

        @Override
        public final String getLabel() {
            // The label is the item's count converted to text, for example 7 becomes "7"; with no
            // item it is "".
            if(item != null) return "" + item.count;
            return "";
        }

        @Override
        public final boolean isTappable() {
            if(balloonListener != null && item != null)
            {
                balloonListener.onBalloonTap(this, item, createBalloonWithActions(item));
            }
            return true;
        }

        @Override
        public final boolean isEnabled() {
            if(balloonListener != null && item != null)
            {
                balloonListener.onItemLongPress(item);
            }
            return true;
        }
    }

    /**
     * Overridable factory used by setRoutePoints and setAccomodation to build their markers.
     */
    public TappableItem createMarker(AirportPoi item)
    {
        return new TappableItem(item);
    }

    /**
     * The single background POI load; loadPoisAsync cancels and replaces it.
     */
    AsyncTask<Void, Void, Boolean> loadTask;

    public boolean showSingleItem(Poi startCityPOISelected)
    {
        // Acts only when the point is non-null and its i() returns true; otherwise nothing changes
        // and false is returned.
        if( startCityPOISelected != null && startCityPOISelected.i())
        {
            try
            {
                AirportPoi startCityAirport = new AirportPoi(startCityPOISelected);
                TappableItem marker = new TappableItem(startCityAirport);

                List<DrawableItemOverlay> itemsPoint = pointsOverlay.getItems();
                // The points overlay is emptied, so the marker is the only point shown until the
                // next background load replaces the list.
                itemsPoint.clear();
                itemsPoint.add(marker);

                waypointOverlay.setSelectedItem(marker);
                addOverlayItem(createBalloonItem(startCityAirport));

                // Zooms to two levels below the maximum, for example 16 when the maximum is 18.
                // That is exactly the level at which loadPois still takes its all-subjects branch,
                // because 16 <= 18 - 2.
                getMapViewPosition().a((byte) (getZoomLevelMax() -2));

                getMapViewPosition().b(startCityPOISelected);

                return true;
            }
            catch(Exception e)
            {
                // Any exception while building or placing the marker is logged and reported as
                // false; earlier steps already taken are not undone.
                AppUtils.logThrowable(e, false);
                return false;
            }
        }
        return false;
    }

    public final void addOverlayItem(ItemOverlayBase item)
    {
        // Tolerates the null balloon overlay left after c().
        if(balloonOverlay != null)balloonOverlay.setItem(item);
    }

    // The screen's balloon view, hidden whenever the overlays are cleared.
    private View balloonView;

    /**
     * Stored so that clearAllOverlays can hide this view whenever the map's selections are
     * cleared.
     */
    public final void setNewViewBalon(View view)
    {
        balloonView = view;
    }

    // Zooms in and out one level on clicks of the given buttons.
    public final void setZoomButtons(View zoomIn, View zoomOut)
    {
        // The new level is getZoomLevel() plus or minus one, cast to byte, with no clamping here.
        if(zoomIn != null) zoomIn.setOnClickListener(v -> getMapViewPosition().a((byte) (getZoomLevel() + 1)));
        if(zoomOut != null) zoomOut.setOnClickListener(v -> getMapViewPosition().a((byte) (getZoomLevel() - 1)));
    }

    protected ItemOverlayBase<AirportPoi> createBalloonItem(AirportPoi startCityAirport)
    {
        // The balloon is rebuilt from the point on each getDrawable call.
        return new ItemOverlayBase<AirportPoi>(startCityAirport)
        {
            @Override
            public final Drawable getDrawable(AirportPoi geoPoint)
            {
                AirportPoi airportPoi = geoPoint;
                // The item's name is overwritten from the dao, by mtripId, each time the drawable
                // is built.
                airportPoi.name = Poi.getPoiName(airportPoi.mtripId, (BaseDao) dao);
                // The type value 900000 selects the arrowless POI layout with the custom font; any
                // other type uses the plain arrowless balloon.
                if(airportPoi.type == 900000)
                {
                    org.mapsforge.android.maps.h position = BaseMapView.this.getProjection();
                    Context context = BaseMapView.this.getContext();
                    return BalloonMarkerFactory.createPoiBalloonDrawable(airportPoi, position, context, R.layout.custom_balloon_overlay_osm_no_arrow, FontManager.getMtripFont(context));
                }
                return BalloonMarkerFactory.createNoArrowBalloon(airportPoi, BaseMapView.this.getProjection(), BaseMapView.this.getContext());
            }

            @Override
            public final boolean isEnabled() {
                if(balloonListener != null && item != null)
                {
                    balloonListener.onItemTap(item);
                }
                return true;
            }
        };
    }

    public final void clearOverlays()
    {
        clearAllOverlays(true);
    }

    public final void clearAllOverlays(boolean invalidate)
    {
        // Only selections are cleared; items stay in their lists. Each overlay is null-checked so
        // this is harmless after c().
        if(mainOverlay != null) mainOverlay.setSelectedItem((DrawableItemOverlay) null);
        if(waypointOverlay != null) waypointOverlay.setSelectedItem((DrawableItemOverlay) null);
        if(pointsOverlay != null) pointsOverlay.setSelectedItem((DrawableItemOverlay) null);
        if(balloonOverlay != null) balloonOverlay.setItem((DrawableItemOverlay) null);
        if(labelOverlay != null) labelOverlay.a();
        if(balloonView != null) balloonView.setVisibility(View.GONE);
        // Passing false skips the overlay controller's l() call, for callers that refresh
        // afterwards themselves.
        if(invalidate) getOverlayController().l();
    }

    public boolean showItemWithBitmap(Poi item, Bitmap bitmap)
    {
        // A null point or bitmap returns false without changes.
        if( item != null && bitmap != null)
        {
            try
            {
                AirportPoi poi = new AirportPoi(item);
                BitmapTappableItem itemOverlay = new BitmapTappableItem(BaseMapView.this, poi, bitmap);

                // Unlike showSingleItem, this empties the waypoint overlay, dropping any start,
                // end or accommodation marker, and it leaves the zoom unchanged.
                List<DrawableItemOverlay> itemsPoint = waypointOverlay.getItems();
                itemsPoint.clear();
                itemsPoint.add(itemOverlay);

                waypointOverlay.setSelectedItem(itemOverlay);
                addOverlayItem(createBitmapItem(poi, bitmap));
                getMapViewPosition().b(item);

                return true;
            }
            catch(Exception e)
            {
                AppUtils.logThrowable(e, false);
                return false;
            }
        }
        return false;
    }

    protected final ItemOverlayBase<AirportPoi> createBitmapItem(AirportPoi poi, final Bitmap bitmap)
    {
        // The bitmap is captured here and used each time the picture balloon is drawn.
        return new ItemOverlayBase<AirportPoi>(poi)
        {
            @Override
            public final Drawable getDrawable(AirportPoi geoPoint)
            {
                return BalloonMarkerFactory.createPictureBalloon(geoPoint, BaseMapView.this.getProjection(), BaseMapView.this.getContext(), bitmap);
            }

            @Override
            public final boolean isEnabled()
            {
                if(balloonListener != null && item != null)
                {
                    balloonListener.onItemTap(item);
                }
                return true;
            }
        };
    }

    protected ItemOverlayBase<AirportPoi> createBalloonWithActions(AirportPoi item)
    {
        return new ItemOverlayBase<AirportPoi>(item)
        {
            @Override
            public final Drawable getDrawable(AirportPoi geoPoint) {
                // The checks run in order: a "coupon" subjectType, matched ignoring case, wins
                // even when the type is 900000; then type 900000 gets the default balloon;
                // everything else gets the standard POI layout.
                AirportPoi airport = geoPoint;
                airport.name = Poi.getPoiName(airport.mtripId, (BaseDao) dao);
                if("coupon".equalsIgnoreCase(airport.subjectType))
                {
                    org.mapsforge.android.maps.h position = BaseMapView.this.getProjection();
                    Context context = BaseMapView.this.getContext();
                    return BalloonMarkerFactory.createPoiBalloonDrawable(airport, position, context, R.layout.custom_balloon_overlay_osm_coupon, FontManager.getMtripSubjectsFont(context));
                }
                if(airport.type == 900000)
                {
                    return BalloonMarkerFactory.createDefaultBalloonDrawable(airport, BaseMapView.this.getProjection(), BaseMapView.this.getContext());
                }
                org.mapsforge.android.maps.h position = BaseMapView.this.getProjection();
                Context context = BaseMapView.this.getContext();
                return BalloonMarkerFactory.createPoiBalloonDrawable(airport, position, context, R.layout.custom_balloon_overlay_osm, FontManager.getMtripSubjectsFont(context));
            }

            @Override
            public final boolean isEnabled() {
                if(balloonListener != null && item != null)
                {
                    balloonListener.onItemTap(item);
                }
                return true;
            }
        };
    }

    public void setAccomodation(Poi item) {

        // Ignored for a null point and when this view is a BigMarkerOverlay. Otherwise, a marker
        // equal to the new one is removed before appending, which keeps it last in the waypoint
        // list.
        if(item != null && ! (this instanceof  BigMarkerOverlay)) {
            accomodationMarker = createMarker(new AirportPoi(item));
            List<DrawableItemOverlay> items = waypointOverlay.getItems();
            items.remove(accomodationMarker);
            items.add(accomodationMarker);
            getOverlayController().l();
        }
    }

    public void setNorthOrientation(float bearing) {
        // Acts only when my-location is enabled, the location overlay exists and its last location
        // lies inside the area returned by getMapViewPosition().a(). The bearing is handed to
        // setAccuracy.
        if(enableMyLocation && locationOverlay != null)
        {
            if(getMapViewPosition().a().containsLocation(locationOverlay.getLastLocation())) {
                locationOverlay.setAccuracy(bearing);
                getOverlayController().l();
            }
        }
    }

    /**
     * Keyed by label text alone and emptied and nulled in c(); the destroyed check in getIcon runs
     * first so the null map is never touched.
     */
    HashMap<String, Drawable> iconCache = new HashMap<>();

    public final Drawable getIcon(int itemType, int colorIndex, String labelText)
    {
        // A type of zero or less, or a destroyed view, gives null, which callers receive as the
        // item's drawable.
        if(itemType <= 0 || destroyed) return null;
        Drawable marker = iconCache.get(labelText);
        if(marker == null)
        {
            // Types 900000 and 900002 use the custom typeface, and 900002 draws "!" instead of the
            // label. The cache key is still labelText, so a 900002 item labelled "Museo" is stored
            // under "Museo".
            if(itemType == 900000 || itemType == 900002)
            {
                marker = BalloonMarkerFactory.createBigMarkerDrawableWithTypeface(colorIndex, itemType == 900002 ? "!" : labelText, getContext(), FontManager.getMtripFont(getContext()));
            }
            else
            {
                marker = BalloonMarkerFactory.createBigMarkerDrawable(colorIndex, labelText, getContext());
            }
            iconCache.put(labelText, marker);
        }
        return marker;
    }

    /**
     * Separate cache from iconCache, also keyed only by label text, so one label can hold a big
     * and a small marker at once.
     */
    HashMap<String, Drawable> labelIconCache = new HashMap<>();
    public final Drawable getIconWithLabel(int itemType, int colorIndex, String labelText, String description)
    {
        if(itemType <= 0 || destroyed) return null;
        Drawable marker = labelIconCache.get(labelText);
        if(marker == null)
        {
            if(itemType == 900000 || itemType == 900002)
            {
                marker = BalloonMarkerFactory.createMarkerDrawable(colorIndex, itemType == 900002 ? "!" : labelText, getContext(), FontManager.getMtripFont(getContext()));
            }
            else
            {
                // Other types are drawn without a custom typeface.
                marker = BalloonMarkerFactory.createMarkerDrawable(colorIndex, labelText, getContext(), null);
            }
            labelIconCache.put(labelText, marker);
        }
        return marker;
    }

    AppPreferences tileHelper;

    public void setBaloonEvenHandler(BalloonListener balloonEvenHandler) {
        this.balloonListener = balloonEvenHandler;
    }

    /**
     * Also cast to BaseDao when the balloons look up point names.
     */
    protected final TripDao dao;
    boolean enableMyLocation = false;

    public BoundingBox getMapTileDef() {
        return mapTileDef;
    }

    /**
     * Builds a city-area balloon showing the point's name. A tap recentres the map on the point
     * and changes the stored main city, and no listener is notified.
     */
    public final PaintedItemOverlay createInfoItem(AirportPoi airportPoi)
    {
        return new PaintedItemOverlay(airportPoi)
        {
            @Override
            public final Drawable getDrawable(org.mapsforge.core.model.GeoPoint geoPoint) {
                AirportPoi airport = (AirportPoi)geoPoint;
                return BalloonMarkerFactory.createCityAreaBalloon(airport.name, airport, BaseMapView.this.getProjection(), BaseMapView.this.getContext());
            }

            @Override
            public final boolean isTappable() {
                centerOnItem((AirportPoi) item);
                return true;
            }

            @Override
            public final boolean isEnabled() {
                return true;
            }
        };
    }

    /**
     * Set in c(); icon building, TappableItem taps, k() and the background cursor loop check it.
     */
    private boolean destroyed = false;

    public final void centerOnItem(AirportPoi airport)
    {
        // Requires a point, a dao and a map definition; without any of them nothing happens. The
        // map centres on the point at the definition's maximum zoom.
        if(airport != null && dao != null && mapTileDef != null)
        {
            getMapViewPosition().b(airport);
            getMapViewPosition().a((byte)mapTileDef.maxZoom);

            // Makes the point's kind the main city, then resets the stored map mode, zoom,
            // latitude and longitude preferences through AppPreferences.
            CityRepository.setMainCity(dao, airport.kind);
            AppPreferences.setMapModeFor(2, -1, dao.appContext);
            AppPreferences.resetOsmZoom(dao.appContext);
            AppPreferences.setOsmLatitude(-1.0, 2, dao.appContext);
            AppPreferences.setOsmLongitude(-1.0, 2, dao.appContext);
        }
    }

    public final double[] drawRoute(ArrayList<org.mapsforge.core.model.GeoPoint> geoPoints, boolean resetCenter)
    {
        // Switches the points overlay to the routing threshold, 17 by default; refreshOverlays
        // restores the default later.
        pointsOverlay.setZoomThreshold(getDefaultZoomMinLevelOnRouting());
        final List<org.mapsforge.android.maps.c.g> overlays;
        overlays = pathOverlay.e();
        {
            overlays.clear();

            // This local pathOverlay shadows the field only inside the block, so the container
            // field keeps its single new route line as the only sub-overlay.
            SwitchablePathOverlay pathOverlay = new SwitchablePathOverlay(geoPoints, false);
            overlays.add(pathOverlay);
        }
        double[] params = null;
        // The map is not moved here. The caller gets the fit parameters, which zoomToFit reads as
        // zoom at index 0 and latitude and longitude at indexes 1 and 2. Null is returned when
        // resetCenter is false, the list is null or empty, or the computation throws.
        if(resetCenter && geoPoints != null)
        {
            try
            {
                if(geoPoints.size() > 0)
                    params = GeoUtils.computeFitView(geoPoints, this);
            }
            catch (Exception e)
            {
                AppUtils.logThrowable(e, false);
            }
        }
        return params;
    }

    public final void refreshOverlays()
    {
        // Undoes drawRoute's threshold by setting getDefaultZoomMinLevel again, then calls a() on
        // the routing marker and d() on the path container before the controller's l().
        if(pointsOverlay != null) pointsOverlay.setZoomThreshold(getDefaultZoomMinLevel());
        if(routingMarker != null) routingMarker.a();
        if(pathOverlay != null) pathOverlay.d();
        getOverlayController().l();
    }

    public Location getLastLocation()
    {
        // Null when no location overlay exists, including after c().
        return locationOverlay != null ? locationOverlay.getLastLocation() : null;
    }

    public void setStreeViewPath(ArrayList<ArrayList<org.mapsforge.core.model.GeoPoint>> geoPoints)
    {
        // Draws the lines without moving the map.
        drawStreetViewPath(geoPoints, false);
    }

    public final void drawStreetViewPath(ArrayList<ArrayList<org.mapsforge.core.model.GeoPoint>> geoPoints, boolean resetCenter)
    {
        final List<org.mapsforge.android.maps.c.g> overlays;
        overlays = pathOverlay.e();
        {
            overlays.clear();

            MultiPathOverlay pathOverlay = new MultiPathOverlay(geoPoints);
            overlays.add(pathOverlay);
        }
        // Needs mapTileDef to be non-null, since its zoom limits are read. The zoom is the larger
        // of the fitted zoom and the definition's minimum, so a fit of 12 with a minimum of 14
        // gives 14.
        if(resetCenter)
        {
            double[] params = GeoUtils.computeFitViewForLines(geoPoints, this);
            int minZoom = (int) (Math.max(params[0], mapTileDef.minZoom));
            // When the fitted centre lies outside the current definition, the minimum comes from
            // the box found at that centre; if no box is found, the current definition's minimum
            // stays.
            if(!mapTileDef.containsCoordinates(params[1], params[2]))
            {
                BoundingBox bbox = BoundingBox.findByLocation(new org.mapsforge.core.model.GeoPoint(params[1], params[2]), TripDao.getInstance(getApplicationContext()));
                if(bbox != null)
                    minZoom = (int) (Math.max(params[0], bbox.minZoom));
            }
            org.mapsforge.android.maps.b_2 position = getMapViewPosition();
            position.a((byte) minZoom);
            position.a(new org.mapsforge.core.model.GeoPoint(params[1], params[2]));
        }
    }

    public final void updateLocation(Location location) {
        // A no-op until the routing marker has been created by getUserPositionRouting.
        if(routingMarker != null) routingMarker.setPosition(location);
    }

    public final void loadPoisFromCursor(Cursor cursor, int filterId, TripDao dao, boolean resetCenter, int kmlIndex)
    {
        // Selections, main items and all path lines are cleared before loading, so a failed or
        // interrupted load leaves an empty map rather than stale items.
        if(mainOverlay == null) return;
        clearAllOverlays(true);
        List<DrawableItemOverlay> items = mainOverlay.getItems();
        items.clear();
        final List<org.mapsforge.android.maps.c.g> overlays;
        overlays = pathOverlay.e();
        {
            overlays.clear();
        }

        Context c = getApplicationContext();
        AppPaths paths = AppPaths.getInstance(c);
        AppSettings.getInstance(c);
        // The optional track file is chosen by app name, kmlIndex and filterId; when it exists its
        // segments replace the straight path through the points.
        File file = new File(paths.getSuggestedKmlPath(AppSettings.getAppName(), kmlIndex, filterId));
        boolean hasKml = file.exists();

        ArrayList<org.mapsforge.core.model.GeoPoint> geoPoints = new ArrayList<>();

        AppUtils.beginTiming();

        // Rewinding to -1 makes the loop start at the first row even if the cursor was read
        // before. The loop stops as soon as n() returns true.
        if(cursor != null) cursor.moveToPosition(-1);
        while(cursor != null && mainOverlay != null && cursor.moveToNext() && !n())
        {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            float rating = cursor.getFloat(cursor.getColumnIndex("ZA_ZRATING"));
            String name = cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));
            // The picture column is optional: getColumnIndex returns -1 when it is absent and the
            // picture stays null.
            int index = cursor.getColumnIndex("ZA_ZPICTURE");
            String picturePath = null;
            if(index>= 0) picturePath = cursor.getString(index);

            Poi item = new Poi(id);
            item.setLatitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE")));
            item.setLongitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE")));

            // Rows whose point fails i() are skipped and contribute neither an item nor a path
            // point.
            if(item.i())
            {
                item.poiId = cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP"));
                item.name = name;
                item.rating2 = rating;
                item.picture = picturePath;
                item.categoryName = cursor.getString(cursor.getColumnIndex("ZCATEGORY_ZNAME"));
                item.orderInPeriod = cursor.getInt(cursor.getColumnIndex("ZVISIT_ZORDERINPERIOD"));

                // One-based row number: the first row (position 0) gives 1.
                item.endIndex = cursor.getPosition() + 1;
                int categoryId = cursor.getInt(cursor.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP"));
                // Uses the dao parameter, which shadows the field, to resolve the subject from the
                // category.
                item.subjectId = Poi.resolveSubjectId(cursor, categoryId, dao);

                item.cityId = cursor.getInt(cursor.getColumnIndex("ZVISIT_ZPERIODTYPE"));
                item.mainColor = AppUtils.parseColor(cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR")));
                item.symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                item.email = cursor.getString(cursor.getColumnIndex("ZA_HAS_YELP"));
                // The filterId is kept on the item in startIndex.
                item.startIndex = filterId;
                item.cityArea = cursor.getString(cursor.getColumnIndex("ZCITYAREA_ZNAME"));
                item.creatorId = cursor.getInt(cursor.getColumnIndex("ZVISIT_ZCREATORID"));
                AirportPoi airportPoi = new AirportPoi(item);
                // The same list feeds the fallback path and the final zoomToFit.
                geoPoints.add(item);
                items.add((DrawableItemOverlay) createOverlayItem(airportPoi));
            }
        }

        if(hasKml)
        {
            try
            {
                for (TrackSegment segment : TrackParser.parse(new FileInputStream(file)).getSegments())
                {
                    if(n()) break;
                    ArrayList<org.mapsforge.core.model.GeoPoint> points = new ArrayList<>();
                    String trackCoordinates = segment.getCoordinates();
                    if(!CommonUtils.isBlank(trackCoordinates))
                    {
                        // Coordinates are space-separated "lon,lat[,alt]" tokens, swapped into
                        // latitude then longitude, so "2.5,48.1,0" becomes GeoPoint(48.1, 2.5). A
                        // segment with a single token still adds an empty path line, and a blank
                        // segment adds nothing.
                        String[] lines = trackCoordinates.split(" ");
                        if(lines.length > 1)
                        {
                            for(String line : lines)
                            {
                                if(n()) break;
                                String[] coords = line.split(",");
                                if(coords.length > 1)
                                {
                                    // Double.valueOf throws NumberFormatException on a malformed
                                    // number, and this method does not catch it.
                                    org.mapsforge.core.model.GeoPoint geoPoint = new org.mapsforge.core.model.GeoPoint(Double.valueOf(coords[1]), Double.valueOf(coords[0]));
                                    points.add(geoPoint);
                                    geoPoints.add(geoPoint);
                                }
                            }
                        }
                        SwitchablePathOverlay pathOverlay = new SwitchablePathOverlay(points, true);
                        overlays.add(pathOverlay);
                    }
                }
            }
            catch(FileNotFoundException ffe)
            {
                // Only a missing file is caught here; the points already loaded stay on the map.
                AppUtils.logThrowable(ffe, false);
            }
        }
        else
        {
            // Without a track, the path joins the points in cursor order.
            SwitchablePathOverlay pathOverlay = new SwitchablePathOverlay(geoPoints, true);
            overlays.add(pathOverlay);
        }

        // If n() returns true, the fitted view is not applied.
        if(n()) return;

        if(resetCenter) zoomToFit(geoPoints);
    }

    /**
     * loadPoisFromCursor casts the result to DrawableItemOverlay, so implementations must return
     * that type.
     */
    protected abstract org.mapsforge.android.maps.c.g createOverlayItem(AirportPoi airportPoi);

    public final void zoomToFit(ArrayList<org.mapsforge.core.model.GeoPoint> geoPoints)
    {
        try
        {
            // With a null or empty list the map is not moved and k() is called instead; any
            // exception from fitting is logged.
            if (geoPoints != null && geoPoints.size() > 0)
            {
                double[] params = GeoUtils.computeFitView(geoPoints, this);
                byte zoom = (byte) params[0];
                getMapViewPosition().a(zoom);
                getMapViewPosition().a(new org.mapsforge.core.model.GeoPoint(params[1], params[2]));
            }
            else
            {
                k();
            }
        }
        catch (Exception ie)
        {
            AppUtils.logThrowable(ie, false);
        }
    }

    public int getDefaultZoomMinLevelOnRouting()
    {
        // Threshold applied to the points overlay while a route is drawn.
        return 17;
    }
    public int getDefaultZoomMinLevel()
    {
        // Default points threshold, used at construction and by refreshOverlays.
        return -1;
    }

    @Override
    protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Points are reloaded without invalidation only after a map definition exists; before that
        // loadPoisAsync would return immediately anyway.
        if(mapTileDef != null)
        {
            refreshWithFavorites(false);
        }
    }

    // Applies a tile definition: map bounds, zoom limits and optional recentering.
    @Override
    public void showMapDef(BoundingBox mapTileDef, boolean move, boolean invalidate)
    {
        // Stored even when null, which leaves later loads and centerOnItem with nothing to act on.
        this.mapTileDef = mapTileDef;
        if(mapTileDef != null)
        {
            org.mapsforge.core.model.GeoPoint nswe = mapTileDef.getCenter();

            // The bounds are applied only for guide definitions or when featureA is off. The
            // minimum zoom is taken from the definition when featureA is off, and is 6 when it is
            // on.
            if(mapTileDef.guide || !AppState.getState(getApplicationContext()).featureA)
            {
                a(mapTileDef.maxLatitude, mapTileDef.minLatitude, mapTileDef.maxLongitude, mapTileDef.minLongitude);

                org.mapsforge.android.maps.d controls = getMapZoomControls();

                if(!AppState.getState(getApplicationContext()).featureA)
                    controls.b((byte)mapTileDef.minZoom);
                else
                    controls.b((byte)6);
            }
            if(AppState.getState(getApplicationContext()).featureA)
            {
                // For guide definitions points appear from one level below the maximum, for
                // example 17 when maxZoom is 18. Otherwise the threshold is the smaller of the
                // current box's and this definition's maximum, for example 16 and 18 give 16. The
                // value from getCurrent is dereferenced, so it must be non-null.
                if(mapTileDef.guide)
                {
                    pointsOverlay.setZoomThreshold(mapTileDef.maxZoom -1);
                    poiOverlay.setZoomRange(mapTileDef.minZoom, mapTileDef.maxZoom);
                }
                else
                {
                    BoundingBox maxTileDef = BoundingBox.getCurrent(dao);

                    pointsOverlay.setZoomThreshold(Math.min(maxTileDef.maxZoom, mapTileDef.maxZoom));
                    poiOverlay.setZoomRange(maxTileDef.minZoom, maxTileDef.maxZoom);
                }
            }
            // Recentring happens only with featureA on. The zoom comes from index 0 of
            // computeViewParams and the centre from the definition's own centre.
            if(move && AppState.getState(getApplicationContext()).featureA)
            {
                double[] params = GeoUtils.computeViewParams(this, mapTileDef.minLatitude,  mapTileDef.maxLatitude,  mapTileDef.minLongitude,  mapTileDef.maxLongitude, false);
                getMapViewPosition().a((byte) (int) params[0]);
                getMapViewPosition().a(nswe.getLatitude(), nswe.getLongitude());
            }
            if(invalidate)
            {
                k();
            }
        }
    }

    @Override
    public final void onLocationFound(Location location, boolean fromLocation)
    {
        // The fromLocation flag is not used; the location goes only to the location overlay, if it
        // exists.
        if(locationOverlay != null)
        {
            locationOverlay.updateLocation(location);
        }
    }

    // Releases overlays, caches and listeners when the view is destroyed.
    @Override
    public void c()
    {
        getClass().getName();
        new EmptyHolder();

        // The flag is set before anything else, so k(), the icon builders, tap handling and the
        // background loop see the view as destroyed from this point on.
        destroyed = true;
        super.c();

        tileHelper = null;
        // The caches are nulled after clearing; getIcon and getIconWithLabel reach them only after
        // their destroyed check.
        if(labelIconCache != null) labelIconCache.clear();
        labelIconCache = null;
        if(iconCache != null) iconCache.clear();
        iconCache = null;
        if(pathOverlay != null) pathOverlay.d();
        pathOverlay = null;
        if(pointsOverlay != null) pointsOverlay.clear();
        pointsOverlay = null;
        if(waypointOverlay != null) waypointOverlay.clear();
        waypointOverlay = null;
        // The final poiOverlay is cleared but stays referenced.
        if(poiOverlay != null) poiOverlay.clear();
        if(mainOverlay != null) mainOverlay.clear();
        balloonListener = null;
        if(balloonOverlay != null) balloonOverlay.clear();
        balloonOverlay = null;
        locationOverlay = null;
        routingMarker = null;
        startMarker = null;
        endMarker = null;
        accomodationMarker = null;
        mapTileDef = null;
        mainOverlay = null;
        labelOverlay = null;
        configKey = null;
    }

    // Redraws the map unless the view has been destroyed.
    @Override
    public final void k()
    {
        if(!destroyed) super.k();
    }

    // Gives the tappable overlays the first chance to handle a touch.
    @Override
    public final boolean a(MotionEvent event) {
        // Main items, then labels, then the balloon get the event in that order. The first one
        // whose a(event, this) returns true is passed to a(overlay), and its a(this) result is
        // returned.
        if(mainOverlay != null && mainOverlay.a(event, this))
        {
            a(mainOverlay);
            return mainOverlay.a(this);
        }
        if(labelOverlay != null && labelOverlay.a(event, this))
        {
            a(labelOverlay);
            return labelOverlay.a(this);
        }
        if(balloonOverlay != null && balloonOverlay.a(event, this))
        {
            a(balloonOverlay);
            return balloonOverlay.a(this);
        }
        boolean result = super.a(event);
        // When neither the overlays nor the superclass take the event, all selections and balloons
        // are cleared.
        if(!result)
        {
            clearAllOverlays(true);
            return result;
        }
        return result;
    }

    @Override
    public final void l()
    {
        // Refreshes with invalidation, unlike onSizeChanged.
        refreshWithFavorites(true);
    }

    private void refreshWithFavorites(boolean invalidate)
    {
        reloadPois();
        // Reads tileHelper, which c() nulls, so this must run before the view is destroyed.
        boolean onlyFavorites = tileHelper.getBoolean("SHOW_FAVORITE", false);
        reloadOverlays(onlyFavorites, invalidate);
    }

    public void reloadPois()
    {
        // Boundary items are loaded only while the list is empty, so they are fetched once and
        // kept across refreshes.
        if(!AppState.getState(getApplicationContext()).featureA) return;
        List items = poiOverlay.getItems();
        if(items.isEmpty())
        {
            MapPoiHelper.loadBoundingBoxes(items, this, dao);
        }
    }

    public void reloadOverlays(boolean onlyFavorites, boolean invalidate)
    {
        // Favorites are loaded synchronously on the calling thread into the points list; otherwise
        // the viewport load runs in the background.
        if(onlyFavorites)
        {
            List itemsPoint = pointsOverlay.getItems();itemsPoint.clear();
            MapPoiHelper.loadFavoritePois(itemsPoint, this, dao);
            getOverlayController().l();
        }
        else
        {
            loadPoisAsync();
        }
    }

    @SuppressWarnings("unchecked")
    protected synchronized void loadPoisAsync()
    {
        // Without a map definition nothing is loaded and any running task is left alone.
        if(mapTileDef == null) return ;
        if(loadTask != null)
        {
            loadTask.cancel(true);
            // Cancels any load still running so that at most one task is in flight; a stale result
            // cannot overwrite the newer view, because loadPois and onPostExecute skip cancelled
            // tasks.
            loadTask = null;
        }
        loadTask = new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected final void onPreExecute() {}

            @Override
            protected final Boolean doInBackground(Void... params)
            {
                return loadPois();
            }

            @Override
            protected final void onPostExecute(Boolean result) {
                // Skipped when loading failed, the task was cancelled or n() returns true.
                // Otherwise the start and end markers are removed and re-appended so they stay
                // last in the waypoint list.
                if(result && !this.isCancelled() && !n())
                {
                    List<DrawableItemOverlay> items = waypointOverlay.getItems();
                    if(startMarker != null)
                    {
                        items.remove(startMarker);
                        items.add(startMarker);
                    }
                    if(endMarker != null)
                    {
                        items.remove(endMarker);
                        items.add(endMarker);
                    }
                    getOverlayController().l();
                }
            }

            private Boolean loadPois()
            {
                try
                {
                    List newPoisList = Collections.synchronizedList(new ArrayList<DrawableItemOverlay>());
                    Cursor c = null;
                    try
                    {
                        org.mapsforge.android.maps.b_2 position = getMapViewPosition();

                        // Two or more levels below the maximum, the points of every map subject
                        // are loaded; closer in, only points inside the current view. With a
                        // maximum of 18, zoom 16 takes the subject branch and zoom 17 the in-view
                        // one.
                        boolean showAll = position.b() <= getZoomLevelMax() -2;
                        if(showAll)
                        {
                            c = SubjectItem.getMapSubjects(dao);
                            ArrayList<Integer> categories = new ArrayList<>();
                            // The subject cursor is read until it is exhausted or the view is
                            // destroyed; a partial list is still used.
                            while(c != null && c.moveToNext()&& !destroyed)
                            {
                                int subId = c.getInt(c.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
                                categories.add(subId);
                            }
                            MapPoiHelper.loadPoisForSubjects(position.a(), newPoisList, BaseMapView.this, categories, dao);
                        }
                        else
                        {
                            MapPoiHelper.loadPoisInView(position.a(), newPoisList, BaseMapView.this, dao);
                        }

                        // Runs on the background thread and, unless the task was cancelled,
                        // replaces the points list before onPostExecute runs; the synchronized
                        // list guards concurrent reads while it is filled.
                        synchronized (BaseMapView.this)
                        {
                            if(isCancelled()) return false;
                            pointsOverlay.setItems(newPoisList);
                        }
                        return true;
                    }
                    catch(Exception e)
                    {
                        AppUtils.logThrowable(e, false);
                    }
                    finally
                    {
                        // The subject cursor is closed whether or not loading succeeded; c stays
                        // null in the in-view branch.
                        AppUtils.closeCursor(c);
                    }
                }
                catch(Exception e)
                {
                    AppUtils.logThrowable(e, false);
                }
                // Any exception ends here, and onPostExecute then leaves the waypoint list alone.
                return false;
            }
        };
        loadTask.execute();
    }

    /**
     * Static, so it holds no reference to the enclosing map view beyond the MapView given to its
     * constructor.
     */
    public static final class LabelOverlay extends LabeledOverlay<String>
    {
        public LabelOverlay(Context context, MapView view)
        {
            super(context, view);
        }

        @Override
        public final float getTextSize(Context context) {
            return context.getResources().getDimension(R.dimen.view_marker_text_size_number);
        }

        @Override
        public final String getLabel() {
            // The item is the label text itself; null shows as "".
            if(item != null) return item;
            return "";
        }
    }
}
