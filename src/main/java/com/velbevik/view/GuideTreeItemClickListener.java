package com.velbevik.view;

import android.view.View;
import android.widget.AdapterView;

import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Article;
import com.velbevik.model.CategoryArticle;
import com.velbevik.model.Description;
import com.velbevik.tools.ScreenNames;
import com.velbevik.tools.TrackingHelper;

import java.util.ArrayList;

final class GuideTreeItemClickListener implements AdapterView.OnItemClickListener {

    public GuideTreeItemClickListener(GuideTreeArticleListActivity guidetreearticlelistactivity, boolean flag)
    {
        super();
        activity = guidetreearticlelistactivity;
        showArticleBackground = flag;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        activity.selectedArticle = (CategoryArticle)parent.getAdapter().getItem(position);
        // Three fixed source ids send a screen view under fixed names; other ids send none here.
        // All taps still go on to the lookup below.
        if(activity.selectedArticle.sourceArticleId == 6)
        {
            TrackingHelper.sendScreenView("Others/About", true, false, activity.getApplicationContext());
        } else
        if(activity.selectedArticle.sourceArticleId == 22)
        {
            TrackingHelper.sendScreenView("Others/Help", true, false, activity.getApplicationContext());
        } else
        if(activity.selectedArticle.sourceArticleId == 1)
        {
            TrackingHelper.sendScreenView("Others/GeneralInfos", true, false, activity.getApplicationContext());
        }
        String selectedArticleId = "" + activity.selectedArticle.articleId;
        TripDao dao = TripDao.getInstance(activity.getApplicationContext());
        // The same query and filter the activity uses, so drill-down lists hide the same articles
        // as the root list.
        ArrayList<CategoryArticle> articles = Article.queryArticlesFallback(selectedArticleId, dao);
        activity.removeHiddenArticles(articles);
        // A leaf: no visible child articles remain after filtering.
        if(articles == null || articles.isEmpty())
        {
            Description description = activity.findArticleDetail(activity.selectedArticle.articleId);
            // html stays null when the article has no description, and the dialog is still shown
            // with the existing title.
            String html = description != null ? description.textHtml : null;
            if(description != null)
            {
                // This changes the object held by the current adapter, so its row shows the
                // subject when next drawn.
                activity.selectedArticle.title = description.subject;
            }
            activity.getApplicationContext();
            ScreenNames.trackItemView(activity.selectedArticle.title, activity.selectedArticle.articleId);
            String graphicsUrl = "file://" + AppPaths.getInstance(activity.getApplicationContext()).getDefaultGraphicsDir();
            AppNavigator.showWebDialogNoTitle(activity.getSupportFragmentManager(), html, activity.selectedArticle.title, graphicsUrl, -1, true, showArticleBackground);
            return;
        }
        // A single child is opened directly instead of showing a one-row list. Example: tapping 40
        // with children [41] opens 41's description.
        if(articles.size() == 1)
        {
            CategoryArticle article = articles.get(0);
            Description description = activity.findArticleDetail(article.articleId);
            String html = description != null ? description.textHtml : null;
            if(description != null)
            {
                article.title = description.subject;
            }
            activity.getApplicationContext();
            ScreenNames.trackItemView(article.title, article.articleId);
            String graphicsUrl = "file://" + AppPaths.getInstance(activity.getApplicationContext()).getDefaultGraphicsDir();
            AppNavigator.showWebDialogNoTitle(activity.getSupportFragmentManager(), html, article.title, graphicsUrl, -1, true, showArticleBackground);
            return;
        }
        if(articles.size() > 0)
        {
            activity.getApplicationContext();
            ScreenNames.trackItemView(activity.selectedArticle.title, activity.selectedArticle.articleId);
            // Stored so onBackAction can climb from this level.
            activity.getPrefs().putInt("CURRENT_ARTICLE", activity.selectedArticle.articleId);
            activity.titleView.setText(activity.selectedArticle.title);
            // Inner class instantiated through the activity; with children [41, 42] the list now
            // shows those two rows under the tapped article's title.
            activity.articleListView.setAdapter(activity.new ArticleAdapter(articles));
        }
    }

    private final GuideTreeArticleListActivity activity;
    private final boolean showArticleBackground;
}
