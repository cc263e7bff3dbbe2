/*
 * Lists places that match the text typed into the search field. Each edit stores the text and
 * calls scheduleSearch, which reposts searchRunnable with a 700 ms delay, so only the last edit in
 * a burst runs. The runnable restarts loader 0 with the query under KY_SESSION. loadInBackground
 * loads the current trip id once, returns null for blank or hint text, and otherwise queries
 * LocatedCursorFactory. onLoadFinished swaps the cursor into PoiCursorAdapter, which rereads
 * column indexes for each new cursor and fills PoiViewHolder rows. The row, clean and add-place
 * listeners reach into this fragment through its package-visible fields.
 */
package com.velbevik.view.fragment.search;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.LocatedCursorFactory;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Trip;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.GeoUtils;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.browse.BrowserActions;
import com.velbevik.view.fragment.dialog.AddPoiDialogFragment;
import com.velbevik.view.fragment.dialog.CategoryPickerFragment;
import com.velbevik.view.fragment.tripshare.SubjectListDialog;
import com.velbevik.view.loader.CursorLoaderBase;

/**
 * Displays a fragment that lists the Places of Interest that match a user search query.
 */
public final class PoiListFragment extends MtripBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, CategoryPickerFragment.OnCategoryPickedListener, AddPoiDialogFragment.PoiDialogListener, SubjectListDialog.SubjectSelectionListener, SearchFragment.SearchRefreshable {

    /**
     * An inner class, so bindView reads the fragment's cityId, location and useMetric directly.
     * Column indexes are cached per cursor instead of being looked up for each row.
     */
    private final class PoiCursorAdapter extends ResourceCursorAdapter {

        /**
         * Each index holds -1 when the cursor lacks that column, and stays 0 until a non-null
         * cursor has been bound.
         */
        private int municipalityColumn;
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
        private int subjectIdColumn;
        private int poiIdColumn;
        private int favoriteColumn;
        private int visitedColumn;
        private int tripColumn;
        private int symbolColumn;
        private int yelpColumn;
        private int idColumn;
        private int pictureIdColumn;
        
        /**
         * Read once when the adapter is built and passed to BrowserActions for the city-area text.
         * Distances use the fragment's useMetric instead.
         */
        private final boolean metricEnabled;

        public PoiCursorAdapter() {
            // Starts with no cursor and flags 0, so the adapter neither requeries nor observes
            // content; new data only arrives through swapCursor.
            super(getActivity().getApplicationContext(), R.layout.more_search_poi_list_activity_row, null, 0);
            // With a null cursor this returns at once; the indexes are first set when a loaded
            // cursor is swapped in.
            bindColumns(null);
            metricEnabled = AppState.getState(getContext()).metricEnabled;        	
        }

        /**
         * Must run before super swaps the cursor, so that bindView uses indexes for the new
         * cursor. A null cursor or a gone activity keeps the previous indexes.
         */
        private void bindColumns(final Cursor cursor) {
            if (cursor == null || isActivityGone()) {
                return;
            }

            // Cursor.getColumnIndex returns -1 for a missing name. Only distanceColumn is checked
            // for that below; the others go straight to the getters.
            idColumn = cursor.getColumnIndex("_id");
            municipalityColumn = cursor.getColumnIndex("ZA_ZMUNICIPALITY");
            pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
            nameColumn = cursor.getColumnIndex("ZA_ZNAME");
            ratingColumn = cursor.getColumnIndex("ZA_ZRATING");
            categoryColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
            distanceColumn = cursor.getColumnIndex("ZA_ZDISTANCE");
            latitudeColumn = cursor.getColumnIndex("ZA_ZLATITUDE");
            longitudeColumn = cursor.getColumnIndex("ZA_ZLONGITUDE");
            priceRangeColumn = cursor.getColumnIndex("ZA_ZPRICERANGE");
            usedInTripColumn = cursor.getColumnIndex("ZA_ZUSEDINTRIP");
            cityAreaColumn = cursor.getColumnIndex("ZCITYAREA_ZNAME");
            subjectIdColumn = cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP");
            poiIdColumn = cursor.getColumnIndex("ZA_ZIDMTRIP");
            favoriteColumn = cursor.getColumnIndex("ZA_ZFAVORITE");
            visitedColumn = cursor.getColumnIndex("ZPOIVISIT_ZVISITED");
            tripColumn = cursor.getColumnIndex("ZPOIVISIT_ZTRIP");
            symbolColumn = cursor.getColumnIndex("ZSYMBOL");
            yelpColumn = cursor.getColumnIndex("ZA_HAS_YELP");
            pictureIdColumn = cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
        }

