/*
 * Draws a one-pixel horizontal line under each visible row and reserves vertical space around
 * rows, using the color, left inset and spacing fixed at construction. onDrawOver paints the lines
 * after the children are drawn, while getItemOffsets gives every row a bottom gap and the first
 * row an extra top gap.
 */
package com.velbevik.view.adapter.decorator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Simple RecyclerView divider
 */
final class DividerDecoration extends RecyclerView.ItemDecoration {
    final int color;
    final int startX;
    final int spacing;

    DividerDecoration(final int color, final int startX, final int spacing) {
        super();
        this.color = color;
        this.startX = startX;
        this.spacing = spacing;
    }

    @Override
    public void onDrawOver(final Canvas canvas, final RecyclerView parent, final RecyclerView.State state) {
        final int itemCount = state.getItemCount();
        final int childCount = parent.getChildCount();

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(color);
        final int right = parent.getWidth();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final int index = parent.getChildAdapterPosition(child);
            // With no items every visible child gets a line; otherwise the last adapter item is
            // skipped, and the count check keeps a child with no adapter position (-1) from
            // matching itemCount - 1 when the count is zero.
            if ((itemCount <= 0) || (index != itemCount - 1)) {
                final int bottom = child.getBottom();
                // The line runs from startX to the parent's right edge and is one pixel tall from
                // the child's bottom, so it sits at the top of the bottom gap.
                canvas.drawRect(startX, bottom, right, bottom + 1.0f, paint);
            }
        }
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        final int index = parent.getChildAdapterPosition(view);
        // With spacing 16, item 0 gets top 16 and bottom 16 and later items get top 0 and bottom
        // 16, so neighbours end up 16 apart.
        if (0 == index) {
            outRect.top = spacing;
        } else {
            outRect.top = 0;
        }
        outRect.bottom = spacing;
        outRect.left = 0;
        outRect.right = 0;
    }
}
