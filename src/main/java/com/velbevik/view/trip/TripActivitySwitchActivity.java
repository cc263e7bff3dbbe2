/*
 * Shows the current trip as a swipeable pager with one TripItemFragment page per day, and lets the
 * user reorder the itinerary, jump to a day or open a map. The Trip loaded from TripDao is shared
 * state: the pager adapter counts days from it, the page-change listener writes the chosen day
 * back to it and to the database, and loadTrip replaces it from a background AsyncTask before
 * refreshing the date header and map icon. Reordering needs a location: startReorder uses a stored
 * or cached fix, otherwise requests one and continues in onLocationResult, and reorderTrip then
 * runs a DayPlanner off the UI thread.
 */
package com.velbevik.view.trip;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.LocationService;
import com.velbevik.location.LocationCache;
import com.velbevik.itinerary.DayPlanner;
import com.velbevik.model.Trip;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.tools.TripSettings;
import com.velbevik.view.BaseLocationActivity;
import com.velbevik.view.fragment.dialog.MessageDialog;
import com.velbevik.view.fragment.trip.TripItemFragment;
import com.velbevik.view.fragment.trip.TripStateHost;
import com.velbevik.view.trip.dialog.ReorderDialog;
import com.velbevik.view.trip.dialog.SwitchDayDialog;
import com.velbevik.view.trip.dialog.SwitchPoiDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Trip list
 */
public class TripActivitySwitchActivity extends BaseLocationActivity implements SwitchPoiDialog.SwitchCallback, TripStateHost {