        @Override
        public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
            // Rows are inflated with the fragment's inflater and no parent; the context and parent
            // arguments are not used.
            View resultView = getInflater().inflate(R.layout.more_search_poi_list_activity_row, null, false);
            // The holder tag is what PoiItemClickListener reads back to find the tapped place.
            resultView.setTag(new PoiViewHolder(resultView));
            return resultView;
        }

        @Override
        public final void bindView(final View view, final Context context, final Cursor cursor) {
            // Views are recycled, so every visibility below is set in both branches; otherwise a
            // reused row could keep an icon from its last place.
            final PoiViewHolder tag = (PoiViewHolder) view.getTag();
            // The row's place id comes from the "_id" column, not from poiIdColumn.
            tag.poiId = cursor.getInt(idColumn);
            tag.distanceText.setVisibility(View.VISIBLE);
            String name = cursor.getString(nameColumn);
            // Marked visited only when the flag is 1 and the visit's trip matches cityId. With a
            // flag of 1 and trip 12, the icon shows when cityId is 12 and hides when cityId is 7.
            boolean isVisited = cursor.getInt(visitedColumn) == 1 && cityId == cursor.getInt(tripColumn);
            tag.subjectId = cursor.getInt(subjectIdColumn);
            // The fallback symbol is set before the image load starts.
            tag.photoView.defaultText = cursor.getString(symbolColumn);            
            ImageLoader.load(tag.photoView, cursor.getString(pictureColumn), cursor.getInt(pictureIdColumn));
            if (isVisited) {
                tag.visitedIcon.setVisibility(View.VISIBLE);
            } else {
                tag.visitedIcon.setVisibility(View.INVISIBLE);
            }

            /** Set the place name as the title text. */
            tag.titleText.setText(name);
            tag.ratingBar.setVisibility(View.VISIBLE);
            tag.ratingBar.setRating(cursor.getFloat(ratingColumn));
            
            // The favorite flag is read as a float and matched exactly against 1.
            if (cursor.getFloat(favoriteColumn) == 1f) {
                tag.favoriteIcon.setVisibility(View.VISIBLE);
            } else {
                tag.favoriteIcon.setVisibility(View.INVISIBLE);
            }
            /** Check if the POI is used in trip or not. */
            tag.useInTripIcon.setVisibility(cursor.getInt(usedInTripColumn) == 1 ? View.VISIBLE : View.INVISIBLE);
            
            tag.addressText.setText(cursor.getString(categoryColumn));
            BrowserActions.bindTextColumns(tag.cityAreaText, metricEnabled, cursor, municipalityColumn, cityAreaColumn);            
            
            // A precomputed distance column is preferred, converted from arc to meters. Without
            // it, the distance is computed from the row's coordinates; without a location, the
            // text is blanked.
            if (location != null && distanceColumn != -1) {   
                /** Use the distance column of the cursor. */
                tag.distanceText.setText(GeoUtils.formatDistance(context, GeoUtils.arcToMeters(cursor.getDouble(distanceColumn)), useMetric));
            } else if (location != null) {
                /** No distance column, compute it from the current location. */
                double longitude = cursor.getDouble(longitudeColumn);
                double latitude = cursor.getDouble(latitudeColumn);
                tag.distanceText.setText(GeoUtils.formatDistance(context, GeoUtils.distanceMeters(location.getLatitude(),location.getLongitude(), latitude, longitude), useMetric));
            } else {
                /** Location is not available, clear the distance text. */
                tag.distanceText.setText("");
            }

            // A positive range such as 3 shows three price icons. Zero or below hides the view,
            // but it still takes its space.
            int priceRange = cursor.getInt(priceRangeColumn);
            if (priceRange > 0) {
                tag.priceRangeView.setCount(priceRange, false);
                tag.priceRangeView.setVisibility(View.VISIBLE);
            } else {
                tag.priceRangeView.setVisibility(View.INVISIBLE);
            }  
        }
        
        /**
         * Does nothing once the activity is gone. Otherwise it rebinds the indexes, then lets
         * super replace the cursor, which also closes the old one.
         */
        @Override
        public final void changeCursor(Cursor cursor) {
            if (isActivityGone()) {
                return;
            }
            bindColumns(cursor);
            super.changeCursor(cursor);
        }

