// Stand-in for mapsforge's LRU cache: a map that drops its eldest entry past its capacity.
package org.mapsforge.a.b;

import java.util.LinkedHashMap;
import java.util.Map;

public class a_2<K, V> extends LinkedHashMap<K, V> {
    private final int capacity;

    public a_2(int capacity) {
        super(16, 0.75f, true);
        this.capacity = capacity;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > capacity;
    }
}
