/*
 * Settings screen for the current trip, with a name field, a two-date fragment, a save button and
 * a reset button. During service setup it reads the current trip's start and end days into the
 * date fragment. It then starts loader 0, which reads the trip name off the main thread and puts
 * it in the name field. Saving is handled by TripSettingSaveListener. A negative dialog result
 * with request code 1047 runs a background reset of map preferences, visit usage and stored
 * routes, then reopens the trip. Back navigation goes to the trip map or trip screen.
 */
package com.velbevik.view.trip;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.widget.EditText;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.RouteDao;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Trip;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.calendar.TowDateFragment;

public class TripSettingActivity extends BaseMtripActivity implements LoaderManager.LoaderCallbacks<String> {
    /**
     * Package-visible so TripSettingSaveListener can read arrival and departure from it; onDestroy
     * sets it to null.
     */
    TowDateFragment dateFragment;
    /**
     * TripSettingSaveListener reads the new name from this field. onDestroy clears it, which is
     * why onLoadFinished checks it for null.
     */
    EditText tripNameField;

    @Override
    protected final void initServices(final Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        setContentView(R.layout.trip_setting_activity);
        AnalyticsLogger.logActivityView("Setting");
        tripNameField = (EditText) this.findViewById(R.id.yourTripNameET);
        tripNameField.setHint(R.string.Enter_itinerary_name);
        getApplicationContext();
        AppState.isFeatureEnabled();
        findViewById(R.id.saveBtn).setOnClickListener(new TripSettingSaveListener(this));
        dateFragment = (TowDateFragment) getSupportFragmentManager().findFragmentById(R.id.dateFragment);
        findViewById(R.id.resetTripBtn).setOnClickListener(new TripSettingResetListener(this));
        // The trip's dates are read here on the main thread, while the name is read later by the
        // background loader.
        final Trip trip = Trip.getCurrent(TripDao.getInstance(getApplicationContext()));

        long startMs = trip.getStartDayMillis();
        long endMs = trip.getEndDayMillis();
        dateFragment.updateDates(startMs, endMs, true, getApplicationContext());
        getApplicationContext();
        AppState.isFeatureEnabled();
        // Loader id 0 is the one destroyed in onDestroy. initLoader reuses an existing loader with
        // that id instead of creating a new one.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        // Anonymous loader that returns the current trip name passed through CommonUtils.orEmpty.
        // Any exception while reading gives an empty string instead.
        return new AsyncTaskLoader<String>(this) {

            @Override
            public final String loadInBackground() {
                return loadTripName();
            }

            private String loadTripName() {
                try {
                    TripDao tripDao = TripDao.getInstance(getApplicationContext());
                    String name = Trip.getCurrent(tripDao).name;
                    return CommonUtils.orEmpty(name);
                } catch (Exception e) {
                    return "";
                }
            }

            @Override
            protected final void onStartLoading() {
                super.onStartLoading();
                forceLoad();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        // No update happens while the activity is finishing. The null check covers a result that
        // arrives after onDestroy has cleared the field.
        if (!isFinishing()) {
            if (tripNameField != null) {
                tripNameField.setText(data);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        dateFragment = null;
        tripNameField = null;
        // Destroys loader 0 so that no further name result is delivered to this activity.
        getSupportLoaderManager().destroyLoader(0);
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {

    }

    @Override
    public final void onPositive(int requestCode, String tag, Object data) {
        super.onPositive(requestCode, tag, data);
    }

    @Override
    public final void onNegative(final int requestCode, String d, Object data) {
        super.onNegative(requestCode, d, data);
        // Only request code 1047 starts the reset; any other negative result just passes through
        // to the base class.
        if (requestCode == 1047) {
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected final void onPreExecute() {
                    super.onPreExecute();
                    // Handler message 95 is sent before the background work starts, and sent again
                    // through sendMessageWithArg only after a successful reset.
                    sendEmptyHandlerMessage(95);
                }

                @Override
                protected final Boolean doInBackground(Void... params) {
                    return resetTripData();
                }

                @Override
                protected final void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // Navigates only when the reset returned true and the activity is still alive;
                    // a failed reset sends no message and opens nothing.
                    if (!isFinishing() && result) {
                        sendMessageWithArg(95);
                        AppNavigator.openTripFromDao(TripSettingActivity.this, TripDao.getInstance(getApplicationContext()));
                    }
                }

                // Clears the saved map views and sets map mode -1 for indexes 0 and 2, refreshes
                // visit usage, then clears the route store. Any exception leaves succ false, but
                // steps that already ran are not undone.
                private Boolean resetTripData() {
                    boolean succ = false;
                    try {
                        final Context cx = TripSettingActivity.this.getApplicationContext();
                        AppPreferences.clearOsmView(0, cx);
                        AppPreferences.clearOsmView(2, cx);
                        AppPreferences.setMapModeFor(2, -1, cx);
                        AppPreferences.setMapModeFor(0, -1, cx);
                        Trip.refreshVisitUsage(TripDao.getInstance(getApplicationContext()));
                        RouteDao routeDb = new RouteDao(cx);
                        routeDb.clearAll();
                        routeDb.close();
                        succ = true;
                    } catch (Exception ignored) {
                    }
                    return succ;
                }
            }.execute();
        }
    }

    @Override
    public final void onBackAction() {
        AppNavigator.openTripMapOrTrip(TripSettingActivity.this, true);
    }
}
