/*
 * launch checks Picture.exists on a background thread and opens the POI picture dialog on the UI
 * thread only when the picture is stored and the fragment is still added. The fragment is reached
 * only through a weak reference, and a failed check counts as not found.
 */
package com.velbevik.action;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Picture;
import com.velbevik.tools.AppUtils;

import java.lang.ref.WeakReference;

/**
 * Checks off the main thread whether the POI's picture is stored, and opens the POI
 * picture dialog when it is.
 */
public final class TourCheckLauncher {

	private TourCheckLauncher() {
	}

	public static void launch(Fragment fragment, final String picture, final int poiId, final TripDao dao) {
		// The weak reference keeps the running task from holding a closed screen in memory.
		final WeakReference<Fragment> fragmentRef = new WeakReference<Fragment>(fragment);
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					return Picture.exists(picture, dao);
				} catch (Exception e) {
					AppUtils.logThrowable(e, false);
					// A failed check returns FALSE, so no dialog opens.
					return Boolean.FALSE;
				}
			}

			@Override
			protected void onPostExecute(Boolean found) {
				Fragment target = fragmentRef.get();
				// isAdded is checked because the fragment can still exist but be detached when the
				// task ends.
				if (found && target != null && target.isAdded()) {
					AppNavigator.showPoiDialogForFragment(target, poiId);
				}
			}
		}.execute();
	}
}
