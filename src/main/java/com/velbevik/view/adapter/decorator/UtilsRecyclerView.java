/*
 * Configures RecyclerViews by setting a layout manager and adding item decorations for group
 * spacing, dividers or bottom padding, with gaps taken from dimension resources or from pixel
 * counts passed through AppUtils.scaleToDensity. addGroupSpacing chooses its gaps by a numeric
 * kind, and setupList combines it with a fixed-size list and a SpeedyLinearLayoutManager. The
 * nested layout manager reuses a single smooth scroller tuned to finish almost at once.
 */
package com.velbevik.view.adapter.decorator;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;
import com.velbevik.tools.AppUtils;

/**
 * Utility class for {@link RecyclerView} operations
 */
public final class UtilsRecyclerView {
    /**
     * Common list setup function that can be used on different context to
     * configure a {@link RecyclerView}
     *
     * @param recycler view to configure
     * @param context  valid context
     */
    public static void setupList(final RecyclerView recycler, final Context context, final boolean streamsOnly, final int kind) {
        // Fixed size is set first, then the speedy manager replaces any existing layout manager,
        // then the spacing decoration is added.
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new SpeedyLinearLayoutManager(context));
        addGroupSpacing(recycler, context.getResources(), streamsOnly, kind);
    }

    public static void addGroupSpacing(final RecyclerView recycler, final Resources resources, final boolean streamsOnly, final int kind) {
        int tmpOther = -1;
        int tmpLast = -1;
        // Kinds 1, 4 and any unlisted kind use scaleToDensity(1); kinds 2, 3 and 33 use the
        // dip_margin_left_nav dimension truncated to int. Only kind 33 sets a last-item gap of
        // scaleToDensity(65); elsewhere spacingLast stays -1 but is never read, because isLast
        // requires kind 33.
        if ((1 == kind) || (4 == kind)) {
            tmpOther = AppUtils.scaleToDensity(1, resources.getDisplayMetrics());
        } else if ((2 == kind) || (3 == kind)) {
            tmpOther = (int) resources.getDimension(R.dimen.dip_margin_left_nav);
        } else if (33 == kind) {
            tmpOther = (int) resources.getDimension(R.dimen.dip_margin_left_nav);
            tmpLast = AppUtils.scaleToDensity(65, resources.getDisplayMetrics());
        } else {
            tmpOther = AppUtils.scaleToDensity(1, resources.getDisplayMetrics());
        }
        final int spacing = tmpOther;
        final int spacingLast = tmpLast;

        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
                final int lastIndex = state.getItemCount() - 1;
                final int index = parent.getChildAdapterPosition(view);
                // With streamsOnly and a StickyHeaderAdapter, header rows keep no offsets.
                if (streamsOnly) {
                    final RecyclerView.Adapter adapter = parent.getAdapter();
                    if (adapter instanceof StickyHeaderAdapter) {
                        final StickyHeaderAdapter stickyHeaderAdapter = (StickyHeaderAdapter) adapter;
                        if (stickyHeaderAdapter.isHeader(index)) {
                            // headers get no offsets
                            return;
                        }
                    }
                }
                final boolean isLast = (33 == kind) && (index == lastIndex);
                outRect.bottom = isLast ? spacingLast : spacing;
                outRect.left = 0;
                outRect.right = 0;
                // Only the first item can get a top gap, and kinds 3, 4 and 33 never get it, so
                // those lists start flush with the top.
                if (0 == index) {
                    if ((3 != kind) && (4 != kind) && (33 != kind)) {
                        outRect.top = spacing;
                    }
                }
            }
        });
    }

    public static void addDividerDecoration(final RecyclerView recycler, final Context context) {
        recycler.setHasFixedSize(true);
        // Any existing layout manager is replaced by a vertical LinearLayoutManager.
        recycler.setLayoutManager(new LinearLayoutManager(context));
        final Resources resources = context.getResources();
        final int spacing = (int) resources.getDimension(R.dimen.dip_margin_left_nav);
        recycler.setBackgroundColor(Color.TRANSPARENT);
        // The divider line starts this far from the left, leaving room for row icons, while rows
        // are spaced by the dip_margin_left_nav dimension.
        final int startX = (int) resources.getDimension(R.dimen.icon_space_width_for_separtor); // space for icon
        final int lineColor = AppUtils.getColorValue(recycler.getContext(), R.color.light_light_gray);
        recycler.addItemDecoration(new DividerDecoration(lineColor, startX, spacing));
    }

    /**
     * Quick helper to add bottom spacing to a {@link RecyclerView}
     *
     * @param recycler view to configure
     */
    public static void addBottomSpacing(final RecyclerView recycler) {
        final Context context = recycler.getContext();
        // The last item gets scaleToDensity(70) below it and every other item gets the
        // dip_margin_left_nav dimension.
        final int lastItemBottom = AppUtils.scaleToDensity(70, context.getResources().getDisplayMetrics());
        final int itemBottom = (int) context.getResources().getDimension(R.dimen.dip_margin_left_nav);
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(final Rect rect, final View view, final RecyclerView parent, final RecyclerView.State state) {
                super.getItemOffsets(rect, view, parent, state);
                final int itemCount = state.getItemCount();
                final int index = parent.getChildAdapterPosition(view);
                // The count check keeps a view with no adapter position (-1) from being treated as
                // last when the list is empty.
                if ((itemCount > 0) && (index == itemCount - 1)) {
                    rect.bottom = lastItemBottom;
                    return;
                }
                rect.bottom = itemBottom;
            }
        });
    }

    /**
     * Layout manager whose smooth scroll runs very fast.
     */
    public static class SpeedyLinearLayoutManager extends LinearLayoutManager {
        /**
         * One scroller per manager, created in each constructor and reused for every smooth
         * scroll.
         */
        final LinearSmoothScroller scroller;

        public SpeedyLinearLayoutManager(final Context context) {
            super(context);
            scroller = createScroller(context);
        }

        /**
         * Create a scroller with a very low time per pixel
         *
         * @return configured {@link LinearSmoothScroller}
         */
        private LinearSmoothScroller createScroller(final Context context) {
            return new LinearSmoothScroller(context) {
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // LinearSmoothScroller reads this as milliseconds per pixel; at densityDpi 480
                    // it is about 2e-7 ms, so even a long scroll completes almost instantly.
                    return 0.0001f / displayMetrics.densityDpi;
                }

                @Override
                public PointF computeScrollVectorForPosition(final int targetPosition) {
                    return super.computeScrollVectorForPosition(targetPosition);
                }
            };
        }

        /**
         * Constructor signature used when the layout manager is declared in XML.
         */
        public SpeedyLinearLayoutManager(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            scroller = createScroller(context);
        }

        @Override
        public void smoothScrollToPosition(final RecyclerView recycler, final RecyclerView.State state, final int position) {
            // The shared scroller is retargeted and started; recycler and state are not used.
            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }
    }

}
