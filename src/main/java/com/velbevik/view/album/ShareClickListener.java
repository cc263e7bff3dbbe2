/*
 * On a click, shows ShareOptionsDialog if the subclass's hasPicture accepts the current file name,
 * and the No Pictures error otherwise. It reads pictureController, which is set only once the
 * cursor loads.
 */
package com.velbevik.view.album;

import android.view.View;

import ar.gob.buenosaires.baturismo.R;

/**
 * Click listener for the share button.
 *
 */
final class ShareClickListener implements View.OnClickListener {
    private final BaseAlbumPictureFullScreenActivity activity;

    public ShareClickListener(BaseAlbumPictureFullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        final String fileName = activity.pictureController.getItem();
        if (activity.hasPicture(fileName))
            ShareOptionsDialog.show(activity.getSupportFragmentManager());
        else
            activity.showErrorMessage(R.string.No_Pictures);
    }
}
