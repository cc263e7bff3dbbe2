/*
 * Handles the update button of GuideUpdateSyncDialog. With no connection it stops after showing
 * the error; otherwise it may restart a running download before the guide check.
 */
package com.velbevik.view.fragment.dialogs;

import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.MtripActions;
import com.velbevik.dao.services.DownloadManadgerCTIntentService;
import com.velbevik.dao.services.DownloadServiceStarter;
import com.velbevik.view.BaseMtripActivity;

/**
 * Starts an update check if a connection is available. checkNetworkOrShowError is given the message to
 * show when there is none.
 */
final class UpdateClickListener implements View.OnClickListener {


	private final GuideUpdateSyncDialog owner;

	public UpdateClickListener(GuideUpdateSyncDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		// The owner's activity must be the app's base activity type, or this cast throws.
		BaseMtripActivity activity = (BaseMtripActivity) this.owner.getActivity();
		if (activity.checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet)) {
			activity.getApplicationContext();
			// startSyncDownload is called with true only when a download is already running;
			// checkGuideUpdate follows in either case.
			if (DownloadManadgerCTIntentService.isDownloading(activity.getApplicationContext())) {
				DownloadServiceStarter.startSyncDownload(this.owner.getContext(), true);
			}
			MtripActions.checkGuideUpdate(this.owner);
		}
	}
}