        /**
         * The loader callbacks use this path. The old cursor is returned unclosed, because the
         * loader that produced it owns it.
         */
        @Override
        public final Cursor swapCursor(final Cursor newCursor) {
            bindColumns(newCursor);
            return super.swapCursor(newCursor);
        }
    }

    
    
    
    /**
     * View holder for POI object.
     */
    final static class PoiViewHolder {
        /** The city area. */
        public TextView cityAreaText;
        
        /** Place distance text view. */
        public final TextView distanceText;
        
        /** Name text view. */
        public final TextView titleText;
        
        /** Place rating bar. */
        public RatingTextView ratingBar;
        
        /** Category text view. */
        public final TextView addressText;
    
        /** Price range icon. */
        public PriceIconTextView priceRangeView;
        
        /** Favorite icon. */
        public View favoriteIcon;
        
        /** Icon that indicate if the POI is in trip or not. */
        public View useInTripIcon;
        
        /** Image view. */
        public final PositionImageView photoView;
        
        /** Visited icon. */
        public final TextView visitedIcon;
        
        /** Forward icon. */
        public final TextView chevronText;
        
        /** Poi Id. */
        public int poiId;
        
        
        /**
         * Set in bindView from the subject column and passed to onPlaceSelected with poiId.
         */
        public int subjectId;
        
        /**
         * Views are looked up once per inflated row, so bindView does no findViewById calls.
         */
        public PoiViewHolder(final View poiView) {
            cityAreaText = ((TextView) poiView.findViewById(R.id.cityAreaTV));
            distanceText = (TextView) poiView.findViewById(R.id.poiDistanceTV);
            titleText = (TextView) poiView.findViewById(R.id.poiTitleTV);
            ratingBar = (RatingTextView) poiView.findViewById(R.id.poiRatingBarRB);
            addressText = (TextView) poiView.findViewById(R.id.poiAdressTV);
            priceRangeView = (PriceIconTextView) poiView.findViewById(R.id.priceRangeIV);
            favoriteIcon = poiView.findViewById(R.id.favoriteIV);
            useInTripIcon = poiView.findViewById(R.id.useInTripIV);
            photoView = (PositionImageView) poiView.findViewById(R.id.photoIV);
            visitedIcon = (TextView) poiView.findViewById(R.id.checkVisiteIV);
            chevronText = (TextView) poiView.findViewById(R.id.chevronTV);
        }
    }

    /**
     * LayoutInflater used for inflating views.
     */
    private LayoutInflater inflater;
    

    /**
     * Adapter used to populate the POI list with data.
     */
    private PoiCursorAdapter adapter;

    /**
     * Search query string.
     */
    String searchText;
    
    /**
     * Clean search query button.
     */
    private View cleanButton;

    /**
     * Search query input.
     */
    EditText searchEditText;

    /**
     * Progress bar for searching request.
     */
    View progressBar;

    /**
     * Distance unit flag passed to the distance formatting.
     */
    private boolean useMetric;

    /**
     * Current location.
     */
    private Location location;

    /**
     * Id of the current trip, used to mark visited places.
     */
    private int cityId = -3;

    /**
     * Whether the current trip id was loaded.
     */
    private boolean cityLoaded = false;
    
    
    /**
     * Holds the adapter and both footers, and is set to null in onDestroy.
     */
    private ListView poiList;
    
    /**
     * The same key carries the query in the fragment arguments and in the loader bundle; the
     * loader reads it back through getSessionKey.
     */
    private static final String KY_SESSION = "facebook-session";
    
    /**
     * Bound to the looper of the thread that creates the fragment, where searchRunnable later
     * runs.
     */
    private Handler handler = new Handler();
    
    /**
     * Reads searchText when it runs, not when it was posted, so the latest query wins.
     */
    private Runnable searchRunnable = new Runnable() {

        @Override
        public final void run() {
            if (isActivityGone()) {
                return;
            }
            final Bundle bundle = new Bundle();
            bundle.putString(KY_SESSION, searchText);
            // Restarting loader 0 drops any load in progress for that id and starts a new one with
            // this bundle.
            getLoaderManager().restartLoader(0, bundle, PoiListFragment.this);
        }
    };
    
    /**
     * Always added to the list; its inner container stays hidden here.
     */
    private View streetFooter;
    
    /**
     * Added only in map mode; updateFooters shows its inner container when there are no results.
     */
    private View poiFooter;
    
    /**
     * Comes from the "KY_MAP_MODE" argument, which newInstance always sets to true; without
     * arguments it stays false.
     */
    private boolean mapMode;
    
    
    /**
     * Lets the loader read the query back from its bundle with the same key.
     */
    public static String getSessionKey() {
    	return KY_SESSION;
    }
    
    /**
     * The query and the flag travel as arguments, so onCreate can restore them when the system
     * re-creates the fragment.
     */
    public static PoiListFragment newInstance(String query) {
    	PoiListFragment instance = new PoiListFragment();
    	Bundle b = new Bundle();
    	b.putString(KY_SESSION, query);
    	b.putBoolean("KY_MAP_MODE", true);
    	instance.setArguments(b);
    	return instance;
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Bundle bd = getArguments();
    	// With no arguments, searchText stays null and mapMode stays false.
    	if (bd != null) {
    		searchText = bd.getString(KY_SESSION);
    		mapMode = bd.getBoolean("KY_MAP_MODE");
    	}
    }
    
    @Override
    public final void onDestroy() {
    	super.onDestroy();
    	// The loader is destroyed and the fields cleared. Setting handler and searchRunnable to
    	// null makes any later scheduleSearch call do nothing.
    	getLoaderManager().destroyLoader(0);
    	inflater = null;
    	adapter = null;
    	searchText = null;
    	poiList = null;
    	location = null;
    	handler = null;
    	streetFooter = null;
    	poiFooter = null;
    	searchRunnable	= null;
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_poi_fragment_new, container, false);
    }
    
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Passed unchanged as the unit flag of GeoUtils.formatDistance in bindView.
        useMetric = AppPreferences.usesMilesUnit(getContext());
        progressBar = view.findViewById(R.id.waitingPB);
        searchEditText = (EditText) view.findViewById(R.id.searchEditText);
        cleanButton = view.findViewById(R.id.cleanITV);
        cleanButton.setOnClickListener(new CleanClickListener(this));
        // Hidden until the text watcher sees non-blank input.
        cleanButton.setVisibility(View.GONE);
        // Registered before the restored query is set below, so setting that query triggers a
        // search through onTextChanged.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (progressBar != null) {	
                	progressBar.setVisibility(View.VISIBLE);
                }
                
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            	// Stops edits arriving after the activity is gone from touching views or
            	// scheduling loads.
            	if (isActivityGone()) {
                    return;
                }
            	boolean blank = CommonUtils.isBlankChars(s);
            	if (cleanButton != null) {
            		// Blank input leaves the clean button INVISIBLE, not GONE, so it keeps its
            		// space.
            		cleanButton.setVisibility(blank ? View.INVISIBLE : View.VISIBLE);
                }
            	
            	searchText = s.toString();
            	scheduleSearch(searchText);
            }

            @Override
            public final void afterTextChanged(Editable s) {
            	if (progressBar != null) {	
            		progressBar.setVisibility(View.INVISIBLE);
            	}
            }
        });
        // setText fires the watcher, which schedules a search for the restored query.
        if (!AppUtils.isBlank(searchText)) {
            searchEditText.setText(searchText);
        }
        
        poiList = (ListView) view.findViewById(R.id.poinOfInterestLV);
        poiList.setOnItemClickListener(new PoiItemClickListener(this));
     
        // Inflated against the list but not attached, so the list's layout params apply when each
        // footer is added.
        poiFooter = getInflater().inflate(R.layout.more_search_poi_list_activity_footer_view, poiList, false);
    	streetFooter = getInflater().inflate(R.layout.more_search_street_list_activity_footer_view, poiList, false);
    	
    	// Footers are added before setAdapter below, an order ListView requires on older platform
    	// versions.
    	if (mapMode) {
        	poiList.addFooterView(poiFooter);
        }
    	poiList.addFooterView(streetFooter);
    	// Both inner containers start hidden; updateFooters later shows only the POI one, and only
    	// in map mode.
    	streetFooter.findViewById(R.id.hackFooterToHideLL).setVisibility(View.GONE);
    	poiFooter.findViewById(R.id.hackFooterToHideLL).setVisibility(View.GONE);
    	(poiFooter.findViewById(R.id.searchAddPoiBtn)).setOnClickListener(new AddPoiClickListener(this));        
      
    	// Built here and not earlier, since its constructor needs the activity and the fragment's
    	// context.
    	adapter = new PoiCursorAdapter();
    	poiList.setAdapter(adapter);

       // Only the page the user can see takes focus.
       if (getUserVisibleHint()) {
    	   AppHelper.focusEditText(searchEditText);
       }
    }
    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	AnalyticsLogger.logActivityView("Search POI");    	
    }
    
    /**
     * Debounces the search. Typing "caf" then "cafe" within 700 ms removes the first post, so a
     * single load runs, for "cafe".
     */
    public final void scheduleSearch(String search) {
        if (isActivityGone()) {
            return;
        }
        searchText = search;
        if (handler != null && searchRunnable != null) {
        	handler.removeCallbacks(searchRunnable);
        	handler.postDelayed(searchRunnable, 700);
        }        
    }
    
    /**
     * Created lazily from the activity's system service and kept until onDestroy clears it.
     */
    public final LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return inflater;
    }

    @Override
    public final void onSubjectSelected(int subjectId) {
        // Picking a subject opens the category picker, whose result arrives in onCategoryPicked.
        CategoryPickerFragment.open(getChildFragmentManager(), subjectId);
    }

    @Override
    public final void onCategoryPicked(int subjectId,int categoryId, boolean isPrimary) {
        AppNavigator.showSelectionDialog(-1, subjectId,categoryId, -1, getChildFragmentManager(), false);
    }
    
    /**
     * The search pager calls this when its data changes. It only refocuses the input and does not
     * reload.
     */
    @Override
    public final void refreshList() {
        if (isActivityGone()) {
            return;
        }
        AppHelper.focusEditText(searchEditText);
    }

	@Override
	public final Loader<Cursor> onCreateLoader(int id, final Bundle args) {
		// The id is ignored. The bundle captured here is the one restartLoader passed in.
		return new CursorLoaderBase(getActivity()) {

            @Override
            protected final void onStartLoading() {
                super.onStartLoading();
            }
            
			@Override
            public final Cursor loadInBackground() {
                // The current trip id is read once per fragment, on the loader thread, before
                // bindView compares visits against it.
                if (!cityLoaded) {
                    final TripDao tripDao = TripDao.getInstance(PoiListFragment.this.getContext());                    
                    cityId =  Trip.getCurrent(tripDao).rowId;
                    cityLoaded = true;
                }

                final String text = args.getString(getSessionKey());
                
                // Blank text, or text equal to the search hint, gives a null cursor and so an
                // empty list.
                if (AppUtils.isBlank(text)  || text.equalsIgnoreCase(getString(R.string.Search_Poi_or_street_by_name))) {
                    return null;
                }
                
                
                final LocatedCursorFactory poisCursorProvider = new LocatedCursorFactory(location);
                // The current location and the query are passed to the factory; the other
                // positional arguments are fixed.
                final Cursor cursor =  poisCursorProvider.query(null, -1, null, null,
                			null, TripDao.getInstance(PoiListFragment.this.getContext()), 0, text,
                			1, null, -1, null, null, -1, false);               
                
                // The result is rewound before the adapter starts reading rows from it.
                return CommonUtils.rewindCursor(cursor);
            }
        };
	}
	
	@Override
	public final void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
		// Swapping leaves the previous cursor open for the loader to release. The list is then
		// given the adapter again, and the footers are refreshed from the new count.
		adapter.swapCursor(cursor);
        poiList.setAdapter(adapter);
        updateFooters();
	}

	@Override
	public final void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor.
		adapter.swapCursor(null);
        updateFooters();
	}
	
	/**
	 * Hides the progress bar. In map mode, the POI footer's container is shown only when the
	 * adapter is null or empty: a count of 0 shows it and 5 hides it.
	 */
	private void updateFooters() {
		/** hide progress bar */
		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
		}		
		
		if (mapMode) {
			poiFooter.findViewById(R.id.hackFooterToHideLL).setVisibility(adapter == null || adapter.getCount() <= 0 ? View.VISIBLE : View.GONE);
			streetFooter.findViewById(R.id.hackFooterToHideLL).setVisibility(View.GONE);
		}
	}

	@Override
	public final void onPoiAdded(int newPoiId, boolean isPoiFromSearch) {
		// Runs the current query again through the debounce so the new place can appear.
		scheduleSearch(searchText);		
	}
	
	@Override
    public final void onPoiDeleted() {
       // Runs the current query again so the deleted place drops out of the list.
       scheduleSearch(searchText);
    }
}
