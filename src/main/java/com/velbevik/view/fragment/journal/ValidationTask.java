/*
 * Removes one journal entry by id on a background thread, then updates the owning list fragment on
 * the UI thread. If the adapter is left at or below its minimum size, the selection key goes to a
 * parent EntrySelectionListener through onDateChanged. Otherwise the list reloads.
 */
package com.velbevik.view.fragment.journal;

import android.os.AsyncTask;

import com.velbevik.dao.TripDao;
import com.velbevik.model.JournalEntryQueries;
import com.velbevik.tools.AppUtils;

final class ValidationTask extends AsyncTask<Object, Void, Boolean>
{
    final JournalListFragment.JournalListAdapter adapter;
    final String entryId;

    ValidationTask(JournalListFragment.JournalListAdapter adapterArg, String id)
    {
        adapter = adapterArg;
        entryId = id;
    }

    @Override
    protected final Boolean doInBackground(Object[] objects)
    {
        return validateEntry();
    }

    @Override
    protected final void onPostExecute(Boolean aBoolean)
    {
        super.onPostExecute(aBoolean);
        // A null result means removeEntry threw, so nothing is refreshed; a false result still
        // refreshes.
        if(!adapter.fragment.isNotAttached()
                && aBoolean != null)
        {
            // Example: 2 items with extraItemCount 0 gives diff 1 and min 1, so onDateChanged
            // fires; with extraItemCount 3, min is 0 and the list reloads.
            int diff = adapter.getItemCount() - 1;
            int min = adapter.fragment.extraItemCount > 0 ? 0 : 1;
            if( diff <= min
                    && adapter.fragment.getParentFragment() instanceof JournalListFragment.EntrySelectionListener)
            {
                ((JournalListFragment.EntrySelectionListener)adapter.fragment.getParentFragment())
                        .onDateChanged(adapter.fragment.selectionKey);
            }
            else
            {
                adapter.fragment.reloadList();
            }
        }
    }

    private Boolean validateEntry()
    {
        // Stays null on failure, which keeps it distinct from a false returned by removeEntry.
        Boolean result = null;
        try
        {
            result = JournalEntryQueries.removeEntry(entryId, TripDao
                    .getInstance(adapter.fragment.getContext()));
        }
        catch (Exception ex)
        {
            AppUtils.logThrowable(ex, false);
        }
        return result;
    }
}
