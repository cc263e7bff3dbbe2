package com.velbevik.view.adapter.decorator.header;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Source from which to supply header views.
 */
public interface HeaderViewSource {
    /**
     * Return a header view.
     *
     * @param recyclerView the {@link RecyclerView}
     * @param headerId     the header ID
     * @param position     the position of the header view in the list
     * @return the populated header view
     */
    View getHeaderView(RecyclerView recyclerView, int headerId, int position);
}
