/*
 * Shows one page of a trip as a sticky-header list and drives the menus and dialogs that change
 * it. onActivityCreated starts LoadTripDataTask, which calls the subclass's loadCursors off the
 * main thread. On the main thread it builds the adapter from the first cursor, shows or hides the
 * footer from the second, and chooses between the empty view and the boom menu from the third.
 * Menu buttons, empty-view rows and dialog callbacks go through handleMenuAction or
 * onTravelSelected. These first record the chosen guide in the background, then open a picker or
 * screen. The host holding the trip is the parent fragment or activity found by getTripFragment,
 * and most actions end by reloading it or running LoadTripDataTask again.
 */
package com.velbevik.view.fragment.trip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.MapPoiHelper;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.GuideState;
import com.velbevik.action.CityDownloader;
import com.velbevik.action.GuideLauncher;
import com.velbevik.mode.BrowseSource;
import com.velbevik.mode.ContextType;
import com.velbevik.mode.OpeningPeriod;
import com.velbevik.model.GuideQueries;
import com.velbevik.model.PeriodTypeQueries;
import com.velbevik.model.Poi;
import com.velbevik.model.Trip;
import com.velbevik.model.Visit;
import com.velbevik.model.travel.ItemFlags;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.FontManager;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.ActivityCallback;
import com.velbevik.view.ActivityCallbacks;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.adapter.decorator.StickyHeaderAdapter;
import com.velbevik.view.adapter.decorator.StickyHeaderOffsetDecoration;
import com.velbevik.view.adapter.decorator.UtilsRecyclerView;
import com.velbevik.view.component.list.CursorRecyclerAdapter;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.dialog.AddPoiDialogFragment;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.CategoryPickerFragment;
import com.velbevik.view.fragment.dialog.DateRangeDialog;
import com.velbevik.view.fragment.dialog.PickerDialogFragment;
import com.velbevik.view.fragment.dialog.StartPlanningDialog;
import com.velbevik.view.fragment.poi.detail.Refreshable;
import com.velbevik.view.fragment.review.ReviewWriteDialog;
import com.velbevik.view.fragment.travel.TravelPickerDialog;
import com.velbevik.view.trip.TripActivity;
import com.velbevik.view.trip.dialog.CityAreaDialog;
import com.velbevik.view.trip.dialog.PoiActionDialog;
import com.velbevik.view.trip.dialog.SingleItemPickerDialog;
import com.velbevik.view.trip.dialog.VisitedPoiDialog;
import com.nightonke.boommenu.BoomMenuButton;

/**
 * Subclasses supply the four abstract hooks. loadCursors must return an array with at least three
 * entries: adapter rows, a row checked for the footer, and an info row holding ZVISIT_HAS_VISIT.
 */
