package com.velbevik.view;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * A swipe-to-refresh gesture calls access$5800 on the activity.
 */
final class GuideIAMtripRefreshListener implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    public GuideIAMtripRefreshListener(GuideIAMtripActivity guideiamtripactivity)
    {
        super();
        activity = guideiamtripactivity;
    }

    public final void onRefresh()
    {
        GuideIAMtripActivity.access$5800(activity);
    }

    private final GuideIAMtripActivity activity;
}
