/*
 * Shows one poi in the poi_detail_page layout and runs the actions on it. loadPoiById loads the
 * poi on a CustomAsyncTask that publishes numbered updates, and applyProgress turns them into view
 * changes. A successful load then starts ClosedTodayTask and enables the location buttons. The
 * favorite, add-to-trip and visited toggles each run a background task that writes through TripDao
 * and resets the toggle on the main thread. Outside accommodation mode, add-to-trip goes on to
 * loadVisitedState, whose code picks a dialog or a parent refresh. initViews must run first, since
 * it sets tripMode and the view fields.
 */
package com.velbevik.view.fragment.poi.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.location.LocationCache;
import com.velbevik.mode.GuideBrowserMode;
import com.velbevik.mode.InfoType;
import com.velbevik.mode.OpeningPeriod;
import com.velbevik.model.PeriodTypeQueries;
import com.velbevik.model.Poi;
import com.velbevik.model.PoiCorrectionSuggestion;
import com.velbevik.model.Trip;
import com.velbevik.model.Visit;
import com.velbevik.osm.views.overlay.CompassView;
import com.velbevik.session.AppSession;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.DeviceInfo;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.ActivityCallback;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.binding.Bindable;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.component.PoiButtonIconTextViewToggle;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.component.RoundedBkgLinearLayout;
import com.velbevik.view.component.ScrollViewParallaxAnim;
import com.velbevik.view.component.list.LinearListView;
import com.velbevik.view.fragment.dialog.AddToTripDialog;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.DateRangeDialog;
import com.velbevik.view.fragment.dialog.MessageInputDialog;
import com.velbevik.view.fragment.dialog.MessageDialog;
import com.velbevik.view.fragment.dialog.PickerDialogFragment;
import com.velbevik.view.fragment.itinerary.ItineraryDateDialog;
import com.velbevik.view.fragment.poi.review.ContactButtonsHolder;
import com.velbevik.view.fragment.poi.review.ReviewHolder;
import com.velbevik.view.fragment.poi.review.YelpRatingHolder;
import com.velbevik.view.loader.CustomAsyncTask;
import com.velbevik.view.poi.BrowseResultPoiGeofenceActivity;
import com.velbevik.view.trip.TripActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Detail screen for a single poi. Loading runs on background tasks that send coded updates to
 * applyProgress, and every UI callback checks isActivityGone() first because those tasks can
 * finish after the views are released in onDestroy.
 */
