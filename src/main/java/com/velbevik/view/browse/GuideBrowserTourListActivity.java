/*
 * Reuses the general guide list fragment but, on back, opens the journal with false instead of
 * routing by browse source, unless the fragment's open options absorb the back action.
 */
package com.velbevik.view.browse;

import android.support.v4.app.Fragment;

import com.velbevik.AppNavigator;
import com.velbevik.view.fragment.browse.GuideBrowserListFragment;

public class GuideBrowserTourListActivity extends BaseGuideBrowserListActivity {

  @Override
  protected final Fragment createFragment() {
    return new GuideBrowserListFragment();
  }

  @Override
  public final void onBackAction() {
    if(browserFragment != null && browserFragment.hasOptions()) {
      return;
    }

    AppNavigator.openJournal(this, false);
  }
}
