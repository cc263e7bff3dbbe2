/*
 * Click handler for the journal PDF button. The dialog is not closed on click; it is dismissed by
 * ShareJournalDismissCallback when ShareHelper.sharePdf reports completion.
 */
package com.velbevik.view.fragment.tripshare;

import android.view.View;

import com.velbevik.io.share.ShareHelper;
import com.velbevik.view.BaseMtripActivity;

final class SharePdfListener implements View.OnClickListener {
    private final ShareJournalDialog fragment;

    public SharePdfListener(ShareJournalDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        ShareHelper.sharePdf((BaseMtripActivity) fragment.getActivity(), new ShareJournalDismissCallback(fragment));
    }
}
