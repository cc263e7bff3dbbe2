/*
 * Loads on a background thread the selected guide name in upper case, plus a flag that is true
 * only when navigation, compass and location are all available. The two values travel as a
 * two-element array to GuideActivityFragment.updateLocalInfo. The fragment is held through a
 * WeakReference, and both ends of the task return early once it is collected or its activity is
 * gone.
 */
package com.velbevik.view.guide.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.dao.TripDao;
import com.velbevik.model.GuideQueries;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.guide.GuideActivityFragment;

import java.lang.ref.WeakReference;
import java.util.Locale;

public final class InfoLoadTask extends AsyncTask<Void, Void, Object[]> {

  WeakReference<GuideActivityFragment> fragmentRef;

  public InfoLoadTask(GuideActivityFragment fragment) {
    fragmentRef = new WeakReference<>(fragment);
  }

  private Object[] loadInfo() {
    try {
      GuideActivityFragment fragment = fragmentRef.get();
      // Stops before touching the database if the fragment has already been released.
      if (fragment == null || fragment.isActivityGone()) return null;
      Context context = fragment.getContext();
      // Element 0 is the upper-cased name as a String and element 1 is the Boolean capability
      // flag.
      return new Object[] {
              GuideQueries.getSelectedName(true, TripDao.getInstance(fragment.getContext())).toUpperCase(Locale.getDefault()),
              AppUtils.hasNavigationSupport(context) && AppUtils.hasCompassAndLocation(context)
      };
    }
    catch (Exception e) {
      // Any failure yields null, which onPostExecute treats as "do nothing".
      AppUtils.logThrowable(e, false);
    }
    return null;
  }

  @Override
  protected Object[] doInBackground(Void... params) {
    return loadInfo();
  }

  @Override
  protected void onPostExecute(Object[] result) {
    super.onPostExecute(result);
    if (fragmentRef == null || result == null) return;
    GuideActivityFragment fragment = fragmentRef.get();
    if (fragment != null && !fragment.isActivityGone()) fragment.updateLocalInfo(result);
  }
}
