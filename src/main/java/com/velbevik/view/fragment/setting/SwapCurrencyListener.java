/*
 * Swap-key handler for the converter: it flips the dialog's reversed flag, swaps which currency
 * symbol sits on the input and result sides, and recomputes the result from the current input.
 */
package com.velbevik.view.fragment.setting;

import android.view.View;
import android.widget.TextView;

import com.velbevik.model.Currency;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

final class SwapCurrencyListener implements View.OnClickListener {
    private final CurrencyConverterDialog converter;
    private final TextView symbolFieldView;
    /**
     * fromRate is the base currency and is non-null, because the dialog dismisses before wiring
     * otherwise; toRate is the current currency and may be null.
     */
    private final Currency fromRate;
    private final Currency toRate;
    private final TextView symbolResultView;
    private final TextView convertedView;

    public SwapCurrencyListener(CurrencyConverterDialog converter, TextView symbolFieldView, Currency fromRate, Currency toRate, TextView symbolResultView, TextView convertedView) {
        this.converter = converter;
        this.symbolFieldView = symbolFieldView;
        this.fromRate = fromRate;
        this.toRate = toRate;
        this.symbolResultView = symbolResultView;
        this.convertedView = convertedView;
    }

    @Override
    public final void onClick(View v) {
        try {
            String amount = converter.inputField.getText().toString();
            // Going to reversed: the result is amount*targetRate/baseRate; "10" with targetRate 2
            // and baseRate 4 gives 5.00, and blank input just clears the result.
            if (!converter.reversed) {
                symbolFieldView.setText(fromRate.symbol);
                if (toRate != null) {
                    symbolResultView.setText(toRate.symbol);
                }
                if (CommonUtils.isBlank(amount)) {
                    convertedView.setText("");
                } else {
                    convertedView.setText(CurrencyConverterDialog.formatAmount(Double.valueOf(Double.valueOf(amount) * converter.targetRate / converter.baseRate)));
                }

                converter.reversed = true;
            } else {
                // Going back: the symbols return to the dialog's initial layout, and the result is
                // amount*baseRate/targetRate.
                symbolResultView.setText(fromRate.symbol);
                if (toRate != null) {
                    symbolFieldView.setText(toRate.symbol);
                }
                if (CommonUtils.isBlank(amount)) {
                    convertedView.setText("");
                } else {
                    convertedView.setText(CurrencyConverterDialog.formatAmount(Double.valueOf(Double.valueOf(amount) * converter.baseRate / converter.targetRate)));
                }

                converter.reversed = false;
            }
        } catch (Exception ex) {
            // A parse failure is logged and skips the flag flip, since the assignment comes after
            // the conversion.
            AppUtils.logThrowable(ex, false);
        }
    }
}