public final class PoiDetailPageFragment extends PoiDetailFragment implements DateRangeDialog.OnDatesSelectedListener,
        MessageInputDialog.MessageListener, AddToTripDialog.AddToTripCallback,
        BaseDialog.DialogListener, PickerDialogFragment.ItemSelectionListener {
/**
 * Holds whichever of YelpRatingHolder or ReviewHolder was bound last; onDestroy unbinds it before
 * dropping it.
 */
Bindable overlay;
RatingTextView ratingView;
/**
 * Copied from AppSession in initViews and cleared in onDestroy. computeDetails, resolveVisitAction
 * and the add-to-trip task all depend on it.
 */
private GuideBrowserMode tripMode;
private PoiButtonIconTextViewToggle mapToggle;
View transportRow;
TextView transportView;
private TextView moreButton;
ContactButtonsHolder sectionHelper;
/**
 * Disabled in onLoadStarted and while its own task runs, and enabled after a successful load only
 * when hasLocation is true. Its visibility comes from update 1115 and its checked state from
 * update 110.
 */
PoiButtonIconTextViewToggle addToTripToggle;
TextView reviewLink;
private PoiButtonIconTextViewToggle mapButton;
View closedRow;
/**
 * Filled by update 1117 with a PoiItemAdapter, and emptied with removeAllViews in onDestroy.
 */
public LinearListView nearbyList;
TextView tagsView;
PoiButtonIconTextViewToggle favoriteToggle;
TextView descriptionView;
TextView statusView;
View statusRow;
TextView addressView;
TextView cityView;
TextView countryView;
TextView phoneView;
View descriptionRow;
ViewGroup listContainer;

/**
 * Dismissals and positive answers are ignored; every dialog answer this screen acts on arrives
 * through onNegative.
 */
@Override
public final void onDismissed(int dialogId) {
}

@Override
public final void onPositive(int dialogId, String data, Object objectData) {
}


/**
 * Its checked flag is both the inverse that the visited task writes and the value that task flips
 * afterwards.
 */
PoiButtonIconTextViewToggle visitedToggle;
View detailsRow;
View priceRow;
TextView extraView;
TextView bannerView2;
TextView nameView;
TextView subNameView;
View secondaryRow;
View detailsRowTwo;
View extraRow;
View extraRowTwo;
public PriceIconTextView priceView;
View closedContainer;
View priceLabelRow;
View favoriteRow;
View tagsRow;
TextView priceLabelView;
/**
 * Filled by update 121212 with an AttributeAdapter.
 */
public LinearListView infoList;
View hoursRow;
View messageRow;
TextView closedView;
View mapRow;
ViewGroup nearbyContainer;
TextView listTitleView;
TextView suggestionLink;
/**
 * Shown by update 1110 only when showDescription is true, which means the poi has a bookingId
 * above 0.
 */
View bookingButton;
@Override
public final void onDatesSelected(int day, int month, int year) {
    // The chosen date goes straight to AppHelper.executeBackgroundUpdate with the activity;
    // nothing on this screen is refreshed here.
    AppHelper.executeBackgroundUpdate((BaseMtripActivity) getActivity(), day, month, year);
}

@Override
public final void onDayAndPeriodSelected(int itemId, int isChecked) {
    // The picked item and flag are checked by AddToItineraryCheckTask, off the main thread.
    new AddToItineraryCheckTask(PoiDetailPageFragment.this, itemId, isChecked).execute();
}


/**
 * "period" is always stored as 0 here. onCreate falls back to 1 only when the fragment has no
 * arguments at all.
 */
public static PoiDetailPageFragment newInstance(int sectionNum, int modePoiDialog, boolean bundle) {
    // sectionNum is stored as "num" and modePoiDialog as "mode_poi_dialog". The flag is stored as
    // "IS_FROM_SUGGES", which makes resolveVisitAction return 10 whenever a trip is active.
    PoiDetailPageFragment fragment = new PoiDetailPageFragment();
    Bundle args = new Bundle();
    args.putInt("num", sectionNum);
    args.putInt("period", 0);
    args.putInt("mode_poi_dialog", modePoiDialog);
    args.putBoolean("IS_FROM_SUGGES", bundle);
    fragment.setArguments(args);
    return fragment;
}
private void reloadFavorites() {
    // reload data
    if (!isActivityGone() && addToTripToggle != null) {
        // VisibilityLoadTask reads the add-to-trip state again; nothing is started once the toggle
        // has been released.
        new VisibilityLoadTask().execute();
    }
}

@Override
public final void onItemSelected(int tag, int position) {
    // Only tag 84 is handled, and position carries a string resource id, not a list index.
    // Contact, opening hours, prices and transport open an info section with the poi's text.
    // Closed and Location on Map save a fixed message at once through onMessageSubmitted.
    // Description and Others first ask for text in a MessageInputDialog whose id is that same
    // resource id, which comes back as the type.
    if (tag == 84) {
        switch (position) {
            case R.string.Address___Contact:
                AppNavigator.showInfoSection(poi.getSubtitle(), InfoType.CONTACT_INFOS, getChildFragmentManager(), getString(R.string.Address___Contact));
                break;
            case R.string.Closed:
                onMessageSubmitted("poi closed", R.string.Closed);
                return;
            case R.string.Description:
                MessageInputDialog.showDialog(getChildFragmentManager(), getString(R.string.Description), "", R.string.Description);
                return;
            case R.string.Location_on_Map:
                onMessageSubmitted("location problem", R.string.Location_on_Map);
                return;
            case R.string.Opening_Hours:
                // The offer and cost texts are built on the main thread with the shared TripDao.
                AppNavigator.showInfoSection(poi.getOfferText(TripDao.getInstance(getContext()), getContext()), InfoType.OPENING_HOURS,
                        getChildFragmentManager(), getString(R.string.Opening_Hours));
                return;
            case R.string.Others:
                MessageInputDialog.showDialog(getChildFragmentManager(), getString(R.string.Others), "", R.string.Others);
                break;
            case R.string.Prices:
                AppNavigator.showInfoSection(poi.getCostsText(TripDao.getInstance(getContext()), getContext()), InfoType.PRICING_INFOS,
                        getChildFragmentManager(), getString(R.string.Prices));
                return;
            case R.string.Transport:
                AppNavigator.showInfoSection(poi.extraInfo, InfoType.TRANSPORT_INFOS, getChildFragmentManager(), getString(R.string.Transport));
                return;
            default:
                break;
        }
    }
}
@SuppressLint("StaticFieldLeak")
@Override
public final void onMessageSubmitted(final String message, final int type) {
    // A blank message is dropped without saving anything or showing feedback.
    if (CommonUtils.isBlank(message)) {
        return;
    }
    // A raw AsyncTask, so computeResult's Boolean travels as Object and is cast back in
    // onPostExecute.
    AsyncTask task = new AsyncTask() {
        @Override
        protected Object doInBackground(Object[] params) {
                return computeResult();
        }

        // Each known dialog id maps to a fixed suggestion category, and the message goes in as the
        // value. Any other type is stored with the message as the second argument and the type as
        // the third. Returns null on exception so onPostExecute shows nothing.
        private Boolean computeResult() {
            try {
                if (type == R.string.Description) {
                    return PoiCorrectionSuggestion.saveSuggestion(poi.poiId, null, -1, "description",
                            message, TripDao.getInstance(getContext()));
                }
                else if (type == R.string.Closed) {
                    return PoiCorrectionSuggestion.saveSuggestion(poi.poiId, null, -1, "closed",
                            message, TripDao.getInstance(getContext()));
                } else if (type == R.string.Location_on_Map) {
                    return PoiCorrectionSuggestion.saveSuggestion(poi.poiId, null, -1, "location",
                            message, TripDao.getInstance(getContext()));
                } else if (type == R.string.Others) {
                    return PoiCorrectionSuggestion.saveSuggestion(poi.poiId, null, -1, "other",
                            message, TripDao.getInstance(getContext()));
                } else {
                    return PoiCorrectionSuggestion.saveSuggestion(poi.poiId, message, type, null, null,
                            TripDao.getInstance(getContext()));
                }
            } catch (Exception e) {
                AppUtils.logThrowable(e, false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object value) {
            Boolean result = (Boolean) value;
            super.onPostExecute(result);
            // A null result means either the save threw or the screen is gone. A false result is
            // ignored, so the sync and toast happen only after a successful save.
            if (result == null || isActivityGone()) {
                return;
            }
            if (result) {
                // The sync is requested first and the Saved notice shown after it, both only for a
                // true result.
                AutoSyncLauncher.requestInitialSync((BaseMtripActivity) getActivity());
                TravelGuideUtils.showNoticeToastResource(getActivity(), R.string.Saved);
            }
        }
    };
    task.execute();
}

/**
 * Resolves what the add-to-trip action means for the current trip. The trip is read and
 * resolveVisitAction run in the background, and the returned code is acted on in onPostExecute on
 * the main thread. Reached from the add-to-trip task and from onNegative with dialog id 39.
 */
private void loadVisitedState() {
    new AsyncTask() {
        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread, where resolveVisitAction and handleBooking may also add or
            // remove visits.
            return resolveVisitAction(Trip.getCurrent(TripDao.getInstance(getContext())));
        }

        @Override
        protected void onPreExecute() {
            // Paired with showMessageId(95) in onPostExecute, which runs before any branch of the
            // switch.
            showError(95);
        }

        @Override
        protected void onPostExecute(Object result) {
            Integer error = (Integer) result;
            if (isActivityGone()) {
                return;
            }
            showMessageId(95);
            // error unboxes the Integer from resolveVisitAction, which always returns a value. 10
            // means save the poi first, 11 means closed at that period, 12 means no active trip,
            // and 14 means the accommodation was toggled. Anything else, including -1 when the
            // visit was changed, refreshes the parent.
            switch (error) {
                case 14:
                    AppNavigator.showBookingUnavailable(getActivity(), TripDao.getInstance(getContext()));
                    return;
                case 144:
                    DateRangeDialog.showDateDialog(getChildFragmentManager(), poi.dbId);
                    return;
                case 10:
                    AppNavigator.savePoiAndShowDialog(poi.dbId, PoiDetailPageFragment.this);
                    return;
                case 11:
                    // Dialog id 42 sends the user's answer to onNegative, which appends the visit
                    // even though the poi is closed.
                    MessageDialog.showMessage(getChildFragmentManager(), getString(R.string.Cancel),
                            getString(R.string.OK), getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__), 42, false, null);
                    return;
                case 12:
                    ItineraryDateDialog.showItineraryDialog(getChildFragmentManager());
                    return;
                default:
                    // visit changed, reload the parent
                    if (getParentFragment() instanceof Refreshable) {
                        ((Refreshable) getParentFragment()).refreshView();
                    }
                    break;
            }
        }
    }.execute();
}

/**
 * Decides whether the visit can be changed from this screen or the poi has to be saved first.
 */
private int resolveVisitAction(Trip trip) {
    BaseMtripActivity activity = (BaseMtripActivity) getActivity();
    // Without a current trip, or with an inactive one, the result is always 12, whatever the
    // activity or mode.
    if (trip != null && trip.isActive()) {
        // && binds tighter than ||. So "IS_FROM_SUGGES" alone forces 10, whatever the activity or
        // dialog mode. Otherwise 10 needs all of these: not in BrowseResultPoiGeofenceActivity,
        // not in TripActivity, and dialogMode none of 21000, 1000, 11000 or 61000.
        if (!(activity instanceof BrowseResultPoiGeofenceActivity) && !(activity instanceof TripActivity)
                && (getArguments() == null || dialogMode != 21000) && (getArguments() == null || dialogMode != 1000)
                && (getArguments() == null || dialogMode != 11000) && (getArguments() == null || dialogMode != 61000)
                || getArguments() != null && getArguments().getBoolean("IS_FROM_SUGGES")) {
            // With no arguments every dialogMode test is true, so any activity other than the two
            // named ones gets 10.
            return 10;
        }
        // Outside TripActivity, and without dialog mode 21000, only the add-to-trip and
        // accommodation browser modes may edit the trip. Every other mode also ends up at the save
        // dialog (10).
        if (!(activity instanceof TripActivity) && (getArguments() == null || dialogMode != 21000)) {
            // Switching on a null tripMode throws, so tripMode must already be set by initViews.
            switch (tripMode) {
                // For example, in BrowseResultPoiGeofenceActivity with dialogMode 0 and no
                // suggestion flag, the first test failed, so this switch decides. These three
                // modes reach handleBooking, and every other mode returns 10.
                case GUIDE_BROWSER_ACCO:
                case GUIDE_BROWSER_ADD_TO_MY_TRIP:
                case GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE:
                    return handleBooking(trip, activity);
                default:
                    return 10;
            }
        }
        // Reached in TripActivity, and in dialog mode 21000, where neither the save-first rule nor
        // the mode switch applies.
        return handleBooking(trip, activity);
    }
    return 12;
}

/**
 * Runs on the background thread. UI changes are posted with runOnUiThread, and the returned code
 * is handled in loadVisitedState.
 */
private int handleBooking(Trip trip, BaseMtripActivity activity) {
    // Every Visit, Poi and PeriodTypeQueries call below writes or reads through this shared
    // instance on the background thread.
    TripDao tripDao = TripDao.getInstance(getContext());
    // In accommodation mode the action toggles: it removes the existing accommodation visits, or
    // adds this poi. It returns 14 either way.
    if (tripMode == GuideBrowserMode.GUIDE_BROWSER_ACCO) {
        // A visit is looked up by poi, the trip's current day and period, and the trip's row id.
        if (Visit.hasVisitAtPoi(tripDao, poi.dbId, trip.currentDayNumber, trip.currentPeriod, trip.rowId)) {
            Visit.deleteAccommodationVisits(trip.rowId, tripDao);
        }
        else {
            // The result of checkDays is not used in this branch; 14 is returned either way.
            Poi.checkDays(poi.dbId, activity, tripDao);
        }
        return 14;
    } else { // otherwise deal with visit
        if (Visit.hasVisitAtPoi(tripDao, poi.dbId, trip.currentDayNumber, trip.currentPeriod, trip.rowId)) {
            // if visit is actually removed
            boolean done;
            // In an accommodation period, all accommodation visits of the trip are removed, not
            // just this poi's visit.
            if (PeriodTypeQueries.isAccommodation(tripDao, trip.currentPeriod)) {
                done = Visit.deleteAccommodationVisits(trip.rowId, tripDao);
            }
            else {
                // delete visit
                done =  Visit.removeVisit(poi.dbId, trip.currentDayNumber, trip.currentPeriod, true,
                        true, trip.rowId, true, activity, tripDao);
            }
            // The toggle is unchecked on the main thread only when the removal reports success; a
            // failed removal changes nothing on screen.
            if (done) {
                ((BaseMtripActivity) getActivity()).runOnUiThread(new VisitRemovedRunnable(this));
            }
        }
        else {
            // is it open ?
            Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // The calendar is in GMT, so the day is counted from the start millis in GMT rather
            // than the device zone.
            date.setTimeInMillis(trip.getStartDate());
            // Day numbers start at 1, and day 1 is the trip start date itself. For example,
            // currentDayNumber 3 adds 2 days to the start date.
            if (trip.currentDayNumber >= 2) {
                date.add(Calendar.DATE, trip.currentDayNumber - 1);
            }
            // check opening hours
            boolean isOpen = poi.isOpenAt(date.getTime(), tripDao, OpeningPeriod.fromId(trip.currentPeriod));
            // A poi closed at that period is not added here. Code 11 asks the user to confirm, and
            // that dialog's id 42 re-enters in onNegative, which adds the visit anyway.
            if (!isOpen) {
                return 11;
            } else {
                if (PeriodTypeQueries.isAccommodation(tripDao, trip.currentPeriod)) {
                    // The toggle is checked through AccommodationAddedRunnable only when checkDays
                    // reports success.
                    if (Poi.checkDays(poi.dbId, activity, tripDao)) {
                        ((BaseMtripActivity) getActivity()).runOnUiThread(new AccommodationAddedRunnable(this));
                    }
                }
                else if (Visit.appendVisit(poi.dbId, trip.currentDayNumber, trip.currentPeriod, trip.rowId, activity, tripDao)) {
                    // Clears the cached trip after a visit is appended so later reads see the new
                    // visit.
                    Trip.clearCache();
                    ((BaseMtripActivity) getActivity()).runOnUiThread(new VisitAddedRunnable(this));
                }
            }
        }
    }
    // -1 tells onPostExecute that the visit state may have changed and the parent should refresh.
    return -1;
}

@Override
public final void onDestroy() {
    // Helpers with their own cleanup (clearViews, clear, release, removeAllViews) are cleaned
    // before their references are dropped. Plain view fields are only set to null.
    super.onDestroy();
    // bannerView is a base-class field, but initViews sets it, so it is released here along with
    // the rest.
    bannerView = null;
    if (sectionHelper != null) {
        sectionHelper.clearViews();
        sectionHelper = null;
    }
    if (overlay != null) {
        overlay.unbind();
        overlay = null;
    }
    descriptionRow = null;
    listContainer = null;
    nearbyContainer = null;
    bannerView2 = null;
    bookingButton = null;
    statusRow = null;
    transportRow = null;
    secondaryRow = null;
    closedRow = null;
    tagsRow = null;
    tagsView = null;
    mapToggle = null;
    mapButton = null;
    suggestionLink = null;
    priceView = null;
    subNameView = null;
    priceRow = null;
    hoursRow = null;
    extraRow = null;
    favoriteRow = null;
    nameView = null;
    addressView = null;
    ratingView = null;
    favoriteToggle = null;
    detailsRow = null;
    detailsRowTwo = null;
    priceLabelView = null;
    closedView = null;
    closedContainer = null;
    messageRow = null;
    transportView = null;
    reviewLink = null;
    descriptionView = null;
    extraView = null;
    priceLabelRow = null;
    statusView = null;
    tripMode = null;
    if (visitedToggle != null) {
        visitedToggle.clearViews();
        visitedToggle = null;
    }
    if (addToTripToggle != null) {
        addToTripToggle.clearViews();
        addToTripToggle = null;
    }
    mapRow = null;
    if (nearbyList != null) {
        nearbyList.removeAllViews();
        nearbyList = null;
    }
    if (infoList != null) {
        infoList.removeAllViews();
        infoList = null;
    }
    listTitleView = null;
    extraRowTwo = null;
    moreButton = null;
    cityView = null;
    countryView = null;
    phoneView = null;
}

@Override
public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    // counter is passed to Poi.loadPoi, so it must be set before loadPoiById runs.
    counter = bundle != null ? bundle.getInt("period") : 1;
}

