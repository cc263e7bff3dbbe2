/*
 * Shows the nearby-places list for one POI as a full-screen dialog. showPoiDialog stores the POI
 * and subject ids in the arguments and shows the dialog, then onActivityCreated adds a
 * NearbyPlaceFragment with those arguments into fragment_container.
 */
package com.velbevik.view.fragment.nearby;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.fragment.dialog.BaseDialog;

public class PoiDialogFragment extends BaseDialog  {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.poi_dialog, container, false);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After recreation the child fragment manager restores the earlier NearbyPlaceFragment, so
		// none is added again.
		if (savedInstanceState != null) {
			return;
		}
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		NearbyPlaceFragment poiPlaceDetailFragment = new NearbyPlaceFragment();
		poiPlaceDetailFragment.setArguments(getArguments());
		ft.add(R.id.fragment_container, poiPlaceDetailFragment);
		ft.commit();
	}

	public static void showPoiDialog(FragmentManager fm, int poiId, int subjectId) {
		// Called with the same class-name tag that show uses below.
		dismissTag(fm, PoiDialogFragment.class.getName());
		PoiDialogFragment dialog = new PoiDialogFragment();
		dialog.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
		Bundle args = new Bundle();
		args.putInt("ID_POI_KEY", poiId);
		args.putInt("SUBJECT_ID_MTRIP_1", subjectId);
		args.putBoolean("KY_HAS_VIEW_PAGER", true);
		// The pager always starts on its first page, whatever the subject id.
		args.putInt("CURRENT_POSITION_POI", 0);
		dialog.setArguments(args);
		dialog.show(fm, PoiDialogFragment.class.getName());
	}

}
