package com.zentatec.ngx.map.maplistener;

/**
 * This listener is notified when the user zooms into the map.
 */
public interface SKZoomListener {

    /**
     * Called when the user zooms on the screen.
     */
    public void onActionZoom();
}
