/*
 * Base fragment that loads a cursor of airports in the background, shows it in a sticky-header
 * recycler grid and keeps a compass on each visible row pointing towards its airport. The loader's
 * query takes its anchor from the subclass's getAnchor and its map bounds from the parent
 * Listener; onLoadFinished installs a new AirportCursorAdapter, whose RowHolder binds each row.
 * The scrollIdle flag is shared by the scroll listener, onLoadFinished, swapCursor,
 * onHeadingChanged, isAttached and scrollToRowId: heading updates and programmatic scrolling run
 * only while it is false. lastLocation, set through onLocationResult, and mapModel, set during
 * loading, both gate the compass.
 */
package com.velbevik.view.fragment.airport2;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.ListCursorQuery;
import com.velbevik.dao.TripDao;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.osm.views.overlay.CompassView;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.view.adapter.decorator.UtilsRecyclerView;
import com.velbevik.view.component.ImageCallBack;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.component.sections.SectionedCursorAdapter;
import com.velbevik.view.fragment.LocationTrackingFragment;
import com.velbevik.view.fragment.browse.BrowserActions;
import com.velbevik.view.loader.CursorLoaderBase;

public abstract class AirportListFragment extends LocationTrackingFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Subject the loader queries; AirportFragment sets it from its arguments in onViewCreated.
     */
    protected int subjectId;
    private String subjectSymbol;
    private StickyListHeadersRecyclerGridView recyclerView;
    // set while the list scrolls or its data is swapped; compass updates wait until it clears
    private boolean scrollIdle = true;
    // row id -> adapter position
    private SparseIntArray positionCache = new SparseIntArray();
    /**
     * Parent's map bounds, captured on the loader thread at each load; compass drawing needs the
     * last location to lie inside them.
     */
    private BoundingBox mapModel;
    private Location lastLocation;
    /**
     * Copied from isLocationEnabled when the activity is created; rows draw a compass in bind only
     * when it is true.
     */
    private boolean showDistance;

    public abstract boolean isLocationEnabled();

    /**
     * Called from a row click with the clicked row's id and cursor position.
     */
    abstract void onPositionChanged(int rowId, int position);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_view_layout, container, false);

        recyclerView = (StickyListHeadersRecyclerGridView) view.findViewById(R.id.recyclerViewList);
        UtilsRecyclerView.setupList(recyclerView, getContext(), true, 2);

        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // True while dragging or settling and false once the list stops; see the field
                // comment for the other places that write it.
                scrollIdle = newState != RecyclerView.SCROLL_STATE_IDLE;
            }
        };
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showDistance = isLocationEnabled();
        // Loader id 0 is the only one used here; onDestroy destroys the same id.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public final void onLocationResult(int zoomLevel, int toPos, Location location) {
        super.onLocationResult(zoomLevel, toPos, location);
        // Kept for bearings; it may be null, in which case bearingTo returns 0 and bind hides the
        // compass.
        lastLocation = location;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the loader and adapter and drops references; positionCache becomes null, which
        // scrollToRowId checks before use.
        getLoaderManager().destroyLoader(0);
        if (recyclerView != null) {
            recyclerView.clearAdapter();
        }
        recyclerView = null;
        subjectSymbol = null;
        mapModel = null;
        lastLocation = null;
        if (positionCache != null) {
            positionCache.clear();
            positionCache = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Fallback symbol for rows whose own ZSYMBOL column is blank.
        subjectSymbol = args != null ? args.getString("SUBJECT_SYMBOLE") : null;
    }

    @Override
    public final void onHeadingChanged(float heading) {
        // Runs only while scrollIdle is false, location is enabled (so isAttached is false) and
        // the fragment is visible.
        if (!scrollIdle && isVisible() && !isAttached()) {
            if (mapModel != null && lastLocation != null
                    && mapModel.containsLocation(lastLocation)) {
                int firstPos = recyclerView.getFirstVisiblePosition();
                int lastPos = recyclerView.getLastVisiblePosition();
                // Widens the range by one row when another child view exists past lastPos.
                // Example: first 0, last 3, 5 children: 4 < 5, so positions 0 to 4 map to child
                // indexes 0 to 4.
                if (lastPos + 1 < recyclerView.getChildCount()) {
                    lastPos += 1;
                }

                for (int position = firstPos; position <= lastPos; position++) {
                    int childPosition = position - firstPos;
                    // Rechecked on each row because a scroll, data swap or hide can happen
                    // mid-loop; the child-count bound keeps getChildAt in range.
                    if (childPosition >= recyclerView.getChildCount() || scrollIdle
                            || !isVisible() || isAttached()) {
                        return;
                    }

                    View itemView = recyclerView.getChildAt(childPosition);
                    Object tag = itemView.getTag();
                    // Each row view carries its RowHolder as tag, set in the RowHolder
                    // constructor, which gives access to the row's coordinates and compass.
                    if (tag instanceof AirportCursorAdapter.RowHolder) {
                        AirportCursorAdapter.RowHolder holder = (AirportCursorAdapter.RowHolder) tag;
                        if (holder.compassView != null) {
                            // Rows without a valid coordinate hide the compass rather than show a
                            // bearing.
                            if (GeoUtils.isValidCoordinate(holder.latitude, holder.longitude)) {
                                holder.compassView.setNorthOrientation(
                                        relativeBearingTo(holder.latitude, holder.longitude, heading));
                                holder.compassView.setVisibility(View.VISIBLE);
                            } else {
                                holder.compassView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final boolean isAttached() {
        // True, so heading updates are skipped, whenever location is disabled or scrollIdle is
        // set.
        return !isLocationEnabled() || scrollIdle;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoaderBase(getActivity()) {
            @Override
            public Cursor loadInBackground() {
                return loadCursor();
            }

            private Cursor loadCursor() {
                try {
                    // Refreshed at each load; null without a Listener parent, which makes bind and
                    // onHeadingChanged hide or skip the compass.
                    mapModel = getParentFragment() instanceof AirportFragment.Listener ?
                            ((AirportFragment.Listener) getParentFragment()).getMapModel() : null;
                    // Queries through the subclass's anchor with this subject id and the TripDao
                    // instance, then rewinds the cursor. Any exception thrown here, including one
                    // from a null anchor, is logged and the load yields null.
                    return AppUtils.rewindCursor(getAnchor().query(null, subjectId, "name", null,
                            null, TripDao.getInstance(AirportListFragment.this.getContext()),
                            -1, null, 1,
                            null, -1, null, null,
                            -1, false));
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
                return null;
            }
        };
    }

    protected abstract ListCursorQuery getAnchor();


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (!isDetached() && recyclerView != null) {
            // A fresh adapter per load; clearing scrollIdle afterwards enables heading updates and
            // scrollToRowId.
            recyclerView.setAdapter(new AirportCursorAdapter(data));

            scrollIdle = false;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (!isDetached() && recyclerView != null) {
            // Detaches the adapter so the list no longer reads the reset cursor.
            recyclerView.setAdapter(null);
        }
    }

    /** Bearing in degrees from the last known location to the point; 0 without a location. */
    final float bearingTo(double latitude, double longitude) {
        if (lastLocation == null) return 0f;
        // Copy of the last location with only the coordinates replaced, so Location.bearingTo
        // measures from the device to the airport in degrees east of true north.
        Location target = new Location(lastLocation);
        target.setLatitude(latitude);
        target.setLongitude(longitude);
        return lastLocation.bearingTo(target);
    }

    /** The bearing to the point relative to the heading the device points at. */
    final float relativeBearingTo(double latitude, double longitude, float heading) {
        // Example: bearing 90 and heading 30 give 60, the angle between where the device points
        // and the airport.
        return bearingTo(latitude, longitude) - heading;
    }

    public final void scrollToRowId(int RowId) {
        try {
            // Skipped while the list scrolls, after data was just swapped, and after onDestroy.
            if (recyclerView == null || scrollIdle || positionCache == null) {
                return;
            }
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                AirportCursorAdapter mAdapter = (AirportCursorAdapter) adapter;
                // Stores the row id as the highlighted one; bind highlights only a positive id, so
                // a value of 0 or less clears every highlight on the redraw below.
                mAdapter.isHeaderPosition(RowId);
                if (RowId <= 0) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                // cached position first, then walk the cursor and fill the cache
                Integer postID = positionCache.get(RowId, -500);
                // -500 is the miss marker for positionCache.
                if (postID != -500) {
                    recyclerView.scrollToPositionAtTop(postID);
                    adapter.notifyDataSetChanged();
                    return;
                }

                Cursor mCursor = mAdapter.getCursor();
                if (mCursor != null) {
                    // Walks from before the first row; every id seen is cached with its first
                    // position, so later lookups for rows before the target hit the cache. The
                    // walk stops when the target is found, when the cursor ends or when scrollIdle
                    // becomes true.
                    mCursor.moveToPosition(-1);
                    while (!scrollIdle && mCursor.moveToNext()) {
                        int itemId = mCursor.getInt(mCursor.getColumnIndex("_id"));
                        int pos = mCursor.getPosition();
                        if (positionCache.get(itemId, -500) == -500) {
                            positionCache.put(itemId, pos);
                        }
                        if (RowId == itemId) {
                            recyclerView.scrollToPositionAtTop(pos);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    /**
     * Binds the loaded cursor to rows of a single view type, 1001; header creation returns null
     * and every item id is 0.
     */
    final class AirportCursorAdapter extends SectionedCursorAdapter<RecyclerView.ViewHolder> {
        /**
         * Read once from app state when the adapter is created and passed to bindTextColumns for
         * each row.
         */
        private final boolean showMunicipality;

        private int idColumn2, pictureColumn, nameColumn, categoryNameColumn, distanceColumn;
        private int municipalityColumn, cityAreaColumn, latitudeColumn, longitudeColumn;
        private int symbolColumn, pictureIdColumn;

        /**
         * Row id of the highlighted row; -1, or any value of 0 or less, highlights nothing.
         */
        private int selectedPosition = -1;

        public AirportCursorAdapter(Cursor c) {
            super(c, 1);
            bindColumns(c);
            showMunicipality = AppState.getState(AirportListFragment.this.getContext()).showMunicipality;
        }

        /**
         * Column indexes are looked up by name once per cursor; Cursor.getColumnIndex gives -1 for
         * an absent column. A null cursor keeps the previous indexes.
         */
        private void bindColumns(Cursor c) {
            if (c == null) return;

            idColumn2 = c.getColumnIndex("_id");

            municipalityColumn = c.getColumnIndex("ZA_ZMUNICIPALITY");
            pictureColumn = c.getColumnIndex("ZA_ZPICTURE");
            nameColumn = c.getColumnIndex("ZA_ZNAME");
            categoryNameColumn = c.getColumnIndex("ZCATEGORY_ZNAME");
            distanceColumn = c.getColumnIndex("ZA_ZDISTANCE");
            latitudeColumn = c.getColumnIndex("ZA_ZLATITUDE");
            longitudeColumn = c.getColumnIndex("ZA_ZLONGITUDE");
            cityAreaColumn = c.getColumnIndex("ZCITYAREA_ZNAME");

            pictureIdColumn = c.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
            symbolColumn = c.getColumnIndex("ZSYMBOL");
        }

        /**
         * Only records rowId as the row to highlight on the next bind.
         */
        public void isHeaderPosition(int rowId) {
            selectedPosition = rowId;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) AirportListFragment.this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.guide_browser_list_airport_row, parent, false);
            return new RowHolder(view);
        }

        @Override
        public void bindCursorToHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
            getClass().getName();
            new EmptyHolder((byte) 0);
            ((RowHolder) holder).bind((Cursor) getItem(position));
        }

        @Override
        public Cursor swapCursor(Cursor newCursor) {
            // Indexes are refreshed before the superclass swaps, so rows bound afterwards read the
            // new cursor's columns; setting scrollIdle pauses heading updates and scrollToRowId
            // until the next onLoadFinished.
            bindColumns(newCursor);
            scrollIdle = true;
            return super.swapCursor(newCursor);
        }

        @Override
        public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
            return null;
        }

        @Override
        public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        protected long extractItemId(Cursor newCursor) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return 1001;
        }

        /**
         * Holds one row's views plus the airport's id, cursor position and coordinates, which
         * onHeadingChanged reads through the view tag.
         */
        private final class RowHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {
            public final TextView titleText;
            public final TextView cityAreaText;
            public final TextView distanceText;
            public final TextView addressText;
            public final PositionImageView photoView;
            public final ViewGroup thumbContainer;
            private final CompassView compassView;
            public double latitude, longitude;
            public int airportId;
            protected int position;

            public RowHolder(View view) {
                super(view);

                // onHeadingChanged finds this holder from the child view through this tag.
                view.setTag(this);

                cityAreaText = (TextView) view.findViewById(R.id.cityAreaTV);
                distanceText = (TextView) view.findViewById(R.id.poiDistanceTV);
                titleText = (TextView) view.findViewById(R.id.poiTitleTV);
                addressText = (TextView) view.findViewById(R.id.poiAdressTV);
                TextViewCompat.setAutoSizeTextTypeWithDefaults(titleText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                TextViewCompat.setAutoSizeTextTypeWithDefaults(cityAreaText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                TextViewCompat.setAutoSizeTextTypeWithDefaults(addressText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                thumbContainer = (ViewGroup) view.findViewById(R.id.poiThumbRL);
                photoView = (PositionImageView) view.findViewById(R.id.photoIV);
                if (photoView != null && thumbContainer != null) {
                    photoView.setVisibility(View.VISIBLE);
                    photoView.setImageCallBack(new ImageCallBack() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public boolean onFailure() {
                            return false;
                        }
                    });
                }
                compassView = (CompassView) view.findViewById(R.id.compassCV);
                // Hidden until bind confirms nonzero coordinates and a location inside the map
                // bounds.
                compassView.setVisibility(View.INVISIBLE);

                view.setOnClickListener(this);
                itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
            }

            /**
             * Highlights this row, reports it to the fragment, then rebinds every row so the
             * previous highlight is cleared.
             */
            @Override
            public void onClick(View v) {
                selectedPosition = airportId;
                onPositionChanged(airportId, position);
                notifyDataSetChanged();
            }

            public final void bind(Cursor cursor) {
                getClass().getName();
                new EmptyHolder();

                int rowId = cursor.getInt(idColumn2);

                if (photoView != null) {
                    // Fallback text for the photo view: the row's symbol, or the fragment's
                    // subject symbol when that is blank.
                    photoView.defaultText = cursor.getString(symbolColumn);
                    if (CommonUtils.isBlank(photoView.defaultText)) photoView.defaultText = subjectSymbol;
                }

                airportId = rowId;
                position = cursor.getPosition();
                distanceText.setVisibility(View.VISIBLE);

                String name = cursor.getString(nameColumn);

                if (photoView != null && thumbContainer != null) {
                    thumbContainer.setVisibility(View.VISIBLE);
                    String picture = cursor.getString(pictureColumn);
                    // A blank picture clears the image so a recycled row does not keep the
                    // previous airport's picture.
                    if (CommonUtils.isBlank(picture)) {
                        photoView.setImageBitmap(null);
                    } else {
                        ImageLoader.load(photoView, picture, cursor.getInt(pictureIdColumn));
                    }
                }
                titleText.setText(name);

                String categoryName = cursor.getString(categoryNameColumn);
                boolean empty = CommonUtils.isBlank(categoryName);
                BrowserActions.setTextOrHide(addressText, categoryName, !empty);

                BrowserActions.bindTextColumns(cityAreaText, showMunicipality, cursor, municipalityColumn, cityAreaColumn);

                latitude = cursor.getDouble(latitudeColumn);
                longitude = cursor.getDouble(longitudeColumn);

                distanceText.setText("");
                if (compassView != null) {
                    // The compass is shown only when distance is enabled, both coordinates are
                    // nonzero, the fragment is visible and the last location lies inside the map
                    // bounds; it starts at the absolute bearing, and onHeadingChanged later
                    // subtracts the device heading.
                    if (showDistance && latitude != 0d && longitude != 0d && isVisible() && mapModel != null && lastLocation != null
                            && mapModel.containsLocation(lastLocation)) {
                        compassView.setNorthOrientation(bearingTo(latitude, longitude));
                        compassView.setVisibility(View.VISIBLE);
                    } else {
                        compassView.setVisibility(View.INVISIBLE);
                    }
                }
                // Highlights only a positive selected id matching this row; otherwise the
                // background is reset, since recycled views may carry an old highlight.
                if (selectedPosition > 0 && selectedPosition == rowId) {
                    itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection_selected);
                } else {
                    itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
                }
            }

        }
    }
}
