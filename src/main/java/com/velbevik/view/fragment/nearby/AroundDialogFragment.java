/*
 * Shows the around-me screen as a full-screen dialog: showAroundDialog builds the arguments and
 * shows the dialog, then onActivityCreated places an AroundMeFragment, given those same arguments,
 * into the dialog's fragment_container.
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

public class AroundDialogFragment extends BaseDialog {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.poi_dialog, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On a recreated dialog the child fragment manager brings back the earlier
		// AroundMeFragment itself, so adding one here would stack a second copy.
		if (savedInstanceState != null) {
			return;
		}
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		AroundMeFragment poiPlaceDetailFragment = new AroundMeFragment();
		poiPlaceDetailFragment.setArguments(getArguments());
		ft.add(R.id.fragment_container, poiPlaceDetailFragment);
		ft.commit();
	}

	public static void showAroundDialog(FragmentManager fm) {
		// Called with the same class-name tag that show uses below.
		dismissTag(fm, AroundDialogFragment.class.getName());
		AroundDialogFragment dialog = new AroundDialogFragment();
		dialog.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
		Bundle args = new Bundle();
		// No particular POI or subject applies here, so both ids are -1 and the pager starts on
		// page 0.
		args.putInt("ID_POI_KEY", -1);
		args.putInt("SUBJECT_ID_MTRIP_1", -1);
		args.putBoolean("KY_HAS_VIEW_PAGER", true);
		args.putInt("CURRENT_POSITION_POI", 0);
		dialog.setArguments(args);
		dialog.show(fm, AroundDialogFragment.class.getName());
	}

}
