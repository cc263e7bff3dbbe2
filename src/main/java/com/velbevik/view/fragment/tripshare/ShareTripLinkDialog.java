/*
 * Title-less dialog shell for sharing a trip link. On its first creation it adds a
 * ShareTripLinkFragment to its child fragment manager. The child receives the dialog's own
 * arguments, which showShareTripLinkDialog fills with a facebook-session value of -111.
 */
package com.velbevik.view.fragment.tripshare;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.fragment.dialog.BaseDialog;

public class ShareTripLinkDialog extends BaseDialog {


    public static void showShareTripLinkDialog(FragmentManager fragmentManager) {
        // The class name is used as the tag, so any earlier instance is dismissed and at most one
        // stays open.
        dismissTag(fragmentManager, ShareTripLinkDialog.class.toString());
        ShareTripLinkDialog exportDialog = new ShareTripLinkDialog();
        exportDialog.setStyle(STYLE_NO_TITLE, 0);
        Bundle args = new Bundle();
        args.putInt("facebook-session", -111);
        exportDialog.setArguments(args);
        exportDialog.show(fragmentManager, ShareTripLinkDialog.class.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_share_trip_link_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When recreated, the child fragment manager restores the earlier ShareTripLinkFragment
        // itself, so adding one again would put two fragments in the container.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        ShareTripLinkFragment shareTripLinkFragment = new ShareTripLinkFragment();
        // The child gets the same Bundle object, so it sees the facebook-session entry set when
        // the dialog was shown.
        shareTripLinkFragment.setArguments(getArguments());
        transaction.add(R.id.fragment_container, shareTripLinkFragment);
        transaction.commit();
    }
}
