/*
 * Gives the one shared instance through INSTANCE. The private constructor stops other instances
 * from being made, and the class has no behaviour.
 */
package com.velbevik.tools;

/**
 * An initialization listener that does nothing.
 */
public final class NoOpInitializationListener {

    public static final NoOpInitializationListener INSTANCE = new NoOpInitializationListener();

    private NoOpInitializationListener() {
    }
}
