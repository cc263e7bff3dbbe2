package com.zentatec.ngx.map.maplistener;

/**
 * This listener is notified when the compass button was selected by the user.
 */
public interface SKCompassListener {

    /**
     * Called when the compass button on the map view was selected.
     */
    public void onCompassSelected();
}
