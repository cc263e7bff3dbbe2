/*
 * Forwards clicks on the display-all button to the fragment's toggleDisplayAll, holding a strong
 * reference to that fragment.
 */
package com.velbevik.view.fragment.subjects;

import android.view.View;

final class DisplayAllClickListener implements View.OnClickListener {

    private final BaseSubjectFragment fragment;

    public DisplayAllClickListener(final BaseSubjectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        fragment.toggleDisplayAll();
    }
}
