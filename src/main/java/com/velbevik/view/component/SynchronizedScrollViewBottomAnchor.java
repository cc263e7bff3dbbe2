package com.velbevik.view.component;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class SynchronizedScrollViewBottomAnchor extends ScrollView {

	/**
	 * Receives empty message 1 when the synced view becomes pinned and 0 when it is released; null
	 * means no messages are sent.
	 */
	Handler syncHandler;
	
	/** The view whose bottom we will line up */
	private View anchorView;
	/** The view that should be aligned to the anchorView -- has to be a descendant of this ScrollView */
	private View synchronizedView;
	
	/** True if the synced view is on the top */
	private boolean syncOnTop;

	public SynchronizedScrollViewBottomAnchor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SynchronizedScrollViewBottomAnchor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets the anchor view, whose bottom will be used to align the {@link #synchronizedView}.
	 * 
	 * @param anchorView
	 */
	public void setAnchorView(View anchorView) {
		this.anchorView = anchorView;
		alignSynchronizedView();
	}

	/**
	 * If the {@link #anchorView} and {@link #synchronizedView} are set, move the {@link #synchronizedView} so that it lines up with
	 * {@link #anchorView} such that both bottoms are aligned.
	 */
	private void alignSynchronizedView() {
		if (anchorView != null && synchronizedView != null) {
			// e.g. anchor bottom 500 and synced bottom 450 move the synced view down 50.
			int offset = anchorView.getBottom() - synchronizedView.getBottom();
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
		// Layout restores laid-out positions, so the bottom alignment is reapplied after every
		// layout.
		alignSynchronizedView();
	}

	/**
	 * When we scroll past the synchronizedView, it is pinned to the top of the visible area (message 1 is sent to the handler); otherwise it is
	 * aligned with the bottom of the anchor view again (message 0 is sent to the handler when leaving the top).
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (anchorView != null && synchronizedView != null) {
			// Zero or positive once scrollY has reached the synced view's anchor-aligned top; it is
			// then pinned at scrollY.
			alignSynchronizedView();
			int amountToShiftSync = getScrollY() - synchronizedView.getTop();
			if (amountToShiftSync < 0) {
				// Message 0 goes out only on the change from pinned to unpinned, not on every
				// scroll.
				if(syncOnTop && syncHandler != null) {
					syncHandler.sendEmptyMessage(0);
				}
				syncOnTop = false;
				alignSynchronizedView();
			} else {
				synchronizedView.offsetTopAndBottom(amountToShiftSync);
				// syncOnTop only becomes true when a handler is set, so without a handler it stays
				// false and a handler set later gets message 1 on the next pinned scroll.
				if(!syncOnTop && syncHandler != null) {
					syncOnTop = true;
					syncHandler.sendEmptyMessage(1);
				}
			}
		}
	}
	
	public void setOnSyncViewOnTop(Handler syncHandler)
	{
		this.syncHandler = syncHandler;
	}
}
