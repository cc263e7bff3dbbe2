/*
 * Gives a cleared field the focus so the user can type again without tapping it; a null field is
 * ignored.
 */
package com.velbevik.tools;

import android.widget.EditText;

/**
 * Text field helpers.
 */
public final class TextFieldUtils {

    private TextFieldUtils() {
    }

    /** After the field is cleared, it takes the focus for new input. */
    public static void afterClear(EditText field) {
        if (field != null) {
            field.requestFocus();
        }
    }
}
