/*
 * Handles clicks on the guide dialog's back button by dismissing the GuideInfoDialog unless its
 * search fragment reports open options through hasOptions, the same test the dialog's back key
 * uses.
 */
package com.velbevik.view.fragment.guide;

import android.support.v4.app.Fragment;
import android.view.View;

import com.velbevik.view.fragment.MtripBaseFragment;

final class BackButtonListener implements View.OnClickListener {
    private final GuideInfoDialog guideDialog;

    public BackButtonListener(GuideInfoDialog guideDialog) {
        this.guideDialog = guideDialog;
    }

    @Override
    public final void onClick(View v) {
        Fragment f = guideDialog.getChildFragmentManager().
                findFragmentByTag(SearchArticleFragment.class.toString());
        // A missing search fragment, or one that is not a StateProvider, also dismisses the
        // dialog.
        if (!(f instanceof MtripBaseFragment.StateProvider) || !((MtripBaseFragment.StateProvider) f).hasOptions()) {
            guideDialog.dismiss();
        }
    }
}
