// Stand-in for mapsforge's colour resolver interface.
package org.mapsforge.c.c;

public interface a_2 {
    int a(String colorString);
}
