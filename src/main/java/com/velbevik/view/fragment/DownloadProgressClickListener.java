/*
 * Click listener that ignores the clicked view and passes the DownloadProgressViewFragment it was
 * built with to the static DownloadProgressViewFragment.onProgressClicked.
 */
package com.velbevik.view.fragment;

import android.view.View;

final class DownloadProgressClickListener implements View.OnClickListener {
    private final DownloadProgressViewFragment fragment;

    public DownloadProgressClickListener(final DownloadProgressViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        DownloadProgressViewFragment.onProgressClicked(this.fragment);
    }
}
