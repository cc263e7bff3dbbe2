// Stand-in for mapsforge's file tile cache: a(context) is its folder on the device.
package org.mapsforge.android.maps.b;

import android.content.Context;

import java.io.File;

public final class a_2 {
    private a_2() {
    }

    public static File a(Context context) {
        return new File(context.getCacheDir(), "mapsforge_tiles");
    }
}
