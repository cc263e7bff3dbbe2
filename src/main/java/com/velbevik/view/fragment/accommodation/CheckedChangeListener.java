/*
 * When the button toggles, its checked state goes straight to the fragment's static helper as the
 * hidden flag for the arrival container inside the given view.
 */
package com.velbevik.view.fragment.accommodation;

import android.view.View;
import android.widget.CompoundButton;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private final View view;

    public CheckedChangeListener(View view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        TransportFormFragment.setArrivalContainerHidden(view, checked);
    }

}
