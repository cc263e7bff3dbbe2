/*
 * Shows a full-screen dialog with no title that hosts ReviewWriteFragment for one poi and relays
 * its save event. show stores the poi id and a showListOnSave flag in the arguments, and
 * onViewCreated passes that Bundle to the child fragment on first creation. When the child reports
 * a save, the dialog forwards it to its parent fragment or its activity, whichever implements
 * ReviewSavedListener. When the flag is set, it then opens ReviewListDialog.
 */
package com.velbevik.view.fragment.review;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.view.fragment.dialog.BaseDialog;

public class ReviewWriteDialog extends BaseDialog implements ReviewWriteFragment.ReviewSavedListener {

	public static void show(FragmentManager fragmentManager, int poiId, boolean showListOnSave){
        // Uses the same class-name tag as the show call at the end of this method.
        dismissTag(fragmentManager, ReviewWriteDialog.class.toString());

        ReviewWriteDialog f = new ReviewWriteDialog();
        f.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Mtrip_Dialog_FullScreen);

        Bundle b = new Bundle();
        b.putInt(ReviewWriteFragment.ID_POI_KEY, poiId);
        b.putBoolean(ReviewWriteFragment.SHOW_LIST_ON_SAVE, showListOnSave);

        f.setArguments(b);

        f.show(fragmentManager, ReviewWriteDialog.class.toString());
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
        // On recreation the restored child editor is kept. Adding another here would stack a
        // second editor in the container.
        if (savedInstanceState != null) {
            return;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        ReviewWriteFragment f = new ReviewWriteFragment();
        f.setArguments(getArguments());

        transaction.add(R.id.fragment_container, f);
        transaction.commit();
    }
    // ///////////////////////
    // END LIFECYCLE
    // ///////////////////////

    @Override
    public final void onReviewSaved () {

    	Fragment f;
    	FragmentActivity fa = getActivity();

		// The parent fragment is checked first. When this dialog sits inside ReviewListFragment,
		// that list reloads and the activity is not told. f keeps the parent fragment even when it
		// is not a listener.
		if((f = getParentFragment()) instanceof ReviewWriteFragment.ReviewSavedListener){
    		((ReviewWriteFragment.ReviewSavedListener)f).onReviewSaved();

    	} else if(fa instanceof ReviewWriteFragment.ReviewSavedListener){
    		((ReviewWriteFragment.ReviewSavedListener)fa).onReviewSaved();
    	}

		Bundle argument;

		// With showListOnSave true, the list dialog opens in the parent fragment's child manager,
		// or in the activity's manager when there is no parent fragment. Missing arguments count
		// as false.
		if((argument = getArguments()) != null && argument.getBoolean(ReviewWriteFragment.SHOW_LIST_ON_SAVE)) {
            if(f != null && f.getChildFragmentManager() != null) {
            	ReviewListDialog.show(f.getChildFragmentManager(), argument.getInt(ReviewWriteFragment.ID_POI_KEY));

            } else if(fa != null && fa.getSupportFragmentManager() != null) {
            	ReviewListDialog.show(fa.getSupportFragmentManager(), argument.getInt(ReviewWriteFragment.ID_POI_KEY));
            }
		}
    }
}
