/*
 * Builds a plain-text send intent carrying the web dialog's url field and hands it, with the
 * dialog's activity, to the ShareHelper chooser.
 */
package com.velbevik.view.web;

import android.content.Intent;
import android.view.View;

import com.velbevik.io.share.ShareHelper;

final class WebDialogShareClickListener implements View.OnClickListener {
    private final WebViewDialogFragment fragment;

    /**
     * Instantiates a new listener sharing the URL of the given fragment as text.
     */
    public WebDialogShareClickListener(WebViewDialogFragment defaultWebViewDialogFragment) {
        this.fragment = defaultWebViewDialogFragment;
    }

    @Override
    public final void onClick(View v) {
        // Shares the loaded URL as plain text; the URL may be null when the dialog shows HTML
        // data.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The url field is read at click time, so it holds whatever page URL the dialog has then.
        sendIntent.putExtra(Intent.EXTRA_TEXT, fragment.url);
        ShareHelper.startShareChooser(fragment.getActivity(), sendIntent);
    }
}
