/*
 * Click listener that forwards every click to the owning browser map activity's
 * onBrowserButtonClicked; the clicked view is not used.
 */
package com.velbevik.view.map;

import android.view.View;

final class BrowserMapClickListener implements View.OnClickListener
{
    private final BaseGuideBrowserMapActivity activity;
    
    public BrowserMapClickListener(final BaseGuideBrowserMapActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        this.activity.onBrowserButtonClicked();
    }
}
