/*
 * Reports mode 4 when the Uber button is tapped, to the parent fragment if it implements
 * TransportModeListener and otherwise to the activity. Unlike walk and subway, nothing is stored
 * in preferences.
 */
package com.velbevik.view.fragment.transport;

import android.view.View;

final class UberClickListener implements View.OnClickListener {
    private final TransportModeOptionsFragment task;
    public UberClickListener(TransportModeOptionsFragment task){
        this.task = task;
    }
    @Override
    public final void onClick(View v) {
        if (task.getParentFragment() instanceof TransportModeOptionsFragment.TransportModeListener) {
            ((TransportModeOptionsFragment.TransportModeListener) task
                    .getParentFragment()).onTransportModeSelected(4);
        } else if (task.getActivity() instanceof TransportModeOptionsFragment.TransportModeListener) {
            ((TransportModeOptionsFragment.TransportModeListener) task
                    .getActivity()).onTransportModeSelected(4);
        }
    }

}
