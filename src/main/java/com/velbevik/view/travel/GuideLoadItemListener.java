/*
 * Click listener that binds one Ancillary item to a LoadVoyageTask, so a tap forwards that exact
 * item to the task's processClickItem method.
 */
package com.velbevik.view.travel;

import android.support.annotation.NonNull;
import android.view.View;

import com.velbevik.dao.entity.Ancillary;

final class GuideLoadItemListener implements View.OnClickListener {
    private final GuideLoadVoyageActivity.LoadVoyageTask activity;
    /**
     * Fixed at construction, so each clickable row needs its own listener instance that carries
     * its item; the clicked view argument is never read.
     */
    private final Ancillary item;

    /**
     * Instantiates a new listener.
     *
     * @param activity the loading task
     * @param item     the clicked item
     */
    public GuideLoadItemListener(@NonNull final GuideLoadVoyageActivity.LoadVoyageTask activity,
                          @NonNull final Ancillary item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(final View v) {
        this.activity.processClickItem(this.item);
    }
}
