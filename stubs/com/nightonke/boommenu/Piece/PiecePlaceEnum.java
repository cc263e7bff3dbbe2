// Stand-in for the boom menu library (a menu button widget): a plain working view.
package com.nightonke.boommenu.Piece;

/**
 * Stand-in for the menu button's dot layout: how many dots the closed button shows.
 */
public enum PiecePlaceEnum {
    DOT_1, DOT_2_1, DOT_4_1, DOT_5_1
}
