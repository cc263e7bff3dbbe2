/*
 * Non-instantiable container for the view holder base types used by the trip lists.
 */
package com.velbevik.view.fragment.trip;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * View holders shared by the trip lists.
 */
public final class TripViewHolders {

	/**
	 * Private so the class serves only as a namespace.
	 */
	private TripViewHolders() {
	}

	/**
	 * Row of a trip day: keeps the visit bound to it for the click handlers.
	 */
	public abstract static class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		/** Visit id of the row (negative for headers and placeholders). */
		public int id;
		/** Position of the visit (ZVIS_ZPOSITION). */
		public int dayOffset;
		/** Subject id of the visited place. */
		public int headerVisible;
		/** Whether the row has valid coordinates. */
		public boolean selected;
		/**
		 * Plain public fields that start at zero; the holder itself never sets them.
		 */
		public int dayNumber;
		public int dayPeriod;
		/** Whether the row is the starting point. */
		public boolean expanded;
		/** Order of the row in the view. */
		public int position;

		/**
		 * Abstract despite implementing OnClickListener, so each subclass supplies onClick.
		 */
		public DayViewHolder(View itemView) {
			super(itemView);
		}
	}
}
