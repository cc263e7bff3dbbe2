/*
 * Colours a speedviewlib gauge indicator from three colours that are resolved once in the
 * constructor. On every getIndicatorColor call, the colour is chosen by comparing the inherited
 * speed field with 40 and 70. setSpeed writes that field and returns the view so calls can chain.
 */
package com.velbevik.view.fragment.travel;

import android.content.Context;
import android.graphics.Color;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

/**
 * A gauge whose colour follows the value in speed: below 40 open, 40 up to under 70 closed tomorrow,
 * 70 and above closed today.
 */
public final class ClosedTomorrowSpeedView extends com.github.anastr.speedviewlib.Indicator {
    private final int closedTomorrowColor;
    private final int closedTodayColor;
    private final int openColor;

    public ClosedTomorrowSpeedView(Context context) {
        super(context);

        this.updateIndicator();
        this.closedTomorrowColor = AppUtils.getColorValue(context, R.color.closedTomorrowColor);
        this.closedTodayColor = AppUtils.getColorValue(context, R.color.closedTodayColor);
        // The open colour is a fixed literal, while the other two come from colour resources.
        this.openColor = Color.parseColor("#33AA64");
    }

    public ClosedTomorrowSpeedView setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    @Override
    public int getIndicatorColor() {
        int errorgID = this.closedTomorrowColor;

        // Boundaries: 40 and 69.9 return closedTomorrowColor here, 70 takes the next branch, and
        // 39.9 takes the else branch.
        if (this.speed >= 40.0F && this.speed < 70.0F) {
            return this.closedTomorrowColor;
        } else if (this.speed >= 70.0F) {
            errorgID = closedTodayColor;
        } else {
            errorgID = openColor;
        }
        return errorgID;
    }
}
