/*
 * Forwards each swipe-to-refresh gesture to the pager fragment's static refreshJournal method,
 * passing the fragment it was built with.
 */
package com.velbevik.view.fragment.journal;

import android.support.v4.widget.SwipeRefreshLayout;

final class JournalRefreshListener implements SwipeRefreshLayout.OnRefreshListener
{
    private final JournalPagerFragment fragment;

    public JournalRefreshListener(final JournalPagerFragment xFragment)
    {
        fragment = xFragment;
    }

    @Override
    public final void onRefresh()
    {
        JournalPagerFragment.refreshJournal(fragment);
    }
}
