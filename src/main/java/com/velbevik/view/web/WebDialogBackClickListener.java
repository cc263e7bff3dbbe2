/*
 * Dismisses the web dialog it was created with on any click. It holds that fragment and no other
 * state.
 */
package com.velbevik.view.web;

import android.view.View;

final class WebDialogBackClickListener implements View.OnClickListener {
    private final WebViewDialogFragment fragment;

    /**
     * Instantiates a new listener dismissing the given fragment.
     */
    public WebDialogBackClickListener(WebViewDialogFragment defaultWebViewDialogFragment) {
        this.fragment = defaultWebViewDialogFragment;
    }

    @Override
    public final void onClick(View v) {
        // Dismisses directly, skipping the web view history.
        fragment.dismiss();
    }
}
