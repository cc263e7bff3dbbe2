/*
 * Shows the check-in list. On back, it checks off the main thread whether the trip journal has
 * active entries: if it has, the journal opens, otherwise the voyage screen.
 */
package com.velbevik.view.browse;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.TripJournal;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.fragment.browse.CheckInListFragment;

public class GuideBrowserCheckInListActivity extends BaseGuideBrowserListActivity {

  @Override
  protected final Fragment createFragment() {
    return new CheckInListFragment();
  }

  @Override
  public final void onBackAction() {
    // A fragment reporting open options consumes the back action, so no navigation happens.
    if (browserFragment != null && browserFragment.hasOptions()) {
      return;
    }

    new AsyncTask() {
      @Override
      protected final Object doInBackground(final Object[] params) {
        return checkInStatus();
      }

      @Override
      protected final void onPostExecute(Object result) {
        final Boolean hasCheckIn = (Boolean) result;
        super.onPostExecute(hasCheckIn);
        // Once the activity is finishing nothing is opened, since the lookup may outlive it.
        if(GuideBrowserCheckInListActivity.this.isFinishing() || hasCheckIn == null) {
          return;
        }

        if(hasCheckIn) {
          AppNavigator.openJournal(GuideBrowserCheckInListActivity.this, true);
        }
        else {
          AppNavigator.openVoyage(GuideBrowserCheckInListActivity.this);
        }
      }

      private Boolean checkInStatus() {
        // Starts at FALSE, so a failing DAO lookup, which is logged and not rethrown, sends the
        // user to the voyage screen.
        Boolean hasCheckIn = Boolean.FALSE;
        try {
          final TripDao dao = TripDao.getInstance(GuideBrowserCheckInListActivity.this.getApplicationContext());
          hasCheckIn = TripJournal.hasActiveEntries(dao);
        }
        catch (Exception e) {
          AppUtils.logThrowable(e, false);
        }
        return hasCheckIn;
      }
    }.execute();
  }

  @Override
  protected final String getTrackingName() {
    return "Browse-check-in";
  }

}
