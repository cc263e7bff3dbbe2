/*
 * Forwards a click on the pager's back button to the owning PoiCouponPagerFragment, which
 * dismisses its dialog parent or goes back.
 */
package com.velbevik.view.fragment.poi.detail;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

	private final PoiCouponPagerFragment fragment;

	public BackClickListener(PoiCouponPagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
	    fragment.closeFragment();
    }
}
