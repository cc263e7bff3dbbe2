/*
 * Sends every click, whatever view it came from, to the activity's static onOpenInBrowserClick
 * with the activity this listener was built with.
 */
package com.velbevik.view.web;

import android.view.View;

/**
 * Routes a toolbar click to the activity: it opens the page in the browser.
 */
final class OpenInBrowserClickListener implements View.OnClickListener {
    private final InternalWebViewActivity activity;

    public OpenInBrowserClickListener(InternalWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        InternalWebViewActivity.onOpenInBrowserClick(this.activity);
    }
}
