/*
 * Sets RecyclerView item offsets for a sectioned list or grid, asking the StickyHeaderAdapter
 * whether a row is a header, where an item sits in its section and whether headers exist at all.
 * The span count is read from the adapter once in the constructor, so a later change there is not
 * seen. One-column layouts get quarter-spacing below each item, while in grids headers get no
 * offsets and other items get quarter-spacing on each side.
 */
package com.velbevik.view.adapter.decorator;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds item spacing to a list or grid populated with section items
 */
public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final StickyHeaderAdapter adapter;
    private int spanCount;
    private int spacing;

    public GridSpacingItemDecoration(final int spacing, final StickyHeaderAdapter adapter) {
        this.adapter = adapter;
        this.spacing = spacing;
        this.spanCount = adapter.getSpanCount();
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        final int index = parent.getChildAdapterPosition(view);
        int column;
        // In a single column the bottom gap is spacing / 4 (spacing 16 gives 4), and only item 0
        // also gets a top gap, and only when the adapter has no headers.
        if (spanCount <= 1) {
            outRect.bottom = spacing / 4; // item bottom
            outRect.left = 0;
            outRect.right = 0;
            if (0 == index) {
                if (adapter.hasHeaders()) {
                    outRect.top = 0;
                } else {
                    outRect.top = spacing / 4;
                }
            }
            return;
        } else if (adapter.isHeader(index)) {
            // headers get no offsets
            return;
        }
        final int sectionIndex = adapter.getIndexInSection(index);
        final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        int spanSize = 1;
        // Under GridLayoutManager the span size and column come from its layout params; otherwise
        // the column is derived from the index within the section, e.g. index 5 with 3 spans gives
        // column 2.
        if (layoutParams instanceof GridLayoutManager.LayoutParams) {
            final GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) layoutParams;
            spanSize = lp.getSpanSize();
            column = lp.getSpanIndex();
        } else {
            column = sectionIndex % spanCount;
        }
        final boolean hasHeaders = adapter.hasHeaders();
        // Offsets are only set for a positive span size and a non-negative column; otherwise the
        // rect is left as it was passed in.
        if ((0 < spanSize) && (0 <= column)) {
            // A full-width item gets no offsets when there are no headers, and a full spacing on
            // both sides when there are.
            if (spanSize == spanCount) {
                // item spans the whole row
                if (!hasHeaders) {
                    return;
                }
                outRect.right = outRect.left = spacing;
                return;
            }
            outRect.bottom = 0;
            if (spanCount < 2) {
                if (0 == sectionIndex) {
                    outRect.top = 0;
                } else {
                    outRect.right = outRect.left = spacing;
                }
                return;
            }
            // spacing between columns
            outRect.bottom = spacing / 4; // item bottom
            // Every side gets spacing / 4, so two neighbouring columns end up spacing / 2 apart
            // (16 gives 4 + 4 = 8), and consecutive rows likewise.
            if (sectionIndex < spanCount) {
                outRect.top = spacing / 4;
                outRect.left = spacing / 4;
                outRect.right = spacing / 4;
            } else {
                outRect.left = spacing / 4;
                outRect.right = spacing / 4;
                outRect.top = spacing / 4;
            }
            return;
        }
    }
}
