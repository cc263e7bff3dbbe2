/*
 * Opens a full-screen dialog that hosts a POI or coupon list. Every static entry point fills one
 * argument Bundle through createArguments and hands it to showDialog, which dismisses any dialog
 * under the class-name tag before showing a new one. The entry points differ only in the mode
 * value and the optional fields they set. onActivityCreated then adds one child fragment,
 * CouponListFragment or PoiListFragment depending on the mode, and gives it that same Bundle.
 * showFromKey first resolves the POI and subject ids on a background thread and then goes through
 * showPoi.
 */
package com.velbevik.view.fragment.itinerary;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.Poi;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMainMtripActivity;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.poi.detail.Refreshable;

public class PoiDialogFragment extends BaseDialog implements Refreshable {

	public static void showForSubject(FragmentManager fm, int poiId, int subjectId, int tabSelected, int tripPoiId) {
		// Mode 51000 with tabs on and the trip POI id kept. Every entry point except
		// showAtLocation passes -500.0 for both coordinates.
		showDialog(fm, createArguments(51000, poiId, subjectId , true, tabSelected, tripPoiId, null,false, -1, null,false, -500.0, -500.0, false, null));
	}
	
	private static PoiDialogFragment showDialog(FragmentManager fm, Bundle args) {
		// dismissTag gets the same tag that show uses below, so the previous instance can be found
		// by it.
		dismissTag(fm, PoiDialogFragment.class.getName());
		PoiDialogFragment dialog = new PoiDialogFragment();
		dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
		dialog.setArguments(args);
		dialog.show(fm, PoiDialogFragment.class.getName());
		return dialog;
	}

	/**
	 * The Bundle built here becomes the child fragment's arguments unchanged, so these key names
	 * must match what the child fragments read.
	 */
	private static Bundle createArguments(int mode, int poiId, int subjectId, boolean hasTabs, int tabSelected, int tripPoiId, String mess, boolean isMapMode, int mIdPoi, String filter, boolean isSvg, double latitude, double longitude, boolean hasCurrentDayFilter, String filterMunicipality) {
		Bundle args = new Bundle();
		args.putInt("mode_poi_dialog", mode);
		args.putInt("ID_M_POI_KEY", mIdPoi);
		args.putInt("ID_POI_KEY", poiId);
		args.putInt("SUBJECT_ID_MTRIP_1", subjectId);
		args.putBoolean("KY_HAS_VIEW_PAGER", hasTabs);
		args.putInt("CURRENT_POSITION_POI", tabSelected);
		args.putInt("ID_SHARE_POI", tripPoiId);
		args.putBoolean("KY_MAP_MODE", isMapMode);
		args.putString("mess", mess);
		args.putString("KEY_FILTER", filter);
		args.putBoolean("IS_FROM_SUGGES", isSvg);
		args.putDouble("com.velbevik.osm.views.latitude", latitude);
		args.putDouble("com.velbevik.osm.views.longitude", longitude);
		args.putString("current_municipality_key", filterMunicipality);
		args.putBoolean("takeFirstCurrentDayNumber", hasCurrentDayFilter);
		return args;
	}

	public static void showForCurrentDay(FragmentManager fm, int poiId, int tabSelected, int tripPoiId) {
		// Mode 31000 with subject 0 and no tabs. This is the only entry point that sets
		// takeFirstCurrentDayNumber to true.
		showDialog(fm, createArguments(31000, poiId, 0, false, tabSelected, tripPoiId, null, false, -1, null, false, -500.0, -500.0, true, null));
	}

	public static void showFiltered(FragmentManager fm, int mode, int poiId, int subjectId, int tabSelected, String mess, String filter, String municipalityKey) {
		showDialog(fm, createArguments(mode, poiId, subjectId, true, tabSelected, -1, mess, false, -1, filter, false, -500.0, -500.0, false, municipalityKey));
	}

	public static void showForCategory(FragmentManager fm, int poiId, int subjectId, int tabSelected, String mess) {
		showDialog(fm, createArguments(9100, poiId, subjectId , true, tabSelected, -1, mess, false, -1, null,false, -500.0, -500.0, false, null));
	}

