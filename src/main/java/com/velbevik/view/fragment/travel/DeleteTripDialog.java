/*
 * Shows a centered list dialog with two delete choices for the voyage whose id is stored under
 * "voyage_id" in the arguments. Choosing option 12 opens a confirmation with request code 955, and
 * a positive answer deletes the guide on the server first, then the local data and the trip only
 * if that call succeeds. Choosing option 22 skips both the confirmation and the server and deletes
 * only local data. Each path shows progress 95 while it works, hides it, notifies a DoneCallback
 * host where the trip was removed or the server call failed, and dismisses.
 */
package com.velbevik.view.fragment.travel;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.api.GuideApi;
import com.velbevik.http.HttpResult;
import com.velbevik.model.VoyageQueries;
import com.velbevik.dao.TripDao;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.ListDialogFragment;
import com.velbevik.view.fragment.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Presents options for removing a travel, which can include the data/guide
 * items or both the travel and data.
 */
public class DeleteTripDialog extends ListDialogFragment<DeleteTripDialog.DeleteOption> implements BaseDialog.DialogListener {

	/**
	 * Dismisses any dialog already shown under this class's tag, so repeated calls replace the
	 * dialog instead of stacking it; the id travels in the arguments bundle that every later step
	 * reads.
	 */
	public static void show(FragmentManager manager, int voyageId) {
		// Dismiss the previous one
		final String className = DeleteTripDialog.class.toString();
		BaseDialog.dismissTag(manager, className);

		// Show the new one
		DeleteTripDialog fragment = new DeleteTripDialog();
		Bundle arguments = new Bundle();
		arguments.putInt("voyage_id", voyageId);
		fragment.setArguments(arguments);

		fragment.show(manager, className);
	}

	@Override
	public final void onNegative(int requestCode, String tag, Object data) {
		// Nothing.
	}

	@Override
	public final void onPositive(int requestCode, String tag, Object data) {
		// 955 is the request code given to showDialogFull when the full-delete row is clicked, so
		// only that confirmation reaches deleteTrip(true); other positive answers are ignored.
		if (requestCode == 955)
			deleteTrip(true);
	}

	/**
	 * Deletes the trip data, first removing the trip on the server when requested.
	 */
	private void deleteTrip(boolean promptDelete) {
		// false comes only from the data-only row: no server call is made, and deleteVoyage(false)
		// keeps the trip itself.
		if (!promptDelete) {
			// Just delete it
			deleteVoyage(false);
		}
		else {
			new AsyncTask() {

				@Override
				protected final Object doInBackground(Object[] params) {
					// Runs off the main thread; the id comes from the arguments set in show, and
					// Bundle.getInt yields 0 if the key is absent.
					return GuideApi.deleteGuide(getContext(), getArguments().getInt("voyage_id"));
				}

				@Override
				protected final void onPostExecute(Object result) {
					HttpResult hr = (HttpResult) result;
					super.onPostExecute(hr);

					if (!isUnavailable()) {
						// A null result and a non-success result both count as failure; on success
						// deleteVoyage(true) takes over the progress, callback and dismissal.
						if (hr != null && hr.isSuccess()) {
							// Reset data and show items
							deleteVoyage(true);
						}
						else {
							// On failure the callback still fires, with the parent fragment taking
							// precedence over the activity, before the progress is hidden, an
							// error is shown and the dialog closes.
							if (getParentFragment() instanceof DoneCallback)
								((DoneCallback) getParentFragment()).onDone();
							else if (getActivity() instanceof DoneCallback)
								((DoneCallback) getActivity()).onDone();

							((BaseMtripActivity) getActivity()).hideProgress(95);
							((BaseMtripActivity) getActivity()).showMessage(R.string.Cannot_delete_your_trip___Please_try_again);
							dismiss();
						}
					}
				}

				@Override
				protected final void onPreExecute() {
					// Runs on the main thread before doInBackground, so progress shows before the
					// network call; the cast requires the host activity to be a BaseMtripActivity.
					super.onPreExecute();
					((BaseMtripActivity) getActivity()).showProgress(95);
				}
			}.execute(new Void[0]);
		}
	}

	/**
	 * Deletes data related to the specified voyage.
	 *
	 * @param andTrip Tue to also delete the travel itself.
	 */
	private void deleteVoyage(boolean andTrip) {
		new AsyncTask() {

			@Override
			protected final Object doInBackground(Object[] params) {
				// The andTrip flag is forwarded so that the query also removes the travel itself
				// when it is true.
				return VoyageQueries.deleteVoyageData(
						getArguments().getInt("voyage_id"),
						andTrip,
						TripDao.getInstance(getContext()));
			}

			@Override
			protected final void onPostExecute(Object result) {
				super.onPostExecute((Boolean) result);

				if (!isUnavailable()) {
					// Only a full deletion notifies DoneCallback; a data-only delete leaves the
					// host un-notified.
					if (andTrip) {
						if (getParentFragment() instanceof DoneCallback)
							((DoneCallback) getParentFragment()).onDone();
						else if (getActivity() instanceof DoneCallback)
							((DoneCallback) getActivity()).onDone();
					}

					((BaseMtripActivity) getActivity()).hideProgress(95);
					// Shows the Done notice and dismisses after every run while the dialog is
					// still available, whatever the value of andTrip.
					TravelGuideUtils.showNoticeToastResource((BaseMtripActivity) getActivity(), R.string.Done);
					dismiss();
				}
			}

			@Override
			protected final void onPreExecute() {
				super.onPreExecute();
				((BaseMtripActivity) getActivity()).showProgress(95);
			}
		}.execute(new Void[0]);
	}

