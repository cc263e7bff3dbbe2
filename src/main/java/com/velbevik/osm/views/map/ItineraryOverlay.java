/*
 * Shows the POIs of one itinerary with text markers and balloons. reloadOverlays cancels any
 * running load and starts an AsyncTask. The task fills a list through
 * MapPoiHelper.loadSubjectPois, from the selected city bounds or from the current map area, and
 * hands the list to pointsOverlay. onPostExecute then redraws on the UI thread. Marker drawables
 * are rendered from a layout by createMarkerDrawable and cached by type in two SparseArrays that
 * destroy clears. showLocation clears the overlays and pins one labeled icon, centering the map on
 * it when a location is given.
 */
package com.velbevik.osm.views.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.MapPoiHelper;
import com.velbevik.dao.TripDao;
import com.velbevik.model.OsmPoint;
import com.velbevik.model.Poi;
import com.velbevik.osm.bounds.AirportPoi;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.osm.views.MarkerItineraryVector;
import com.velbevik.osm.views.balloon.BalloonMarkerFactory;
import com.velbevik.osm.views.overlay.ItemOverlayBase;
import com.velbevik.osm.views.overlay.LabeledOverlay;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.FontManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ItineraryOverlay extends PoiOverlay
{
    /**
     * Ids passed to loadSubjectPois together with itineraryIndex.
     */
    ArrayList<Integer> itineraryIds;
    /**
     * A negative index skips loading, so a reload hands an empty list to the points overlay.
     */
    int itineraryIndex;
    final String label2;
    /**
     * The load currently running; reloadOverlays replaces it, so at most one result is applied.
     */
    AsyncTask<Void, Void, Boolean> loadTask2;
    /**
     * Drawables for createOverlayItem keyed by type: each type gets its own copy of the same
     * itinerary marker, created once.
     */
    final SparseArray<Drawable> drawableCache = new SparseArray<Drawable>();
    /**
     * Marker drawables keyed by markerType, so every POI of one type shares one bitmap; destroy()
     * sets this to null, after which getDrawable must not run.
     */
    SparseArray<Drawable> itemDrawables = new SparseArray<Drawable>();

    public ItineraryOverlay(Context context, TripDao tripdao, int index, ArrayList<Integer> arraylist, String newLabel)
    {
        super(context, tripdao);
        itineraryIds = arraylist;
        itineraryIndex = index;
        label2 = newLabel;
    }

    /**
     * Renders text inside the itinerary marker layout with the unselected color and the subject
     * font. Each call inflates a new view, so the callers in this class cache the result by type.
     */
    public static Drawable createMarkerDrawable(String text, Context context)
    {
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.marker_itinerary_layout, null);
        AppUtils.ensureLayoutParams(view);
        MarkerItineraryVector vector = (MarkerItineraryVector)view.findViewById(R.id.markerVector1);
        vector.setMarkerColor(AppUtils.getColorValue(context, R.color.map_unselected_color));
        vector.setTypeFace(FontManager.getMtripSubjectsFont(context));
        vector.setText(text);
        // With nothing measured yet both specs are 0, which Android treats as UNSPECIFIED, so the
        // view takes its natural size.
        view.measure(android.view.View.MeasureSpec.getSize(view.getMeasuredWidth()), android.view.View.MeasureSpec.getSize(view.getMeasuredHeight()));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(view.getDrawingCache()));
        view.setDrawingCacheEnabled(false);
        return org.mapsforge.android.maps.c.c.a(bitmapDrawable);
    }

    @Override
    protected final ItemOverlayBase<AirportPoi> createBalloonWithActions(AirportPoi airportpoi)
    {
        return  new ItemOverlayBase(airportpoi) {
          @Override
          public final Drawable getDrawable(org.mapsforge.core.model.GeoPoint geopoint)
          {
              AirportPoi airportPoi = (AirportPoi)geopoint;
              // The POI is loaded from the dao by mtripId on every getDrawable call, before the
              // balloon kind is chosen.
              airportPoi.poi = Poi.loadBasicById(airportPoi.mtripId, dao);
              // Type 900000 gets the default balloon; any other type gets the flight-gate marker.
              if(airportPoi.type == 900000)
                  return BalloonMarkerFactory.createDefaultBalloonDrawable(airportPoi, getProjection(), getContext());
              else
              return BalloonMarkerFactory.createFlightGateMarker(new OsmPoint(airportPoi), getProjection(), getContext());
          }

          @Override
          public final boolean isEnabled()
          {
              if(balloonListener != null && item != null)
                  balloonListener.onItemTap((AirportPoi)item);
              return true;
          }

        };
    }

    @Override
    public final BaseMapView.TappableItem createMarker(AirportPoi airportpoi)
    {
        return  new BaseMapView.TappableItem(airportpoi) {

            @Override
            public final Drawable getDrawable(AirportPoi airportPoi)
            {
                int type = airportPoi.type;
                String label = airportPoi.label;
                // Gives no drawable for a type of 0 or less, or when n() is true.
                if(type <= 0 || n())
                    return null;
                // The cache key is the type alone, so the first item of a type sets the image for
                // all of that type: two type-5 items labeled "1" and "2" both show "1".
                Drawable bitmapdrawable = itemDrawables.get(type);
                if(bitmapdrawable == null) {
                    // Type 900000 renders its label just like the other branch; only 900002
                    // changes the text.
                    if (type == 900000 || type == 900002) {
                        // 900002 markers show an exclamation mark instead of their label
                        String shownLabel = label;
                        if (type == 900002)
                            shownLabel = "!";
                        bitmapdrawable = createMarkerDrawable(shownLabel, getContext());
                    } else
                        bitmapdrawable = createMarkerDrawable(label, getContext());
                    itemDrawables.put(type, bitmapdrawable);
                }
                return bitmapdrawable;
            }

            @Override
            public final boolean isTappable()
            {
                // A tap opens a big-marker balloon showing the item's count and label; tapping
                // that balloon clears the overlays.
                if(balloonListener != null && item != null)
                    balloonListener.onBalloonTap(this, item, (new ItemOverlayBase((AirportPoi)item) {

                        @Override
                        public final Drawable getDrawable(org.mapsforge.core.model.GeoPoint geopoint)
                        {
                            AirportPoi airportPoi = (AirportPoi)geopoint;
                            return BalloonMarkerFactory.createBigMarkerDrawable(airportPoi.count, airportPoi.label, getContext());
                        }

                        @Override
                        public final boolean isEnabled()
                        {
                            clearOverlays();
                            return true;
                        }

                    }));
                return true;
            }

        };
    }

    @Override
    public final void destroy()
    {
        super.destroy();
        tileHelper = null;
        drawableCache.clear();
        // The null check lets destroy run a second time without failing after itemDrawables has
        // been set to null.
        SparseArray<Drawable> sparsearray = itemDrawables;
        if(sparsearray != null)
            sparsearray.clear();
        itemDrawables = null;
    }

    @Override
    public final void reloadPois()
    {
    }

    @Override
    protected final org.mapsforge.android.maps.c.g createOverlayItem(AirportPoi airportpoi)
    {
        return new BaseMapView.MarkerOverlayItem(airportpoi)
        {
            @Override
            public final Drawable getDrawable(org.mapsforge.core.model.GeoPoint geopoint)
            {
                AirportPoi airportPoi = (AirportPoi)geopoint;
                Drawable bitmapdrawable = drawableCache.get(airportPoi.type);
                if(bitmapdrawable == null)
                {
                    bitmapdrawable = BalloonMarkerFactory.createItineraryMarkerDrawable(getContext());
                    drawableCache.put(airportPoi.type, bitmapdrawable);
                }
                return bitmapdrawable;
            }

        };
    }

    @Override
    public final synchronized void reloadOverlays(final boolean fitView, final boolean animate)
    {
        // Cancelling the old task makes its isCancelled check, made under the same lock, skip
        // setItems, so a stale result never replaces a newer one.
        if(loadTask2 != null)
        {
            loadTask2.cancel(true);
            loadTask2 = null;
        }
        loadTask2 = new AsyncTask()
        {
            @Override
            protected final Object doInBackground(Object aobj[])
            {
                return loadPois();
            }

            @Override
            protected final void onPostExecute(Object result)
            {
                // Redraws only when the load returned true, the task was not cancelled, n() is
                // false and the points overlay still exists.
                if(((Boolean)result).booleanValue() && !isCancelled() && !n() && pointsOverlay != null)
                    getOverlayController().l();
            }

            private Boolean loadPois()
            {
                try
                {
                    // The list is filled on the background thread, so it is wrapped in a
                    // synchronized list.
                    List list = Collections.synchronizedList(new ArrayList());
                    if(itineraryIndex >= 0)
                    {
                        boolean selectedOnly = false;
                        // Example: with getZoomLevelMax() at 18, a value of 12 from
                        // getMapViewPosition().b() is below 13 and sets selectedOnly, while 13 or
                        // more leaves it false.
                        if(getMapViewPosition().b() < getZoomLevelMax() - 5)
                            selectedOnly = true;
                        // useCityBounds chooses between the city bounds loaded from the dao and
                        // the area given by getMapViewPosition().a().
                        if(AppState.getState(getApplicationContext()).useCityBounds)
                            MapPoiHelper.loadSubjectPois(BoundingBox.loadSelectedWithCity(dao), itineraryIndex, list, itineraryIds, ItineraryOverlay.this, selectedOnly, dao);
                        else
                            MapPoiHelper.loadSubjectPois(getMapViewPosition().a(), itineraryIndex, list, itineraryIds, ItineraryOverlay.this, selectedOnly, dao);
                    }
                    // Items are set from the background thread, unless the task was cancelled;
                    // the later redraw happens in onPostExecute on the UI thread.
                    synchronized(ItineraryOverlay.this)
                    {
                        if(isCancelled()) return Boolean.valueOf(false);
                        if(pointsOverlay != null && !n())
                            pointsOverlay.setItems(list);
                    }
                    return Boolean.valueOf(true);
                }
                catch(Exception exception)
                {
                    // Any exception gives false, so onPostExecute skips the redraw; nothing is
                    // logged.
                    return Boolean.valueOf(false);
                }
            }

        };
        // Runs after the field is set, so the next reload can find this task and cancel it.
        loadTask2.execute(new Void[0]);
    }

    public final void showLocation(Location location, String text, int subject, int colorValue, String dayText, boolean animate)
    {
        // Earlier labels and markers are removed before the new icon is placed.
        clearAllOverlays(false);
        LabeledOverlay labeledoverlay = showLabel(text);
        // getIcon builds the icon from the subject, color and day text.
        Drawable drawable = getIcon(subject, colorValue, dayText);
        labeledoverlay.setPositionWithIcon(location, drawable, animate, false);
        // A null location still gets the label and icon calls, but the map is not moved.
        if(location != null)
            getMapViewPosition().a(location.getLatitude(), location.getLongitude());
    }
}
