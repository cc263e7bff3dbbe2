package com.zentatec.ngx.map.maplistener;

import com.zentatec.ngx.map.SKScreenPoint;

/**
 * This listener is notified when SKPOIClusterSettings.isGestureAutoCluster() property of SKPOICluster is set to true.
 * Reclusterisation starts/occurs when the map is rotated or when the touch action starts/ends
 */
public interface SKMapActionListener {

    /**
     * It will be called when reclusterisation starts and the map rotation value will be one
     */
    void onRotateMap();

    /**
     * The method will be called when a pan/zoom action will start
     *
     * @param currentPosition
     */
    void onMapActionDown(SKScreenPoint currentPosition);

    /**
     * The method will be called when tapping a point on the screen(one finger) - start or end
     *
     * @param currentPosition
     */
    void onMapActionUp(SKScreenPoint currentPosition);
}
