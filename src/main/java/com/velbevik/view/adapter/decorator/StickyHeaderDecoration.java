/*
 * Draws the header of the section at the top of the list over the RecyclerView's children and
 * slides it upward as the next section's header arrives. onDrawOver only acts when the
 * RecyclerView's current adapter is a non-empty StickyHeaderAdapter that reports headers;
 * positions and header ids are then looked up through the adapter given to the constructor. When
 * the top row is not itself a header, the header view comes from a PositionHeaderView built over
 * that adapter.
 */
package com.velbevik.view.adapter.decorator;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velbevik.tools.EmptyHolder;
import com.velbevik.view.adapter.decorator.header.HeaderViewSource;
import com.velbevik.view.adapter.decorator.header.PositionHeaderView;

/**
 * Draws a sticky section header over a recyclerview populated with section items
 */
public final class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private final StickyHeaderAdapter adapter;
    private final HeaderViewSource headerDrawer;

    public StickyHeaderDecoration(final StickyHeaderAdapter adapter) {
        this.adapter = adapter;
        headerDrawer = new PositionHeaderView(adapter);
    }


    @Override
    public void onDrawOver(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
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
            // The first child is the topmost visible row; its section's header position and id
            // decide which header sticks.
            final View topChild = parent.getChildAt(0);
            final int topChildPosition = parent.getChildAdapterPosition(topChild);
            final int currentHeaderPosition = adapter.getHeaderPosition(topChildPosition);
            final int headerId = (int) adapter.getHeaderId(currentHeaderPosition);

            final View currentHeader;
            // A header row at the top is drawn as it is; otherwise a view for the section's header
            // is obtained by header id and header position.
            if (!adapter.isHeader(topChildPosition)) {
                currentHeader = headerDrawer.getHeaderView(parent, headerId, currentHeaderPosition);
            } else {
                currentHeader = topChild;
            }

            // Look for the next header, which pushes the current one up
            for (int index = 1; index < parent.getChildCount() - 1; index++) {
                final View otherChild = parent.getChildAt(index);
                final int otherChildPosition = parent.getChildAdapterPosition(otherChild);
                if (adapter.isHeader(otherChildPosition)) {
                    final int otherHeaderPosition = adapter.getHeaderPosition(otherChildPosition);
                    final long otherHeaderId = adapter.getHeaderId(otherHeaderPosition);

                    if (headerId != otherHeaderId) {
                        final int otherHeaderY = otherChild.getTop();

                        // Once the next header's top is at or above zero it has taken the top, so
                        // it is drawn and the current header is not.
                        if (otherHeaderY <= 0) {
                            // the next header already reached the top
                            otherChild.draw(c);
                            return;
                        }

                        final int topChildHeight = currentHeader.getHeight();
                        // When the next header's top falls within the current header's height the
                        // canvas shifts up by the overlap: top 30 and height 48 give an offset of
                        // -18, so the header's bottom meets the next header.
                        if (otherHeaderY <= topChildHeight) {
                            final float offset = otherHeaderY - topChildHeight;
                            c.translate(0, offset);
                        }
                        break;
                    }
                }
            }
            currentHeader.draw(c);
        }
    }

}
