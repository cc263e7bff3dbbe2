/*
 * Shows the general guide list and routes the back action by the session's browse source. The
 * add-to-trip and accommodation sources go to the trip map or trip, trip or trip genius screen,
 * and the favourite list first resets the selection in the background. The guide source, or a
 * missing one, opens the guide, and any other source cancels and finishes this activity.
 */
package com.velbevik.view.browse;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.velbevik.AppNavigator;
import com.velbevik.session.AppSession;
import com.velbevik.dao.TripDao;
import com.velbevik.mode.BrowseSource;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.fragment.browse.GuideBrowserListFragment;

public class GuideBrowserListActivity extends BaseGuideBrowserListActivity {

  @Override
  public final void onBackAction() {
    // Open options in the fragment consume back before any routing.
    if (browserFragment != null && browserFragment.hasOptions()) {
      return;
    }

    final AppSession session = AppSession.getSession();
    BrowseSource source = session.browseSource;

    if (source == null) {
      source = BrowseSource.GUIDE; // Default behavior
    }

    switch (source) {
    case ADD_TO_MY_TRIP:
    case ADD_TO_MY_TRIP_FROM_FAVORITE:
      AppNavigator.openTripMapOrTrip(this, true);
      break;
    case ACCOMODATION:
      AppNavigator.openTrip(this, true);
      break;
    case ACCOMODATION_GENIUS:
      AppNavigator.openTripGenius(this, true, -1);
      break;
    case FAVORITE_LIST:
      new AsyncTask() {
        @Override
        protected final Object doInBackground(final Object[] params) {
          return resetSelection();
        }

        @Override
        protected final void onPostExecute(Object result) {
          super.onPostExecute((Void) result);
          // Waits for the reset so the guide opens with every subject selected; no navigation if
          // the activity is finishing.
          if(!isFinishing()) {
            AppNavigator.startGuideActivity(GuideBrowserListActivity.this);
          }
        }

        private Void resetSelection() {
          try {
            AppPreferences.getInstance(getApplicationContext()).putBoolean("DISPLAY_ALL_PARAM", true);
            final TripDao dao = TripDao.getInstance(GuideBrowserListActivity.this.getApplicationContext());
            dao.execSql("update zsubject set ZISSELECTEDBYUSER=1");
          }
          catch (Exception e) {
            AppUtils.logThrowable(e, false);
          }
          return null;
        }
      }.execute();

      break;
    default:
      // Reached for GUIDE, including the null default, and for every source with no case above;
      // those other sources return RESULT_CANCELED to the caller.
      if (source == BrowseSource.GUIDE) {
        AppNavigator.startGuideActivity(this);
      }
      else {
        setResult(RESULT_CANCELED);
        finish();
      }
      break;
    }
  }

  @Override
  protected final Fragment createFragment() {
    return new GuideBrowserListFragment();
  }
}
