package com.velbevik.view.web;

import android.view.View;

/**
 * Routes a toolbar click to the activity: it shares the page.
 */
final class ForwardClickListener implements View.OnClickListener {
    private final InternalWebViewActivity activity;

    public ForwardClickListener(InternalWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        InternalWebViewActivity.onShareClick(this.activity);
    }
}
