/*
 * Tour page of the POI detail pager. initViews builds the header, toggles and buttons, and
 * loadPoiById then loads the POI in a background task that sends each finished piece to the UI
 * thread as a coded progress message. The add-to-trip toggle starts checkBookability, which runs
 * validateBooking off the UI thread. Its result code leads to a direct add or remove, a
 * day-and-period picker, a closed-hours confirmation or a date picker. Answers from those dialogs
 * come back through onDayAndPeriodSelected, onNegative and onDatesSelected, which write the visit
 * and refresh the toggle. The POI in the shared poi field is written by the load task and read by
 * every click and dialog handler.
 */
package com.velbevik.view.fragment.poi.detail;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.session.AppSession;
import com.velbevik.mode.GuideBrowserMode;
import com.velbevik.mode.OpeningPeriod;
import com.velbevik.location.LocationCache;
import com.velbevik.model.Description;
import com.velbevik.model.PeriodTypeQueries;
import com.velbevik.model.Picture;
import com.velbevik.model.Poi;
import com.velbevik.model.Trip;
import com.velbevik.model.Visit;
import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.ContextUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.ActivityCallback;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.PoiButtonIconTextViewToggle;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.component.ScrollViewParallaxAnim;
import com.velbevik.view.fragment.dialog.DateRangeDialog;
import com.velbevik.view.fragment.dialog.AddToTripDialog;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.MessageDialog;
import com.velbevik.view.fragment.itinerary.ItineraryDateDialog;
import com.velbevik.view.loader.CustomAsyncTask;
import com.velbevik.view.poi.BrowseResultPoiGeofenceActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Displays point of interest detail information (content and photos).
 */
