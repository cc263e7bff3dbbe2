package com.velbevik.view.guide;

import android.content.Intent;
import android.view.View;

import com.velbevik.view.browse.GuideBrowserTourListActivity;

/**
 * The "more" cell after the tours: opens the list of all tours.
 */
final class MoreItemClickListener implements View.OnClickListener {
  private final GuideMoreFragment.MoreAdapter adapter;

  MoreItemClickListener(GuideMoreFragment.MoreAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View view) {
    view.getContext().startActivity(new Intent(view.getContext(), GuideBrowserTourListActivity.class));
  }
}
