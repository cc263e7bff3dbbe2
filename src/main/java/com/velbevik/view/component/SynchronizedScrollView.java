package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that lets you set an anchor view (called {@link #anchorView}) and a view that should be aligned along with it (called
 * {@link #synchronizedView}, in particular this view will be moved up and down to be on a line relative to {@link #anchorView} (i.e. both tops on
 * the same line, or both bottoms or...)
 */
public class SynchronizedScrollView extends ScrollView {

	/** The view whose top we will line up */
	protected View anchorView;
	/** The view that should be aligned to the anchorView -- has to be a descendant of this ScrollView */
	protected View synchronizedView;

	public SynchronizedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SynchronizedScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets the anchor view, whose top will be used to align the {@link #synchronizedView}.
	 * 
	 * @param anchorView
	 */
	public void setAnchorView(View anchorView) {
		this.anchorView = anchorView;
		// Aligns at once only if synchronizedView is already set; otherwise nothing moves until
		// both views are set.
		alignSynchronizedView();
	}

	/**
	 * If the {@link #anchorView} and {@link #synchronizedView} are set, move the {@link #synchronizedView} so that it lines up with
	 * {@link #anchorView} such that both tops are aligned.
	 */
	private void alignSynchronizedView() {
		if (anchorView != null && synchronizedView != null) {
			// offsetTopAndBottom shifts by a delta, so the delta is the difference of the tops;
			// e.g. anchor top 300 and synced top 120 move the synced view down 180.
			int offset = anchorView.getTop() - synchronizedView.getTop();
			synchronizedView.offsetTopAndBottom(offset);
		}
	}

	/**
	 * Sets the view that should be aligned with the {@link #anchorView}. This should be a descendant of this ScrollView.
	 * 
	 * @param synchronizedView
	 */
	public void setSynchronizedView(View synchronizedView) {
		this.synchronizedView = synchronizedView;
		alignSynchronizedView();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// A layout pass puts children back at their laid-out positions, so the offset is reapplied
		// after every layout.
		alignSynchronizedView();
	}

	/**
	 * When we scroll, the synchronizedView stays aligned with the top of the anchor view, and once the anchor view has scrolled above the visible
	 * area, the synchronizedView is pinned to the top of the visible area.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (anchorView != null && synchronizedView != null) {
			// Negative once the anchor's top has scrolled above the visible top; e.g. anchor top
			// 200 at scrollY 250 gives -50.
			int amountScrolledAway = anchorView.getTop() - getScrollY();
			// Delta that puts the synced view's top exactly at scrollY, the top edge of the
			// visible area.
			int amountToShiftSync = getScrollY() - synchronizedView.getTop();
			if (amountScrolledAway < 0) {
				synchronizedView.offsetTopAndBottom(amountToShiftSync);
			} else {
				alignSynchronizedView();
			}
		}
	}
}
