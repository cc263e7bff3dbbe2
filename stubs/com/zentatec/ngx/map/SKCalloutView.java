// Stand-in for the offline map SDK's callout: a plain container shown over the map for a location.
package com.zentatec.ngx.map;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.zentatec.ngx.SKCoordinate;

public class SKCalloutView extends FrameLayout {
    private SKCoordinate location;

    public SKCalloutView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setCustomView(View view) {
        removeAllViews();
        if (view != null) addView(view);
    }

    public void showAtLocation(SKCoordinate location, boolean animated) {
        this.location = location;
        setVisibility(VISIBLE);
    }

    public SKCoordinate getLocation() {
        return location;
    }
}
