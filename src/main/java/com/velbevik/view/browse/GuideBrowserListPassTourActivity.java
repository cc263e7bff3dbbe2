/*
 * Shows the tour browser. On back, it opens the trip genius screen for the guide source with the
 * subject id read from preferences, unless the fragment's open options absorb the back action.
 */
package com.velbevik.view.browse;

import android.support.v4.app.Fragment;

import com.velbevik.AppNavigator;
import com.velbevik.mode.BrowseSource;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.fragment.browse.TourBrowserFragment;

public class GuideBrowserListPassTourActivity extends BaseGuideBrowserListActivity {

  @Override
  protected final Fragment createFragment() {
    return new TourBrowserFragment();
  }

  @Override
  public final void onBackAction() {
    if(browserFragment != null && browserFragment.hasOptions()) {
      return;
    }
    final BrowseSource source = BrowseSource.GUIDE;
    final AppPreferences prefs = this.prefs;
    // The key is built from the GUIDE source, the GuideBrowserListActivity class name and the app
    // name, so it reads the key tied to that activity rather than one named after this one.
    final String key = "KY_CURRENT_SUBJECT_" + BrowseSource.GUIDE.toString() + '_'
        + GuideBrowserListActivity.class.getName() + '_' + AppSettings.getInstance(getApplicationContext()).getAppName();
    final int valueDefault = -1;
    final int prfId = prefs.getIntOrZero(key);
    AppNavigator.openTripGeniusForSource(this, true, source, prfId, valueDefault);
  }

  @Override
  protected final String getTrackingName() {
    return "Browse-pass-tour";
  }
}
