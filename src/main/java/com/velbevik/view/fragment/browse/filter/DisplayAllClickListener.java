/*
 * Handles the display-all button of the tag filter dialog. When a display-mode listener is
 * attached, it passes the fragment's subject, pass-tour flag and POI id to
 * PoiTagSelection.updateTagSelection, restarts the tag loader and asks the listener to reload.
 */
package com.velbevik.view.fragment.browse.filter;

import android.view.View;

import com.velbevik.dao.TripDao;
import com.velbevik.model.PoiTagSelection;

final class DisplayAllClickListener implements View.OnClickListener {

    private final TagFilterFragment browseFragment;

    public DisplayAllClickListener(final TagFilterFragment browseFragment) {
        this.browseFragment = browseFragment;
    }

    @Override
    public final void onClick(View view) {
        final DisplayModeDialog.DisplayModeListener listener = this.browseFragment.getListener();
        // With no listener, nothing happens, not even the tag selection update.
        if (listener == null) return;
        PoiTagSelection.updateTagSelection(this.browseFragment.subjectId, this.browseFragment.passTour, this.browseFragment.skipLinePoi, TripDao.getInstance(this.browseFragment.getContext()), null);
        // The loader restarts after the selection update, so the fresh TagLoader queries the tag
        // table once that write is done.
        this.browseFragment.getLoaderManager().restartLoader(0, null, this.browseFragment);
        listener.reloadData();
    }
}