    private ViewPager viewPager;
    private Trip trip;
    private TextView dateTextView;
    private TextView dayNumberTextView;
    /**
     * Last accepted location fix, read by startReorder and by the background task in reorderTrip;
     * null until a fix is stored here.
     */
    public Location location;
    private final Runnable switchRunnable = new TripSwitchRunnable(this);
    /**
     * Both formatters stay null if their construction throws, and updateDateHeaders then leaves
     * the header text unchanged.
     */
    private SimpleDateFormat weekdayFormat = null;
    private SimpleDateFormat dayOfMonthFormat = null;
    private View mapIconView;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops view and data references after destruction; the async callbacks check isFinishing,
        // and updateDateHeaders and loadTrip check these fields for null before using them.
        location = null;
        trip = null;
        viewPager = null;
        dateTextView = null;
        dayNumberTextView = null;
        dayOfMonthFormat = null;
        weekdayFormat = null;
        mapIconView = null;
    }

    @Override
    protected final void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);

        AnalyticsLogger.logActivityView("Switch itinerary");
        TrackingHelper.sendScreenView("Itinerary/List", true, false, getApplicationContext());

        trip = Trip.getCurrent(TripDao.getInstance(getApplicationContext()));

        setContentView(R.layout.trip_activity_switch_activity);

        org.mapsforge.b.a.a_2.c().a(true);
        mapIconView = findViewById(R.id.mapIcon1);
        // The map shortcut is shown only when a trip exists and has a visit in the city; loadTrip
        // later updates this from freshly loaded data.
        mapIconView.setVisibility(trip == null || !trip.hasVisitInCity ? View.GONE : View.VISIBLE);
        mapIconView.setOnClickListener(new TripSwitchFirstClickListener(this));

        try {
            dayOfMonthFormat = new SimpleDateFormat("dd", AppPreferences.getCurrentLocale(getApplicationContext()));
            weekdayFormat = new SimpleDateFormat("EEE", AppPreferences.getCurrentLocale(getApplicationContext()));
        } catch (Exception e) {
        }

        dateTextView = (TextView) findViewById(R.id.dateTV);
        dayNumberTextView = (TextView) findViewById(R.id.dayNumberTV);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setPageMargin(10);
        viewPager.setPageMarginDrawable(R.drawable.bkg_row_items);
        // Builds the pager with the trip loaded above and fills the date header from it, without a
        // second database load.
        resetPager(true, true);

        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);

        findViewById(R.id.orderReorderLL).setOnClickListener(new TripSwitchSecondClickListener(this));
        findViewById(R.id.switchDayLL).setOnClickListener(new TripSwitchThirdClickListener(this));

        // Trip day numbers are one-based and pager pages zero-based, so day 3 opens page 2.
        viewPager.setCurrentItem(trip.currentDayNumber - 1);
    }

    @Override
    public final void onLocationResult(int requestCode, int buttonClickedId, Location location) {
        // Only results requested with the reorder button id, as startReorder does, are handled
        // here.
        if (R.id.orderReorderLL == buttonClickedId) {

            try {
                // A fix accepted by checkArrival is stored and used for the reorder; a missing
                // fix, a rejected fix or any exception instead posts switchRunnable to the UI
                // thread.
                if (checkArrival(location, TripDao.getInstance(getApplicationContext()), true)) {
                    this.location = location;
                    reorderTrip();
                } else if (location == null) {
                    isLocationValid();
                    runOnUiThread(switchRunnable);
                } else {
                    runOnUiThread(switchRunnable);
                }

            } catch (Exception e) {
                runOnUiThread(switchRunnable);
            }
        }
    }

    final void reorderTrip() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (!isFinishing()) {
                    getApplicationContext();
                    new EventParamsBuilder().putString("item_category", "itinerary").putString("action", "order");

                    TrackingHelper.sendEvent("Itinerary", "Order", "", true, false, getApplicationContext());
                    MessageDialog.dismissLoading(getSupportFragmentManager());
                }
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Without a location no DayPlanner is built, yet the task still reports true and
                // closes the loading dialog.
                if (location != null) {
                    // The trip is reloaded from the database here rather than taken from the
                    // field, and the fix is converted to a mapsforge GeoPoint.
                    new DayPlanner(getApplicationContext(), Trip.getCurrent(TripDao.getInstance(getApplicationContext())), TripDao.getInstance(getApplicationContext()), new org.mapsforge.core.model.GeoPoint(location));
                }
                return true;
            }
        }.execute();
    }

    final void showReorderProgress() {
        AppNavigator.showInfoDialog(getSupportFragmentManager(), getString(R.string.Cancel),
                getString(R.string.Please_wait_while_we_re_order_your_trip_itinerary), R.string.Please_wait_while_we_re_order_your_trip_itinerary);
    }

    /**
     * Static helpers taking the activity as a parameter so that the separate listener and runnable
     * classes built with this activity can reach it.
     */
    static void hideLoadingDialog(TripActivitySwitchActivity activity) {
        if (!activity.isFinishing()) {
            MessageDialog.dismissLoading(activity.getSupportFragmentManager());
        }
    }

    static void openMap(TripActivitySwitchActivity activity) {
        AppNavigator.openTripMapSwitch(activity);
    }

    static void startReorder(TripActivitySwitchActivity activity) {
        // When reordering is disabled in the trip settings, only the reorder dialog is shown.
        if (!TripSettings.getInstance(activity.getApplicationContext()).reorderDisabled) {
            if (activity.location == null) {
                // Falls back to the cached last location when no fix has been stored on the
                // activity yet.
                activity.location = LocationCache.getInstance().getLastLocation();
            }
            Location lastLocation = activity.location;
            if (lastLocation != null && activity.checkArrival(lastLocation, TripDao.getInstance(activity.getApplicationContext()), false)) {
                activity.showReorderProgress();
                activity.reorderTrip();
                return;
            }
            // no usable location yet: request one, the result arrives in onLocationResult
            activity.showReorderProgress();
            LocationService.requestLocation(activity, true, R.id.orderReorderLL);
            return;
        }
        ReorderDialog.showReorderDialog(activity.getSupportFragmentManager());
    }

    static void showDayChooser(TripActivitySwitchActivity activity) {
        SwitchDayDialog.showSwitchDayDialog(activity.getSupportFragmentManager());
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        boolean movingForward;
        int scrollPosition = -1;
        // Last page reported by onPageSelected, kept so the scroll-state callback can persist it
        // once the swipe ends.
        int selectedPage = 0;

        @Override
        public final void onPageScrolled(int position, float positionOffset, int pixels) {
            if (scrollPosition != position && scrollPosition != -1) {
                scrollPosition = position;
            } else {
                scrollPosition = -1;
            }

            if (position > scrollPosition) {
                movingForward = true;
            } else if (position < scrollPosition) {
                movingForward = false;
            }
        }

        @Override
        public final void onPageSelected(int newPage) {
            selectedPage = newPage;
        }

        @Override
        public final void onPageScrollStateChanged(int pageState) {
            // State 0 is ViewPager's idle state, so the block below runs only after a swipe has
            // settled.
            final boolean idle = pageState != 0;

            if (!idle) {
                // Converts the zero-based page back to a one-based day, saves it for this trip's
                // row and share ids, then reloads the trip and date header.
                trip.currentDayNumber = selectedPage + 1;
                Trip.updateDayNumber(TripDao.getInstance(getApplicationContext()), trip.currentDayNumber, trip.rowId, trip.shareId);
                loadTrip(true);
            }
        }
    };

    @Override
    public final void onPeriodChosen(int day) {

        // A new adapter recreates every day page for the newly chosen period before the position
        // is set.
        viewPager.setAdapter(new TripPagerAdapter(getSupportFragmentManager()));

        if (viewPager.getAdapter() != null) {
            viewPager.setCurrentItem(
                    Math.max(0, Math.min(day - 1, viewPager.getAdapter().getCount())));
        }
        loadTrip(true);
    }

    @Override
    public final void onVisitSwitched() {
        // reload current trip from DB
        loadTrip(true);
        TravelGuideUtils.showNoticeToastResource(this, R.string.Removed_from_your_itinerary);
    }

    @Override
    public final void onSwitchCancelled() {
        loadTrip(false);
    }

    @Override
    public final void onVisitRemoved() {
        resetPager(false, false);
    }

    @Override
    public final void onNegative(int aRequestCode, String dialogMessage, Object callerIdentifier) {
        super.onNegative(aRequestCode, dialogMessage, callerIdentifier);
        if (aRequestCode == 1048) {
            final String requestMessage = dialogMessage;
            // For request code 1048 the dialog message carries the chosen one-based day as text; a
            // blank message becomes -1, which onPeriodChosen turns into page 0, and non-numeric
            // text makes Integer.valueOf throw NumberFormatException.
            final int dayNo =
                    CommonUtils.isBlank(dialogMessage)
                            ? -1
                            : Integer.valueOf(requestMessage);
            onPeriodChosen(dayNo);

        } else if (aRequestCode == 1049) {
            // Request code 1049 rebuilds the pages and reloads the trip without refreshing the
            // date header.
            resetPager(false, false);
        }
    }

    private void resetPager(boolean reloadAll, boolean forceViewPagerReset) {
        // Keeps the visible page across the adapter swap, since setting an adapter does not
        // preserve the previous position.
        int currentPosition = viewPager.getCurrentItem();
        viewPager.setAdapter(new TripPagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(currentPosition);
        // Without reloadAll the trip is reloaded from the database asynchronously; with reloadAll
        // and forceViewPagerReset the header is refreshed at once from the trip already held.
        if (!reloadAll) {
            loadTrip(forceViewPagerReset);
        } else if (forceViewPagerReset) {
            updateDateHeaders();
        }
    }

    public final void loadTrip(final boolean pingTripContentPanels) {
        new AsyncTask<Object, Void, Trip>() {
            @Override
            protected Trip doInBackground(Object... params) {
                return queryTrip();
            }

            private Trip queryTrip() {
                Trip result = null;

                try {
                    // The load runs on the AsyncTask's background thread; any exception is logged
                    // and gives null, which leaves the current trip and views unchanged.
                    result = Trip.loadCurrent(TripDao.getInstance(getApplicationContext()), false);
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Trip t) {
                super.onPostExecute(t);

                // Also skips the update when the activity is finishing, because its views may
                // already be released.
                if (t == null || isFinishing()) {
                    return;
                }
                trip = t;

                if (mapIconView != null) {
                    mapIconView.setVisibility(trip.hasVisitInCity ? View.VISIBLE : View.GONE);
                }

                if (pingTripContentPanels) {
                    updateDateHeaders();
                }
            }
        }.execute();

    }

    private void updateDateHeaders() {
        // Silently does nothing until both formatters and both header views exist, and also when
        // there is no trip or no date for the current day.
        if (dayOfMonthFormat == null
                || weekdayFormat == null
                || dateTextView == null
                || dayNumberTextView == null) {
            return;
        }

        if (trip != null) {
            Date date = trip.getCurrentDayDate();
            if (date == null) {
                return;
            }
            // With an English locale a Monday the 5th shows as "Mon" over "05": "EEE" gives the
            // short weekday and "dd" a two-digit day of month.
            dateTextView.setText(weekdayFormat.format(date));
            dayNumberTextView.setText(dayOfMonthFormat.format(date));
        } else {
            return;
        }
    }

    @Override
    protected final String getScreenName() {
        return "Trip order";
    }

    @Override
    public final void onBackAction() {
        AppNavigator.openTrip(this, true);
    }

    public final Trip getTrip() {
        return trip;
    }

    @Override
    public final void reload() {
        resetPager(false, true);
    }

    @Override
    public final void refreshData() {
        // Loads synchronously on the calling thread, and keeps the previous trip when the load
        // returns null.
        Trip t = Trip.loadCurrent(TripDao.getInstance(getApplicationContext()), false);
        if (t != null) {
            trip = t;
        }
    }

    // The day pages of this screen have no edit mode and no saved tab: the pager itself stores the
    // current day.
    @Override
    public final void setEditMode(boolean editMode) {
    }

    @Override
    public final void saveSelectedTab() {
    }

    public final class TripPagerAdapter extends FragmentStatePagerAdapter {

        public TripPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // No trip means zero pages; the trip's day count is narrowed to int.
            return trip != null ? (int) trip.getDayCount() : 0;
        }

        @Override
        public final int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every existing page as gone, so all day
            // fragments are rebuilt whenever the data set changes.
            return POSITION_NONE;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment fragment = new TripItemFragment();
            Bundle args = new Bundle();
            // Each page receives its zero-based index under "num", so page 0 is trip day 1.
            args.putInt("num", position);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
