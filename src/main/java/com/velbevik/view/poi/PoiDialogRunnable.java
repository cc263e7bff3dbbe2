/*
 * Carries an import result to the page currently shown by a POI browse activity, to be run on the
 * main thread.
 */
package com.velbevik.view.poi;

import com.velbevik.task.ImportMapTask;

/**
 * Passes an import result, on the main thread, to the POI page shown in the browse pager.
 */
final class PoiDialogRunnable implements Runnable {
    private final BaseBrowsePoiActivity activity;
    private final Integer importAction;
    private final Integer status;
    private final String messageCode;

    PoiDialogRunnable(BaseBrowsePoiActivity activity, Integer importAction, Integer status, String messageCode) {
        this.activity = activity;
        this.importAction = importAction;
        this.status = status;
        this.messageCode = messageCode;
    }

    @Override
    public void run() {
        // A finishing activity drops the result. So does a page that does not implement
        // ImportCallback, and a null page, since null fails instanceof.
        if (activity.isFinishing()) {
            return;
        }
        Object page = activity.currentFragment();
        if (page instanceof ImportMapTask.ImportCallback) {
            ((ImportMapTask.ImportCallback) page).onImportResult(importAction, status, messageCode);
        }
    }
}
