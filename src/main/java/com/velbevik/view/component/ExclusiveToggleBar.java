/*
 * Couples two ToggleButtons so that lifting a finger on one flips it and unchecks the other, which
 * lets both end up unchecked. Each button carries a touch wrapper that runs an optional delegate
 * listener first and then the flip. The constructor installs wrappers without delegates, and the
 * setters replace them with wrappers holding the new delegate.
 */
package com.velbevik.view.component;

import android.view.View;
import android.widget.ToggleButton;

public final class ExclusiveToggleBar {

    final ToggleButton first;
    final ToggleButton second;

    public ExclusiveToggleBar(ToggleButton first, ToggleButton second) {
        this.first = first;
        this.second = second;

        this.setFirstOnTouchListener((View.OnTouchListener)null);
        this.setSecondOnTouchListener((View.OnTouchListener)null);
    }


    public final void setFirstOnTouchListener(View.OnTouchListener listener) {
        this.first.setOnTouchListener(new FirstToggleBarTouchListener(this, listener));
    }


    public final void setSecondOnTouchListener(View.OnTouchListener listener) {
        this.second.setOnTouchListener(new SecondToggleBarTouchListener(this, listener));
    }


    /**
     * Example: with a checked and b checked, a becomes unchecked and b unchecked.
     */
    static void toggleFirst(ToggleButton a, ToggleButton b) {
        a.setChecked(!a.isChecked());
        b.setChecked(false);
    }


    /**
     * Sets both buttons at once, so this always leaves exactly one checked.
     */
    public final void setFirstChecked(boolean value) {
        this.first.setChecked(value);
        this.second.setChecked(!value);
    }


    public final void setSecondVisibility(int visibility) {
        this.second.setVisibility(visibility);
    }


    public final void setFirstEnabled(boolean value) {
        this.first.setEnabled(value);
    }
}
