/*
 * Shows the coupon browser fragment and returns to the guide activity on back, unless the
 * fragment's open options absorb the back action.
 */
package com.velbevik.view.browse;

import android.support.v4.app.Fragment;

import com.velbevik.AppNavigator;
import com.velbevik.view.fragment.browse.CouponBrowserFragment;

public class GuideBrowserCouponListActivity extends BaseGuideBrowserListActivity {

  @Override
  protected final Fragment createFragment() {
    return new CouponBrowserFragment();
  }

  @Override
  public final void onBackAction() {
    if(browserFragment != null && browserFragment.hasOptions()) {
      return;
    }

    AppNavigator.startGuideActivity(this);
  }

  @Override
  protected final String getTrackingName() {
    return "Browse-coupon";
  }

}
