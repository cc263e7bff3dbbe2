package com.zentatec.ngx.map.maplistener;

/**
 * This listener is notified when a new map object was selected by the user.
 */
public interface SKObjectSelectedListener {

    /**
     * Called when a new map object was selected on the map.
     *
     * @param uniqueId the unique object id of the feature that was selected on the map.
     */
    public void onObjectSelected(int uniqueId);
}
