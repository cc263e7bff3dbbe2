package com.velbevik.view;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * A swipe-to-refresh gesture reloads the guide list, keeping its scroll position.
 */
final class GuideIAMtripRefreshListener implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    public GuideIAMtripRefreshListener(GuideIAMtripActivity guideiamtripactivity)
    {
        super();
        activity = guideiamtripactivity;
    }

    public final void onRefresh()
    {
        GuideIAMtripActivity.reloadRestoring(activity);
    }

    private final GuideIAMtripActivity activity;
}
