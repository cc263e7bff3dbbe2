/*
 * Shows one level of an article tree in a ListView, starting from the articles matched by the
 * session key in the arguments. An AsyncTaskLoader fetches and filters the root list off the main
 * thread. ArticleItemClickListener then either opens a leaf's description or replaces the adapter
 * with the tapped article's children, recording that article under "CURRENT_ARTICLE" in the shared
 * activity data. hasOptions() reads that entry to climb one level back and returns true when it
 * changed the list, so the hosting dialog stays open. Articles with neither a description nor
 * sub-articles are filtered out at every level.
 */
package com.velbevik.view.fragment.guide;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.Article;
import com.velbevik.model.CategoryArticle;
import com.velbevik.model.Description;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.MtripBaseFragment;

import java.util.ArrayList;

/**
 * Fragment que muestra una lista de article sin categorias
 */
public class ArticleListFragment extends MtripBaseFragment implements LoaderManager.LoaderCallbacks<ArrayList<CategoryArticle>>, MtripBaseFragment.StateProvider {

    /**
     * Package-visible so ArticleItemClickListener can swap the adapter and record the tapped
     * article.
     */
    ListView listView;
    private String sessionKey;
    CategoryArticle selectedArticle;

    @Override
    public void onLoadFinished(Loader<ArrayList<CategoryArticle>> loader, ArrayList<CategoryArticle> categoryArticles) {
        // Ignores a null result, which the loader returns after any exception, as well as an empty
        // result and deliveries that arrive after the view or activity is gone.
        if (listView == null || categoryArticles == null || categoryArticles.isEmpty() || isActivityGone()) {
            return;
        }
        listView.setAdapter(new ArticleArrayAdapter(categoryArticles));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((BaseMtripActivity) getActivity()).getActivityData().remove("CURRENT_ARTICLE");
        listView = null;
        selectedArticle = null;
        sessionKey = null;
        // Loader 0 is the only one this fragment creates.
        getLoaderManager().destroyLoader(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_tree_article_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.moreListView);
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new ArticleItemClickListener(this));
        sessionKey = getArguments().getString("facebook-session");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Removes in place every article that has neither a description nor children, so every
     * remaining entry leads somewhere. Removals are collected first and applied after the loop,
     * because removing inside the for-each would throw ConcurrentModificationException. The list
     * must be non-null, since it is iterated directly.
     */
    protected final void filterVisible(final ArrayList<CategoryArticle> articles) {
        final ArrayList<CategoryArticle> toRemove = new ArrayList<CategoryArticle>();
        TripDao dao = TripDao.getInstance(getContext());
        for (final CategoryArticle article : articles) {
            final boolean hasDescription = Description.hasDescription(article.articleId, dao);
            final boolean hasChildren = CategoryArticle.hasSubArticles(article.articleId + "", dao);
            if (!hasDescription && !hasChildren) {
                toRemove.add(article);
            }
        }
        for (CategoryArticle articleToRemove : toRemove) {
            articles.remove(articleToRemove);
        }
    }

    Description findArticle(final int articleId) {
        return Description.findForArticle(articleId, TripDao.getInstance(getContext()));
    }

    @Override
    public Loader<ArrayList<CategoryArticle>> onCreateLoader(int i, Bundle bundle) {
        return new AsyncTaskLoader<ArrayList<CategoryArticle>>(getActivity()) {
            @Override
            public ArrayList<CategoryArticle> loadInBackground() {
                // Runs on a background thread, and the filtering inside it also queries the
                // database there.
                return loadArticleList();
            }

            private ArrayList<CategoryArticle> loadArticleList() {
                try {
                    ArrayList<CategoryArticle> articles;
                    // search articles matching session key
                    articles = Article.queryArticlesFallback(sessionKey, TripDao.getInstance(ArticleListFragment.this.getContext()));
                    filterVisible(articles);
                    return articles;
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                    return null;
                }
            }

            @Override
            protected void onStartLoading() {
                super.onStartLoading();
                // Forces a fresh load each time loading starts, since no earlier result is kept to
                // deliver.
                forceLoad();
            }
        };
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<CategoryArticle>> loader) {
        if (listView == null || isActivityGone()) {
            return;
        }
        listView.setAdapter(null);
    }

    /**
     * Moves the list one level up and reports whether it did. The value countArticlesInCategory
     * returns for the current article is used as the parent id. A positive parent with visible
     * children becomes the new current level. Example: current 42 with parent 7 sets
     * "CURRENT_ARTICLE" to 7 and lists 7's children. Otherwise the session's root list is reloaded
     * and the entry removed.
     */
    @Override
    public final boolean hasOptions() {
        final int currentArticle = activityData.getInt("CURRENT_ARTICLE");
        // Stops at the root: if the current id is one of the session's ids, back is not consumed.
        if (Article.isRootArticle(sessionKey, currentArticle)) {
            return false;
        }
        // Without a positive current id there is no level to step back from.
        if (currentArticle <= 0) {
            return false;
        }
        final int parentId = Article.countArticlesInCategory(currentArticle, TripDao.getInstance(getContext()));
        if (parentId > 0) {
            ArrayList<CategoryArticle> articles = Article.queryArticlesFallback(String.valueOf(parentId), TripDao.getInstance(getContext()));
            filterVisible(articles);
            if (articles != null && articles.size() > 0) {
                activityData.put("CURRENT_ARTICLE", parentId);
                listView.setAdapter(new ArticleArrayAdapter(articles));
                return true;
            }
            // The parent shows nothing after filtering, so back is not consumed.
            return false;
        } else {
            if (sessionKey != null && !Article.isRootArticle(sessionKey, currentArticle)) {
                activityData.remove("CURRENT_ARTICLE");
                final ArrayList<CategoryArticle> initialData = Article.queryArticlesFallback(sessionKey, TripDao.getInstance(getContext()));
                filterVisible(initialData);
                listView.setAdapter(new ArticleArrayAdapter(initialData));
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean isDataReady() {
        return false;
    }

    /**
     * Package-visible so the click listener can build one for a child level.
     */
    class ArticleArrayAdapter extends ArrayAdapter<CategoryArticle> {

        public ArticleArrayAdapter(ArrayList<CategoryArticle> categoryArticles) {
            super(ArticleListFragment.this.getContext(), R.layout.more_panel_list_item, categoryArticles);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public long getItemId(int position) {
            // The row id is the source article id, which is also the id passed to the click
            // listener.
            return getItem(position).sourceArticleId;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup viewGroup) {
            final ArticleViewHolder viewHolder;
            // The holder is created once per inflated row and kept as its tag, so recycled rows
            // skip the view lookups.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.more_panel_list_item, viewGroup, false);
                viewHolder = new ArticleViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ArticleViewHolder) view.getTag();
            }

            final CategoryArticle article = getItem(position);
            final TextView itemTitleTV = viewHolder.titleView;
            // Color 0 is fully transparent, and it is reset on every bind because rows are reused.
            itemTitleTV.setBackgroundColor(0);
            // A null item shows an empty title rather than the text "null".
            if (article != null) {
                final String title = article.title;
                final String prefix = "";
                itemTitleTV.setText(String.format("%s%s", prefix, title));
            } else {
                itemTitleTV.setText("");
            }

            return view;
        }

        private final class ArticleViewHolder {
            public final TextView titleView;

            public ArticleViewHolder(final View view) {
                final View imgView = view.findViewById(R.id.itemIconIV);
                // Article rows show only a title, so the icon is hidden.
                imgView.setVisibility(View.GONE);
                titleView = (TextView) view.findViewById(R.id.itemTitleTV);
            }
        }
    }
}
