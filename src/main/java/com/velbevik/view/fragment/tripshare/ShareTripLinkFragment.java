/*
 * Content of the trip-link share dialog. It wires the mail, Facebook and visit-page buttons to
 * listeners that call back into this fragment. It also supplies a Facebook callback that closes
 * the share dialog on success or cancel. shareBundle is the publishing hook inherited from
 * BaseShareFragment, and it forwards each bundle and result code together with that callback. The
 * visit-page button is wired only when the trip store yields a non-blank itinerary URL; otherwise
 * it is hidden.
 */
package com.velbevik.view.fragment.tripshare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.facebook.FacebookException;
import com.velbevik.dao.TripDao;
import com.velbevik.social.facebook.FacebookShareCallback;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.fragment.BaseShareFragment;

public final class ShareTripLinkFragment extends BaseShareFragment {

    /**
     * Field rather than local, so it stays reachable across the asynchronous share and can be
     * cleared in onDestroy.
     */
    private FacebookShareCallback callback = new FacebookShareCallback() {

        @Override
        public final void onSuccess(Object result) {
            closeShareDialog();
        }

        @Override
        public final void onError(FacebookException exception) {

        }

        @Override
        public final void onCancel() {
            closeShareDialog();
        }
    };

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The callback is cleared here, so a publish requested after onDestroy passes null to
        // shareBundleWithCallback.
        callback = null;
    }

    @Override
    public final void shareBundle(Bundle params, int result) {
        // The callback is cast to the raw FacebookCallback type that shareBundleWithCallback
        // accepts.
        shareBundleWithCallback(params, (com.facebook.FacebookCallback) callback, result);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_share_trip_link_activity, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.shareByMailBtn).setOnClickListener(new ShareByMailListener(this));
        view.findViewById(R.id.shareByFacebookBtn).setOnClickListener(new ShareByFacebookListener(this));
        // The URL is read once, when the view is created, and is captured by the listener.
        String visiteUrl = TravelGuideUtils.getItineraryUrl(TripDao.getInstance(getContext()));
        if (!CommonUtils.isBlank(visiteUrl)) {
            view.findViewById(R.id.visitPageBtn).setOnClickListener(new VisitPageListener(this, visiteUrl));
        } else {
            // A blank URL hides the button entirely instead of leaving a button that does nothing.
            view.findViewById(R.id.visitPageBtn).setVisibility(View.GONE);
        }
    }
}
