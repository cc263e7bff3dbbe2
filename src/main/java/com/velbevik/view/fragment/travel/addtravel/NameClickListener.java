/*
 * Moves focus to the name field's inner edit text through the app's focus helper when the field is
 * tapped.
 */
package com.velbevik.view.fragment.travel.addtravel;

import android.view.View;

import com.velbevik.tools.AppHelper;

final class NameClickListener implements View.OnClickListener {

    private final TravelCreateFragment fragment;

    public NameClickListener(final TravelCreateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        AppHelper.focusEditText(fragment.nameField.getEditText());
    }
}
