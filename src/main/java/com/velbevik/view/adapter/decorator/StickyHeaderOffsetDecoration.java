/*
 * Draws the current section's header over the top of the RecyclerView and pushes it up as the next
 * header approaches, adding a fixed pixel offset to the next header's position before comparing.
 * It only acts when the RecyclerView's current adapter is a non-empty StickyHeaderAdapter
 * reporting headers, then looks up positions and ids through the constructor's adapter. A
 * non-header top row gets its header view from a ScanningHeaderView, keyed by its section id and
 * its own position. Equality depends only on the kind value.
 */
package com.velbevik.view.adapter.decorator;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velbevik.tools.EmptyHolder;
import com.velbevik.view.adapter.decorator.header.HeaderViewSource;
import com.velbevik.view.adapter.decorator.header.ScanningHeaderView;

/**
 * Draws a sticky section header, with a vertical offset, over a recyclerview populated with section items
 */
public final class StickyHeaderOffsetDecoration extends RecyclerView.ItemDecoration {
    private final StickyHeaderAdapter adapter;
    private final HeaderViewSource headerDrawer;
    private final float offset;
    /**
     * Compared by equals; the adapter and the offset play no part in equality.
     */
    private final int kind;

    public StickyHeaderOffsetDecoration(final StickyHeaderAdapter adapter, final float pixelsOffset, final int kind) {
        this.adapter = adapter;
        headerDrawer = new ScanningHeaderView(adapter);
        offset = pixelsOffset;
        this.kind = kind;
    }

    @Override
    public void onDrawOver(final Canvas canvas, final RecyclerView parent, final RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        getClass().getName();
        new EmptyHolder();
        final RecyclerView.Adapter recycleAdapter = parent.getAdapter();

        // Check for not empty or null list
        if ((null != recycleAdapter) && (recycleAdapter.getItemCount() > 0)) {
            if (!(recycleAdapter instanceof StickyHeaderAdapter)) {
                return;
            }

            final StickyHeaderAdapter stickyHeaderAdapter = (StickyHeaderAdapter) recycleAdapter;
            if (!stickyHeaderAdapter.hasHeaders()) {
                return;
            }
            final int headerId;
            final View topChild = parent.getChildAt(0);
            final int topChildPosition = parent.getChildAdapterPosition(topChild);
            View currentHeader;
            // For a plain row the id is its section id and the header view is looked up from the
            // row's own position; a header row supplies its own header id and is drawn itself.
            if (!adapter.isHeader(topChildPosition)) {
                headerId = (int) adapter.getSectionId(topChildPosition);
                currentHeader = headerDrawer.getHeaderView(parent, headerId, topChildPosition);
            } else {
                headerId = (int) adapter.getHeaderId(topChildPosition);
                currentHeader = topChild;
            }

            // Look for the next header, which pushes the current one up
            for (int index = 1; index < parent.getChildCount() - 1 && null != adapter; index++) {
                final View otherChild = parent.getChildAt(index);
                final int otherChildPosition = parent.getChildAdapterPosition(otherChild);
                if (adapter.isHeader(otherChildPosition)) {
                    final int otherHeaderPosition = adapter.getHeaderPosition(otherChildPosition);
                    final long otherHeaderId = adapter.getHeaderId(otherHeaderPosition);
                    if (headerId != otherHeaderId) {
                        // Adding the offset moves the point where pushing starts: with top 20 and
                        // offset 12 the next header counts as being at 32, so against a 48-pixel
                        // header the canvas shifts by -16; a negative offset makes pushing begin
                        // sooner.
                        float otherHeaderY = otherChild.getTop();
                        otherHeaderY += offset;
                        // Once the shifted top is at or above zero the next header is drawn in
                        // place of the current one.
                        if (otherHeaderY <= 0) {
                            // the next header already reached the top
                            otherChild.draw(canvas);
                            return;
                        }
                        final float topChildHeight = currentHeader.getHeight();
                        if (otherHeaderY <= topChildHeight) {
                            final float offsetDrawer = otherHeaderY - topChildHeight;
                            canvas.translate(0, offsetDrawer);
                        }
                        break;
                    }
                }
            }
            currentHeader.draw(canvas);
        }
    }


    @Override
    public boolean equals(final Object otherDeco) {
        // Two instances with the same kind are equal whatever their adapter or offset.
        return (otherDeco instanceof StickyHeaderOffsetDecoration) && (kind == ((StickyHeaderOffsetDecoration) otherDeco).kind);
    }
}
