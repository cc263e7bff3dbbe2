package com.zentatec.ngx.map.maplistener;

/**
 * This listener is notified when the map internationalization settings where enabled.
 */
public interface SKMapInternationalisationListener {

    /**
     * Called when the map internationalization was successfully enabled.
     *
     * @param status An integer value that represents the status of the method call.
     *               A value of one represents a success.
     *               Anything else than 1 represents an error.
     */
    public void onInternationalisationCalled(int status);
}
