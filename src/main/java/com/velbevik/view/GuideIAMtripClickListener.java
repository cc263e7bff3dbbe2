package com.velbevik.view;

import android.view.View;

/**
 * Any click opens the general settings; the view is ignored.
 */
final class GuideIAMtripClickListener implements android.view.View.OnClickListener {
    public GuideIAMtripClickListener(GuideIAMtripActivity guideiamtripactivity)
    {
        super();
        activity = guideiamtripactivity;
    }

    public final void onClick(View view)
    {
        GuideIAMtripActivity.showGeneralSettings(activity);
    }

    private final GuideIAMtripActivity activity;
}
