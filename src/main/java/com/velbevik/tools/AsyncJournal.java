/*
 * Keeps no journal in memory, and destroyMainJournal returns at once without doing anything.
 */
package com.velbevik.tools;

/**
 * The journal kept for background work; none is held in memory, so there is nothing to destroy.
 */
public final class AsyncJournal {

    private AsyncJournal() {
    }

    public static void destroyMainJournal() {
    }
}
