package com.velbevik.view.adapter.decorator.header;

import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.adapter.decorator.StickyHeaderAdapter;

/**
 * Caches views based on their header ID. This requires a traversal of the dataset
 * until the first value of a header is found.
 */
public final class ScanningHeaderView implements HeaderViewSource {

    private final LongSparseArray<View> viewCache = new LongSparseArray<>();
    private final StickyHeaderAdapter adapter;

    public ScanningHeaderView(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public View getHeaderView(final RecyclerView parent, int headerId, int position) {
        // A hit on the requested ID returns at once, without scanning or binding.
        View header = viewCache.get(headerId);
        if (header != null)
            return header;

        int itemViewPosition = position;

        // Walk backwards in the list..
        while (!adapter.isHeader(itemViewPosition) && (itemViewPosition - 1) >= 0) {
            itemViewPosition--;
        }
        int firstItemPosition = itemViewPosition;

        // The ID is looked up again at the scanned position, because it can differ from the
        // requested ID.
        final long itemViewId = adapter.getHeaderId(firstItemPosition);
        View itemView = viewCache.get(itemViewId);

        if (itemView == null) {
            final RecyclerView.ViewHolder holder = adapter.createHeaderViewHolder(parent);
            itemView = holder.itemView;

            // Binds at the first section position found by the scan, not at the requested
            // position.
            adapter.bindHeaderViewHolder(holder, firstItemPosition);

            // If no layout params are set, set base LayoutParams
            if (itemView.getLayoutParams() == null)
                itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Create the layout params with a width of the RecyclerView and
            // a measure spec based off of the child size
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(),
                    itemView.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(),
                    itemView.getLayoutParams().height);

            // Measure the view and layout the new view
            itemView.measure(childWidth, childHeight);
            itemView.layout(0, 0, itemView.getMeasuredWidth(), itemView.getMeasuredHeight());

            // The view is cached under the scanned ID, so when that differs from the requested ID,
            // later calls miss and scan again.
            viewCache.put(itemViewId, itemView);
        }

        return itemView;
    }
}
