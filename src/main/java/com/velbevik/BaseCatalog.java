/*
 * A marker for data sources whose isEnabled defaults to true, so an implementation opts out only
 * by overriding it.
 */
package com.velbevik;

/**
 * A source of downloaded data; while it is not enabled, downloads for it take a plain
 * connection instead of the shared HTTP client.
 */
public interface BaseCatalog {

    default boolean isEnabled() {
        return true;
    }
}
