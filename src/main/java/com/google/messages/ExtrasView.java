package com.google.messages;

/**
 * Marker view extending com.google.d.y; it declares no members of its own.
 */
public interface ExtrasView extends com.google.d.y {
}
