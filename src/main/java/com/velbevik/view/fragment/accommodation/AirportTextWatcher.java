/*
 * Forwards each text edit from the autocomplete field to the fragment's departure handler, passing
 * the same Editable through unchanged.
 */
package com.velbevik.view.fragment.accommodation;

import android.text.Editable;

import com.velbevik.view.component.EditTextAutoCompleteTVMtrip;

final class AirportTextWatcher implements EditTextAutoCompleteTVMtrip.TextChangeListener {

    /**
     * Fragment that receives the edits; fixed for the watcher's lifetime.
     */
    private final TransportFormFragment fragment;

    public AirportTextWatcher(TransportFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextEdited(Editable editable) {
        this.fragment.onDepartureTextChanged(editable);
    }

}
