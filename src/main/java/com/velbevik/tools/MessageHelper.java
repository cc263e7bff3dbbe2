/*
 * Shows long toasts from a text or a string resource id. A null context does nothing, so callers
 * need not check it first.
 */
package com.velbevik.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user, shown as toasts.
 */
public final class MessageHelper {

    private MessageHelper() {
    }

    public static void showMessage(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both overloads use LENGTH_LONG, unlike the short notices of ToastHelper.
     */
    public static void show(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
        }
    }
}
