package com.velbevik.view.fragment.browse;

import android.view.View;

/**
 * Opens the subject overview from the overview layout for the load task it holds.
 */
final class ExitClickListener
        implements View.OnClickListener {
    private final BaseBrowserListFragmentClosure2 fragment;

    public ExitClickListener(BaseBrowserListFragmentClosure2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        BaseBrowserListFragmentClosure2.openOverview(fragment);
    }
}
