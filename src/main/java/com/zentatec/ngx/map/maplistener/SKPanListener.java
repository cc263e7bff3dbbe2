package com.zentatec.ngx.map.maplistener;

/**
 * This listener is notified when the user pans the map.
 */
public interface SKPanListener {

    /**
     * Called when the user pans on the screen.
     */
    public void onActionPan();
}