@Override
public final void onClick(View v) {
    if (v == null) {
        return;
    }
    // Exceptions from the three toggle branches and from the base handler are logged here instead
    // of being thrown.
    try {
        switch (v.getId()) {
            case R.id.favoriteToggleTB:
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        return computeFavorite();
                    }

                    // poi.favorite changes only when Poi.setFavorite reports success.
                    // onPostExecute sets the toggle from poi.favorite, so a failed write leaves
                    // the toggle at its previous state.
                    private Void computeFavorite() {
                        try {
                            boolean isFavorite = poi.favorite;
                            TripDao dao = TripDao.getInstance(getContext());
                            // set favorite
                            if (Poi.setFavorite(dao, !isFavorite, poi.dbId)) {
                                poi.favorite = !isFavorite;
                            }
                        } catch (Exception e) {
                            AppUtils.logThrowable(e, false);
                        }
                        return null;
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Disabled while the write runs to prevent a second toggle racing the
                        // first. It is re-enabled in the finally block even if an update throws.
                        favoriteToggle.setEnabled(false);
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute((Void) result);
                        if (isActivityGone()) {
                            return;
                        }
                        try {
                            favoriteToggle.setChecked(poi.favorite);
                            if (poi.favorite) {
                                // if favorite send tracking info
                                if (poi.poiId > 0) {
                                    getContext();
                                    new EventParamsBuilder().putString("content_type", "favorite")
                                            .putInt("item_id", poi.poiId).putString("item_name", poi.name);
                                    TrackingHelper.sendEvent("Favorites", "add", poi.name, false, true, getContext());
                                }
                            }
                        } catch (Exception e) {
                            AppUtils.logThrowable(e, false);
                        } finally {
                            // enable buttons
                            if (favoriteToggle != null){
                                favoriteToggle.setEnabled(true);
                            }
                        }
                    }
                }.execute();

                return;
            case R.id.addToTripToggleTB:
                // hasLocation is set from poi.isOpenToday() during loading, and the same flag
                // gates enabling of this toggle.
                if (!hasLocation) {
                    return;
                }
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        return computeInTrip();
                    }

                    private Boolean computeInTrip() {
                        try {
                            // isInTrip comes from the base class, and a failure is treated as not
                            // in the trip.
                            return isInTrip();
                        } catch (Exception e) {
                            AppUtils.logThrowable(e, false);
                            return Boolean.FALSE;
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        if (addToTripToggle != null) {
                            addToTripToggle.setEnabled(false);
                        }
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        Boolean isInTrip = (Boolean) result;
                        super.onPostExecute(isInTrip);
                        // tripMode is cleared in onDestroy, so a null value also means the screen
                        // is being torn down.
                        if (isActivityGone() || tripMode == null) {
                            return;
                        }
                        if (addToTripToggle != null) {
                            addToTripToggle.setEnabled(true);
                        }
                        setToggleState(addToTripToggle, isInTrip.booleanValue());
                        // Accommodation mode only syncs the toggle. Other modes go on to check or
                        // change the visit.
                        if (tripMode != GuideBrowserMode.GUIDE_BROWSER_ACCO) {
                            // The toggle shows the state that was read before loadVisitedState
                            // decides whether to add, remove or ask.
                            loadVisitedState();
                        }
                    }
                }.execute();
                return;
            case R.id.visitedToggleTB:
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        try {
                            TripDao tripDao = TripDao.getInstance(getContext());
                            // Writes the inverse of the toggle's current checked state.
                            // onPostExecute flips the toggle afterwards, so the two stay in step
                            // only while nothing else changes the toggle in between.
                            tripDao.savePoiVisit(!visitedToggle.checked, poi.dbId, Trip.getCurrent(tripDao).rowId);
                        } catch (Exception e) {
                            AppUtils.logThrowable(e, false);
                            return null;
                        }
                        // FALSE after a save, so the branch guarded by isInTrip in onPostExecute is
                        // not taken for this task. Null means nothing was saved.
                        return Boolean.FALSE;
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        if (visitedToggle != null) {
                            visitedToggle.setEnabled(false);
                        }
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        Boolean isInTrip = (Boolean) result;
                        super.onPostExecute(isInTrip);
                        if (isActivityGone()) {
                            return;
                        }
                        try {
                            // Returning inside try still runs the finally block, so after a failed
                            // save the toggle keeps its state and is enabled again.
                            if (isInTrip == null) {
                                return;
                            }
                            if (isInTrip) {
                                getContext();
                                new EventParamsBuilder().putString("content_type", "visited")
                                        .putInt("item_id", poi.poiId).putString("item_name", poi.name);
                                TrackingHelper.sendEvent("poi", "visited", poi.name,false, false, getContext());
                            }
                            // inverse visited state
                            visitedToggle.setChecked(!visitedToggle.checked);
                        } catch (Exception e) {
                            AppUtils.logThrowable(e, false);
                        } finally {
                            if (visitedToggle != null) {
                                visitedToggle.setEnabled(true);
                            }
                        }
                    }
                }.execute();
                return;
        }
        // Other ids go to the base handler, for example the map overlay, photo, back arrow, detail
        // rows and report link registered in initViews.
        super.onClick(v);
    } catch (Exception e) {
        AppUtils.logThrowable(e, false);
    }
}

