package com.zentatec.ngx.map;

/**
 * Listener to get notification when a map screen is available
 */

public interface SKMapScreenCaptureListener {
    /**
     * Called when a new map screen is available
     *
     * @param width
     * @param height
     * @param path   - File in the 'path' location
     */
    void onNewMapScreenAvailable(int width, int height, String path);

}
