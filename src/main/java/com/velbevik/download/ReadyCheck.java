/*
 * Lets a caller ask whether a pending task was cancelled.
 */
package com.velbevik.download;

public interface ReadyCheck {
    boolean isCancelled();
}
