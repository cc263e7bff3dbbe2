/*
 * Decimal-key handler that appends one point to the converter's inputField; it skips this when the
 * text already has a point or exceeds 7 chars, and it does not recompute the result.
 */
package com.velbevik.view.fragment.setting;

import android.view.View;

final class DecimalPointListener implements View.OnClickListener {
    private final CurrencyConverterDialog converter;

    public DecimalPointListener(CurrencyConverterDialog converter) {
        this.converter = converter;
    }

    @Override
    public final void onClick(View v) {
        String amount = converter.inputField.getText().toString();
        if (amount.length() > 7) {
            return;
        }
        if (amount.contains(".")) {
            return;
        }
        converter.inputField.setText(String.format("%s.", amount));
    }
}
