/*
 * Forwards each selection change in the period radio group to the dialog that owns the given
 * loader, so the closed marker is rechecked for the newly checked period id.
 */
package com.velbevik.view.trip.dialog;

import android.widget.RadioGroup;

final class CheckedChangeListener
        implements RadioGroup.OnCheckedChangeListener {
    private final PeriodLoadTask periodLoader;

    public CheckedChangeListener(PeriodLoadTask periodLoader) {

        super();
        this.periodLoader = periodLoader;
    }//constructor

    @Override
    public final void onCheckedChanged(RadioGroup radiogroup, int checkedId) {
        periodLoader.dialog.updateCloseButton(checkedId);
    }//onCheckedChanged
}
