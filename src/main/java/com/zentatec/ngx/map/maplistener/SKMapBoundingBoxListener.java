package com.zentatec.ngx.map.maplistener;

/**
 * This interface will be informed when a bounding box image was rendered on the map
 */
public interface SKMapBoundingBoxListener {

    /**
     * This method will be called after a bounding box was rendered
     * @param boundingBoxImageRendered the id of the bounding box
     */
    void onBoundingBoxImageRendered(int boundingBoxImageRendered);
}
