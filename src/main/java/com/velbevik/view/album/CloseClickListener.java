/*
 * Click handler that initServices attaches to the take-picture button. A click opens the
 * exploration map for the activity through AppNavigator.
 */
package com.velbevik.view.album;

import android.view.View;

import com.velbevik.AppNavigator;

/**
 * Click listener for the take-picture button
 *
 */
final class CloseClickListener implements View.OnClickListener {
    private final BaseAlbumPictureFullScreenActivity activity;

    public CloseClickListener(BaseAlbumPictureFullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AppNavigator.openExplorationMap(activity);
    }
}
