/*
 * Runs the browse screen's setup as one background load and splits its UI work into numbered
 * stages. loadData reads the options, the current trip and the sort key off the main thread. It
 * then publishes stages 2, 3 and 6, and in guide mode also 5 and 4; onProgressUpdate applies each
 * stage to the owning fragment's views. The task and the fragment share state directly: the
 * background side writes selectedDay, selectedPeriod, selectedTimeSlot and sortKey on the owner,
 * and the UI stages and onPostExecute read them later. onPreExecute prepares the fragment's mode
 * before loading, and each step checks that the activity is still there and the task is not
 * cancelled.
 */
package com.velbevik.view.fragment.browse;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.GuideLauncher;
import com.velbevik.dao.TripDao;
import com.velbevik.mode.BrowseSource;
import com.velbevik.model.CategoryQueries;
import com.velbevik.model.SubjectItem;
import com.velbevik.model.Article;
import com.velbevik.model.Trip;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.session.AppSession;
import com.velbevik.storage.StorageManager;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.browse.GuideBrowserListPassTourActivity;
import com.velbevik.view.component.ImageLoader;

import java.util.Date;

/**
 * Loads the browse screen's subject, trip state and sort key off the UI thread, pushing each UI
 * step through publishProgress with a stage code as values[0].
 */
final class LoadBrowseScreenTask extends AsyncTask {

	/**
	 * The fragment whose fields this task reads and writes, both from the background thread in
	 * loadData and from the main thread in the callbacks.
	 */
	final BaseBrowserListFragment owner;
	
	LoadBrowseScreenTask (BaseBrowserListFragment filter) {
		this.owner = filter;
	}
	
	/**
	 * The params are ignored; the Boolean from loadData becomes the argument of onPostExecute.
	 */
	protected final Object doInBackground(Object[] params) {
		return loadData();
	}
	
	/**
	 * A false result means loading failed, so the screen backs out; on success only the sort mode
	 * is applied. Nothing runs if the activity is gone, the task is cancelled or the sort button
	 * was never bound.
	 */
	protected final void onPostExecute(Object result) {
		Boolean success = (Boolean)result;
		if ((!owner.isActivityGone()) && (!isCancelled()) && (owner.sortButton != null)) {
	    	if (!success) {
	    		((BaseMtripActivity)owner.getActivity()).onBackAction();
	    	}
	    	else {
	    		// sortKey was stored during loadData; a key of "distance" in any letter case turns
	    		// distance sorting on, and any other key or null turns it off.
	    		owner.setSortByDistance("distance".equalsIgnoreCase(owner.sortKey));
	    	}

		}
	}
	
