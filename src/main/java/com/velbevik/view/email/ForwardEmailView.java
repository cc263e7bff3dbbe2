/*
 * A frame that inflates a layout with instructions for forwarding a confirmation email. It starts
 * hidden and becomes visible only once showEmailInstructions fills in the address to forward to
 * and the user's own address. Click listeners set on the frame are passed to the address text
 * instead. A static helper copies text to the system clipboard on a background task, disabling a
 * given view meanwhile and showing a toast when the copy succeeds.
 */
package com.velbevik.view.email;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMtripActivity;

public class ForwardEmailView extends FrameLayout {

	private TextView emailText;
	private TextView userEmailText;
	/**
	 * Every constructor calls this. The frame is hidden first so nothing shows until
	 * showEmailInstructions runs. The layout is inflated with no parent and then added as the
	 * frame's only child, and the instruction string's placeholder is filled with an empty string.
	 */
	private void initViews() {
		ForwardEmailView.this.setVisibility(View.GONE);
		View v = View.inflate(getContext(), R.layout.forward_email_layout, null);
		emailText = (TextView) v.findViewById(R.id.emailTV);
		((TextView) v.findViewById(R.id.forwardInsTv)).setText(getContext().getString(R.string.Forward_your_confirmation_email_to_STRING, ""));
		userEmailText =  (TextView) v.findViewById(R.id.userEmailTV);
		
		ForwardEmailView.this.addView(v);
	}
	public ForwardEmailView(Context context) {
		super(context);
		initViews();
	}

	public ForwardEmailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public ForwardEmailView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}
	
	/**
	 * Blank text returns at once without touching moreView. The clipboard service is fetched on
	 * the calling thread. onPreExecute disables moreView before the copy runs in doInBackground.
	 * moreView is enabled again only when the copy returned true and the activity is not
	 * finishing; otherwise it stays disabled.
	 */
	public static void copyToClipboard(final BaseMtripActivity activity, final String text, final View moreView) {
		if (CommonUtils.isBlank(text)) {
			return;
		}
		
		final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected Boolean doInBackground(Void... params) {
				return copyInBackground();
			}

			private Boolean copyInBackground() {
				try {
				ClipData clip = ClipData.newPlainText("text", text);
				clipboard.setPrimaryClip(clip);
				return true;
				}catch (Exception e){
					AppUtils.logThrowable(e, false);
					return false;
				}
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				moreView.setEnabled(false);
			}
			
			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				if (!activity.isFinishing() && success != null && success) {
			    	TravelGuideUtils.showNoticeToastResource(activity, R.string.Email_has_been_copied_to_your_clipboard);
					moreView.setEnabled(true);
				}
			}
		}.execute();
	}


	/**
	 * The listener goes to the address text, so only that text reacts to clicks and the frame
	 * itself never gets a listener.
	 */
	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		emailText.setOnClickListener(onClickListener);
	}

	/**
	 * findViewById searches the inflated child, so manualyBookLL must exist in the
	 * forward_email_layout layout or the next line throws. The frame is made visible only after
	 * both texts are set.
	 */
	public final void showEmailInstructions(String currentUserEmail, String uniqueEmail) {
		emailText.setText(uniqueEmail);
		userEmailText.setText(getContext().getString(R.string.Please_make_sure_to_send_it_from_STRING__and_that_the_booking_dates_fall_within_the_trip_dates, currentUserEmail));
		View manualyBookLL = findViewById(R.id.manualyBookLL);
		manualyBookLL.setVisibility(View.GONE);
		ForwardEmailView.this.setVisibility(View.VISIBLE);
	}
}
