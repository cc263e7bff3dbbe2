/*
 * Shows the near-accommodation list fragment and, on back, opens the trip map or trip screen,
 * unless the fragment's open options absorb the back action; views use the base tracking name.
 */
package com.velbevik.view.browse;

import android.support.v4.app.Fragment;

import com.velbevik.AppNavigator;
import com.velbevik.view.fragment.browse.NearAccommodationListFragment;

public class GuideBrowserNearAccomodationListActivity extends BaseGuideBrowserListActivity {

  @Override
  public final void onBackAction() {
    if(browserFragment != null && browserFragment.hasOptions()) {
      return;
    }

    AppNavigator.openTripMapOrTrip(this, true);
  }

  @Override
  protected final Fragment createFragment() {
    return new NearAccommodationListFragment();
  }

}
