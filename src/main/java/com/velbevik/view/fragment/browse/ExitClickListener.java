package com.velbevik.view.fragment.browse;

import android.view.View;

/**
 * Forwards clicks to handleExit for the instance it holds.
 */
final class ExitClickListener
        implements View.OnClickListener {
    private final BaseBrowserListFragment$2 fragment;

    public ExitClickListener(BaseBrowserListFragment$2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        BaseBrowserListFragment$2.handleExit(fragment);
    }
}
