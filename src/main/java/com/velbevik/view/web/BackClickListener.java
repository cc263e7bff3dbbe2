package com.velbevik.view.web;

import android.view.View;

/**
 * Routes a toolbar click to the activity: it opens the page in a web view.
 */
final class BackClickListener implements View.OnClickListener {
    private final InternalWebViewActivity activity;

    public BackClickListener(InternalWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        InternalWebViewActivity.onOpenInWebViewClick(this.activity);
    }
}