	public static void showWithMapMode(FragmentManager fm, int mode, int poiId, int subjectId, int tabSelected, boolean isMapMode, String filter) {
		showDialog(fm, createArguments(mode, poiId, subjectId , true, tabSelected, -1, null, isMapMode, -1, filter,false, -500.0, -500.0, false, null));
	}

	public static void showAtLocation(FragmentManager fm, int mode, int poiId, int subjectId, int tabSelected, double latitude, double longitude) {
		showDialog(fm, createArguments(mode, poiId, subjectId , true, tabSelected, -1, null,false, -1, null,false, latitude, longitude, false, null));
	}

	public static void showFromSuggestion(FragmentManager fm, int poiId, int subjectId, int tabSelected, boolean isSvg) {
		showDialog(fm, createArguments(21000, poiId, subjectId , true, tabSelected, -1, null,false, -1, null, isSvg, -500.0, -500.0, false, null));
	}
	
	public static void showWithMtripPoi(FragmentManager fm, int mode, int poiId, int subjectId, int tabSelected, int mIdPoi, int tripPoiId) {
		showDialog(fm, createArguments(mode, poiId, subjectId , true, tabSelected, tripPoiId, null,false, mIdPoi, null, false, -500.0, -500.0, false, null));
	}

	public static void showWithFilter(FragmentManager fm, int poiId, int tabSelected, int mIdPoi, String mess) {
		// Mode 161000 with subject -1.
		showDialog(fm, createArguments(161000, poiId, -1, true, tabSelected, -1, mess,false, mIdPoi, null, false, -500.0, -500.0, false, null));
	}

	/**
	 * key and mode are captured by the anonymous task and used after doInBackground returns.
	 */
	public static void showFromKey(String key, final int mode, final BaseMainMtripActivity baseActivity) {
		new AsyncTask<Void, Void, Integer[]>(){

			@Override
			protected Integer[] doInBackground(Void... voids) {
				try{
					// The characters from index 12 onward are parsed as the trip POI id, with -1
					// when they are not a number. For example, twelve prefix characters followed
					// by "345" give 345. A key shorter than 12 characters throws, the catch below
					// returns null, and no dialog opens.
					int tripPoiId = CommonUtils.parseIntOrDefault(key.substring(12), -1);
					// The array is read as [poiId, subjectId] in onPostExecute.
					return Poi.findPoiIdAndSubject(TripDao.getInstance(baseActivity.getApplicationContext()), tripPoiId);
				}catch (Exception ex){
					AppUtils.logThrowable(ex, false);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Integer[] integer) {
				super.onPostExecute(integer);
				// Nothing is shown when the lookup failed or the activity is finishing. Otherwise
				// the dialog opens without a view pager on tab 0.
				if(baseActivity != null && !baseActivity.isFinishing() && integer != null){
					showPoi(baseActivity.getSupportFragmentManager(),mode, integer[0], integer[1], false, 0);
				}
			}
		}.execute();
	}
	
	public static void showPoi(FragmentManager fm, int mode, int poiId, int subjectId, boolean hasViewPager, int tabSelected) {
		showDialog(fm, createArguments(mode, poiId, subjectId , hasViewPager, tabSelected, -1, null,false, -1, null, false, -500.0, -500.0, false, null));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.poi_dialog, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After recreation the child fragment manager has already restored the list, so adding
		// another here would stack a second fragment in the container.
		if (getChildFragmentManager().findFragmentById(R.id.fragment_container) != null) {
			return;
		}
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		Bundle args = getArguments();
		
		Fragment fragment = null;
		// Three mode values choose the coupon list. CouponListFragment tells 15200405 and 15200430
		// apart itself, and 1520040 lands in its default cursor branch.
		if (args != null && (args.getInt("mode_poi_dialog") == 1520040 || args.getInt("mode_poi_dialog") == 15200405 || args.getInt("mode_poi_dialog") == 15200430)) {
			fragment = new CouponListFragment();
		}else{
			fragment = new PoiListFragment();
		}

		fragment.setArguments(args);
		fragmentTransaction.add(R.id.fragment_container, fragment);
		fragmentTransaction.commit();
	}

	@Override
	public void refreshView() {
		if(getParentFragment() instanceof Refreshable){
			((Refreshable) getParentFragment()).refreshView();
		}
	}
}
