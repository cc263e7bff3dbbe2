package com.zentatec.ngx.map.maplistener;

import com.zentatec.ngx.map.SKMapViewHolder;

/**
 * This listener is notified by the SKMapViewHolder when the map surface is created.
 */
public interface SKMapSurfaceCreatedListener {

    /**
     * Called when the map surface is created.
     *
     * @param skMapViewHolder The map view holder.
     */
    void onSurfaceCreated(SKMapViewHolder skMapViewHolder);

}
