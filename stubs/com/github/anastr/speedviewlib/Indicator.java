// Stand-in for the gauge library's indicator: holds the speed it points at and picks its colour
// and tick labels; subclasses override the colour and labels.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Color;

public class Indicator {
    protected final Context context;
    protected float speed;
    private Speedometer speedometer;

    public Indicator(Context context) {
        this.context = context;
    }

    /** Redraws the gauge that shows this indicator, if any. */
    public void updateIndicator() {
        if (speedometer != null) speedometer.invalidate();
    }

    public int getIndicatorColor() {
        return Color.DKGRAY;
    }

    protected String getTickLabel(float value) {
        return String.valueOf((int) value);
    }

    void attach(Speedometer speedometer) {
        this.speedometer = speedometer;
    }
}
