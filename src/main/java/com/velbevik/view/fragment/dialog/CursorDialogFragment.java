package com.velbevik.view.fragment.dialog;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;

import com.velbevik.view.loader.CursorLoaderBase;

/**
 * Abstract dialog with simple implementation of {@link android.support.v4.widget.CursorAdapter} items.
 */
public abstract class CursorDialogFragment extends PickerDialogFragment<ResourceCursorAdapter>
        implements LoaderManager.LoaderCallbacks {

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Loader id 0 is the only loader used. onDestroyView destroys the same id, so both places
        // must keep the same value.
        getLoaderManager().initLoader(0, null, this);
        return dialog;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        return new CursorLoaderBase(getActivity()) {

            @Override
            public final Object loadInBackground() {
                // Any exception from loadCursor becomes a null cursor, so a failing query shows an
                // empty list rather than crashing the loader thread.
                return loadCursorSafely();
            }

            private Cursor loadCursorSafely() {
                try {
                    return loadCursor();
                } catch (final Exception e) {
                    return null;
                }
            }
        };
    }

    /**
     * Builds the cursor shown in the list. Runs on a background thread.
     *
     * @return dataset
     */
    protected abstract Cursor loadCursor();

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(final Loader loader, final Object data) {
        setCursor(loader, (Cursor) data);
    }

    /**
     * Update ListView items.
     *
     * @param loader loader
     * @param cursor cursor
     */
    public void setCursor(final Loader<Cursor> loader, final Cursor cursor) {
        // Cursor swaps are skipped once the activity is unavailable.
        if (isActivityUnavailable()) return;
        if (adapter != null) {
            adapter.swapCursor(cursor);
            // Notifies the attached observers that underlying data has been changed
            // and any View reflecting the data set should refresh itself.
            refreshAdapter();
        }
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        if (isActivityUnavailable()) return;
        if (adapter != null) {
            // Swapping in null stops the adapter from reading a cursor the loader is about to
            // release.
            adapter.swapCursor(null);
            // Notifies the attached observers that underlying data has been changed
            // and any View reflecting the data set should refresh itself.
            refreshAdapter();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // release resources
        getLoaderManager().destroyLoader(0);
    }

}
