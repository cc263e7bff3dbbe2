/*
 * Adds list-view style helpers to RecyclerView. Visible positions are worked out from the attached
 * children's adapter positions, and the selection calls map onto scrolling. The empty view is
 * shown or hidden only when callers ask. The nested listener turns the summed vertical scroll into
 * a parallax offset for a header view.
 */
package com.velbevik.view.component.list;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.velbevik.view.component.ScrollViewParallaxAnim;

/**
 * RecyclerView with the list-view calls the screens use: visible positions, selection by
 * position, clearing the adapter and an empty view that the screens show and hide.
 */
public class StickyListHeadersRecyclerGridView extends RecyclerView {
	private View emptyView;

	public StickyListHeadersRecyclerGridView(Context context) {
		super(context);
	}

	public StickyListHeadersRecyclerGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersRecyclerGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void clearAdapter() {
		setAdapter(null);
	}

	/** Adapter position of the first row on screen, NO_POSITION when none is. */
	public int getFirstVisiblePosition() {
		int first = NO_POSITION;
		// Children need not be in adapter order, and a child being removed reports NO_POSITION, so
		// the loop keeps the smallest valid position.
		for (int i = 0; i < getChildCount(); i++) {
			int pos = getChildAdapterPosition(getChildAt(i));
			if (pos != NO_POSITION && (first == NO_POSITION || pos < first)) {
				first = pos;
			}
		}
		return first;
	}

	public int getLastVisiblePosition() {
		return lastPosition(false);
	}

	public int getLastCompletelyVisiblePosition() {
		return lastPosition(true);
	}

	private int lastPosition(boolean completely) {
		int last = NO_POSITION;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A child cut off at either edge is skipped: with a height of 1000, a child spanning
			// 950 to 1100 does not count.
			if (completely && (child.getTop() < 0 || child.getBottom() > getHeight())) {
				continue;
			}
			// NO_POSITION is -1, so children without a position never raise the result, and with
			// no qualifying child NO_POSITION is returned.
			last = Math.max(last, getChildAdapterPosition(child));
		}
		return last;
	}

	/** The scroll position to save: the first row on screen. */
	public int getCurrentPosition() {
		return getFirstVisiblePosition();
	}

	public void setSelection(int position) {
		scrollToPosition(position);
	}

	public void setSelectionNew(int position) {
		scrollToPosition(position);
	}

	/** Scrolls so that the row is at the top. */
	public void scrollToPositionAtTop(int position) {
		// An offset of 0 puts the row's top at the list's top; plain scrollToPosition, used for
		// other layout managers, only brings the row into view.
		if (getLayoutManager() instanceof LinearLayoutManager) {
			((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
		} else {
			scrollToPosition(position);
		}
	}

	public void setEmptyView(View view) {
		emptyView = view;
	}

	public void showEmptyView() {
		if (emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	public void hideEmptyView() {
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Moves the header view at half the list's scroll speed and reports the scroll offset to the
	 * listener.
	 */
	public static class ParallaxScrollListener extends RecyclerView.OnScrollListener {
		private final View parallaxView;
		private ScrollViewParallaxAnim.ScrollChangedListener listener;
		private int scrolled;

		public ParallaxScrollListener(View parallaxView) {
			this.parallaxView = parallaxView;
		}

		public ParallaxScrollListener setParallaxListener(ScrollViewParallaxAnim.ScrollChangedListener listener) {
			this.listener = listener;
			return this;
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// A running total of dy, clamped at 0: reports of +40 then -60 leave 0, not -20.
			scrolled = Math.max(0, scrolled + dy);
			if (parallaxView != null) {
				// Half speed: 200 px scrolled moves the header up 100 px.
				parallaxView.setTranslationY(-scrolled / 2f);
			}
			if (listener != null) {
				listener.onScrollChanged(scrolled);
			}
		}
	}
}
