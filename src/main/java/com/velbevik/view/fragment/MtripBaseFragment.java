/*
 * Base fragment that routes messages, errors, navigation and network checks to the hosting
 * BaseMtripActivity, and runs runtime permission checks for storage and fine location. onCreate
 * caches the activity's preferences in activityData and onDestroy clears them. Callback lookups
 * walk the fragment tree: getParentCallback tries the parent fragment and then the activity, while
 * getSearchCallback tries the activity and then up to two parent levels. Both return null when
 * nothing matches. The no-network flow ties checkInternetOrShowDialog, which shows dialog id 7, to
 * onPositive, onNegative and onActivityResult, and all of these lead to the refreshConnection
 * hook.
 */
package com.velbevik.view.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.ActivityCallbacks;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.MessageDialog;
import com.velbevik.view.fragment.search.SearchFragment;

public class MtripBaseFragment extends Fragment implements BaseDialog.DialogListener {
	public interface StateProvider {

		boolean isDataReady();

		boolean hasOptions();
	}

	private static final int REQUEST_LOCATION_PERMISSIONS = 51;

	/**
	 * Results of the permission checks. ON_GOING means a system prompt was just started and the
	 * answer comes later in the permission-result callback. ACCEPTED means the permission is
	 * granted or the device is below Android M. LOCATION_DENIED means location is missing and no
	 * prompt was requested.
	 */
	protected static final int STATE_PERMISSION_ON_GOING = 1140;
	protected static final int STATE_PERMISSION_ACCEPTED = 1147;
	protected static final int STATE_PERMISSION_LOCATION_DENIED = 1148;

	/**
	 * Request code for the wireless settings screen; onActivityResult calls refreshConnection on
	 * return, whatever the result code.
	 */
	private static final int RQ_PARAMS = 116;

	public AppPreferences activityData;

	public final void showMessageId(final int messageId) {
	    ((BaseMtripActivity) getActivity()).sendMessageWithArg(messageId);
	}

	public final void showMessage(final String errorMessage) {
	    ((BaseMtripActivity) getActivity()).addToCart(errorMessage, true);
	}

	public ActivityCallbacks getParentCallback() {
		if (getParentFragment() instanceof ActivityCallbacks) {
			return (ActivityCallbacks) getParentFragment();
		} else if (getActivity() instanceof ActivityCallbacks) {
			return (ActivityCallbacks) getActivity();
		} else {
			return null;
		}
	}

	public boolean handleLocation(Location locData, TripDao db) {
	    // Calls activity method
	    return ((BaseMtripActivity) getActivity()).checkArrival(locData, db, false);
	}

	public final void showLocationError() {
	    ((BaseMtripActivity) getActivity()).sendMessageWithArg(95);
	}

	public final void showError(final int errorId) {
	    ((BaseMtripActivity) getActivity()).sendEmptyHandlerMessage(errorId);
	}

	public final boolean isOnline() {
	    return BaseMtripActivity.isOnline(getContext());
	}

    /**
     * True when the fragment is detached or the activity is finishing. Every helper here casts
     * getActivity without a null check, so test this first in late callbacks.
     */
    public boolean isActivityGone() {
        return getActivity() == null || getActivity().isFinishing();
    }

	public final TripDao getDatabase() {
	    return TripDao.getInstance(this.getContext());
	}

	/**
	 * Below Android M, ACCEPTED is returned without checking. Otherwise a missing grant starts a
	 * prompt with the caller's requestCode and returns ON_GOING, so the caller resumes in its
	 * permission-result handler.
	 */
	public final int checkStoragePermission(final int requestCode) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        int storageGranted = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
	        if (storageGranted != PackageManager.PERMISSION_GRANTED) {
	            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
	            return STATE_PERMISSION_ON_GOING;
	        }
	    }
	    return STATE_PERMISSION_ACCEPTED;
	}

	@Override
	public void onPositive(int id, String tag, Object data) {
		// 7 is the "no network" dialog
		if (id == 7) {
			// Display Wireless settings
			Intent mIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			startActivityForResult(mIntent, RQ_PARAMS);
		}
	}

	@Override
	public void onNegative(int id, String tag, Object data) {
		// Declining the no-network dialog retries the connection without visiting the settings
		// screen.
		if (id == 7) {
			refreshConnection();
		}
	}

	/**
	 * Empty hook that subclasses override to reload after connectivity may have changed.
	 */
	protected void refreshConnection() {
		// Call by subclass
	}

	@Override
	public void onActivityResult(int rq, int rs, Intent data) {
		super.onActivityResult(rq, rs, data);
		if (rq == RQ_PARAMS) {
			refreshConnection();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Collect the activity data - activity should have been attached
		activityData = ((BaseMtripActivity) getActivity()).getPrefs();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activityData = null;
	}

	@Override
	public void onDismissed(int id) {
		// Do nothing
	}

	public final SearchFragment.SearchListener getSearchCallback() {
		// Activity first, then parent fragment, then the parent's parent
		if (getActivity() instanceof SearchFragment.SearchListener) {
			// Default by main activity is preferred
			return (SearchFragment.SearchListener) getActivity();
		} else {
			// Reached only when the activity is not a listener; a listener three fragment levels
			// up is not found.
			Fragment frag = getParentFragment();
			if (frag != null) {
				if (frag instanceof SearchFragment.SearchListener) {
					return (SearchFragment.SearchListener) frag;
				} else if (frag.getParentFragment() instanceof SearchFragment.SearchListener) {
					return (SearchFragment.SearchListener) frag.getParentFragment();
				}
			}
		}

		return null;
	}

	/**
	 * Inside a dialog the whole DialogFragment is dismissed; otherwise the activity's back action
	 * runs.
	 */
	public void closeFragment() {
		if (getParentFragment() instanceof DialogFragment) {
			((DialogFragment)getParentFragment()).dismiss();
		} else {
			((BaseMtripActivity) getActivity()).onBackAction();
		}
	}

	public final boolean checkConnectivity() {
		((BaseMtripActivity) getActivity()).getApplicationContext();
		return false;
	}

	public final boolean showNoInternetError() {
		// Give a try with activity
		if (((BaseMtripActivity) getActivity()).checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true at once when connected. Otherwise it shows a MessageDialog with id 7 in the
	 * child fragment manager and returns false.
	 */
	public final boolean checkInternetOrShowDialog() {
		Context context = getContext();
		if (AppUtils.isNetworkConnected(context)) {
			return true;
		} else {
			String settingsString = AppHelper.getSettingsString(context);
			String title = getString(R.string.try_again);
			String message = getString(R.string.You_are_not_connected_to_the_Internet);
			MessageDialog.showMessage(getChildFragmentManager(), settingsString,
					title, message, 7, false, null);
			return false;
		}
	}

	/**
	 * With requestPermission false this only reports LOCATION_DENIED, which tests the permission
	 * without a prompt. Example on Android M or later without the grant:
	 * checkLocationPermission(false) returns 1148, and checkLocationPermission(true) starts the
	 * prompt and returns 1140.
	 */
	public final int checkLocationPermission(final boolean requestPermission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int locationGranted = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
			if (locationGranted != PackageManager.PERMISSION_GRANTED) {
				if( requestPermission ) {
					requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
							REQUEST_LOCATION_PERMISSIONS);
					return STATE_PERMISSION_ON_GOING;
				} else {
					return STATE_PERMISSION_LOCATION_DENIED;
				}
			}
		}
		return STATE_PERMISSION_ACCEPTED;
	}
}
