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
}
