package com.velbevik.view.component;

import android.content.Context;
import android.support.v4.view.ViewPagerFixed;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Extend the ViewPagerFixed so that if we have a HorizontalScrollView whose content is wider than itself, we don't swipe the ViewPagerFixed. We
 * also automatically return false if any errors occur.
 */
public class ViewPagerHorizontalScroll extends ViewPagerFixed {

	public ViewPagerHorizontalScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewPagerHorizontalScroll(Context context) {
		super(context);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// For the pager itself (checkV false) the default is false unless the default check finds
		// a scrollable child.
		boolean horizontallyScrollableViewCanScroll = !checkV;
		try {
			if (!super.canScroll(v, checkV, dx, x, y)) {
				if (checkV) {
					if (v instanceof HorizontalScrollView) {
						HorizontalScrollView view = (HorizontalScrollView) v;
						// A HorizontalScrollView counts as scrollable only when its first child is
						// wider than itself, whatever the direction of dx; e.g. 800 px content in
						// a 360 px view keeps the swipe in the scroll view.
						horizontallyScrollableViewCanScroll = view.getChildAt(0).getWidth() > view.getWidth();
					}
				} else {
					return false;
				}
				return horizontallyScrollableViewCanScroll;
			} else {
				return true;
			}
		} catch (Exception e) {
			// Any exception, such as a scroll view with no child, reports nothing scrollable and
			// lets the pager swipe.
			return false;
		}
	}

}
