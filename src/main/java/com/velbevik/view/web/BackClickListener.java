package com.velbevik.view.web;

import android.view.View;

/**
 * Routes a toolbar click to the activity's back action through a generated accessor, since the
 * target method is private to the activity.
 */
final class BackClickListener implements View.OnClickListener {
    private final InternalWebViewActivity activity;

    public BackClickListener(InternalWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        InternalWebViewActivity.access$5000(this.activity);
    }
}
