/*
 * Cancel-button handler for waiting dialogs. It shows a confirmation in the owner's child fragment
 * manager with result code 560, which GuideSyncDialog handles in onNegative by restarting the sync
 * download and dismissing.
 */
package com.velbevik.view.fragment.dialogs;

import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;

final class CancelClickListener implements View.OnClickListener {

	private final BaseWaitingTaskDialog owner;

	public CancelClickListener(BaseWaitingTaskDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		AppNavigator.showDialogWithTitle(this.owner.getChildFragmentManager()
				, this.owner.getString(R.string.Cancel)
				, this.owner.getString(R.string.OK)
				, this.owner.getString(R.string.This_one_time_download_is_required_to_run_the_guide___Are_you_sure_you_want_to_abort_the_download__), 560, null);
	}
}
