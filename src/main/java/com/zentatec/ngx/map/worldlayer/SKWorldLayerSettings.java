package com.zentatec.ngx.map.worldlayer;

/**
 * Class that contains world layer settings, used when adding one to a map
 */

public class SKWorldLayerSettings {

    /**
     * These settings will be applied when a new World Layer is added
     */
    private String uniqueName;
    private String tileServerUrl;
    private int orderIdx;
    private int cacheSize;
    private float transparency;
    private int zoomAdjust;
    private int minZoomLevel;
    private int maxZoomLevel;
    /**
     * The directory name of the database. Can be empty.
     */
    private String dateSourceDir = "";
    /**
     * The maximum cache size on disk. Can be 0
     */
    private int maxCacheSizeOnDisk = 0;
    /**
     * The maximum cache time span. Can be 0
     */
    private int maxCacheTimeSpan = 0;
    /**
     * The maximum span query interval Can be 0
     */
    private int maxSpanQueryInterval = 0;
    /**
     * The request parameters
     */
    private String requestParameters = "";
    /**
     * The extension of the image that will be generated from the server. "jpg" or "png"
     */
    private String imageFileExtension = "";
    /**
     * if "useCustomUrl" is set to true, will use the offline generated URL
     */
    private boolean useCustomUrl = false;

    /**
     * Constructor for using the default values
     */
    public SKWorldLayerSettings(String uniqueName, String tileServerUrl) {
        this.uniqueName = uniqueName;
        this.tileServerUrl = tileServerUrl;
        // Defaults: order -2, a cache of 52428800 bytes (50 * 1024 * 1024), fully opaque, no zoom
        // adjustment, zoom levels 1 to 17. The on-disk limits stay 0, and the extension stays
        // empty, which addWorldLayer turns into "png".
        this.orderIdx = -2;
        this.cacheSize = 52428800;
        this.transparency = 1f;
        this.zoomAdjust = 0;
        this.minZoomLevel = 1;
        this.maxZoomLevel = 17;
    }

