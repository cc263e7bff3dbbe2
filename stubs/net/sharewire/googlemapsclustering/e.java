// Stand-in for the map clustering library's renderer: a(item) gives a single item's icon, the
// style gives the icon of a cluster.
package net.sharewire.googlemapsclustering;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class e<T extends ClusterItem> {
    private g style;

    public e(Context context) {
        this.style = new g.a_2(context).a();
    }

    // The icon of a single item; none by default.
    public BitmapDescriptor a(ClusterItem item) {
        return null;
    }

    public void a(g style) {
        this.style = style;
    }

    BitmapDescriptor clusterIcon(int count) {
        return style.icon(count);
    }
}
