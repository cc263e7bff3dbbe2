/*
 * ShareHelper callback that dismisses the journal dialog once a share reports it has finished.
 */
package com.velbevik.view.fragment.tripshare;

import com.velbevik.io.share.ShareHelper;

final class ShareJournalDismissCallback implements ShareHelper.ShareCallback {
    private final ShareJournalDialog fragment;

    public ShareJournalDismissCallback(ShareJournalDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onShareFinished() {
        fragment.dismiss();
    }
}
