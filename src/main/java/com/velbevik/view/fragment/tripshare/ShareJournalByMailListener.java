/*
 * Click handler for the journal mail button. It records a content view and a tracking event,
 * passes the activity and trip store to ShareHelper.shareTripJournal, and then dismisses the
 * journal dialog.
 */
package com.velbevik.view.fragment.tripshare;

import android.view.View;

import com.velbevik.dao.TripDao;
import com.velbevik.io.share.ShareHelper;
import com.velbevik.tools.ScreenNames;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.view.BaseMtripActivity;

final class ShareJournalByMailListener implements View.OnClickListener {
    private final ShareJournalDialog fragment;

    public ShareJournalByMailListener(ShareJournalDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.getContext();
        ScreenNames.trackContentView("journal", "email", -1);

        TrackingHelper.sendEvent("Journal",
                "Share",
                "Email",
                false, false, fragment.getContext());

        ShareHelper.shareTripJournal((BaseMtripActivity) fragment.getActivity(), TripDao.getInstance(fragment.getContext()));

        // The dialog is dismissed as soon as the share call returns, unlike the PDF path, which
        // waits for its finish callback.
        fragment.dismiss();
    }
}
