/*
 * Forwards every click on its view to the main journal fragment's comment-adding assignment,
 * whichever view was clicked.
 */
package com.velbevik.view.fragment.journal;

import android.view.View;

final class JournalMainFourthClickListener implements View.OnClickListener
{
    private final JournalMainFragment fragment;

    public JournalMainFourthClickListener(final JournalMainFragment theFragment)
    {
        fragment = theFragment;
    }

    @Override
    public final void onClick(View v)
    {
        fragment.assignCommentAdd();
    }
}
