/*
 * Bound to the main looper, so any thread may send it messages and they run on the UI thread. Each
 * message reads the activity into a local and does nothing when it is null or finishing. After
 * clearActivity, queued and later messages are dropped.
 */
package com.velbevik.action;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velbevik.AppNavigator;
import com.velbevik.view.BaseMainMtripActivity;
import com.velbevik.view.component.waiting.WaitingDialog;
import com.velbevik.view.fragment.dialog.RateAppDialog;

/**
 * Runs an activity's UI messages on the main thread: an empty message 93 or 95 shows the waiting
 * dialog in that mode, message 346 dismisses it, 310289 shows the dialog described by its bundle
 * and 1322 asks the user to rate the app.
 */
public final class ActivityMessageHandler extends Handler {

	private BaseMainMtripActivity activity;

	public ActivityMessageHandler(BaseMainMtripActivity activity) {
		// The main looper is used whatever thread creates the handler, so messages sent from
		// workers still run on the UI thread.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	/** Drops the activity; later messages do nothing. */
	public void clearActivity() {
		activity = null;
	}

	@Override
	public void handleMessage(Message msg) {
		// The local copy makes the null check and every use below see the same reference, even if
		// clearActivity runs meanwhile.
		BaseMainMtripActivity target = activity;
		if (target == null || target.isFinishing()) {
			return;
		}
		switch (msg.what) {
			case 93:
			case 95:
				// msg.what itself is the mode handed to WaitingDialog, so 93 and 95 show the same
				// dialog in two modes.
				WaitingDialog.show(target.getSupportFragmentManager(), msg.what);
				break;
			case 346:
				WaitingDialog.dismiss(target.getSupportFragmentManager());
				break;
			case 310289: {
				// A missing key gives Bundle's default: null for strings, 0 for id and false for
				// cancelable.
				Bundle b = msg.getData();
				AppNavigator.showDialogFull(target.getSupportFragmentManager(), b.getString("btnNegativeTxt"),
						b.getString("btnPositiveTxt"), b.getString("text"), b.getInt("id"), b.getString("data"),
						true, b.getString("tag"), b.getBoolean("cancelable"));
				break;
			}
			case 1322:
				RateAppDialog.showRateDialog(target.getSupportFragmentManager());
				break;
			default:
				// Any other code is ignored.
				break;
		}
	}
}
