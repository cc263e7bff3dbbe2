package com.velbevik.view.data;

/**
 * Document info.
 */
public final class DocumentInfo {
    /**
     * Count.
     */
    public int count;
    /**
     * Icon.
     */
    public String icon;
    /**
     * Title.
     */
    public String title;
    /**
     * Subtitle.
     */
    public String subtitle;
    /**
     * Description.
     */
    public String description;
    /**
     * Document type: 1 image, 3 pdf, 4 text, 5 other.
     */
    public int type;
    public String url;
    /**
     * Folder and name of the local copy.
     */
    public String path;
    public String imageFileName;
}
