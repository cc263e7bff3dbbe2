// Stand-in for mapsforge's tag key: the int key of a key=value tag.
package org.mapsforge.a.a;

public final class d {
    private d() {
    }

    // Key of the tag "k=v".
    public static int b(String k, String v) {
        return (k + "=" + v).hashCode();
    }

    // Key of the tag as given; the same key as b.
    public static int a(String k, String v) {
        return b(k, v);
    }
}
