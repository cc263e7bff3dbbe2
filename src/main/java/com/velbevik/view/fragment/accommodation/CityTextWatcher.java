/*
 * Routes each text edit from the autocomplete field to the fragment's arrival handler, while the
 * airport watcher feeds departure instead.
 */
package com.velbevik.view.fragment.accommodation;

import android.text.Editable;

import com.velbevik.view.component.EditTextAutoCompleteTVMtrip;

final class CityTextWatcher implements EditTextAutoCompleteTVMtrip.TextChangeListener {

    private final TransportFormFragment fragment;

    public CityTextWatcher(TransportFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextEdited(Editable editable) {
        this.fragment.onArrivalTextChanged(editable);
    }

}
