/*
 * Full-screen list of share entries. After the activity is created, loader 0 fetches a list of
 * strings from getShareCounts on a background thread. When loading finishes, the RecyclerView gets
 * an adapter over the list, or no adapter when the list is null or empty. The back button
 * dismisses the dialog, and onDestroy clears the view field and destroys loader 0.
 */
package com.velbevik.view.fragment.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.adapter.decorator.UtilsRecyclerView;
import com.velbevik.view.fragment.dialog.BaseDialog;

import java.util.ArrayList;

public class ShareItemsDialog extends BaseDialog implements LoaderManager.LoaderCallbacks {

	private RecyclerView itemList;

	public static void showDialog(FragmentManager manager) {
		dismissTag(manager, ShareItemsDialog.class.toString());

		ShareItemsDialog dialog = new ShareItemsDialog();
		dialog.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
		dialog.setArguments(new Bundle());
		dialog.show(manager, ShareItemsDialog.class.toString());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.share_items_detail_activity, container);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.backBtn).setOnClickListener(new BackClickListener(this));
		this.itemList = (RecyclerView) view.findViewById(R.id.listView);
		UtilsRecyclerView.setupList(this.itemList, this.getContext(), true, 1);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader id 0 is the only loader used here, and onDestroy destroys the same id.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<ArrayList<String>> onCreateLoader(int id, Bundle args) {
		// An AsyncTaskLoader does not load on its own when started, so onStartLoading calls
		// forceLoad to run loadInBackground each time loading starts.
		AsyncTaskLoader loader = new AsyncTaskLoader(getActivity()) {

			@Override
			public final Object loadInBackground() {
				return this.loadItems();
			}

			private ArrayList<String> loadItems() {
				ArrayList<String> result = null;
				// Any exception is logged and yields null, which onLoadFinished treats the same as
				// an empty list.
				try {
					result = TripDao.getInstance(ShareItemsDialog.this.getContext()).getShareCounts(ShareItemsDialog.this.getContext());
				} catch (Exception e) {
					AppUtils.logThrowable(e, false);
				}

				return result;
			}

			@Override
			protected final void onStartLoading() {
				super.onStartLoading();
				forceLoad();
			}
		};
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object items) {
		ArrayList<String> list = (ArrayList<String>) items;
		// Results are dropped once onDestroy has cleared the view field or isActivityUnavailable
		// reports true.
		if ((this.itemList != null) && (!isActivityUnavailable())) {
			if ((list == null) || (list.isEmpty())) {
				// Clearing the adapter empties the list instead of leaving rows from an earlier
				// load.
				this.itemList.setAdapter(null);
				return;
			}
			this.itemList.setAdapter(new ItemsAdapter(list, (byte) 0));
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		if ((this.itemList != null) && (!isActivityUnavailable())) {
			this.itemList.setAdapter(null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.itemList = null;
		// Destroying the loader stops a pending result from being delivered to this dialog.
		getLoaderManager().destroyLoader(0);
	}

	private final class ItemsAdapter extends RecyclerView.Adapter {
		private final ArrayList<String> items;

		/**
		 * This package-visible constructor ignores the byte argument and delegates to the private
		 * one.
		 */
		ItemsAdapter(ArrayList list, byte marker) {
			this(list);
		}

		private ItemsAdapter(ArrayList<String> items) {
			this.items = items;
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,  int position) {
			// Rows are inflated with the activity's layout inflater and not attached to the
			// parent, as RecyclerView requires.
			LayoutInflater inflater = (LayoutInflater) ShareItemsDialog.this.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			return new ItemViewHolder(inflater.inflate(R.layout.share_items_detail_items, viewGroup, false));
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			String current = null;
			// A position outside 0..size-1, a null list or a null entry leaves the row's text as
			// it was from its previous binding.
			if ((position >= 0) && (this.items != null) && (position < this.items.size())) {
				current = this.items.get(position);
			}
			if (current == null) {
				return;
			}
			((ItemViewHolder) viewHolder).nameText.setText(current);
		}

		@Override
		public final int getItemCount() {
			// A null list counts as zero rows.
			return this.items != null ? this.items.size() : 0;
		}
	}

	final static class ItemViewHolder extends RecyclerView.ViewHolder {
		public final TextView nameText;

		public ItemViewHolder(View itemView) {
			super(itemView);
			// The row's name text is looked up once, when the holder is created, so binding only
			// has to set the text.
			this.nameText = ((TextView) itemView.findViewById(R.id.itemName));
		}
	}
}
