/*
 * Runs the guide list's primary action, chosen first by the subject's pick mode and then by
 * appMode. It reads and changes GuideBrowserListFragment's fields directly, so it acts on their
 * values at click time.
 */
package com.velbevik.view.fragment.browse;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.velbevik.AppNavigator;
import com.velbevik.view.BaseMtripActivity;

final class PrimaryClickListener implements View.OnClickListener {

    private final GuideBrowserListFragment fragment;

    public PrimaryClickListener(GuideBrowserListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // In pick mode, both accommodation modes just close the screen, both add-to-trip modes
        // report RESULT_OK and open the trip map, and any other mode toggles favoritesMode.
        if (fragment.subject != null && fragment.subject.isPickMode()) {
            switch (fragment.appMode) {
                case ACCOMODATION_GENIUS:
                case ACCOMODATION:
                    fragment.getActivity().finish();
                    return;
                case ADD_TO_MY_TRIP:
                case ADD_TO_MY_TRIP_FROM_FAVORITE:
                    fragment.getActivity().setResult(Activity.RESULT_OK);
                    AppNavigator.openTripMapOrTrip((Context) fragment.getActivity(), true);
                    return;
                default:
                    fragment.setMunicipalityEnabled(!fragment.favoritesMode);
                    return;
            }
        }
        switch (fragment.appMode) {
            case ACCOMODATION_GENIUS:
            case ACCOMODATION:
                AppNavigator.showChooserDialog((BaseMtripActivity) fragment.getActivity(), fragment.subjectId, fragment.getChildFragmentManager());
                return;
            case ADD_TO_MY_TRIP:
            case ADD_TO_MY_TRIP_FROM_FAVORITE:
                fragment.getActivity().setResult(Activity.RESULT_OK);
                AppNavigator.openTripMapOrTrip((Context) fragment.getActivity(), true);
                return;
            case GUIDE:
                // GUIDE alone calls saveState(true) before the chooser opens; both accommodation
                // modes open the chooser without it.
                fragment.saveState(true);
                AppNavigator.showChooserDialog((BaseMtripActivity) fragment.getActivity(), fragment.subjectId, fragment.getChildFragmentManager());
                return;
            default:
                // Any other mode reports RESULT_OK and closes the activity.
                fragment.getActivity().setResult(Activity.RESULT_OK);
                fragment.getActivity().finish();
                return;
        }
    }
}
