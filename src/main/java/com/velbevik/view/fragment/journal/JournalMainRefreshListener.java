/*
 * Forwards each swipe-to-refresh gesture to the main journal fragment's sync-then-refresh call and
 * does no work of its own.
 */
package com.velbevik.view.fragment.journal;

import android.support.v4.widget.SwipeRefreshLayout;

final class JournalMainRefreshListener implements SwipeRefreshLayout.OnRefreshListener
{
    private final JournalMainFragment fragment;

    public JournalMainRefreshListener(final JournalMainFragment xFragment)
    {
        fragment = xFragment;
    }

    @Override
    public final void onRefresh()
    {
        fragment.syncThenRefresh();
    }
}
