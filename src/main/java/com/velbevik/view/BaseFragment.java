package com.velbevik.view;

import android.view.View;

/**
 * Click listener, despite its name. Each click closes the ads screen.
 */
final class BaseFragment implements android.view.View.OnClickListener {
    public BaseFragment(GuideAdsActivity guideadsactivity)
    {
        super();
        activity = guideadsactivity;
    }

    public final void onClick(View view)
    {
        activity.closeOrExit();
    }

    private final GuideAdsActivity activity;
}