	/**
	 * Returns false on any exception, a missing subject, or once the activity is gone or the task
	 * is cancelled; the gone/cancelled check is repeated between stages so a closed screen stops
	 * early.
	 */
	private Boolean loadData () {
	    // Checked before loadOptions so that a task started for a closed screen does no database
	    // work.
	    if ((owner.isActivityGone()) || (isCancelled())) {
			return false;
	    }
		
	    getClass().getName();
	    new EmptyHolder();
	    try {
			Trip trip;
			
		    // owner.subject is read only after loadOptions runs, and a null subject ends the load
		    // with false, which backs the screen out.
		    owner.loadOptions();
		    
		    if (owner.subject == null) {
		        return false;
		    }
		    	
	    	// Stage 2 sets up buttons and the adapter before the trip is read, so the list exists
	    	// before the sort label stage reaches it.
	    	publishProgress(2);
	    	
		    TripDao dao = TripDao.getInstance(owner.getContext());
	        // If Trip.getCurrent returns null, the field reads below throw and the catch turns
	        // that into false.
	        trip = Trip.getCurrent(dao);

	        owner.selectedDay = trip.currentDayNumber;
	        owner.selectedPeriod = trip.currentPeriod;
	        owner.selectedTimeSlot = trip.rowId;

	        // The sort key comes from the subject id, whether the subject has dates, the current
	        // trip and the fragment's options key; stage 3 and onPostExecute both read the stored
	        // value.
	        owner.sortKey = AppHelper.getSortKey(owner.subjectId, owner.subject.hasDates(), trip, owner.getOptionsKey(), dao);
			if (BoundingBox.loadSelectedWithCity(dao) == null) {
				BoundingBox.getCurrent(dao);
			}

			if ((owner.isActivityGone()) || (isCancelled())) {
				return false;
			}
			
			// For date sort keys stage 3 carries five values (code, label, start, end, ascending);
			// otherwise three (code, label, ascending). onProgressUpdate reads the same positions,
			// so both sides must change together.
			if (("trip_dates".equalsIgnoreCase(owner.sortKey)) || ("ac_date".equalsIgnoreCase(owner.sortKey))) {
				// -1 marks a date key absent from the activity data; the range is left to
				// getDateRange.
				long tripStart = owner.activityData.getLong(owner.getStartDateKey(), -1L);
				long tripEnd = owner.activityData.getLong(owner.getEndDateKey(), -1L);
				if (owner.subject != null) {
					owner.subject.hasDates();
				}
				// getDateRange has to return at least two dates; a shorter array throws here and
				// the load ends with false.
				Date[] range = TravelGuideUtils.getDateRange(tripStart, tripEnd, trip);
				publishProgress(3, dao.getSortKeyTranslation(owner.sortKey), range[0], range[1], owner.ascending);
			}
			else {
				publishProgress(3, dao.getSortKeyTranslation(owner.sortKey), owner.ascending);
			}

			if ((owner.isActivityGone()) || (isCancelled())) {
				return false;
			}

			// Both flags are read in the background and sent to stage 6 as values[3] and
			// values[2], the same layout LoadButtonStateTask builds for updateViewsVisibility.
			boolean isFilteredOut = owner.isFilteredOut(dao);
			boolean isOnInner = owner.getOptionKey();
			// Category selection for the subject is set only when the list is filtered out and the
			// inner option is off; -1 stands for no subject.
			if ((isFilteredOut) && (!isOnInner)) {
				CategoryQueries.setCategorySelectedForSubject(owner.subject != null ? owner.subject.typeCode : -1, 1, dao);
			}
			
			// values[1] is the bookable flag, which is false when there is no subject.
			publishProgress(6, owner.subject == null ? false : owner.subject.bookable, isOnInner, isFilteredOut);

			if ((owner.isActivityGone()) || (isCancelled())) {
				return false;
			}

			// Tour and favorite banners are published only in guide mode and never inside the
			// pass-tour activity.
			if ((!(owner.getActivity() instanceof GuideBrowserListPassTourActivity)) && (AppSession.get().browseSource == BrowseSource.GUIDE)) {
				boolean isDetail = owner instanceof DetailBrowserFragment;
				// The picture is looked up only for a non-detail fragment whose tagId is 0 or
				// less; with tagId 3, or in a DetailBrowserFragment, null is sent and stage 5
				// hides the tour container.
				publishProgress(5, (isDetail || (owner.tagId > 0)) ? null : SubjectItem.getSubjectPicture(dao, owner.subjectId));

				if ((owner.isActivityGone()) || (isCancelled())) {
					return false;
				}

            	// owner.subject is not null-checked here, but the early return after loadSubject
            	// already guarantees it; a failure would still be caught and end in false.
            	publishProgress(4, (owner.tagId <= 0) && (!isDetail) && owner.subject.featured);
			}
		}
		catch (Exception e) {
			AppUtils.logThrowable(e, false);
	        return false;
		}
		
	    // Reached once every stage has been published; onPostExecute then only applies the sort
	    // mode.
	    return true;
	}
	
	/**
	 * Runs on the main thread before doInBackground, so the mode is set up before loadData calls
	 * loadOptions.
	 */
	protected final void onPreExecute () {
	    owner.initMode();
	    owner.getPoiIdKey();
	}
	
