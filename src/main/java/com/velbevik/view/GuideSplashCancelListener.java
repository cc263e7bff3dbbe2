package com.velbevik.view;

import android.content.DialogInterface;

/**
 * Cancelling the dialog calls showProviderError on the splash activity; the dialog argument is not used.
 */
final class GuideSplashCancelListener implements android.content.DialogInterface.OnCancelListener {
    public GuideSplashCancelListener(GuideContainerSplashScreenActivity guidecontainersplashscreenactivity)
    {
        super();
        activity = guidecontainersplashscreenactivity;
    }

    public final void onCancel(DialogInterface dialogInterface)
    {
        GuideContainerSplashScreenActivity.showProviderError(activity);
    }

    private final GuideContainerSplashScreenActivity activity;
}
