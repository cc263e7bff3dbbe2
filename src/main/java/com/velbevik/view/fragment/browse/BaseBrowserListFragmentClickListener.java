/*
 * The clicked view is ignored, and goBack receives only the fragment fixed at construction, so
 * each listener instance stays bound to a single fragment.
 */
package com.velbevik.view.fragment.browse;

import android.view.View;

/**
 * Forwards clicks to BaseBrowserListFragment.goBack for the fragment it holds.
 */
final class BaseBrowserListFragmentClickListener
    implements View.OnClickListener
{
  private final BaseBrowserListFragment fragment;

  public BaseBrowserListFragmentClickListener(BaseBrowserListFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    BaseBrowserListFragment.goBack(fragment);
  }
}
