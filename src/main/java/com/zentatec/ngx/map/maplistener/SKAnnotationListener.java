package com.zentatec.ngx.map.maplistener;

import com.zentatec.ngx.map.SKAnnotation;

/**
 * This listener is notified when an SKAnnotation object
 * was selected by the user.
 */
public interface SKAnnotationListener {

    /**
     * Called when an annotation was selected on the map.
     * Provides the {@link com.zentatec.ngx.map.SKAnnotation} item that was selected.
     *
     * @param skAnnotation
     */
    public void onAnnotationSelected(SKAnnotation skAnnotation);
}
