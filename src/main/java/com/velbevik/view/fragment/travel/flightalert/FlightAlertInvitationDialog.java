/*
 * Shows a full-screen dialog that lists flight alerts, lets the user attach email invitees to each
 * alert, and sends them all in one request. A loader passes a list holding one new FlightAlert to
 * VoyageQueries.addFlightDestinations and hands the returned list to InvitationAdapter, whose rows
 * each hold a nested PersonAdapter of invitees. Contacts arrive through onContactSaved, either
 * directly from the form listener or from onActivityResult using the row remembered in pendingRow
 * by onChoiceSelected. The shared editing flag shows delete buttons, hides the back and send
 * buttons and blocks sending; the send button posts the adapter's JSON through GuideApi and
 * dismisses the dialog on success.
 */
package com.velbevik.view.fragment.travel.flightalert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.AppPaths;
import com.velbevik.action.VoyageImporter;
import com.velbevik.http.HttpResult;
import com.velbevik.api.GuideApi;
import com.velbevik.dao.TripDao;
import com.velbevik.model.VoyageQueries;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.FontManager;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.adapter.decorator.UtilsRecyclerView;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.travel.contacts.ContactChoiceDialog;
import com.velbevik.view.fragment.travel.contacts.ContactFormDialog;
import com.velbevik.view.fragment.travel.contacts.ContactsDialog;
import com.velbevik.view.fragment.travel.flightalert2.FlightAlert;
import com.velbevik.view.fragment.travel.flightalert2.FlightInvitee;
import com.velbevik.view.fragment.travel.flightalert2.InviteeDiffCallback;
import com.velbevik.view.fragment.travel.flightalert2.ItemDiffCallback;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the callback for its own loader and as the listener of the contact choice and contact
 * form dialogs, whose results arrive in onChoiceSelected and onContactSaved.
 */
