/*
 * Forwards every click on its view to the main journal fragment's currency exchange assignment,
 * whichever view was clicked.
 */
package com.velbevik.view.fragment.journal;

import android.view.View;

final class JournalMainFifthClickListener implements View.OnClickListener
{
    private final JournalMainFragment fragment;

    public JournalMainFifthClickListener(final JournalMainFragment theFragment)
    {
        fragment = theFragment;
    }

    @Override
    public final void onClick(View v)
    {
        fragment.assignCurrencyExchange();
    }
}
