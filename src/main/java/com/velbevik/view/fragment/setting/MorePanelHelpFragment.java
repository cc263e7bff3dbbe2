/*
 * Shows a list of help articles loaded in the background from the trip database and opens the
 * chosen article's HTML in a web dialog. onActivityCreated starts loader 0, whose AsyncTaskLoader
 * calls loadItems off the main thread. onLoadFinished then either opens the only article at once
 * or gives the recycler view, set up in onViewCreated, an ItemAdapter. Tapping a row looks up the
 * article's description and category, sends a screen view and opens the same dialog. In both paths
 * the argument read by isAutoReplyEnabled decides whether newlines in the HTML become <br/> tags.
 */
package com.velbevik.view.fragment.setting;

import android.content.Context;
import android.database.Cursor;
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

import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.TripDao;
import com.velbevik.model.CategoryArticle;
import com.velbevik.model.Description;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.view.adapter.decorator.UtilsRecyclerView;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.fragment.MtripBaseFragment;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class MorePanelHelpFragment extends MtripBaseFragment
implements LoaderManager.LoaderCallbacks{
	/**
	 * Set in onViewCreated and cleared in onDestroy; onLoadFinished and onLoaderReset check it for
	 * null so a result that arrives with no view does nothing.
	 */
	private StickyListHeadersRecyclerGridView recyclerView;
	/**
	 * Binds each CategoryArticle title to a navigation row; items may be null, which getItemCount
	 * reports as zero rows.
	 */
	private final class ItemAdapter extends RecyclerView.Adapter{
		private final ArrayList<CategoryArticle> items;
		final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
			public final TextView titleView;
			public ItemViewHolder(View view) {
				super(view);
				view.setOnClickListener(this);
				view.setBackgroundResource(R.drawable.bkg_button_dialog_white_no_border);
				this.titleView = ((TextView)view.findViewById(R.id.itemBtn1));
			}

			@Override
			public final void onClick(View view) {
				// getLayoutPosition maps the tapped row back to its article; getItem gives null
				// for an out-of-range position such as RecyclerView.NO_POSITION, and the tap is
				// then ignored.
				CategoryArticle categoryArticle = ItemAdapter.this.getItem(this.getLayoutPosition());
				if(categoryArticle == null) {
					return;
				}
				String textHtml = null;
				// The description supplies the HTML body and, when its subject is not null, a
				// title that is written back into the list item and shown in the dialog.
				Description description = Description.findArticleInfo(TripDao.getInstance(MorePanelHelpFragment.this.getContext()), categoryArticle.sourceArticleId);
				if(description != null) {
					textHtml = description.textHtml;
				}
				if(description != null && description.subject != null) {
					categoryArticle.title = description.subject;
				}
				BaseDao tripDao = TripDao.getInstance(MorePanelHelpFragment.this.getContext());
				int articleId = categoryArticle.sourceArticleId;
				Cursor cursor = null;
				try {
					// Fetches the selected guide name, the article's category name and its title
					// in one row, so with guide "G", category "Tips" and title "Wifi" the screen
					// view path is "G/Tips/Wifi". A failure here is only logged, and the dialog
					// below still opens.
					cursor = tripDao.rawQuery(" SELECT (select zname FROM zguide where zisselected=1 limit 1),ZARTICLECATEGORY.zname,zarticle.ztitle FROM zarticle LEFT JOIN ZARTICLECATEGORY ON ZARTICLECATEGORY.zidmtrip=ZARTICLE.ZARTICLECATEGORY WHERE zarticle.zidmtrip=" + String.valueOf(articleId), (String[])null);
					if(cursor != null && cursor.moveToFirst()) {
						String guideName = cursor.getString(0);
						String categoryName = cursor.getString(1);
						String articleTitle = cursor.getString(2);
						new EventParamsBuilder().putInt("item_id", articleId).putString("item_category", "article").putString("item_name", articleTitle);
						TrackingHelper.sendScreenView(guideName+"/"+categoryName+"/"+articleTitle, false, false, tripDao.appContext);
					}
				}
				catch(Exception exception){
					AppUtils.logThrowable(exception, false);
				}
				finally{
					// Runs after success and failure alike, so the cursor is closed even when the
					// query threw.
					AppUtils.closeCursor(cursor);
				}
				FragmentManager fragmentManager = MorePanelHelpFragment.this.getChildFragmentManager();
				// With the flag set, a body "a\nb" is shown as "a<br/>b"; with no description the
				// dialog gets a null body.
				String html = textHtml != null? (MorePanelHelpFragment.this.isAutoReplyEnabled() ? textHtml.replace("\n", "<br/>") : textHtml):null;
				AppNavigator.showWebDialogNoTitle(fragmentManager, html, categoryArticle.title, "file://" + AppPaths.getInstance(MorePanelHelpFragment.this.getContext()).getDefaultGraphicsDir(), -1, true, false);
			}
		}

		private ItemAdapter(ArrayList<CategoryArticle> items) {
			this.items = items;
		}

		/**
		 * Returns null instead of throwing for a negative or too-large position, and for any
		 * position while items is null.
		 */
		private CategoryArticle getItem(int position) {
			if(position >= 0 && this.items != null && position < this.items.size()) {
				return this.items.get(position);
			}
			return null;
		}

		@Override
		public final int getItemCount() {
			if(this.items != null) {
				return this.items.size();
			}
			return 0;
		}

		@Override
		public final long getItemId(int position) {
			CategoryArticle categoryArticle = this.getItem(position);
			if(categoryArticle != null) {
				return categoryArticle.sourceArticleId;
			}
			return -1;
		}

		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ItemViewHolder(((LayoutInflater)MorePanelHelpFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_view_v3_item_navigation_no_icon, parent, false));
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			CategoryArticle categoryArticle;
			ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
			if((categoryArticle = this.getItem(position)) != null) {
				itemViewHolder.titleView.setText(categoryArticle.title);
			}
		}

	}

	/**
	 * Runs on the loader's background thread; a subclass can override it to supply other articles,
	 * and an exception here is logged and becomes a null result in loadItemsSafely.
	 */
	protected ArrayList<CategoryArticle> loadItems() {
		return CategoryArticle.loadArticles(22, null, TripDao.getInstance(this.getContext()));
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		return layoutInflater.inflate(R.layout.recycler_view_layout, viewGroup, false);
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		this.recyclerView = ((StickyListHeadersRecyclerGridView)view.findViewById(R.id.recyclerViewList));
		UtilsRecyclerView.setupList(this.recyclerView, MorePanelHelpFragment.this.getContext(), false, 1);
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// initLoader reuses an existing loader with id 0 instead of creating a new one, so after a
		// configuration change the earlier result is delivered again; onDestroy destroys the same
		// id.
		this.getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Reads the boolean under "auto_repl_bl" from the fragment arguments, giving false when there
	 * are no arguments or the key is absent.
	 */
	public final boolean isAutoReplyEnabled() {
		if(this.getArguments() != null) {
			return this.getArguments().getBoolean("auto_repl_bl");
		}
		return false;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		ArrayList<CategoryArticle> articles = (ArrayList<CategoryArticle>)data;
		// A null or empty result, a missing view or a gone activity leaves the list as it is, with
		// no adapter set.
		if(this.recyclerView != null && articles != null && !articles.isEmpty() && !this.isActivityGone()) {
			// A single article skips the list and opens its HTML directly with the same newline
			// rule as a tap; two or more are shown as rows to choose from.
			if(articles.size() == 1) {
				CategoryArticle article = articles.get(0);
				AppNavigator.showWebDialogNoTitle(MorePanelHelpFragment.this.getChildFragmentManager(), article == null || article.textHtml == null ? null:(this.isAutoReplyEnabled() ? article.textHtml.replace("\n", "<br/>") : article.textHtml), article != null?article.title:"", "file://" + AppPaths.getInstance(MorePanelHelpFragment.this.getContext()).getDefaultGraphicsDir(), -1, true, false);
			} else {
				this.recyclerView.setAdapter(new ItemAdapter(articles));
			}
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		if(this.recyclerView != null && !this.isActivityGone()) {
			// Removes the adapter so the list no longer shows rows from the result that was reset.
			this.recyclerView.setAdapter(null);
		}
	}

	@Override
	public Loader<ArrayList<CategoryArticle>> onCreateLoader(int id, Bundle args) {
		return new AsyncTaskLoader<ArrayList<CategoryArticle>>(this.getActivity()) {
			private boolean loadStarted;

			protected final void onStartLoading() {
				super.onStartLoading();
				// Only the first start loads; a later start keeps the result already delivered, so a
				// single article's web dialog is not opened again nor the list's adapter replaced.
				if(!loadStarted) {
					loadStarted = true;
					this.forceLoad();
				}
			}

			@Override
			public final ArrayList<CategoryArticle> loadInBackground() {
				return loadItemsSafely();
			}

			// A null returned here reaches onLoadFinished, which then leaves the list without
			// rows.
			private ArrayList<CategoryArticle> loadItemsSafely() {
				try {
					return MorePanelHelpFragment.this.loadItems();
				}
				catch(Exception exception) {
					AppUtils.logThrowable(exception, false);
					return null;
				}
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroys loader 0, the one started in onActivityCreated.
		this.getLoaderManager().destroyLoader(0);
		if(this.recyclerView != null) {
			this.recyclerView.clearAdapter();
		}
		this.recyclerView = null;
	}

}
