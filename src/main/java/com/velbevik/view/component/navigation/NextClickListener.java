/*
 * Forwards a click on a next view to the navigator's moveNext.
 */
package com.velbevik.view.component.navigation;

import android.view.View;

final class NextClickListener implements View.OnClickListener {

	private final PageNavigator nav;

	public NextClickListener (final PageNavigator<?> nav)  {
		this.nav = nav;
	}

	@Override 
	public final void onClick (final View view)  {
		nav.moveNext ();
	}
}
