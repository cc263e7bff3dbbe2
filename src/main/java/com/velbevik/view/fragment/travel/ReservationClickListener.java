/*
 * Click listener that fixes a TransportOptionsTask, an Ancillary and three strings at construction
 * and, on each click, hands them in the same order to TransportOptionsTask.openParkingRental, so
 * first, second and third must match that method's parameter order.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

import com.velbevik.dao.entity.Ancillary;

/** Forwards clicks to {@link TransportOptionsTask}. */
final class ReservationClickListener implements View.OnClickListener {
	private final TransportOptionsTask task;
	private final Ancillary ancillary;
	private final String first;
	private final String second;
	private final String third;

	public ReservationClickListener(
			TransportOptionsTask task,
			Ancillary ancillary,
			String first,
			String second,
			String third) {

		this.task = task;
		this.ancillary = ancillary;
		this.first = first;
		this.second = second;
		this.third = third;
	}

	@Override
	public final void onClick(View view) {
		TransportOptionsTask.openParkingRental(task, ancillary, first, second, third);
	}
}
