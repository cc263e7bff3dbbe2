/*
 * Shows POIs from a database cursor that is loaded in the background, with a distance and a
 * compass arrow on each row, and leaves the query, detail launching and location mode to
 * subclasses. onCreate reads the subject, symbol and category count from the arguments, and
 * onCreateView builds the recycler grid. onActivityCreated starts loader 0, whose background task
 * fetches the current trip id and then runs the subclass query. onLoadFinished wraps the cursor in
 * PoiCursorAdapter, whose holders tag their row views so onHeadingChanged can find them and turn
 * each compass. The shared scrolling flag pauses those compass refreshes while the list moves or a
 * cursor is being swapped.
 */
package com.velbevik.view.fragment.poi.list;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.ModeCursorFactory;
import com.velbevik.dao.TripDao;
import com.velbevik.location.LocationCache;
import com.velbevik.model.Trip;
import com.velbevik.osm.views.overlay.CompassView;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.view.adapter.decorator.UtilsRecyclerView;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.component.sections.SectionedCursorAdapter;
import com.velbevik.view.fragment.LocationTrackingFragment;
import com.velbevik.view.fragment.browse.BrowserActions;
import com.velbevik.view.loader.CursorLoaderBase;

import java.util.Calendar;
import java.util.Date;

/**
 * List of POIs
 */
