/*
 * Shows the current trip as a ViewPager with one TravelListFragment page per day and lets child
 * pages reach the trip through TripStateHost. The trip is loaded in onCreate and again by reload,
 * which also rebuilds the pager adapter so every page is recreated. saveSelectedTab stores the
 * page index in activityData, and onViewCreated restores it once. A posted check asks a trip
 * without visits how to start planning, and LoadSaveShareDialog's choice comes back through
 * onItemSelected.
 */
package com.velbevik.view.fragment.trip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Trip;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.dialog.PickerDialogFragment;
import com.velbevik.view.fragment.dialog.StartPlanningDialog;
import com.velbevik.view.fragment.dialogs.ItinerarySaveDialog;
import com.velbevik.view.fragment.tripshare.ShareTripLinkDialog;
import com.velbevik.view.trip.dialog.LoadSaveShareDialog;

/**
 * The current trip: one page (TravelListFragment) per day, the day tab being kept in prefs, and
 * the load, save and share choices of LoadSaveShareDialog.
 */
public class TripFragment extends MtripBaseFragment implements TripStateHost, PickerDialogFragment.ItemSelectionListener {

	/**
	 * Null until the first successful load; a failed refresh keeps the previous value, so the
	 * pages go on showing it.
	 */
	private Trip trip;
	private ViewPager viewPager;
	/**
	 * Read by DayPagerAdapter only when a page is created, which is why setEditMode rebuilds the
	 * pages.
	 */
	private boolean editMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the list is now the trip's view: My trip opens it again rather than the trip map
		activityData.putBoolean("IS_MAP_MODE", false);
		// Loaded before the view exists so the page count and the starting day are ready in
		// onViewCreated.
		refreshData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.trip_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.loadSaveShareBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadSaveShareDialog.show(getChildFragmentManager());
			}
		});
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		// The child fragment manager ties the day pages to this fragment's lifetime.
		viewPager.setAdapter(new DayPagerAdapter(getChildFragmentManager()));
		// A saved tab wins over the trip's current day (pages are zero-based, days one-based).
		String key = tabKey();
		// The saved index is removed after use, so it is restored only once; a saved 0 counts as
		// none and falls through to the current day. Example: no saved tab and currentDayNumber 3
		// selects page 2.
		if (activityData.getIntOrZero(key) > 0) {
			viewPager.setCurrentItem(activityData.getIntOrZero(key));
			activityData.removeKey(key);
		} else if (trip != null) {
			viewPager.setCurrentItem(trip.currentDayNumber - 1);
		}
		// Posted so it runs after the pager has laid out and its current page can be instantiated.
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				askStartPlanning();
			}
		});
	}

	/** A trip without visits asks how to start planning; the day's page takes the answer. */
	private void askStartPlanning() {
		// Skips when the view is gone, the trip is missing or already has a visit, or there is no
		// page to host the dialog.
		if (viewPager == null || isActivityGone() || trip == null || trip.hasVisit || viewPager.getAdapter().getCount() <= 0) {
			return;
		}
		// instantiateItem returns the current page's fragment, creating it if needed; finishUpdate
		// then commits the adapter's pending transaction so the page is attached before its child
		// manager is used.
		Fragment page = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
		viewPager.getAdapter().finishUpdate(viewPager);
		StartPlanningDialog.showStartPlanning(page.getChildFragmentManager());
	}

	private String tabKey() {
		// The class-name suffix keeps this key apart from other fragments storing a tab in the
		// same activityData.
		return "SELECTED_TAB_INDEX" + getClass().getName();
	}

	/** The choice of LoadSaveShareDialog (selection type 90). */
	@Override
	public void onItemSelected(int type, int item) {
		// Other selection types are ignored, as are choices arriving after the activity is gone;
		// unknown item codes fall to the default and do nothing.
		if (type != 90 || isActivityGone()) {
			return;
		}
		switch (item) {
		case 12111111:
			AppNavigator.openLoadTrip(getActivity());
			break;
		case 12111112:
			ItinerarySaveDialog.showDialog(getChildFragmentManager());
			break;
		case 12111113:
			ShareTripLinkDialog.showShareTripLinkDialog(getChildFragmentManager());
			break;
		default:
			break;
		}
	}

	@Override
	public final Trip getTrip() {
		return trip;
	}

	@Override
	public final void refreshData() {
		try {
			// Exceptions are only logged, so a throwing load behaves like a null result and the
			// old trip stays.
			Trip loaded = Trip.loadCurrent(TripDao.getInstance(getContext()), false);
			// a failed load keeps the previous trip
			if (loaded != null) {
				trip = loaded;
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
	}

	@Override
	public final void reload() {
		refreshData();
		if (viewPager == null || isActivityGone()) {
			return;
		}
		// A new adapter drops the old pages; restoring the index keeps the user on the same day,
		// and ViewPager clamps it to the last page if the day count shrank.
		int current = viewPager.getCurrentItem();
		viewPager.setAdapter(new DayPagerAdapter(getChildFragmentManager()));
		viewPager.setCurrentItem(current);
	}

	@Override
	public final void setEditMode(boolean editMode) {
		this.editMode = editMode;
		// Rebuilding the pages gives every new TravelListFragment the new isEditMode argument.
		reload();
	}

	@Override
	public final void saveSelectedTab() {
		// Does nothing before the view is created or after onDestroyView has cleared the pager.
		if (viewPager != null && activityData != null) {
			activityData.putInt(tabKey(), viewPager.getCurrentItem());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so askStartPlanning, reload and saveSelectedTab stop touching a destroyed view.
		viewPager = null;
	}

	private final class DayPagerAdapter extends FragmentStatePagerAdapter {

		DayPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// getDayCount is narrowed to int; without a trip the pager has no pages.
			return trip != null ? (int) trip.getDayCount() : 0;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged recreate every page instead of keeping it.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are one-based: page 0 reads Day 1.
			return getString(R.string.Day) + " " + (position + 1);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new TravelListFragment();
			// Arguments are set before the fragment is returned, so they are kept when the state
			// adapter saves and restores the page.
			Bundle args = new Bundle();
			// "num" is the zero-based page; the list loads day num + 1
			args.putInt("num", position);
			args.putBoolean("isEditMode", editMode);
			fragment.setArguments(args);
			return fragment;
		}
	}
}
