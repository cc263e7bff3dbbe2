package com.velbevik.view.web;

import android.view.View;

/**
 * Routes a click to the activity's close action through a generated accessor on the activity.
 */
final class CloseClickListener2 implements View.OnClickListener {
    private final InternalWebViewActivity activity;

    public CloseClickListener2(InternalWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        InternalWebViewActivity.access$5300(this.activity);
    }
}
