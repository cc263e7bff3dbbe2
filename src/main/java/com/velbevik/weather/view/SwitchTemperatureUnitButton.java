/*
 * A SwitchButton subclass that adds no behaviour of its own; it passes each of the three standard
 * view constructors straight to SwitchButton.
 */
package com.velbevik.weather.view;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.view.component.SwitchButton;

/**
 * Switch between degrees Celsius (on) and Fahrenheit (off).
 */
public class SwitchTemperatureUnitButton extends SwitchButton {

    public SwitchTemperatureUnitButton(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this (Context, AttributeSet) form when the view is declared in XML.
     */
    public SwitchTemperatureUnitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchTemperatureUnitButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
