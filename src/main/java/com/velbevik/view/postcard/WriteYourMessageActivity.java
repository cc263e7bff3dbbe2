/*
 * Screen for writing the postcard message: it fills the EditText from the "previous_message_key"
 * extra, sets the heading from "title_key" when that is not blank, and wires the send button to
 * SendMessageListener, which returns the text and finishes.
 */
package com.velbevik.view.postcard;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;

public class WriteYourMessageActivity extends BaseMtripActivity {

	@Override
	public final void onBackAction() {
		finish();
	}
	@Override
	protected final void initServices(final Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		setContentView(R.layout.write_your_message_activity);
		EditText messageTF = (EditText) findViewById(R.id.messageET);
		Intent intent = getIntent();
		String message = intent.getStringExtra("previous_message_key");
		String title = intent.getStringExtra("title_key");
		if ( !CommonUtils.isBlank(title) )
			((TextView) findViewById(R.id.titleGuidePoiRateActivity)).setText(title);
		if (message != null) {
			messageTF.setText(message);
		}
		findViewById(R.id.sendBtn).setOnClickListener( new SendMessageListener(this, messageTF) );
	}
}
