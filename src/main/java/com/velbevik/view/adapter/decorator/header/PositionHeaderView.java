package com.velbevik.view.adapter.decorator.header;

import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.adapter.decorator.StickyHeaderAdapter;

/**
 * Caches header views by header ID, binding each one at the given position.
 */
public final class PositionHeaderView implements HeaderViewSource {

    /**
     * Header views are created, bound and laid out once per header ID, then reused from this
     * cache.
     */
    private final StickyHeaderAdapter adapter;
    private final LongSparseArray<View> viewCache = new LongSparseArray<>();

    public PositionHeaderView(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public View getHeaderView(final RecyclerView parent, int headerId, final int position) {
        // If we haven't created a view for this ID, create one
        View header = viewCache.get(headerId);
        // Binding runs only on a cache miss, so a header ID keeps the content bound at the first
        // position requested for it.
        if (header == null) {
            final RecyclerView.ViewHolder holder = adapter.createHeaderViewHolder(parent);
            final View headerView = holder.itemView;

            // Bind the data using the provided bind function
            adapter.bindHeaderViewHolder(holder, position);

            // If no layout params are set, set base LayoutParams
            if (headerView.getLayoutParams() == null)
                headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Create the layout params with a width of the RecyclerView and
            // a measure spec based off of the child size
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            // Height is UNSPECIFIED so a WRAP_CONTENT header can measure to its natural height
            // rather than being capped by the list.
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

            // Parent padding is subtracted, so a 1080 px wide list with 16 px padding on each side
            // gives a 1048 px exact width for MATCH_PARENT.
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(),
                    headerView.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(),
                    headerView.getLayoutParams().height);

            // Measure the view and layout the new view
            headerView.measure(childWidth, childHeight);
            // The header is laid out at the origin because it is drawn by the decoration, not
            // attached as a child of the list.
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());

            // Cache this for future use
            viewCache.put(headerId, headerView);
            header = headerView;

        }

        return header;
    }
}
