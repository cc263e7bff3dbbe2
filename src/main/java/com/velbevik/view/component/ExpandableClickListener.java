package com.velbevik.view.component;

import android.view.View;

/**
 * Forwards clicks to the static ExpandableTextView.toggle along with the clicked view.
 */
final class ExpandableClickListener implements View.OnClickListener {
    private final ExpandableTextView owner;

    public ExpandableClickListener(ExpandableTextView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        ExpandableTextView.toggle(owner, view);
    }

}
