/*
 * Dialog offering three ways to share the trip journal: mail, Facebook and PDF. Each button gets a
 * listener that holds this dialog and dismisses it, either straight after the click or, for PDF,
 * once sharing finishes. The location hooks inherited from LocationPermissionFragment are stubbed
 * out: results are ignored and no receiver is registered.
 */
package com.velbevik.view.fragment.tripshare;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.LocationPermissionFragment;

public class ShareJournalDialog extends LocationPermissionFragment {

    public static void showShareJournalDialog(FragmentManager fragmentManager) {
        // The class name is the tag, so any journal dialog already shown is dismissed first and
        // only one stays visible.
        BaseDialog.dismissTag(fragmentManager, ShareJournalDialog.class.toString());
        ShareJournalDialog exportDialog = new ShareJournalDialog();
        exportDialog.show(fragmentManager, ShareJournalDialog.class.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_trip_journal_share_journal_link_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button ids must exist in the inflated layout, or findViewById returns null and this
        // call throws.
        view.findViewById(R.id.shareByMailBtn).setOnClickListener(new ShareJournalByMailListener(this));
        view.findViewById(R.id.shareByFacebookBtn).setOnClickListener(new ShareJournalByFacebookListener(this));
        view.findViewById(R.id.sharePdfBtn).setOnClickListener(new SharePdfListener(this));
    }


    @Override
    public final void onLocationResult(int requestId, int resultCode, Location location) {

    }

    @Override
    public final boolean canRegisterReceiver() {
        return false;
    }
}
