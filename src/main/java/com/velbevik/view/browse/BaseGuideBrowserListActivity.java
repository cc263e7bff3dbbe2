/*
 * Hosts one list fragment per screen: initServices logs a view under getTrackingName, inflates the
 * container layout and adds the fragment that the subclass's createFragment returns. If that
 * fragment implements StateProvider, it is kept in browserFragment, which subclasses check in
 * their back handling and which is cleared on destroy. The location action also starts the default
 * city update.
 */
package com.velbevik.view.browse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.CityDownloader;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.MtripBaseFragment;

public abstract class BaseGuideBrowserListActivity extends BaseMtripActivity {

  /**
   * Null when the created fragment is not a StateProvider, and again after onDestroy, so every use
   * must null-check it.
   */
  protected MtripBaseFragment.StateProvider browserFragment;

  @Override
  public final void onLocationAction() {
    super.onLocationAction();
    CityDownloader.startDefaultCityUpdate(this);
  }

  /**
   * The search dialog is never shown
   */
  @Override
  public boolean onSearchRequested() {
    if(browserFragment != null) {
      browserFragment.isDataReady();
    }
    return false;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    browserFragment = null;
  }

  @Override
  protected final void initServices(final Bundle savedInstanceState) {
    super.initServices(savedInstanceState);
    AnalyticsLogger.logActivityView(getTrackingName());
    setContentView(R.layout.guide_browser_list_activity_new);
    final FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();

    final Fragment fragment = createFragment();
    fTransaction.add(R.id.fragment_browser_container, fragment);
    fTransaction.commit();
    if (fragment instanceof MtripBaseFragment.StateProvider) {
      browserFragment = (MtripBaseFragment.StateProvider) fragment;
    }
  }

  protected String getTrackingName() {
    return "Brower";
  }

  protected abstract Fragment createFragment();
}
