package com.velbevik.view;

import android.view.View;

/**
 * Any click calls access$5600 on the splash activity; the clicked view is ignored.
 */
final class GuideSplashClickListener implements android.view.View.OnClickListener {
    public GuideSplashClickListener(GuideContainerSplashScreenActivity guidecontainersplashscreenactivity)
    {
        super();
        activity = guidecontainersplashscreenactivity;
    }

    public final void onClick(View view)
    {
        GuideContainerSplashScreenActivity.access$5600(activity);
    }

    private final GuideContainerSplashScreenActivity activity;
}
