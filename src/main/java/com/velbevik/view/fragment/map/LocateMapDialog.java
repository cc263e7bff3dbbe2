/*
 * Full-screen dialog hosting three child fragments: a WaitingGPSFragment, a map fragment tagged
 * CURRENT_FRAGMENT_MAP, and a DownloadProgressViewFragment. showLocateMap stores the centre
 * coordinates and three flags in the arguments, and the map child receives those same arguments.
 * KY_IS_O_M picks LocatePositionMapFragment when true and MapPositionFragment otherwise;
 * showLocateMap always sets it to false. GPS mode changes are forwarded to the map child when it
 * is a BaseMapFragment.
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
import com.velbevik.view.fragment.DownloadProgressViewFragment;
import com.velbevik.view.fragment.WaitingGPSFragment;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.LocationPermissionFragment;
import com.velbevik.view.fragment.map.impl.MapPositionFragment;
import com.velbevik.view.fragment.map.markers.LocatePositionMapFragment;

public class LocateMapDialog extends LocationPermissionFragment implements WaitingGPSFragment.GpsModeListener {

	public static LocateMapDialog showLocateMap(final FragmentManager fragmentManager, final double lat, final double lng) {
		// The class name string serves as the tag both for dismissTag and for show, so a later
		// call finds this instance.
		BaseDialog.dismissTag(fragmentManager, LocateMapDialog.class.toString());

		final LocateMapDialog fragment = new LocateMapDialog();
		fragment.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);

		final Bundle bundle = new Bundle();
		bundle.putDouble("center_latitude_key", lat);
		bundle.putDouble("center_longitude_key", lng);

		// Only KY_IS_O_M is read in this file; the other two flags reach the map child through its
		// arguments.
		bundle.putBoolean("KY_IS_O_M", false);
		bundle.putBoolean("KY_IS_O_M_MM", true);
		bundle.putBoolean("KY_IS_O_M_MM_J", false);

		fragment.setArguments(bundle);
		fragment.show(fragmentManager, LocateMapDialog.class.toString());

		return fragment;
	}

	public LocateMapDialog() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.locate_position_on_map_fragment, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.backBtn).setOnClickListener(new LocateBackListener(this));

		FragmentManager childFragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = childFragmentManager.beginTransaction();
		// Each child is looked up by tag first, so a re-created view reuses children the child
		// manager restored instead of adding duplicates; children already added are only shown.
		Fragment gpsFragment = childFragmentManager.findFragmentByTag(WaitingGPSFragment.class.toString());

		if (gpsFragment == null) {
			gpsFragment = new WaitingGPSFragment();
		}

		if (!gpsFragment.isAdded()) {
			transaction.add(R.id.gps_fragment_container, gpsFragment, WaitingGPSFragment.class.toString());
		} else {
			transaction.show(gpsFragment);
		}

		Fragment f = childFragmentManager.findFragmentByTag("CURRENT_FRAGMENT_MAP");

		if (f == null) {

			if (getArguments().getBoolean("KY_IS_O_M")) {
				LocatePositionMapFragment fragment = new LocatePositionMapFragment();
				fragment.setArguments(getArguments());
				f = fragment;
			} else {
				getContext();
				AppState.refresh();
				f = new MapPositionFragment();
				f.setArguments(getArguments());
			}
		}

		if (!f.isAdded()) {
			transaction.add(R.id.map_fragment_container, f, "CURRENT_FRAGMENT_MAP");
		} else {
			transaction.show(f);
		}

		f = childFragmentManager.findFragmentByTag(DownloadProgressViewFragment.class.toString());

		if (f == null) {
			f = new DownloadProgressViewFragment();
		}

		if (!f.isAdded()) {
			transaction.add(R.id.dl_fragment_container, f, DownloadProgressViewFragment.class.toString());
		} else {
			transaction.show(f);
		}

		// executePendingTransactions attaches the children before this method returns, so
		// onGpsModeChanged can find the map child right away.
		transaction.commit();
		childFragmentManager.executePendingTransactions();
	}

	@Override
	public final void onGpsModeChanged(int gpsMode) {
		FragmentManager childFragmentManager = getChildFragmentManager();
		Fragment f = childFragmentManager.findFragmentByTag("CURRENT_FRAGMENT_MAP");

		// Any other child type, or no child, means the mode change is ignored.
		if (f instanceof BaseMapFragment) {
			((BaseMapFragment) f).onGpsModeChanged(gpsMode);
		}
	}

	@Override
	public final void onLocationResult(int returnType, int gpsMode, Location mmlLocation) {
		// can handle this if required.
	}

	@Override
	public final boolean canRegisterReceiver() {
		return false;
	}
}