public class FlightAlertInvitationDialog extends BaseDialog implements LoaderManager.LoaderCallbacks<ArrayList<FlightAlert>>,
														ContactChoiceDialog.ChoiceListener, ContactFormDialog.FormListener {

	/**
	 * Built in onCreate and used by every row bind to format departure times; cleared in
	 * onDestroy.
	 */
	private DateFormat dateFormat;
	private DateFormat timeFormat;

	private InvitationAdapter invitationAdapter;
	private WaitingButton waitingButton;

	/**
	 * Package-private so EditClickListener can read it; canStart, the back key handler and the
	 * person rows also check it.
	 */
	boolean editing;
	private TextView editButton;
	private View backButton;
	private StickyListHeadersRecyclerGridView recyclerView;
	/**
	 * Alert row waiting for a contact from ContactsDialog; -1 means none, and onContactSaved
	 * ignores negative rows, so a result with no pending row adds nothing.
	 */
	private int pendingRow = -1;

	/**
	 * Returns early once detached; the edit button is shown only when at least one alert came
	 * back, so a null or empty list hides it.
	 */
	@Override
	public void onLoadFinished(Loader<ArrayList<FlightAlert>> loader, ArrayList<FlightAlert> alerts) {
		if(isDetachedFromActivity()) {
			return;
		}
		if (invitationAdapter != null) {
			invitationAdapter.replaceInvitations(alerts);
		}
		if (editButton != null) {
			editButton.setVisibility(alerts != null && alerts.size() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * A hosting activity that implements this is told after a successful send, before the toast
	 * and dismiss.
	 */
	public interface OnDoneListener {
		void onDone();
	}

	/**
	 * Dismisses any dialog already shown under the class-name tag first, so repeated calls leave
	 * one instance on screen; the arguments bundle is empty.
	 */
	public static void show(FragmentManager fm) {
		String tag = FlightAlertInvitationDialog.class.toString();

		dismissTag(fm, tag);

		FlightAlertInvitationDialog dialog = new FlightAlertInvitationDialog();
		dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);

		Bundle args = new Bundle();
		dialog.setArguments(args);

		dialog.show(fm, tag);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Month-day format from AppUtils plus the system short time format, combined in bind as
		// "date, time".
		dateFormat = AppUtils.getMonthDayFormat(getContext());
		timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AnalyticsLogger.logActivityView("Geofence setting");

		// Runs after onViewCreated, so the buttons it touches exist; true skips the adapter
		// refresh, since the list is still empty.
		setEditing(false, true);

		// Loader id 1 must match the id destroyed in onDestroy.
		getLoaderManager().initLoader(1, null, this);
	}

	/**
	 * active=true enters edit mode: the back button becomes INVISIBLE (keeping its space) and the
	 * send button is removed; false restores both and the edit icon. When set is false the adapter
	 * is refreshed so rows are bound again and can pick up the new editing value.
	 */
	void setEditing(boolean active, boolean set) {
		if(active) {
			editButton.setText("T");
			backButton.setVisibility(View.INVISIBLE);
			waitingButton.setVisibility(View.GONE);
		} else {
			waitingButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.VISIBLE);
			editButton.setText(getString(R.string.edit_icon));
		}
		this.editing = active;
		if(!set) {
			if(invitationAdapter != null) {
				invitationAdapter.refreshAll();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Same id as initLoader, so the background load is released with the dialog.
		getLoaderManager().destroyLoader(1);


		// After this the views and adapter are null; the loader callbacks and handleResult check
		// them for null before use.
		waitingButton = null;
		if (recyclerView != null) {
			recyclerView = null;
		}
		dateFormat = null;
		timeFormat = null;
		invitationAdapter = null;
		editButton = null;
		backButton = null;
	}

	@Override
	@SuppressLint("StaticFieldLeak")
	public Loader<ArrayList<FlightAlert>> onCreateLoader(int id, Bundle args) {
		return new AsyncTaskLoader<ArrayList<FlightAlert>>(getActivity()) {
			// No cached result is kept, so forceLoad runs a fresh background load each time the
			// loader starts.
			@Override
			protected void onStartLoading() {
				super.onStartLoading();
				forceLoad();
			}

			@Override
			public ArrayList<FlightAlert> loadInBackground() {
				ArrayList<FlightAlert> alerts = new ArrayList<>();
				FlightAlert alert = new FlightAlert();
				alerts.add(alert);
				// Uses the outer dialog's context for the trip DAO; the returned list replaces the
				// adapter's list in onLoadFinished.
				return VoyageQueries.addFlightDestinations(alerts, TripDao.getInstance(FlightAlertInvitationDialog.this.getContext()));
			}
		};
	}

	/**
	 * On reset the adapter is cleared by diffing against an empty list, unless the dialog is
	 * already detached.
	 */
	@Override
	public void onLoaderReset(Loader<ArrayList<FlightAlert>> loader) {
		if(isDetachedFromActivity()) {
			return;
		}

		if (invitationAdapter != null) {
			invitationAdapter.replaceInvitations(new ArrayList<FlightAlert>());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request 23 with RESULT_OK is handled: the intent becomes a FlightInvitee added to
		// the pending row, then pendingRow is reset so a later result cannot reuse it.
		if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
			onContactSaved(pendingRow, new FlightInvitee(data, getActivity()));

			pendingRow = -1;
		}
	}

	/**
	 * Drops the contact silently when the adapter is gone, the row is negative, the invitee is
	 * null or AppUtils rejects the email.
	 */
	@Override
	public void onContactSaved(int row, FlightInvitee invitee) {
		if (invitationAdapter != null) {
			if (row >= 0 && invitee != null) {
				if(AppUtils.isValidEmail(invitee.email)) {
					invitationAdapter.addPerson(row, invitee);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.flight_alert_invitation_dialog, container);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		backButton = view.findViewById(R.id.backBtn);
		backButton.setOnClickListener(new BackClickListener(this));

		editButton = (TextView) view.findViewById(R.id.editBtnTV);
		// Hidden until onLoadFinished receives a non-empty list.
		editButton.setVisibility(View.GONE);
		editButton.setOnClickListener(new EditClickListener(this));

		recyclerView = (StickyListHeadersRecyclerGridView) view.findViewById(R.id.recyclerViewList);
		invitationAdapter = new InvitationAdapter(new ArrayList<FlightAlert>());
		recyclerView.setAdapter(invitationAdapter);
		UtilsRecyclerView.setupList(recyclerView, getContext(), false, 2);

		waitingButton = (WaitingButton) view.findViewById(R.id.waitingValidationBtn);
		waitingButton.setAutoEndLoading(false);
		// canStart refuses while editing and otherwise defers to the activity's online check;
		// onBeforeTask disables the list, which handleResult re-enables.
		waitingButton.setWaitingTask(new WaitingButton.WaitingTask() {
			@Override
			public boolean canStart() {
				if(editing) {
					return false;
				} else {
					return ((BaseMtripActivity) getActivity()).isOnline(R.string.You_are_not_connected_to_the_Internet);
				}
			}

			@Override
			public void onBeforeTask() {
				recyclerView.setEnabled(false);
			}

			@Override
			public Object computeResult() {
				return sendAlerts();
			}

			@Override
			public boolean isSuccessful(Object result) {
				// The cast matches sendAlerts, which returns an HttpResult<String> or null.
				return handleResult((HttpResult<String>) result);
			}

			// Posts the adapter's JSON through GuideApi.shareFlightAlerts, then calls
			// VoyageImporter.syncVoyageById with -1 before returning the HTTP result; a missing
			// adapter or any exception yields null, which handleResult treats as a failure.
			private HttpResult<String> sendAlerts() {
				getClass().getName();
				new EmptyHolder();
				try {
					InvitationAdapter adapter = (InvitationAdapter) recyclerView.getAdapter();
					if(adapter != null) {
						TripDao.getInstance(getContext());
						AppState.isFeatureEnabled();
						HttpResult<String> result = GuideApi.shareFlightAlerts(getContext(), adapter.toJson());
						VoyageImporter.syncVoyageById(-1, (BaseMtripActivity) getActivity());
						return result;
					}
				} catch (Exception e) {
					AppUtils.logThrowable(e, false);
				}
				return null;
			}

			// Returns false on every path; on success it notifies an OnDoneListener host, shows
			// the Done toast and dismisses the dialog itself.
			private boolean handleResult(HttpResult<String> result) {
				if(isDetachedFromActivity()) {
					return false;
				}

				try {
					if (result != null && result.isSuccess()) {
						if(getActivity() instanceof OnDoneListener) {
							((OnDoneListener) getActivity()).onDone();
						}
						TravelGuideUtils.showNoticeToast(getActivity(), getString(R.string.Done));
						dismiss();
					} else if (result != null && !CommonUtils.isBlank(result.body)) {
						TravelGuideUtils.showMessageToastText(getActivity(), result.body);
					} else if (((BaseMtripActivity)getActivity()).isOnline(R.string.You_are_not_connected_to_the_Internet)) {
                        TravelGuideUtils.showMessageToast(getActivity(), R.string.An_error_has_occured__please_try_later);
					}
				} catch (Exception e) {
					AppUtils.logThrowable(e, false);
				} finally {
					// Re-enables the list in all cases unless the dialog was detached or onDestroy
					// already cleared recyclerView.
					if (recyclerView != null && !isDetachedFromActivity()) {
						recyclerView.setEnabled(true);
					}
				}

				return false;
			}
		});
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// While editing, the back key leaves edit mode and refreshes the rows instead of closing
		// the dialog.
		Dialog dialog = new Dialog(getActivity(), getTheme()) {
			@Override
			public void onBackPressed() {
				if(editing) {
					setEditing(false, false);
				} else {
					super.onBackPressed();
				}
			}
		};
		dialog.setCancelable(true);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // règle le fond noir
		dialog.setCanceledOnTouchOutside(true); // fermeture possible en cliquant en dehors

		return dialog;
	}

	/**
	 * Holds the alert rows; edits build a new list with FlightAlert.copyFlightAlerts and pass it
	 * to replaceInvitations, so the diff compares the previous list with the edited one. Row ids
	 * and view types come from each alert's transportId.
	 */
	private final class InvitationAdapter extends RecyclerView.Adapter {

		private ArrayList<FlightAlert> invitations;

		private InvitationAdapter(ArrayList<FlightAlert> invitations) {
			this.invitations = invitations;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RecyclerView.ViewHolder holder;
			// an alert with id -40042523 is shown as the footer row
			if(viewType == -40042523) {
				holder = new RecyclerView.ViewHolder(inflater.inflate(R.layout.flight_alert_invitation_top_footer_items, parent, false)) {};
			} else {
				holder = new InvitationViewHolder(inflater.inflate(R.layout.flight_alert_invitation_items, parent, false));
			}
			return holder;
		}

		/**
		 * Only type 1001 rows are bound; the footer row keeps its inflated layout unchanged.
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
			if(getItemViewType(position) == 1001) {
				InvitationViewHolder holder = (InvitationViewHolder) baseHolder;
				FlightAlert alert = getInvitation(position);
				holder.bind(position, alert);
			}
		}

		private FlightAlert getInvitation(int position) {
			return CommonUtils.getOrNull(position, invitations);
		}

		/**
		 * The type follows the item id: transportId -40042523 gives the footer type, any other id
		 * (for example 512, or NO_ID) gives 1001.
		 */
		@Override
		public int getItemViewType(int position) {
			if(getItemId(position) == -40042523L) {
				return -40042523;
			} else {
				return 1001;
			}
		}

		@Override
		public long getItemId(int position) {
			FlightAlert alert = getInvitation(position);
			return alert != null ? alert.transportId : RecyclerView.NO_ID;
		}

		@Override
		public int getItemCount() {
			return invitations != null ? invitations.size() : 0;
		}

		/**
		 * Diffs the list against itself while reporting every pair as changed in contents, so
		 * matching rows get a change notification and are bound again; setEditing uses it to
		 * update rows after a mode change.
		 */
		public final void refreshAll() {
			ItemDiffCallback<FlightAlert> callback = new ItemDiffCallback<FlightAlert>(invitations, invitations) {
				@Override
				public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
					return false;
				}
			};
			android.support.v7.util.DiffUtil.DiffResult result = android.support.v7.util.DiffUtil.calculateDiff(callback);
			result.dispatchUpdatesTo(this);
		}

		/**
		 * One alert row; position is stored at bind so the add-person click knows which alert to
		 * target.
		 */
		final class InvitationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

			private int position;
			public final TextView dateView;
			private final TextView departureView;
			private final TextView flightNumberView;
			private final TextView titleView;
			private final ImageView logoView;
			private PersonAdapter personAdapter;

			InvitationViewHolder(View itemView) {
				super(itemView);

				departureView = (TextView) itemView.findViewById(R.id.departureTV);
				Context context = itemView.getContext();
				dateView = (TextView) itemView.findViewById(R.id.dateTV);
				titleView = (TextView) itemView.findViewById(R.id.iconSubject1ITV);
				titleView.setTypeface(FontManager.getMtripFont(context));
				logoView = (ImageView) itemView.findViewById(R.id.hearderTransportLogoIV);
				flightNumberView = (TextView) itemView.findViewById(R.id.transporNumberValueTV);

				// Each row owns a nested list and PersonAdapter, created once per holder and
				// refilled on every bind.
				RecyclerView recyclerListView = (RecyclerView) itemView.findViewById(R.id.personListRV);
				UtilsRecyclerView.setupList(recyclerListView, FlightAlertInvitationDialog.this.getContext(), false, 1);
				personAdapter = new PersonAdapter(new LinkedList<FlightInvitee>());
				recyclerListView.setAdapter(personAdapter);

				View button = itemView.findViewById(R.id.addPersonLL);
				button.setOnClickListener(this);
			}

			/**
			 * Fills logo, flight number, route and date from the alert, then hands its invitees to
			 * the nested adapter.
			 */
			public void bind(int position, FlightAlert alert) {
				this.position = position;

				getClass();
				new EmptyHolder();

				Context context = itemView.getContext();

				departureView.setVisibility(View.VISIBLE);
				if (!CommonUtils.isBlank(alert.companyLogo)) {
					// The cache key is the lowercased file name of the logo URL with a fixed
					// prefix, stored under the app's graphics directory.
					String companyLogoId = CommonUtils.getFileName(alert.companyLogo).toLowerCase();
					logoView.setVisibility(View.VISIBLE);
					ImageLoader.loadFromUrl("picture_company_logo_img_" + companyLogoId, alert.companyLogo, logoView, AppPaths.getInstance(context).getGraphicsDir());
				} else {
					logoView.setVisibility(View.GONE);
				}

				if (!CommonUtils.isBlank(alert.flightNumber)) {
					flightNumberView.setText(alert.flightNumber);
					flightNumberView.setVisibility(View.VISIBLE);
				} else {
					flightNumberView.setVisibility(View.GONE);
				}

				String departureCity = alert.departureCity;
				String arrivalCity = alert.arrivalCity;

				boolean hasDeparture = !CommonUtils.isBlank(departureCity);
				boolean hasArrival = !CommonUtils.isBlank(arrivalCity);

				// Route text: "Paris" and "paris" show "Paris"; "Paris" and "Rome" show "Paris -
				// Rome"; a single city shows alone; with neither, the view is cleared and hidden.
				if (hasDeparture && hasArrival) {
					if (departureCity.equalsIgnoreCase(arrivalCity)) {
						departureView.setText(departureCity);
					} else {
						departureView.setText(String.format("%s - %s", departureCity, arrivalCity));
					}
					departureView.setVisibility(View.VISIBLE);
				} else if (hasDeparture) {
					departureView.setText(departureCity);
					departureView.setVisibility(View.VISIBLE);
				} else if (hasArrival) {
					departureView.setText(arrivalCity);
					departureView.setVisibility(View.VISIBLE);
				} else {
					departureView.setText("");
					departureView.setVisibility(View.GONE);
				}

				// departureHasTime chooses "date, time" or the date alone, both from
				// departureMillis.
				if (alert.departureHasTime) {
					dateView.setText(String.format("%s, %s", dateFormat.format(alert.departureMillis), timeFormat.format(alert.departureMillis)));
				} else {
					dateView.setText(dateFormat.format(alert.departureMillis));
				}

				titleView.setText(TravelGuideUtils.getTransportIcon("Plane"));

				// The row position goes along so a delete in the nested list can find its alert.
				personAdapter.updatePersons(position, alert.invitees);
			}

			/**
			 * Opens the contact choice dialog for this row; the user's pick comes back through
			 * onChoiceSelected.
			 */
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.addPersonLL) {
					ContactChoiceDialog.showChoices(getChildFragmentManager(), position);
				}
			}
		}

		/**
		 * Maps each alert's transportId, as a string key, to its invitees' JSON, skipping the
		 * footer id; for example transportId 512 gives key "512". A JSONException is logged and
		 * only that row is left out.
		 */
		public JSONObject toJson() {
			JSONObject data = new JSONObject();
			for (int i = 0; i < getItemCount(); ++i) {
				FlightAlert alert = getInvitation(i);
				if(alert.transportId != -40042523) {
					try {
						data.put("" + alert.transportId, alert.inviteesToJson());
					} catch (JSONException e) {
						AppUtils.logThrowable(e, false);
					}
				}
			}
			return data;
		}

		/**
		 * A negative personIndex, such as RecyclerView.NO_POSITION from a holder not yet laid out,
		 * removes nothing; replaceInvitations runs either way.
		 */
		final void removePerson(int position, int personIndex) {
			ArrayList<FlightAlert> invitations = FlightAlert.copyFlightAlerts(this.invitations);

			FlightAlert alert = CommonUtils.getOrNull(position, invitations);
			if(alert != null) {
				if(personIndex >= 0) {
					alert.invitees.remove(personIndex);
				}
			}

			this.replaceInvitations(invitations);
		}

		/**
		 * The diff is computed while this.invitations still holds the old list, and the list is
		 * swapped before dispatch so the adapter already reports the new contents when notified.
		 */
		final void replaceInvitations(ArrayList<FlightAlert> list) {
			final ItemDiffCallback<FlightAlert> diffCallback = new ItemDiffCallback<>(this.invitations, list);
			android.support.v7.util.DiffUtil.DiffResult result = android.support.v7.util.DiffUtil.calculateDiff(diffCallback);

			this.invitations = list;

			result.dispatchUpdatesTo(InvitationAdapter.this);
		}

		/**
		 * The contains check skips an invitee already on the alert; an unknown row or null invitee
		 * leaves the contents unchanged but still dispatches the diff.
		 */
		public final void addPerson(int position, FlightInvitee invitee) {
			ArrayList<FlightAlert> invitations = FlightAlert.copyFlightAlerts(this.invitations);

			FlightAlert alert = CommonUtils.getOrNull(position, invitations);
			if(alert != null) {
				if(invitee != null) {
					if(!alert.invitees.contains(invitee)) {
						alert.invitees.add(invitee);
					}
				}
			}

			this.replaceInvitations(invitations);
		}

		/**
		 * Lists the invitees of a single alert row; position is that row's index, -1 until
		 * updatePersons first runs.
		 */
		private final class PersonAdapter extends RecyclerView.Adapter {

			private LinkedList<FlightInvitee> persons;
			private int position = -1;

			private PersonAdapter(LinkedList<FlightInvitee> persons) {
				this.persons = persons;
			}

			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				LayoutInflater inflater = (LayoutInflater) FlightAlertInvitationDialog.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				return new PersonViewHolder(inflater.inflate(R.layout.flight_alert_person_items, parent, false));
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
				PersonViewHolder holder = (PersonViewHolder) baseHolder;
				FlightInvitee person = persons != null ? persons.get(position) : null;
				holder.bind(position, person);
			}

			@Override
			public int getItemCount() {
				return persons != null ? persons.size() : 0;
			}

			final class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

				private final TextView statusView;
				private final TextView emailView;
				private final TextView nameView;
				private int position;
				private final View deleteView;

				public PersonViewHolder(View itemView) {
					super(itemView);

					statusView = (TextView) itemView.findViewById(R.id.statusTV);
					emailView = (TextView) itemView.findViewById(R.id.emailTV);
					nameView = (TextView) itemView.findViewById(R.id.nameTV);
					deleteView = itemView.findViewById(R.id.deletePersonTV);
					deleteView.setOnClickListener(this);
				}

				/**
				 * Delete is shown only in edit mode, read from the dialog's editing flag at bind
				 * time.
				 */
				public void bind(int position, FlightInvitee person) {
					this.position = position;
					emailView.setText(CommonUtils.orEmpty(person.email));
					// The status view is enabled only for a status equal to "accepted", ignoring
					// case.
					statusView.setEnabled("accepted".equalsIgnoreCase(person.status));
					// Both names give "First Last", a first name alone shows it, otherwise the
					// last name or an empty string is shown.
					if (!CommonUtils.isBlank(person.first_name) && !CommonUtils.isBlank(person.last_name)) {
						nameView.setText(String.format("%s %s", CommonUtils.orEmpty(person.first_name), CommonUtils.orEmpty(person.last_name)));
					} else if (!CommonUtils.isBlank(person.first_name)) {
						nameView.setText(CommonUtils.orEmpty(person.first_name));
					} else {
						nameView.setText(CommonUtils.orEmpty(person.last_name));
					}
					deleteView.setVisibility(editing ? View.VISIBLE : View.GONE);
				}

				/**
				 * Removes the invitee at this holder's adapter position from the alert row stored
				 * in the owning PersonAdapter.
				 */
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.deletePersonTV:
							invitationAdapter.removePerson(PersonAdapter.this.position, getAdapterPosition());
							break;
					}
				}
			}

			/**
			 * Same order as replaceInvitations: diff against the old list, swap, then dispatch.
			 */
			final void updatePersons(int position, LinkedList<FlightInvitee> persons) {
				this.position = position;
				android.support.v7.util.DiffUtil.DiffResult result = android.support.v7.util.DiffUtil.calculateDiff(new InviteeDiffCallback(this.persons, persons));

				this.persons = persons;

				result.dispatchUpdatesTo(PersonAdapter.this);
			}
		}
	}

	/**
	 * Only delegates to the base class.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	/**
	 * Action 10 opens the contact form for the row; 101 stores the row in pendingRow and opens the
	 * contacts dialog so onActivityResult can place the result; other actions do nothing.
	 */
	@Override
	public final void onChoiceSelected(int position, int action) {
		switch (action) {
			case 10:
				ContactFormDialog.showForm(getChildFragmentManager(), position);
				break;
			case 101:
				pendingRow = position;
				ContactsDialog.showContacts(getChildFragmentManager(), position);
				break;
		}
	}
}
