/*
 * ViewPager used as a banner strip. It offers a single-listener page change setter and jumps to a
 * position without animation. getCount reads the adapter and gives 0 when none is set.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Horizontal strip of banner pages, one page a row of its adapter.
 */
public class BannerGallery extends ViewPager {

    public BannerGallery(Context context) {
        super(context);
    }

    public BannerGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The one listener told of page changes. */
    public void setPageChangeListener(OnPageChangeListener listener) {
        // Earlier listeners are removed, so a null argument leaves none.
        clearOnPageChangeListeners();
        if (listener != null) {
            addOnPageChangeListener(listener);
        }
    }

    public void setSelection(int position) {
        setCurrentItem(position, false);
    }

    public int getCount() {
        return getAdapter() == null ? 0 : getAdapter().getCount();
    }
}
