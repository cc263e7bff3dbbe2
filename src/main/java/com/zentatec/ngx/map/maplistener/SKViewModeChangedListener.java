package com.zentatec.ngx.map.maplistener;

/**
 * This listener is notified when the map view mode/style changes.
 */
public interface SKViewModeChangedListener {

    /**
     * Called when the view mode/style has changed.
     */
    public void onViewModeChanged();

}
