package com.velbevik.view;

import android.view.View;

/**
 * Click listener that calls access$5400 on the ads activity.
 */
final class PictureClickListener implements android.view.View.OnClickListener {
    public PictureClickListener(GuideAdsActivity guideadsactivity)
    {
        super();
        activity = guideadsactivity;
    }

    public final void onClick(View view)
    {
        GuideAdsActivity.access$5400(activity);
    }

    private final GuideAdsActivity activity;
}
