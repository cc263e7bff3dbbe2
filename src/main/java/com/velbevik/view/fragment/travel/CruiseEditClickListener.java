/*
 * Turns the cruise JSON captured at construction into a string and shows it in
 * FlightSearchResultDialog when the edit button is clicked.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

import com.velbevik.view.fragment.flight.FlightSearchResultDialog;

import org.json.JSONObject;

/**
 * The edit button handler; it passes the full cruise JSON to the result dialog as text.
 */
final class CruiseEditClickListener implements View.OnClickListener
{
	private final CruiseDetailFragment fragment;
	private final JSONObject        details;

	public CruiseEditClickListener(CruiseDetailFragment fragment, JSONObject parse)
	{
		this.fragment = fragment;
		// Stored by reference and serialised only at click time, so later changes to the JSON
		// object show up in the dialog's text.
		this.details = parse;
	}

	@Override
	public final void onClick(View v)
	{
		// The dialog is shown with the child fragment manager, so it is tied to this fragment's
		// lifetime.
		FlightSearchResultDialog.showMessage(fragment.getChildFragmentManager(), details.toString(), true);
	}
}
