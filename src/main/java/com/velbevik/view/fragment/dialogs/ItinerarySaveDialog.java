/*
 * Waiting dialog that saves the current itinerary. If the current trip already has a name, the
 * partial sync is requested at once; otherwise a naming dialog opens first. The naming result
 * (code 570139) renames the trip when the name has changed and then requests the sync. When the
 * base reports mode 122, handleAbort records a save event, shows the saved notice, notifies an
 * ItinerarySavedListener and closes the dialog.
 */
package com.velbevik.view.fragment.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.model.Trip;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.ItineraryNameDialog;

public class ItinerarySaveDialog extends BaseWaitingTaskDialog implements BaseDialog.DialogListener {
	public static void showDialog(FragmentManager manager) {
		dismissTag(manager, ItinerarySaveDialog.class.toString());

		ItinerarySaveDialog dialog = new ItinerarySaveDialog();
		dialog.setArguments(new Bundle());
		dialog.show(manager, ItinerarySaveDialog.class.toString());
	}

	@Override
	public final void onPositive(int code, String data, Object object) {
		if (code == 570139) {
			new StringBuilder("CALL OFF FINISH IN ").append(getClass().toString()).append(".cancel() ");
			AppUtils.debugLog();

			dismiss();
		}
	}

	@Override
	public final void onNegative(int code, String data, Object object) {
		// The resource id R.string.Missing_informations doubles as a result code. It is the code
		// given to the OK dialog below, and handling it reopens the naming dialog, this time in
		// the activity's fragment manager.
		if (code == R.string.Missing_informations) {
			ItineraryNameDialog.newInstance(getString(R.string.Name_your_itinerary_before_saving)).show(getActivity().getSupportFragmentManager(), ItineraryNameDialog.class.toString());
		} else if (code == 570139) {
			// A blank name is refused with an OK dialog, and no sync is requested.
			if (CommonUtils.isBlank(data)) {
				AppNavigator.showOkDialog(getActivity().getSupportFragmentManager(), getString(R.string.OK), getString(R.string.Please_fill_every_fields), R.string.Missing_informations);
				return;
			}

			TripDao dao = TripDao.getInstance(getContext());
			Trip current = Trip.getCurrent(dao);
			// Names are compared ignoring case, so changing "Trip" to "trip" does nothing.
			// touchMainTrips runs only when renameTrip returns true.
			if (!data.equalsIgnoreCase(current.name)) {
				current.name = data;
				if (Trip.renameTrip(dao, data, current.rowId, current.shareId)) {
					Trip.touchMainTrips(dao);
				}
			}

			// The sync request runs for every non-blank name, whether it changed or not.
			AutoSyncLauncher.requestPartialSync(getContext());
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		String name = Trip.getCurrent(TripDao.getInstance(getContext())).name;

		// A trip with a non-blank name syncs immediately; an unnamed trip waits for the naming
		// dialog's result before the sync is requested.
		if (!CommonUtils.isBlank(name)) {
			AutoSyncLauncher.requestPartialSync(getContext());
		} else {
			ItineraryNameDialog.newInstance(getString(R.string.Name_your_itinerary_before_saving)).show(getChildFragmentManager(), ItineraryNameDialog.class.toString());
		}
	}

	@Override
	protected final void handleAbort() {
		getContext();
		new EventParamsBuilder().putString("item_category", "itinerary");
		TrackingHelper.sendEvent("Itinerary", "Save", "", true, false, getContext());
		TravelGuideUtils.showNoticeToastResource(getActivity(), R.string.Your_Itinerary_has_been_saved);
		if ((getParentFragment() instanceof ItinerarySavedListener)) {
			((ItinerarySavedListener) getParentFragment()).onItinerarySaved();
		} else if ((getActivity() instanceof ItinerarySavedListener)) {
			((ItinerarySavedListener) getActivity()).onItinerarySaved();
		}
		dismiss();
	}

	@Override
	public final void onDismissed(int code) {

	}


	public abstract interface ItinerarySavedListener {
		public abstract void onItinerarySaved();
	}
}