    /**
     * Constructor for World Layer
     *
     * @param uniqueName           - unique name for world layer.
     * @param tileServerUrl        - The tile URL
     * @param dateSourceDir        - The directory name of the database. Can be empty.
     * @param orderIdx             - The world layer's order.
     * @param cacheSize            - The size of the cache.
     * @param transparency         - The transparency value - 0.0 - 1.0.
     * @param zoomAdjust           - The zoom adjust value.
     * @param minZoomLevel         - The minimum zoom level.
     * @param maxZoomLevel         - The maximum zoom level.
     * @param maxCacheSizeOnDisk   - The maximum cache size on disk. Can be 0
     * @param maxCacheTimeSpan     - The maximum cache time span. Can be 0
     * @param maxSpanQueryInterval - The maximum span query interval Can be 0
     * @param imageFileExtension   - The URL's image extension "jpg" or "png"
     * @param useCustomUrl         - if "useCustomUrl" is set to true, will use the offline generated URL
     */
    public SKWorldLayerSettings(String uniqueName, String tileServerUrl, String dateSourceDir, int orderIdx, int cacheSize, float transparency, int zoomAdjust, int minZoomLevel, int maxZoomLevel, int maxCacheSizeOnDisk, int maxCacheTimeSpan, int maxSpanQueryInterval, String imageFileExtension, boolean useCustomUrl) {
        this.uniqueName = uniqueName;
        this.tileServerUrl = tileServerUrl;
        // The values are stored as given; nothing is range-checked here. Invalid values are
        // reported by the native status, for example INVALID_TRANSPARENCY or INVALID_ZOOM_LEVELS.
        this.dateSourceDir = dateSourceDir;
        this.orderIdx = orderIdx;
        this.cacheSize = cacheSize;
        this.transparency = transparency;
        this.zoomAdjust = zoomAdjust;
        this.minZoomLevel = minZoomLevel;
        this.maxZoomLevel = maxZoomLevel;
        this.maxCacheSizeOnDisk = maxCacheSizeOnDisk;
        this.maxCacheTimeSpan = maxCacheTimeSpan;
        this.maxSpanQueryInterval = maxSpanQueryInterval;
        this.imageFileExtension = imageFileExtension;
        this.useCustomUrl = useCustomUrl;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    /**
     * set a Unique name for the world layer
     */
    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public String getTileServerURL() {
        return tileServerUrl;
    }

    /**
     * set a Tile server url
     */
    public void setTileServerURL(String tileServerUrl) {
        this.tileServerUrl = tileServerUrl;
    }

    public int getOrderIDx() {
        return orderIdx;
    }

    /**
     * @param orderIdx - The world layer's order.
     */
    public void setOrderIDx(int orderIdx) {
        this.orderIdx = orderIdx;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public float getTrasnparency() {
        return transparency;
    }

    /**
     * Set world layer's transparency level
     *
     * @param trasnparency - The transparency value - 0.0 - 1.0
     */
    public void setTrasnparency(float trasnparency) {
        this.transparency = trasnparency;
    }

    /**
     * getZoomAadjust and getZoomAdjust, and their setters, read and write the same field;
     * addWorldLayer uses getZoomAadjust.
     */
    public int getZoomAadjust() {
        return zoomAdjust;
    }

    public void setZoomAadjust(int zoomAadjust) {
        this.zoomAdjust = zoomAadjust;
    }

    public int getMinZoomLevel() {
        return minZoomLevel;
    }

    public void setMinZoomLevel(int minZoomLevel) {
        this.minZoomLevel = minZoomLevel;
    }

    public int getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public void setMaxZoomLevel(int maxZoomLevel) {
        this.maxZoomLevel = maxZoomLevel;
    }

    public String getDateSourceDir() {
        return dateSourceDir;
    }

    /**
     * Set the data source dirname string
     *
     * @param dateSourceDir - The directory name of the database. Can be empty.
     */
    public void setDateSourceDir(String dateSourceDir) {
        this.dateSourceDir = dateSourceDir;
    }

    public int getMaxCacheSizeOnDisk() {
        return maxCacheSizeOnDisk;
    }

    /**
     * The maximum cache size on disk. Can be 0 if not used.
     *
     * @param maxCacheSizeOnDisk
     */
    public void setMaxCacheSizeOnDisk(int maxCacheSizeOnDisk) {
        this.maxCacheSizeOnDisk = maxCacheSizeOnDisk;
    }

    public int getMaxCacheTimeSpan() {
        return maxCacheTimeSpan;
    }

    /**
     * The maximum cache time span. Can be 0 if not used.
     *
     * @param maxCacheTimeSpan
     */
    public void setMaxCacheTimeSpan(int maxCacheTimeSpan) {
        this.maxCacheTimeSpan = maxCacheTimeSpan;
    }

    public int getMaxSpanQueryInterval() {
        return maxSpanQueryInterval;
    }

    /**
     * The maximum span query interval Can be 0 if not used
     *
     * @param maxSpanQueryInterval
     */
    public void setMaxSpanQueryInterval(int maxSpanQueryInterval) {
        this.maxSpanQueryInterval = maxSpanQueryInterval;
    }

    public int getZoomAdjust() {
        return zoomAdjust;
    }

    /**
     * Sets the zoom adjust value.
     *
     * @param zoomAdjust
     */
    public void setZoomAdjust(int zoomAdjust) {
        this.zoomAdjust = zoomAdjust;
    }

    public String getRequestParameters() {
        return requestParameters;
    }

    /**
     * Set the request parameters, appended to the generated URL. e.g. apikey, accesstoken...
     *
     * @param requestParameters
     */
    public void setRequestParameters(String requestParameters) {
        // The parameters are appended directly after the extension in each tile URL, so they
        // should start with their own "?" or "&".
        this.requestParameters = requestParameters;
    }

    public String getImageFileExtension() {
        return imageFileExtension;
    }

    /**
     * Sets the request extension "png" or "jpg"
     *
     * @param imageFileExtension
     */
    public void setImageFileExtension(String imageFileExtension) {
        // Only "png" or "jpg" is used as given; any other value becomes "png" when the layer is
        // added.
        this.imageFileExtension = imageFileExtension;
    }

    public boolean isUseCustomUrl() {
        return useCustomUrl;
    }

    /**
     * if "useCustomUrl" is set to true, will use the offline generated URL
     *
     * @param useCustomUrl
     */
    public void setUseCustomUrl(boolean useCustomUrl) {
        this.useCustomUrl = useCustomUrl;
    }


    /**
     * This enum gives information about the Status of the current World Layer
     */
    public enum SKWorldLayerStatus {
        /**
         * Everything is fine
         */
        STATUS_OK(0),

        /**
         * The maptiles are not initialized yet.
         */
        UNINITIALIZED(1),

        /**
         * There already is a world with that name loaded.
         */
        LAYER_PRESENT(2),

        /**
         * There currently is no world with that name loaded.
         */
        LAYER_NOT_PRESENT(3),

        /**
         * The unique name is not valid.
         */
        INVALID_NAME(4),

        /**
         * The tile server URL is not valid.
         */
        INVALID_URL(5),

        /**
         * The order is not valid.
         */
        INVALID_ORDER_IDX(6),

        /**
         * And order with that index is already present.
         */
        ORDER_IDX_PRESENT(7),

        /**
         * The transparency is not valid.
         */
        INVALID_TRANSPARENCY(8),

        /**
         * The zoom levels are not valid.
         */
        INVALID_ZOOM_LEVELS(9),

        /**
         * Error during adding a world layer.
         */
        WORLD_LAYER_ERROR(10),

        /**
         * One ore more arguments are invalid.
         */
        INVALID_INPUT(11);
        private int value;

        private SKWorldLayerStatus(int value) {
            this.value = value;
        }

        /**
         * Codes with no matching status, such as -1, fall back to WORLD_LAYER_ERROR, so an unknown
         * native code cannot be told apart from a real add error.
         */
        public static SKWorldLayerStatus forInt(int value) {
            SKWorldLayerStatus[] all = SKWorldLayerStatus.values();
            for (SKWorldLayerStatus state : all) {
                if (state.getValue() == value) {
                    return state;
                }
            }
            return WORLD_LAYER_ERROR;
        }

        public final int getValue() {
            return this.value;
        }
    }

    /**
     * This enum gives information about the data type of the World Layer
     */
    public enum SKWorldLayerDataType {
        /**
         * The numbers are passed to native code as they are, so they must not be renumbered or
         * reordered.
         */
        DATA_NONE(0),
        DATA_CACHE(1),
        DATA_PACKAGE(2),
        DATA_ALL(3),
        DATA_TYPE_ERROR(4);
        private int value;

        private SKWorldLayerDataType(int value) {
            this.value = value;
        }

        /**
         * Unknown codes map to DATA_TYPE_ERROR.
         */
        public static SKWorldLayerDataType forInt(int value) {
            SKWorldLayerDataType[] all = SKWorldLayerDataType.values();
            for (SKWorldLayerDataType type : all) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return DATA_TYPE_ERROR;
        }

        public final int getValue() {
            return this.value;
        }
    }

}
