package com.velbevik.view.fragment.browse;

import android.view.View;

/**
 * Forwards clicks to handleDismiss for the instance it holds.
 */
final class DismissClickListener
        implements View.OnClickListener {
    private final BaseBrowserListFragment$2 fragment;

    public DismissClickListener(final BaseBrowserListFragment$2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        BaseBrowserListFragment$2.handleDismiss(fragment);
    }
}
