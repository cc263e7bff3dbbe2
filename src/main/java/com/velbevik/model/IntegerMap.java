/*
 * Raw HashMap of Integer values whose lookups yield 0 instead of null when a key is absent.
 */
package com.velbevik.model;

import java.util.HashMap;

public final class IntegerMap extends HashMap
{
    public final Integer getOrZero(Object key)
    {
        Integer v = (Integer) super.get(key);
        return v == null ? 0 : v;
    }


    @Override
    public final Object get(Object key)
    {
        return getOrZero(key);
    }
}
