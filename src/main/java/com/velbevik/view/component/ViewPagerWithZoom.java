/*
 * ViewPagerFixed that lets zoomable image views keep horizontal drags. canScroll returns true when
 * the view is an ImageViewTouch or PinchPdfImageView that can still scroll by dx, which leaves the
 * drag to that view.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.support.v4.view.ViewPagerFixed;
import android.util.AttributeSet;
import android.view.View;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ViewPagerWithZoom extends ViewPagerFixed {
    public ViewPagerWithZoom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(final View v, final boolean checkV, final int dx, final int x, final int y) {
        if (v instanceof ImageViewTouch) {
            ImageViewTouch itv = (ImageViewTouch) v;
            if (itv.canScroll(dx)) {
                return true;
            }
        }
        if (v instanceof PinchPdfImageView) {
            PinchPdfImageView itv = (PinchPdfImageView) v;
            if (itv.canScroll(dx)) {
                return true;
            }
        }
        // Any other view, or a zoom view that cannot move further by dx, falls back to the
        // inherited check.
        return super.canScroll(v, checkV, dx, x, y);
    }
}
