package com.velbevik.view.fragment.travel.flightalert2;

import android.support.v7.util.DiffUtil;

import java.util.ArrayList;
import java.util.List;

import com.velbevik.model.travel.FlightSegment;

/**
 * DiffUtil callback in which items match by transport id and their contents match through equals.
 */
public class ItemDiffCallback<T extends FlightSegment> extends DiffUtil.Callback {
	List<T> oldItems;
	List<T> newItems;

	/**
	 * Both lists are kept by reference, so they must not change while a diff is being computed.
	 */
	public ItemDiffCallback(ArrayList<T> oldItems, ArrayList<T> newItems) {
		this.newItems = newItems;
		this.oldItems = oldItems;
	}

	@Override
	public final int getOldListSize() {
		return oldItems.size();
	}

	@Override
	public final int getNewListSize() {
		return newItems.size();
	}

	@Override
	public final boolean areItemsTheSame(int i, int i1) {
		T oldi = oldItems.get(i);
		T newi = newItems.get(i1);

		return oldi.transportId == newi.transportId;
	}

	@Override
	public boolean areContentsTheSame(int i, int i1) {
		// For a FlightAlert this means the same transport id and the same invitees; other fields
		// are ignored.
		return oldItems.get(i).equals(newItems.get(i1));
	}

	@Override
	public final Object getChangePayload(int i, int i1) {
		return super.getChangePayload(i, i1);
	}
}
