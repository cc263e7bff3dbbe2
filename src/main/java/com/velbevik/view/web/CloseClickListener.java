/*
 * Click handler for the close button shown in ads mode: it finishes the activity when
 * KY_AUTO_CLOSE is set, and otherwise opens the guide activity without finishing this one.
 */
package com.velbevik.view.web;

import android.content.Context;
import android.view.View;

import com.velbevik.AppNavigator;

final class CloseClickListener
        implements View.OnClickListener
{
    private final BaseWebViewActivity activity;

    public CloseClickListener(BaseWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.getIntent().getBooleanExtra("KY_AUTO_CLOSE", false)) {
            this.activity.finish();
        }
        else {
            AppNavigator.startGuideActivity((Context) this.activity);
        }
    }
}
