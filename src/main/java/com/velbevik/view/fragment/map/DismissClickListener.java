/*
 * Closes the schedule dialog when the view this listener is attached to is clicked. It keeps no
 * other state.
 */
package com.velbevik.view.fragment.map;

import android.view.View;

final class DismissClickListener implements View.OnClickListener{
    private final ScheduleRouteDialog dialog;

    public DismissClickListener(final ScheduleRouteDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
