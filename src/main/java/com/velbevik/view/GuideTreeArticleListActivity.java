/*
 * Browses a tree of articles in one list that is refilled in place rather than opening new
 * screens. initServices shows the children of the root ids given in the intent.
 * GuideTreeItemClickListener either opens a leaf's description or drills down, storing the shown
 * parent under the "CURRENT_ARTICLE" preference. onBackAction reads that preference to climb one
 * level or close. Each list passes through removeHiddenArticles before display, and onDestroy
 * clears the preference so a later visit starts at the roots.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Article;
import com.velbevik.model.CategoryArticle;
import com.velbevik.model.Description;

import java.util.ArrayList;

public class GuideTreeArticleListActivity
    extends BaseMtripActivity
{

    // Drops articles that have neither a description nor sub-articles
    void removeHiddenArticles(ArrayList<CategoryArticle> arraylist)
    {
        // Hidden items are collected first and removed afterwards, because removing from the list
        // inside the for-each loop would throw ConcurrentModificationException. The caller's list
        // is changed in place.
        ArrayList<CategoryArticle> hiddenArticles = new ArrayList<CategoryArticle>();
        TripDao dao = TripDao.getInstance(getApplicationContext());
        for(CategoryArticle article : arraylist) {
            // Each article costs two DAO lookups, so filtering runs in time proportional to the
            // list length.
            boolean articleHasDescription = Description.hasDescription(article.articleId, dao);
            boolean articleHasSubArticles = CategoryArticle.hasSubArticles(article.articleId + "", dao);
            if(!articleHasDescription && !articleHasSubArticles) {
                hiddenArticles.add(article);
            }
        }
        for(CategoryArticle hiddenArticle : hiddenArticles) {
            arraylist.remove(hiddenArticle);
        }
    }

    @Override
    protected final void initServices(Bundle savedInstanceState)
    {
        super.initServices(savedInstanceState);
        setContentView(R.layout.guide_tree_article_list_activity);
        // Defaults to false when the extra is absent; it is passed on to the click listener for
        // the web dialogs it opens.
        boolean showArticleBackground = getIntent() != null && getIntent().getBooleanExtra("showArticleBkg", false);
        articleListView = (ListView)findViewById(R.id.moreListView);
        articleListView.setItemsCanFocus(false);
        // The listener writes selectedArticle and replaces this list's adapter, which is why those
        // fields are package-visible.
        articleListView.setOnItemClickListener(new GuideTreeItemClickListener(this, showArticleBackground));
        // The root ids come from the "facebook-session" extra and go to the query as one string.
        // onBackAction also compares the ids in this string with the current article id.
        rootArticleIds = getIntent().getStringExtra("facebook-session");
        ArrayList<CategoryArticle> articles = Article.queryArticlesFallback(rootArticleIds, TripDao.getInstance(getApplicationContext()));
        removeHiddenArticles(articles);
        articleListView.setAdapter(new ArticleAdapter(articles));
        titleView = (TextView)findViewById(R.id.titleDescription);
        titleView.setText(getIntent().getStringExtra("title_key"));
    }

    Description findArticleDetail(int articleId)
    {
        return Description.findForArticle(articleId, TripDao.getInstance(getApplicationContext()));
    }

    protected void onDestroy()
    {
        // Removed before super.onDestroy so a stale level is not read the next time the screen
        // opens.
        getPrefs().remove("CURRENT_ARTICLE");
        super.onDestroy();
        articleListView = null;
        titleView = null;
        selectedArticle = null;
        rootArticleIds = null;
    }

    @Override
    public final void onBackAction()
    {
        // The level currently shown; stays at the roots until a drill-down stores an id.
        int currArticleId = getPrefs().getInt("CURRENT_ARTICLE");
        // Only a stored non-root id above zero climbs a level; a root id, or an id of zero or
        // less, closes the screen in the else branch.
        if (!Article.isRootArticle(rootArticleIds, currArticleId) && currArticleId > 0)
        {
            TripDao dao = TripDao.getInstance(getApplicationContext());
            // The returned value is used as the id of the level above currArticleId; a value above
            // zero means such a level exists.
            int parentId = Article.countArticlesInCategory(currArticleId, dao);
            if (parentId > 0)
            {
                // Example: with current 12 and a result of 5, the visible children of 5 are shown
                // and 5 becomes CURRENT_ARTICLE, so the next back press starts from 5.
                ArrayList<CategoryArticle> parentArticles = Article.queryArticlesFallback(String.valueOf(parentId), dao);
                removeHiddenArticles(parentArticles);
                if (parentArticles != null && parentArticles.size() > 0)
                {
                    getPrefs().putInt("CURRENT_ARTICLE", parentId);
                    articleListView.setAdapter(new ArticleAdapter(parentArticles));
                    titleView.setText(getIntent().getStringExtra("title_key"));
                    return;
                }
                // The parent has no visible children, so the guide screen is started instead; this
                // activity is not finished here.
                AppNavigator.startGuideActivity(this);
                return;
            }
            if (rootArticleIds == null || Article.isRootArticle(rootArticleIds, currArticleId))
            {
                finish();
                return;
            }
            // With no parent found and roots known, the root list is shown again and the stored
            // level is cleared.
            getPrefs().remove("CURRENT_ARTICLE");
            ArrayList<CategoryArticle> articles = Article.queryArticlesFallback(rootArticleIds, dao);
            removeHiddenArticles(articles);
            articleListView.setAdapter(new ArticleAdapter(articles));
            return;
        } else
        {
            finish();
            return;
        }
    }

    /**
     * Read and replaced by GuideTreeItemClickListener as well as by this class.
     */
    ListView articleListView;
    private String rootArticleIds;
    TextView titleView;
    CategoryArticle selectedArticle;

    final class ArticleAdapter
        extends ArrayAdapter<CategoryArticle>
    {

        public final boolean areAllItemsEnabled()
        {
            return true;
        }

        /**
         * Row ids are source article ids, not articleId, which is the value used for queries and
         * preferences.
         */
        public final long getItemId(int position)
        {
            return getItem(position).sourceArticleId;
        }

        public final View getView(int position, View convertView, ViewGroup parent)
        {
            ArticleViewHolder vh;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_panel_list_item, parent, false);
                vh = new ArticleViewHolder(convertView);
                convertView.setTag(vh);
            } else
            {
            	vh = (ArticleViewHolder)convertView.getTag();
            }
            CategoryArticle category = getItem(position);
            TextView text = vh.title;
            // Background is reset to transparent on every bind, including recycled rows.
            text.setBackgroundColor(0);
            if (category != null)
            {
                // Prefixing an empty string leaves just the title; a title of "Museum" shows as
                // "Museum", and a null title shows as "null" through %s.
                text.setText(String.format("%s%s", new Object[] {
                    "", category.title
                }));
            } else
            {
                text.setText("");
            }
            return convertView;
        }

        private final class ArticleViewHolder
        {

            public final TextView title;

            public ArticleViewHolder(View view)
            {
                // Rows show text only.
                view.findViewById(R.id.itemIconIV).setVisibility(View.GONE);
                title = (TextView)view.findViewById(R.id.itemTitleTV);
            }
        }

        public ArticleAdapter(ArrayList<CategoryArticle> arraylist)
        {
            // Built with the application context; the layout id here is unused for drawing because
            // getView inflates its own rows.
            super(getApplicationContext(), R.layout.more_panel_list_item, arraylist);
        }
    }

}
