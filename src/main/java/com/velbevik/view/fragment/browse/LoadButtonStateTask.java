/*
 * Recomputes the flags the browse fragment uses to show or hide its buttons, off the main thread,
 * and hands them to updateViewsVisibility when done. loadData first marks the subject's category
 * as selected, then reads the filter state, the bookable flag and the option key. It packs them in
 * the same layout as stage 6 of LoadBrowseScreenTask. Unlike that stage, this task marks the
 * category whatever the filter state is.
 */
package com.velbevik.view.fragment.browse;

import android.os.AsyncTask;

import com.velbevik.dao.TripDao;
import com.velbevik.model.SubjectDetails;
import com.velbevik.model.CategoryQueries;
import com.velbevik.tools.AppUtils;

final class LoadButtonStateTask extends AsyncTask<Void, Void, Object[]>
{
    /**
     * Read in the background and updated on the main thread.
     */
    final BaseBrowserListFragment fragment;
    final String query;

    LoadButtonStateTask(BaseBrowserListFragment listFragment, String searchQuery)
    {
        fragment = listFragment;
        query = searchQuery;
    }

    @Override
    protected final Object[] doInBackground(Void... params)
    {
        return loadData();
    }

    @Override
    protected final void onPostExecute(Object[] result)
    {
        super.onPostExecute(result);
        // A closed activity also leaves the views unchanged, even when loading succeeded.
        if(fragment != null && !fragment.isActivityGone() && result != null)
        {
            fragment.updateViewsVisibility(result);
        }
    }

    private Object[] loadData()
    {
        TripDao trip;
        int categoryId;
        boolean isBookable;
        boolean optionKey;
        boolean isFilteredOut;
        SubjectDetails subject = null;
        try
        {
            trip = TripDao.getInstance(fragment.getContext());
            subject = fragment.subject;
            // A null subject uses category -1 and is not bookable. The category is marked selected
            // with value 1 before the filter state is read.
            categoryId = subject != null ? subject.typeCode : -1;
            CategoryQueries.setCategorySelectedForSubject(categoryId, 1, trip);

            // Read after the category was marked, so the filter state already includes that
            // change.
            isFilteredOut = fragment.isFilteredOut(trip);
            if(subject != null)
            {
                isBookable = subject.bookable;
            }
            else
            {
                isBookable = false;
            }
            // Any exception from the DAO lookup through this read discards all the flags together
            // rather than sending a partial array.
            optionKey = fragment.getOptionKey();
        }
        catch(Exception ex)
        {
            AppUtils.logThrowable(ex, false);
            // Returning null makes onPostExecute skip the view update.
            return null;
        }
        // The array layout is fixed: the Integer 6, then bookable, option key and filtered flags.
        // updateViewsVisibility depends on this order.
        return (new Object[] {Integer.valueOf(6), Boolean.valueOf(isBookable), Boolean.valueOf(optionKey), Boolean.valueOf(isFilteredOut)});
    }
}
