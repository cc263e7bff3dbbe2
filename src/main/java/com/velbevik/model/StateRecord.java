/*
 * Plain mutable holder of a priority, a timestamp and an enabled flag.
 */
package com.velbevik.model;

public final class StateRecord {

    public int priority;
    public long timestamp;
    public boolean enabled;

}
