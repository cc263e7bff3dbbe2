package com.zentatec.ngx.map.maplistener;

/**
 * This listener is notified when the currentPosition object was selected by the user.
 */
public interface SKCurrentPositionSelectedListener {

    /**
     * Called when currentPosition on the map view was selected.
     */
    void onCurrentPositionSelected();
}
