/*
 * Updates the tag selection for the POI's poiId in the background, then on the UI thread sets the
 * session's browse source to GUIDE and shows the trip dialog for the POI's subjectId and poiId.
 * The dialog is still shown when the update throws, since the exception is only logged; it is
 * skipped only when the fragment has no activity.
 */
package com.velbevik.view.fragment.poi.detail;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.velbevik.session.AppSession;
import com.velbevik.dao.TripDao;
import com.velbevik.mode.BrowseSource;
import com.velbevik.model.PoiTagSelection;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.fragment.browse.filter.TripDialogFragment;

final class OpenGuideTask extends AsyncTask<Object, Void, Void> {
	final PoiDetailPageFragment fragment;
	OpenGuideTask(PoiDetailPageFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	protected Void doInBackground(Object... params) {
		return addGuideToTrip();
	}
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		FragmentActivity activity = fragment.getActivity();
		if (activity == null) {
			return;
		}
		AppSession.getInstance().browseSource = BrowseSource.GUIDE;
		TripDialogFragment.showTripDialog(activity.getSupportFragmentManager(), fragment.poi.subjectId, fragment.poi.poiId);
	}
	private Void addGuideToTrip() {
		try {
			PoiTagSelection.updateTagSelection(-1, false, fragment.poi.poiId, TripDao.getInstance(fragment.getContext()), true);
		} catch(Exception e) {
			AppUtils.logThrowable(e, false);
		}
		return null;
	}
}
