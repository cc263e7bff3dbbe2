/*
 * Full-screen dialog for choosing a position by moving a MapLocateFragment, hosted together with a
 * WaitingGPSFragment. showPositionPicker passes empty arguments. The set button's
 * PositionSetListener reads the map centre and reports it through OnPositionPickedListener,
 * implemented by the parent fragment or the activity, while the back button only dismisses.
 */
package com.velbevik.view.fragment.map;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppState;
import com.velbevik.view.fragment.WaitingGPSFragment;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.LocationPermissionFragment;
import com.velbevik.view.fragment.map.impl.MapLocateFragment;

public class PositionPickerDialog extends LocationPermissionFragment implements WaitingGPSFragment.GpsModeListener {

	/**
	 * Receives the latitude and longitude of the map centre when the set button is pressed.
	 */
	public interface OnPositionPickedListener {
		void onPositionPicked(final double lat, final double lng);
	}

	public static void showPositionPicker(final FragmentManager fragmentManager) {
		BaseDialog.dismissTag(fragmentManager, PositionPickerDialog.class.toString());

		final PositionPickerDialog fragment = new PositionPickerDialog();
		fragment.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);

		final Bundle args = new Bundle();
		fragment.setArguments(args);

		fragment.show(fragmentManager, PositionPickerDialog.class.toString());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Unlike the other map dialogs, this inflates with attachToRoot false and has no download
		// progress child.
		return inflater.inflate(R.layout.get_position_from_map_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.backBtn).setOnClickListener(new PositionBackListener(this));

		FragmentManager childFragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = childFragmentManager.beginTransaction();
		Fragment gpsFragment = childFragmentManager.findFragmentByTag(WaitingGPSFragment.class.toString());

		if (gpsFragment == null) {
			gpsFragment = new WaitingGPSFragment();
		}

		if (!gpsFragment.isAdded()) {
			transaction.add(R.id.gps_fragment_container, gpsFragment, WaitingGPSFragment.class.toString());
		} else {
			transaction.show(gpsFragment);
		}

		// The cast expects whatever is registered under the tag to be a BaseMapFragment; any other
		// type throws ClassCastException.
		BaseMapFragment f = (BaseMapFragment) childFragmentManager.findFragmentByTag("CURRENT_FRAGMENT_MAP");

		if (f == null) {
			getContext();
			AppState.refresh();
			f = new MapLocateFragment();
			f.setArguments(getArguments());
		}

		if (!f.isAdded()) {
			transaction.add(R.id.map_fragment_container, f, "CURRENT_FRAGMENT_MAP");
		} else {
			transaction.show(f);
		}

		// The listener looks up the map child at click time, so wiring it before commit is enough.
		view.findViewById(R.id.setBtn).setOnClickListener(new PositionSetListener(this));

		// With no executePendingTransactions here, the children are added after this method
		// returns.
		transaction.commit();
	}

	@Override
	public final void onGpsModeChanged(int gpsMode) {
		FragmentManager childFragmentManager = getChildFragmentManager();
		Fragment childFragment = childFragmentManager.findFragmentByTag("CURRENT_FRAGMENT_MAP");

		if (childFragment instanceof BaseMapFragment) {
			((BaseMapFragment) childFragment).onGpsModeChanged(gpsMode);
		}
	}

	@Override
	public final boolean canRegisterReceiver() {
		return false;
	}

	@Override
	public final void onLocationResult(int returnType, int gpsMode, Location mmlLocation) {
		// can handle this if required.
	}
}
