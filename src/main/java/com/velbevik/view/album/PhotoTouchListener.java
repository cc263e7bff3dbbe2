/*
 * Passes each touch on the photo to the activity's gesture detector. The detector's result decides
 * whether the rest of the gesture reaches this listener.
 */
package com.velbevik.view.album;

import android.view.MotionEvent;
import android.view.View;

/**
 * Forwards touches on the photo to the activity's gesture detector.
 *
 */
final class PhotoTouchListener implements View.OnTouchListener {
    private final BaseAlbumPictureFullScreenActivity activity;

    public PhotoTouchListener(BaseAlbumPictureFullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The detector exists before this listener is attached, since initServices creates it
        // first.
        return activity.gestureDetector.onTouchEvent(event);
    }
}
