/*
 * Main exploration map host that picks and attaches a child map fragment, sets its buttons from
 * flags computed off the main thread, and routes search results, place picks and name edits to the
 * child. createPresenter reuses a child tagged CURRENT_FRAGMENT_MAP if present. Otherwise it
 * builds MapFragment2 when isOnline() is false or GpsBalloonMapFragment when it is true, then
 * commits synchronously so the cast child is ready on return. After onActivityCreated, an
 * AsyncTask loads three flags, and its onPostExecute shows or hides the accommodation, metro map
 * and display option buttons. The storage keys here always use the name of MapViewActivity, not
 * the runtime class.
 */
package com.velbevik.view.fragment.map;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Trip;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.datepicker.NameTextBinder;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.map.impl.MapFragment2;
import com.velbevik.view.fragment.map.markers.GpsBalloonMapFragment;
import com.velbevik.view.fragment.search.SearchFragment;
import com.velbevik.view.map.MapViewActivity;
import com.zentatec.ngx.search.SKSearchResult;

public class MapFragment extends MapBaseFragment<BaseMapFragment> implements NameTextBinder.NameEditListener,
		MtripBaseFragment.StateProvider, SearchFragment.SearchListener {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final Context context = getContext();
		// Warns only when the fragment runs in online mode and the device reports no network
		// connection; in every other case nothing is shown.
		if (isOnline()&& !AppUtils.isNetworkConnected(context))
			TravelGuideUtils.showToast(getActivity(), "}", R.string.No_network_is_detected, (ViewGroup) view, Toast.LENGTH_SHORT);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!isActivityGone())
			TrackingHelper.sendScreenView("Map", true, false, getContext());
		// Starts after super.onActivityCreated, so presenter has already been assigned, possibly
		// to null. The focus button's listener still rechecks it, because the view may be
		// destroyed by the time the button is clicked.
		new AsyncTask<Void, Void, Boolean[]>() {
			@Override
			protected final Boolean[] doInBackground(Void... params) {
				return loadDisplayFlags();
			}

			@Override
			protected final void onPostExecute(Boolean[] result) {
				super.onPostExecute(result);
				// A null result from a failed load, a finished activity or a torn-down view leaves
				// the buttons as the layout declared them.
				if (result == null || isActivityGone() || getView() == null)
					return;

				// Each lookup is null-checked in case the layout lacks the button. result[1]
				// drives this button, result[0] the metro map button and result[2] the display
				// option button.
				final View focusBtn = getView().findViewById(R.id.focusOnAccommodationBtn);
				if (focusBtn != null) {
					if (result[1]) {
						focusBtn.setVisibility(View.VISIBLE);
						focusBtn.setOnClickListener(v -> {
							if (presenter != null)
								presenter.focusOnAccommodation();
						});
					} else
						focusBtn.setVisibility(View.GONE);
				}
				final View mapBtn = getView().findViewById(R.id.metroMapBtn);
				if (mapBtn != null) {
					if (result[0]) {
						mapBtn.setVisibility(View.VISIBLE);
						mapBtn.setOnClickListener(v -> AppNavigator.openMetroMap(getActivity()));
					} else
						mapBtn.setVisibility(View.GONE);
				}
				final View displayBtn = getView().findViewById(R.id.displayOptionMapBtn);
				// This step only hides the button. A true flag leaves it visible, with the
				// listener bound earlier in setupView.
				if (displayBtn != null && !result[2])
					displayBtn.setVisibility(View.GONE);
			}

			// Fills a three-slot array: 0 for metro map, 1 for accommodation focus, 2 for display
			// options. For example, a current point id of 12 with coordinates and app name "demo"
			// gives {false, true, true}.
			private Boolean[] loadDisplayFlags() {
				try {
					String appName = AppSettings.getInstance(getContext()).getAppName();
					Boolean[] result = new Boolean[3];

					// shows metroMap btn
					result[0] = false;

					// shows focusOnAccommodation btn
					result[1] = Trip.currentPoiIdWithCoords(TripDao.getInstance(getContext())) > 0;

					// shows displayOptions btn
					result[2] = !CommonUtils.isBlank(appName) && !"ghost_city".equalsIgnoreCase(appName); // if not ghost

					return result;
				} catch (Exception e) { // null leaves the buttons unchanged
					return null;
				}
			}
		}.execute();
	}

	@Override
	protected final BaseMapFragment createPresenter() {
		// Reusing the tagged child shows a map that the child fragment manager already holds,
		// instead of adding a second one into the container.
		Fragment fragment = getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
		if (fragment == null) {
			AppState.isTestMode();
			if (!isOnline())
				fragment = new MapFragment2();
			else {
				// When online and the activity is blocked, no child is attached and presenter
				// stays null, so the guarded callbacks do nothing.
				if (BaseMtripActivity.isActivityBlocked(getActivity()))
					return null;
				fragment = new GpsBalloonMapFragment();
			}
		}

		FragmentTransaction fTransaction = getChildFragmentManager().beginTransaction();
		if (!fragment.isAdded())
			fTransaction.add(R.id.map_fragment_container, fragment,
					"CURRENT_FRAGMENT_MAP");
		else
			fTransaction.show(fragment);
		fTransaction.commit();
		// Executing pending transactions makes the add or show take effect before the child is
		// returned, not on a later main-loop pass.
		getChildFragmentManager().executePendingTransactions();
		return (BaseMapFragment) fragment;
	}

	// Opens the search, as the search button does.
	static void handleClick(MapFragment fragment) {
		AppNavigator.showSearch(fragment.getChildFragmentManager());
	}

	@Override
	protected final void setupView() {
		bindDisplayOptionButton();
		final AppSettings appSettings = AppSettings.getInstance(getContext());
		// When AppSettings reports ghost city mode, the search button is hidden and gets no
		// listener.
		if (appSettings.isGhostCity())
			getView().findViewById(R.id.searchBtn).setVisibility(View.GONE);
		else {
			getView().findViewById(R.id.searchBtn).setOnClickListener(v -> AppNavigator.showSearch(getChildFragmentManager()));
		}
	}

	@Override
	public final Class<?> getActivityClass() {
		return MapViewActivity.class;
	}

	@Override
	public final String getSubjectKey() {
		return "KY_CURRENT_SUBJECT_" + MapViewActivity.class.getName() + "_" + AppSettings.getInstance(getContext()).getAppName();
	}

	@Override
	public final String getMessageKey() {
		return "mess" + "_" + MapViewActivity.class.getName() + "_" + AppSettings.getInstance(getContext()).getAppName();
	}

	@Override
	public final String getPositionKey() {
		return "CURRENT_POSITION_POI_" + MapViewActivity.class.getName() + "_" + AppSettings.getInstance(getContext()).getAppName();
	}

	@Override
	public final void onPlaceSelected(int lat, int lng, int mode, String query) {
		if (presenter == null)
			return;
		// A false answer from the presenter shows the outside-boundaries toast. In both cases
		// popBackStackOrExit then pops the child back stack or exits.
		boolean handled = presenter.shouldHandleRequest(lat);

		if (!handled)
			TravelGuideUtils.showToast(getContext(), "}", R.string.This_location_is_outside_the_map_boundaries, (ViewGroup) getView(), Toast.LENGTH_SHORT);
		AppNavigator.popBackStackOrExit(getActivity(), getChildFragmentManager());
	}

	@Override
	public final void onSearchResultSelected(SKSearchResult result, String query) {
		// As in onPlaceSelected, a missing presenter returns early.
		if (presenter == null)
			return;
		presenter.onSearchResult(result);
		AppNavigator.popBackStackOrExit(getActivity(), getChildFragmentManager());
	}

	@Override
	public final String getQuery() {
		// Returns the query stored under the message key, or an empty string when none is stored.
		return activityData.getStringWithDefault(getMessageKey(), "");
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.map_explorator_fragment;
	}

	@Override
	public final boolean hasOptions() {
		// Asking for options has a side effect: it pops the child back stack. The answer is true
		// only when popBackStackOrExit reports false.
		return !AppNavigator.popBackStackOrExit(getActivity(), getChildFragmentManager());
	}

	// delegate impl

	@Override
	public final void onNameEdited() {
		// Each of these three delegate methods acts only if the tagged child implements
		// NameEditListener. Without such a child, no edit is forwarded and both queries answer
		// false.
		final Fragment fragment = getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
		if (!(fragment instanceof NameTextBinder.NameEditListener))
			return;
		((NameTextBinder.NameEditListener) fragment).onNameEdited();
	}

	@Override
	public final boolean isDismissable() {
		final Fragment fragment = getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
		if (!(fragment instanceof NameTextBinder.NameEditListener))
			return false;
		return ((NameTextBinder.NameEditListener) fragment).isDismissable();
	}

	@Override
	public final boolean isEditable() {
		final Fragment fragment = getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
		if (!(fragment instanceof NameTextBinder.NameEditListener))
			return false;
		return ((NameTextBinder.NameEditListener) fragment).isEditable();
	}

	@Override
	public final String getLabel() {
		return null;
	}

	@Override
	public final String getSubtitle() {
		return null;
	}

	@Override
	public final boolean isDataReady() {
		return false;
	}
}
