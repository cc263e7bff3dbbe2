/*
 * Click handler for the postcard picture: when the activity's connection check passes it shows the
 * photo source dialog, whose flag is true only if the spot exists and has a non-blank picture.
 */
package com.velbevik.view.postcard;

import android.view.View;

import com.velbevik.tools.CommonUtils;
import com.velbevik.view.fragment.dialog.PhotoSourceDialog;

final class PictureClickListener implements View.OnClickListener {

	private final PostCardJournalActivity activity;
	public PictureClickListener( final PostCardJournalActivity act )
	{
		activity = act;
	}
	@Override
	public final void onClick(final View v) 
	{
		if (activity.checkConnection()) {
			PhotoSourceDialog.showDialog(activity.getSupportFragmentManager(), activity.spot != null && !CommonUtils.isBlank(activity.spot.picture) );
		}
	}
}
