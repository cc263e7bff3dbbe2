/*
 * Forwards every click to pictureAction on the ads activity given at construction, ignoring which
 * view was clicked.
 */
package com.velbevik.view;

import android.view.View;

/**
 * Click listener that opens the ad's link.
 */
final class PictureClickListener implements android.view.View.OnClickListener {
    public PictureClickListener(GuideAdsActivity guideadsactivity)
    {
        super();
        activity = guideadsactivity;
    }

    public final void onClick(View view)
    {
        activity.pictureAction();
    }

    private final GuideAdsActivity activity;
}
