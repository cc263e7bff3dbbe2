package com.zentatec.ngx;

/**
 * This listener is notified when the initialization
 * of the NG native library is completed.
 */
public interface SKMapsInitializationListener {

    /**
     * Called when the NG library initialization is done.
     * In case the initialization was not completed successfully, the result is false,
     * otherwise is true
     *
     * @param result whether the library initialization was successful or not
     */
    public void onLibraryInitialized(boolean result);

}
