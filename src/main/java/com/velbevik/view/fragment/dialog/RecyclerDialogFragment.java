/*
 * Base for dialogs that list data in a RecyclerView. onCreateView inflates the layout and sets a
 * vertical linear layout manager. onActivityCreated starts loader id 3, whose DataLoader calls the
 * subclass's loadData off the main thread. onLoadFinished then builds the adapter from the result
 * with createAdapter. Subclasses supply loadData and createAdapter and may replace the layout,
 * which must contain a RecyclerView with id listView.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

/**
 * Dialog with a RecyclerView (id listView in getLayoutId()) whose data comes from loadData on
 * a loader thread (loader 3) and is shown through the adapter from createAdapter.
 */
public abstract class RecyclerDialogFragment extends BaseDialog implements LoaderManager.LoaderCallbacks {

    protected RecyclerView recyclerView;

    /** Runs on the loader thread. */
    protected abstract Object loadData();

    protected abstract RecyclerView.Adapter createAdapter(Object data);

    protected int getLayoutId() {
        return R.layout.recycler_view_dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation initLoader returns the existing loader instead of calling
        // onCreateLoader, so its fragment reference is pointed at this new instance. Otherwise
        // loadData would run on the old fragment.
        Loader loader = getLoaderManager().initLoader(3, null, this);
        if (loader instanceof DataLoader) {
            ((DataLoader) loader).fragment = this;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new DataLoader(getContext(), this);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (recyclerView != null && !isActivityUnavailable()) {
            // A null result clears the list instead of calling createAdapter. Nothing is updated
            // once the activity is unavailable.
            recyclerView.setAdapter(data == null ? null : createAdapter(data));
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    protected void scrollToPosition(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    private static final class DataLoader extends AsyncTaskLoader<Object> {
        /**
         * Declared volatile because it is set on the main thread and read on the loader thread in
         * loadInBackground.
         */
        private volatile RecyclerDialogFragment fragment;

        DataLoader(Context context, RecyclerDialogFragment fragment) {
            super(context);
            this.fragment = fragment;
        }

        @Override
        protected void onStartLoading() {
            // Starts a fresh load every time loading starts. No earlier result is kept or
            // delivered from a cache.
            forceLoad();
        }

        @Override
        public Object loadInBackground() {
            return fragment.loadData();
        }
    }
}
