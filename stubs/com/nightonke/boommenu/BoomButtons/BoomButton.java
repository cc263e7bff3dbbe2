// Stand-in for the boom menu library (a menu button widget): a plain working view.
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for one button of the opened menu: an icon glyph over its label; its view id is the
 * id that its builder was given.
 */
public class BoomButton extends TextView {

    public BoomButton(Context context) {
        super(context);
    }
}
