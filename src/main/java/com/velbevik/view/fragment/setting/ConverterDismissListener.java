/*
 * Back-button handler for the currency converter; each click calls dismiss() on the
 * CurrencyConverterDialog passed at construction.
 */
package com.velbevik.view.fragment.setting;

import android.view.View;

final class ConverterDismissListener implements View.OnClickListener {
    private final CurrencyConverterDialog converter;

    public ConverterDismissListener(CurrencyConverterDialog converter) {
        this.converter = converter;
    }

    @Override
    public final void onClick(View v) {
        converter.dismiss();
    }
}
