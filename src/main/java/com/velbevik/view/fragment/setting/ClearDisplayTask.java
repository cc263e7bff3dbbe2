/*
 * Runnable that blanks the converted-result view and the dialog's shared inputField, then
 * invalidates and re-lays-out each of them.
 */
package com.velbevik.view.fragment.setting;

import android.widget.TextView;

final class ClearDisplayTask implements Runnable {
    private final CurrencyConverterDialog converter;
    private final TextView resultView;

    public ClearDisplayTask(CurrencyConverterDialog converter, TextView resultView) {
        this.converter = converter;
        this.resultView = resultView;
    }

    @Override
    public final void run() {
        // Skips all work if the activity is unavailable or a view is null; the dialog nulls
        // inputField in onDestroy, so a task queued late must not touch it.
        if (converter.isActivityUnavailable() || resultView == null || converter.inputField == null) {
            return;
        }
        resultView.setText("");
        converter.inputField.setText("");
        resultView.invalidate();
        resultView.forceLayout();
        converter.inputField.invalidate();
        converter.inputField.forceLayout();
    }
}
