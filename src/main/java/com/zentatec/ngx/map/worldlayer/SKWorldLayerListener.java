package com.zentatec.ngx.map.worldlayer;

import com.zentatec.ngx.map.SKBoundingBox;

/**
 * This listener is notified when World Layer URL was generated and when World Layer was downloaded.
 * To receive the notifications, implement this listener and register it using setWorldLayerListener()
 */

public interface SKWorldLayerListener {

    /**
     * Called asynchronously when urls must be downloaded.
     *
     * @param uniqueName of the downloaded world layer
     * @param bbox       The WorldLayer's bounding.
     * @param zlevels    The min zoom level of the download.
     * @param zlevele    The max zoom level of the download.
     */
    public void onWorldLayerDownloaded(String uniqueName, SKBoundingBox bbox, int zlevels, int zlevele);

    /**
     * Called asynchronously when a<br>
     * World Layer image needs to be loaded for given coordinates.<br>
     *
     * @param uniqueName of the downloaded world layer
     * @param url        - The generated URL for given coordinates.<br>
     *                   Use this string to download the image.
     */
    public void onWorldLayerGenerateImageUrl(String uniqueName, String url);
}
