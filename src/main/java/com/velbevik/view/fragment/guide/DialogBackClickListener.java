/*
 * Handles the on-screen back button of ArticleListDialog the same way as its system back key. The
 * list fragment, found by its class-name tag, first gets the chance to step up one article level
 * through hasOptions(), and the dialog is dismissed only when it does not.
 */
package com.velbevik.view.fragment.guide;

import android.support.v4.app.Fragment;
import android.view.View;

import com.velbevik.view.fragment.MtripBaseFragment;

final class DialogBackClickListener implements View.OnClickListener {
    private final ArticleListDialog dialog;

    public DialogBackClickListener(ArticleListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        final Fragment listFragment = dialog.getChildFragmentManager().findFragmentByTag(ArticleListFragment.class.toString());
        if (!(listFragment instanceof MtripBaseFragment.StateProvider)
                || !((MtripBaseFragment.StateProvider) listFragment).hasOptions()) {
            dialog.dismiss();
        }
    }
}
