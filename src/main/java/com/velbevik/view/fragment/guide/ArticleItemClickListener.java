/*
 * Handles taps in the article list of ArticleListFragment. It records the tapped item as the
 * fragment's selected article, sends a screen view for three particular source ids, and then loads
 * that article's children, keeping only those that can be opened. With no remaining child it opens
 * the article's own HTML description in a dialog. With exactly one child it opens that child's
 * description instead. With several, it stores the tapped id under "CURRENT_ARTICLE" and swaps the
 * fragment's adapter to list them, and that entry is the drill-down state the fragment's
 * hasOptions later walks back up.
 */
package com.velbevik.view.fragment.guide;

import android.view.View;
import android.widget.AdapterView;

import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Article;
import com.velbevik.model.CategoryArticle;
import com.velbevik.model.Description;
import com.velbevik.tools.TrackingHelper;

import java.util.ArrayList;

final class ArticleItemClickListener implements AdapterView.OnItemClickListener {
    private final ArticleListFragment fragment;

    public ArticleItemClickListener(final ArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The fragment only ever sets ArticleArrayAdapter or null as the list adapter, so each
        // item is a CategoryArticle. The selection is stored on the fragment rather than locally.
        fragment.selectedArticle = (CategoryArticle) parent.getAdapter().getItem(position);
        // Only these three source ids send a screen view; any other id sends none.
        if (fragment.selectedArticle.sourceArticleId == 6) {
            TrackingHelper.sendScreenView("Others/About", true, false, fragment.getContext());
        } else if (fragment.selectedArticle.sourceArticleId == 22) {
            TrackingHelper.sendScreenView("Others/Help", true, false, fragment.getContext());
        } else if (fragment.selectedArticle.sourceArticleId == 1) {
            TrackingHelper.sendScreenView("Others/GeneralInfos", true, false, fragment.getContext());
        }
        final ArrayList<CategoryArticle> categoryArticles = Article.queryArticlesFallback(
                String.valueOf(fragment.selectedArticle.articleId), TripDao.getInstance(fragment.getContext()));

        // Drops children with neither a description nor sub-articles, so only openable entries
        // count toward the size checks below.
        fragment.filterVisible(categoryArticles);

        if (categoryArticles == null || categoryArticles.isEmpty()) {
            final Description articleDesc = fragment.findArticle(fragment.selectedArticle.articleId);
            final String html = articleDesc != null ? articleDesc.textHtml : null;
            if (articleDesc != null) {
                // Uses the description subject as the dialog title; without a description the
                // dialog gets null HTML and keeps the list title.
                fragment.selectedArticle.title = articleDesc.subject;
            }
            AppNavigator.showWebDialogNoTitle(fragment.getChildFragmentManager(), html, fragment.selectedArticle.title,
                    "file://" + AppPaths.getInstance(fragment.getContext()).getDefaultGraphicsDir(), -1, true, false);
        } else {
            if (categoryArticles.size() == 1) {
                final CategoryArticle article = categoryArticles.get(0);
                final Description articleDesc = fragment.findArticle(article.articleId);
                final String html = articleDesc != null ? articleDesc.textHtml : null;
                if (articleDesc != null) {
                    article.title = articleDesc.subject;
                }
                AppNavigator.showWebDialogNoTitle(fragment.getChildFragmentManager(), html, article.title,
                        "file://" + AppPaths.getInstance(fragment.getContext()).getDefaultGraphicsDir(), -1, true, false);
            } else {
                if (categoryArticles.size() > 0) {
                    // Recording the tapped id is what lets hasOptions later find the level to
                    // climb back from.
                    fragment.activityData.put("CURRENT_ARTICLE", fragment.selectedArticle.articleId);
                    fragment.listView.setAdapter(fragment.new ArticleArrayAdapter(categoryArticles));
                }
            }
        }
    }
}
