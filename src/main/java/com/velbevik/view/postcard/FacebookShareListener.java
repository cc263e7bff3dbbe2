/*
 * Click handler that starts the postcard image share when logIn with request code 20 reports
 * storage permission granted; onRequestPermissionsResult maps code 20 back to startImageShare.
 */
package com.velbevik.view.postcard;

import android.view.View;

final class FacebookShareListener implements View.OnClickListener {

	private final PostCardJournalActivity activity;
	public FacebookShareListener( PostCardJournalActivity act )
	{
		activity = act;
	}
	@Override
	public final void onClick(final View v) 
	{
		if ( activity.logIn(20) ) 
		{
			activity.startImageShare();
		} 
	}
}
