// Stand-in for the boom menu library (a menu button widget): a plain working view.
package com.nightonke.boommenu;

import com.nightonke.boommenu.BoomButtons.BoomButton;

/**
 * Stand-in for the menu button's listener: told which button of the opened menu was clicked.
 */
public interface OnBoomListener {
    /**
     * The library's listener also gets the button's index and hears show and hide events.
     */
    void onClicked(BoomButton button);
}
