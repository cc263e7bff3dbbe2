/*
 * Clicking the attached view clears the fragment's arrival input; the clicked view itself is
 * ignored.
 */
package com.velbevik.view.fragment.accommodation;

import android.view.View;

final class ClearClickListener implements View.OnClickListener {

    private final TransportFormFragment fragment;

    public ClearClickListener(TransportFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.clearArrival();
    }

}