public final class TourDetailFragment extends PoiDetailFragment implements
        DateRangeDialog.OnDatesSelectedListener, AddToTripDialog.AddToTripCallback, BaseDialog.DialogListener {

    private TextView sourceText;
    private TextView categoryTitleText;
    private TextView translationTitleText;
    private TextView openingHoursText;
    private RatingTextView ratingBar;
    private PoiButtonIconTextViewToggle favoriteToggle;

    /**
     * Package-visible, unlike the other views. The static helpers at the end of the class reach it
     * through a fragment reference.
     */
    PoiButtonIconTextViewToggle tripToggle;
    private PoiButtonIconTextViewToggle mapButton;
    private PoiButtonIconTextViewToggle routeButton;
    private View descriptionContainer;
    private TextView descriptionText;

    private TextView hotelPriceText;
    private View perNightLayout;
    private View bookNowButton;
    private View secondBookNowButton;

    /**
     * Session browser mode read in initViews. The load, setToggleState and validateBooking all
     * branch on it, and a null value leaves the toggle unchecked and sends validateBooking to the
     * day-and-period picker.
     */
    private GuideBrowserMode guideMode;

    /**
     * The two arguments are read back by key: "mode_poi_dialog" is checked in validateBooking
     * against 1000, 11000 and 61000 to decide whether the add-to-trip toggle can act directly on
     * the current day and period.
     */
    public static TourDetailFragment newInstance(int poiId, int modePoiDialog) {
        TourDetailFragment f = new TourDetailFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", poiId);
        // getInt returns 0 when this key is missing, and 0 matches none of the modes
        // validateBooking accepts.
        args.putInt("mode_poi_dialog", modePoiDialog);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onDestroy() {
        // Views are dropped after the parent's teardown so nothing keeps them alive past the
        // fragment. tripToggle is the only one that also needs release() before it is cleared.
        super.onDestroy();
        sourceText = null;
        secondBookNowButton = null;
        bookNowButton = null;
        mapButton = null;
        routeButton = null;
        translationTitleText = null;
        categoryTitleText = null;
        ratingBar = null;
        favoriteToggle = null;
        hotelPriceText = null;
        descriptionText = null;
        descriptionContainer=null;
        openingHoursText = null;
        perNightLayout = null;
        guideMode = null;
        if (tripToggle != null) {
            tripToggle.clearViews();
            tripToggle = null;
        }
        // bannerView comes from the parent class and is cleared here along with this class's own
        // views.
        bannerView = null;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onClick(View v) {
        // A null view has no id to switch on, so nothing happens.
        if (v == null) {
            return;
        }
        try {
            switch (v.getId()) {
                // poi.favorite is flipped only when the database write succeeds. The toggle is
                // then set from poi.favorite either way, so a failed write puts the toggle back to
                // its old state.
                case R.id.isFavoriteTB2:
                    final boolean liked = poi.favorite;
                    // Both the database write and the later click actions use dbId. poiId is only
                    // used for tracking and the external link lookup.
                    if (Poi.setFavorite(TripDao.getInstance(this.getContext()), !liked, poi.dbId))
                        poi.favorite = !liked;
                    favoriteToggle.setChecked(poi.favorite);
                    // Only real POIs with a positive poiId and a new favorite state are tracked.
                    // Removing a favorite sends no event.
                    if (poi.favorite && poi.poiId > 0) {
                        getContext();
                        new EventParamsBuilder()
                            .putString("content_type", "favorite")
                            .putInt("item_id", poi.poiId)
                            .putString("item_name", poi.name);
                        // The event is sent only after the toggle already shows the new state, so
                        // a tracking failure is caught below without changing the favorite.
                        TrackingHelper.sendEvent("Favorites",
                                "add", poi.name, false, true, this.getContext());

                    }
                    break;
                // The toggle first shows the current in-trip state. In accommodation mode no
                // booking flow is started from here.
                case R.id.isInTripTB2:
                    boolean isInTrip = isInTrip();
                    setToggleState(tripToggle, isInTrip);
                    if (guideMode != GuideBrowserMode.GUIDE_BROWSER_ACCO) {
                        checkBookability();
                    }
                    break;
                case R.id.pictureAttractionDescription:
                    // The picture dialog opens only when the query reports pictures for this POI's
                    // category.
                    if (Picture.exists(poi.picture, TripDao.getInstance(this.getContext()))) {
                        AppNavigator.showPoiDialogForFragment(this, poi.dbId);
                        break;
                    }
                    break;
                case R.id.bookNowBarBtn:
                case R.id.bookNowBarBtn2:
                    // The link is attached under this tag by progress code 1120 in loadPoiById. A
                    // button with no tag yet, because loading has not reached that step, does
                    // nothing.
                    Object tagLink = v.getTag(R.string.hack_tag_sticky);
                    if (tagLink != null)
                        AppNavigator.showWebDialogNoLink(getChildFragmentManager(), "", tagLink.toString(), false);
                    break;
                default:
                    // Clicks on the description, the map button and the route button land here and
                    // are handled by the parent class.
                    super.onClick(v);
                    break;
            }
        } catch (Exception e) {
            // Any exception from a click action is logged and swallowed, so one failing action
            // does not end the screen.
            AppUtils.logThrowable(e, false);
        }
    }

    /**
     * Only the three add-to-trip browser modes reflect the real in-trip state. Any other mode, or
     * a null mode, always shows the toggle unchecked.
     */
    private void setToggleState(PoiButtonIconTextViewToggle btn, boolean isInTrip) {
        if (guideMode != null) {
            switch (guideMode) {
                case GUIDE_BROWSER_ACCO:
                case GUIDE_BROWSER_ADD_TO_MY_TRIP:
                case GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE:
                    if (isInTrip) {
                        btn.setChecked(true);
                    } else {
                        btn.setChecked(false);
                    }
                    break;
                default:
                    btn.setChecked(false);
                    break;
            }
        } else {
            btn.setChecked(false);
        }
    }

    /**
     * Bookability is worked out off the UI thread because validateBooking touches the database.
     * The numeric result picks the follow-up dialog on the UI thread.
     */
    private void checkBookability() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                // Message id 95 is shown before the work starts and hidden again in onPostExecute
                // with the same id.
                showError(95);
            }

            @Override
            protected Integer doInBackground(Void... params) {
                // The current trip is read on the worker thread and handed to validateBooking,
                // whose int result is boxed and passed to onPostExecute.
                return validateBooking(Trip.getCurrent(TripDao.getInstance(getContext())));
            }

            @Override
            protected void onPostExecute(Integer forceBooking) {
                // The task can finish after the host activity is gone. No dialog may be shown
                // then.
                if (isActivityGone())
                    return;
                showMessageId(95);
                // -1 means validateBooking already added or removed the visit itself, so no dialog
                // is needed.
                switch (forceBooking) {
                    case 10: // let the user pick a day and period
                        AppNavigator.showAddToTripDialog(poi.dbId, TourDetailFragment.this);
                        break;
                    case 11: // confirm dialog poi visit not in open dates/time
                        // Request code 42 comes back through onNegative, which adds the visit
                        // despite the opening hours.
                        MessageDialog.showMessage(getChildFragmentManager(), getString(R.string.Cancel), getString(R.string.OK),
                                getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
                                42, false, null);
                        break;
                    case 12: // show calendar date picker
                        ItineraryDateDialog.showItineraryDialog(getChildFragmentManager());
                        break;
                }
            }
        }.execute();
    }

    /**
     * Result codes: 12 means the trip is missing or has no dates, 10 means the user must pick a
     * day and period, 11 means the POI looks closed at that time, and -1 means the visit was
     * toggled here. This runs on a worker thread, so UI refreshes are posted with runOnUiThread.
     */
    public int validateBooking(Trip trip) {
        // The cast passes for a null activity, and a null value then fails the instanceof test
        // below.
        BaseMtripActivity activity = (BaseMtripActivity) getActivity();
        // A trip without dates is checked first, so every later step can rely on a start date
        // existing.
        if (trip == null || !trip.hasDates()) {
            return 12; // no dates
        }
        // is browser for itinerary?
        if (!(activity instanceof BrowseResultPoiGeofenceActivity)
                && !(getArguments() != null
                && (getArguments().getInt("mode_poi_dialog") == 1000
                || getArguments().getInt("mode_poi_dialog") == 11000
                || getArguments().getInt("mode_poi_dialog") == 61000))) {
            return 10; // let the user pick a day and period
        }
        // guideMode comes from GuideSession in initViews. In these three modes the toggle adds or
        // removes the visit for the trip's current day and period directly.
        if (guideMode == null) {
            return 10; // let the user pick a day and period
        }
        switch (guideMode) {
            case GUIDE_BROWSER_ACCO:
            case GUIDE_BROWSER_ADD_TO_MY_TRIP:
            case GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE:
                // remove poi if already there
                TripDao dao = TripDao.getInstance(this.getContext());
                // If the POI is already in the current day and period, a click on the toggle
                // removes it rather than adding it a second time.
                if (Visit.hasVisitAtPoi(dao, poi.dbId, trip.currentDayNumber, trip.currentPeriod, trip.rowId)) {
                    // Only a successful removal posts the reload. A failed one still returns -1,
                    // so the caller shows no dialog.
                    if (Visit.removeVisit(poi.dbId, trip.currentDayNumber, trip.currentPeriod, true, true, trip.rowId, true, activity, dao)) {
                        ((BaseMtripActivity) this.getActivity()).runOnUiThread(new LoadRunnable(this));
                    }
                } else {
                    // confirm opening hours
                    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                    // The start date comes from the current trip read again through dao, not from
                    // the trip argument. The day and period still come from the argument.
                    Trip tripCurr = Trip.getCurrent(dao);
                    cal.setTimeInMillis(tripCurr.getStartDate());
                    // The day offset is counted in GMT from the start. Day 1 or lower keeps the
                    // start date, and day 3 adds 2 days.
                    if (trip.currentDayNumber >= 2) {
                        cal.add(Calendar.DAY_OF_MONTH, trip.currentDayNumber - 1);
                    }
                    // The trip's current period id is turned into an OpeningPeriod, so the opening
                    // check covers that part of the day and not just the date.
                    boolean isOpen = poi.isOpenAt(cal.getTime(), dao, OpeningPeriod.fromId(trip.currentPeriod));
                    // A closed POI is not added here. Code 11 asks the user first, and a
                    // confirmation adds the visit through onNegative with code 42.
                    if (!isOpen)
                        return 11; // confirm opening hours
                    // As with removal, a failed append still ends in -1 with no message to the
                    // user.
                    if (Visit.appendVisit(poi.dbId, trip.currentDayNumber, trip.currentPeriod, trip.rowId, activity, dao)) {
                        // The cached trip is cleared after a successful append so later reads see
                        // the new visit.
                        Trip.clearCache();
                        ((BaseMtripActivity) this.getActivity()).runOnUiThread(new RefreshRunnable(this));
                    }
                }
                return -1;
            default:
                return 10; // let the user pick a day and period
        }
    }

    @Override
    public void onDatesSelected(final int tripId, final int startYear, final int duration) {
        // The chosen dates are handed to a background update. The cast needs the host to be a
        // BaseMtripActivity.
        AppHelper.executeBackgroundUpdate((BaseMtripActivity) getActivity(), tripId, startYear, duration);
    }

    @Override
    public void onNegative(int requestCode, String tag, Object payload) {
        // The request codes are local to this class. 4223 is sent by onDayAndPeriodSelected after a
        // successful save, 39 re-runs the bookability check, 42 is the closed-hours confirmation
        // from checkBookability, and 45 follows an external add to the itinerary.
        if (requestCode == 4223) {
            reloadItineraryState();
        } else  if (requestCode == 39) {
            checkBookability();
        } else if (requestCode == 42) {
            // add poi out of opening hours
            Trip trip = Trip.getCurrent(TripDao.getInstance(this.getContext()));
            // The visit goes to the trip's current day and period, the same slot that was checked
            // against the opening hours.
            if (Visit.appendVisit(poi.dbId, trip.currentDayNumber, trip.currentPeriod, trip.rowId,
                    (getActivity() instanceof ActivityCallback) ? (ActivityCallback) getActivity() : null, TripDao.getInstance(this.getContext()))) {
                // This runs only after a successful append, with the trip read fresh here rather
                // than the one checked earlier. The activity is passed as callback only when it
                // implements ActivityCallback.
                Trip.clearCache();
                reloadItineraryState();
            }
        } else if (requestCode == 45) {
            // The toast is shown before the activity check. Only the toggle refresh is skipped
            // when the screen is gone.
            TravelGuideUtils.showNoticeToastResource(getActivity(), R.string.Added_to_your_itinerary);
            if (!isActivityGone()) {
                if (this.tripToggle != null) {
                    new VisibilityLoadTask().execute();
                }
            }
        }
    }

    @Override
    public void onPositive(int requestCode, String tag, Object payload) {
        // nothing
    }

    @Override
    public void onDismissed(int reqCode) {
        // nothing
    }

    @Override
    public void onDayAndPeriodSelected(final int dayNumber, final int periodType) {
        // Read on the UI thread. Its rowId is captured by saveToTrip for the append on the worker
        // thread.
        Trip trip = Trip.getCurrent(TripDao.getInstance(this.getContext()));
        // The duplicate check runs only when the POI is already marked as used in the trip.
        // Otherwise the save goes ahead without it.
        if (this.poi.usedInTrip && Visit.hasVisitAtPoi(TripDao.getInstance(this.getContext()), poi.dbId, dayNumber, periodType, trip.rowId)) {
            // On a duplicate nothing is saved. The dialog is the only response.
            AppNavigator.showOkDialogOne(getActivity(), getString(R.string.This_point_of_interest_is_already_in_the_trip_for_this_day_and_this_period));
        } else {
            //no poi dup at same day/period
            new AsyncTask<Void,Void,Boolean>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    Boolean res = null;
                    res = saveToTrip();
                    return res;
                }

                private Boolean saveToTrip() {
                    try {
                        // The trip's current POI, or an accommodation period, is only marked as
                        // used in the trip. No visit row is created for it.
                        if (poi.dbId == Trip.currentPoiId(TripDao.getInstance(TourDetailFragment.this.getContext())) ||
                            // no poi for accommodation
                            PeriodTypeQueries.isAccommodation(TripDao.getInstance(
                                TourDetailFragment.this.getContext()), periodType)) {
                            // A failed mark falls through to the final return false, like a failed
                            // append.
                            if (Poi.markUsedInTrip(poi.dbId, TripDao.getInstance(TourDetailFragment.this.getContext()))) {
                                poi.usedInTrip = true;
                                return true;
                            }
                        } else if (Visit.appendVisit(poi.dbId, dayNumber, periodType, trip.rowId,
                                (getActivity() instanceof ActivityCallback) ? (ActivityCallback) getActivity() : null,
                                TripDao.getInstance(TourDetailFragment.this.getContext()))) {
                            poi.usedInTrip = true;
                            // The cached trip is cleared only after a real visit row was added.
                            // The mark-only branch above leaves the cache alone.
                            Trip.clearCache();
                            return true;
                        } else {
                            // Reached when appendVisit returns false without throwing.
                            AppUtils.logFailure();
                        }
                    } catch (Exception e) {
                        AppUtils.logThrowable(e, false);
                    }
                    // Any failure, caught exception or declined append returns false, so no toast
                    // is shown.
                    return false;
                }

                @Override
                protected void onPostExecute(final Boolean result) {
                    // saveToTrip returns a Boolean on every path, so the null test never returns
                    // here. A false result shows nothing.
                    if (isActivityGone() || result == null) {
                        return;
                    } else if (result) {
                        TravelGuideUtils.showNoticeToastResource(getActivity(), R.string.Added_to_your_itinerary);
                        // This reuses the 4223 path in onNegative to refresh the toggle state.
                        onNegative(4223, "", null);
                    }
                }

            }.execute();
        }
    }

    @Override
    public void onImportResult(Integer requestCode, Integer newTripId, String tripName) {
        // nothing
    }

    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * The refresh runs only while the activity is alive and the toggle exists.
     */
    private void reloadItineraryState() {
        if (isActivityGone())
            return;
        if (tripToggle != null) {
           new VisibilityLoadTask().execute();
        }
    }

    @Override
    protected void initViews(View rootView) {

        // Read each time the views are built, so a mode change in the session is picked up only
        // when the view is created again.
        guideMode = AppSession.getInstance().getGuideMode();

        // define parallax view (image above poi title)
        ScrollViewParallaxAnim paraScroll = rootView.findViewById(R.id.scrollParaAnim);
        // The photo view is the one that scrolls with the parallax effect.
        paraScroll.setParallaxView(R.id.pictureAttractionDescription);
        if (getActivity() instanceof ScrollViewParallaxAnim.ScrollChangedListener) {
            // The activity receives scroll changes only when it implements the listener. Otherwise
            // none is set.
            paraScroll.setOnScrollChangedListener(((ScrollViewParallaxAnim.ScrollChangedListener)getActivity()));
        }

        // set header textviews
        sourceText = rootView.findViewById(R.id.sourceTV);

        bannerView = rootView.findViewById(R.id.pictoImag);
        // This background shows while the banner has no image.
        bannerView.setBackgroundColor(AppUtils.getColorValue(getContext(), R.color.darkGreyColor_shadow));
        photoView = rootView.findViewById(R.id.pictureAttractionDescription);
        // The parent's imageCallback is notified about the image load. Code 1118 calls its
        // onFailure directly when there is no picture URL.
        photoView.setImageCallBack(imageCallback);
        photoView.setVisibility(View.VISIBLE);
        // The photo takes a third of the screen height. For example, a 1920 px screen gives a 640
        // px photo.
        photoView.getLayoutParams().height = activityData.screenHeight / 3;
        // Photo clicks go to the picture case in onClick, which opens the picture dialog only when
        // Picture.exists agrees.
        photoView.setOnClickListener(this);

        // stars
        ratingBar = rootView.findViewById(R.id.ratingBarTV);

        // favorite
        favoriteToggle = rootView.findViewById(R.id.isFavoriteTB2);

        // compass
        compassView = rootView.findViewById(R.id.compassCV);
        compassView.setVisibility(View.VISIBLE);

        // compassContainer and compassView are parent fields, so the parent's location and compass
        // code works on these views.
        compassContainer = rootView.findViewById(R.id.compassRBLL);
        // The compass stays visible, but its container is hidden until location data arrives.
        compassContainer.setVisibility(View.GONE);

        addressText = rootView.findViewById(R.id.distanceTextView);
        categoryTitleText = rootView.findViewById(R.id.titlePoiTV);
        translationTitleText = rootView.findViewById(R.id.translationTitleParagraphTV);
        openingHoursText = rootView.findViewById(R.id.openingHoursTV);
        // This is INVISIBLE rather than GONE, so the space is kept until progress code 7 sets the
        // text and visibility.
        openingHoursText.setVisibility(View.INVISIBLE);

        // favorite toggle
        favoriteToggle.setTexts(getString(R.string.Favorites), " . ", " , ");
        favoriteToggle.setChecked(false);
        // Both toggles and every button share this fragment's onClick, which tells them apart by
        // view id.
        favoriteToggle.setOnClickListener(TourDetailFragment.this);

        // add to trip
        tripToggle = rootView.findViewById(R.id.isInTripTB2);
        tripToggle.setTexts(getString(R.string.Itinerary), " ; ", " + ");
        // The toggle starts unchecked. Progress code 110 sets its real state once the POI is
        // loaded.
        tripToggle.setChecked(false);
        tripToggle.setOnClickListener(TourDetailFragment.this);


        // visited toggle is not used here
        View isVisitedTB2 = rootView.findViewById(R.id.isVisitedTB2);
        isVisitedTB2.setVisibility(View.GONE);

        // route and map buttons
        mapButton = rootView.findViewById(R.id.locateOnMapBtn);
        // Labels are upper-cased in the device's default locale, so the result follows that
        // locale's casing rules.
        mapButton.setTexts(getString(R.string.Map).toUpperCase(Locale.getDefault()), " M ", " M ");
        mapButton.setChecked(false);

        routeButton = rootView.findViewById(R.id.routeBtn);
        routeButton.setTexts(getString(R.string.Directions).toUpperCase(Locale.getDefault()), " e ", " e ");
        routeButton.setChecked(false);

        // Map and route clicks fall to the default branch of onClick and are handled by the parent
        // class. Both buttons stay in the layout until onPostExecute shows or hides them by
        // hasLocation.
        mapButton.setOnClickListener(this);
        routeButton.setOnClickListener(this);

        descriptionText = rootView.findViewById(R.id.descriptionTV);
        // The full description is shown without truncation.
        descriptionText.setMaxLines(Integer.MAX_VALUE);
        descriptionContainer= rootView.findViewById(R.id.descriptionInc);
        // Description clicks also go to the parent through the default branch of onClick.
        descriptionText.setOnClickListener(this);

        hotelPriceText = rootView.findViewById(R.id.hotelPriceTV);
        perNightLayout = rootView.findViewById(R.id.perNightLL);

        bookNowButton = rootView.findViewById(R.id.bookNowBarBtn);
        bookNowButton.setOnClickListener(this);
        secondBookNowButton = rootView.findViewById(R.id.bookNowBarBtn2);
        // Both book buttons use the same tag key and the same onClick branch, so they always open
        // the same link.
        secondBookNowButton.setOnClickListener(this);

    }

    @Override
    protected void loadPoiById(final int poiId) {
        // Progress messages are an Object array: values[0] is an int code and values[1] is the
        // payload. Code 1118 also reads values[2] and values[3]. Messages with fewer than two
        // entries are dropped.
        loadTask = new CustomAsyncTask() {

            @Override
            protected Object doInBackground() {
                // The result is a Boolean. false ends the load early, and true lets onPostExecute
                // enable the toggle and buttons.
                return loadPoiData();
            }

            private Boolean loadPoiData() {
                try {
                    // Cancellation and activity state are checked between steps, so a closed
                    // screen stops the load early with a false result.
                    if (isActivityGone() || isCancelled())
                        return false;

                    getClass().getName();
                    new EmptyHolder();

                    // One dao instance is used for every lookup in this load.
                    TripDao dao = TripDao.getInstance(TourDetailFragment.this.getContext());
                    //Try to load Poi detail
                    Context context = getContext();
                    Integer.valueOf(poiId);
                    ContextUtils.init(context);
                    // The shared poi field is replaced on the worker thread. Click and dialog
                    // handlers read whatever POI was loaded last.
                    poi = Poi.loadPoi(poiId, -1, dao);
                    // A POI with a subjectId of 0 or less counts as not loadable, and the load
                    // ends with false.
                    if (poi == null || poi.subjectId <= 0 ||isActivityGone() || isCancelled())
                        return false;
                    // PROGRESS 0 : PREREQUISITE
                    Integer.valueOf(poiId);
                    publishProgress(buildPictureRow());
                    if (isActivityGone() || isCancelled())
                        return false;
                    // The "" payload only satisfies the two-entry check in onProgressUpdate. The
                    // handler reads the rating from the poi field.
                    if (poi.showRating)
                        publishProgress(1112, "");
                    // hasLocation and showDescription are set here in the background and read in
                    // onPostExecute to show or hide the route and map buttons.
                    hasLocation = poi.i();
                    // Only a POI with a positive bookingId sets showDescription.
                    showDescription = poi.bookingId > 0;
                    // PROGRESS 1 : Update Main properties
                    Integer.valueOf(poiId);
                    if (isActivityGone() || isCancelled())
                        return false;
                    // The main properties go out before the trip-state codes, so the title and
                    // favorite are filled in first.
                    publishProgress(1110, poi);

                    // PROGRESS 2 : In Trip?
                    switch (guideMode) {
                        case GUIDE_BROWSER_ACCO:
                        case GUIDE_BROWSER_ADD_TO_MY_TRIP:
                        case GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE:
                            publishProgress(1115, true);
                            publishProgress(110, poi.usedInTrip);
                            break;
                        default: //show toggle button for other favorites/itinary
                            boolean closedToday = false;
                            if (poi.closedToday) {
                                closedToday = true;
                            }
                            publishProgress(1115, closedToday);
                            // show if closed today
                            if (closedToday) {
                                publishProgress(110, poi.usedInTrip);
                            }
                            break;
                    }

                    // PROGRESS 3 : HTML descriptions
                    Integer.valueOf(poiId);
                    // The external link is looked up by poiId, while favorites and visits use
                    // dbId.
                    publishProgress(buildDescriptionRow());
                    //Set Booking link
                    publishProgress(1120, Description.findExternalLink(poi.poiId, dao));
                    // The duration is cast to long minutes and formatted. Code 7 writes the text
                    // into the opening-hours line.
                    publishProgress(7, AppUtils.formatMinutesAsDuration(context, (long) poi.duration));
                    // PROGRESS 4 : Price/Sources
                    if (isActivityGone() || isCancelled())
                        return false;
                    publishProgress(119, poi.getPriceText(dao));
                    // Sources are fetched by poiId. Code 120 takes the payload only when it is a
                    // HashMap.
                    publishProgress(120, dao.getSourcesByPoi(poi.poiId));
                    if (isActivityGone() || isCancelled())
                        return false;
                } catch (Exception e) { // NOSONAR
                    // Any exception is logged, and the method still returns true below. A load
                    // that fails partway therefore still reaches the enabling step in
                    // onPostExecute.
                    AppUtils.logThrowable(e, false);
                }
                return true;
            }

            @Override
            protected void onPreExecute() {
                // ready is true for the whole load and is reset at the start of onPostExecute.
                ready = true;
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                // A cancelled task drops any messages still queued.
                if (isCancelled())
                    return;
                // Messages with no code or no payload are ignored, which also protects the
                // values[1] reads below.
                if (values == null || values.length < 2 || values[0] == null || isActivityGone())
                    return;
                try {
                    // The code is parsed from its string form, so an Integer 110 and a String
                    // "110" are handled the same.
                    int current = Integer.valueOf(values[0].toString());
                    TourDetailFragment.this.getClass().getName();
                    new StringBuilder("onProgressUpdate").append(poiId).append("|| current ").append(current);
                    new EmptyHolder();
                    "current ".concat(String.valueOf(current));
                    AppUtils.reinstateStrictModeStackCheck();

                    switch (current) {
                        case 110:
                            if (!isActivityGone() && tripToggle != null && values[1] != null) {
                                // A non-Boolean payload counts as false, which leaves the toggle
                                // unchecked.
                                setToggleState(tripToggle, values[1] instanceof Boolean ? ((Boolean) values[1]) : false);
                            }
                            break;
                        case 1110:
                            TourDetailFragment.this.getClass().getName();
                            new EmptyHolder((byte) 0);
                            if (isActivityGone() || getActivity() == null ||
                                    values[1] == null || !(values[1] instanceof Poi))
                                break; // stop now!!
                            // UI task happen when a value is found
                            final Poi poi = (Poi) values[1];
                            // The payload's POI is used for the views in this case, even though it
                            // shadows the field of the same name.
                            updateMapVisibility();
                            // rating bar
                            if (!poi.showRating) {
                                // 1112 is sent only when showRating is true, so hiding here never
                                // undoes a bar that 1112 showed. INVISIBLE keeps the bar's space
                                // in the layout.
                                ratingBar.setVisibility(View.INVISIBLE);
                            }
                            categoryTitleText.setText(poi.category);
                            // The name is shown as a second line only when it differs from the
                            // category, ignoring case. A null category hides it.
                            if (poi.category != null && !poi.category.equalsIgnoreCase(poi.name)) {
                                translationTitleText.setVisibility(View.VISIBLE);
                                translationTitleText.setText(poi.name);
                            } else {
                                translationTitleText.setVisibility(View.GONE);
                            }

                            // favorite
                            favoriteToggle.setChecked(poi.favorite);
                            Integer.valueOf(poiId);
                            // The cached location goes through the parent's location handler right
                            // away, instead of waiting for the next update.
                            onLocationResult(5000, 3992, LocationCache.getInstance().getFreshLocation());
                            Integer.valueOf(poiId);
                            // The compass is pointed at the POI's own coordinates.
                            updateCompass(poi.getLatitude(), poi.getLongitude(), 1.0f);
                            break;
                        case 112:
                            try {
                                if (!isActivityGone() && descriptionContainer!=null && descriptionText != null) {
                                    final Object contents2 = values[1];
                                    // The description is shown only for a non-blank Spanned value.
                                    // Any other payload type hides the whole container.
                                    final boolean show = contents2 instanceof Spanned && contents2.toString().trim().length() > 0;
                                    descriptionContainer.setVisibility(show ? View.VISIBLE : View.GONE);
                                    descriptionText.setVisibility(show ? View.VISIBLE : View.GONE);
                                    if (show) {
                                        descriptionText.setText((Spanned) contents2);
                                        descriptionText.invalidate();
                                        descriptionText.forceLayout();
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure while setting the description hides the whole
                                // container rather than leaving a half-filled block.
                                if (descriptionContainer != null) {
                                    descriptionContainer.setVisibility(View.GONE);
                                }
                            }
                            break;
                        case 7:
                            if (!isActivityGone() && openingHoursText != null) {
                                // A null duration text becomes empty, which hides the
                                // opening-hours line.
                                final String txt = values[1] != null ? values[1].toString() : "";
                                // txt is never null here, so only a blank string hides the line.
                                boolean display = txt != null && txt.trim().length() > 0;
                                openingHoursText.setVisibility(display ? View.VISIBLE : View.GONE);
                                openingHoursText.setText(txt);
                            }
                            break;
                        case 119:
                            if (!isActivityGone() && hotelPriceText != null && perNightLayout != null && values[1] != null) {
                                String priceText = values[1].toString();
                                // A blank price hides both the price and the per-night label
                                // together.
                                if (CommonUtils.isBlank(priceText)) {
                                    // For example, a payload of "  " is blank, so both views are
                                    // hidden. A null payload skips the case and leaves them as
                                    // they were.
                                    perNightLayout.setVisibility(View.GONE);
                                    hotelPriceText.setVisibility(View.GONE);
                                } else {
                                    perNightLayout.setVisibility(View.VISIBLE);
                                    hotelPriceText.setVisibility(View.VISIBLE);
                                    hotelPriceText.setText(priceText);
                                }
                            }
                            break;
                        case 120:
                            if (sourceText != null && values[1] != null && values[1] instanceof HashMap<?, ?>) {
                                // The unchecked cast takes the map as String keys and values. The
                                // links are appended to the existing source text rather than
                                // replacing it.
                                AppUtils.appendLinkedText(sourceText, (HashMap<String, String>) values[1], ((BaseMtripActivity) TourDetailFragment.this.getActivity()));
                            }
                            break;
                        case 1112:
                            if (!isActivityGone()) {
                                if (ratingBar != null) {
                                    ratingBar.setVisibility(View.VISIBLE);
                                    // The rating comes from the fragment's poi field, which was
                                    // assigned before 1112 was published.
                                    ratingBar.setRating(TourDetailFragment.this.poi.rating2);
                                }
                            }
                            break;
                        case 1115:
                            // show add to trip
                            if (!isActivityGone()) {
                                if (tripToggle != null && values[1] != null) {
                                    // A non-Boolean payload hides the toggle, just as false does.
                                    tripToggle.setVisibility(values[1] instanceof Boolean && ((Boolean)values[1])?View.VISIBLE:View.GONE);
                                }
                            }
                            break;
                        case 1118:
                            TourDetailFragment.this.getClass().getName();
                            new EmptyHolder((byte) 0);
                            if (isActivityGone())
                                break;
                            final Object pictureUrl = values[1];
                            final Object pictureUrlOrg = values[2];
                            final Object authorTxt = values[3];
                            // With no usable picture URL the image callback is notified right
                            // away, so the banner does not wait for an image that will never load.
                            if (pictureUrl == null && pictureUrlOrg == null) {
                                imageCallback.onFailure();
                            } else {
                                final String picUrlStr = pictureUrl != null ? pictureUrl.toString() : null;
                                final String picUrlOrgStr = pictureUrlOrg != null ? pictureUrlOrg.toString() : null;
                                // Both URLs blank, not just null, also fail the callback. Either
                                // one alone is enough to start the blurred load.
                                if (CommonUtils.isBlank(picUrlStr) && CommonUtils.isBlank(picUrlOrgStr)) {
                                    imageCallback.onFailure();
                                } else {
                                    ImageLoader.loadBlurred(picUrlStr, authorTxt != null ? authorTxt.toString() : null, photoView, picUrlOrgStr);
                                }
                            }
                            break;
                        case 1120:
                            try {
                                if (!isActivityGone()) {
                                    Object externalLink = values[1];
                                    // The link is stored on both buttons even when blank. The
                                    // buttons are only enabled for a non-blank link.
                                    boolean enabled = externalLink != null && !CommonUtils.isBlank(externalLink.toString());
                                    bookNowButton.setEnabled(enabled);
                                    bookNowButton.setTag(R.string.hack_tag_sticky, externalLink);
                                    secondBookNowButton.setEnabled(enabled);
                                    secondBookNowButton.setTag(R.string.hack_tag_sticky, externalLink);
                                }
                            } catch (Exception e) {
                                // If setting state or tags throws, both book buttons are hidden
                                // rather than left with a stale link.
                                if (bookNowButton != null) {
                                    bookNowButton.setVisibility(View.GONE);
                                }
                                if (secondBookNowButton != null) {
                                    secondBookNowButton.setVisibility(View.GONE);
                                }
                            }
                            break;
                        case 1213121212:
                            trackPoiView();
                            break;
                        default:
                            break;

                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
            }

            @Override
            protected void onPostExecute(Object params) {
                final TourDetailFragment pdf = TourDetailFragment.this;
                // This runs before the early return, so every ending of the load, including
                // cancellation, clears the flag.
                pdf.ready = false;
                // A false or null result means the load stopped early. The toggle then stays
                // disabled from onDataChanged, and the map and route buttons are left as they
                // were.
                if (pdf.isActivityGone() || isCancelled() || params == null || !(Boolean) params)
                    return;
                if (pdf.tripToggle != null) {
                    // Enabled only after a load that returned true.
                    pdf.tripToggle.setEnabled(true);
                }

                if (pdf.routeButton != null) {
                    // The route and map buttons are hidden, not just disabled, when hasLocation is
                    // false.
                    pdf.routeButton.setEnabled(hasLocation);
                    pdf.routeButton.setVisibility(hasLocation?View.VISIBLE:View.GONE);
                }

                if (pdf.mapButton != null) {
                    pdf.mapButton.setEnabled(hasLocation);
                    pdf.mapButton.setVisibility(hasLocation?View.VISIBLE:View.GONE);
                }
            }

        };
        loadTask.execute();
    }

    @Override
    protected void onLoadStarted() {
        super.onLoadStarted();
        // disable button add remove itinerary until load is complete
        if (!isActivityGone() && tripToggle != null) {
            // This stays disabled until onPostExecute or onVisibilityChanged re-enables it, so a
            // click cannot act on stale trip state.
            tripToggle.setEnabled(false);
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (!isActivityGone() && tripToggle != null) {
            // Unlike onPostExecute, this re-enables the toggle whatever the load result was.
            tripToggle.setEnabled(true);
            // The toggle's checked state follows the visibility flag passed in by the parent
            // class.
            tripToggle.setChecked(visible);
        }
    }

    /**
     * Both helpers ignore a destroyed view or a finished activity, so late task callbacks can call
     * them safely.
     */
    static void uncheckTripToggle(TourDetailFragment fragment) {
        if (fragment.tripToggle != null && !fragment.isActivityGone()) {
            // Only the checked state changes. Visibility and the enabled state are left as they
            // are.
            fragment.tripToggle.setChecked(false);
        }
    }

    static void checkTripToggle(TourDetailFragment fragment) {
        if (fragment.tripToggle != null && !fragment.isActivityGone()) {
            fragment.tripToggle.setChecked(true);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.guide_html_poi_tour_activity;
    }

}
