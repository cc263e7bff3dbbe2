package com.velbevik.view.fragment.dialog;

import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.OnClickWhenDisableButton;

/**
 * Simple listener to check if an "Current Location" button must be enabled or not
 */
final class ButtonEnableListener implements OnClickWhenDisableButton.EnableChecker {
	/**
	 * The dialog that will check the location
	 */
	private final StartingPointDialog owner;

	/**
	 * Builds a {@code ButtonEnableListener} for the given owner
	 *
	 * @param pOwner the dialog that will check the location
	 */
	public ButtonEnableListener(final StartingPointDialog pOwner) {
		owner = pOwner;
	}

	@Override
	public final boolean onDisabledClick() {
		// Disabled first so the button stays off when location is available and the method returns
		// true.
		owner.currentLocationButton.setEnabled(false);
		// Returns true when isLocationAvailable reports true; otherwise the button is re-enabled
		// and false is returned.
		if (((BaseMtripActivity) owner.getActivity()).isLocationAvailable(owner.location)) {
			return true;
		}
		else {
			owner.currentLocationButton.setEnabled(true);
			return false;
		}
	}
}
