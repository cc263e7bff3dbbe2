/*
 * Plain mutable holder of four public string fields with no behaviour.
 */
package com.velbevik.view.travel.info;

public final class VoyageInfo {
    public String description;

    public String title;

    public String imageUrl;

    public String path;
}
