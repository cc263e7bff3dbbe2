// Stand-in for mapsforge's map-file sub-file parameters: h is the index end address, i the index
// start address, j the number of blocks.
package org.mapsforge.c.b.a;

public class g {
    public long h;
    public long i;
    public long j;
}
