/*
 * Clear-key handler for the converter keypad; each click posts a ClearDisplayTask to the host
 * activity's UI thread, which empties both the typed amount and the converted result.
 */
package com.velbevik.view.fragment.setting;

import android.view.View;
import android.widget.TextView;

final class CancelClickListener implements View.OnClickListener {
    private final CurrencyConverterDialog converter;
    private final TextView resultView;

    public CancelClickListener(CurrencyConverterDialog converter, TextView resultView) {
        this.converter = converter;
        this.resultView = resultView;
    }

    @Override
    public final void onClick(View v) {
        converter.getActivity().runOnUiThread(new ClearDisplayTask(converter, resultView));
    }
}
