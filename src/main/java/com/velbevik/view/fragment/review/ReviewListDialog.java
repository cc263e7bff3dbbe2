/*
 * Shows a full-screen dialog with no title that holds the review list for one poi. The static show
 * method stores the poi id in the arguments under ReviewWriteFragment.ID_POI_KEY. On first view
 * creation the dialog passes that same Bundle to a new ReviewListFragment in its container. Screen
 * views are logged as "Poi-Review" once the activity exists.
 */
package com.velbevik.view.fragment.review;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.view.fragment.dialog.BaseDialog;

public class ReviewListDialog extends BaseDialog {

	public static void show(FragmentManager fragmentManager, int poiId){
        // show uses the class name as its tag in both places, so dismissTag acts on the tag an
        // earlier call of show used.
        dismissTag(fragmentManager, ReviewListDialog.class.toString());

        ReviewListDialog f = new ReviewListDialog();
        f.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Mtrip_Dialog_FullScreen);

        Bundle b = new Bundle();
        b.putInt(ReviewWriteFragment.ID_POI_KEY, poiId);

        f.setArguments(b);

        f.show(fragmentManager, ReviewListDialog.class.toString());
    }

    // ///////////////////////
    // START LIFECYCLE
    // ///////////////////////
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsLogger.logActivityView("Poi-Review");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.container_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the earlier ReviewListFragment
        // itself, so adding one again would put a second copy in the container.
        if (savedInstanceState != null) {
            return;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        ReviewListFragment f = new ReviewListFragment();
        f.setArguments(getArguments());

        transaction.add(R.id.fragment_container, f);
        transaction.commit();
    }
    // ///////////////////////
    // END LIFECYCLE
    // ///////////////////////
}
