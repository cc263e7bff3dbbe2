/*
 * Full-screen dialog that shows a POI on a MapLocatePoiFragment, hosted alongside a
 * WaitingGPSFragment and a DownloadProgressViewFragment as child fragments. showPoiPicture packs
 * the POI id, picture id, routing mode value, picture flag and index into the arguments, which the
 * map child receives unchanged. Children are looked up by tag before being created, so a rebuilt
 * view reuses restored children. GPS mode changes reach the map child only when it is a
 * BaseMapFragment.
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

import com.velbevik.mode.RoutageMode;
import com.velbevik.tools.AppState;
import com.velbevik.view.fragment.DownloadProgressViewFragment;
import com.velbevik.view.fragment.WaitingGPSFragment;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.LocationPermissionFragment;
import com.velbevik.view.fragment.map.impl.MapLocatePoiFragment;

public class PoiPictureDialog extends LocationPermissionFragment implements WaitingGPSFragment.GpsModeListener {

	public static PoiPictureDialog showPoiPicture(final FragmentManager fragmentManager, final int poiID, final int pictureId, final RoutageMode mode, final boolean picture, final int index) {
		BaseDialog.dismissTag(fragmentManager, PoiPictureDialog.class.toString());

		final PoiPictureDialog fragment = new PoiPictureDialog();
		fragment.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);

		final Bundle args = new Bundle();
		args.putInt("ID_POI_KEY", poiID);
		args.putInt("ID_PICTURE", pictureId);
		// The mode is stored as its int value, so a null mode throws here.
		args.putInt("com.velbevik.map.mode", mode.value);
		args.putBoolean("is_picture", picture);
		args.putInt("c_s_picture", index);
		fragment.setArguments(args);

		fragment.show(fragmentManager, PoiPictureDialog.class.toString());

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Shares the locate-on-map layout, which provides the back button and the three container
		// ids used below.
		return inflater.inflate(R.layout.locate_position_on_map_fragment, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.backBtn).setOnClickListener(new PoiPictureBackListener(this));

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

		Fragment f = childFragmentManager.findFragmentByTag("CURRENT_FRAGMENT_MAP");

		// A new map child is created only when none is registered under the tag.
		if (f == null) {
			getContext();
			AppState.refresh();
			f = new MapLocatePoiFragment();
			f.setArguments(getArguments());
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

		transaction.commit();
		// Runs the transaction now, so the children are attached when onViewCreated returns.
		childFragmentManager.executePendingTransactions();
	}

	@Override
	public final void onGpsModeChanged(int gpsMode) {
		FragmentManager childFragmentManager = getChildFragmentManager();
		Fragment f = childFragmentManager.findFragmentByTag("CURRENT_FRAGMENT_MAP");

		// Other child types ignore the mode change.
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
