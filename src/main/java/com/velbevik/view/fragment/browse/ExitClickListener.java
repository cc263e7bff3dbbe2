package com.velbevik.view.fragment.browse;

import android.view.View;

/**
 * Opens the subject overview from the overview layout for the load task it holds.
 */
final class ExitClickListener
        implements View.OnClickListener {
    private final LoadBrowseScreenTask fragment;

    public ExitClickListener(LoadBrowseScreenTask fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        LoadBrowseScreenTask.openOverview(fragment);
    }
}
