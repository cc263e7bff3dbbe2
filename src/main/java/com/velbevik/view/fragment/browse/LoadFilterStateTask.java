/*
 * Reads in the background whether the browse list is currently filtered and then, on the main
 * thread, highlights the display button to match. The fragment is the only state involved: its
 * isFilteredOut gives the value, and setDisplayButtonHighlighted receives it.
 */
package com.velbevik.view.fragment.browse;

import android.os.AsyncTask;

import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppUtils;

final class LoadFilterStateTask extends AsyncTask {

    final BaseBrowserListFragment fragment;

    LoadFilterStateTask(BaseBrowserListFragment listFragment) {
        super();
        fragment = listFragment;
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        return loadFilterState();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The result is never null: loadFilterState returns FALSE on error. The fragment is
        // updated only while its activity still exists.
        Boolean isFiltered = (Boolean) result;
        super.onPostExecute(isFiltered);
        if (fragment != null && !fragment.isActivityGone())
            fragment.setDisplayButtonHighlighted(isFiltered.booleanValue());
    }

    private Boolean loadFilterState() {
        Boolean isFiltered;
        try {
            TripDao tripDao = TripDao.getInstance(fragment.getContext());
            // The filter state is read on the background thread through the shared TripDao
            // instance.
            isFiltered = fragment.isFilteredOut(tripDao);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            // A failed lookup counts as not filtered.
            return Boolean.FALSE;
        }
        return isFiltered;
    }
}
