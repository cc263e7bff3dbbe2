/*
 * Trip map screen that pairs a gallery of rows with a map fragment fed by loaders. Loader 0 shows
 * its cursor and loader 3 refreshes it; each then restarts loader 4, whose cursor goes to the map
 * fragment. handleKey turns an item id into a gallery position and posts the selection to the UI
 * thread. selectGalleryItem sets suppressPageChange before changing the selection.
 */
package com.velbevik.view.map;

import android.database.Cursor;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppState;
import com.velbevik.view.fragment.map.BaseMapFragment;
import com.velbevik.view.fragment.map.impl.TripMapFragment;

public class TripMapActivity extends BaseTripMapActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.trip_map_activity;
	}

	@Override
	public void onLoadFinished(final Loader loader, final Object result) {
		dispatchLoadResult(loader, (Cursor) result);
	}

	@Override
	public final void onLocationResult(final int requestCode, final int resultCode, final Location location) {
		
	}
	
	@Override
	public final void dispatchLoadResult(final Loader loader, final Cursor cursor) {
		// Example order: loader 0 finishes, then showCursor runs and loader 4 restarts; when
		// loader 4 finishes, mapFragment.onCursorLoaded gets its cursor. Other loader ids are
		// ignored.
		if (!isFinishing()) {
            final int loaderId = loader.getId();
            if (loaderId == 0) {
                showCursor(cursor);
                getSupportLoaderManager().restartLoader(4, null, this);
            }
            if (loaderId == 3) {
                refreshCursor(cursor);
                getSupportLoaderManager().restartLoader(4, null, this);
            }
            if (loaderId == 4) {
				if (isFinishing()) {
					return;
				}
            	mapFragment.onCursorLoaded(cursor);
            }
        }
	}
	
    @Override
	public final boolean handleKey(final int key) {
		// Returns false only while finishing; otherwise returns true, even when the id is not
		// found (position < 0) and nothing is selected.
		if (isFinishing()) {
			return false;
		}
		// Requires the gallery's adapter to be a TripRowAdapter.
		final TripRowAdapter adapter = (TripRowAdapter) gallery.getAdapter();
		final int indexById = adapter.findPositionById(key);
        if (indexById >= 0) {
            runOnUiThread(new TripMapDelayedTask(this, indexById));
        }
		return true;
	}

	@Override
    protected final BaseMapFragment createMapFragment() {
        // Reuses the fragment tagged "CURRENT_FRAGMENT_MAP" or creates a TripMapFragment;
        // executePendingTransactions attaches it before it is returned.
        Fragment mapFragment = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
        if (mapFragment == null) {
            getApplicationContext();
            AppState.isTestMode();
            getApplicationContext();
            mapFragment = new TripMapFragment();
        }
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!mapFragment.isAdded()) {
            transaction.add(R.id.map_fragment_container, mapFragment, "CURRENT_FRAGMENT_MAP");
        } else {
            transaction.show(mapFragment);
        }
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
        return (BaseMapFragment) mapFragment;
    }

    // Selects the gallery row at the given position
    static void selectGalleryItem(final TripMapActivity activity, final int position) {
        // Set before setSelection so the flag is already in place when the selection change is
        // handled.
        activity.suppressPageChange = true;
        activity.gallery.setSelection(position);
    }

}
