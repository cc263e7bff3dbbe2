/*
 * Shows a web dialog in full-screen style, built from a message, title and URL. The factory
 * creates the fragment, sets theme and arguments, then shows it under a fixed tag.
 */
package com.velbevik.view.web;

import android.support.v4.app.FragmentManager;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.FragmentUtils;

public class FullScreenWebDialog extends WebViewDialogFragment {
    public static FullScreenWebDialog showDialog(FragmentManager manager, String message, String title, String url) {
        // The class's toString() gives "class " plus the full class name, then "-1" is appended;
        // dismissTag and show receive this same tag.
        String tag = com.velbevik.view.web.FullScreenWebDialog.class.toString() + "-1";
        FragmentUtils.dismissTag(manager, tag);
        FullScreenWebDialog dialog = new FullScreenWebDialog();
        dialog.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        dialog.setArguments(buildArguments(-1, message, false, title, url, false, -18, null, false, -1, false, true, null, false, false, true));
        dialog.show(manager, tag);
        return dialog;
    }

    /**
     * This dialog reports caching as enabled to its base class.
     */
    @Override
    protected final boolean isCacheEnabled() {
        return true;
    }
}
