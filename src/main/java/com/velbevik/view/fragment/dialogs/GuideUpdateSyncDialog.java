/*
 * Full-screen view for syncing the guide and sharing pending items. On view creation it wires the
 * back, update, share, detail and list buttons, embeds a single DownloadProgressViewFragment, and
 * starts a background load of the pending-suggestion count and the last-update text. A separate
 * task, run after activity creation, reveals the saved-items button only when posts are pending.
 * Coupon results (code 470139) go to validateCoupon with this dialog as the listener, and its
 * onConfirm reopens the splash screen. When a child sync reports completion, onGuideUpdated
 * reloads the status, shows a notice and forwards the event to the parent fragment or activity.
 */
package com.velbevik.view.fragment.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.ActionCallbacks;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.DownloadProgressViewFragment;
import com.velbevik.view.fragment.dialog.BaseDialog;

@SuppressLint("StaticFieldLeak")
public class GuideUpdateSyncDialog extends BaseDialog implements BaseDialog.DialogListener, GuideSyncDialog.OnGuideUpdatedListener, ActionCallbacks.ActionListener {
	private TextView lastUpdateText;
	private TextView itemCountText;
	private View shareButton;
	private View detailButton;
	private View listSharedButton;

	public static void showDialog(FragmentManager manager) {
		dismissTag(manager, GuideUpdateSyncDialog.class.toString());
		GuideUpdateSyncDialog dialog = new GuideUpdateSyncDialog();
		dialog.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
		dialog.setArguments(new Bundle());
		dialog.show(manager, GuideUpdateSyncDialog.class.toString());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AnalyticsLogger.logActivityView("Update sync");
		// The pending-post query runs off the main thread, and any exception yields false, so the
		// button stays hidden when the query fails.
		new AsyncTask() {

			@Override
			protected final Object doInBackground(Object[] params) {
				return this.fetchPendingUpdate();
			}

			private Boolean fetchPendingUpdate() {
				try {
					return TripDao.getInstance(GuideUpdateSyncDialog.this.getContext()).hasPendingPosts();
				} catch (Exception e) {
					AppUtils.logThrowable(e, false);
				}
				return false;
			}

			@Override
			protected final void onPostExecute(Object result) {
				super.onPostExecute(result);
				boolean hasPendingUpdate = false;

				if (result != null) {
					hasPendingUpdate = (Boolean) result;
				}

				// listSharedButton was set to GONE in onViewCreated, which runs before
				// onActivityCreated, so this step can only make it visible.
				if ((!GuideUpdateSyncDialog.this.isActivityUnavailable()) && (hasPendingUpdate)) {
					GuideUpdateSyncDialog.this.listSharedButton.setVisibility(View.VISIBLE);
				}
			}
		}.execute(new Void[0]);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.guide_update_sync_activity, container);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.backBtn).setOnClickListener(new DismissClickListener(this));

		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// Reuses a progress fragment that is already present under its class-name tag, so a second
		// one is not added to the container.
		Fragment current = manager.findFragmentByTag(DownloadProgressViewFragment.class.toString());
		if (current == null) {
			current = new DownloadProgressViewFragment();
		}

		// A fragment that is already added is shown rather than added again, because adding an
		// already-added fragment throws.
		if (!current.isAdded()) {
			transaction.add(R.id.dl_fragment_container, current, DownloadProgressViewFragment.class.toString());
		} else {
			transaction.show(current);
		}

		transaction.commit();

		view.findViewById(R.id.updateTB).setOnClickListener(new UpdateClickListener(this));

		this.lastUpdateText = ((TextView) view.findViewById(R.id.lastUpdateTV));
		this.itemCountText = ((TextView) view.findViewById(R.id.itemToBeShareTV));
		this.shareButton = view.findViewById(R.id.shareBtn);
		this.shareButton.setOnClickListener(new ShareClickListener(this));
		this.detailButton = view.findViewById(R.id.detailBtn);
		this.detailButton.setOnClickListener(new DetailClickListener(this));

		// This runs before listSharedButton is looked up, which is fine because the status load
		// never touches that button.
		loadSyncStatus();

		this.listSharedButton = view.findViewById(R.id.listSharedBtn);
		this.listSharedButton.setVisibility(View.GONE);
		this.listSharedButton.setOnClickListener(new ListSharedClickListener(this));

		view.findViewById(R.id.promoCodeTV).setVisibility(View.GONE);
	}

	/**
	 * Fetches [pending suggestion count, last-update text] off the main thread. If an exception
	 * occurs, it is logged and null is returned, which leaves the views unchanged.
	 */
	private void loadSyncStatus() {
		new AsyncTask<Void, Void, Object[]>() {
			@Override
			protected final Object[] doInBackground(Void... params) {
				return this.queryStatus();
			}

			@Override
			protected final void onPostExecute(Object[] result) {
				super.onPostExecute(result);
				Object[] table = result;
				// All four view fields are nulled in onDestroy, so a result that arrives after
				// destruction is dropped here.
				if ((!GuideUpdateSyncDialog.this.isActivityUnavailable()) && (GuideUpdateSyncDialog.this.itemCountText != null) && (GuideUpdateSyncDialog.this.detailButton != null) && (GuideUpdateSyncDialog.this.shareButton != null) && (GuideUpdateSyncDialog.this.lastUpdateText != null)) {
					if (table == null) {
						return;
					}
					// The count is parsed from its string form. A count of 3 shows "3" on a red
					// circle and enables the detail and share buttons; a count of 0 shows a green
					// circle and disables both.
					int itemCount = Integer.valueOf(table[0].toString());

					GuideUpdateSyncDialog.this.itemCountText.setText(String.format("%d", new Object[]{Integer.valueOf(itemCount)}));
					if (itemCount > 0) {
						GuideUpdateSyncDialog.this.itemCountText.setBackgroundResource(R.drawable._bkg_button_circle_red);
						GuideUpdateSyncDialog.this.detailButton.setEnabled(true);
						GuideUpdateSyncDialog.this.shareButton.setEnabled(true);
					} else {
						GuideUpdateSyncDialog.this.itemCountText.setBackgroundResource(R.drawable._bkg_button_circle_green);
						GuideUpdateSyncDialog.this.detailButton.setEnabled(false);
						GuideUpdateSyncDialog.this.shareButton.setEnabled(false);
					}

					// A null last-update value shows as empty text, but the label is made visible
					// either way.
					GuideUpdateSyncDialog.this.lastUpdateText.setText((table[1] != null ? table[1].toString() : ""));
					GuideUpdateSyncDialog.this.lastUpdateText.setVisibility(View.VISIBLE);
				}
			}

			private Object[] queryStatus() {
				try {
					return new Object[]{TripDao.getInstance(GuideUpdateSyncDialog.this.getContext()).countPendingSuggestions(), TravelGuideUtils.getLastUpdateText(TripDao.getInstance(GuideUpdateSyncDialog.this.getContext()))};
				} catch (Exception e) {
					AppUtils.logThrowable(e, false);
				}
				return null;
			}
		}.execute(new Void[0]);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		this.lastUpdateText = null;
		this.detailButton = null;
		this.itemCountText = null;
		this.lastUpdateText = null;
		this.shareButton = null;
		this.listSharedButton = null;
	}

	@Override
	public final void onPositive(int code, String data, Object object) {
	}

	@Override
	public final void onNegative(int code, String data, Object object) {
		// Code 470139 passes the result text to validateCoupon with this dialog as its
		// ActionListener.
		if (code == 470139) {
			AppHelper.validateCoupon((BaseMtripActivity) getActivity(), data, this);
		}
	}

	@Override
	public final void onDismissed(int code) {

	}

	@Override
	public final void onConfirm() {
		// ActionListener callback, which this dialog receives because it is the listener passed to
		// validateCoupon; it opens the splash screen for the hosting activity.
		AppNavigator.openSplashScreen((Activity) this.getActivity());
	}

	@Override
	public final void onGuideUpdated() {
		// Reloads the counts and the last-update text, shows the up-to-date notice, then forwards
		// the event: to the parent fragment if it listens, otherwise to the activity, never to
		// both.
		loadSyncStatus();
		TravelGuideUtils.showNoticeToastResource(getActivity(), R.string.Your_guide_is_up_to_date__);
		if ((getParentFragment() instanceof GuideSyncDialog.OnGuideUpdatedListener)) {
			((GuideSyncDialog.OnGuideUpdatedListener) getParentFragment()).onGuideUpdated();
		} else if ((getActivity() instanceof GuideSyncDialog.OnGuideUpdatedListener)) {
			((GuideSyncDialog.OnGuideUpdatedListener) getActivity()).onGuideUpdated();
		}
	}
}