public abstract class BaseTripFragment extends MtripBaseFragment  implements View.OnClickListener, DateRangeDialog.OnDatesSelectedListener,
        CategoryPickerFragment.OnCategoryPickedListener, AddPoiDialogFragment.PoiDialogListener, BaseDialog.DialogListener,
        PickerDialogFragment.ItemSelectionListener, Refreshable, TravelPickerDialog.TravelSelectListener,
        ActivityCallbacks, PoiActionDialog.PoiActionListener, com.nightonke.boommenu.OnBoomListener,
        StartPlanningDialog.StartPlanningListener {

	/**
	 * Set from the "num" argument in onCreate; each load asks loadCursors for pageNum + 1.
	 */
	protected int pageNum;
	/**
	 * Label read by updateBoomMenu: entries separated by "_#_", each starting with a guide sku
	 * before "---###---".
	 */
	protected String tripData;
	/**
	 * Hidden when the view is created and whenever updateBoomMenu decides against it; it is null
	 * after onDestroy.
	 */
	BoomMenuButton boomMenu;
	protected StickyListHeadersRecyclerGridView recyclerView;
	protected LayoutInflater inflater;
	protected View footerView, emptyView;
	/**
	 * editMode comes from the "isEditMode" argument and, when true, keeps the boom menu hidden;
	 * forceAdd is passed through to AppNavigator.openPoiInTrip.
	 */
	protected boolean forceAdd = false, editMode = false;
	/**
	 * Stays -1 unless set elsewhere; onDirectionRequested looks up the subject for this id and
	 * passes selectedId > 0 as a flag.
	 */
	int selectedId = -1;
	/**
	 * When it has a label, handleMenuAction marks its guide selected; its selected flag decides
	 * whether the travel picker is shown first.
	 */
	ItemFlags travelInfo;

	/**
	 * Maps the two empty-view rows onto menu ids. Any other view's id is passed through unchanged,
	 * so it only acts if it equals one of the ids handleMenuAction switches on.
	 */
	@Override
	public void onClick(View view) {

		if (view == null) {
			return;
		}

		if (view.getId() == R.id.addPlaceOneByOneLL) {
			handleMenuAction(R.id.setPeriodITV);
			return;
		}
		
		
		if (view.getId() == R.id.tripGeniusLL) {
			handleMenuAction(R.id.genius);
			return;
		}

		handleMenuAction(view.getId());
	}

	/**
	 * R.string.Edit is handled at once on the main thread. Every other id first runs the
	 * guide-selection step in the background, then dispatches on the main thread. Ids matching no
	 * case do nothing after that step.
	 */
	private void handleMenuAction(int itemId) {

		if (itemId == R.string.Edit) {
			enterEditMode();
			return;
		}

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... voids) {

				try {

					if (travelInfo != null && travelInfo.label != null) {
						// Only the first "_#_" entry is used; its sku is the part before the first
						// "---###---".
						String name = (travelInfo != null ? travelInfo.label.split("_#_")[0] : null);
						String[] comlexedLabel = name.split("---###---");
						// Only labels with exactly four parts are acted on. For example,
						// "a---###---b---###---c---###---d" saves and marks guide "a"; a
						// three-part label changes nothing.
						if (comlexedLabel.length == 4) {
							String guideSku = comlexedLabel[0];

							Context app = getContext();
							AppSettings.saveAppName(guideSku, app);
							GuideQueries.markGuideSelected(guideSku, TripDao.getInstance(getContext()));
							// The app state is reset after the new app name is saved and the guide
							// is marked, so it is rebuilt for that guide.
							AppState.getInstance(app).reset(app);
						}
					}
				} catch (Exception e) {
					AppUtils.logThrowable(e, false);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				// Skips the dialogs once the activity is gone, since they need the live child
				// fragment manager.
				if (isActivityGone()) {
					return;
				}
				try {
					switch (itemId) {
					case R.id.setPeriodITV:

						// With a selected travel, the picker receives the original action id, so
						// onTravelSelected can run the same action after a guide is chosen.
						if (travelInfo != null && travelInfo.selected == true) {

							TravelPickerDialog.showPicker(getChildFragmentManager(),
									(travelInfo != null ? travelInfo.label : null), -1, -1, R.id.setPeriodITV,
									travelInfo.text);

						} else {
							SingleItemPickerDialog.showSingleItemDialog(getChildFragmentManager());
						}

						break;

					case R.id.genius:
						if (travelInfo != null && travelInfo.selected == true) {
							TravelPickerDialog.showPicker(getChildFragmentManager(),
									(travelInfo != null ? travelInfo.label : null), -1, -1, R.id.genius,
									travelInfo.text);
						} else {
							AppNavigator.openTripGeniusFromFragment(BaseTripFragment.this);
						}

						break;
					case R.string.Smart_Order:
						AppNavigator.openTripActivitySwitch(getActivity());

						break;

					// Matches the buttonId given to the Settings button in setMenuItems.
					case 18:
						AppNavigator.openTripSettings(getActivity());
						break;

					}
				} catch (Exception e) {
					AppUtils.logThrowable(e, false);
				}

			}

		}.execute();

	}

	/**
	 * StartPlanningDialog callbacks reuse the menu paths, including the travel picker when a
	 * travel is selected.
	 */
	@Override
	public void onAddPlaceOneByOne() {
		handleMenuAction(R.id.setPeriodITV);
	}

	@Override
	public void onTripGenius() {
		handleMenuAction(R.id.genius);
	}

	/**
	 * Hides the boom menu before the host switches to edit mode, matching updateBoomMenu, which
	 * keeps it hidden while editMode is set.
	 */
	private void enterEditMode() {
		if (boomMenu != null) {
			boomMenu.setVisibility(View.GONE);
		}
		TripStateHost fragment = getTripFragment();
		fragment.setEditMode(true);
	}

	/**
	 * The parent fragment takes precedence over the activity. Returns null when neither implements
	 * TripStateHost.
	 */
	public final TripStateHost getTripFragment() {
		
		
		if (getParentFragment() instanceof TripStateHost) {
			return (TripStateHost) getParentFragment();
		}

		if (getActivity() instanceof TripStateHost) {
			return (TripStateHost) getActivity();
		}
		return null;
	
	}

	@Override
	public void onClicked(com.nightonke.boommenu.BoomButtons.BoomButton button) {
		

		// The id is the buttonId set in setMenuItems, so it is one of the ids handleMenuAction
		// switches on.
		int buttonIndex = button.getId();
		handleMenuAction(buttonIndex);

	}
	
	@Override
	public String getSubjectKey() {
		// The key combines the trip activity class name and the current app name, so each guide
		// keeps its own value. AppSettings.load refreshes the settings before the name is read.
		String className = TripActivity.class.getName();
		AppSettings.load(getContext());
		String key = "KY_CURRENT_SUBJECT_" + className + "_" + AppSettings.getAppName();
		return key;
	}

	public String getNullKey() {

		return null;
	}

	@Override
	public String getPositionKey() {
		// Built the same way as the subject key. LoadTripDataTask reads this key to restore the
		// list selection, then removes it.
		String className = TripActivity.class.getName();
		AppSettings.load(getContext());
		String key = "CURRENT_POSITION_POI_" + className + "_" + AppSettings.getAppName();
		return key;
	}

	public String getEmptyKey() {
		return null;
	}

	@Override
	public void onTravelSelected(final int menuActionId, final String guideSku, boolean withTrip, final int periodQualifier, final int category,
			final int indexSelection, final int cognitiveType, String label) {
		
		// The app name is saved on the main thread before the task starts, so it is already set
		// when the background step runs.
		AppSettings.saveAppName(guideSku, getContext());
		new AsyncTask<Void, Void, GuideState>() {

			@Override
			protected GuideState doInBackground(Void... voids) {

				try {

					GuideQueries.markGuideSelected(guideSku, TripDao.getInstance(getContext()));
					Context app = getContext();
					AppState.getInstance(app).reset(app);
					
					// The resulting guide state decides in onPostExecute whether the requested
					// action can run.
					GuideState guideState = CityDownloader.buildCityStatus(getContext(), guideSku, false, periodQualifier, false, false, true);
					return guideState;

				} catch (Exception e) {
					AppUtils.logThrowable(e, false);
				}
				return null;
			}

			@Override
			protected void onPostExecute(GuideState guideState) {
				super.onPostExecute(guideState);
				if (isActivityGone()) {
					return;
				}
				try {
					
					int periodType = periodQualifier;
					// Proceeds when the guide is fully ready, or not ready but not needing edit.
					// In the second case an update is started in the background and the action
					// still runs.
					if(guideState != null && (guideState.isAllReady() || (!guideState.needsEdit()))) {
						
						if(!guideState.isAllReady()) {
							CityDownloader.startCityUpdate((BaseMtripActivity) BaseTripFragment.this.getActivity(), guideState.guideName, false, periodType, false);
						}
												
						switch (menuActionId) {
						case R.id.setPeriodITV:

							SingleItemPickerDialog.showSingleItemDialog(getChildFragmentManager());

							break;

						case R.id.genius:
							AppNavigator.openTripGeniusFromFragment(BaseTripFragment.this);

							break;
						case R.string.Smart_Order:
							
							AppNavigator.openTripActivitySwitch(getActivity());
							

							break;

						// Ids with no case, such as the settings id 18, open the single item
						// picker.
						default:
							SingleItemPickerDialog.showSingleItemDialog(getChildFragmentManager());
							break;

						}
						return;
					}
					// When the guide needs editing, only the city update is started and the
					// requested action is not run.
					CityDownloader.startCityUpdate((BaseMtripActivity) BaseTripFragment.this.getActivity(), guideState.guideName, false, periodType, false);

				} catch (Exception e) {
					AppUtils.logThrowable(e, false);
				}

			}

		}.execute();

	}

	@Override
	public void onMoreInfoRequested(int visitId, int subjectId, int atMs) {
		// Forwards the three values unchanged and in the same order to the subclass hook.
		onItemMoved(visitId, subjectId, atMs);

	}

	@Override
	public void onVisitedToggled(int visitId) {
		// Flips the stored visited flag for the visit. The task yields true only when the visit
		// was newly marked as visited, so the dialog shows only then.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... voids) {

				try {
					boolean alreadyVisited = TripDao.getInstance(getContext()).isPoiVisited(visitId);
					if (alreadyVisited == false) {
						TripDao.getInstance(getContext()).savePoiVisit(true, visitId, getTripFragment().getTrip().rowId);
						return true;
					} else {
						TripDao.getInstance(getContext()).savePoiVisit(false, visitId, getTripFragment().getTrip().rowId);
					}

				} catch (Exception e) {
					AppUtils.logThrowable(e, false);
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean visited) {
				super.onPostExecute(visited);
				if (visited == true) {
					VisitedPoiDialog.showVisitedDialog(getChildFragmentManager(), visitId);

				}
				// The host reload runs after every toggle, even after a failure. It is skipped only
				// when no host is found.
				TripStateHost host = getTripFragment();
				if (host != null) {
					host.reload();
				}
			}

		}.execute();

	}

	@Override
	public void onRateRequested(int subjectId) {
		ReviewWriteDialog.show(getChildFragmentManager(), subjectId, false);
	}

	/**
	 * The subject id is looked up for selectedId, not for visitId; visitId is only passed on to
	 * the navigator.
	 */
	@Override
	public void onDirectionRequested(final int visitId) {
		((BaseMtripActivity) getActivity()).getApplicationContext();
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... voids) {

				try {
					
					return Poi.getSubjectIdForPoi(selectedId, TripDao.getInstance(getContext()));
					
				} catch (Exception e) {
					AppUtils.logThrowable(e, false);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Integer subjectId) {
				super.onPostExecute(subjectId);
				// Navigation happens only when the lookup returned a value; an exception in the
				// lookup yields null and nothing opens.
				if (!isActivityGone() && subjectId != null) {

					AppNavigator.openPoiInTrip(visitId, selectedId, subjectId, getActivity(), forceAdd, selectedId > 0,
							ContextType.TRIP, getChildFragmentManager());

				}
			}

		}.execute();

	}

	/**
	 * Runs loadCursors in the background and applies the result to the list, footer, empty view
	 * and menu on the main thread.
	 */
	private final class LoadTripDataTask extends AsyncTask<Void, Void, Cursor[]> {
		
		/**
		 * When true, the host refreshes its data before the cursors are queried.
		 */
		private final boolean reloadOnStart;
		
		protected LoadTripDataTask(boolean reloadOnStart) {
			this.reloadOnStart = reloadOnStart;
		}

		@Override
		protected Cursor[] doInBackground(Void... voids) {

			getClass().getName();
			new EmptyHolder();
			try {
				if(this.reloadOnStart) {
					getTripFragment().refreshData();
				}
				// With the default pageNum of 1, this loads page 2.
				return loadCursors(pageNum + 1);
				
			} catch (Exception e) {
				AppUtils.logThrowable(e, false);
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Cursor[] cursors) {
			super.onPostExecute(cursors);

			// recyclerView is null after onDestroy, so a load finishing after destruction does
			// nothing.
			if (isActivityGone() || recyclerView == null) {
				return;
			}
			try {
				TripCursorAdapter adapter = createAdapter(cursors[0]);
				
				recyclerView.setAdapter(adapter);

				// A new decoration object is built on each load. It equals the attached one (same
				// kind), so removing it first takes the previous load's decoration off.
				StickyHeaderOffsetDecoration decorator = new StickyHeaderOffsetDecoration(adapter, getResources().getDimension(R.dimen.edge_lenght), 783);
				recyclerView.removeItemDecoration(decorator);
				recyclerView.addItemDecoration(decorator, 0);

				final String positionKey = getPositionKey();
				// A stored position above 0 is applied once and then removed, so later reloads
				// keep the user's scroll position.
				if (activityData.getIntOrZero(positionKey) > 0) {
					recyclerView.setSelection(activityData.getIntOrZero(positionKey));
					activityData.removeKey(positionKey);
				}

				Cursor poisCursor = cursors[1];
				
				// The footer shows only when the second cursor has a first row and the subclass
				// accepts that row for the footer view.
				if (poisCursor != null && poisCursor.moveToFirst() && isRowVisible(footerView,poisCursor)) {
					footerView.setVisibility(View.VISIBLE);
				} else {
					footerView.setVisibility(View.GONE);
				}
				
				// The second and third cursors are closed here; the first stays owned by the
				// adapter.
				AppUtils.closeCursor(poisCursor);
				Cursor infoCursor = cursors[2];
				
				// A ZVISIT_HAS_VISIT value of 1 in the info row shows the empty view with its add
				// row. Any other value, or no row, builds the boom menu instead.
				if (infoCursor != null && infoCursor.moveToFirst()
						&& infoCursor.getInt(infoCursor.getColumnIndex("ZVISIT_HAS_VISIT")) == 1) {
					
					emptyView.setVisibility(View.VISIBLE);
					
					emptyView.findViewById(R.id.addPlaceOneByOneLL).setOnClickListener(BaseTripFragment.this);
					// With featureD off, the genius row and its instruction are hidden; otherwise
					// the row is wired to onClick.
					if(AppState.getState(getContext()).featureD == false) {
						View geniusView = emptyView.findViewById(R.id.tripGeniusLL);
						emptyView.findViewById(R.id.tripGeniusInstructionTV).setVisibility(View.GONE);
						geniusView.setVisibility(View.GONE);
					} else {
						View geniusView = emptyView.findViewById(R.id.tripGeniusLL);
						geniusView.setOnClickListener(BaseTripFragment.this);
					}
					
				} else {
					
					loadMenuState();
				}

				AppUtils.closeCursor(infoCursor);
			} catch (Exception e) {
				AppUtils.logThrowable(e, false);
			}
		}

	}

	/**
	 * The background step is empty. The effect is to run updateBoomMenu with tripData on the main
	 * thread after the current work, and only while the activity is alive.
	 */
	private void loadMenuState() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... voids) {
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				if (!isActivityGone()) {
					updateBoomMenu(tripData, true);
				}
			}

		}.execute();
	}

	// Shows the boom menu only when the label names at least one real guide; the layout depends on the trip type.
	private void updateBoomMenu(String label, boolean show) {
		// Hiding first means every early return below leaves the menu hidden.
		if (boomMenu != null) {
			boomMenu.setVisibility(View.GONE);
		}
		if (!show || editMode) {
			return;
		}
		String[] labels;
		if (!CommonUtils.isBlank(label)) {
			labels = label.split("_#_");
		} else {
			labels = null;
		}
		boolean hasGuide = false;
		// Stops at the first entry whose sku is non-blank and not "ghost_city". For example,
		// "ghost_city---###---x_#_abc---###---y" sets hasGuide on the second entry.
		for (int index = 0; labels != null && index < labels.length && !hasGuide; index++) {
			String guideSku = labels[index].split("---###---")[0];
			hasGuide = !CommonUtils.isBlank(guideSku) && !"ghost_city".equalsIgnoreCase(guideSku);
		}
		Trip trip = getTripFragment().getTrip();
		// The whole label must also not be "ghost_city", and a read-only trip never gets the menu.
		if (hasGuide && show && !"ghost_city".equalsIgnoreCase(label) && !CommonUtils.isBlank(label)
				&& (trip == null || !trip.readOnly)) {
			// featureD with a "default_new" or empty trip type gives the five-button layout, which
			// includes Genius.
			if (trip != null && AppState.getState(getContext()).featureD
					&& ("default_new".equalsIgnoreCase(trip.tripType) || AppUtils.isEmpty(trip.tripType))) {
				boomMenu.setVisibility(View.VISIBLE);
				boomMenu.setPiecePlaceEnum(com.nightonke.boommenu.Piece.PiecePlaceEnum.DOT_5_1);
				boomMenu.setButtonPlaceEnum(com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum.SC_5_3);
				setMenuItems(true);
				return;
			}
			// featureD with no selected travel, or no trip, and a type other than the three listed
			// also gives the five-button layout.
			if (AppState.getState(getContext()).featureD
					&& ((trip == null || travelInfo == null || !travelInfo.selected)
					&& ((trip == null || !"organized_trip".equalsIgnoreCase(trip.tripType))
					&& (trip == null || !"organized_trip_2".equalsIgnoreCase(trip.tripType))
					&& (trip == null || !"default_new".equalsIgnoreCase(trip.tripType))))) {
				boomMenu.setVisibility(View.VISIBLE);
				boomMenu.setPiecePlaceEnum(com.nightonke.boommenu.Piece.PiecePlaceEnum.DOT_5_1);
				boomMenu.setButtonPlaceEnum(com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum.SC_5_3);
				setMenuItems(true);
				return;
			}
			// All other cases use the four-button layout without Genius, matching the four
			// builders setMenuItems adds for false.
			boomMenu.setVisibility(View.VISIBLE);
			boomMenu.setPiecePlaceEnum(com.nightonke.boommenu.Piece.PiecePlaceEnum.DOT_4_1);
			boomMenu.setButtonPlaceEnum(com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum.SC_4_2);
			boomMenu.setPiecePlaceEnum(com.nightonke.boommenu.Piece.PiecePlaceEnum.DOT_4_1);
			boomMenu.setButtonPlaceEnum(com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum.SC_4_2);
			setMenuItems(false);
			return;
		}
		boomMenu.setVisibility(View.GONE);
	}

	/**
	 * Receives pageNum + 1 and runs on the background thread.
	 */
	protected abstract Cursor[] loadCursors(int pageNumber);
	/**
	 * Called on the main thread with the first loaded cursor.
	 */
	protected abstract TripCursorAdapter createAdapter(Cursor cursor);
	/**
	 * Gets the footer view and the second cursor, already moved to its first row.
	 */
	protected abstract boolean isRowVisible(View view, Cursor cursor);
	
	/**
	 * Called by onMoreInfoRequested with its three arguments in the same order.
	 */
	protected abstract void onItemMoved(int adapterEditPosistion, int poiId, int atMs);

	/**
	 * Created lazily from the activity and cleared in onDestroy, so it is fetched again after
	 * recreation.
	 */
	public final LayoutInflater getInflater() {
		if (inflater == null) {
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		return inflater;
	}

	/**
	 * Caches column indexes for the current cursor; getColumnIndex gives -1 for any column the
	 * query lacks. Headers and sections are keyed by the period type column.
	 */
	abstract class TripCursorAdapter extends CursorRecyclerAdapter implements StickyHeaderAdapter {
		protected int idIndex, pictureIndex, ratingIndex, latitudeIndex, longitudeIndex, dayNumberIndex,
				orderInPeriodIndex, positionIndex, categoryNameIndex, periodTypeIndex, orderInViewIndex,
				cityAreaNameIndex, symbolIndex, visitedIndex, subjectIdIndex, separatorIndex, startingPointIndex,
				hasPoiIndex, poiMtripIdIndex, startTimeIndex, poiNameIndex, municipalityIndex, pictureIdIndex, reviewableIndex;
		protected boolean featureEnabled;
		private int cachedPosition;

		public TripCursorAdapter(Cursor cursor) {
			super(cursor);
			bindColumnIndexes(cursor);
			// Read once when the adapter is built, so a later state change needs a new adapter.
			featureEnabled = AppState.getState(getContext()).featureB;
		}

		/**
		 * A null cursor or a gone activity leaves the previous indexes in place.
		 */
		protected void bindColumnIndexes(Cursor c) {

			if (c == null || isActivityGone()) {
				return;
			}

			idIndex = c.getColumnIndex("_id");
			poiMtripIdIndex = c.getColumnIndex("ZA_ZIDMTRIP");
			ratingIndex = c.getColumnIndex("ZA_ZRATING");

			poiNameIndex = c.getColumnIndex("ZA_ZNAME");
			pictureIndex = c.getColumnIndex("ZA_ZPICTURE");
			categoryNameIndex = c.getColumnIndex("ZCATEGORY_ZNAME");
			dayNumberIndex = c.getColumnIndex("ZVISIT_ZDAYNUMBER");
			periodTypeIndex = c.getColumnIndex("ZVISIT_ZPERIODTYPE");
			orderInViewIndex = c.getColumnIndex("ZVISIT_ORDER_IN_VIEW");
			latitudeIndex = c.getColumnIndex("ZA_ZLATITUDE");
			longitudeIndex = c.getColumnIndex("ZA_ZLONGITUDE");
			positionIndex = c.getColumnIndex("ZVIS_ZPOSITION");
			orderInPeriodIndex = c.getColumnIndex("ZVISIT_ZORDERINPERIOD");
			startingPointIndex = c.getColumnIndex("ZPOI_IS_STARTING_POINT");
			separatorIndex = c.getColumnIndex("ZPOI_IS_SEPARATOR_VIEW");
			hasPoiIndex = c.getColumnIndex("HAS_POI_ITEM");
			cityAreaNameIndex = c.getColumnIndex("ZCITYAREA_ZNAME");
			subjectIdIndex = c.getColumnIndex("ZSUBJECT_ZIDMTRIP");
			symbolIndex = c.getColumnIndex("ZSYMBOL");
			visitedIndex = c.getColumnIndex("ZPOIVISIT_ZVISITED");
			startTimeIndex = c.getColumnIndex("ZVISIT_ZSTART_TIME");
			municipalityIndex = c.getColumnIndex("ZA_ZMUNICIPALITY");
			pictureIdIndex = c.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
			reviewableIndex = c.getColumnIndex("ZA_REVIEWABLE");
		}

		@Override
		public Cursor swapCursor(Cursor newCursor) {
			// Indexes are rebound before the swap, so they match the new cursor by the time rows
			// bind.
			bindColumnIndexes(newCursor);
			return super.swapCursor(newCursor);
		}

		@Override
		public long getHeaderId(int position) {
			// Rows with the same period type value share one sticky header; -1 is used when there
			// is no item.
			Cursor item = (Cursor) getItem(position);
			if (item == null) {
				return -1;
			}
			int id = item.getInt(periodTypeIndex);
			return id;
		}

		@Override
		public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
			View view = getInflater().inflate(R.layout.trip_activity_header_row_with_edge, parent, false);
			return new SeparatorViewHolder(view);
		}

		@Override
		public void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			SeparatorViewHolder holder = (SeparatorViewHolder) viewHolder;
			Cursor item = (Cursor) getItem(position);
			holder.bindSeparator(item);
		}
		
		final class SeparatorViewHolder extends RecyclerView.ViewHolder {
			public TextView titleView;

			public SeparatorViewHolder(View itemView) {
				super(itemView);
				titleView = (TextView) itemView.findViewById(R.id.separatorLL);
			}

			/**
			 * The title is hidden first because holders are reused. It shows only when the row has
			 * a POI flag, its period is not DAY, and the name is non-blank, in upper case.
			 */
			public final void bindSeparator(Cursor item) {
				titleView.setVisibility(View.GONE);

				int hasPoi = item.getInt(hasPoiIndex);
				int periodType = item.getInt(periodTypeIndex);

				if (hasPoi != 0 && periodType != OpeningPeriod.DAY.id) {

					String title = item.getString(poiNameIndex);

					if (!CommonUtils.isBlank(title)) {
						titleView.setVisibility(View.VISIBLE);
						titleView.setText(title.toUpperCase());
					}

				}

			}
		}

		@Override
		public boolean isHeader(int position) {
			// View type 0 marks header rows.
			return getItemViewType(position) == 0;
		}

		@Override
		public long getSectionId(int position) {
			// Same value as getHeaderId, so sections and headers line up.
			Cursor item = (Cursor) getItem(position);
			if (item == null) {
				return -1;
			}
			int id = item.getInt(periodTypeIndex);
			return id;
		}

		@Override
		public boolean hasHeaders() {
			return true;
		}
		/**
		 * Position 0 has no point, and position 1 maps to the starting point. Any other position
		 * finds the first row whose order in view equals it and walks back to the nearest earlier
		 * row with an id of 0 or more. The matched row's own coordinates are not used.
		 */
		public final org.mapsforge.core.model.GeoPoint getMapPointForPosition(int mapPosition) {
			if (mapPosition == 0) {
				return null;
			}

			else if (mapPosition == 1) { //the starting point visit
				org.mapsforge.core.model.GeoPoint startPoint = null;

				Cursor cursor = getCursor();

				// if there is only a starting point do not show it
				if (cursor.getCount() < 2)
					return null;

				// The search moves the shared cursor, so its position is saved here and restored
				// before returning.
				saveCursorPosition();

				// Scans from the last row backward, so the last starting-point row with a
				// non-negative id wins.
				for (int index = getItemCount() - 1; index >= 0; index--) {

					if (!cursor.moveToPosition(index)) {
						continue;
					}

					int isStartingPoint = cursor.getInt(this.startingPointIndex);

					if (isStartingPoint == 1) {

						int poiId = cursor.getInt(this.idIndex);
						if (poiId >= 0) {

							startPoint = new org.mapsforge.core.model.GeoPoint(cursor.getDouble(this.latitudeIndex),
									cursor.getDouble(this.longitudeIndex));
							break;
						}
					}

				}

				restoreCursorPosition();

				return startPoint;

			} else {
				org.mapsforge.core.model.GeoPoint point = null;
				Cursor cursor = getCursor();
				saveCursorPosition();

				int visitId = -1;

				// Starts before the first row so each pass positions the cursor explicitly.
				cursor.moveToPosition(-1);

				int count = getItemCount();
				// The loop stops before count, so every pass reads a row inside the cursor. The while
				// guard stops when i equals getCount().
				for (int i = 0; i < count; i++) {

					cursor.moveToPosition(i);
					int orderInView = cursor.getInt(this.orderInViewIndex);
					if (orderInView == mapPosition) {
						// walk back to the closest previous row holding a real visit
						while (i - 1 >= 0 && i < cursor.getCount()) {
							i--;
							cursor.moveToPosition(i);
							visitId = cursor.getInt(this.idIndex);
							if (visitId >= 0) {
								break;
							}
						}

						// For example, rows with ids 5, -1, 7 where row 2 matches: the walk passes
						// row 1 (id -1) and stops at row 0 (id 5), returning row 0's coordinates.
						// A match at row 0 gives null.
						if (visitId >= 0) {
							point = new org.mapsforge.core.model.GeoPoint(cursor.getDouble(this.latitudeIndex),
									cursor.getDouble(this.longitudeIndex));

						}
						break;

					}

				}

				restoreCursorPosition();

				return point;

			}
		}

		private void saveCursorPosition() {
			Cursor cursor = getCursor();
			cachedPosition = cursor.getPosition();
		}

		/**
		 * A saved position of -1 or outside the item count leaves the cursor where the search put
		 * it.
		 */
		private void restoreCursorPosition() {

			if (cachedPosition < 0 || cachedPosition >= getItemCount())
				return;

			Cursor cursor = getCursor();
			cursor.moveToPosition(cachedPosition);
		}

		/**
		 * Uses the same backward walk as getMapPointForPosition. Returns -1 for position 0, for no
		 * matching row, for a match at row 0, or when no earlier row has an id of 0 or more.
		 */
		protected final int getVisitIdForPosition(int positionInView) {
			int visitId = -1;
			if (positionInView == 0)
				return -1;
			if (positionInView == 1) {
				return getFirstStartingPointId();
			}
			Cursor cursor = getCursor();
			saveCursorPosition();

			cursor.moveToPosition(-1);

			int count = getItemCount();
			for (int i = 0; i < count; i++) {

				cursor.moveToPosition(i);
				int orderInView = cursor.getInt(this.orderInViewIndex);

				if (orderInView == positionInView) {
					// walk back to the closest previous row holding a real visit
					while (i - 1 >= 0 && i < cursor.getCount()) {
						i--;
						cursor.moveToPosition(i);
						visitId = cursor.getInt(this.idIndex);
						if (visitId >= 0) {
							break;
						}
					}
					break;

				}

			}

			restoreCursorPosition();

			return visitId;
		}

		/**
		 * Fewer than two rows gives -1, since a lone starting point is not shown. Otherwise it
		 * scans backward and returns the id of the last starting-point row found.
		 */
		public final int getFirstStartingPointId() {

			Cursor cursor = getCursor();

			if (cursor.getCount() < 2)
				return -1;

			saveCursorPosition();

			for (int index = getItemCount() - 1; index >= 0; index--) {

				if (!cursor.moveToPosition(index)) {
					continue;
				}

				int isStartingPoint = cursor.getInt(this.startingPointIndex);
				if (isStartingPoint == 1) {

					int visitId = cursor.getInt(this.idIndex);

					// The cursor is restored on both exit paths.
					restoreCursorPosition();
					return visitId;

				}

			}

			// nothing found
			restoreCursorPosition();

			return -1;
		}

		/**
		 * The list is a single column, so header position and index in section are the same as the
		 * overall position.
		 */
		@Override
		public int getSpanCount() {
			return 1;
		}

		@Override
		public int getHeaderPosition(int totalPosition) {
			return totalPosition;
		}

		@Override
		public int getIndexInSection(int totalPosition) {
			return totalPosition;
		}
	}



	@Override
	public void onItemSelected(final int id, int selectedItem) {

		switch(id) {

		// The chosen period is saved for the trip in the background, then the city area dialog
		// opens.
		case 1042:
			final int periodId = selectedItem;

			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... voids) {

					try {
						Trip trip = getTripFragment().getTrip();
						Trip.updatePeriod(periodId, trip.rowId,trip.shareId, TripDao.getInstance(getContext()));
					} catch (Exception e) {
						AppUtils.logThrowable(e, false);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);

					// The dialog opens whether or not the update succeeded.
					CityAreaDialog.show(getChildFragmentManager());

				}

			}.execute();

			break;

		case 1043240: {
			switch(selectedItem) {
			// 12111112 opens the category picker and 12111113 opens favorites. Any other value is
			// opened as a guide id with the accommodation browse source.
			case 12111112:
				CategoryPickerFragment.open(getChildFragmentManager(), 900000);
				break;

			case 12111113:
				GuideLauncher.openGuideInternal(GuideLauncher.FAVORITES, getActivity(), true, BrowseSource.ADD_TO_MY_TRIP_FROM_FAVORITE);
				break;

			default:
				GuideLauncher.openGuideInternal(selectedItem, getActivity(), true, BrowseSource.ACCOMODATION);
				break;

			}
			break;
		}

		case 1041: {
			switch (selectedItem) {
			// 904320 and 12111112 both open the nearby accommodation list. The default case picks
			// the favorites source only when the value equals GuideLauncher.FAVORITES.
			case 904320:
				AppNavigator.openNearAccommodationList((Context) getActivity());
				break;

			case 12111111:
				AppNavigator.openOnMyWayList(-1, getActivity());
				break;

			case 12111112:
				AppNavigator.openNearAccommodationList((Context) getActivity());
				break;

			case 12111113:
				GuideLauncher.openGuideInternal(GuideLauncher.FAVORITES, getActivity(), true, BrowseSource.ADD_TO_MY_TRIP_FROM_FAVORITE);
				break;

			default:
				GuideLauncher.openGuideInternal(selectedItem, getActivity(), true,
						selectedItem == GuideLauncher.FAVORITES ? BrowseSource.ADD_TO_MY_TRIP_FROM_FAVORITE : BrowseSource.ADD_TO_MY_TRIP);
				break;

			}
			break;
		}
		
		default:
			break;

		}

	}

	@Override
	public void onCategoryPicked(final int category, final int subCategory, boolean add) {
		// Forwards the picked category pair with the Private_Place title to the selection dialog.
		AppNavigator.showSelectionDialog(-1, category, subCategory,R.string.Private_Place,getChildFragmentManager(), add);
	}

	@Override
	public void onNegative(int code, String value, Object data) {

		// Both answers to the owner question open the same chooser dialog, as onPositive does.
		if (code == R.string.Are_you_the_provider_owner_of_this_point_of_interest__) {

			AppNavigator.showChooserDialog(((BaseMtripActivity) getActivity()), 900000, getChildFragmentManager());
			return;
		}

		// review modal
		if (code == 38 && !CommonUtils.isBlank(value)) {
			// The value carries the subject id as decimal text.
			int id = Integer.valueOf(value);
			ReviewWriteDialog.show(getChildFragmentManager(), id, false);
		}

	}

	@Override
	public void onPositive(int code, String value, Object data) {
		if (code == R.string.Are_you_the_provider_owner_of_this_point_of_interest__) {
			AppNavigator.showChooserDialog(((BaseMtripActivity) getActivity()), 900000, getChildFragmentManager());
			return;
		}
		
	

		// A positive visit id removes that visit for the trip's current period. Zero or below only
		// reloads with a host refresh; a blank value does nothing.
		if (code == R.string.Do_you_want_to_delete_this_visit_from_your_trip__) {
			if (!CommonUtils.isBlank(value)) {
				final int visitId = Integer.valueOf(value);
				if (visitId > 0) {
					
					if(isActivityGone() || getTripFragment() == null || getTripFragment().getTrip() == null) {
						return;
					}
					
					final Trip trip = getTripFragment().getTrip();
				
					removeVisit(visitId,trip.currentPeriod,true);
					
				} else {
					new LoadTripDataTask(true).execute();
				}
			}
		}

	}

	// Removes the visit, or all accommodation visits when the period is an accommodation one.
	public final void removeVisit(final int visitId, final int period, final boolean showMessage) {
		
		// The activity, host and trip are checked on the main thread before the background task
		// starts.
		if(isActivityGone()) {
			return;
		}
		
		TripStateHost host = getTripFragment();
		if(host == null) {
			return;
		}
		
		Trip trip = host.getTrip();
		if(trip == null) {
			return;
		}
		new AsyncTask<Void, Void, Boolean>() {

			private Boolean runInBackground() {

				try {
					TripDao dao = TripDao.getInstance(getContext());
					// For an accommodation period, every accommodation visit of the trip is
					// deleted and visitId is not used.
					if(PeriodTypeQueries.isAccommodation(dao, period)) {
						return Visit.deleteAccommodationVisits(getTripFragment().getTrip().rowId,dao);
					} else {
						// Other periods remove just this visit, using the trip's current day
						// number.
						return Visit.removeVisit(visitId, trip.currentDayNumber, period, true,true,getTripFragment().getTrip().rowId,true,(ActivityCallback)getActivity(),dao);
				
					}
				} catch (Exception e) {
					AppUtils.logThrowable(e, false);
				}

				return false;
			}

			@Override
			protected Boolean doInBackground(Void... voids) {
				return runInBackground();
			}

			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				// Both branches reload without refreshing the host; the toast shows only for a
				// successful removal with showMessage set.
				if (showMessage && success) {
					TravelGuideUtils.showNoticeToastResource(BaseTripFragment.this.getActivity(),
							R.string.Removed_from_your_itinerary);
					new LoadTripDataTask(false).execute();
				} else {
					new LoadTripDataTask(false).execute();
				}
			}

		}.execute();

	}

	@Override
	public void onDismissed(int requestCode) {

	}
	
	@Override
	public ActivityCallbacks getParentCallback() {
		// The fragment acts as its own parent callback.
		return this;
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results for request codes 30 and 3030 reload the host whatever the result code. An OK
		// result for 645 starts a route to the stored end POI.
		if (requestCode == 30
				|| requestCode == 3030) {
			getTripFragment().reload();
		} else if (resultCode == Activity.RESULT_OK && requestCode == 645) {

			MapPoiHelper.startRouteFromIntent(data, AppPreferences.getEndPoiId(getContext()), (BaseMtripActivity) getActivity());

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments, pageNum is 1; with arguments but no "num" key, Bundle.getInt gives 0.
		pageNum = args != null ? args.getInt("num") : 1;
		this.editMode = args != null && args.getBoolean("isEditMode");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates the layout; views are looked up and set up in onViewCreated.
		return inflater.inflate(R.layout.trip_activity_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The menu, footer and empty view start hidden until the first load decides which to show.
		boomMenu = (BoomMenuButton) view.findViewById(R.id.bmb);

		AppUtils.alwaysTrue();
		boomMenu.setVisibility(View.GONE);

		boomMenu.setOnBoomListener(this);
		
		footerView = view.findViewById(R.id.footerAccommodation);
		footerView.setVisibility(View.GONE);
		
		emptyView = view.findViewById(R.id.emptyTripLL);
		emptyView.setVisibility(View.GONE);
		

		recyclerView = (StickyListHeadersRecyclerGridView) view.findViewById(R.id.recyclerViewList);
		UtilsRecyclerView.setupList(recyclerView, this.getContext(), true, 2);
		int paddingBottomBoomMenuDps = 70;
		
		// The 70 dp bottom space is converted to pixels for the current display.
		int paddingBottomBoomMenuPx = AppUtils.scaleToDensity(paddingBottomBoomMenuDps, getResources().getDisplayMetrics());

		final int rowMarginBottom = (int)getResources().getDimension(R.dimen.dip_margin_left_nav);
		final int paddingInPx = paddingBottomBoomMenuPx;
				
		// The last row gets the larger padding only while the boom menu is visible; every other
		// row gets rowMarginBottom. The check runs on each layout pass, so it follows the menu's
		// visibility.
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				int totalItemCount = state.getItemCount();
				int position = parent.getChildAdapterPosition(view);
				// keep the last row clear of the visible boom menu
				if(totalItemCount > 0 && position == (totalItemCount-1)) {
					if(boomMenu != null && boomMenu.getVisibility() == View.VISIBLE) {
						outRect.bottom = paddingInPx;
						return;
					}

				}

				outRect.bottom = rowMarginBottom;

			}
		});

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				getTripFragment();
					
			}
		});
	}

	/**
	 * Builders are cleared first so repeated calls do not add duplicate buttons. The buttonIds
	 * must match the cases in handleMenuAction: setPeriodITV, genius, 18, Smart_Order and Edit.
	 * Passing false leaves out the Genius button, giving four builders instead of five.
	 */
	private void setMenuItems(boolean showGeniusOption) {

		Context context = getContext();
		Typeface tf = FontManager.getStyledFont(R.style.Headline, context);

		int textColor = AppUtils.getColorValue(context,R.color.mainColor );
		int pressedColor = AppUtils.getColorValue(context, R.color.mainColor_pressed);
		boomMenu.clearBuilders();

		int iconSize = AppUtils.ICON_SIZE_PX;

		boomMenu.addBuilder(new com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton.Builder()
				.iconText(":").iconTypeface(tf).normalColor(textColor).highlightedColor(pressedColor).normalTextRes(R.string.Add).buttonId(R.id.setPeriodITV).buttonSize(iconSize));

		
		if(showGeniusOption) {
		boomMenu.addBuilder(new com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton.Builder()
				.iconText("[").iconTypeface(tf).normalColor(textColor).highlightedColor(pressedColor).normalTextRes(R.string.Genius).buttonId(R.id.genius).buttonSize(iconSize));
		} 

		boomMenu.addBuilder(new com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton.Builder()
				.iconText("1").iconTypeface(tf).normalColor(textColor).highlightedColor(pressedColor).normalTextRes(R.string.Settings).buttonId(18).buttonSize(iconSize));

		boomMenu.addBuilder(new com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton.Builder()
				.iconText("E").iconTypeface(tf).normalColor(textColor).highlightedColor(pressedColor).normalTextRes(R.string.Smart_Order).buttonId(R.string.Smart_Order).buttonSize(iconSize));

		boomMenu.addBuilder(new com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton.Builder()
				.iconText(getString(R.string.edit_icon)).iconTypeface(tf).normalColor(textColor).highlightedColor(pressedColor).normalTextRes(R.string.Edit).buttonId(R.string.Edit).buttonSize(iconSize));


	}




	/**
	 * Removes the stored value for this guide's key before the first load, which runs without a
	 * host refresh.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		String className = TripActivity.class.getName();
		AppSettings.load(getContext());
		activityData.removeKey("id_poi_key_of_br_" + className + "_" + AppSettings.getAppName());

		new LoadTripDataTask(false).execute();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// References to views are dropped so a load finishing later sees recyclerView as null and
		// stops.
		inflater = null;
		if (recyclerView != null) {
			recyclerView.clearAdapter();
		}
		recyclerView = null;
		boomMenu = null;
		emptyView = null;
		tripData = null;
		footerView = null;
		travelInfo = null;
	}

	@Override
	public void onPoiAdded(int poiId, boolean openPoiInTripFlow) {
		// When the trip flow is requested and a host exists, the host reloads. Otherwise this page
		// reloads with a host refresh.
		if (openPoiInTripFlow != false) {

			TripStateHost host = getTripFragment();

			if (host != null) {

				host.reload();
				return;
			}

		}

		new LoadTripDataTask(true).execute();

	}

	@Override
	public void onDatesSelected(int tripId, int duration, int options) {
		// The host reloads right after the update is started, without waiting for it.
		AppHelper.executeBackgroundUpdate((BaseMtripActivity) getActivity(), tripId, duration, options);

		getTripFragment().reload();
	}

	@Override
	public void refreshView() {
		new LoadTripDataTask(true).execute();
	}
	@Override
	public void onPoiDeleted() {
		new LoadTripDataTask(true).execute();
	}
	
}
