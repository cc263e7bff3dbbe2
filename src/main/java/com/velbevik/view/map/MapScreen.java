/*
 * Implemented by screens that receive the action click of a map balloon.
 */
package com.velbevik.view.map;

/**
 * A map screen whose balloon hands its clicks to the screen.
 */
interface MapScreen {
    void onActionClicked();
}
