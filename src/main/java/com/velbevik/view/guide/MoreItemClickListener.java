/*
 * Handles a tap on the more cell. It stores the subject of the adapter's first row as the current
 * subject of the guide browse list, then opens the tours list. The preference key joins
 * BrowseSource.GUIDE, the list activity's class name and the app key suffix with underscores.
 */
package com.velbevik.view.guide;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.velbevik.mode.BrowseSource;
import com.velbevik.session.AppSession;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.browse.GuideBrowserListActivity;
import com.velbevik.view.browse.GuideBrowserTourListActivity;

/**
 * The "more" cell after the tours: opens the list of all tours, the subject of the tours shown.
 */
final class MoreItemClickListener implements View.OnClickListener {
  private final GuideMoreFragment.MoreAdapter adapter;

  MoreItemClickListener(GuideMoreFragment.MoreAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View view) {
    Cursor cursor = adapter.getCursor();
    // With no cursor or no rows, the stored subject is left as it was, but the tours list still
    // opens.
    if (cursor != null && cursor.moveToFirst()) {
      // the list's subject, under the key the guide's browse list reads
      AppSession.getInstance().browseSource = BrowseSource.GUIDE;
      AppPreferences.getInstance(view.getContext()).putInt("KY_CURRENT_SUBJECT_" + BrowseSource.GUIDE + "_" + GuideBrowserListActivity.class.getName()
          + "_" + AppSettings.getKeySuffix(), cursor.getInt(cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP")));
    }
    view.getContext().startActivity(new Intent(view.getContext(), GuideBrowserTourListActivity.class));
  }
}
