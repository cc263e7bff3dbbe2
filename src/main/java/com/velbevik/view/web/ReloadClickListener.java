package com.velbevik.view.web;

import android.view.View;

/**
 * Routes a toolbar click to the activity's reload action through a generated accessor on the
 * activity.
 */
final class ReloadClickListener implements View.OnClickListener {
    private final InternalWebViewActivity activity;

    public ReloadClickListener(InternalWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        InternalWebViewActivity.access$5200(this.activity);
    }
}
