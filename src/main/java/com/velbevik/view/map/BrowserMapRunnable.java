/*
 * Runnable that selects one item by passing its activity and the position captured at construction
 * to BaseGuideBrowserMapActivity.selectItemAt when run.
 */
package com.velbevik.view.map;

final class BrowserMapRunnable implements Runnable
{
    private final BaseGuideBrowserMapActivity activity;
    private final int position;
    
    public BrowserMapRunnable(final BaseGuideBrowserMapActivity activity, final int position) {
        this.activity = activity;
        this.position = position;
    }
    
    @Override
    public final void run() {
        BaseGuideBrowserMapActivity.selectItemAt(this.activity, this.position);
    }
}
