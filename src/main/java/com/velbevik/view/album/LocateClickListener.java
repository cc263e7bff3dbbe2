/*
 * Listener that initServices attaches to the locate-on-map view, which it hides. It holds the
 * activity and has an empty onClick.
 */
package com.velbevik.view.album;

import android.view.View;

final class LocateClickListener implements View.OnClickListener {
    private final BaseAlbumPictureFullScreenActivity activity;

    public LocateClickListener(BaseAlbumPictureFullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
    }
}
