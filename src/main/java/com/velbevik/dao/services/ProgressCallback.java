package com.velbevik.dao.services;

import com.velbevik.dao.entity.GuideState;

// Receives progress updates from long-running sync tasks.
public interface ProgressCallback {
    /**
     * progress holds the current position and the total; message and gd may be null.
     */
    void onProgress(double[] progress, final String message, final GuideState gd);
    /**
     * Whether the task should keep running.
     */
    boolean isCancelled();
}
