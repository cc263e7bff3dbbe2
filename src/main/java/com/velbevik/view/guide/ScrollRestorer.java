/*
 * Posted to the scroll view by onLoadFinished, so restoreScrollPosition runs on a later turn of
 * the UI thread, after the new adapter is set.
 */
package com.velbevik.view.guide;

final class ScrollRestorer implements Runnable {
	private final GuideActivityFragment fragment;
	
	@Override
	public final void run() {
		GuideActivityFragment.restoreScrollPosition(this.fragment);
	}
	
	public ScrollRestorer(GuideActivityFragment fragment) {
		super();
		this.fragment = fragment;
	}
}
