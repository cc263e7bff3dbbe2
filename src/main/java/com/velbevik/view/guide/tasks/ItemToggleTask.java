package com.velbevik.view.guide.tasks;

import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.CategoryQueries;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.guide.GuideActivityFragment;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * Changes a guide's category selection in the database on a background thread, then on the main
 * thread either saves a coupon category list or shows a code dialog. doInBackground returns a
 * three-element array that onPostExecute reads by position. The fragment is held weakly, and work
 * is skipped once it is collected or its activity is gone.
 */
public final class ItemToggleTask extends AsyncTask<Void, Void, Object[]> {

  private final WeakReference<GuideActivityFragment> fragmentRef;
  private final int itemId;
  private final int guideId;

  public ItemToggleTask(GuideActivityFragment fragment, int itemId, int guideId) {
    fragmentRef = new WeakReference<>(fragment);
    this.itemId = itemId;
    this.guideId = guideId;
  }


  private Object[] toggleItem() {
    Cursor cursor = null;
    try {
      GuideActivityFragment fragment = fragmentRef.get();
      if (fragment == null || fragment.isActivityGone()) return null;

      TripDao dao = TripDao.getInstance(fragment.getContext());
      // The POI cursor is read before the selection changes; only its count is used, and it is
      // closed in finally.
      cursor = CategoryQueries.queryPois(guideId, dao);

      // A positive itemId first clears every category of the guide with 0 and then selects just
      // that item; zero or a negative id sets them all with 1.
      if (itemId > 0) {
        CategoryQueries.setCategorySelectedForSubject(guideId, 0, dao);
        CategoryQueries.setCategorySelected(true, itemId, dao);
      }
      else CategoryQueries.setCategorySelectedForSubject(guideId, 1, dao);

      // The slots hold: more than one POI, a one-element list holding itemId, and true when itemId
      // ≤ 0 or the item has several POIs.
      return new Object[] {
        cursor.getCount() > 1,
        Arrays.asList(itemId),
        itemId <= 0 || CategoryQueries.hasMultiplePois(guideId, itemId, dao)
      };
    }
    catch (Exception e) {
      AppUtils.logThrowable(e, false);
      return null;
    }
    finally {
      AppUtils.closeCursor(cursor);
    }
  }

  @Override
  protected Object[] doInBackground(Void... params) {
    return toggleItem();
  }

  @Override
  protected void onPostExecute(Object[] result) {
    super.onPostExecute(result);

    // The length check matches the three-slot array built in toggleItem.
    if (fragmentRef == null || result == null || result.length != 3) return;

    GuideActivityFragment fragment = fragmentRef.get();
    if (fragment != null && !fragment.isActivityGone()) {

      FragmentActivity activity = fragment.getActivity();
      if  (activity != null) {

        List<Integer> categories = (List<Integer>) result[1];
        // For example, a count of 3 with itemId 0 makes both flags true and saves the category; a
        // count of 1 always leads to the code dialog.
        if (Boolean.valueOf(result[0].toString()) && Boolean.valueOf(result[2].toString())) {

          AppNavigator.saveCouponCategory(activity, guideId, categories);
        }
        else {
          AppNavigator.showCodeDialog(guideId, fragment.getChildFragmentManager());
        }
      }
    }
  }
}
