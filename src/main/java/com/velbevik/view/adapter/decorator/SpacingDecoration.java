/*
 * Reads the nav margin dimension on each call and sets the child's vertical offsets. Only the
 * child at adapter position 0 gets a top offset, and every child gets the bottom one, so adjacent
 * rows are one spacing apart.
 */
package com.velbevik.view.adapter.decorator;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

/**
 * Spaces the rows of a list: the nav margin above the first row and below every row.
 */
public final class SpacingDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        final int spacing = (int) view.getResources().getDimension(R.dimen.dip_margin_left_nav);
        // With a spacing of 8px, row 0 gets 8 above and 8 below, and row 1 gets only 8 below,
        // leaving 8 between them.
        outRect.top = (0 == parent.getChildAdapterPosition(view)) ? spacing : 0;
        outRect.bottom = spacing;
        outRect.left = 0;
        outRect.right = 0;
    }
}
