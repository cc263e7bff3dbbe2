/*
 * Click handler for the visit-page button. When online, it opens the trip's itinerary URL in a
 * browser and closes the share dialog.
 */
package com.velbevik.view.fragment.tripshare;

import android.view.View;

import com.velbevik.AppNavigator;
import com.velbevik.view.BaseMtripActivity;

final class VisitPageListener implements View.OnClickListener {
    private final ShareTripLinkFragment fragment;
    private final String visiteUrl;

    public VisitPageListener(ShareTripLinkFragment fragment, String visiteUrl) {
        this.fragment = fragment;
        this.visiteUrl = visiteUrl;
    }

    @Override
    public final void onClick(View v) {
        // Offline (an error is shown) the click does nothing and the dialog stays open.
        if (fragment.showNoInternetError()) {
            AppNavigator.openBrowserUrl("https://" + visiteUrl, (BaseMtripActivity) fragment.getActivity());
            fragment.closeShareDialog();
        }
    }
}