	// values[0] is the stage code published by loadData
	protected final void onProgressUpdate(Object[] values) {
		// Stage updates can arrive after the screen closed, so they are dropped then, as are empty
		// or untagged value arrays.
		if ((owner.isActivityGone()) || (isCancelled()) || (values == null) || (values.length == 0) || (values[0] == null)) {
			return;
		}
		
		int progress = -1;
		try {
			// values[0] is an Integer boxed by publishProgress; because its text is parsed, a
			// non-numeric tag throws and is only logged.
			progress = Integer.valueOf(values[0].toString());
			getClass().getName();
			new EmptyHolder((byte) 0);
			
			// Codes other than 2 to 6 match no case and change nothing.
			switch (progress) {
				case 2:
					BaseBrowserListFragment.attachSearchListeners(owner);
					
					// The favorites screen shows a back button instead of the display buttons.
					if ((owner.subjectId == GuideLauncher.FAVORITES) && (BrowseSource.FAVORITE_LIST == AppSession.get().browseSource)) {
						TrackingHelper.sendScreenView("Favorites", true, false, owner.getContext());
						
						// The load-favorite button gets the fragment as its click listener but is
						// hidden, and the back button takes its place.
						View addPOIButton = owner.getView().findViewById(R.id.loadFavoriteBtn);
						addPOIButton.setOnClickListener(owner);
						addPOIButton.setVisibility(View.GONE);
						owner.getView().findViewById(R.id.backBtn).setVisibility(View.VISIBLE);
						if (owner.displayButtonLayout != null) {
							owner.displayButtonLayout.setVisibility(View.INVISIBLE);
						}
					}
					
					// Outside the add-to-trip sources, the back button is shown for detail
					// fragments and for guide browsing and is otherwise left as it was; in both
					// add-to-trip sources it is hidden, which overrides the favorites branch
					// above.
					if ((BrowseSource.ADD_TO_MY_TRIP != AppSession.get().browseSource) &&
							(BrowseSource.ADD_TO_MY_TRIP_FROM_FAVORITE != AppSession.get().browseSource)) {
						if ((owner instanceof DetailBrowserFragment) || (BrowseSource.GUIDE == AppSession.get().browseSource)) {
							owner.getView().findViewById(R.id.backBtn).setVisibility(View.VISIBLE);
						}
					}
					else {
						owner.getView().findViewById(R.id.backBtn).setVisibility(View.GONE);
					}
					
					// The list header is hidden for the favorites subject and on non-standard
					// screens.
					owner.adapter.setHeaderVisible((owner.subjectId != GuideLauncher.FAVORITES) && (owner.isStandardScreen()));
					owner.recyclerView.setAdapter(owner.adapter);
					
					if ((owner.subject != null) && (owner.subject.hasDates())) {
						owner.subjectIcon.setText("'");
						owner.sortButtonText.setText(R.string.Dates);
					}
					
					owner.onViewClicked(owner.addNewPoiButton);
					owner.onViewAttached(owner.mapButton);
					
					break;
				case 3:
					// The key is read again from the owner rather than from values, so its date or
					// non-date form must match the branch loadData took when it packed values.
					String dateType = owner.sortKey;
					if (("trip_dates".equalsIgnoreCase(dateType)) || ("ac_date".equalsIgnoreCase(dateType))) {
						// A null label becomes an empty string; if the positions do not match the
						// packing in loadData, the casts fail and the error is only logged.
						owner.onSortSelected(dateType, (Date)values[2], (Date)values[3], values[1] == null ? "" : values[1].toString(), (Boolean)values[4]);
					}
					else {
						owner.onSortSelected(owner.sortKey, null, null, values[1] == null ? "" : values[1].toString(), (Boolean)values[2]);
					}
					break;
				case 4:
					try {
						// The flag is cleared first so it stays false when the layout is missing
						// or the update fails.
						owner.showOverview = false;
						if (owner.overviewLayout == null) {
							break;
						}
						
						// A Boolean true in values[1] shows the overview; anything else, including
						// a failure, hides it.
						if ((values[1] instanceof Boolean) && ((Boolean)values[1])) {
							owner.showOverview = true;
							owner.overviewLayout.setVisibility(View.VISIBLE);
							owner.overviewLayout.setOnClickListener(new ExitClickListener(this));
						}
						else {
							owner.overviewLayout.setVisibility(View.GONE);
						}
					}
					catch (Exception e) {
						owner.overviewLayout.setVisibility(View.GONE);
					}
	
					break;
				case 5:
					try {
						// Cleared first, as in stage 4, so that a missing container or a failed
						// update leaves it false.
						owner.showTourContainer = false;
						if (owner.tourContainer == null) {
							break;
						}
			    		
			    		// Stage 5 expects an array of show flag, image URL and a number for
			    		// ImageLoader; the photo stays hidden unless the URL is non-blank.
			    		Object[] objects = (Object[])values[1];
						if ((objects != null) && (objects[0] instanceof Boolean) && ((boolean)(Boolean)objects[0])) {
							owner.showTourContainer = true;
							
							ImageView onTour = (ImageView) owner.tourContainer.findViewById(R.id.photoIV);
							// The photo starts hidden so a container without an image URL shows
							// none.
							onTour.setVisibility(View.GONE);
							
							if (objects[1] != null) {
								String imageURL = objects[1].toString();
								if (!CommonUtils.isBlank(imageURL)) {
									onTour.setVisibility(View.VISIBLE);
									// objects[2] is parsed from its text; a null or non-numeric
									// entry throws after the photo was made visible, and the catch
									// then hides the whole container.
									ImageLoader.load(onTour, imageURL, Integer.valueOf(objects[2].toString()));
								}
							}
							
							owner.tourContainer.setVisibility(View.VISIBLE);
							owner.tourContainer.setOnClickListener(new DismissClickListener(this));
						}
						else {
							owner.tourContainer.setVisibility(View.GONE);
						}
					}
					catch (Exception e) {
						owner.tourContainer.setVisibility(View.GONE);
					}
	
					break;
				case 6:
					// The whole values array, stage code included, is passed on, matching the
					// array LoadButtonStateTask returns.
					owner.updateViewsVisibility(values);
					break;
			}
		}
		catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
	}

	/**
	 * Opens the subject's overview HTML with local files under the storage base directory as its
	 * base URL.
	 */
	static void openOverview(LoadBrowseScreenTask task) {
		// The article HTML is found by the owner's subjectId; an empty string goes as the third
		// argument, and the base URL lets relative links resolve to files under the storage base
		// directory.
		AppNavigator.showHtmlContent(task.owner.getActivity(),
				Article.findArticleHtml(TripDao.getInstance(task.owner.getContext()), task.owner.subjectId), "",
				"file://" + StorageManager.getInstance(task.owner.getContext()).getBaseDirectory() + "/files", -16777216);
	}

	/**
	 * Opens the subject screen for the owner's subjectId in the owner's activity.
	 */
	static void openSubject(LoadBrowseScreenTask task) {
		AppNavigator.openSubjectScreen(task.owner.subjectId, task.owner.getActivity());
	}
}
