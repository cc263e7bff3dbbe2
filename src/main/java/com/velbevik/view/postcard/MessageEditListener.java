/*
 * Click handler that opens the message editor through AppNavigator.openWriteMessage, passing the
 * text now shown in the activity's messageView so editing starts from it.
 */
package com.velbevik.view.postcard;

import android.app.Activity;
import android.view.View;

import com.velbevik.AppNavigator;

final class MessageEditListener implements View.OnClickListener {

	private final PostCardJournalActivity activity;
	public MessageEditListener( PostCardJournalActivity act )
	{
		activity = act;
	}
	@Override
	public final void onClick(final View v) 
	{
		AppNavigator.openWriteMessage((Activity) activity, activity.messageView.getText().toString());
	}
}
