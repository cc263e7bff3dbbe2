/*
 * Hosts the trip form layout and reacts to the form's callbacks: submitting restarts the activity,
 * while step selection and clearing do nothing. Back computes a step number in a background task
 * and maps it to a destination in onPostExecute; computeNextStep returns 5, which opens the voyage
 * screen. An OK result for request 645 or 923 starts a route to the end POI id stored in
 * preferences.
 */
package com.velbevik.view.trip;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.MapPoiHelper;
import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.accommodation.TripFormCallback;

public class TripActivity extends BaseMtripActivity implements
        TripFormCallback {

   @Override
   public final void onFormSubmitted() {
      restartActivity();
   }

   @Override
   public final void onStepSelected(final int stepIndex) {
      // nothing
   }

   @Override
   protected final void initServices(final Bundle savedInstanceState) {
      super.initServices(savedInstanceState);
      // If the layout cannot be inflated, the error is logged and the guide activity opens
      // instead.
      try {
         setContentView(R.layout.trip_activity);
      } catch (final Exception e) {
         AppUtils.logThrowable(e, false);
         AppNavigator.startGuideActivity(TripActivity.this);
      }
   }

   @Override
   public final void onFormCleared() {
      // nothing
   }

   @Override
   public final void onBackAction() {
      new AsyncTask<Void, Void, Integer>() {

         @Override
         protected Integer doInBackground(final Void... params) {
            return computeNextStep();
         }

         @Override
         protected void onPostExecute(final Integer result) {
            super.onPostExecute(result);
            // result is never null, because computeNextStep returns from both its try and its
            // catch.
            switch (result.intValue()) {
            case 1:
               AppNavigator.openExplorationMap(TripActivity.this);
               break;
            case 2:
               finish();
               break;
            case 3:
               AppNavigator.openTravelLogin(TripActivity.this, 44);
               break;
            case 4:
               AppNavigator.openTripMyTrip(TripActivity.this);
               break;
            case 5:
               AppNavigator.openVoyage(TripActivity.this);
               break;
            case 6:
               AppNavigator.openLoadTrip(TripActivity.this);
               break;
            case 7:
               AppNavigator.startGuideActivity(TripActivity.this);
               break;
            case 8:
               AppNavigator.cacheOfflineData(
                  TripActivity.this,
                  TripDao.getInstance(getApplicationContext()));
               break;
            default:
               break;
            }
         }

         // Always continues with step 5; step 8 is the error fallback.
         private Integer computeNextStep() {
            try {
               // With this value the switch always takes case 5.
               return 5;
            } catch (final Exception e) {
               AppUtils.logThrowable(e, false);
               return 8;
            }
         }
      }.execute();
   }

   @Override
   protected void onActivityResult(final int requestCode,
      final int resultCode, final Intent data) {
      // Both request codes are handled the same way. The route's destination is the end POI id
      // from preferences, and the returned intent goes to MapPoiHelper.
      if (resultCode == RESULT_OK
          && (requestCode == 645 || requestCode == 923)) {
         MapPoiHelper
            .startRouteFromIntent(data,
               AppPreferences.getEndPoiId(getApplicationContext()), this);
      }
      // The base class also receives every result, including the two handled above.
      super.onActivityResult(requestCode, resultCode, data);
   }

}
