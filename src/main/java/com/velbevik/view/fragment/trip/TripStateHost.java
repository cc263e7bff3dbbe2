/*
 * Contract that lets trip list pages reach the shared trip and ask their host to reload it, switch
 * edit mode or remember the selected day.
 */
package com.velbevik.view.fragment.trip;

import com.velbevik.model.Trip;

/**
 * Host of the trip lists (parent fragment or activity): holds the current trip.
 */
public interface TripStateHost {

	/**
	 * TripFragment returns null here until its first load succeeds.
	 */
	Trip getTrip();

	/** Reloads the trip and rebuilds the lists; main thread. */
	void reload();

	/** Reloads the trip from the database; may run off the main thread. */
	void refreshData();

	/**
	 * TripFragment follows a change with reload so newly created pages pick up the mode.
	 */
	void setEditMode(boolean editMode);

	/** Stores the selected day tab so it is restored on the next opening. */
	void saveSelectedTab();
}
