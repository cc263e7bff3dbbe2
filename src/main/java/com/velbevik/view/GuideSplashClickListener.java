package com.velbevik.view;

import android.view.View;

/**
 * Any click calls cancelDownloadClick on the splash activity; the clicked view is ignored.
 */
final class GuideSplashClickListener implements android.view.View.OnClickListener {
    public GuideSplashClickListener(GuideContainerSplashScreenActivity guidecontainersplashscreenactivity)
    {
        super();
        activity = guidecontainersplashscreenactivity;
    }

    public final void onClick(View view)
    {
        GuideContainerSplashScreenActivity.cancelDownloadClick(activity);
    }

    private final GuideContainerSplashScreenActivity activity;
}
