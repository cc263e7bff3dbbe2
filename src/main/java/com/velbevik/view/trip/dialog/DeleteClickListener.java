/*
 * Handles a tap on the visit's delete row by showing a confirmation question. The question's
 * string resource id is also passed as the question id, and SwitchPoiDialog.onPositive matches
 * that id before it starts SaveSwitchTask.
 */
package com.velbevik.view.trip.dialog;

import android.support.v4.app.FragmentManager;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;

final class DeleteClickListener implements View.OnClickListener {
    private final SwitchPoiDialog owner;
    private final FragmentManager fragmentManager;

    public DeleteClickListener(SwitchPoiDialog owner, FragmentManager fragmentManager) {
        super();
        this.owner = owner;
        this.fragmentManager = fragmentManager;
    }//DeleteClickListener

    @Override
    public final void onClick(View view) {
        // The question is shown through the fragment manager handed in by
        // SwitchPoiDialog.onViewCreated, which is that dialog's child fragment manager.
        AppNavigator.showDialogFull(
                fragmentManager
                , owner.getString(R.string.YES)
                , owner.getString(R.string.Cancel)
                , owner.getString(R.string.Do_you_want_to_delete_this_visit_from_your_trip__)
                , R.string.Do_you_want_to_delete_this_visit_from_your_trip__
                , null
                , true
                , "loading"
                , true
        );
    }//onClick
}
