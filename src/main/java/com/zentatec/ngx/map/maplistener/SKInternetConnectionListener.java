package com.zentatec.ngx.map.maplistener;

/**
 * Listener to be called when no internet connection was detected when trying to retrieve an image for a POI.
 */
public interface SKInternetConnectionListener {
    /**
     * A call to this method means that the custom POI image will be loaded when there is an internet connection.
     */
    void onInternetConnectionNeeded();
}
