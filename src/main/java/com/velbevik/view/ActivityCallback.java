/*
 * Marker interface with no members; implementing it adds nothing.
 */
package com.velbevik.view;

public interface ActivityCallback
{
}
