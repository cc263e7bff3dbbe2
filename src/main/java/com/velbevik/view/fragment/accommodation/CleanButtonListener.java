/*
 * Click listener for the city field's clean button that hands its owning fragment to clearForm,
 * which empties the form.
 */
package com.velbevik.view.fragment.accommodation;

import android.view.View;

final class CleanButtonListener implements View.OnClickListener {
    private final AccommodationSearchFragment fragment;

    public CleanButtonListener(AccommodationSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AccommodationSearchFragment.clearForm(fragment);
    }
}