private void setToggleState(PoiButtonIconTextViewToggle checkBox, boolean isInTrip) {
    // In dialog mode 21000 the toggle mirrors trip membership whatever the browser mode is.
    // Otherwise only the add-to-trip and accommodation modes show it checked.
    if (dialogMode == 21000) {
        if (isInTrip) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    } else if (tripMode != null) {
        switch (tripMode) {
            case GUIDE_BROWSER_ADD_TO_MY_TRIP:
            case GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE:
            case GUIDE_BROWSER_ACCO:
                if (isInTrip) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                break;
            default:
                checkBox.setChecked(false);
        }
    } else {
        checkBox.setChecked(false);
    }
}

@Override
protected final void initViews(View view) {
    // Looks up every view and hides the optional rows until the load publishes their content. This
    // fragment is registered as the click listener of each button that onClick or the base class
    // handles.
    final Context context = view.getContext();

    // tripMode is read once per view creation. Later changes to the setting are not picked up
    // until the views are rebuilt.
    tripMode = AppSession.getInstance().getGuideMode();

    // The parallax follows the header picture, and scroll changes go to the activity only when it
    // implements ScrollChangedListener.
    ScrollViewParallaxAnim scrollViewParallaxAnim = (ScrollViewParallaxAnim) view.findViewById(R.id.poiScrollSV);
    scrollViewParallaxAnim.setParallaxView(R.id.pictureAttractionDescription);
    if (getActivity() instanceof ScrollViewParallaxAnim.ScrollChangedListener) {
        scrollViewParallaxAnim.setOnScrollChangedListener((ScrollViewParallaxAnim.ScrollChangedListener) getActivity());
    }
    // map overlay
    mapView = view.findViewById(R.id.mapOverlayV);
    mapView.setOnClickListener(PoiDetailPageFragment.this);
    mapView.setVisibility(View.GONE);
    // map overlay title
    titleText = (TextView) view.findViewById(R.id.mapTitleTV);
    subtitleText = (TextView) view.findViewById(R.id.mapSubtitleTV);
    // get banner view
    this.bannerView = view.findViewById(R.id.poiBannerV);
    bannerView.setBackgroundColor(AppUtils.getColorValue(context, R.color.poiBannerColor));
    statusView = (TextView) view.findViewById(R.id.poiStatusTV);
    statusView.setVisibility(View.GONE);
    statusRow = view.findViewById(R.id.statusRowLL);
    statusRow.setVisibility(View.GONE);
    bannerView2 = (TextView) view.findViewById(R.id.poiBannerTV);
    // get image view
    this.photoView = (ImageViewWithCallBack) view.findViewById(R.id.pictureAttractionDescription);
    // imageCallback receives the header image result, and update 1118 calls its onFailure directly
    // when no url is given.
    this.photoView.setImageCallBack(imageCallback);
    this.photoView.setVisibility(View.VISIBLE);
    // The header photo takes a third of the screen height. For example, a 1920 px screen gives 640
    // px.
    this.photoView.getLayoutParams().height = activityData.screenHeight / 3;
    photoView.setOnClickListener(PoiDetailPageFragment.this);
    // language comes from the app's locale preference, not the device default.
    language = AppPreferences.getInstance(context).locale.getLanguage();

    addressView = (TextView) view.findViewById(R.id.poiAddressTV);
    ratingView = (RatingTextView) view.findViewById(R.id.poiRatingTV);

    // get fav toggle
    favoriteToggle = (PoiButtonIconTextViewToggle) view.findViewById(R.id.favoriteToggleTB);
    compassView = (CompassView) view.findViewById(R.id.poiCompassCV);
    compassView.setVisibility(View.VISIBLE);
    // get compass container
    compassContainer = (RoundedBkgLinearLayout) view.findViewById(R.id.poiCompassRBLL);
    compassContainer.setVisibility(View.GONE);
    addressText = (TextView) view.findViewById(R.id.poiAddressTextTV);
    // get price view
    priceView = (PriceIconTextView) view.findViewById(R.id.poiPriceTV);
    // name view
    nameView = (TextView) view.findViewById(R.id.poiMainNameTV);
    subNameView = (TextView) view.findViewById(R.id.poiSubNameTV);
    priceRow = view.findViewById(R.id.priceRowLL);
    priceRow.setVisibility(View.GONE);
    hoursRow = view.findViewById(R.id.hoursRowLL);
    hoursRow.setVisibility(View.GONE);
    moreButton = (TextView) hoursRow.findViewById(R.id.hoursMoreTV);
    moreButton.setOnClickListener(PoiDetailPageFragment.this);
    descriptionView = (TextView) view.findViewById(R.id.poiDescriptionTV);
    descriptionRow = view.findViewById(R.id.descriptionRowLL);
    descriptionRow.setVisibility(View.GONE);
    // get extra text view
    extraView = (TextView) view.findViewById(R.id.extraTV);
    // secondary info row
    secondaryRow = view.findViewById(R.id.secondaryRowLL);
    secondaryRow.setVisibility(View.GONE);
    extraRow = view.findViewById(R.id.extraRowLL);
    // extraRow may be absent from the layout, so it is null-checked here and in update 7, unlike
    // extraRowTwo.
    if (extraRow != null) {
        extraRow.setVisibility(View.GONE);
    }
    extraRowTwo = view.findViewById(R.id.extraRowTwoLL);
    extraRowTwo.setVisibility(View.GONE);
    detailsRow = view.findViewById(R.id.detailsRowLL);
    detailsRowTwo = view.findViewById(R.id.detailsRowTwoLL);
    detailsRow.setVisibility(View.GONE);
    detailsRowTwo.setVisibility(View.GONE);
    favoriteRow = view.findViewById(R.id.favoriteRowLL);
    // INVISIBLE keeps the row's space until update 1110 sets it to VISIBLE or GONE.
    favoriteRow.setVisibility(View.INVISIBLE);
    tagsRow = view.findViewById(R.id.tagsRowLL);
    tagsView = (TextView) view.findViewById(R.id.tagsTV);
    tagsRow.setVisibility(View.GONE);
    favoriteToggle.setTexts(getString(R.string.Favorites), " . ", " , ");
    favoriteToggle.setChecked(false);
    favoriteToggle.setOnClickListener(PoiDetailPageFragment.this);
    addToTripToggle = (PoiButtonIconTextViewToggle) view.findViewById(R.id.addToTripToggleTB);
    addToTripToggle.setTexts(getString(R.string.Itinerary),  " ; ", " + ");
    addToTripToggle.setChecked(false);
    addToTripToggle.setOnClickListener(PoiDetailPageFragment.this);
    // visited toggle
    visitedToggle = (PoiButtonIconTextViewToggle) view.findViewById(R.id.visitedToggleTB);
    visitedToggle.setTexts(getString(R.string.Visited), " | ", " | ");
    visitedToggle.setChecked(false);
    visitedToggle.setOnClickListener(PoiDetailPageFragment.this);
    // map button
    mapToggle = (PoiButtonIconTextViewToggle) view.findViewById(R.id.locateOnMapBtn);
    mapToggle.setTexts(getString(R.string.Map).toUpperCase(Locale.getDefault()), " M ", " M ");
    mapToggle.setChecked(false);
    mapToggle.setOnClickListener(PoiDetailPageFragment.this);
    // details button
    mapButton = (PoiButtonIconTextViewToggle) view.findViewById(R.id.routeBtn);
    mapButton.setTexts(getString(R.string.Directions).toUpperCase(Locale.getDefault()), " e ", " e ");
    mapButton.setChecked(false);
    mapButton.setOnClickListener(PoiDetailPageFragment.this);
    View shareFavorite = view.findViewById(R.id.shareFavoriteBtn);
    shareFavorite.setOnClickListener(PoiDetailPageFragment.this);
    // get transport view
    transportView = (TextView) view.findViewById(R.id.transportTV);
    transportRow = view.findViewById(R.id.transportRowLL);
    transportRow.setVisibility(View.GONE);
    reviewLink = (TextView) view.findViewById(R.id.reviewLinkTV);
    closedRow = view.findViewById(R.id.closedRowLL);
    closedRow.setVisibility(View.GONE);

    // add section helper
    sectionHelper = new ContactButtonsHolder(view, PoiDetailPageFragment.this);
    closedView = (TextView) view.findViewById(R.id.closedTV);
    closedContainer = view.findViewById(R.id.closedContainerLL);
    messageRow = closedContainer.findViewById(R.id.closedMessageLL);
    messageRow.setVisibility(View.GONE);
    closedContainer.setVisibility(View.GONE);
    closedView.setVisibility(View.GONE);
    messageRow.setOnClickListener(PoiDetailPageFragment.this);
    closedContainer.setOnClickListener(PoiDetailPageFragment.this);
    priceLabelView = (TextView) view.findViewById(R.id.priceLabelTV);
    priceLabelRow = view.findViewById(R.id.priceLabelRowLL);

    // Dialog mode 141000 never shows the details rows and leaves them without a click listener.
    // The nearby update (114) is also skipped for this mode while loading.
    if (dialogMode == 141000) {
        detailsRow.setVisibility(View.GONE);
        detailsRowTwo.setVisibility(View.GONE);
    } else {
        detailsRow.setOnClickListener(PoiDetailPageFragment.this);
    }
    suggestionLink = (TextView) view.findViewById(R.id.reportErrorBtn);
    suggestionLink.setVisibility(View.GONE);
    suggestionLink.setOnClickListener(PoiDetailPageFragment.this);
    View backArrow = view.findViewById(R.id.backArrowBtn);
    backArrow.setOnClickListener(PoiDetailPageFragment.this);
    bookingButton = view.findViewById(R.id.bookNowBarBtn);
    bookingButton.setVisibility(View.GONE);
    bookingButton.setOnClickListener(this);
    mapRow = view.findViewById(R.id.mapRowLL);
    nearbyContainer = (ViewGroup) view.findViewById(R.id.nearbyContainerLL);
    listContainer = (ViewGroup) view.findViewById(R.id.attributeListLL);
    nearbyList = (LinearListView) view.findViewById(R.id.nearbyListLLV);
    nearbyList.setVisibility(View.GONE);
    listContainer.setVisibility(View.GONE);
    nearbyContainer.setVisibility(View.GONE);
    listTitleView = (TextView) view.findViewById(R.id.attributeListTitleTV);
    // get list view containing attributes
    infoList = (LinearListView) view.findViewById(R.id.attributeListLLV);
    infoList.setVisibility(View.GONE);
    // mapRow may be absent too. Its button uses its own PoiDetailClickListener rather than
    // onClick.
    if (mapRow != null) {
        mapRow.findViewById(R.id.mapRowBtn).setOnClickListener(new PoiDetailClickListener(this));
        mapRow.setVisibility(View.GONE);
    }
    cityView = (TextView) view.findViewById(R.id.cityTV);
    countryView = (TextView) view.findViewById(R.id.countryTV);
    phoneView = (TextView) view.findViewById(R.id.phoneTV);
}

