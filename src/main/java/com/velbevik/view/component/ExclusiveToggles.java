/*
 * Couples two ToggleButtons like radio buttons: lifting a finger on either one checks it and
 * unchecks the other. Touch wrappers around optional delegate listeners are installed at
 * construction and replaced by the two setters.
 */
package com.velbevik.view.component;

import android.view.View;
import android.widget.ToggleButton;

public final class ExclusiveToggles {
    final ToggleButton first;
    final ToggleButton second;

    public ExclusiveToggles(ToggleButton first, ToggleButton second) {
        this.first = first;
        this.second = second;

        setFirstOnTouchListener(null);
        setSecondOnTouchListener(null);
    }



    public final void setFirstOnTouchListener(View.OnTouchListener listener) {
        first.setOnTouchListener( new FirstToggleTouchListener(this, listener) );
    }


    public final void setSecondOnTouchListener(View.OnTouchListener listener) {
        second.setOnTouchListener(new SecondToggleTouchListener(this, listener) );

    }


    /**
     * Unlike a flip, a is set checked even if it already was, so touching the checked button again
     * keeps it checked.
     */
    static void selectExclusively(ToggleButton a, ToggleButton b) {
        a.setChecked(true);
        b.setChecked(false);
    }


    /**
     * Sets the current label and both the on and off labels, so the text stays the same in either
     * checked state; setSecondText does the same for the second button.
     */
    public final void setFirstText(String text) {
        first.setText(text);
        first.setTextOn(text);
        first.setTextOff(text);
    }


    public final void setSecondText(String text) {
        second.setText(text);
        second.setTextOn(text);
        second.setTextOff(text);
    }


    /**
     * Forces the second button to the opposite state, so one of the two is always checked
     * afterwards.
     */
    public final void setFirstChecked(boolean value) {
        first.setChecked(value);
        second.setChecked(!value);
    }


    public final boolean isFirstChecked() {
        return first.isChecked();
    }


    public final boolean isSecondChecked() {
        return second.isChecked();
    }


    public final void setFirstEnabled(boolean value) {
        first.setEnabled(value);
    }


    public final boolean isFirstEnabled() {
        return first.isEnabled();
    }
}
