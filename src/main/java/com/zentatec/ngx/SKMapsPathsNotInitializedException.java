package com.zentatec.ngx;

/**
 * Exception thrown by the SDK in case the mandatory paths were not initialized
 */
public class SKMapsPathsNotInitializedException extends RuntimeException {

    public SKMapsPathsNotInitializedException() {
        super("SKMaps paths were not initialized. Set the following in SKMapInitSettings : mapResourcesPath, currentMapViewStyle, mapsPath.");
    }

    @Override
    public String getMessage() {
        // getMessage is overridden to return the same fixed text, so the message never changes
        // whatever a subclass or caller passes.
        return "SKMaps paths were not initialized. Set the following in SKMapInitSettings : mapResourcesPath, currentMapViewStyle, mapsPath.";
    }
}
