package com.zentatec.ngx.map.maplistener;

import com.zentatec.ngx.map.SKMapCustomPOI;
import com.zentatec.ngx.map.SKMapPOI;
import com.zentatec.ngx.map.SKPOICluster;

/**
 * This listener is notified when POI related objects such as map POI items, custom POIs or POI clusters were selected
 * on the map view.
 */
public interface SKPOIListener {

    /**
     * Called when a map POI item has been selected.
     *
     * @param mapPOI the map POI item that was selected
     */
    public void onMapPOISelected(SKMapPOI mapPOI);

    /**
     * Called when a POI cluster has been selected.
     *
     * @param poiCluster the POI cluster that was selected.
     */
    public void onPOIClusterSelected(SKPOICluster poiCluster);

    /**
     * Called when a custom POI has been selected.
     *
     * @param customPOI the custom POI that was selected
     */
    public void onCustomPOISelected(SKMapCustomPOI customPOI);
}
