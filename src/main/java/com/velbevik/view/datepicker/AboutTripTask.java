/*
 * Loads the trip's main description off the main thread. If the activity is still alive and the
 * text is not blank, it opens the about-voyage screen with that text under the About your trip
 * title.
 */
package com.velbevik.view.datepicker;

import android.os.AsyncTask;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.VoyageQueries;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;

final class AboutTripTask extends AsyncTask {

  final BaseMtripActivity activity;

  AboutTripTask(final BaseMtripActivity activity) {
    this.activity = activity;
  }

  @Override
  protected final Object doInBackground(final Object[] params) {
    return buildTripSummary();
  }

  @Override
  protected final void onPostExecute(Object result) {
    final String mainDescription = (String) result;
    super.onPostExecute(mainDescription);
    // The activity may finish while the query runs, so navigation is dropped then.
    if(activity == null || activity.isFinishing()) {
      return;
    }

    if(CommonUtils.isBlank(mainDescription)) {
      return;
    }
    AppNavigator.openAboutVoyage(activity, mainDescription, 
      activity.getString(R.string.About_your_trip));
  }

  private String buildTripSummary() {
    // Empty by default, so a failed query, which is only logged, ends at the blank check and opens
    // nothing.
    String summary = "";
    try {
      final TripDao dao = TripDao.getInstance(activity.getApplicationContext());
      summary = VoyageQueries.getMainDescription(dao);
    }
    catch (Exception e) {
      AppUtils.logThrowable(e, false);
    }
    return summary;
  }
}
