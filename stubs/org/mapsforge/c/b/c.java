// Stand-in for mapsforge's map database. Reading offline map files is not rebuilt: no file is ever
// open, so b() answers false and c() null.
package org.mapsforge.c.b;

public class c {
    private static final byte DEFAULT_START_ZOOM = 12;

    // Whether a map file is open.
    public boolean b() {
        return false;
    }

    // The open file's info.
    public org.mapsforge.c.b.a.c c() {
        return null;
    }

    // The start zoom level.
    public Byte d() {
        return DEFAULT_START_ZOOM;
    }
}
