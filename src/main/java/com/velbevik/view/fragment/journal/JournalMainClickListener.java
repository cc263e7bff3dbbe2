/*
 * Forwards every click on the view it is attached to into the main journal fragment's reset,
 * whichever view was clicked.
 */
package com.velbevik.view.fragment.journal;

import android.view.View;

final class JournalMainClickListener implements View.OnClickListener
{
    private final JournalMainFragment fragment;

    public JournalMainClickListener(final JournalMainFragment theFragment)
    {
        fragment = theFragment;
    }

    @Override
    public final void onClick(View v)
    {
        fragment.reset();
    }
}