	@Override
	public final boolean canRegisterReceiver() {
		return false;
	}

	// List items.
	@Override
	public final ArrayList<DeleteOption> loadItems() {
		ArrayList<DeleteOption> result = new ArrayList<>();
		// Action id 12 marks the full delete and 22 the data-only delete; the adapter and the
		// holder branch on these two values for styling and clicks.
		result.add(new DeleteOption(12, getString(R.string.Delete)));
		result.add(new DeleteOption(22, getString(R.string.Delete_guides_and_maps)));
		return result;
	}

	@Override
	public final void onDismissed(int requestCode) {}

	protected final int getDialogType() {
		return 4;
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.recycler_view_dialog_center;
	}

	@Override
	protected final RecyclerView.Adapter createAdapter(ArrayList items) {
		return new TripItemAdapter(items);
	}

	// ==============================================================================
	// ==============================================================================

	/**
	 * Carries a delete option and label.
	 */
	public static final class DeleteOption {
		/**
		 * 12 or 22 in this dialog; any other value is styled as non-destructive and does nothing
		 * when clicked.
		 */
		int actionId;
		String label;

		public DeleteOption(int actionId, String label) {
			this.actionId = actionId;
			this.label = label;
		}
	}

	// ==============================================================================
	// ==============================================================================

	protected final class TripItemAdapter
			extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private final List<DeleteOption> items;
		private final int textColor;

		private TripItemAdapter(List<DeleteOption> items) {
			this.items = items;
			// Read once per adapter and applied to every label except the destructive one.
			textColor = AppUtils.getColorValue(getContext(), R.color.darkGreyColor);
		}

		// Create views.
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = ((LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.item_list_icon_text_row, parent, false);

			// Update destructive items
			if (viewType == 12)
				itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection_destructive);

			return new ItemViewHolder(itemView);
		}

		// Bind views.
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			ItemViewHolder h = (ItemViewHolder) holder;
			DeleteOption option = getItem(position);
			// getItem returns null for a position at or past the end of the list; the holder is
			// then left as it was.
			if (option != null) {
				h.itemType = option.actionId;
				h.label.setText(option.label);

				// Update special items
				if (h.itemType == 12)
					h.label.setTextColor(-1);
				else
					h.label.setTextColor(textColor);
			}
		}

		@Override
		public final int getItemViewType(final int position) {
			// Any action id other than 12 maps to view type 22, the plain row.
			if (getItem(position).actionId == 12)
				return 12;
			else
				return 22;
		}

		@Override
		public final int getItemCount() {
			return items != null ? items.size() : 0;
		}

		// Helpers
		// ===============================================================================

		private DeleteOption getItem(int position) {
			return items != null && position < items.size() ? items.get(position) : null;
		}

		// ===============================================================================
		// ===============================================================================

		private final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			public int itemType;
			public TextView label;

			public ItemViewHolder(View itemView) {
				super(itemView);
				// The holder is its own click listener; itemType, set in onBindViewHolder, decides
				// which action runs.
				itemView.setOnClickListener(this);

				// The shared row layout includes an icon, which is hidden so that only the
				// centered label shows.
				itemView.findViewById(R.id.iconITV).setVisibility(View.GONE);

				label = (TextView) itemView.findViewById(R.id.itemBtn1);
				label.setGravity(Gravity.CENTER);
			}

			@Override
			public final void onClick(View view) {
				if (itemType == 12) {
					AnalyticsLogger.logActivityView("Delete-travel");
					// Asks for confirmation through the child fragment manager with request code
					// 955; onPositive matches that code to start the server deletion.
					AppNavigator.showDialogFull(getChildFragmentManager(),
							getString(R.string.Delete),
							getString(R.string.Cancel),
							getString(R.string.Do_you_want_to_remove_this_trip__),
							955,
							null,
							true,
							"loading",
							true);
				}
				else if (itemType == 22) {
					AnalyticsLogger.logActivityView("Delete-travel-data");
					// Skips confirmation and the server: deleteTrip(false) goes straight to
					// deleteVoyage(false).
					deleteTrip(false);
				}
			}
		}

	}

	// ===============================================================================
	// ===============================================================================

	/**
	 * Interface able to be notified after the dialog completes an action.
	 */
	public interface DoneCallback {

		/**
		 * Called after the trip is removed or the server deletion fails, but never after a
		 * data-only delete.
		 */
		void onDone();

	}

}
