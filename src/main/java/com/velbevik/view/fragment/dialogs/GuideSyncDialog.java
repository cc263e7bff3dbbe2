/*
 * Waiting dialog for a guide import sync. Once its view exists, it sets loaded and asks
 * AutoSyncLauncher to start the import, passing the translation setting and the app name; progress
 * then arrives through the base class's broadcasts. When the base reports mode 122, handleAbort
 * notifies a parent that implements OnGuideUpdatedListener and then closes. Answering the cancel
 * prompt (code 560) through onNegative restarts the sync download and dismisses the dialog.
 */
package com.velbevik.view.fragment.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.dao.services.DownloadServiceStarter;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.fragment.dialog.BaseDialog;

import java.lang.ref.WeakReference;

public class GuideSyncDialog extends BaseWaitingTaskDialog implements BaseDialog.DialogListener {
	private boolean loaded = false;

	/**
	 * The handler is held by this private field and cleared in onDestroy. Because it keeps only a
	 * weak reference to the dialog, a queued message does not hold a destroyed dialog in memory.
	 */
	private SyncHandler handler = new SyncHandler(this);

	public static void showDialog(FragmentManager manager) {
		dismissTag(manager, GuideSyncDialog.class.toString());

		GuideSyncDialog dialog = new GuideSyncDialog();
		dialog.setArguments(new Bundle());
		dialog.show(manager, GuideSyncDialog.class.toString());
	}

	@Override
	public final void onPositive(int code, String data, Object object) {

	}

	@Override
	public final void onNegative(int code, String data, Object object) {
		if (code == 560) {
			DownloadServiceStarter.startSyncDownload(getContext(), true);
			dismiss();
		}
	}

	@Override
	public final void onDismissed(int code) {

	}

	@Override
	protected final void handleAbort() {
		AppUtils.debugLog();
		// A parent such as GuideUpdateSyncDialog, which implements this interface, reloads its
		// status here; a parent that does not implement it is not notified.
		if ((getParentFragment() instanceof GuideSyncDialog.OnGuideUpdatedListener)) {
			((GuideSyncDialog.OnGuideUpdatedListener) getParentFragment()).onGuideUpdated();
		}

		dismiss();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.loaded = true;
		refreshStatus();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.handler = null;
	}

	private void refreshStatus() {
		Context context = getContext();
		boolean isMultiLang = AppSettings.isCategoryPoiTranslated(context);

		AppSettings.getInstance(context);

		String appCode = AppSettings.getAppName();

		AutoSyncLauncher.startImportSync(context, isMultiLang, this.loaded, false, appCode);
	}


	private static final class SyncHandler extends Handler {

		private final WeakReference<GuideSyncDialog> ownerRef;

		public SyncHandler(GuideSyncDialog owner) {
			this.ownerRef = new WeakReference(owner);
		}

		@Override
		public final void handleMessage(Message message) {
			try {
				GuideSyncDialog owner = this.ownerRef.get();
				if ((owner != null) && (!owner.isActivityUnavailable())) {
					// Message 444 marks the dialog as loaded before refreshing; any other message
					// only refreshes. Nothing happens once the owner has been collected or
					// isActivityUnavailable reports true.
					if (message.what == 444) {
						owner.loaded = true;
						owner.refreshStatus();
						return;
					}
					owner.refreshStatus();
				}
			} catch (Exception e) {
				AppUtils.logThrowable(e, false);
			}
		}
	}

	public abstract interface OnGuideUpdatedListener {
		public abstract void onGuideUpdated();
	}
}
