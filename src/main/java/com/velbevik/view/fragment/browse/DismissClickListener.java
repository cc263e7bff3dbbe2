package com.velbevik.view.fragment.browse;

import android.view.View;

/**
 * Opens the subject screen from the tour container for the load task it holds.
 */
final class DismissClickListener
        implements View.OnClickListener {
    private final LoadBrowseScreenTask fragment;

    public DismissClickListener(final LoadBrowseScreenTask fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        LoadBrowseScreenTask.openSubject(fragment);
    }
}
