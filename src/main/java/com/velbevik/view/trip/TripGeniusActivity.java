/*
 * Screen where the user sets up an automatic itinerary (trip dates, per-category visit intensity,
 * favorite handling, accommodation and starting point) and then launches the computation.
 * initServices wires the widgets, restores stored preferences, starts LoadTripDataTask to fill
 * dates and favorite flags, and starts loader 0, whose category cursor feeds
 * IntensityCursorAdapter. The launch button shows a cancellable wait dialog and runs launchTask on
 * a new thread. runGenius reads dateFragment, onlyFavorites and startLocation, then posts
 * finishTask back to the UI thread. onGeniusFinished dismisses the dialog and closes or redirects
 * unless ItineraryPlanner.cancelled was set by onNegative or onDismissed.
 */
package com.velbevik.view.trip;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.GuideLauncher;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.TripDao;
import com.velbevik.itinerary.ItineraryPlanner;
import com.velbevik.mode.BrowseSource;
import com.velbevik.model.CategoryQueries;
import com.velbevik.model.Poi;
import com.velbevik.model.Trip;
import com.velbevik.session.AppSession;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.SwitchButton;
import com.velbevik.view.component.calendar.TowDateFragment;
import com.velbevik.view.component.list.LinearListView;
import com.velbevik.view.fragment.dialog.CategoryPickerFragment;
import com.velbevik.view.fragment.dialog.PickerDialogFragment;
import com.velbevik.view.fragment.dialog.StartingPointDialog;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.map.PositionPickerDialog;
import com.velbevik.view.loader.CursorLoaderBase;
import com.velbevik.view.trip.dialog.AccommodationChoiceDialog;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public class TripGeniusActivity extends BaseMtripActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		View.OnClickListener, SwitchButton.CheckedChangeListener, CategoryPickerFragment.OnCategoryPickedListener,
		StartingPointDialog.StartingPointListener, PickerDialogFragment.ItemSelectionListener,
		PositionPickerDialog.OnPositionPickedListener {

	private Runnable launchTask;
	/**
	 * Filled by LoadTripDataTask and read by runGenius for arrival and departure millis; null
	 * after onDestroy.
	 */
	TowDateFragment dateFragment;
	private LinearListView categoriesList;

	/**
	 * Posted to the UI thread at the end of runGenius, even when planning threw.
	 */
	Runnable finishTask = new TripGeniusFirstRunnable(this);

	/**
	 * Set by LoadTripDataTask (stored preference AND hasItinerary) and by the only-favorites
	 * switch; runGenius turns it into include mode 2.
	 */
	boolean onlyFavorites;

	/**
	 * True when favorite spots exist; gates whether the only-favorites switch and its helper are
	 * enabled.
	 */
	boolean hasItinerary;

	private View separator;

	private View favSeparator;

	private View favoriteTypeLayout;

	TextView accommodationText;

	/**
	 * True when either of two AppState feature flags is set; decides whether the accommodation row
	 * is shown at all.
	 */
	boolean hasAccommodationFeature;

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (isFinishing()) {
			return;
		}
		// categoriesList is nulled in onDestroy, so a late load result is dropped.
		if (categoriesList != null) {
			if (data == null) {
				categoriesList.setAdapter(null);
			} else {
				categoriesList.setAdapter(new IntensityCursorAdapter(data));
			}
		}
	}

	/**
	 * Request and item codes exchanged with the selection dialogs and GuideLauncher;
	 * ON_MTRIP_EXPRESS serves both as a selection value and as the guide item opened.
	 */
	static final int ON_MTRIP_EXPRESS = 900000;
	static final int PEDESTRIAN_ROUTE = 900001;
	static final int ACCOMODATION_LAT_TAG = 1040;

	@Override
	public void onClick(View v) {

		// The dialog code is the same string resource ID that onNegative and onDismissed match to
		// flag cancellation, so closing this wait dialog cancels the run.
		if (v.getId() == R.id.launchBtn) {
			getApplicationContext();
			AnalyticsLogger.logUserAction("Genius start");
			AppNavigator.showInfoDialog(getSupportFragmentManager(), getString(R.string.Cancel),
					getString(R.string.Please_wait_while_the__mTrip_Genius__calculates_your_trip_itinerary),
					R.string.Please_wait_while_the__mTrip_Genius__calculates_your_trip_itinerary);
			// launchTask runs on a fresh thread so the UI stays responsive while the wait dialog
			// is shown.
			new Thread(launchTask).start();
		} else if (v.getId() == R.id.selectedStartingPointBtn) {
			StartingPointDialog.open(getSupportFragmentManager());
		}

	}

	@Override
	public final void onBackAction() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Loader 0 is the category loader started in initServices; nulling the view references
		// makes late callbacks see null and bail out.
		getSupportLoaderManager().destroyLoader(0);
		dateFragment = null;
		launchTask = null;
		categoriesList = null;
		separator = null;
		finishTask = null;
		favSeparator = null;
		favoriteTypeLayout = null;
		accommodationText = null;
		onlyFavoriteSwitch = null;
		onlyFavHelper = null;
		startingPointText = null;
		startLocation = null;
	}

	@Override
	public final void onNegative(int code, String requestTag, Object context) {
		super.onNegative(code, requestTag, context);
		switch (code) {
		case R.string.Please_wait_while_the__mTrip_Genius__calculates_your_trip_itinerary:
			// Cancellation is only a static flag; onGeniusFinished reads it after the work ends to
			// skip the success path.
			ItineraryPlanner.cancelled = true;
		default:
			break;
		}
	}

	@Override
	protected final void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		setContentView(R.layout.trip_genius_activity);
		AnalyticsLogger.logActivityView("Genius");
		launchTask = new TripGeniusSecondRunnable(this);

		separator = findViewById(R.id.separatorLL);
		favSeparator = findViewById(R.id.separatorLLFav);
		favoriteTypeLayout = findViewById(R.id.favoriteTypeLL);
		View button = findViewById(R.id.launchBtn);
		button.setOnClickListener(this);
		categoriesList = (LinearListView) findViewById(R.id.categoriesPrefLV);
		accommodationText = (TextView) findViewById(R.id.selectedAccommodationTV);
		dateFragment = (TowDateFragment) getSupportFragmentManager().findFragmentById(R.id.dateFragment);
		AppState state = AppState.getState(getApplicationContext());
		hasAccommodationFeature = (state.featureE || state.featureH);
		if (!hasAccommodationFeature) {
			hideAccommodation();
		} else {
			View selectedAccommodationBtn = findViewById(R.id.selectedAccommodationBtn);
			selectedAccommodationBtn.setOnClickListener(new TripGeniusClickListener(this));
		}
		// onlyFavorites still holds its field value here, because LoadTripDataTask is only started
		// further down; the switch handler toggles these views later.
		categoriesList.setVisibility(onlyFavorites ? View.GONE : View.VISIBLE);
		favSeparator.setVisibility(onlyFavorites ? View.GONE : View.VISIBLE);
		favoriteTypeLayout.setVisibility(onlyFavorites ? View.GONE : View.VISIBLE);
		SwitchButton favSwitch = (SwitchButton) findViewById(R.id.favoriteSB);
		// Both switches store 1 or 0 ints and default to on (1) when nothing was saved.
		favSwitch.setChecked(AppPreferences.getIntOr(getApplicationContext(), "U_DO_INCLUDE_FAVORITES",
				1) == 1 ? true : false);
		favSwitch.setOnCheckedChangeListener(this);
		SwitchButton regenerateSwitch = (SwitchButton) findViewById(R.id.overwriteVisitSB);
		regenerateSwitch.setChecked(AppPreferences.getIntOr(getApplicationContext(), "U_DO_REGENERATE",
				1) == 1 ? true : false);
		regenerateSwitch.setOnCheckedChangeListener(this);
		onlyFavoriteSwitch = (SwitchButton) findViewById(R.id.onlyUsedFavorite);
		onlyFavoriteSwitch.setOnCheckedChangeListener(this);
		onlyFavHelper = findViewById(R.id.helperOnlyUseFav);
		// the starting point of the days: StartingPointDialog picks it, the button shows the choice
		startingPointText = (TextView) findViewById(R.id.selectedStartingPointBtn);
		startingPointText.setOnClickListener(this);

		final TextView intensityText = (TextView)findViewById(R.id.visitIntensityValueTV);

		// Lower bound of the overall intensity scale, read from a string resource; 0.85 is kept if
		// the value doesn't parse.
		double tmp = 0.85;
		try {
			tmp = Double.valueOf(getString(R.string.mtrip_min_do_intensity));
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
		final double minIntensity = tmp;
		
		float tmpF = AppPreferences.getFloat(getApplicationContext()
		    		, "U_DO_INTENSITY", 1.0f);
		final SeekBar seek = (SeekBar) findViewById(R.id.visitIntensitySB);
		// Maps stored intensity to progress at 120 steps per unit above the minimum: for stored
		// 1.0 and minimum 0.85, (1.0 - 0.85) * 120 gives 18.
		seek.setProgress((int)((tmpF - minIntensity) * 120d));
		final int max = seek.getMax();
		setIntensityLabel(intensityText, seek.getProgress(), max);
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				// Inverse of the mapping above: progress 18 gives 0.85 + 18/120 = 1.0, saved only
				// when the drag ends.
				AppPreferences.setFloat(getApplicationContext(), "U_DO_INTENSITY",
						(float)((minIntensity + (progress / 120d))));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// NOTHING

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setIntensityLabel(intensityText, progress, max);
			}
		});
		// The task fills dates and favorite flags asynchronously, while the loader fills the
		// category list.
		new LoadTripDataTask(this).execute();
		getSupportLoaderManager().initLoader(0, null, this);

	}

	private static void setIntensityLabel(TextView intensityText, int progress, int max) {
		// Splits the bar into thirds: with a max of 120, progress up to 40 reads low, 41 to 80
		// middle and above 80 high.
		final int extreme = max / 3;
		if (progress <= extreme)
			intensityText.setText(R.string.low);
		else if (progress >= extreme && progress <= extreme * 2)
			intensityText.setText(R.string.middle);
		else
			intensityText.setText(R.string.high);
	}

	final void hideAccommodation() {
		// Called when the feature is off, or by LoadTripDataTask once an accommodation name is
		// known, and hides both the separator and the picker button.
		findViewById(R.id.separatorLLAccoTrue).setVisibility(View.GONE);
		findViewById(R.id.selectedAccommodationBtn).setVisibility(View.GONE);
	}

	@Override
	public final void onDismissed(int code) {
		super.onDismissed(code);
		switch (code) {
		case R.string.Please_wait_while_the__mTrip_Genius__calculates_your_trip_itinerary:
			// Same cancellation path as onNegative, so closing the wait dialog by any route stops
			// the success handling.
			ItineraryPlanner.cancelled = true;
		default:
			break;

		}
	}

	@Override
	public final void onCategoryPicked(int functionBWId, int functionWId, boolean isRelated) {
		// Opens a selection dialog for the picked pair of IDs; isRelated is not used.
		AppNavigator.showSelectionDialog(-1, functionBWId, functionWId,
				R.string.Private_Place, getSupportFragmentManager(), false);
	}

	@Override
	public final void onItemSelected(int code, int selection) {
		switch (code) {
		// Only the accommodation request code is handled; each selection value leads to a
		// different way of choosing an accommodation.
		case ACCOMODATION_LAT_TAG:
			switch (selection) {
			case ON_MTRIP_EXPRESS:
			case 12111111:
				// Favorites are checked off the UI thread. With none, a selection dialog for
				// ON_MTRIP_EXPRESS opens; otherwise that guide item opens directly.
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected final Boolean doInBackground(Void[] params) {
						return Poi.hasFavoriteSpots((BaseDao) TripDao.getInstance(getApplicationContext()));
					}

					@Override
					protected final void onPostExecute(Boolean hasFavorites) {
						super.onPostExecute(hasFavorites);
						if (!isFinishing()) {
							if (!hasFavorites) {
								AppNavigator.showSelectionDialog(-1,
										102, ON_MTRIP_EXPRESS,
										R.string.Private_Place, getSupportFragmentManager(), false);
							} else {
								GuideLauncher.openGuideItem(ON_MTRIP_EXPRESS, TripGeniusActivity.this, true,
										BrowseSource.ACCOMODATION_GENIUS);
							}

						}
					}
				}.execute();
				return;
			case 12111112:
				CategoryPickerFragment.open(getSupportFragmentManager(), ON_MTRIP_EXPRESS);
				return;
			case 12111113:
				GuideLauncher.openGuideItem(PEDESTRIAN_ROUTE, this, false, BrowseSource.ACCOMODATION_GENIUS);
				return;
			default:
				return;
			}
		default:
			return;
		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoaderBase(TripGeniusActivity.this) {
			@Override
			public Object loadInBackground() {
				// Rewinds the category cursor before handing it over, because
				// IntensityCursorAdapter walks it once in loadIntensities.
				return AppUtils.rewindCursor(CategoryQueries.queryGeniusCategories(TripDao
						.getInstance(getApplicationContext())));
			}
		};
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (categoriesList != null) {
			categoriesList.setAdapter(null);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (button == null) {
			return;
		}
		switch (button.getId()) {
		case R.id.onlyUsedFavorite:
			// Turning on only-favorites hides all category and favorite-type controls and stores
			// the choice under KY_IS_ONLY_FAV, which LoadTripDataTask reads on the next load.
			separator.setVisibility(isChecked ? View.GONE : View.VISIBLE);
			favSeparator.setVisibility(isChecked ? View.GONE : View.VISIBLE);
			favoriteTypeLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
			prefs.putBoolean("KY_IS_ONLY_FAV", isChecked);
			onlyFavorites = isChecked;
			categoriesList.setVisibility(isChecked ? View.GONE : View.VISIBLE);
			return;
		case R.id.favoriteSB:
			AppPreferences.setInt(getApplicationContext(), "U_DO_INCLUDE_FAVORITES",
					isChecked ? 1 : 0);
			return;
		case R.id.overwriteVisitSB:
			AppPreferences.setInt(getApplicationContext(), "U_DO_REGENERATE",
					isChecked ? 1 : 0);
			return;
		default:
			break;
		}
	}

	private final class IntensityCursorAdapter extends ResourceCursorAdapter {
		/**
		 * Caches each category's intensity under U_INTENSITY_ plus its ID, so bindView need not
		 * read preferences per row; entries come from loadIntensities and from finished drags.
		 */
		private final HashMap<String, Float> intensityMap = new HashMap<String, Float>();
		private int idColumn;
		private int nameColumn;

		IntensityCursorAdapter(Cursor cursor) {
			super(TripGeniusActivity.this.getApplicationContext(), R.layout.trip_genius_items, cursor,
					0);
			loadIntensities(cursor);
		}

		private void loadIntensities(Cursor cursor) {
			if (cursor == null) {
				return;
			}
			idColumn = cursor.getColumnIndex("ZCATEGORY_ZIDMTRIP");
			// Walks the remaining rows, defaulting missing preferences to 2.5, and leaves the
			// cursor past the last row; the adapter repositions it for each row it binds.
			boolean hasNext = false | cursor.moveToNext();
			while (hasNext) {
				String key = "U_INTENSITY_" + cursor.getInt(idColumn);
				float intensity = AppPreferences.getFloat(
						TripGeniusActivity.this.getApplicationContext(),
						key, 2.5f);
				intensityMap.put(key, intensity);
				hasNext = cursor.moveToNext();
			}
			nameColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
		}

		@Override
		public final View newView(Context context, Cursor cursor, ViewGroup parent) {
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.trip_genius_items, parent, false);
			final ItemHolder holder = new ItemHolder(view);
			holder.intensityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Progress runs at 24 steps per unit, so progress 48 saves 2.0 to both the
					// preferences and the cache, and recycled rows bind the new value.
					int progress = seekBar.getProgress();
					AppPreferences.setIntensity(getApplicationContext(), holder.categoryId,
							(float) (progress / 24d));
					intensityMap.put("U_INTENSITY_" + holder.categoryId,
							(float)(progress / 24d));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// NOTHING

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// NOTHING
				}
			});
			view.setTag(holder);
			return view;
		}

		@Override
		public final void bindView(View view, Context context, Cursor cursor) {
			ItemHolder holder = (ItemHolder) view.getTag();
			// categoryId is refreshed on every bind, so the drag listener created in newView
			// always writes to the category the row currently shows.
			holder.categoryId = cursor.getInt(idColumn);
			String name = cursor.getString(nameColumn);
			holder.nameView.setText(name);
			Float tmp = intensityMap.get("U_INTENSITY_" + holder.categoryId);
			float intensity = (tmp == null) ? 2.5f : tmp.floatValue();
			// The default 2.5 becomes progress 60.
			holder.intensityBar.setProgress((int) (intensity * 24d));
		}

		@Override
		public final void changeCursor(Cursor cursor) {
			// The cache is refilled before the cursor is handed over, so rows bound right after
			// see values for new categories.
			loadIntensities(cursor);
			super.changeCursor(cursor);
		}

		@Override
		public final Cursor swapCursor(Cursor newCursor) {
			loadIntensities(newCursor);
			return super.swapCursor(newCursor);
		}

		private final class ItemHolder {
			protected Integer categoryId;
			public final TextView nameView;
			public final SeekBar intensityBar;

			public ItemHolder(final View view) {
				nameView = (TextView) view.findViewById(R.id.itemName);
				intensityBar = (SeekBar) view.findViewById(R.id.itemSB);
			}
		}

	}

	@Override
	public final void onAccommodationSelected() {
		if (isFinishing()) {
			return;
		}
		// A null startLocation means runGenius passes no start point.
		startLocation = null; // clean from gps res
		if (startingPointText != null) {
			startingPointText.setText(R.string.Start_from_accommodation);
		}
	}

	@Override
	public final void onLocationPicked(Location location) {// local gps
		if (isFinishing()) {
			return;
		}
		// The device location is kept as is and turned into a GeoPoint in runGenius.
		startLocation = location;
		if (startingPointText != null) {
			startingPointText.setText(R.string.Start_from_current_location);
		}
	}

	private TextView startingPointText;

	View onlyFavHelper;

	SwitchButton onlyFavoriteSwitch;

	Location startLocation;

	@Override
	public final void onLocateOnMapRequested() {
		if (isFinishing()) {
			return;
		}
		startLocation = null; // clean from gps res
		if (startingPointText != null) {
			// The label stays blank until onPositionPicked reports a point.
			startingPointText.setText("");
		}
		PositionPickerDialog.showPositionPicker(getSupportFragmentManager());

	}

	@Override
	public final void onPositionPicked(double latitude, double longitude) {
		// Built from raw coordinates with a gps provider tag, so runGenius handles it like a
		// device fix.
		startLocation = new Location("gps");
		startLocation.setLatitude(latitude);
		startLocation.setLongitude(longitude);
		if (startingPointText != null) {
			startingPointText.setText(R.string.Start_from_custom_location);
		}

	}

	// runs on the UI thread once the itinerary computation is over
	static void onGeniusFinished(TripGeniusActivity activity) {
		if (activity.isFinishing()) {
			return;
		}
		BaseDialog.dismissLoading(activity.getSupportFragmentManager());
		// The loading dialog is dismissed either way; a cancelled run skips tracking and result
		// handling.
		if (ItineraryPlanner.cancelled) {
			return;
		}
		activity.getApplicationContext();
		new EventParamsBuilder().putString("item_category", "itinerary").putString("action", "genius");
		TrackingHelper.sendEvent("Itinerary", "create", "Genius", true, false, activity.getApplicationContext());
		// When the session browse source marks the accommodation flow, the source is cleared and
		// the itinerary screen opens instead of returning RESULT_OK.
		if (AppSession.getInstance().browseSource == BrowseSource.ACCOMODATION_GENIUS) {
			AppSession.getInstance().browseSource = null;
			AppNavigator.openTripItinerary((Context) activity, true);
			return;
		}
		activity.setResult(RESULT_OK);
		activity.finish();
	}

	// computes the itinerary on a background thread, then posts finishTask
	static void runGenius(TripGeniusActivity activity) {
		try {
			Context applicationContext = activity.getApplicationContext();
			TripDao dao = TripDao.getInstance(activity.getApplicationContext());
			long start = activity.dateFragment.getArrivalMillis();
			long end = activity.dateFragment.getDepartureMillis();
			// Only-favorites overrides the stored include setting with mode 2; otherwise the
			// stored 1 or 0 applies, defaulting to 1.
			int includeFavorites = activity.onlyFavorites ? 2
					: AppPreferences.getIntOr(activity.getApplicationContext(), "U_DO_INCLUDE_FAVORITES", 1);
			Location startLocation = activity.startLocation;
			org.mapsforge.core.model.GeoPoint startPoint = null;
			if (startLocation != null) {
				startPoint = new org.mapsforge.core.model.GeoPoint(startLocation);
			}
			// The planner instance is not kept; it receives the date range, favorite mode and
			// optional start point, and the trip state is refreshed afterward.
			new ItineraryPlanner(applicationContext, dao, start, end, includeFavorites, startPoint);
			Trip.refreshState(TripDao.getInstance(activity.getApplicationContext()), false);
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
		// This sits outside the try, so the UI side runs and the wait dialog closes even if
		// planning threw.
		activity.runOnUiThread(activity.finishTask);
	}

	static void showAccommodationChoice(TripGeniusActivity activity) {
		FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
		// The dialog's class name string serves as the fragment tag.
		new AccommodationChoiceDialog().show(supportFragmentManager, AccommodationChoiceDialog.class.toString());
	}
}
