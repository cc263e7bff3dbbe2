/*
 * Shows the geofence browser. On back, it resets the selection off the main thread and then
 * returns to the guide activity, unless the fragment's open options absorb the back action.
 */
package com.velbevik.view.browse;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppPreferences;
import com.velbevik.view.fragment.browse.GeofenceBrowserFragment;

public class GuideBrowserGeofenceListActivity extends BaseGuideBrowserListActivity {

  @Override
  public final void onBackAction() {

    if(browserFragment != null && browserFragment.hasOptions()) {
      return;
    }
    new AsyncTask() {
      @Override
      protected final Object doInBackground(final Object[] params) {
        return resetSelection();
      }

      @Override
      protected final void onPostExecute(Object result) {
        // The guide opens only after resetSelection has run, so it sees the restored selection; it
        // is skipped when the activity is already finishing.
        super.onPostExecute((Void) result);
        if(!isFinishing()) {
          AppNavigator.startGuideActivity(GuideBrowserGeofenceListActivity.this);
        }
      }

      private Void resetSelection() {
        // Turns display-all back on and marks every subject row as selected; any failure is
        // swallowed and navigation still follows.
        try {
          AppPreferences.getInstance(getApplicationContext()).putBoolean("DISPLAY_ALL_PARAM", true);
          TripDao.getInstance(GuideBrowserGeofenceListActivity.this.getApplicationContext())
              .execSql("update zsubject set ZISSELECTEDBYUSER=1");
        }
        catch (Exception e) {
          // ignored
        }
        return null;
      }
    }.execute();
  }

  @Override
  protected final Fragment createFragment() {
    return new GeofenceBrowserFragment();
  }

  @Override
  protected final String getTrackingName() {
    return "Browse-geofence";
  }

}
