/*
 * Click handler that asks its ShareTripLinkFragment to share through Facebook with login, passing
 * a fixed request code.
 */
package com.velbevik.view.fragment.tripshare;

import android.view.View;

final class ShareByFacebookListener implements View.OnClickListener {
    private final ShareTripLinkFragment fragment;

    public ShareByFacebookListener(ShareTripLinkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // 315 is the request code handed to shareWithLogin.
        fragment.shareWithLogin(315);
    }
}
