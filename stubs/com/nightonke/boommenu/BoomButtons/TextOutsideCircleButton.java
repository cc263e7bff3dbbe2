// Stand-in for the boom menu library (a menu button widget): a plain working view.
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;

/**
 * Stand-in for the menu's round button with its label under it.
 */
public final class TextOutsideCircleButton {

    private TextOutsideCircleButton() {
    }

    /** What one menu button shows and which id it reports when clicked. */
    public static class Builder {
        private String iconText = "";
        private Typeface iconTypeface;
        private int normalColor;
        private int highlightedColor;
        private int normalTextRes;
        private int buttonId;
        private int buttonSize;

        public Builder iconText(String text) {
            iconText = text;
            return this;
        }

        public Builder iconTypeface(Typeface typeface) {
            iconTypeface = typeface;
            return this;
        }

        public Builder normalColor(int color) {
            normalColor = color;
            return this;
        }

        public Builder highlightedColor(int color) {
            highlightedColor = color;
            return this;
        }

        public Builder normalTextRes(int resId) {
            normalTextRes = resId;
            return this;
        }

        public Builder buttonId(int id) {
            buttonId = id;
            return this;
        }

        public Builder buttonSize(int size) {
            buttonSize = size;
            return this;
        }

        public int getHighlightedColor() {
            return highlightedColor;
        }

        /** The button: the glyph in the icon typeface, the label on the next line. */
        public BoomButton build(Context context) {
            BoomButton button = new BoomButton(context);
            button.setId(buttonId);
            button.setGravity(Gravity.CENTER);
            // Only the normal color is applied, and the highlighted color is kept just for
            // getHighlightedColor, while the library's button shows it when pressed.
            button.setTextColor(normalColor);
            if (iconTypeface != null) {
                button.setTypeface(iconTypeface);
            }
            CharSequence label = normalTextRes != 0 ? context.getText(normalTextRes) : "";
            button.setText(iconText + "\n" + label);
            if (buttonSize > 0) {
                button.setMinWidth(buttonSize);
                button.setMinHeight(buttonSize);
            }
            return button;
        }
    }
}
