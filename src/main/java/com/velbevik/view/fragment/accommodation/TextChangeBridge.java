/*
 * Forwards each edit of the city field's text to onCityTextChanged on the owning fragment, which
 * drops the location tag when the text is blank.
 */
package com.velbevik.view.fragment.accommodation;

import android.text.Editable;

import com.velbevik.view.component.EditTextAutoCompleteTVMtrip;

final class TextChangeBridge implements EditTextAutoCompleteTVMtrip.TextChangeListener {
    private final AccommodationSearchFragment fragment;


    public TextChangeBridge(AccommodationSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextEdited(Editable text) {
        AccommodationSearchFragment.onCityTextChanged(fragment, text);
    }
}
