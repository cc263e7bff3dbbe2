/*
 * Shows the unsent saved posts in a plain list. initServices sets the layout and wires the empty
 * view. It then loads the items from TripDao on a background thread and hands them to an
 * ArrayAdapter, whose simple rows show each item's toString. onDestroy nulls the view fields,
 * which the loader checks before it binds.
 */
package com.velbevik.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppUtils;

import java.util.ArrayList;

/**
 * Lists the posts saved on the device that are not sent yet.
 */
public class SavedItemsActivity extends BaseMtripActivity {

	/** One post waiting to be sent, as TripDao reads it. */
	public static final class SavedItem {
		public String label;
		public String pictureLocal;
		public boolean journalEntry;
		public String type;
		public String json;

		/**
		 * The ArrayAdapter row shows this text, so the label is what the user sees.
		 */
		@Override
		public String toString() {
			return label;
		}
	}

	private ListView listView;
	private View emptyView;

	@Override
	protected void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		setContentView(R.layout.saved_items_activity);
		listView = (ListView) findViewById(R.id.savedItemsLV);
		emptyView = findViewById(R.id.emptyView);
		// Shown while the adapter is absent or empty, so it also covers a failed load.
		listView.setEmptyView(emptyView);
		new AsyncTask<Void, Void, ArrayList<SavedItem>>() {
			@Override
			protected ArrayList<SavedItem> doInBackground(Void... params) {
				try {
					return TripDao.getInstance(getApplicationContext()).getSavedItems();
				} catch (Exception e) {
					AppUtils.logThrowable(e, false);
					// On an error an empty list is returned, so the screen shows the empty view.
					return new ArrayList<SavedItem>();
				}
			}

			@Override
			protected void onPostExecute(ArrayList<SavedItem> items) {
				// The load can finish after the activity is finishing or destroyed; listView is
				// null after onDestroy.
				if (isFinishing() || listView == null) {
					return;
				}
				listView.setAdapter(new ArrayAdapter<SavedItem>(SavedItemsActivity.this, android.R.layout.simple_list_item_1, items));
			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listView = null;
		emptyView = null;
	}

	@Override
	public void onBackAction() {
		finish();
	}

	@Override
	protected String getScreenName() {
		return "Saved items";
	}
}
