package com.zentatec.ngx.map.worldlayer;

import android.os.Handler;
import android.os.Looper;

import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.map.SKBoundingBox;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.util.SKLogging;

/**
 * This singleton can be used to add a custom world layer to the map with the possibility of managing the cache used
 * to store the data.
 */
public final class SKWorldLayerManager {
    static {
        System.loadLibrary("ngnative");
    }

    /**
     * SKWorldLayerManager's instance
     */
    private static SKWorldLayerManager instance = null;
    /**
     * The listener to be notified.
     */
    private SKWorldLayerListener worldLayerListener;
    /**
     * The map view.
     */
    private SKMapSurfaceView mapView;
    /**
     * The URL the listener return.
     */
    private String generatedUrl = "";
    /**
     * The custom tile server URL.
     */
    private String tileServerUrl = "";
    /**
     * The request parameters, e.g. api key, access token...
     */
    private String requestParameters = "";
    /**
     * The extension of the image that will be generated from the server. "jpg" or "png"
     */
    private String imageFileExtension = "";
    /**
     * Callback from Native World Layer callback, gets posted in a new Handler,
     * attached to the Main Thread.
     */
    private Handler handler;

    /**
     * Private singleton constructor.
     */
    private SKWorldLayerManager() {
        // The native layer calls back by class path and method name, so worldlayerdownload,
        // worldlayergenerateurl and getgeneratedurl must keep these exact names and signatures.
        setworldlayercallbacks("com/zentatec/ngx/map/worldlayer/SKWorldLayerManager", "worldlayerdownload",
                "worldlayergenerateurl");
        initgetgeneratedurl("com/zentatec/ngx/map/worldlayer/SKWorldLayerManager", "getgeneratedurl");
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Gets the singleton instance.
     *
     * @return The singleton instance.
     */
    public static SKWorldLayerManager getInstance() {
        if (instance == null) {
            synchronized (SKWorldLayerManager.class) {
                if (instance == null) {
                    instance = new SKWorldLayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sets the listener.
     *
     * @param listener The listener.
     */
    public final void setWorldLayerListener(SKWorldLayerListener listener) {
        this.worldLayerListener = listener;
    }

    /**
     * Sets the map view.
     *
     * @param mapView The map surface view.
     */
    public final void setMapView(SKMapSurfaceView mapView) {
        this.mapView = mapView;
    }

    /**
     * Enables the World Layer.
     */
    public final void enableWorldLayer() {
        enableworldlayer(true);
        SKLogging.writeLog(SKWorldLayerManager.class.getSimpleName(), " @enableWorldLayer called", 0);
    }

    /**
     * Disables the World Layer.
     */
    public final void disableWorldLayer() {
        enableworldlayer(false);
        SKLogging.writeLog(SKWorldLayerManager.class.getSimpleName(), " @disableWorldLayer called", 0);
    }

    /**
     * Adds a world layer with the given settings and logs the resulting status.
     * An image extension other than "png" or "jpg" is replaced by "png".
     *
     * @param worldLayerSettings
     */
    public final void addWorldLayer(SKWorldLayerSettings worldLayerSettings) {

        // Stays -1 for null settings, which forInt maps to WORLD_LAYER_ERROR in the log line
        // below.
        int addWorldLayerResult = -1;
        if (worldLayerSettings != null) {
            // These fields are kept on the singleton because worldlayergenerateurl builds every
            // tile URL from the most recently added layer's values, whichever layer is asking.
            tileServerUrl = worldLayerSettings.getTileServerURL();

            imageFileExtension = worldLayerSettings.getImageFileExtension();
            requestParameters = worldLayerSettings.getRequestParameters();

            // check if the user image extension is jpg or png, or set the png by default
            if (imageFileExtension == null || imageFileExtension.equals("")) {
                imageFileExtension = "png";
            } else {
                if (!imageFileExtension.equals("png") && !imageFileExtension.equals("jpg")) {
                    imageFileExtension = "png";
                }
            }

            // The native result is used only for logging; callers get no status back from this
            // method.
            addWorldLayerResult = addworldlayer(worldLayerSettings.getUniqueName(), tileServerUrl,
                    worldLayerSettings.getDateSourceDir(), worldLayerSettings.getOrderIDx(),
                    worldLayerSettings.getCacheSize(),
                    worldLayerSettings.getTrasnparency(), worldLayerSettings.getZoomAadjust(),
                    worldLayerSettings.getMinZoomLevel(),
                    worldLayerSettings.getMaxZoomLevel(), worldLayerSettings.getMaxCacheSizeOnDisk(),
                    worldLayerSettings.getMaxCacheTimeSpan(),
                    worldLayerSettings.getMaxSpanQueryInterval(), imageFileExtension, worldLayerSettings.isUseCustomUrl());
        }
        SKLogging.writeLog(SKWorldLayerManager.class.getSimpleName(), " @addWorldLayer called with SKWorldLayerStatus =" + SKWorldLayerSettings.SKWorldLayerStatus.forInt(addWorldLayerResult), 0);

    }

    /**
     * Removes a world layer.
     *
     * @param worldLayerName
     */
    public final void removeWorldLayer(String worldLayerName, SKWorldLayerSettings.SKWorldLayerDataType wldatatype) {
        // The native removal runs inside the log argument, so removing this log call would also
        // drop the removal. A null data type throws before the native call.
        SKLogging.writeLog(SKWorldLayerManager.class.getSimpleName(), " @removeWorldLayer called with SKWorldLayerStatus ="
                + SKWorldLayerSettings.SKWorldLayerStatus.forInt(removeworldlayer(worldLayerName, wldatatype.getValue())), 0);
    }

    /**
     * Remove only the description for a WorldLayer from the cache or package data.
     *
     * @param worldLayerName WorldLayer's unique name
     * @param datatype       cache: DATA_CACHE
     *                       package: DATA_PACKAGE
     *                       all: DATA_ALL
     * @param bbIds          - bbIds of the cache's bounding boxes that will be removed
     */
    public final void removeWorldLayerData(String worldLayerName, SKWorldLayerSettings.SKWorldLayerDataType datatype,
                                           int[] bbIds) {
        // As with removeWorldLayer, the native call only happens as part of building the log
        // message.
        SKLogging.writeLog(SKWorldLayerManager.class.getSimpleName(), " @removeWorldLayerData called with SKWorldLayerStatus ="
                + SKWorldLayerSettings.SKWorldLayerStatus.forInt(removeworldlayerdata(worldLayerName, datatype.getValue(), bbIds)), 0);
    }

    /**
     * Returns the names of the world layers found on disk.
     */
    public final String[] getWorldLayerOnDisk() {
        return getworldlayerondisk();
    }

    /**
     * Download all tiles that are inside the given BBox at the given zoom levels.
     *
     * @param worldLayerName The World Layer's name
     * @param bbox           The bbox that defines the area the download tiles need to lay in.
     * @param zlevels        The min zoom level to download tiles for
     * @param zlevele        The max zoom level to download tiles for
     */
    public final void downloadWorldLayer(String worldLayerName, SKBoundingBox bbox, int zlevels, int zlevele) {
        // Needs setMapView first; a null mapView or bbox throws here. Mercator values are
        // truncated to int, so fractional parts are lost before the native call.
        double[] tlCoord = mapView.gpsToMercator(new SKCoordinate(bbox.getTopLeft().getLatitude(),
                bbox.getTopLeft().getLongitude()));
        double[] brCoord = mapView.gpsToMercator(new SKCoordinate(bbox.getBottomRight().getLatitude(),
                bbox.getBottomRight().getLongitude()));
        SKLogging.writeLog(SKWorldLayerManager.class.getSimpleName(), " @downloadWorldLayer called with SKWorldLayerStatus ="
                + SKWorldLayerSettings.SKWorldLayerStatus.forInt(downloadworldlayer(worldLayerName, (int) tlCoord[0], (int) tlCoord[1], (int) brCoord[0], (int) brCoord[1], zlevels, zlevele)), 0);
    }

    /**
     * Callback in the case of a download for the world layer is necessary.
     *
     * @param uniqueName The unique name of the world layer
     * @param x1         The first point's X coordinate in the mercator system
     * @param y1         The first point's Y coordinate in the mercator system
     * @param x2         The second point's X coordinate in the mercator system
     * @param y2         The second point's Y coordinate in the mercator system
     * @param minZoom    The min zoom level to download tiles for
     * @param maxZoom    The max zoom level to download tiles for
     */
    @SuppressWarnings("unused")
    protected final void worldlayerdownload(final String uniqueName, final int x1, final int y1,
                                            final int x2, final int y2, final int minZoom, final int maxZoom) {

        // Without a listener the download request is ignored, and the mercator conversion below is
        // skipped.
        if (worldLayerListener != null) {

            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }

            // The conversion runs on the calling thread, before posting, and needs mapView to be
            // set.
            SKCoordinate topLeftCoordinate = mapView.mercatorToGps(x1, y1);
            SKCoordinate bottomRightCoordinate = mapView.mercatorToGps(x2, y2);
            final SKBoundingBox boundingBox = new SKBoundingBox(topLeftCoordinate, bottomRightCoordinate);

            handler.post(new Runnable() {

                @Override
                public void run() {
                    // The listener is checked again because it can be cleared between posting and
                    // running on the main thread.
                    if (worldLayerListener != null) {
                        SKLogging.writeLog(SKWorldLayerManager.class.getSimpleName(), "@onWorldLayerDownloadedcalled "
                                , 0);

                        worldLayerListener.onWorldLayerDownloaded(uniqueName, boundingBox, minZoom, maxZoom);
                    } else {
                        SKLogging.writeLog(SKWorldLayerManager.class.getSimpleName(), "@onWorldLayer LISTENER NOT SET  "
                                , 1);
                    }
                }
            });
        }
    }

    /**
     * Callback in the case of a image generation for the world layer is necessary.
     *
     * @param uniqueName The unique name of the world layer
     * @param zoomLevel  The current zoom level the client is currently at.
     * @param x          The TilePosition's X coordinate.
     * @param y          The TilePosition's Y coordinate.
     */
    @SuppressWarnings("unused")
    protected final void worldlayergenerateurl(final String uniqueName, final int zoomLevel, final int x, final int y) {

        if (tileServerUrl != null) {
            // append coordinates
            generatedUrl = tileServerUrl + "/" + zoomLevel + "/" + x + "/" + y + "." + imageFileExtension
                    + requestParameters;
        }
        // generatedUrl is a single shared field, so a later callback can overwrite it before this
        // posted task reads it. The listener may then receive a newer URL.
        if (worldLayerListener != null) {

            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (worldLayerListener != null) {

                        worldLayerListener.onWorldLayerGenerateImageUrl(uniqueName, generatedUrl);
                    }
                }
            });
        }
    }

    /**
     * Returns the last generated url.
     *
     * @return The generated url.
     */
    protected final String getgeneratedurl() {
        // Called from native code by name, to read the URL set by the last worldlayergenerateurl
        // call.
        return generatedUrl;
    }

    /**
     * Gets the custom tile server url.
     *
     * @return The custom tile server url.
     */
    public final String getCustomTileServerUrl() {
        return tileServerUrl;
    }

    /**
     * Enables or disables the world layer.
     *
     * @param enabled The enabled flag.
     */
    private native void enableworldlayer(boolean enabled);

    /**
     * Sets the callbacks for the world layer download and url generation.
     *
     * @param className           The class name of the listener.
     * @param downloadMethod      The worldlayerdownload method name.
     * @param generateUrlMethod   The worldlayergenerateurl method name.
     * @return The operation status.
     */
    private native int setworldlayercallbacks(String className, String downloadMethod,
                                              String generateUrlMethod);

    /**
     * Initializes the generated url callback.
     *
     * @param className The class name of the listener.
     * @param method    The getgeneratedurl method name.
     * @return The operation status.
     */
    private native int initgetgeneratedurl(String className, String method);

    /**
     * Adds the world layer.
     *
     * @param worldLayerName       The unique world layer name.
     * @param tileServerUrl        The tile server url.
     * @param databaseDirName      The directory name of the database.
     * @param orderIDx             The world layer's order.
     * @param cacheSize            The size of the cache.
     * @param trasnparency         The transparency value - 0.0 - 1.0.
     * @param zoomAadjust          The zoom adjust value.
     * @param minZoomLevel         The minimum zoom level.
     * @param maxZoomLevel         The maximum zoom level.
     * @param maxCacheSizeOnDisk   The maximum cache size on disk.
     * @param maxCacheTimeSpan     The maximum cache time span.
     * @param maxSpanQueryInterval The maximum span query interval
     * @param imageFileExtension   The URL's image extension "jpg" or "png"
     * @param useCustomUrl         if "useCustomUrl" is set to true, will use the offline generated URL
     * @return The operation status.
     */
    private native int addworldlayer(String worldLayerName, String tileServerUrl,
                                     String databaseDirName, int orderIDx, int cacheSize,
                                     float trasnparency, int zoomAadjust, int minZoomLevel,
                                     int maxZoomLevel, int maxCacheSizeOnDisk, int maxCacheTimeSpan,
                                     int maxSpanQueryInterval, String imageFileExtension, boolean useCustomUrl);

    /**
     * Removes the world layer.
     *
     * @param worldLayerName The unique world layer name.
     * @param datatype       0 - DATA_NONE
     *                       1 - DATA_CACHE
     *                       2 - DATA_PACKAGE
     *                       3 - DATA_ALL
     * @return The operation status.
     */
    private native int removeworldlayer(String worldLayerName, int datatype);

    /**
     * Removes the world layer data.
     *
     * @param worldLayerName The unique world layer name.
     * @param datatype       0 - DATA_NONE
     *                       1 - DATA_CACHE
     *                       2 - DATA_PACKAGE
     *                       3 - DATA_ALL
     * @param bbIds          The bounding box ids to delete.
     * @return The operation status.
     */
    private native int removeworldlayerdata(String worldLayerName, int datatype, int[] bbIds);

    /**
     * Gets the names of the world layers on disk.
     *
     * @return The names of the world layers on disk.
     */
    private native String[] getworldlayerondisk();

    /**
     * Downloads a world layer.
     *
     * @param worldLayerName The unique world layer name.
     * @param x1             The first coordinate's X value.
     * @param y1             The first coordinate's Y value.
     * @param x2             The second coordinate's X value.
     * @param y2             The second coordinate's Y value.
     * @param minZoom        The zoom start.
     * @param maxZoom        The zoom end.
     * @return The operation status result.
     */
    private native int downloadworldlayer(String worldLayerName, int x1, int y1, int x2, int y2,
                                          int minZoom, int maxZoom);
}
