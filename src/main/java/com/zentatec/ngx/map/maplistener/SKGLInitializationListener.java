package com.zentatec.ngx.map.maplistener;

/**
 * Implementations receive a localized message when the requested rendering mode is not supported
 * on the device.
 */
public interface SKGLInitializationListener {


    /**
     * Method invoked if you are trying to set a rendering mode not supported by the android device
     * @param error - localized description of the error
     */
    void onGLInitializationError(String error);
}
