/*
 * Shows a web page as a full-screen dialog, replacing any dialog already shown under the same
 * per-id tag.
 */
package com.velbevik.view.web;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.fragment.dialog.BaseDialog;

/**
 * Full-screen web page of a voyage offer or agency; its back action only dismisses it inside the
 * voyage loading screen.
 */
public class WebPageDialog extends WebViewDialogFragment {

    /**
     * Shows the page like WebViewDialogFragment.show: the URL is always loaded as a web page, whatever isLoad says.
     */
    public static void show(FragmentManager manager, int id, String url, boolean isLoad,
                            boolean areAllRules, boolean removeHeader) {
        // The tag is the class name plus the id, so a second show with the same id dismisses the
        // first dialog before adding the new one.
        final String tag = WebPageDialog.class.toString() + id;
        BaseDialog.dismissTag(manager, tag);
        final WebPageDialog dialog = new WebPageDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        // Only id, url, areAllRules and removeHeader come from the caller. The third argument is
        // forced to true, and the remaining arguments are fixed.
        dialog.setArguments(buildArguments(id, url, true, null, null, false, -18, null, false, -1,
                areAllRules, false, null, true, false, removeHeader));
        dialog.show(manager, tag);
    }
}
