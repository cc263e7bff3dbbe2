/*
 * Same three-colour indicator as ClosedTomorrowSpeedView, with the same 40 and 70 speed bands, but
 * its tick labels show the value divided by 20.
 */
package com.velbevik.view.fragment.travel;

import android.content.Context;
import android.graphics.Color;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

public final class ScaledSpeedView extends com.github.anastr.speedviewlib.Indicator {
    private final int closedTomorrowColor;
    private final int closedTodayColor;
    private final int openColor;

    public ScaledSpeedView(Context context) {
        super(context);

        this.updateIndicator();
        this.closedTomorrowColor = AppUtils.getColorValue(context, R.color.closedTomorrowColor);
        this.closedTodayColor = AppUtils.getColorValue(context, R.color.closedTodayColor);
        this.openColor = Color.parseColor("#33AA64");
    }

    public ScaledSpeedView setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    @Override
    public int getIndicatorColor() {
        // The initial colour is replaced on every path that reaches the final return; only the
        // 40-to-70 band returns early.
        int errorgID = this.closedTomorrowColor;

        if (this.speed >= 40.0F && this.speed < 70.0F) {
            return this.closedTomorrowColor;
        } else if (this.speed >= 70.0F) {
            errorgID = closedTodayColor;
        } else {
            errorgID = openColor;
        }
        return errorgID;
    }

    @Override
    protected String getTickLabel(float value) {
        // The int cast truncates the float quotient: 100 gives "5", 30 gives "1" and 10 gives "0".
        return String.valueOf((int) (value/20));
    }

}
