/*
 * Click handler that starts a Facebook publish or login on the hosting BaseFacebookActivity with
 * request code 311, then dismisses the journal share dialog.
 */
package com.velbevik.view.fragment.tripshare;

import android.view.View;

import com.velbevik.view.BaseFacebookActivity;

final class ShareJournalByFacebookListener implements View.OnClickListener {
    private final ShareJournalDialog fragment;

    public ShareJournalByFacebookListener(ShareJournalDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        ((BaseFacebookActivity) fragment.getActivity()).publishOrLogin(311);
        fragment.dismiss();
    }
}
