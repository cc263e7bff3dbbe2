/*
 * Base for progress dialogs that follow a background task through local broadcasts. While the
 * fragment is resumed, one receiver listens on two actions and switches on the integer extra
 * fbMode. Depending on the mode, it dismisses the dialog, calls the subclass's handleAbort and
 * then dismisses, draws progress from a [max, current] double array, or hands data to the hosting
 * activity. The view supplies the bar, the percentage text and a cancel button that asks for
 * confirmation with code 560. Subclasses supply handleAbort and react to dialog results.
 */
package com.velbevik.view.fragment.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.dialog.BaseDialog;

public abstract class BaseWaitingTaskDialog extends BaseDialog implements BaseDialog.DialogListener {
	private ProgressBar progressBar;

	private TextView percentageText;

	private TextView speedText;

	private final IntentFilter primaryFilter =
			new IntentFilter("ba10.ar.gob.buenosaires.baturismo");

	private final IntentFilter secondaryFilter =
			new IntentFilter("ba1.ar.gob.buenosaires.baturismo");

	/**
	 * The receiver is registered in onResume and unregistered in onPause, so broadcasts sent while
	 * the dialog is paused are not seen. Any exception during handling is logged and swallowed,
	 * including a failed cast of the activity or a progress array shorter than two.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			new StringBuilder("starting dealing with BroadcastReceiver in BaseWaitingTaskDialog ")
					.append(intent.getIntExtra("fbMode", -1));
			AppUtils.debugLog();
			
			// Returns early when isActivityUnavailable reports true, before any mode can touch
			// views or the activity.
			if (isActivityUnavailable()) {
				return;
			}
			try {
				switch (intent.getIntExtra("fbMode", -1)) {
					case 121:
					case 125:
						AppUtils.debugLog();
						dismiss();
						break;
					case 122:
						BaseWaitingTaskDialog.this.handleAbort();
						dismiss();
						break;
					case 124:
						// progress values: [max, current]
						double[] values = intent.getDoubleArrayExtra("BRODCAST_INFO_INTENT");

						if (isActivityUnavailable()) {
							return;
						}
						if ((progressBar == null) || (percentageText == null) || (values == null)) {
							return;
						}
						progressBar.setMax((int) Math.round(values[0]));
						progressBar.setProgress((int) Math.round(values[1]));

						// The floor |max|/100 keeps a zero current value from reading 0%: [200, 0]
						// gives max(0, 2)/200*100 = 1%, while [200, 50] gives 25%. The cast
						// truncates toward zero.
						int percent = (int) (Math.max( values[1], Math.abs(values[0]/100.0))
								/ values[0] * 100);

						percentageText.setText(percent + "%");

						// A result of exactly zero percent hides both the bar and the text; any
						// other value shows them.
						if (percent == 0) {
							progressBar.setVisibility(View.GONE);
							percentageText.setVisibility(View.GONE);
						} else {
							progressBar.setVisibility(View.VISIBLE);
							percentageText.setVisibility(View.VISIBLE);
						}
						break;
					case 130:

						String data = intent.getStringExtra("BRODCAST_INFO_INTENT");
						((BaseMtripActivity) BaseWaitingTaskDialog.this.getActivity()).showSettingsDialog(data);

						break;
					case 131:

						((BaseMtripActivity) BaseWaitingTaskDialog.this.getActivity()).handleBroadcast(intent);

						break;
				}
			} catch (Exception e) {
				AppUtils.logThrowable(e, false);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mtrip_progress_dialog, container);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.percentageText = ((TextView)view.findViewById(R.id.primaryTitleTV));
		this.speedText = ((TextView)view.findViewById(R.id.speedTV));
		if (this.speedText != null) {
			this.speedText.setText("");
		}
		this.progressBar = ((ProgressBar) view.findViewById(R.id.main_bar));
		// The bar starts at 2 of 100 until the first progress broadcast replaces both the max and
		// the progress.
		progressBar.setMax(100);
		progressBar.setProgress(2);

		view.findViewById(R.id.cancelBtn).setOnClickListener(new CancelClickListener(this));
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.receiver);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver was already unregistered in onPause; clearing the view fields lets the null
		// checks in case 124 skip the work.
		this.receiver = null;
		this.progressBar = null;
		this.percentageText = null;
		this.speedText = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		LocalBroadcastManager.getInstance(getContext()).registerReceiver(this.receiver, this.primaryFilter);
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(this.receiver, this.secondaryFilter);
	}

	@Override
	public void onDismissed(int code) {

	}

	protected abstract void handleAbort();
}
