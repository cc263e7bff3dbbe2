/*
 * Opens the saved-items view from the list button of GuideUpdateSyncDialog. The owner's activity
 * is cast to the app's base activity type, so any other host fails the cast.
 */
package com.velbevik.view.fragment.dialogs;

import android.view.View;

import com.velbevik.AppNavigator;
import com.velbevik.view.BaseMtripActivity;

final class ListSharedClickListener implements View.OnClickListener {

	private final GuideUpdateSyncDialog owner;

	public ListSharedClickListener(GuideUpdateSyncDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		AppNavigator.openSavedItems((BaseMtripActivity) this.owner.getActivity());
	}
}
