package com.velbevik.view.web;

import android.view.View;

/**
 * Routes a toolbar click to the activity: it shows the travel contact.
 */
final class ReloadClickListener implements View.OnClickListener {
    private final InternalWebViewActivity activity;

    public ReloadClickListener(InternalWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        InternalWebViewActivity.onCopyTravelInfoClick(this.activity);
    }
}
