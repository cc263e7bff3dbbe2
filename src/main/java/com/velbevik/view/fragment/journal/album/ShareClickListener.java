/*
 * Forwards clicks on the album's share icon to AlbumBrowserFragment.shareCurrentPicture for the
 * fragment it was created with.
 */
package com.velbevik.view.fragment.journal.album;

import android.view.View;

final class ShareClickListener implements View.OnClickListener {
    private final AlbumBrowserFragment albumFragment;

    public ShareClickListener(AlbumBrowserFragment fragment) {
        this.albumFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        AlbumBrowserFragment.shareCurrentPicture(albumFragment);
    }
}
