/*
 * Lists one trip day's visits in a plain ListView. loadVisits queries them on an AsyncTask and
 * binds the cursor on the main thread, either into a new SimpleCursorAdapter or by swapping the
 * existing adapter's cursor. A tap reads the visit's ids from the cursor row and passes them to
 * SwitchPoiDialog, whose callbacks are forwarded to the activity when it implements
 * SwitchCallback. Cursors are closed when the view is destroyed or when a result arrives too late.
 */
package com.velbevik.view.fragment.trip;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.velbevik.dao.TripDao;
import com.velbevik.model.Trip;
import com.velbevik.model.Visit;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.trip.dialog.SwitchPoiDialog;

/**
 * One day of the trip on the switch screen: the day's visits ("num" is the zero-based day); a tap
 * opens SwitchPoiDialog, which moves the visit to another day or period or removes it.
 */
public class TripItemFragment extends MtripBaseFragment implements AdapterView.OnItemClickListener, SwitchPoiDialog.SwitchCallback {

	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built in code rather than inflated, so the list has no empty view or header.
		listView = new ListView(getContext());
		listView.setOnItemClickListener(this);
		return listView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadVisits();
	}

	private void loadVisits() {
		// Missing arguments fall back to the first day: num 0, or no arguments, queries day 1.
		final int day = (getArguments() != null ? getArguments().getInt("num") : 0) + 1;
		new AsyncTask<Void, Void, Cursor>() {
			@Override
			protected Cursor doInBackground(Void... params) {
				TripDao dao = TripDao.getInstance(getContext());
				// getContext and the current trip are read on the worker thread when the task
				// runs, not when loadVisits is called.
				return Visit.queryPeriodVisits(day, 0, Trip.getCurrent(dao).rowId, dao);
			}

			@Override
			protected void onPostExecute(Cursor cursor) {
				// A result arriving after the view or activity is gone is closed here, since no
				// adapter will own it.
				if (isActivityGone() || listView == null) {
					AppUtils.closeCursor(cursor);
					return;
				}
				// changeCursor closes the previous cursor, so a reload after a switch leaves only
				// one open.
				if (listView.getAdapter() instanceof SimpleCursorAdapter) {
					((SimpleCursorAdapter) listView.getAdapter()).changeCursor(cursor);
					return;
				}
				// The two column names fill the title and subtitle of the platform's two-line row
				// layout.
				listView.setAdapter(new SimpleCursorAdapter(getContext(), android.R.layout.simple_list_item_2, cursor,
						new String[] {"ZA_ZNAME", "ZCATEGORY_ZNAME"}, new int[] {android.R.id.text1, android.R.id.text2}, 0));
			}
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's item is its cursor moved to the tapped row, so the column reads below come
		// from that visit.
		Cursor c = (Cursor) parent.getItemAtPosition(position);
		SwitchPoiDialog.showSwitchDialog(getChildFragmentManager(), c.getInt(c.getColumnIndex("ZVISIT_ZPERIODTYPE")),
				c.getInt(c.getColumnIndex("ZSUBJECT_ZIDMTRIP")), c.getInt(c.getColumnIndex("_id")),
				c.getInt(c.getColumnIndex("ZVISIT_Z_PK")), c.getString(c.getColumnIndex("ZA_ZNAME")));
	}

	// The dialog's outcomes go on to the switch screen; a removed visit also leaves this day's list.
	private SwitchPoiDialog.SwitchCallback host() {
		// Null when the activity does not implement the callback; the outcomes below are then
		// dropped.
		return getActivity() instanceof SwitchPoiDialog.SwitchCallback ? (SwitchPoiDialog.SwitchCallback) getActivity() : null;
	}

	@Override
	public void onPeriodChosen(int day) {
		if (host() != null) host().onPeriodChosen(day);
	}

	@Override
	public void onVisitRemoved() {
		if (host() != null) host().onVisitRemoved();
	}

	@Override
	public void onSwitchCancelled() {
		if (host() != null) host().onSwitchCancelled();
	}

	@Override
	public void onVisitSwitched() {
		// Reloads first so this day's list shows the switched visit's new state before the host
		// reacts.
		loadVisits();
		if (host() != null) host().onVisitSwitched();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter owns the last cursor, so it is closed here; nulling listView then makes a
		// late onPostExecute close its own cursor.
		if (listView != null && listView.getAdapter() instanceof SimpleCursorAdapter) {
			AppUtils.closeCursor(((SimpleCursorAdapter) listView.getAdapter()).getCursor());
		}
		listView = null;
	}
}
