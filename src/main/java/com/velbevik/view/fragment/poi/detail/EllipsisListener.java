/*
 * Runs after layout to show the closed row only when the last line of closedView is ellipsized,
 * and in that case gives closedView an end margin. It then unregisters itself.
 */
package com.velbevik.view.fragment.poi.detail;

import android.text.Layout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import ar.gob.buenosaires.baturismo.R;

final class EllipsisListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final PoiDetailPageFragment fragment;
	
	EllipsisListener(PoiDetailPageFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onGlobalLayout()
	{
		if (fragment.isActivityGone()) {
			return;
		}
		
		Layout txtLayout = fragment.closedView.getLayout();
		if (txtLayout != null) {
			int lines = txtLayout.getLineCount();
			if (lines > 0) {
			    int ellipsisCount = txtLayout.getEllipsisCount(lines-1);  
			    boolean ellipsized = ellipsisCount > 0;
			    fragment.closedRow.setVisibility( ellipsized ? View.VISIBLE : View.GONE);
			    if (ellipsized) {
			    	final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)fragment.closedView.getLayoutParams();
			    	lp.setMarginEnd( (int)fragment.getResources().getDimension(R.dimen.md_default_margin));
			    }
			}
		}
		
		// This runs on any pass that finds the activity present, even one with no layout or zero
		// lines, so those cases never get a second check.
		fragment.closedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}

}
