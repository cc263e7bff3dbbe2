/*
 * Forwards clicks on the view it is attached to to the activity's onBackAction, keeping that
 * activity for its lifetime.
 */
package com.velbevik.view.poi;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

    private final BaseBrowsePoiActivity activity;

    public BackClickListener(BaseBrowsePoiActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.onBackAction();
    }
}
