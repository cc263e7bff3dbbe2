// Stand-in for the map clustering library's item: a() latitude, b() longitude, c() title,
// d() snippet.
package net.sharewire.googlemapsclustering;

public interface ClusterItem {
    double a();

    double b();

    String c();

    String d();
}
