// Stand-in for mapsforge's pixel point (a = x, b = y).
package org.mapsforge.a.a;

public class c {
    public final double a;
    public final double b;

    public c(double x, double y) {
        this.a = x;
        this.b = y;
    }
}
