/*
 * A full-screen dialog that hosts a DetailBrowserFragment and hands it the argument bundle holding
 * the subject id and point id set by showTripDialog.
 */
package com.velbevik.view.fragment.browse.filter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.fragment.browse.DetailBrowserFragment;
import com.velbevik.view.fragment.dialog.BaseDialog;

public class TripDialogFragment extends BaseDialog {
    public TripDialogFragment() {
    }

    public static TripDialogFragment showTripDialog(FragmentManager fragmentManager, int subjectId, int poiId) {
        // This class tags with getName, and dismissTag and show below use the same key.
        dismissTag(fragmentManager, TripDialogFragment.class.getName());
        TripDialogFragment res = new TripDialogFragment();
        res.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        Bundle args = new Bundle();
        args.putInt("SUBJECT_ID_MTRIP_1", subjectId);
        args.putInt("ID_M_POI_KEY", poiId);
        res.setArguments(args);
        res.show(fragmentManager, TripDialogFragment.class.getName());
        return res;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.trip_dialog, viewGroup, false);
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        FragmentManager manager = this.getChildFragmentManager();
        // The child fragment manager restores its children when the view is recreated, so the
        // lookup by tag keeps a second DetailBrowserFragment from being added on top.
        if ((DetailBrowserFragment) manager.findFragmentByTag(DetailBrowserFragment.class.toString()) == null) {
            FragmentTransaction transaction = manager.beginTransaction();
            DetailBrowserFragment subFragment = new DetailBrowserFragment();
            // Passes this dialog's own bundle, so the child reads the same subject and point ids.
            subFragment.setArguments(this.getArguments());
            transaction.add(R.id.fragment_container_trip, subFragment, DetailBrowserFragment.class.toString());
            transaction.commit();
        }
    }
}
