// Stand-in for the boom menu library (a menu button widget): a plain working view.
package com.nightonke.boommenu.BoomButtons;

/**
 * Stand-in for the menu button's layout of the opened buttons.
 */
public enum ButtonPlaceEnum {
    SC_1, SC_2_1, SC_4_2, SC_5_3
}
