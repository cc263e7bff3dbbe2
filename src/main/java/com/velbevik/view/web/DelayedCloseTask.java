/*
 * Runnable posted ten seconds after an ads-mode web screen opens. Unless the activity is already
 * finishing, it finishes it when KY_AUTO_CLOSE is set and otherwise opens the guide activity.
 */
package com.velbevik.view.web;

import android.content.Context;

import com.velbevik.AppNavigator;

final class DelayedCloseTask
        implements Runnable
{
    private final BaseWebViewActivity activity;

    public DelayedCloseTask(BaseWebViewActivity activity) { this.activity = activity; }

    @Override
    public final void run() {
        if (!(this.activity.isFinishing())) {
            if (this.activity.getIntent().getBooleanExtra("KY_AUTO_CLOSE", false)) {
                this.activity.finish();
            }
            else {
                AppNavigator.startGuideActivity((Context) this.activity);
            }
        }
    }
}
