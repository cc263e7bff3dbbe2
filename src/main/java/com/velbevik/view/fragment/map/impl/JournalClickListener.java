/*
 * Click listener set by JournalMapFragment on its root view; it holds the fragment, but its click
 * handler does nothing.
 */
package com.velbevik.view.fragment.map.impl;

import android.view.View;

final class JournalClickListener implements View.OnClickListener {
    private final JournalMapFragment fragment;

    public JournalClickListener(JournalMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
    }
}
