/*
 * Loads a transport's tag names off the UI thread and shows them as chips in the dialog's flexbox.
 * Once the tags are known, it decides whether the whole additional-info block should be hidden.
 * The other five sections are already bound by then, so their results arrive as flags from
 * TransportDetailDialog.onViewCreated and are combined here with the tag result.
 */
package com.velbevik.view.fragment.travel;

import android.os.AsyncTask;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.flexbox.FlexboxLayout;
import com.velbevik.dao.TripDao;
import com.velbevik.model.TravelTags;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.fragment.itinerary.VoyageItemViews;

import org.json.JSONObject;

/**
 * This is a raw AsyncTask, so the background result travels as Object and is cast back to String
 * in onPostExecute.
 */
final class TagsLoadTask extends AsyncTask {
    final TransportDetailDialog fragment;
    final JSONObject transport;
    final View view;
    final boolean hasReservation;
    final boolean commentsBound;
    final boolean hasDuration;
    final boolean hasCraft;
    final boolean hasClass;

    TagsLoadTask(
            TransportDetailDialog fragment, JSONObject transport, View v,
            boolean hasReservation, boolean commentsBound, boolean hasDuration, boolean hasAircraft, boolean hasClass
    ) {
        this.fragment = fragment;
        this.transport = transport;
        this.view = v;
        this.hasReservation = hasReservation;
        this.commentsBound = commentsBound;
        this.hasDuration = hasDuration;
        this.hasCraft = hasAircraft;
        this.hasClass = hasClass;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadTags();
    }

    @Override
    protected final void onPostExecute(Object result) {
        String tags = (String) result;
        super.onPostExecute(tags);
        // The dialog may have closed while the tags were loading, so its views are left alone in
        // that case.
        if (fragment.isFragmentGone()) {
            return;
        }
        // The tags may be null here when loading failed.
        VoyageItemViews.addTags((FlexboxLayout) view.findViewById(R.id.tagFL), tags);
        // Null and blank both count as having no tags.
        boolean hasTags = !CommonUtils.isBlank(tags);
        // The block is hidden only when all six sections are empty. If any one of them has
        // content, the block stays visible.
        if (!hasReservation && !commentsBound && !hasTags
                && !hasDuration && !hasCraft && !hasClass) {
            view.findViewById(R.id.additionalInfoLL).setVisibility(View.GONE);
        }

    }

    /**
     * Runs on the background thread. Any failure, including a database error, is logged, and null
     * is returned, which onPostExecute treats as no tags. If the "tags" key is absent or not an
     * array, optJSONArray passes null on to TravelTags.
     */
    String loadTags() {
        try {
            return TravelTags.loadTagNames(TripDao.getInstance(fragment.getContext()), transport.optJSONArray("tags"));
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }

        return null;
    }


}
