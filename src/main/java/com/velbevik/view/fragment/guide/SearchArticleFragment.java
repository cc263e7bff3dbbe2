/*
 * Lists articles from a cursor in a recycler grid, opens them when tapped, and offers an optional
 * text search. Two loaders share one onCreateLoader: id 0 queries the category articles for the
 * "KY_DATA" argument, and id 1 searches for typed text. When the default load returns exactly one
 * row, that article opens at once and the fragment closes. openArticle filters the chosen
 * article's children and shows either a description dialog or an action dialog for the subtree. It
 * records the id under "CURRENT_ARTICLE", which hasOptions() reads to step back a level.
 */
package com.velbevik.view.fragment.guide;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Article;
import com.velbevik.model.CategoryArticle;
import com.velbevik.model.Description;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.adapter.decorator.UtilsRecyclerView;
import com.velbevik.view.component.list.CursorRecyclerAdapter;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.loader.CursorLoaderBase;

import java.util.ArrayList;

/**
 * Fragment para hacer una busqueda de articles sin categorias
 */
public class SearchArticleFragment extends MtripBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, MtripBaseFragment.StateProvider {

    private StickyListHeadersRecyclerGridView articleGrid;
    /**
     * Loader ids: onCreateLoader and onLoadFinished branch on 1 for search and 0 for the default
     * query.
     */
    private final int searchLoaderId = 1;
    private View searchContainer;
    /**
     * Controls whether the search box is shown and whether its text watcher is attached.
     */
    private boolean searchEnabled;
    EditText searchEditText;
    /**
     * The last typed text, which hasOptions uses to decide whether to clear or restore the field.
     */
    protected String searchQuery;
    private final int defaultLoaderId = 0;


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (articleGrid == null || isActivityGone()) {
            return;
        }
        // Only the default query opens a single result directly; a one-row search result is still
        // listed.
        if (defaultLoaderId == loader.getId() && cursor.getCount() == 1) {
            if (cursor.moveToFirst()) {
                // Column 0 holds the article id and column 1 its title, the same layout
                // bindCursorToHolder reads.
                openArticle(cursor.getInt(0), cursor.getString(1));
                closeFragment();
                return;
            }
        }

        articleGrid.setAdapter(new ArticleCursorAdapter(cursor));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getLoaderManager().destroyLoader(defaultLoaderId);
        if (articleGrid != null) {
            articleGrid.clearAdapter();
        }
        articleGrid = null;
        searchQuery = null;
        searchContainer = null;
        searchEditText = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.guide_search_article_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        articleGrid = (StickyListHeadersRecyclerGridView) view.findViewById(R.id.recyclerViewList);
        UtilsRecyclerView.setupList(articleGrid, getContext(), false, 1);
        searchContainer = view.findViewById(R.id.searchEdit);
        searchEnabled = false;
        // searchEnabled was just set false, so the box is hidden and the watcher below is not
        // attached.
        if (!searchEnabled) {
            searchContainer.setVisibility(View.GONE);
        }

