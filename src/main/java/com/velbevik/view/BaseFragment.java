package com.velbevik.view;

import android.view.View;

/**
 * Click listener, despite its name. Each click calls access$5300 on the ads activity.
 */
final class BaseFragment implements android.view.View.OnClickListener {
    public BaseFragment(GuideAdsActivity guideadsactivity)
    {
        super();
        activity = guideadsactivity;
    }

    public final void onClick(View view)
    {
        GuideAdsActivity.access$5300(activity);
    }

    private final GuideAdsActivity activity;
}
