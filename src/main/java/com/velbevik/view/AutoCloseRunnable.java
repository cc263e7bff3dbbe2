/*
 * When executed, calls closeOrExit on the ads activity fixed at construction.
 */
package com.velbevik.view;

final class AutoCloseRunnable implements Runnable {
    public AutoCloseRunnable(GuideAdsActivity guideadsactivity)
    {
        super();
        activity = guideadsactivity;
    }

    @Override
    public final void run()
    {
        activity.closeOrExit();
    }

    private final GuideAdsActivity activity;
}
