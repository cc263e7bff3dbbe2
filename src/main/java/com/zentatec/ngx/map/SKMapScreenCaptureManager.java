package com.zentatec.ngx.map;

import android.os.Handler;
import android.os.Looper;

import com.zentatec.ngx.util.SKLogging;

import java.lang.ref.SoftReference;

/**
 * Singleton used to enable map screen captures and set the GL calls frame rate
 */

public final class SKMapScreenCaptureManager {
    static {
        System.loadLibrary("ngnative");
    }

    /**
     * SKMapScreenCaptureManager's instance
     */
    private static SKMapScreenCaptureManager instance = null;
    /**
     * A callback from the native layer gets posted on the Main thread then,
     * the listener is called on the Main thread
     */
    private Handler handler;

    /**
     * Listener to be called when a map screen is available
     */
    private SoftReference<SKMapScreenCaptureListener> listenerRef;

    /**
     * The native layer calls back by class and method name, so renaming mapScreenCaptureCallback
     * or moving this class breaks the registration silently.
     */
    private SKMapScreenCaptureManager() {


        // Register callback : context, method name to callback
        setmapscreencapturecallback("com/zentatec/ngx/map/SKMapScreenCaptureManager", "mapScreenCaptureCallback");
        // Creates a new Handler attached to the Main Thread
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Gets the only instance, if any or creates it.
     *
     * @return instance - only instance for the current class
     */
    public static SKMapScreenCaptureManager getInstance() {
        // The instance field is not volatile, so this double-checked locking relies on the native
        // and main thread usage pattern rather than on a memory guarantee.
        if (instance == null) {
            synchronized (SKMapScreenCaptureManager.class) {
                if (instance == null) {
                    instance = new SKMapScreenCaptureManager();
                }
            }
        }
        return instance;
    }

    /**
     * Callback from Native Layer, gets posted in a new Handler,
     * attached to the Main Thread
     */
    public final void mapScreenCaptureCallback(final int width, final int height, final String path) {
        // With no listener set the capture result is dropped and only logged; nothing is queued
        // for a listener registered later.
        if (listenerRef != null) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }

            // The native callback arrives on a rendering thread, so the listener is always invoked
            // on the main thread through this handler.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // The listener is held softly and may be collected before the posted task
                    // runs, so it is read again here instead of captured.
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onNewMapScreenAvailable(width, height, path);
                    }
                }
            });
        } else {
            SKLogging.writeLog(SKMapScreenCaptureManager.class.getSimpleName(),
                    "No SKMapScreenCaptureListener was set !!! ", 1);
        }
    }

    /**
     * Enable map screen capture, only when the caller wants it.
     *
     * @param path
     * @param listener
     */
    public final void enableMapScreenCapture(SKMapScreenCaptureListener listener, String path) {
        // A null listener clears any earlier one, but capture itself stays as it was unless a path
        // is also given.
        if (listener != null) {
            listenerRef = new SoftReference<SKMapScreenCaptureListener>(listener);
        } else {
            listenerRef = null;
        }
        // A null path only changes the listener; native capture is enabled only when a path is
        // supplied.
        if (path != null) {
            setrendercapture(true, path);
        }
    }

    /**
     * Disable map screen capture
     */
    public final void disableMapScreenCapture() {
        setrendercapture(false, null);
    }

    /**
     * Set the maximum number of GL calls per second.
     *
     * @param frameRate - Maximum number of GL calls per sec
     */
    public final void setMapScreenframeRate(float frameRate) {
        setframerate(frameRate);
    }

    /* Native methods */
    private native int setmapscreencapturecallback(String className, String methodName);

    private native void setrendercapture(boolean enable, String path);

    private native boolean setframerate(float frameRate);

}
