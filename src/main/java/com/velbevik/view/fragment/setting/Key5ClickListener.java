/*
 * Keypad handler for digit 5; it hands the result view and the number_5 string resource id to
 * appendDigit, which appends that string, trims to two decimals and recomputes.
 */
package com.velbevik.view.fragment.setting;

import android.view.View;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

final class Key5ClickListener implements View.OnClickListener {
    private final CurrencyConverterDialog converter;
    private final TextView resultView;

    public Key5ClickListener(CurrencyConverterDialog converter, TextView resultView) {
        this.converter = converter;
        this.resultView = resultView;
    }

    @Override
    public final void onClick(View v) {
        converter.appendDigit(resultView, R.string.number_5);
    }
}
