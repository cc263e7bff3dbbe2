/*
 * Bridges a click on the disabled augmented-reality button to GuideActivityFragment.checkAndOpenAr
 * for the held fragment and returns that method's result to the button.
 */
package com.velbevik.view.guide;

import com.velbevik.view.component.OnClickWhenDisableButton;

final class ArAvailabilityCondition implements OnClickWhenDisableButton.EnableChecker {
	private final GuideActivityFragment fragment;
	
	@Override
	public final boolean onDisabledClick() {
		return GuideActivityFragment.checkAndOpenAr(this.fragment);
	}
	
	public ArAvailabilityCondition(GuideActivityFragment fragment) {
		super();
		this.fragment = fragment;
	}

}
