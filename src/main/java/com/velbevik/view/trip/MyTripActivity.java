/*
 * Lets the user set arrival and departure dates for the current trip and then choose how to build
 * it. On create, a background task loads the current trip and fills the date fragment. Either
 * creation button validates the dates in the background and, if they are valid, saves them into
 * the current trip as the main trip. onPostExecute then routes through onItemSelected with type
 * 1045 to the trip genius or to manual building. The load-trip path requires a registered user:
 * otherwise a login dialog with id 54 is shown, and onLoginResult opens load trip.
 * onActivityResult reacts to request code 30 and to code 34.
 */
package com.velbevik.view.trip;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Trip;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.calendar.TowDateFragment;
import com.velbevik.view.fragment.dialog.PickerDialogFragment;
import com.velbevik.view.fragment.login.LoginDialogFragment;
import com.velbevik.view.fragment.login.LoginSelectionFragment;

import java.util.Date;

@SuppressLint({"WrongViewCast", "StaticFieldLeak"})
public class MyTripActivity
extends
   BaseMtripActivity
implements
   View.OnClickListener, PickerDialogFragment.ItemSelectionListener, LoginSelectionFragment.LoginSelectionListener {
   
   // errorMessage is filled only when valid is false.
   public static final class DateValidationResult {
      public String errorMessage;
      public boolean valid;
   }

   // Set asynchronously by the load task in initServices. It is null until that task finishes, or
   // when there is no current trip.
   private Trip tripSummary;

   private TowDateFragment dateFragment;
   private View geniusButton;
   private View manualAddButton;

   @Override
   public final void onLoginResult(int result, final int id) {
      // Id 54 matches the login dialog opened from onClick. Load trip opens only if the user is
      // registered once login returns.
      if (id == 54 && AppPreferences.isUserRegistered(getApplicationContext())) {
          AppNavigator.openLoadTrip(MyTripActivity.this);
      }
   }
   
   @Override
   public void onClick(final View v) {
      switch (v.getId()) {
      case R.id.geniusLL:
         // The creation source is passed through unchanged and ends up as the position in
         // onItemSelected.
         checkDatesAndRun(12111112);
         break;
      case R.id.manualyAddPlaceLL:
         checkDatesAndRun(12111111);
         break;
      case R.id.loadTripBtn:
          getApplicationContext();
          if (AppPreferences.isUserRegistered(getApplicationContext())) {
              AppNavigator.openLoadTrip(this);
          } else {
            LoginDialogFragment.showLoginDialog(getSupportFragmentManager(), 54, 54);
          }
          break;
      }
   }

   // Both creation buttons are disabled in onPreExecute and re-enabled in the finally of
   // onPostExecute, so a second validation cannot start while one is running.
   private void checkDatesAndRun(final int itCreationSource) {
      new AsyncTask<Void, Void, MyTripActivity.DateValidationResult>() {
      
         @Override
         protected MyTripActivity.DateValidationResult doInBackground(
                 final Void... params) {
            return validateInBackground();
         };
      
         @Override
         protected void onPostExecute(final MyTripActivity.DateValidationResult result) {
            super.onPostExecute(result);
            if (isFinishing()) {
               return;
            }
            try {
               // A null result comes from an exception during validation or saving; it shows
               // nothing and only re-enables the buttons.
               if (result != null) {
                  if (result.valid) {
                     // Reuses the picker callback with type 1045, the only type onItemSelected
                     // acts on.
                     onItemSelected(1045, itCreationSource);
                  } else {
                     // An invalid date range is shown to the user with the validation message.
                     Toast.makeText(MyTripActivity.this, result.errorMessage, Toast.LENGTH_LONG).show();
                  }
               }
            } finally {
               if (geniusButton != null) {
                   geniusButton.setEnabled(true);
               }
               if (manualAddButton != null) {
                   manualAddButton.setEnabled(true);
               }
            }
         }
      
         private MyTripActivity.DateValidationResult validateInBackground() {
            MyTripActivity.DateValidationResult result=null;
            try {
               result = validateTripDates();
               // Dates are written into tripSummary and saved only when validation passed.
               if (result.valid && dateFragment != null) {
                  // set our dates
                  tripSummary.setStartDate(CommonUtils.toLocalTime(dateFragment
                     .getArrivalMillis()));
                  tripSummary.setEndDate(CommonUtils.toLocalTime(dateFragment
                     .getDepartureMillis()));
                  Trip.saveAsMain(tripSummary, true,
                          TripDao.getInstance(getApplicationContext()));
               }
            } catch (final Exception e) {
               AppUtils.logThrowable(e, false);
               result = null;
            }
            return result;
         }

         @Override
         protected final void onPreExecute() {
            super.onPreExecute();
            // avoid touch events
            if (geniusButton != null) {
                geniusButton.setEnabled(false);
            }
            if (manualAddButton != null) {
                manualAddButton.setEnabled(false);
            }
         }
      }.execute();
   }
   
   /**
    * Validates trip dates.
    * 
    * @return the validation result with an error message when invalid.
    */
   protected final DateValidationResult validateTripDates() {
      // The checks run in order and the first failure returns. A range longer than 30 days is
      // reported before the order check, and the half-day check runs only for ranges already in
      // order.
      final DateValidationResult result = new DateValidationResult();
      result.valid = true;
      long arrival = dateFragment.getArrivalMillis();
      long departure = dateFragment.getDepartureMillis();
      // The error message is formatted with 30, the same limit used in the comparison.
      if (CommonUtils.daysBetween(
         arrival, departure) > 30.0d) {
         result.valid = false;
         result.errorMessage =
            getString(
               R.string.Maximum_duration_of_the_itinerary_is_decimalValue__days____Please_review_your_trip_dates,
               30);
         return result;
      }
      // Uses a strict before, so equal instants pass here and are then rejected by the half-day
      // check.
      if (new Date(departure).before(new Date(arrival))) {
         result.valid = false;
         result.errorMessage =
            getString(R.string.Your_departure_date_must_be_after_your_arrival_date);
         return result;
      }
      // For example, an arrival and a departure a few hours apart give a difference under 0.5 and
      // are rejected.
      if (CommonUtils.daysDifference(arrival, departure) < 0.5d) {
         result.valid = false;
         result.errorMessage =
            getString(
               R.string.Your_trip_starts_and_ends_the_same_day_tow_points__invalid_arrival_and_departure_start_periods);
         return result;
      }
      getApplicationContext();
      AppState.isFeatureEnabled();
      return result;
   }

   @Override
   public final void onItemSelected(final int type, final int position) {
      // Types other than 1045 and unknown positions are ignored.
      if (type == 1045) {
         switch (position) {
         case 12111112:
            // 30 is the same value onActivityResult tests as its request code.
            AppNavigator.openTripGenius(this, false, 30);
            break;
         case 12111111:
            // RESULT_OK is set for this activity's caller before the manual trip screen opens.
            setResult(RESULT_OK);
            AppNavigator.openTripFromPreferences(this);
            break;
         default:
            break;
         }
      }
   }

   @Override
   protected final void initServices(final Bundle savedInstanceState) {
      super.initServices(savedInstanceState);
      AppPreferences.getImageHeightDivisor();
      setContentView(R.layout.my_trip_activity_alternative);
      View topFakeView = findViewById(R.id.hack_fakeViewToPlace);
      // The spacer view takes one third of the screen height stored in prefs.
      topFakeView.getLayoutParams().height = prefs.screenHeight / 3;
      dateFragment = (TowDateFragment) getSupportFragmentManager().findFragmentById(R.id.dateFragment);
      // The load-trip button is hidden, so its onClick branch is not reachable from this layout.
      findViewById(R.id.loadTripBtn).setVisibility(View.GONE);
      geniusButton = findViewById(R.id.geniusLL);
      // Without featureD the genius button is hidden and gets no listener.
      if (AppState.getState(getApplicationContext()).featureD) {
         geniusButton.setOnClickListener(this);
      } else {
         geniusButton.setVisibility(View.GONE);
      }
      manualAddButton = findViewById(R.id.manualyAddPlaceLL);
      manualAddButton.setOnClickListener(this);
      // Loads the current trip off the main thread. Any exception yields null, which leaves the
      // date fragment's dates unchanged.
      new AsyncTask<Void, Void, Trip>() {
         
         @Override
         protected Trip doInBackground(final Void... params) {
            return loadCurrentTrip();
         };
         
         @Override
         protected void onPostExecute(final Trip result) {
            super.onPostExecute(result);
            if (isFinishing()) {
               return;
            }
            tripSummary = result;
            if (tripSummary != null) {
               getApplicationContext();
               AppState.isFeatureEnabled();
               // Fills the date fragment from the stored trip so that validation starts from the
               // saved range.
               dateFragment.updateDates(tripSummary.startDayMillis(),
                  tripSummary.endDayMillis(), true, getApplicationContext());
            }
         }
         
         private Trip loadCurrentTrip() {
            Trip trip = null;
            try {
               trip = Trip.getCurrent(TripDao.getInstance(getApplicationContext()));
            } catch(Exception e) {
            }
            return trip;
         };
         
      }.execute();
   }

   @Override
   public final void onBackAction() {
      // Back opens the guide activity instead of finishing this one.
      AppNavigator.startGuideActivity(MyTripActivity.this);
   }

   @Override
   protected void onActivityResult(final int requestCode,
      final int resultCode, final Intent data) {
      // Request 30 is handled whatever the result code; the trip map opens only if the current
      // trip now has dates.
      if (requestCode == 30) {
         final Trip trip = Trip.getCurrent(TripDao.getInstance(getApplicationContext()));
         if (trip.hasDates()) {
            AppNavigator.openTripMapOrTrip(MyTripActivity.this, true);
         }
         return;
      }
      // Request 34 with RESULT_OK opens the trip map and closes this screen only when the
      // "facebook-session" extra is 30.
      if (resultCode == RESULT_OK && requestCode == 34) {
         if (data != null
            && data
               .getIntExtra("facebook-session", -1) == 30) {
            AppNavigator.openTripMapOrTrip(MyTripActivity.this, true);
            finish();
         }
         return;
      }
      // All other requests go to the base class.
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      tripSummary = null;
      dateFragment = null;
      geniusButton = null;
      manualAddButton = null;
   }

}
