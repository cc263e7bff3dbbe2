/*
 * Primary action of the on-my-way list: marks categories selected, reports RESULT_OK, then opens
 * the trip map or trip.
 */
package com.velbevik.view.fragment.browse;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.velbevik.AppNavigator;

final class OnMyWayPrimaryListener implements View.OnClickListener {

    private final OnMyWayListFragment fragment;

    public OnMyWayPrimaryListener(OnMyWayListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.markCategoriesSelected();
        fragment.getActivity().setResult(Activity.RESULT_OK);
        AppNavigator.openTripMapOrTrip((Context) fragment.getActivity(), true);
    }
}
