/*
 * Starts a VisitPeriodUpdateTask on each tap of a period radio button, passing the button's view
 * id, which PeriodLoadTask set to the period type id.
 */
package com.velbevik.view.trip.dialog;

import android.view.View;

final class RadioClickListener
        implements android.view.View.OnClickListener {
    private final PeriodLoadTask periodLoader;

    public RadioClickListener(PeriodLoadTask periodLoader) {
        super();
        this.periodLoader = periodLoader;
    }//constructor

    @Override
    public final void onClick(final View view) {
        new VisitPeriodUpdateTask(periodLoader.dialog, view.getId()).execute();
    }//onClick
}
