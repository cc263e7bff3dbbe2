/*
 * Works out the app's data directory once and keeps it in a lazily created singleton.
 */
package com.velbevik.storage;

import android.content.Context;

/**
 * The app's private storage on the device.
 */
public final class StorageManager {

    private static StorageManager instance;

    /**
     * Derived from the database path: <data dir>/databases/test.db gives databases as its parent
     * and the data directory as that folder's parent.
     */
    private final String baseDirectory;

    private StorageManager(Context context) {
        // The databases folder's parent is the app's data directory.
        baseDirectory = context.getDatabasePath("test.db").getParentFile().getParent();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls ignore the
     * context argument.
     */
    public static synchronized StorageManager getInstance(Context context) {
        if (instance == null) {
            instance = new StorageManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The app's data directory, where its files folder lies. */
    public String getBaseDirectory() {
        return baseDirectory;
    }
}
