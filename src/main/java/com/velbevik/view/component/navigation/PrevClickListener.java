/*
 * Forwards a click on a previous view to the navigator's movePrevious.
 */
package com.velbevik.view.component.navigation;

import android.view.View;

final class PrevClickListener implements View.OnClickListener {

	private final PageNavigator nav;

	public PrevClickListener (final PageNavigator<?> nav){
		this.nav = nav;
	}

	@Override
	public final void onClick (final View view)  {
		nav.movePrevious ();
	}
}
