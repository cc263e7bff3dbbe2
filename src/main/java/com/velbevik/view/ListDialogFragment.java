/*
 * Base for dialogs that list items in a RecyclerView, loading them off the main thread.
 * onCreateDialog builds the view and keeps recyclerView, and onActivityCreated starts loader 0.
 * That loader calls the subclass's loadItems in the background, and onLoadFinished hands the
 * result to onDataLoaded, which sets createAdapter's adapter or clears the list. onDestroy drops
 * recyclerView and destroys loader 0, so late results see a null view and are ignored.
 */
package com.velbevik.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.adapter.decorator.UtilsRecyclerView;
import com.velbevik.view.fragment.dialog.MessageDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class ListDialogFragment<T> extends MessageDialog
    implements LoaderManager.LoaderCallbacks
{
    /**
     * Holds the fragment only weakly, so a pending load does not keep a destroyed dialog in
     * memory.
     */
    private static final class DataLoader<T> extends AsyncTaskLoader
    {

        public final Object loadInBackground()
        {
            try
            {
                ListDialogFragment activity = (ListDialogFragment)activityRef.get();
                if(activity != null)
                {
                    // Runs on the loader's background thread; any exception from loadItems yields
                    // null, which onDataLoaded treats like an empty list.
                    return activity.loadItems();
                } else
                {
                	return null;
                }
            }
            catch (Exception e)
            {
                return null;
            }
        }

        protected final void onStartLoading()
        {
            super.onStartLoading();
            // AsyncTaskLoader does not start work by itself and this class caches nothing, so each
            // start loads again.
            forceLoad();
        }

        final WeakReference activityRef;

        private DataLoader(ListDialogFragment activity)
        {
            super(activity.getContext());
            activityRef = new WeakReference(activity);
        }

    }

    public abstract ArrayList<T> loadItems();

    protected abstract RecyclerView.Adapter createAdapter(ArrayList<T> arraylist);

    protected int getLayoutResId()
    {
        return R.layout.recycler_view_dialog;
    }

    protected void onViewInflated(View view)
    {
    }

    /**
     * Subclasses return true for a divider-separated list; otherwise the grid setup below uses
     * getSpanCount.
     */
    protected boolean isSingleColumn()
    {
        return false;
    }

    protected int getSpanCount()
    {
        return 1;
    }

    public Loader<ArrayList<T>> onCreateLoader(int i, Bundle bundle)
    {
        return new DataLoader<T>(this);
    }

    public void onDataLoaded(Loader<ArrayList<T>> loader, ArrayList<T> arraylist)
    {
        // Results are dropped once the view is released in onDestroy, or while isClosing returns
        // true.
        if (recyclerView != null && !isClosing())
        {
            if (arraylist != null && !arraylist.isEmpty())
            {
                recyclerView.setAdapter(createAdapter(arraylist));
                return;
            }
            // Null or empty results clear any earlier adapter rather than leaving old items
            // visible.
            recyclerView.setAdapter(null);
        }
    }

    public void onLoaderReset(Loader loader)
    {
        if (recyclerView != null && !isClosing())
        {
            recyclerView.setAdapter(null);
        }
    }

    public void onLoadFinished(Loader loader, Object data)
    {
        onDataLoaded(loader, (ArrayList<T>) data);
    }

    protected RecyclerView recyclerView;


    public Dialog onCreateDialog(Bundle bundle)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
        // Inflated with the builder's themed context so the dialog style applies to the list
        // layout.
        View view = ((LayoutInflater)builder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(getLayoutResId(), null);
        recyclerView = (RecyclerView)view.findViewById(R.id.listView);
        if (isSingleColumn())
        {
            UtilsRecyclerView.addDividerDecoration(recyclerView, getContext());
        } else
        {
        	UtilsRecyclerView.setupList(recyclerView, getContext(), true, getSpanCount());
        }
        // Hook for subclasses to bind extra views before the dialog is created.
        onViewInflated(view);
        AlertDialog dialog = builder.setView(view).create();
        // Button styling waits until show, through DialogShowListener.
        dialog.setOnShowListener(new DialogShowListener(this, dialog));
        return dialog;
    }

    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        // Id 0 must match the destroyLoader call in onDestroy.
        getLoaderManager().initLoader(0, null, this);
    }

    public void onDestroy()
    {
        super.onDestroy();
        recyclerView = null;
        getLoaderManager().destroyLoader(0);
    }

}
