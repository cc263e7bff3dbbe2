/*
 * Click handler for the itinerary mail button. It records a content view and a tracking event,
 * then hands the hosting activity and the trip store to ShareHelper.shareItinerary, then closes
 * the share dialog.
 */
package com.velbevik.view.fragment.tripshare;

import android.view.View;

import com.velbevik.dao.TripDao;
import com.velbevik.io.share.ShareHelper;
import com.velbevik.tools.ScreenNames;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.view.BaseMtripActivity;

final class ShareByMailListener implements View.OnClickListener {
    private final ShareTripLinkFragment fragment;

    public ShareByMailListener(ShareTripLinkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.getContext();
        ScreenNames.trackContentView("itinerary", "email", -1);

        TrackingHelper.sendEvent("UserPage", "Share",
                "Itinerary", false, false, fragment.getContext());

        // The hosting activity must be a BaseMtripActivity, or this cast throws ClassCastException
        // before the dialog is closed.
        ShareHelper.shareItinerary((BaseMtripActivity) fragment.getActivity(), TripDao.getInstance(fragment.getContext()));
        fragment.closeShareDialog();
    }
}
