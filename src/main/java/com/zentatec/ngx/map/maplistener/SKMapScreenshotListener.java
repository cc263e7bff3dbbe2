package com.zentatec.ngx.map.maplistener;

import android.graphics.Bitmap;

/**
 * Listener on a method call to get Bitmap notification when a map screen is available.
 * Listener gets notified with a map screen captured Bitmap only if the caller requested a map screenshot.
 */
public interface SKMapScreenshotListener {
    /**
     * Called when map screenshot is available
     *
     * @param mapBitmap of the current map screen state
     */
    void onScreenshotReady(Bitmap mapBitmap);
}
