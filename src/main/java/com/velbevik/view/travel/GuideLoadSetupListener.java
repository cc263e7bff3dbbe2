/*
 * Click listener that asks the held LoadVoyageTask to run finishOrShowDialog on each tap; the
 * clicked view itself is ignored.
 */
package com.velbevik.view.travel;

import android.support.annotation.NonNull;
import android.view.View;

final class GuideLoadSetupListener implements View.OnClickListener {
    private final GuideLoadVoyageActivity.LoadVoyageTask activity;

    public GuideLoadSetupListener(@NonNull final GuideLoadVoyageActivity.LoadVoyageTask activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        this.activity.finishOrShowDialog();
    }
}