@Override
public final void loadPoiById(final int poiId) {
    // Kept in loadTask until startClosedTodayCheck replaces it with the next task.
    this.loadTask = new CustomAsyncTask() {
        // retrieve poi
        @Override
        protected final Object doInBackground() {
            return computeDetails();
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean loaded = (Boolean) result;
            // ready is true only while the task runs: it is set in onPreExecute and cleared here
            // on every outcome.
            ready = false;
            // The closed-today check and the enabling of toggles run only after a full successful
            // load. An exception inside computeDetails still returns TRUE, so it counts as loaded.
            if (!isActivityGone() && !isCancelled() && loaded != null && loaded) {
                startClosedTodayCheck(poiId);
                if (addToTripToggle != null) {
                    // All three location buttons follow hasLocation, which computeDetails set from
                    // poi.i().
                    addToTripToggle.setEnabled(hasLocation);
                }
                if (mapButton != null) {
                    mapButton.setEnabled(hasLocation);
                }
                if (mapToggle != null) {
                    mapToggle.setEnabled(hasLocation);
                }
            }
        }

        private Boolean computeDetails() {
            try {
                // The gone and cancelled checks between steps stop work early. Each
                // publishProgress after a check may still arrive after the views are released,
                // which is why applyProgress repeats the checks.
                if (isActivityGone() || isCancelled()) {
                    return Boolean.FALSE;
                }
                getClass().getName();
                new EmptyHolder();
                TripDao tripDao = TripDao.getInstance(getContext());
                Context context = getContext();
                Integer.valueOf(poiId);
                DeviceInfo.init(context);
                // poi is the base-class field. It is set here on the background thread, and every
                // later update reads it.
                poi = Poi.loadPoi(poiId, counter, tripDao);
                // A missing poi, or one with subjectId <= 0, stops loading before any view update
                // is published.
                if (poi == null || poi.subjectId <= 0 || isActivityGone() || this.isCancelled()) {
                    return Boolean.FALSE;
                }
                Integer.valueOf(poiId);
                // buildPictureRow returns a whole update array with its own code, and it is
                // published first, right after the poi loaded.
                publishProgress(buildPictureRow());
                if (isActivityGone()|| this.isCancelled()) {
                    return Boolean.FALSE;
                }
                Integer.valueOf(poiId);
                // Update 1116 shows mapRow only when hasTourPass is true.
                publishProgress(1116, poi.hasTourPass);
                Integer.valueOf(poiId);
                // The price and rating updates carry only an empty string; applyProgress reads
                // priceRange and rating2 from the poi itself.
                if (poi.priceRange > 0) {
                    publishProgress(1111, "");
                }
                Integer.valueOf(poiId);
                if (poi.showRating) {
                    publishProgress(1112, "");
                }
                Integer.valueOf(poiId);
                // Update 113 binds the review holder with hasReview.
                publishProgress(113, poi.hasReview);
                Integer.valueOf(poiId);
                // hasLocation and showDescription must be set before code 1110 is published,
                // because applyProgress reads both while binding the poi.
                hasLocation = poi.i();
                showDescription = (poi.bookingId > 0);
                Integer.valueOf(poiId);
                // When a booking id exists, the hours row update is published only if there is a
                // booking url.
                if (!showDescription || !CommonUtils.isBlank(poi.bookingUrl)) {
                    // For example, bookingId 5 with a blank bookingUrl publishes no 1114, so
                    // hoursRow stays GONE from initViews. bookingId 0 with flagged false and no
                    // url publishes false, which hides it as well.
                    publishProgress(1114, poi.flagged || !CommonUtils.isBlank(poi.bookingUrl));
                }
                Integer.valueOf(poiId);
                if (isActivityGone() || isCancelled()) {
                    return Boolean.FALSE;
                }
                // The poi itself is published, and update 1110 reads hasLocation and
                // showDescription while binding it.
                publishProgress(1110, poi);
                if (isActivityGone()|| isCancelled()) {
                    return Boolean.FALSE;
                }
                Integer.valueOf(poiId);
                // The add-to-trip modes always show the toggle. Other modes show it only for a
                // compatible poi that is closed today, and publish its state only then.
                switch (tripMode) {
                    case GUIDE_BROWSER_ACCO:
                    case GUIDE_BROWSER_ADD_TO_MY_TRIP:
                    case GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE:
                        // show update in trip
                        publishProgress(1115, Boolean.TRUE);
                        publishProgress(110, poi.usedInTrip);
                        break;
                    default:
                        boolean showIntrip;
                        if (poi.isCompatible(AppPreferences.getUserIdShare(context)) && poi.closedToday) {
                            showIntrip = true;
                        } else {
                            showIntrip = false;
                        }
                        // show toggle if required
                        publishProgress(1115, showIntrip);
                        if (showIntrip) {
                            publishProgress(110, poi.usedInTrip);
                        }
                        break;
                }
                Integer.valueOf(poiId);
                if (isActivityGone() || isCancelled()) {
                    return Boolean.FALSE;
                }
                // Update 111 sets the visited toggle from poi.visited.
                publishProgress(111, poi.visited);
                Integer.valueOf(poiId);
                publishProgress(buildShortDescriptionRow(this));
                Integer.valueOf(poiId);
                // Inside TripActivity or in dialog mode 141000 no nearby update is sent, so
                // detailsRow and detailsRowTwo keep the GONE set in initViews.
                if (!(getActivity() instanceof TripActivity) && dialogMode != 141000) {
                    publishProgress(114, poi.hasNearby);
                }
                Integer.valueOf(poiId);
                publishProgress(buildPracticalInfoRow());
                Integer.valueOf(poiId);
                String advised = poi.extraInfo;
                Integer.valueOf(poiId);
                // The transport section is marked empty only when subtitle, extra info, phone, a
                // valid homepage and email are all missing.
                int phoneVisible = poi != null && !CommonUtils.isBlank(poi.phone) ? 1 : 0;
                int locationVisible = poi != null && AppUtils.isValidUrl(poi.homepage) ? 1 : 0;
                int emailVisible = poi != null && !CommonUtils.isBlank(poi.email2) ? 1 : 0;
                boolean empty = poi != null && CommonUtils.isBlank(poi.getSubtitle()) && CommonUtils.isBlank(advised) &&
                        phoneVisible == 0 && locationVisible == 0 && emailVisible == 0;
                if (isActivityGone() || isCancelled()) {
                    return Boolean.FALSE;
                }
                // The transport text is extraInfo turned into a Spanned, or an empty String when
                // blank, which update 116 shows as hidden.
                publishProgress(116, !CommonUtils.isBlank(advised) ? AppUtils.fromHtml(advised) : "", empty);
                Integer.valueOf(poiId);
                if (isActivityGone() || isCancelled()) {
                    return Boolean.FALSE;
                }
                // Update 7 takes the HTML description in values[1] and the text from buildInfoText
                // in values[2].
                publishProgress(7, poi.getHtmlDescription(TripDao.getInstance(getContext())), buildInfoText());
                Integer.valueOf(poiId);
                if (isActivityGone() || isCancelled()) {
                    return Boolean.FALSE;
                }
                publishProgress(1113, buildDescription());
                Integer.valueOf(poiId);
                if (isActivityGone() || isCancelled()) {
                    return Boolean.FALSE;
                }
                publishProgress(119, poi.getPriceText(tripDao));
                Integer.valueOf(poiId);
                if (isActivityGone() || isCancelled()) {
                    return Boolean.FALSE;
                }
                // Sources go last, as a map for update 120. An exception anywhere above is logged
                // and still ends with TRUE, and updates already published stay on screen.
                publishProgress(120, tripDao.getSourcesByPoi(poi.poiId));
            } catch (Exception e) {
                AppUtils.logThrowable(e, false);
            }
            return Boolean.TRUE;
        }

        @Override
        protected final void onProgressUpdate(Object[] values) {
            // Updates queued before a cancel are dropped here; applyProgress checks isActivityGone
            // itself.
            if (isCancelled()) {
                return;
            }
            applyProgress(values, poiId);
        }

        @Override
        protected final void onPreExecute() {
            ready = true;
        }
    };
    this.loadTask.execute();
}

