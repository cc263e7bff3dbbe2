/*
 * Holds one web dialog fragment and calls its onClosed for every click on the view it is set on.
 */
package com.velbevik.view.web;

import android.view.View;

final class WebDialogCloseClickListener implements View.OnClickListener {
    private final WebViewDialogFragment fragment;

    /**
     * Instantiates a new listener notifying the given fragment that the close button was clicked.
     */
    public WebDialogCloseClickListener(WebViewDialogFragment defaultWebViewDialogFragment) {
        this.fragment = defaultWebViewDialogFragment;
    }

    @Override
    public final void onClick(View v) {
        // Only notifies the fragment; it does not dismiss.
        fragment.onClosed();
    }
}
