/*
 * Handles a tap on the footer's upgrade button by adding this app to the activity's cart, with no
 * guards around the activity.
 */
package com.velbevik.view.fragment.preview;

import android.content.Context;
import android.view.View;

import com.velbevik.tools.AppSettings;
import com.velbevik.view.BaseMtripActivity;

/**
 * Click listener for footer upgrade to premium button.
 */
final class FooterUpgradeClickListener implements View.OnClickListener {
	
	private final BaseMtripActivity activity;
	
	public FooterUpgradeClickListener(BaseMtripActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The application context is used for the settings lookup, not the clicked view's context.
		Context context = activity.getApplicationContext();
        AppSettings.getInstance(context);
		activity.addToCart(AppSettings.getAppNameFor(context), true);    
	}
}