@Override
public final void onNegative(int dialogId, String text, Object data) {
    // Negative answers carry the actions here. 4223 reloads the add-to-trip state, 39 reruns the
    // visit decision, 42 adds a closed poi's visit, and 45 shows the added notice and reloads.
    if (dialogId == 4223) {
        reloadFavorites();
        return;
    }
    if (dialogId == 39) {
        loadVisitedState();
        return;
    }
    // Reached after the user confirms adding a poi that is closed at that period (code 11 in
    // loadVisitedState).
    if (dialogId == 42) {
        // add the visit even though the poi is closed at that period
        Trip trip = Trip.getCurrent(TripDao.getInstance(getContext()));
        // The activity is passed only if it implements ActivityCallback, otherwise null.
        if (Visit.appendVisit(poi.dbId, trip.currentDayNumber, trip.currentPeriod, trip.rowId,
                getActivity() instanceof ActivityCallback ? (ActivityCallback) getActivity() : null,
                TripDao.getInstance(getContext()))) {
            // Unlike handleBooking, this append runs on the main thread. On success the cached
            // trip is cleared before VisibilityLoadTask reads the state again.
            Trip.clearCache();
            reloadFavorites();
        }
        return;
    }
    if (dialogId == 45) {
        TravelGuideUtils.showNoticeToastResource(getActivity(), R.string.Added_to_your_itinerary);
        // Same reload as reloadFavorites, after the notice.
        if (!isActivityGone() && addToTripToggle != null) {
            new VisibilityLoadTask().execute();
        }
    }
}

@Override
public final Poi getPoi() {
    return super.getPoi();
}

@Override
protected final void onLoadStarted() {
    super.onLoadStarted();
    // The toggle stays disabled until onVisibilityChanged enables it and sets it from the result.
    if (!isActivityGone()) {
        if (addToTripToggle != null) {
            addToTripToggle.setEnabled(false);
        }
    }
}

@Override
protected final void onVisibilityChanged(boolean inTrip) {
    super.onVisibilityChanged(inTrip);
    if (!isActivityGone()) {
        if (addToTripToggle != null) {
            addToTripToggle.setEnabled(true);
            addToTripToggle.setChecked(inTrip);
        }
    }
}

/**
 * Applies an update published while the poi is loading; values[0] holds the update code.
 */
