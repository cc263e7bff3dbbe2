package com.zentatec.ngx.map.maplistener;

import com.zentatec.ngx.map.SKCoordinateRegion;

/**
 * This listener is notified when the region the map is displaying changes.
 * Implement this listener if animations need to be synchronized on the map regions changes.
 */
public interface SKMapRegionChangedListener {

    /**
     * Called when the map started a regions change due to panning or zooming.
     *
     * @param region The coordinate region representing the map's displayed region.
     */
    public void onMapRegionChangeStarted(SKCoordinateRegion region);

    /**
     * Called when the map region changed due to panning or zooming or due to a moving animation.
     *
     * @param region The coordinate region representing the map's displayed region.
     */
    public void onMapRegionChanged(SKCoordinateRegion region);

    /**
     * Called when the map regions change ended.
     *
     * @param region The coordinate region representing the map's displayed region.
     */
    public void onMapRegionChangeEnded(SKCoordinateRegion region);
}
