/*
 * Tells DiffUtil how two invitee lists differ, matching invitees by id and comparing their string
 * forms ignoring case.
 */
package com.velbevik.view.fragment.travel.flightalert2;

import android.support.v7.util.DiffUtil;

import java.util.LinkedList;

public final class InviteeDiffCallback extends DiffUtil.Callback {
	LinkedList<FlightInvitee> oldInvitees;
	LinkedList<FlightInvitee> newInvitees;

	/**
	 * Both lists must be non-null, since their sizes are read directly.
	 */
	public InviteeDiffCallback(LinkedList<FlightInvitee> oldInvitees, LinkedList<FlightInvitee> newInvitees) {
		this.newInvitees = newInvitees;
		this.oldInvitees = oldInvitees;
	}

	@Override
	public final int getOldListSize() {
		return oldInvitees.size();
	}

	@Override
	public final int getNewListSize() {
		return newInvitees.size();
	}

	@Override
	public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
		FlightInvitee oli = oldInvitees.get(oldItemPosition);
		FlightInvitee nli = newInvitees.get(newItemPosition);

		return oli.id == nli.id;
	}

	@Override
	public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
		FlightInvitee oli = oldInvitees.get(oldItemPosition);
		FlightInvitee nli = newInvitees.get(newItemPosition);

		// Runs only for pairs already matched by id.
		return oli.toString().equalsIgnoreCase(nli.toString());
	}

	@Override
	public final Object getChangePayload(int oldItemPosition, int newItemPosition) {
		// Defers to DiffUtil's default, which returns null, so no partial payload is sent.
		return super.getChangePayload(oldItemPosition, newItemPosition);
	}
}