        final View cleanButton = view.findViewById(R.id.cleanITV);
        cleanButton.setOnClickListener(new CleanSearchClickListener(this));
        searchEditText = (EditText) view.findViewById(R.id.searchEditText);
        if (searchEnabled) {
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The clean button shows only from three characters on; for example, "ab"
                    // hides it and "abc" shows it.
                    if (s != null && s.length() > 2) {
                        cleanButton.setVisibility(View.VISIBLE);
                    } else {
                        cleanButton.setVisibility(View.INVISIBLE);
                    }
                    if (s != null)
                        searchQuery = s.toString();
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    final Bundle args = new Bundle();
                    // Blank text returns to the root list: the drill-down entry is dropped and the
                    // default loader reruns with the original argument. Any other text reruns the
                    // search loader with the query.
                    if (CommonUtils.isBlank(s.toString())) {
                        activityData.remove("CURRENT_ARTICLE");
                        args.putString("KY_DATA", getArguments().getString("KY_DATA"));
                        getLoaderManager().restartLoader(defaultLoaderId, args, SearchArticleFragment.this);
                    } else {
                        args.putString("KY_DATA", searchQuery);
                        getLoaderManager().restartLoader(searchLoaderId, args, SearchArticleFragment.this);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle bundle = new Bundle();
        bundle.putString("KY_DATA", getArguments().getString("KY_DATA"));
        getLoaderManager().initLoader(defaultLoaderId, bundle, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        return new CursorLoaderBase(getActivity()) {
            @Override
            public final Object loadInBackground() {
                // The loader id selects the query, and both results pass through
                // AppUtils.rewindCursor before delivery.
                if (id == searchLoaderId) {
                    return AppUtils.rewindCursor(Article.searchArticles(args.getString("KY_DATA"),
                            TripDao.getInstance(SearchArticleFragment.this.getContext())));

                } else {
                    return AppUtils.rewindCursor(CategoryArticle.queryArticles(args.getString("KY_DATA"), TripDao.getInstance(SearchArticleFragment.this.getContext())));
                }
            }
        };
    }

    /**
     * Opens an article that was tapped or auto-selected. Its children are filtered the same way as
     * in ArticleListFragment.filterVisible. With none left it shows the article's own description,
     * using the description subject as the title when one exists. With one child it shows that
     * child's description. With several it opens an action dialog rooted at this article id.
     */
    private void openArticle(int articleId, String text) {

        boolean filterByCity = getArguments().getBoolean("KEY_FILTER_BY_CITY");

        // Recorded before anything opens, so hasOptions can step back from this article.
        activityData.put("CURRENT_ARTICLE", articleId);

        final ArrayList<CategoryArticle> articles = Article.queryArticlesFallback(String.valueOf(articleId), TripDao.getInstance(getContext()));

        // Removal waits until after the loop so the list is not changed while it is being
        // iterated.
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

        if (articles.isEmpty()) {
            final Description articleDesc = loadArticle(articleId);
            final String html = articleDesc != null ? articleDesc.textHtml : null;
            text = articleDesc != null ? articleDesc.subject : text;
            AppNavigator.showDialogTwoLines(getActivity(), html, text, "file://" + AppPaths.getInstance(getContext()).getDefaultGraphicsDir(), -1);
        } else {
            if (articles.size() == 1) {
                final CategoryArticle article = articles.get(0);
                final Description articleDesc = loadArticle(article.articleId);
                final String html = articleDesc != null ? articleDesc.textHtml : null;
                if (articleDesc != null) {
                    article.title = articleDesc.subject;
                }
                AppNavigator.showDialogTwoLines(getActivity(), html, article.title, "file://" + AppPaths.getInstance(getContext()).getDefaultGraphicsDir(), -1);
            } else {
                if (articles.size() > 0) {
                    // Passes this article id as the new root key, with the parent intent and the
                    // mode, which falls back to -1 when absent.
                    AppNavigator.showActionDialog(getChildFragmentManager(), text, String.valueOf(articleId), getActivity().getIntent(), getArguments().getInt("MODE_KEY", -1));
                }
            }
        }
    }

    private Description loadArticle(int articleId) {
        return Description.findForArticle(articleId, TripDao.getInstance(getContext()));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (articleGrid == null || isActivityGone()) {
            return;
        }
        articleGrid.setAdapter(null);
    }

    /**
     * Consumes back in stages. A visible, non-blank search is cleared first. Otherwise, for a
     * positive current id, the countArticlesInCategory result is taken as the parent. If
     * hasDescribedArticles returns rows for it, the grid shows them and the current id becomes the
     * value computed from the first row. Without a parent, the entry is dropped and either the
     * search text is reset or the default list reloads. True is returned in that branch only when
     * search is enabled and its container exists.
     */
    @Override
    public final boolean hasOptions() {
        if (searchEnabled && searchContainer != null && searchContainer.getVisibility() == View.VISIBLE
                && !CommonUtils.isBlank(searchQuery)) {
            searchEditText.setText(null);
            return true;
        }
        final int currentArticle = activityData.getInt("CURRENT_ARTICLE");
        if (currentArticle <= 0) {
            return false;
        }

        final int parentId = Article.countArticlesInCategory(currentArticle, TripDao.getInstance(getContext()));
        if (parentId > 0) {
            final Cursor cursor = Article.hasDescribedArticles(
                    String.valueOf(parentId), TripDao.getInstance(getContext()));
            // With no cursor there is nothing to show, so back is not consumed.
            if (cursor == null) return false;
            if (cursor.getCount() <= 0) {
                // Closed here because this cursor is not handed to the grid.
                AppUtils.closeCursor(cursor);
                return false;
            } else {
                if (cursor.moveToFirst()) {
                    activityData.put("CURRENT_ARTICLE",
                            Article.countArticlesInCategory(
                                    cursor.getInt(0), TripDao.getInstance(getContext())));
                }
            }

            articleGrid.setAdapter(new ArticleCursorAdapter(cursor));
        } else {
            activityData.remove("CURRENT_ARTICLE");

            // With a remembered query, a visible box is cleared and a hidden one gets the query
            // back.
            if (searchContainer != null && !CommonUtils.isBlank(searchQuery)) {
                if (searchContainer.getVisibility() == View.VISIBLE) {
                    searchEditText.setText(null);
                } else {
                    searchEditText.setText(searchQuery);
                }
            } else {
                final Bundle args = new Bundle();
                args.putString("KY_DATA", getArguments().getString("KY_DATA"));
                getLoaderManager().restartLoader(defaultLoaderId, args, this);
            }

            if (searchContainer != null) {
                if (searchEnabled) {
                    searchContainer.setVisibility(View.VISIBLE);
                } else {
                    return false;
                }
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

    private final class ArticleCursorAdapter extends CursorRecyclerAdapter {

        private ArticleCursorAdapter(final Cursor cursor) {
            super(cursor);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new ArticleCursorViewHolder(
                    inflater.inflate(R.layout.more_panel_list_item, parent, false));
        }

        @Override
        public void bindCursorToHolder(final RecyclerView.ViewHolder viewHolder, final Cursor cursor, final int position) {

            final ArticleCursorViewHolder articleCursorViewHolder = (ArticleCursorViewHolder) viewHolder;
            // The holder keeps the title and the id for its click handler.
            articleCursorViewHolder.itemName = cursor.getString(1);
            articleCursorViewHolder.itemId = cursor.getInt(0);

            articleCursorViewHolder.titleView.setText(articleCursorViewHolder.itemName);
        }

        private final class ArticleCursorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public final TextView titleView;
            public String itemName;
            public int itemId;

            public ArticleCursorViewHolder(final View view) {
                super(view);
                view.setBackgroundResource(R.drawable.bkg_button_dialog_white_no_border);
                // The holder is its own click listener, so a tap opens whichever article was last
                // bound to this row.
                view.setOnClickListener(this);

                final View imgView = view.findViewById(R.id.itemIconIV);
                imgView.setVisibility(View.GONE);

                titleView = (TextView) view.findViewById(R.id.itemTitleTV);
            }

            @Override
            public final void onClick(final View v) {
                openArticle(itemId, itemName);
            }
        }
    }
}
