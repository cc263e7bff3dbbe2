/*
 * Tells DiffUtil how two lists of flight segments differ: items match on transportId, and contents
 * are compared with each element's equals.
 */
package com.velbevik.view.fragment.travel.flightalert2;

import android.support.v7.util.DiffUtil;

import java.util.ArrayList;
import java.util.List;

import com.velbevik.model.travel.FlightSegment;

public class ItemDiffCallback<T extends FlightSegment> extends DiffUtil.Callback {
	List<T> oldItems;
	List<T> newItems;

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
	public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
		T oldi = oldItems.get(oldItemPosition);
		T newi = newItems.get(newItemPosition);

		return oldi.transportId == newi.transportId;
	}

	@Override
	public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
		// For FlightAlert this checks transportId again plus the invitee lists, so a change only
		// in cities or times is not reported as a content change.
		return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
	}

	@Override
	public final Object getChangePayload(int oldItemPosition, int newItemPosition) {
		return super.getChangePayload(oldItemPosition, newItemPosition);
	}
}