public abstract class PoiListFragment extends LocationTrackingFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Read from the arguments; bind shows a row's category label only when this is above 1.
     */
    protected int categoryCount;

    /**
     * Subject id from the arguments, passed to the query and by subclasses to the detail dialog.
     */
    protected int currentSubject;

    /**
     * Written on the loader's background thread before the query runs; bind compares it with each
     * row's trip column to decide whether the visited mark shows.
     */
    private int currentTripId;

    private final boolean locationEnabled = true;

    /**
     * Set to the creation time in onCreate and cleared in onDestroy.
     */
    public Date createdAt;

    private LayoutInflater inflater;

    private StickyListHeadersRecyclerGridView listView;

    /**
     * Snapshot of isLocationMode taken in onActivityCreated; bind aims a row's compass only when
     * this is true.
     */
    private boolean locationKnown;

    /**
     * Used as the default text of each row's photo view.
     */
    private String subjectSymbol;

    /**
     * Holds the result of AppPreferences.usesMilesUnit and is passed as the last argument of
     * GeoUtils.formatDistance.
     */
    private boolean tabletLayout;

    /**
     * Starts true, so onHeadingChanged does nothing until the first load finishes. The scroll
     * listener sets it while the list is not idle, swapCursor sets it, and onLoadFinished clears
     * it.
     */
    private boolean scrolling = true;

    @Override
    public void onLoadFinished(final Loader loader, final Object data) {
        // The loader delivers null when the background query failed; the adapter then caches no
        // column indices.
        final Cursor cursor = (Cursor) data;

        // Results that arrive after the activity or the list view is gone are dropped.
        if (isActivityGone() || this.listView == null) {
            return;
        }
        // Each load gets a new adapter, so the column indices are always cached from this cursor.
        this.listView.setAdapter(new PoiCursorAdapter(cursor));
        // Compass updates resume only once the new adapter is in place.
        this.scrolling = false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.recycler_view_layout, container, false);

        this.listView = (StickyListHeadersRecyclerGridView) rootView.findViewById(R.id.recyclerViewList);

        UtilsRecyclerView.setupList(this.listView, getContext(), true, 2);

        final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView view, final int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                // Any state other than idle counts as scrolling, which freezes compass updates in
                // onHeadingChanged and makes isAttached return true.
                PoiListFragment.this.scrolling = scrollState != RecyclerView.SCROLL_STATE_IDLE;
            }

        };
        this.listView.removeOnScrollListener(scrollListener);
        this.listView.addOnScrollListener(scrollListener);

        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Taken only once here, so later changes to isLocationMode are not seen by bind.
        this.locationKnown = isLocationMode();

        // Prepare the loader. Either re-connect with an existing one, or start a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public final void onLocationResult(final int reason, final int meterTolerance, final Location location) {
        // The base class handles the location first; the same location is then written to the
        // shared cache that the nearby query and detail launches read.
        super.onLocationResult(reason, meterTolerance, location);
        LocationCache.getInstance().setLastLocation(location);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Loader id 0 matches the one started in onActivityCreated.
        getLoaderManager().destroyLoader(0);

        this.createdAt = null;
        // The view may never have been created, so the adapter is cleared only when the list
        // exists.
        if (this.listView != null) {
            this.listView.clearAdapter();
        }
        this.listView = null;
        this.subjectSymbol = null;
        this.inflater = null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getContext();

        final Bundle arg = getArguments();

        // Without arguments, the three fields keep their defaults of null and 0.
        if (arg != null) {
            this.subjectSymbol = arg.getString("SUBJECT_SYMBOLE");
            this.categoryCount = arg.getInt("ZCATEGORY_COUNT");
            this.currentSubject = arg.getInt("KY_CURRENT_SUBJECT");
        }
        this.tabletLayout = AppPreferences.usesMilesUnit(getContext());
        this.createdAt = Calendar.getInstance().getTime();
    }

    @Override
    public final void onHeadingChanged(final float headingDegrees) {
        // Does nothing while scrolling, after a cursor swap, or while the fragment is hidden; the
        // same conditions are checked again for each row inside the loop.
        if (this.scrolling || !isVisible()) {
            return;
        }

        // update only visible cells..
        final int firstPosition = this.listView.getFirstVisiblePosition();
        int lastPosition = this.listView.getLastVisiblePosition();
        // adjust lastPosition so that we can refresh the last one in the list
        final int npos = lastPosition + 1;
        // getChildCount counts the attached row views, so one extra position is refreshed only
        // when that many children exist. For first 0, last 4 and 6 children, npos is 5 and rows 0
        // to 5 are refreshed.
        if (npos < this.listView.getChildCount()) {
            lastPosition = npos;
        }
        for (int i = firstPosition; i <= lastPosition; i++) {
            // Child views are indexed from the first visible adapter position, so childIndex is the child
            // slot: for first 5 and i 7, childIndex is 2.
            final int childIndex = i - firstPosition;
            // Stops once the child index passes the attached views, or when scrolling starts or
            // the fragment hides partway through.
            if (childIndex >= this.listView.getChildCount() || this.scrolling || !isVisible()) {
                break;
            }
            final View view = this.listView.getChildAt(childIndex);
            final Object tag = view.getTag();
            // Rows store their PoiViewHolder as the view tag in its constructor; views with any
            // other tag are skipped.
            if (tag instanceof PoiCursorAdapter.PoiViewHolder) {
                final PoiCursorAdapter.PoiViewHolder holder = (PoiCursorAdapter.PoiViewHolder) tag;
                if (holder.compassView == null) {
                    continue;
                }
                // Unlike bind, which checks for non-zero coordinates, this uses
                // GeoUtils.isValidCoordinate and hides the arrow for coordinates it rejects.
                if (GeoUtils.isValidCoordinate(holder.latitude, holder.longitude)) {
                    holder.compassView.setNorthOrientation(getRelativeBearingFrom(holder.latitude,
                            holder.longitude, headingDegrees));
                    holder.compassView.setVisibility(View.VISIBLE);
                } else {
                    holder.compassView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public final boolean isAttached() {
        // True when the list is not in location mode, no location is cached yet, or the list is
        // scrolling. It is false only for a location-mode list that has a cached location and is
        // idle.
        return !isLocationMode() || LocationCache.getInstance().getLastLocation() == null || this.scrolling;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Runs off the main thread; any exception from the trip lookup or the query is logged, and
        // the loader then delivers null.
        return new CursorLoaderBase(getActivity()) {

            @Override
            public Cursor loadInBackground() {
                try {
                    // Stored before the query so that bind can mark the rows visited during the
                    // current trip.
                    PoiListFragment.this.currentTripId =
                            Trip.getCurrent(TripDao.getInstance(PoiListFragment.this.getContext())).rowId;
                    final Cursor cursor = createQuery().query(null, PoiListFragment.this.currentSubject, null, null,
                            null, TripDao.getInstance(PoiListFragment.this.getContext()), -1, null, 1, null, -1, null,
                            null, -1, false);
                    return AppUtils.rewindCursor(cursor);
                } catch (final Exception e) {
                    AppUtils.logThrowable(e, false);
                }
                return null;
            }
        };
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        // Same guard as onLoadFinished; otherwise the adapter is detached so the old cursor is no
        // longer read.
        if (isActivityGone() || this.listView == null) {
            return;
        }
        this.listView.setAdapter(null);
    }

    /**
     * Called from a row click with the POI id and cursor position captured at bind time.
     */
    abstract void launchDetails(int poiId, int position);

    /**
     * Read once in onActivityCreated and again on every isAttached call.
     */
    public abstract boolean isLocationMode();

    /**
     * Called on the loader thread; the query method of the returned factory supplies the cursor.
     */
    protected abstract ModeCursorFactory createQuery();

    /**
     * Binds cursor rows to PoiViewHolder rows; column indices are looked up by name once per
     * cursor and reused for every row.
     */
    final class PoiCursorAdapter extends SectionedCursorAdapter<RecyclerView.ViewHolder> {

        /**
         * Each index is -1 when the cursor lacks that column, which is what Cursor.getColumnIndex
         * returns for a missing name.
         */
        private int yelpColumn;

        private int idColumn;

        private int pictureColumn;

        private int nameColumn;

        private int ratingColumn;

        private int categoryColumn;

        private int distanceColumn;

        private int latitudeColumn;

        private int longitudeColumn;

        private int priceRangeColumn;

        private int usedInTripColumn;

        private int cityAreaColumn;

        private int favoriteColumn;

        private int visitedColumn;

        private int tripColumn;

        private int municipalityColumn;

        private int pictureIdColumn;

        /**
         * Copied from app state at construction and passed to bindTextColumns for the city or area
         * text.
         */
        private final boolean yelpEnabled;

        public PoiCursorAdapter(final Cursor c) {
            super(c, 1);
            cacheColumnIndices(c);

            this.yelpEnabled = AppState.getState(PoiListFragment.this.getContext()).yelpEnabled;
        }

        private void cacheColumnIndices(final Cursor cursor) {
            // A null cursor leaves every index at its default of 0.
            if (cursor == null) {
                return;
            }
            this.idColumn = cursor.getColumnIndex("_id");
            this.municipalityColumn = cursor.getColumnIndex("ZA_ZMUNICIPALITY");
            this.pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
            this.nameColumn = cursor.getColumnIndex("ZA_ZNAME");
            this.ratingColumn = cursor.getColumnIndex("ZA_ZRATING");
            this.categoryColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
            this.distanceColumn = cursor.getColumnIndex("ZA_ZDISTANCE");
            this.latitudeColumn = cursor.getColumnIndex("ZA_ZLATITUDE");
            this.longitudeColumn = cursor.getColumnIndex("ZA_ZLONGITUDE");
            this.priceRangeColumn = cursor.getColumnIndex("ZA_ZPRICERANGE");
            this.usedInTripColumn = cursor.getColumnIndex("ZA_ZUSEDINTRIP");
            this.cityAreaColumn = cursor.getColumnIndex("ZCITYAREA_ZNAME");
            this.favoriteColumn = cursor.getColumnIndex("ZA_ZFAVORITE");
            this.visitedColumn = cursor.getColumnIndex("ZPOIVISIT_ZVISITED");
            this.tripColumn = cursor.getColumnIndex("ZPOIVISIT_ZTRIP");
            this.pictureIdColumn = cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
            this.yelpColumn = cursor.getColumnIndex("ZA_HAS_YELP");
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final LayoutInflater inflater =
                    (LayoutInflater) PoiListFragment.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 1010: row with a picture
            if (viewType == 1010) {
                final View view =
                        inflater.inflate(R.layout.guide_browser_list_activity_row_new, parent, false);
                return new PoiViewHolder(view);
            }
            final View view =
                    inflater.inflate(R.layout.guide_browser_list_activity_row_new_no_picture, parent, false);
            return new PoiViewHolder(view);

        }

        @Override
        public void bindCursorToHolder(final RecyclerView.ViewHolder rawHolder, final Cursor cursor, final int position) {
            getClass().getName();
            new EmptyHolder((byte) 0);
            final PoiCursorAdapter.PoiViewHolder holder = (PoiCursorAdapter.PoiViewHolder) rawHolder;
            // The row is read through getItem(position), not from the cursor parameter.
            holder.bind((Cursor) getItem(position));
        }

        protected void bindFooterViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        }

        @Override
        protected long extractItemId(final Cursor cursor) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public int getItemViewType(final int position) {
            // Rows with a non-blank picture value get type 1010 and the picture layout, and all
            // others get 1001. If reading the row throws, the error is logged and 1001 is used.
            try {
                final Cursor cursor = (Cursor) getItem(position);
                return CommonUtils.isBlank(cursor.getString(this.pictureColumn)) == false ? 1010 : 1001;
            } catch (final Exception e) {
                AppUtils.logThrowable(e, false);
            }
            return 1001;
        }

        @Override
        public Cursor swapCursor(final Cursor newCursor) {
            // Indices are cached again before the swap so bind reads the new cursor's columns, and
            // scrolling is set to pause compass updates during the change.
            cacheColumnIndices(newCursor);
            PoiListFragment.this.scrolling = true;

            return super.swapCursor(newCursor);
        }

        @Override
        public RecyclerView.ViewHolder createHeaderViewHolder(final ViewGroup parent) {
            // No header holder is created, which matches the empty header binding below.
            return null;
        }

        @Override
        public void bindHeaderViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // the list has no headers
        }

        /**
         * Holds one row's views along with the POI data needed later by a click and by heading
         * updates.
         */
        private final class PoiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public final TextView addressView;

            public TextView cityAreaView;

            /**
             * Latitude and longitude from the last bind, read by onHeadingChanged to aim the
             * compass.
             */
            public double latitude;

            public double longitude;

            public int poiId;

            public final TextView distanceView;

            public TextView favoriteView;

            public TextView inTripView;

            /**
             * Cursor position at bind time, passed to launchDetails on a click.
             */
            protected int position;

            public final PositionImageView photoView;

            public RatingTextView ratingView;

            private final CompassView compassView;

            private final View separatorView;

            public PriceIconTextView priceView;

            public final ViewGroup thumbContainer;

            public final TextView titleView;

            public final TextView visitedView;

            public PoiViewHolder(final View v) {
                super(v);
                // The tag lets onHeadingChanged recover this holder from a child view of the list.
                v.setTag(this);

                this.cityAreaView = (TextView) v.findViewById(R.id.cityAreaTV);
                this.separatorView = v.findViewById(R.id.separatorPointTV);
                this.distanceView = (TextView) v.findViewById(R.id.poiDistanceTV);
                this.titleView = (TextView) v.findViewById(R.id.poiTitleTV);
                this.ratingView = (RatingTextView) v.findViewById(R.id.poiRatingBarRB);
                this.addressView = (TextView) v.findViewById(R.id.poiAdressTV);
                this.priceView = (PriceIconTextView) v.findViewById(R.id.priceRangeIV);
                this.thumbContainer = (ViewGroup) v.findViewById(R.id.poiThumbRL);
                this.favoriteView = (TextView) v.findViewById(R.id.favoriteIV);
                this.inTripView = (TextView) v.findViewById(R.id.useInTripIV);
                this.photoView = (PositionImageView) v.findViewById(R.id.photoIV);

                // The thumbnail views may be absent, and then sizing is skipped. Otherwise both
                // get the screen height divided by the preference divisor, such as 480 pixels for
                // a 1920-pixel screen and a divisor of 4.
                if (this.photoView != null && this.thumbContainer != null) {
                    this.photoView.setVisibility(View.VISIBLE);
                    final int height =
                            AppPreferences.getInstance(v.getContext()).screenHeight
                                    / AppPreferences.getThumbnailHeightDivisor();
                    this.photoView.getLayoutParams().height = height;
                    this.thumbContainer.getLayoutParams().height = height;
                }

                this.visitedView = (TextView) v.findViewById(R.id.checkVisiteIV);

                // The compass is used without a null check here, so each row layout must provide
                // compassCV. It starts hidden until bind or a heading update shows it.
                this.compassView = (CompassView) v.findViewById(R.id.compassCV);
                this.compassView.setVisibility(View.INVISIBLE);

                v.setOnClickListener(this);
                this.itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
            }

            @Override
            public void onClick(final View v) {
                launchDetails(this.poiId, this.position);
            }

            public void bind(final Cursor cursor) {
                getClass().getName();
                new EmptyHolder();

                final int poiId = cursor.getInt(PoiCursorAdapter.this.idColumn);
                if (this.photoView != null) {
                    this.photoView.defaultText = PoiListFragment.this.subjectSymbol;
                }
                this.poiId = poiId;
                this.position = cursor.getPosition();
                this.distanceView.setVisibility(View.VISIBLE);

                final String name = cursor.getString(PoiCursorAdapter.this.nameColumn);
                // A row counts as visited this trip only when visited is 1 and its trip column
                // equals currentTripId. With visited 1, trip 7 and current trip 7 the mark shows;
                // with trip 5 it stays hidden.
                final int visited = cursor.getInt(PoiCursorAdapter.this.visitedColumn);
                boolean poiVisitedThisTrip = false;
                if (visited == 1) {
                    if (PoiListFragment.this.currentTripId == cursor
                            .getInt(PoiCursorAdapter.this.tripColumn)) {
                        poiVisitedThisTrip = true;
                    }
                }

                // Thumbnail loading is skipped when the row has no photo or thumbnail container.
                if (this.photoView != null && this.thumbContainer != null) {
                    this.thumbContainer.setVisibility(View.VISIBLE);
                    ImageLoader.load(this.photoView,
                            cursor.getString(PoiCursorAdapter.this.pictureColumn),
                            cursor.getInt(PoiCursorAdapter.this.pictureIdColumn));
                }

                this.visitedView.setVisibility(poiVisitedThisTrip ? View.VISIBLE : View.INVISIBLE);

                // Titre :
                this.titleView.setText(name);
                // Rating (étoiles!) :
                this.ratingView.setVisibility(View.VISIBLE);
                this.ratingView.setRating(cursor.getFloat(PoiCursorAdapter.this.ratingColumn));
                // Favori ou non :
                final float favorite = cursor.getFloat(PoiCursorAdapter.this.favoriteColumn);
                // Favorite is read as a float, and only exactly 1 shows the icon.
                if (favorite == 1) {
                    this.favoriteView.setVisibility(View.VISIBLE);
                } else {
                    this.favoriteView.setVisibility(View.INVISIBLE);
                }

                // Le POI est inclu dans un trajet?
                this.inTripView.setVisibility(cursor.getInt(PoiCursorAdapter.this.usedInTripColumn) == 1 ? View.VISIBLE
                        : View.INVISIBLE);

                // ** Category
                final String category = cursor.getString(PoiCursorAdapter.this.categoryColumn);
                // The category shows only when it is non-blank and more than one category exists;
                // with a categoryCount of 1 it is hidden even when set.
                final boolean visibility = !CommonUtils.isBlank(category) && PoiListFragment.this.categoryCount > 1;
                BrowserActions.setTextOrHide(this.addressView, category, visibility);

                // ** City/area
                final boolean hasCityAreaColumn =
                        BrowserActions.bindTextColumns(this.cityAreaView, PoiCursorAdapter.this.yelpEnabled, cursor,
                                PoiCursorAdapter.this.municipalityColumn, PoiCursorAdapter.this.cityAreaColumn);
                // The separator dot follows the result of bindTextColumns: it shows when that
                // returns true and is removed from the layout otherwise.
                if (hasCityAreaColumn) {
                    this.separatorView.setVisibility(View.VISIBLE);
                } else {
                    this.separatorView.setVisibility(View.GONE);
                }

                this.latitude = cursor.getDouble(PoiCursorAdapter.this.latitudeColumn);
                this.longitude = cursor.getDouble(PoiCursorAdapter.this.longitudeColumn);
                // A missing distance column gives an index of -1 and an empty label; otherwise the
                // stored arc-second value is converted to meters and then formatted.
                if (PoiCursorAdapter.this.distanceColumn != -1) {
                    final double distanceInArcSec =
                            cursor.getDouble(PoiCursorAdapter.this.distanceColumn);
                    // Distance :
                    this.distanceView.setText(GeoUtils.formatDistance(PoiListFragment.this.getContext(),
                            GeoUtils.arcToMeters(distanceInArcSec), PoiListFragment.this.tabletLayout));
                } else {
                    this.distanceView.setText("");
                }

                if (this.compassView != null) {
                    // The compass is aimed only in location mode, while the fragment is visible
                    // and both coordinates are non-zero, so a POI at latitude 0 keeps it hidden.
                    if (PoiListFragment.this.locationKnown && this.latitude != 0 && this.longitude != 0
                            && isVisible()) {
                        this.compassView.setNorthOrientation(PoiListFragment.this.getRelativeBearing(this.latitude,
                                this.longitude));
                        this.compassView.setVisibility(View.VISIBLE);
                    } else {
                        this.compassView.setVisibility(View.INVISIBLE);
                    }
                }
                // Prix :
                final int priceRangeAsInt = cursor.getInt(PoiCursorAdapter.this.priceRangeColumn);
                // A price range of 0 or below hides the icon, while a value of 3 shows a count of
                // 3.
                if (priceRangeAsInt > 0) {
                    this.priceView.setCount(priceRangeAsInt, false);
                    this.priceView.setVisibility(View.VISIBLE);
                } else {
                    this.priceView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
