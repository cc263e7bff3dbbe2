/*
 * Copies a contact item's text to the system clipboard as plain text on an AsyncTask. The target
 * view is disabled in onPreExecute, the copy runs in doInBackground, and onPostExecute re-enables
 * the view only when the copy returned true and the holder's owner has not lost its state. If the
 * copy throws, the exception is logged, the task returns false, and the view stays disabled.
 */
package com.velbevik.view.fragment.contact;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.AsyncTask;
import android.view.View;

import com.velbevik.tools.AppUtils;

final class CopyToClipboardTask extends AsyncTask {
	CopyToClipboardTask(ContactHelper.ClipboardHolder holder, ContactHelper.ClipboardItem item, ClipboardManager clipboardmanager, View view) {
		super();
		this.holder = holder;
		this.item = item;
		clipboard = clipboardmanager;
		this.view = view;
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		return copyText();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean copied = (Boolean)result;
		super.onPostExecute(copied);
		if(!holder.owner.isStateLost() && copied != null && copied.booleanValue())
			view.setEnabled(true);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		view.setEnabled(false);
	}

	private Boolean copyText() {
		try {
			ClipData clip = ClipData.newPlainText("text", item.text);
			clipboard.setPrimaryClip(clip);
			return Boolean.TRUE;
		} catch(Exception e) {
			AppUtils.logThrowable(e, false);
		}
		return Boolean.FALSE;
	}

	final ContactHelper.ClipboardHolder holder;
	final ContactHelper.ClipboardItem item;
	final ClipboardManager clipboard;
	final View view;
}
