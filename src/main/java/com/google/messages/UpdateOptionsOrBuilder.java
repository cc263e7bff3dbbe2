package com.google.messages;

/**
 * Carries no methods of its own beyond those of com.google.d.y.
 */
public interface UpdateOptionsOrBuilder extends
    com.google.d.y {
}
