/*
 * Finds a browse row's picture and rating views once, then on each bind shows the row's ZA_ZRATING
 * value from a Cursor or hides the rating.
 */
package com.velbevik.view.fragment.browse.holder;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.component.RatingTextView;

/**
 * Details part of a browse row: the picture view and the rating.
 */
public class ItemDetailsHolder {
    protected final ImageView pictureView;
    protected final RatingTextView ratingView;
    protected final boolean newLayout;

    public ItemDetailsHolder(View itemView, boolean newLayout) {
        this.newLayout = newLayout;
        pictureView = (ImageView) itemView.findViewById(R.id.photoIV);
        ratingView = (RatingTextView) itemView.findViewById(R.id.poiRatingBarRB);
    }

    public void bind(Cursor cursor) {
        int column = cursor.getColumnIndex("ZA_ZRATING");
        if (ratingView != null) {
            // The rating shows only when the column exists (its index is not -1) and its value is
            // above zero, so a 0 rating and a missing column both hide it.
            if (column != -1 && cursor.getFloat(column) > 0) {
                ratingView.setVisibility(View.VISIBLE);
                ratingView.setRating(cursor.getFloat(column));
            } else {
                // INVISIBLE rather than GONE keeps the rating's space, so rows measure the same
                // with or without one.
                ratingView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