@SuppressWarnings("unchecked")
void applyProgress(Object[] values, int poiId) {
    // Every update needs a code and at least one value. Codes that read values[2] or values[3]
    // rely on the publisher sending them. A shorter array throws, and the outer catch logs it.
    if (values == null || values.length < 2 || values[0] == null || isActivityGone()) {
        return;
    }
    try {
        // The code is parsed from its string form, so it may be sent as an Integer or a numeric
        // String.
        int current = Integer.valueOf(values[0].toString());
        getClass().getName();
        new StringBuilder("onProgressUpdate").append(poiId).append("|| current ").append(current);
        new EmptyHolder();
        " current ".concat(String.valueOf(current));
        AppUtils.logStep();
        // Unknown codes fall to default and do nothing. Most cases check isActivityGone again and
        // null-check their views, because an update queued before onDestroy can run after it.
        switch (current) {
            case 7: {
                if (!isActivityGone() && descriptionView != null && extraView != null) {
                    // Only a Spanned counts as text. A plain String is treated as empty and hides
                    // the row.
                    CharSequence description = values[1] instanceof Spanned ? (Spanned) values[1] : "";
                    boolean hasDescription = description.toString().trim().length() > 0;
                    descriptionRow.setVisibility(hasDescription ? View.VISIBLE : View.GONE);
                    if (hasDescription) {
                        descriptionView.setText(description);
                    }
                    CharSequence extra = values[2] instanceof Spanned ? (Spanned) values[2] : "";
                    boolean hasExtra = extra.toString().trim().length() > 0;
                    secondaryRow.setVisibility(hasExtra ? View.VISIBLE : View.GONE);
                    if (hasExtra) {
                        extraView.setText(extra);
                    }
                    if (extraRow != null) {
                        // The outer row is shown if either the description or the extra text is
                        // present.
                        extraRow.setVisibility(!hasExtra && !hasDescription ? View.GONE : View.VISIBLE);
                    }
                    // For example, a description without extra text shows descriptionRow, extraRow
                    // and extraRowTwo, and hides secondaryRow.
                    extraRowTwo.setVisibility(hasExtra || hasDescription ? View.VISIBLE : View.GONE);
                }
                return;
            }
            // Attribute list: values[1] holds the items and values[2] the title, and a blank title
            // keeps the previous one.
            case 121212: {
                getClass().getName();
                new EmptyHolder();
                if (!isActivityGone() && infoList != null) {
                    // add existing adapter if set
                    AttributeAdapter otherAdapter = (AttributeAdapter) infoList.getAdapter();
                    // The list is hidden first and shown again only when there are items. The old
                    // adapter is dropped only if one was set, which avoids needless relayout.
                    infoList.setVisibility(View.GONE);
                    listContainer.setVisibility(View.GONE);
                    ArrayList<Poi> poiItems = values[1] instanceof ArrayList ? (ArrayList<Poi>) values[1] : null;
                    if (poiItems != null && !poiItems.isEmpty()) {
                        String title = values[2] != null ? values[2].toString() : "";
                        if (!CommonUtils.isBlank(title)) {
                            listTitleView.setText(title);
                        }
                        listContainer.setVisibility(View.VISIBLE);
                        infoList.setVisibility(View.VISIBLE);
                        infoList.setAdapter(new AttributeAdapter(poiItems, getContext()));
                        return;
                    }
                    if (otherAdapter != null) {
                        listTitleView.setText("");
                        infoList.setAdapter(null);
                    }
                }
                return;
            }
            case 1133244: {
                // One overlay slot is shared between Yelp ratings and reviews. Switching types
                // clears the old holder before creating the new one.
                if (overlay == null || !(overlay instanceof YelpRatingHolder)) {
                    if (overlay != null) {
                        overlay.unbind();
                    }
                    overlay = new YelpRatingHolder(getView(), this);
                }
                overlay.bind(values[1]);
                return;
            }
            case 1213121212:
                trackPoiView();
                return;
            case 119: {
                // A null label leaves both views as they were, while a blank one hides them.
                if (!isActivityGone() && priceLabelView != null && priceLabelRow != null && values[1] != null) {
                    String priceLabel = values[1].toString();
                    if (CommonUtils.isBlank(priceLabel)) {
                        priceLabelRow.setVisibility(View.GONE);
                        priceLabelView.setVisibility(View.GONE);
                        return;
                    }
                    priceLabelRow.setVisibility(View.VISIBLE);
                    priceLabelView.setVisibility(View.VISIBLE);
                    priceLabelView.setText(priceLabel);
                }
                return;
            }
            case 120: {
                // values[1] must be a HashMap, the sources from getSourcesByPoi; any other value
                // leaves bannerView2 and statusRow as they are.
                if (bannerView2 != null && values[1] != null && values[1] instanceof HashMap) {
                    HashMap sources = (HashMap) values[1];
                    AppUtils.bindSources(bannerView2, sources, (BaseMtripActivity) getActivity());
                    // The status row follows whether any source exists. An empty map hides it.
                    statusRow.setVisibility(sources.size() > 0 ? View.VISIBLE : View.GONE);
                }
                return;
            }
            case 110:
                if (!isActivityGone() && addToTripToggle != null && values[1] != null) {
                    // A non-Boolean value counts as false, and setToggleState then applies the
                    // dialog and trip mode rules.
                    setToggleState(addToTripToggle, values[1] instanceof Boolean ? (Boolean) values[1] : false);
                }
                return;
            case 111:
                if (!isActivityGone() && visitedToggle != null && values[1] != null) {
                    visitedToggle.setChecked(values[1] instanceof Boolean ? (Boolean) values[1] : false);
                }
                return;
            case 112:
                try {
                    // Each time text is shown, one more EllipsisListener is added to the view
                    // tree.
                    if (!isActivityGone() && closedContainer != null && closedView != null && messageRow != null) {
                        Object text = values[1];
                        // The closed notice needs a non-blank Spanned. The message row is always
                        // hidden here.
                        boolean visible = text instanceof Spanned && text.toString().trim().length() > 0;
                        closedContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
                        messageRow.setVisibility(View.GONE);
                        closedView.setVisibility(visible ? View.VISIBLE : View.GONE);
                        if (visible) {
                            closedView.setText((Spanned) text);
                            ((LinearLayout.LayoutParams) closedView.getLayoutParams()).setMarginEnd(0);
                            closedView.invalidate();
                            closedView.forceLayout();
                            closedView.getViewTreeObserver().addOnGlobalLayoutListener(new EllipsisListener(this));
                        }
                    }
                } catch (Exception e) {
                    // On failure both containers are hidden, and a failure while hiding is only
                    // logged.
                    try {
                        if (closedContainer != null) {
                            closedContainer.setVisibility(View.GONE);
                        }
                        if (messageRow != null) {
                            messageRow.setVisibility(View.GONE);
                        }
                    } catch (Exception hideError) {
                        AppUtils.logThrowable(hideError, false);
                    }
                }
                return;
            case 113: {
                if (overlay == null || !(overlay instanceof ReviewHolder)) {
                    if (overlay != null) {
                        overlay.unbind();
                    }
                    overlay = new ReviewHolder(getView(), this);
                }
                overlay.bind(Boolean.valueOf(values[1] != null && values[1] instanceof Boolean
                        ? (Boolean) values[1] : false));
                return;
            }
            case 114:
                if (!isActivityGone() && detailsRow != null && detailsRowTwo != null) {
                    int visibility = values[1] != null && values[1] instanceof Boolean && (Boolean) values[1]
                            ? View.VISIBLE : View.GONE;
                    detailsRow.setVisibility(visibility);
                    detailsRowTwo.setVisibility(visibility);
                }
                return;
            case 115:
                // cityView, countryView and phoneView are filled from phone, email2 and the
                // lower-cased homepage whenever poi is loaded, before values[1] is looked at.
                if (poi != null) {
                    cityView.setText(poi.phone);
                    countryView.setText(poi.email2);
                    phoneView.setText(CommonUtils.lower(poi.homepage));
                }
                try {
                    if (!isActivityGone() && reviewLink != null && closedRow != null) {
                        Object text = values[1];
                        reviewLink.setText(text instanceof Spanned ? (Spanned) text : "");
                        // Visibility follows the text of values[1] even when it is not Spanned;
                        // the link text is then empty.
                        int visibility = text != null && text.toString().trim().length() > 0 ? View.VISIBLE : View.GONE;
                        closedRow.setVisibility(visibility);
                        reviewLink.setVisibility(visibility);
                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
                return;
            case 116:
                if (!isActivityGone() && transportView != null) {
                    if (values[1] == null) {
                        return;
                    }
                    transportView.setText(values[1] instanceof Spanned ? (Spanned) values[1] : "");
                    // Visibility is taken from the text of values[1]. A non-Spanned value sets
                    // empty text but can still make the row visible.
                    int visibility = values[1].toString().trim().length() > 0 ? View.VISIBLE : View.GONE;
                    transportRow.setVisibility(visibility);
                    transportView.setVisibility(visibility);
                }
                return;
            case 1110: {
                getClass().getName();
                new EmptyHolder((byte) 0);
                if (isActivityGone() || getActivity() == null) {
                    return;
                }
                // values[1] is the poi from computeDetails; any other type binds nothing.
                if (values[1] != null && values[1] instanceof Poi) {
                    Poi item = (Poi) values[1];
                    updateMapVisibility();
                    getClass().getName();
                    new EmptyHolder();
                    nameView.setText(item.name);
                    // INVISIBLE keeps the price's space, and update 1111 sets its count.
                    if (item.priceRange > 0) {
                        priceView.setVisibility(View.VISIBLE);
                    } else {
                        priceView.setVisibility(View.INVISIBLE);
                    }
                    // This only hides the rating. Update 1112 shows it and is published only when
                    // showRating is true, so both follow the same flag.
                    if (!item.showRating) {
                        ratingView.setVisibility(View.INVISIBLE);
                    }
                    if (item.category != null) {
                        addressView.setText(item.category);
                    } else {
                        addressView.setVisibility(View.INVISIBLE);
                    }
                    // The subtitle shows the name only when it differs from the local name,
                    // ignoring case.
                    if (item.name != null && !item.name.equalsIgnoreCase(item.name)) {
                        subNameView.setVisibility(View.VISIBLE);
                        subNameView.setText(item.name);
                    } else {
                        subNameView.setVisibility(View.GONE);
                    }
                    if (!isActivityGone()) {
                        priceRow.setVisibility(showDescription ? View.VISIBLE : View.GONE);
                        bookingButton.setVisibility(showDescription ? View.VISIBLE : View.GONE);
                        // The favorite row is shown only for pois without a catalogue id but with
                        // an external reference.
                        favoriteRow.setVisibility(item.poiId == 0 && !CommonUtils.isBlank(item.externalRef)
                                ? View.VISIBLE : View.GONE);
                        favoriteToggle.setChecked(item.favorite);
                        sectionHelper.callButton.setVisibility(!CommonUtils.isBlank(item.phone) ? View.VISIBLE : View.GONE);
                        boolean validUrl = AppUtils.isValidUrl(item.homepage);
                        // The website button is hidden whenever a booking description is shown,
                        // even if the url is valid.
                        sectionHelper.visitWebsiteButton.setVisibility(!showDescription && validUrl ? View.VISIBLE : View.GONE);
                        // The email button needs more than 3 characters. For example, "a@b" (3
                        // characters) is hidden.
                        sectionHelper.sendMailButton.setVisibility(item.email2 != null && item.email2.length() > 3
                                ? View.VISIBLE : View.GONE);
                        if (!isActivityGone()) {
                            // The report link appears only for catalogue pois, that is poiId above
                            // 0.
                            suggestionLink.setVisibility(item.poiId > 0 ? View.VISIBLE : View.GONE);
                        }
                    }
                    Integer.valueOf(poiId);
                    // The cached fresh location goes through onLocationResult with fixed key and
                    // request values, then updateCompass gets the poi's coordinates.
                    onLocationResult(5000, 3992, LocationCache.getInstance().getFreshLocation());
                    Integer.valueOf(poiId);
                    updateCompass(item.getLatitude(), item.getLongitude(), 1.0F);
                }
                return;
            }
            case 1111:
                // computeDetails publishes 1111 only when priceRange is above 0, so the count here
                // is at least 1.
                if (!isActivityGone() && priceView != null && poi != null) {
                    priceView.setCount(poi.priceRange, true);
                }
                return;
            case 1112:
                if (!isActivityGone() && ratingView != null) {
                    ratingView.setVisibility(View.VISIBLE);
                    ratingView.setRating(poi.rating2);
                }
                return;
            case 1113: {
                // Tags are shown only as a non-blank Spanned. A null values[1] leaves the row as
                // it was, and any other value hides it.
                if (!isActivityGone() && tagsRow != null && tagsView != null && values[1] != null) {
                    CharSequence tags = values[1] instanceof Spanned ? (Spanned) values[1] : null;
                    if (tags != null && !CommonUtils.isBlank(tags.toString())) {
                        tagsView.setText(tags);
                        tagsRow.setVisibility(View.VISIBLE);
                        return;
                    }
                    tagsRow.setVisibility(View.GONE);
                }
                return;
            }
            case 1114:
                if (!isActivityGone() && hoursRow != null) {
                    hoursRow.setVisibility(values[1] != null && values[1] instanceof Boolean
                            && (Boolean) values[1] ? View.VISIBLE : View.GONE);
                }
                return;
            case 1115:
                // 1115 decides whether addToTripToggle is visible, and 110 sets its checked state.
                if (!isActivityGone() && addToTripToggle != null && values[1] != null) {
                    addToTripToggle.setVisibility(values[1] instanceof Boolean && (Boolean) values[1]
                            ? View.VISIBLE : View.GONE);
                }
                return;
            case 1116:
                if (!isActivityGone() && mapRow != null) {
                    mapRow.setVisibility(values[1] != null && values[1] instanceof Boolean
                            && (Boolean) values[1] ? View.VISIBLE : View.GONE);
                }
                return;
            case 1117: {
                getClass().getName();
                new EmptyHolder((byte) 0);
                if (!isActivityGone() && nearbyList != null) {
                    // Same pattern as 121212, with PoiItemAdapter rows and no title.
                    PoiItemAdapter nearbyAdapter = (PoiItemAdapter) nearbyList.getAdapter();
                    nearbyList.setVisibility(View.GONE);
                    nearbyContainer.setVisibility(View.GONE);
                    ArrayList<Poi> nearbyPois = values[1] instanceof ArrayList ? (ArrayList<Poi>) values[1] : null;
                    if (nearbyPois != null && !nearbyPois.isEmpty()) {
                        nearbyContainer.setVisibility(View.VISIBLE);
                        nearbyList.setVisibility(View.VISIBLE);
                        nearbyList.setAdapter(new PoiItemAdapter(nearbyPois, getContext()));
                        return;
                    }
                    if (nearbyAdapter != null) {
                        nearbyList.setAdapter(null);
                    }
                }
                return;
            }
            case 1118: {
                getClass().getName();
                new EmptyHolder((byte) 0);
                if (isActivityGone()) {
                    return;
                }
                final Object webUrl = values[1];
                final Object localUrl = values[2];
                // values must hold four entries here, or the outer catch logs the exception and
                // nothing changes.
                final Object fbUrl = values[3];
                // check if both blank
                if (webUrl == null && localUrl == null) {
                    // No image at all only when both the web and local urls are missing or blank.
                    // The third url is optional.
                    imageCallback.onFailure();
                    return;
                }
                String web = (webUrl != null ? webUrl.toString() : null);
                String local = (localUrl != null ? localUrl.toString() : null);
                // For example, web "" and local null both count as blank, so onFailure runs. A
                // blank web url with a non-blank local one still goes to ImageLoader.loadBlurred.
                if (CommonUtils.isBlank(web) && CommonUtils.isBlank(local)) {
                    imageCallback.onFailure();
                    return;
                }
                String fbUrlString = (fbUrl != null ? fbUrl.toString() : null);
                ImageLoader.loadBlurred(web, fbUrlString, photoView, local);
                return;
            }
            case 1119: {
                getClass().getName();
                new EmptyHolder();
                if (isActivityGone() || statusView == null) {
                    return;
                }
                if (values[1] == null || !(values[1] instanceof Boolean)) {
                    statusView.setVisibility(View.GONE);
                    return;
                }
                // values[2] as an Integer colour and values[3] as a String text are each applied
                // only when present and of that type.
                Boolean isVisible = (Boolean) values[1];
                statusView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                if (isVisible) {
                    // -1 means keep the current background color.
                    if (values[2] != null && values[2] instanceof Integer && ((Integer) values[2]) != -1) {
                        statusView.setBackgroundColor(Integer.valueOf(values[2].toString()));
                    }
                    if (values[3] != null && values[3] instanceof String) {
                        statusView.setText(values[3].toString());
                    }
                }
                return;
            }
            default:
                return;
        }
    } catch (Exception e) {
        AppUtils.logThrowable(e, false);
    }
}

private void startClosedTodayCheck(int poiId) {
    // loadTask is replaced, so the load task just finished is no longer referenced.
    loadTask = new ClosedTodayTask(this, poiId);
    loadTask.execute();
}

/**
 * Clears the add-to-trip toggle when a visit is removed. It is skipped once the views are
 * released.
 */
static void uncheckAddToTrip(PoiDetailPageFragment fragment) {
    if (fragment.addToTripToggle != null && !fragment.isActivityGone()) {
        fragment.addToTripToggle.setChecked(false);
    }
}

/**
 * Checks the add-to-trip toggle after an accommodation is added.
 */
static void checkAddToTripForAccommodation(PoiDetailPageFragment fragment) {
    if (fragment.addToTripToggle != null && !fragment.isActivityGone()) {
        fragment.addToTripToggle.setChecked(true);
    }
}

/**
 * Checks the add-to-trip toggle after a visit is added.
 */
static void checkAddToTripForVisit(PoiDetailPageFragment fragment) {
    if (fragment.addToTripToggle != null && !fragment.isActivityGone()) {
        fragment.addToTripToggle.setChecked(true);
    }
}

static void openGuide(PoiDetailPageFragment fragment) {
    new OpenGuideTask(fragment).execute();
}

@Override
protected final int getLayoutResId() {
    return R.layout.poi_detail_page;
}

/**
 * Row views and ids for one nearby row, shared between PoiItemAdapter.getView and
 * PoiItemClickListener.
 */
static final class ViewHolder {
    public final TextView titleView;
    public ImageView imageView;
    /**
     * Holds the row item's poiId, not its dbId.
     */
    public int itemId;
    public int position;

    public ViewHolder(View view) {
        this.titleView = (TextView) view.findViewById(R.id.rowTitleTV);
        this.imageView = (ImageView) view.findViewById(R.id.rowImageIV);
    }
}

/**
 * Adapter for update 1117's nearby list, one poi_detail_nearby_row per poi.
 */
final class PoiItemAdapter extends ArrayAdapter<Poi> {
    @SuppressWarnings("unchecked")
    public PoiItemAdapter(@SuppressWarnings("rawtypes")List<Poi> dataSet, Context context) {
        // Resource id 0 because getView inflates its own row layout.
        super(context, 0, 0, dataSet);
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with the parent so the row gets its layout params, but not attached to it.
            convertView = inflater.inflate(R.layout.poi_detail_nearby_row, parent, false);
            holder = new ViewHolder(convertView);
            row = convertView;
            // The listener keeps the holder, not the position. Recycled rows update holder.itemId
            // in getView, so clicks use the item currently shown.
            convertView.setOnClickListener(new PoiItemClickListener(this, holder));
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }
        // update the item id of the view in consideration
        Poi item = getItem(position);
        holder.position = position;

        // A null item keeps the holder's previous id and content.
        if (item != null) {
            holder.itemId = item.poiId;
            holder.titleView.setText(item.name);
            ImageLoader.loadStored(item.picture, holder.imageView, false);
        }
        return row;
    }

    @Override
    public long getItemId(int position) {
        // return -1 if not found
        Poi item = getItem(position);
        // -1 for a missing item. Otherwise the catalogue poiId, not the database id.
        return item != null ? item.poiId : -1;
    }
}

/**
 * Adapter for update 121212's attribute list, one poi_detail_attribute_row per poi with only a
 * title.
 */
final class AttributeAdapter extends ArrayAdapter<Poi> {
    @SuppressWarnings("unchecked")
    public AttributeAdapter(@SuppressWarnings("rawtypes")List<Poi> dataSet, Context context) {
        super(context, 0, 0, dataSet);
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.poi_detail_attribute_row, parent, false);
            holder = new ItemHolder(convertView);
            row = convertView;
            // Each new row gets one AttributeClickListener bound to its holder. Recycled rows keep
            // it, and only the holder's fields change.
            convertView.setOnClickListener(new AttributeClickListener(this, holder));
            convertView.setTag(holder);

        } else {
            holder = (ItemHolder) row.getTag();
        }
        // update the item id of the view in consideration
        Poi item = getItem(position);
        // Assumes non-null items, and uses the database id, unlike PoiItemAdapter which uses
        // poiId.
        holder.itemId = item.dbId;
        holder.position = position;
        holder.titleView.setText(item.name);

        return row;
    }

    @Override
    public long getItemId(int position) {
        // Same dbId as the holder gets, so getItemId and clicks agree.
        return getItem(position).dbId;
    }
}

/**
 * Shared by AttributeAdapter rows and AttributeClickListener, which passes itemId to the POI
 * dialog at click time.
 */
public static final class ItemHolder {
    public final TextView titleView;
    public int itemId;
    public int position;

    public ItemHolder(View view) {
        this.titleView = (TextView) view.findViewById(R.id.rowTitleTV);
    }
}

}
