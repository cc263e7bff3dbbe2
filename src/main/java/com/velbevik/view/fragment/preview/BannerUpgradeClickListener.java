/*
 * Handles a tap on the banner's upgrade button by asking the hosting activity to add this app to
 * the cart.
 */
package com.velbevik.view.fragment.preview;

import android.content.Context;
import android.view.View;

import com.velbevik.tools.AppSettings;
import com.velbevik.view.BaseMtripActivity;

/**
 * Click listener for banner upgrade to premium button.
 */
final class BannerUpgradeClickListener implements View.OnClickListener {
	
	private final View bannerView;
	
	private final BaseMtripActivity activity;

	public BannerUpgradeClickListener(View bannerView, BaseMtripActivity activity) {
		this.bannerView = bannerView;
		this.activity = activity;
	}
	
	@Override    
	public final void onClick(View view) {
		Context context = bannerView.getContext();		
		// The clicked view is ignored and the banner's context is used. Nothing happens when that
		// context or the activity is null, or when the activity is finishing.
		if (context != null && activity != null && !activity.isFinishing()) {
			// The returned instance is discarded; the call only has to run before the static
			// app-name lookup.
			AppSettings.getInstance(context);
			activity.addToCart(AppSettings.getAppNameFor(context), true);
		}
	}
}
