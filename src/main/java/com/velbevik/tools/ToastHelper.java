/*
 * Shows short toasts from a string resource id, unlike the long ones of MessageHelper. A null
 * context does nothing.
 */
package com.velbevik.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * Short notices shown as toasts.
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void showNoticeToastResource(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }
}
