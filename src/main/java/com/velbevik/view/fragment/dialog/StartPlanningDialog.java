package com.velbevik.view.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppState;

/**
 * Dialog to show two actions to start planning the trip.
 * <p/>
 */
public class StartPlanningDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Interface to define handling for options selected.
     */
    public interface StartPlanningListener {
        /**
         * Add places one by one.
         */
        void onAddPlaceOneByOne();

        /**
         * Add places with Trip Genius.
         */
        void onTripGenius();
    }

    /**
     * Shows a dialog to allow the user to chose a way to start planning his trip.
     */
    public static void showStartPlanning(FragmentManager fm) {
        // remove old instances
        dismissTag(fm, StartPlanningDialog.class.toString());
        // The full screen translucent style must be set before show so it applies when the dialog
        // is created.
        StartPlanningDialog dialog = new StartPlanningDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen_translucent);
        Bundle args = new Bundle();
        // The arguments bundle is empty but attached so later getArguments calls see a bundle.
        dialog.setArguments(args);
        dialog.show(fm, StartPlanningDialog.class.toString());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.start_planning_your_visits_layout, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Taps are handled in onClick below and routed by view id.
        v.findViewById(R.id.addPlaceOneByOneLL).setOnClickListener(this);
        // Trip Genius option only when available
        if (!AppState.getState(getContext()).featureD) {
            v.findViewById(R.id.tripGeniusInstructionTV).setVisibility(View.GONE);
            v.findViewById(R.id.tripGeniusLL).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.tripGeniusLL).setOnClickListener(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // The parent fragment takes priority over the activity as listener; if neither implements
        // the interface the tap only dismisses.
        if (v.getId() == R.id.addPlaceOneByOneLL) {
            // notify listener
            if (getParentFragment() instanceof StartPlanningListener) {
                ((StartPlanningListener) getParentFragment()).onAddPlaceOneByOne();
            } else if (getActivity() instanceof StartPlanningListener) {
                ((StartPlanningListener) getActivity()).onAddPlaceOneByOne();
            }
            // dismiss!
            dismiss();
        } else if (v.getId() == R.id.tripGeniusLL) {
            // notify listener
            if (getParentFragment() instanceof StartPlanningListener) {
                ((StartPlanningListener) getParentFragment()).onTripGenius();
            } else if (getActivity() instanceof StartPlanningListener) {
                ((StartPlanningListener) getActivity()).onTripGenius();
            }
            // dismiss!
            dismiss();
        }
    }
}
