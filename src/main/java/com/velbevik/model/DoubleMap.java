/*
 * Raw HashMap of Double values whose lookups return 0.0 instead of null for absent keys.
 */
package com.velbevik.model;

import java.util.HashMap;

public final class DoubleMap extends HashMap
{
    public final Double getOrZero(Object key)
    {
        Double v = (Double) super.get(key);
        return v == null ? 0.0 : v;
    }


    @Override
    public final Object get(Object key)
    {
        return getOrZero(key);
    }
}
