package com.velbevik.view;

import android.view.View;

/**
 * Any click calls access$5700 on the activity; the view is ignored.
 */
final class GuideIAMtripClickListener implements android.view.View.OnClickListener {
    public GuideIAMtripClickListener(GuideIAMtripActivity guideiamtripactivity)
    {
        super();
        activity = guideiamtripactivity;
    }

    public final void onClick(View view)
    {
        GuideIAMtripActivity.access$5700(activity);
    }

    private final GuideIAMtripActivity activity;
}
