/*
 * Shows the trips stored as templates in a swipe-to-refresh list and lets the user make one of
 * them the main trip. initServices builds the views, registers a local broadcast receiver and
 * starts loadItineraries. A pull or the refresh button turns on the indicator and starts a
 * download through AutoSyncLauncher. When a broadcast with request code 15 arrives, the list is
 * read again on a background thread and the new cursor is swapped into the existing adapter.
 * onDestroy unregisters the receiver and closes the adapter's cursor, and the nulled view fields
 * tell late loads to drop their results.
 */
package com.velbevik.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.model.Trip;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;

/**
 * Lists the suggested itineraries of the guide: the template trips stored on the device. A refresh
 * downloads them again (AutoSync action 15) and the list reloads when the download reports.
 */
public class SuggestedItineraryActivity extends BaseMtripActivity {

	private ListView listView;
	private SwipeRefreshLayout refreshLayout;
	private View emptyView;
	private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts with other request codes share the action and are ignored. A finishing
			// activity starts no new query.
			if (!isFinishing() && intent.getIntExtra("rq_code", -1) == 15) {
				loadItineraries();
			}
		}
	};

	@Override
	protected void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		setContentView(R.layout.suggested_itinerary_activity);
		listView = (ListView) findViewById(R.id.itineraryLV);
		emptyView = findViewById(R.id.emptyView);
		listView.setEmptyView(emptyView);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
		refreshLayout.setColorSchemeResources(R.color.mainColor);
		refreshLayout.setOnRefreshListener(new SuggestedItineraryRefreshListener(this));
		findViewById(R.id.refreshBtn).setOnClickListener(new SuggestedItineraryClickListener(this));
		// A tapped itinerary becomes the main trip, shown on the trip map, whose back returns here.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id is Z_PK, aliased as _id in the query, narrowed to int.
				Trip.setAsMain((int) id, TripDao.getInstance(getApplicationContext()));
				AppNavigator.openTripMap(SuggestedItineraryActivity.this, true);
			}
		});
		// Registered only after the views exist, because onReceive reloads into them; onDestroy
		// unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("action8.com.example.cityguide"));
		loadItineraries();
	}

	/** Downloads the guide's suggested itineraries; the list reloads when the download reports. */
	private void downloadItineraries() {
		AppSettings.getInstance(getApplicationContext());
		AutoSyncLauncher.startChineseCharsetSync(getApplicationContext(), AppSettings.getAppName());
	}

	/** Reads the template trips off the main thread and shows their names. */
	private void loadItineraries() {
		new AsyncTask<Void, Void, Cursor>() {
			@Override
			protected Cursor doInBackground(Void... params) {
				try {
					// Selects only template rows, names the key column _id as the cursor adapter
					// requires and sorts by name. The template flag is bound as the argument "1".
					return TripDao.getInstance(getApplicationContext()).rawQuery(
							"SELECT Z_PK AS _id, ZNAME FROM ZTRIP WHERE ZISTEMPLATE=? ORDER BY ZNAME", new String[] { "1" });
				} catch (Exception e) {
					AppUtils.logThrowable(e, false);
					// A null cursor gives the adapter no rows, so the empty view shows.
					return null;
				}
			}

			@Override
			protected void onPostExecute(Cursor cursor) {
				if (isFinishing() || listView == null) {
					// No adapter takes this cursor, so it is closed here.
					AppUtils.closeCursor(cursor);
					return;
				}
				// The refresh indicator stops once rows arrive, whether the load came from startup
				// or from a download.
				refreshLayout.setRefreshing(false);
				// A reload hands the new rows to the adapter, which closes the old ones.
				if (listView.getAdapter() instanceof SimpleCursorAdapter) {
					((SimpleCursorAdapter) listView.getAdapter()).changeCursor(cursor);
					return;
				}
				// First load: the adapter takes the cursor and maps ZNAME to the row's text; flag
				// 0 turns off automatic requery.
				listView.setAdapter(new SimpleCursorAdapter(SuggestedItineraryActivity.this, android.R.layout.simple_list_item_1,
						cursor, new String[] { "ZNAME" }, new int[] { android.R.id.text1 }, 0));
			}
		}.execute();
	}

	// The refresh button downloads the itineraries again.
	static void refreshFromButton(SuggestedItineraryActivity activity) {
		activity.refreshLayout.setRefreshing(true);
		activity.downloadItineraries();
	}

	// A pull shows the refresh indicator and downloads the itineraries again.
	static void refreshFromPull(SuggestedItineraryActivity activity) {
		activity.refreshLayout.setRefreshing(true);
		activity.downloadItineraries();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
		// The last cursor belongs to the adapter and nothing else closes it, so it is closed here.
		if (listView != null && listView.getAdapter() instanceof SimpleCursorAdapter) {
			AppUtils.closeCursor(((SimpleCursorAdapter) listView.getAdapter()).getCursor());
		}
		listView = null;
		refreshLayout = null;
		emptyView = null;
	}

	@Override
	public void onBackAction() {
		finish();
	}

	@Override
	protected String getScreenName() {
		return "Suggested itineraries";
	}
}
