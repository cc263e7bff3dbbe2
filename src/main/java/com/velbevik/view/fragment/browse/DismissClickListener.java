package com.velbevik.view.fragment.browse;

import android.view.View;

/**
 * Opens the subject screen from the tour container for the load task it holds.
 */
final class DismissClickListener
        implements View.OnClickListener {
    private final BaseBrowserListFragmentClosure2 fragment;

    public DismissClickListener(final BaseBrowserListFragmentClosure2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        BaseBrowserListFragmentClosure2.openSubject(fragment);
    }
}
