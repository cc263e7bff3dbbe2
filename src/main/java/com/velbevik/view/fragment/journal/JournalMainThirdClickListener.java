/*
 * Forwards every click on its view to the main journal fragment's location selection assignment,
 * whichever view was clicked.
 */
package com.velbevik.view.fragment.journal;

import android.view.View;

final class JournalMainThirdClickListener implements View.OnClickListener
{
    private final JournalMainFragment fragment;

    public JournalMainThirdClickListener(final JournalMainFragment theFragment)
    {
        fragment = theFragment;

    }
    @Override
    public final void onClick(View v)
    {
        fragment.assignLocationSelection();
    }
}
