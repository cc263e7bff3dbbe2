/*
 * Forwards every click on its view to the main journal fragment's photo capture assignment,
 * whichever view was clicked.
 */
package com.velbevik.view.fragment.journal;

import android.view.View;

final class JournalMainSecondClickListener implements View.OnClickListener
{
    private final JournalMainFragment fragment;

    public JournalMainSecondClickListener(final JournalMainFragment theFragment)
    {
        fragment = theFragment;

    }

    @Override
    public final void onClick(View v)
    {
        fragment.assignPhotoCapture();
    }
}
