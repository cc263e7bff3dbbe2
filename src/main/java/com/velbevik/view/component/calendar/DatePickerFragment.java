/*
 * Inflates its layout, then builds a DateStrip over the trip data with itself as the listener.
 * Each strip event is forwarded to host(), which prefers the parent fragment over the activity and
 * drops the event when neither one listens. The strip exists only between onViewCreated and
 * onDestroyView, so outside that span the getters give -1 or null.
 */
package com.velbevik.view.component.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.view.datepicker.DateStrip;
import com.velbevik.view.fragment.MtripBaseFragment;

import java.util.Date;

/**
 * Picks a day of the current trip with a date strip. Moves are passed on to the parent fragment
 * or the activity when it is a DateStripListener.
 */
public class DatePickerFragment extends MtripBaseFragment implements DateStrip.DateStripListener {

	private DateStrip dateStrip;
	/**
	 * Set when a day is first chosen and never cleared, so hasSelection stays true across later
	 * views while a position is shown.
	 */
	private boolean picked;

	protected int getLayoutResId() { return R.layout.trip_date_fragment; }

	/** Whether the picker selects a range of days; this one selects a single day. */
	protected boolean isRangeSelection() { return false; }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutResId(), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		dateStrip = new DateStrip(view, TripDao.getInstance(getContext()), this, true, true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		dateStrip = null;
	}

	/**
	 * Checked on each event rather than cached, so it follows whichever host the fragment is
	 * attached to now.
	 */
	private DateStrip.DateStripListener host() {
		if (getParentFragment() instanceof DateStrip.DateStripListener) {
			return (DateStrip.DateStripListener) getParentFragment();
		}
		if (getActivity() instanceof DateStrip.DateStripListener) {
			return (DateStrip.DateStripListener) getActivity();
		}
		return null;
	}

	@Override
	public void onDateScrolled(int position) {
		if (host() != null) host().onDateScrolled(position);
	}

	@Override
	public void onDateSettled(int position) {
		if (host() != null) host().onDateSettled(position);
	}

	@Override
	public void onDateChosen(int position) {
		picked = true;
		if (host() != null) host().onDateChosen(position);
	}

	@Override
	public void onDatesLoaded() {
		if (host() != null) host().onDatesLoaded();
	}

	/** True once a day was picked in the strip. */
	public final boolean hasSelection() {
		// Scrolling alone leaves this false. With picked true but no strip, the position is -1 and
		// the answer is false.
		return picked && getSelectedPosition() >= 0;
	}

	/** The zero-based day shown, -1 before the days are shown. */
	public final int getSelectedPosition() {
		return dateStrip == null ? -1 : dateStrip.getSelectedIndex();
	}

	public final void setSelectedPosition(int position) {
		if (dateStrip != null) dateStrip.selectIndex(position);
	}

	/** The day number shown, starting at 1. */
	public final int getDisplayPosition() {
		// Index 0 shows as day 1; with no strip, -1 becomes 0.
		return getSelectedPosition() + 1;
	}

	/** The date of the day shown, or null for a trip without dates. */
	public final Date getSelectedDate() {
		// The date comes from the strip for the index shown, and is null when there is no strip.
		return dateStrip == null ? null : dateStrip.getDateAt(getSelectedPosition());
	}
}
