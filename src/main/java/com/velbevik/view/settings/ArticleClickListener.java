/*
 * Forwards a tap on a row of the general info list to the owning activity's openArticle, passing
 * only the row position; the view and id are ignored.
 */
package com.velbevik.view.settings;

import android.view.View;
import android.widget.AdapterView;

final class ArticleClickListener implements AdapterView.OnItemClickListener {
    private final GeneralInfoActivity activity;

    public ArticleClickListener(GeneralInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
                                  int position, long id) {
        activity.openArticle(position);
    }
}
