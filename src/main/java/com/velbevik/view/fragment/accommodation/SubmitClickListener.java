/*
 * Clicking the attached view clears the fragment's departure input; the view argument is unused.
 */
package com.velbevik.view.fragment.accommodation;

import android.view.View;

final class SubmitClickListener implements View.OnClickListener {

    private final TransportFormFragment fragment;

    public SubmitClickListener(TransportFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.clearDeparture();
    }

}
