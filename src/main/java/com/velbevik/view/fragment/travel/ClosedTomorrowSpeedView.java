package com.velbevik.view.fragment.travel;

import android.content.Context;
import android.graphics.Color;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

/**
 * A gauge whose colour follows the value in b_3: below 40 open, 40 up to under 70 closed tomorrow,
 * 70 and above closed today.
 */
public final class ClosedTomorrowSpeedView extends com.github.anastr.speedviewlib.a.a.f {
    private final int closedTomorrowColor;
    private final int closedTodayColor;
    private final int openColor;

    public ClosedTomorrowSpeedView(Context context) {
        super(context, (byte) 0);

        // a() is called before the colours are assigned, so any colour lookup during that call
        // sees zero values.
        this.a();
        this.closedTomorrowColor = AppUtils.getColorValue(context, R.color.closedTomorrowColor);
        this.closedTodayColor = AppUtils.getColorValue(context, R.color.closedTodayColor);
        this.openColor = Color.parseColor("#33AA64");
    }

    /**
     * Writes the value only; any redraw is left to the caller.
     */
    public ClosedTomorrowSpeedView setSpeed(float speed) {
        this.b_3 = speed;
        return this;
    }

    @Override
    public int g() {
        int errorgID = this.closedTomorrowColor;

        // Bands: 39.9 gives openColor, 40 gives closedTomorrowColor, and 70 gives
        // closedTodayColor.
        if (this.b_3 >= 40.0F && this.b_3 < 70.0F) {
            return this.closedTomorrowColor;
        } else if (this.b_3 >= 70.0F) {
            errorgID = closedTodayColor;
        } else {
            errorgID = openColor;
        }
        return errorgID;
    }
}
