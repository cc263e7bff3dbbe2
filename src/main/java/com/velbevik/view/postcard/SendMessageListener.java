/*
 * Send button of the message editor: it returns the EditText's text as the "mess" extra with
 * RESULT_OK and finishes, and PostCardJournalActivity.onActivityResult reads that extra for
 * request code 80.
 */
package com.velbevik.view.postcard;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

final class SendMessageListener implements View.OnClickListener {

	private final WriteYourMessageActivity activity;
	private final EditText messageView;
	public SendMessageListener( final WriteYourMessageActivity act, final EditText text )
	{
		activity	= act;
		messageView	= text;
	}
	@Override
	public final void onClick(final View v) {
		Intent result = new Intent();
		result.putExtra("mess", messageView.getText().toString());
		activity.setResult(Activity.RESULT_OK, result);
		activity.finish();
	}
}
