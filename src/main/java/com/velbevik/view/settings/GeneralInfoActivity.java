/*
 * Shows a browsable list of info articles read from the trip database, skipping entries that have
 * neither a description nor sub-articles. On start, a background task loads the top-level titles.
 * When exactly one remains, it drills into that entry: an entry with no sub-articles or one
 * sub-article opens straight in a web view, and an entry with several shows them as rows;
 * otherwise the whole list is shown. Row taps go through openArticle, which records the tapped id
 * under the CURRENT_ARTICLE preference key. onBackAction later reads that key to decide whether to
 * rebuild the list or leave the screen. removeExcluded filters every list before it is shown.
 */
package com.velbevik.view.settings;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Article;
import com.velbevik.model.CategoryArticle;
import com.velbevik.model.Description;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.ScreenNames;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.view.BaseMtripActivity;

import java.util.ArrayList;

public class GeneralInfoActivity extends BaseMtripActivity {
    /**
     * Set in initServices and cleared in onDestroy; openArticle and onBackAction use it without a
     * null check.
     */
    ListView listView;

    private TextView titleView;

    /**
     * Session string from the launching intent's facebook-session extra. It is passed to
     * loadArticleTitles both on first load and when onBackAction rebuilds the top list, and is
     * carried back in the type 5 result.
     */
    private String facebookSession;

    @Override
    protected final void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        AnalyticsLogger.logActivityView("General info");

        setContentView(R.layout.guide_general_info_panel_list_activity);

        findViewById(R.id.searchEdit).setVisibility(View.GONE);

        this.listView = (ListView) findViewById(R.id.moreListView);
        // Keeps row children from taking focus so taps reach the item click listener.
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new ArticleClickListener(this));

        this.facebookSession = getIntent().getStringExtra("facebook-session");

        AppHelper.hideBackButtonFragment((FragmentActivity) this);

        // Database reads run in doInBackground; onPostExecute then opens a web view or fills the
        // list on the main thread.
        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected final Object[] doInBackground(Void... params) {
                return loadArticles();
            }

            // The first element tells onPostExecute how to show the rest
            private Object[] loadArticles() {
                // Result layouts: 1 and 2 are {code, html, title, id}, for a single entry's own
                // text or its only sub-article's text. 3 is {code, sub-article list, parent title,
                // parent id}. 4 is {code, title, id, html, title}. 5 is {code, filtered top list,
                // session}. Any exception is logged and yields null.
                try {
                    ArrayList<CategoryArticle> articleTitles = CategoryArticle.loadArticleTitles(
                            TripDao.getInstance(getApplicationContext()), facebookSession, false, true);
                    removeExcluded(articleTitles);

                    // Drilling in happens only when exactly one top-level entry survives
                    // filtering. For example, one entry with id 7 whose filtered sub-articles are
                    // three items gives {3, subs, title, 7}, and the list shows those three under
                    // the parent's title.
                    if (articleTitles.size() == 1) {
                        CategoryArticle article = articleTitles.get(0);
                        ArrayList<CategoryArticle> subArticles = Article.queryArticlesFallback("" + article.articleId, TripDao.getInstance(getApplicationContext()));
                        removeExcluded(subArticles);
                        // If the activity began finishing during the queries, null is returned and
                        // no description is loaded.
                        if (isFinishing()) {
                            return null;
                        }

                        // With no sub-articles, the entry's own description is shown, and its
                        // subject replaces the title when a description exists; a missing
                        // description leaves html null and the old title.
                        if (subArticles == null || subArticles.isEmpty()) {
                            Description description = loadInfo(article.articleId);
                            String htmlContent = description != null ? description.textHtml : null;
                            if (description != null) {
                                article.title = description.subject;
                            }
                            return new Object[]{1, htmlContent, article.title, article.articleId};
                        } else if (subArticles.size() == 1) {
                            CategoryArticle subArticle = subArticles.get(0);
                            Description description = loadInfo(subArticle.articleId);
                            String htmlContent = description != null ? description.textHtml : null;
                            if (description != null) {
                                subArticle.title = description.subject;
                            }
                            return new Object[]{2, htmlContent, subArticle.title, subArticle.articleId};
                        } else if (subArticles.size() > 0) {
                            return new Object[]{3, subArticles, article.title, article.articleId};
                        } else if (article instanceof Article) {
                            Description description = loadInfo(article.articleId);
                            String htmlContent = description != null ? description.textHtml : null;
                            if (description != null && description.subject != null) {
                                TrackingHelper.sendScreenView("Others/GeneralInfos", true, false, getApplicationContext());
                                article.title = description.subject;
                                return new Object[]{4, article.title, article.articleId, htmlContent, article.title};
                            }
                        }
                    }
                    // Reached when zero or several top entries remain, or when no single-entry
                    // branch returned; the filtered list is shown as is.
                    return new Object[]{5, articleTitles, facebookSession};
                } catch (Exception ex) {
                    AppUtils.logThrowable(ex, false);
                    return null;
                }
            }

            @Override
            protected final void onPreExecute() {
                super.onPreExecute();
                // Message 95 is sent empty before loading; onPostExecute sends it again with an
                // argument only when a usable result arrives.
                sendEmptyHandlerMessage(95);
            }

            @Override
            protected final void onPostExecute(Object[] result) {
                super.onPostExecute(result);
                // Results that arrive after the activity has started finishing or was destroyed
                // are dropped so no view or navigation is touched.
                if (!isFinishing() && listView != null) {
                    Object[] pair = result;
                    // A null result, from an exception or a finishing activity, makes the screen
                    // go back through onBackAction instead of showing anything.
                    if (pair != null && pair.length >= 2) {
                        sendMessageWithArg(95);

                        Context ctx = getApplicationContext();

                        // The type code is parsed from its string form; index 0 always holds a
                        // boxed int set by loadArticles.
                        int value = Integer.valueOf(pair[0].toString());
                        if (value == 1) {
                            ScreenNames.trackItemView(CommonUtils.toStringOrEmpty(pair[1]), CommonUtils.toIntOrDefault(pair[3], -1));
                            // Cases 1 and 2 share a layout, so both open the html and title with a
                            // file URL built from the default graphics directory.
                            AppNavigator.openInfoWebView(GeneralInfoActivity.this, CommonUtils.toStringOrEmpty(pair[1]), CommonUtils.toStringOrEmpty(pair[2]), "file://" + AppPaths.getInstance(ctx).getDefaultGraphicsDir());
                        } else if (value == 2) {
                            ScreenNames.trackItemView(CommonUtils.toStringOrEmpty(pair[1]), CommonUtils.toIntOrDefault(pair[3], -1));
                            AppNavigator.openInfoWebView(GeneralInfoActivity.this, CommonUtils.toStringOrEmpty(pair[1]), CommonUtils.toStringOrEmpty(pair[2]), "file://" + AppPaths.getInstance(ctx).getDefaultGraphicsDir());
                        } else if (value == 3) {
                            ScreenNames.trackItemView(CommonUtils.toStringOrEmpty(pair[2]), CommonUtils.toIntOrDefault(pair[3], -1));

                            // Case 3 shows the sub-articles as rows and the parent title in the
                            // header; the cast matches the list placed at index 1.
                            listView.setAdapter(new ArticleAdapter((ArrayList<CategoryArticle>) pair[1]));
                            titleView = (TextView) findViewById(R.id.titleDescription);
                            titleView.setText(CommonUtils.toStringOrEmpty(pair[2]));
                        } else if (value == 4) {
                            // Case 4 packs the title at index 1 and the id at index 2, and uses
                            // the data directory's files folder as its base URL instead of the
                            // graphics directory.
                            ScreenNames.trackItemView(CommonUtils.toStringOrEmpty(pair[1]), CommonUtils.toIntOrDefault(pair[2], -1));
                            AppNavigator.openInfoWebView(GeneralInfoActivity.this, CommonUtils.toStringOrEmpty(pair[1]),
                                    CommonUtils.toStringOrEmpty(pair[2]), "file://" + AppPaths.getInstance(ctx).getDataDir() + "/files");
                        } else if (value == 5) {
                            // Case 5 takes its header text and tracked name from the intent's
                            // title_key extra rather than from the result.
                            ScreenNames.trackItemView(getIntent().getStringExtra("title_key"), CommonUtils.toIntOrDefault(pair[2], -1));

                            listView.setAdapter(new ArticleAdapter((ArrayList<CategoryArticle>) pair[1]));
                            titleView = (TextView) findViewById(R.id.titleDescription);
                            titleView.setText(getIntent().getStringExtra("title_key"));
                        }
                    } else {
                        GeneralInfoActivity.this.onBackAction();
                    }
                }
            }
        }.execute();
    }

    /**
     * Removes in place every entry that has neither a description nor sub-articles, costing two
     * database lookups per entry; a null list is left untouched. Matches are gathered first and
     * removed after the loop, since removing while the for-each iterates would throw
     * ConcurrentModificationException.
     */
    protected final void removeExcluded(ArrayList<CategoryArticle> articleTitles) {
        if (articleTitles == null) {
            return;
        }

        ArrayList<CategoryArticle> etl = new ArrayList<CategoryArticle>();
        TripDao dao = TripDao.getInstance(getApplicationContext());
        for (CategoryArticle article : articleTitles) {
            boolean hasDescription = Description.hasDescription(article.articleId, dao);
            boolean hasSub = CategoryArticle.hasSubArticles("" + article.articleId, dao);
            if (!hasDescription && !hasSub) {
                etl.add(article);
            }
        }
        if (!articleTitles.isEmpty()) {
            for (CategoryArticle article : etl) {
                articleTitles.remove(article);
            }
        }
    }

    /**
     * Looks up the article's description in the database; callers treat a null result as no
     * content and keep the existing title.
     */
    private Description loadInfo(int articleId) {
        return Description.findForArticle(articleId, TripDao.getInstance(getApplicationContext()));
    }

    // Shows the tapped entry's text, its only sub-article, or the list of its sub-articles
    void openArticle(int position) {
        // Reads the row from whichever adapter is set, which may be the top list or a sub-article
        // list set by onPostExecute or onBackAction.
        CategoryArticle item = (CategoryArticle) listView.getAdapter().getItem(position);

        // The tapped id is saved so onBackAction can rebuild the list from it instead of leaving.
        prefs.putInt("CURRENT_ARTICLE", item.articleId);
        ArrayList<CategoryArticle> articles = Article.queryArticlesFallback("" + item.articleId, TripDao.getInstance(getApplicationContext()));
        removeExcluded(articles);

        if (articles != null && !articles.isEmpty()) {
            // Exactly one remaining sub-article opens its text in a dialog directly; two or more
            // open a separate list screen for the tapped entry, passing the current intent along.
            if (articles.size() == 1) {
                CategoryArticle article = articles.get(0);
                Description description = loadInfo(article.articleId);
                String htmlContent = description != null ? description.textHtml : null;
                if (description != null) {
                    article.title = description.subject;
                }
                ScreenNames.trackItemView(article.title, article.articleId);
                AppNavigator.showWebDialogNoTitle(
                        getSupportFragmentManager(), htmlContent, article.title,
                        "file://" + AppPaths.getInstance(getApplicationContext()).getDefaultGraphicsDir(),
                        -1, true, false);
            } else {
                ScreenNames.trackItemView(item.title, item.articleId);
                AppNavigator.openArticleList(this, item.title, "" + item.articleId, getIntent());
            }
        } else {
            // With no remaining sub-articles, the tapped entry's own description is shown; a null
            // description gives null html and keeps the row title.
            Description description = loadInfo(item.articleId);
            String htmlContent = description != null ? description.textHtml : null;
            if (description != null) {
                item.title = description.subject;
            }

            ScreenNames.trackItemView(item.title, item.articleId);
            AppNavigator.showWebDialogNoTitle(
                    getSupportFragmentManager(), htmlContent, item.title,
                    "file://" + AppPaths.getInstance(getApplicationContext()).getDefaultGraphicsDir(),
                    -1, true, false);
        }
    }

    @Override
    public final void onBackAction() {
        // MODE_KEY picks where the screen exits to: the guide activity when true, the exploration
        // map otherwise, with false as the default.
        boolean openWelcome = getIntent().getBooleanExtra("MODE_KEY", false);

        // A stored id above zero means openArticle ran; zero or less skips straight to the exit.
        int currentArticleId = prefs.getIntOrZero("CURRENT_ARTICLE");
        if (currentArticleId > 0) {
            TripDao dao = TripDao.getInstance(getApplicationContext());

            // When the stored id has category entries, the list is refilled from the query keyed
            // by that count, and the stored key moves to the count for the first row, so the
            // screen stays open. An empty result opens the more panel instead.
            int countArticlesInCategory = Article.countArticlesInCategory(currentArticleId, dao);
            if (countArticlesInCategory > 0) {
                ArrayList<CategoryArticle> articles = Article.queryArticlesFallback(String.valueOf(countArticlesInCategory), dao);
                removeExcluded(articles);
                if (articles != null && articles.size() > 0) {
                    prefs.putInt("CURRENT_ARTICLE", Article.countArticlesInCategory(articles.get(0).articleId, dao));
                    listView.setAdapter(new ArticleAdapter(articles));
                } else {
                    AppNavigator.openMorePanel(this);
                }
            } else {
                // Otherwise the key is cleared and the top list is rebuilt before navigating away,
                // so the stored-id branch is skipped on the next back press.
                prefs.removeKey("CURRENT_ARTICLE");
                ArrayList<CategoryArticle> articleTitles = CategoryArticle.loadArticleTitles(dao, facebookSession, false, true);
                removeExcluded(articleTitles);
                listView.setAdapter(new ArticleAdapter(articleTitles));

                if (openWelcome) {
                    AppNavigator.startGuideActivity(this);
                } else {
                    AppNavigator.openExplorationMap(this);
                }
            }
        } else if (openWelcome) {
            AppNavigator.startGuideActivity(this);
        } else {
            AppNavigator.openExplorationMap(this);
        }
    }

    /**
     * Adapter over the filtered articles; row ids come from sourceArticleId, with -1 for a missing
     * item.
     */
    private final class ArticleAdapter extends ArrayAdapter<CategoryArticle> {
        ArticleAdapter(ArrayList<CategoryArticle> items) {
            super(getApplicationContext(), R.layout.more_panel_list_item, items);
        }

        @Override
        public final long getItemId(int position) {
            CategoryArticle item = getItem(position);
            if (item != null) {
                return item.sourceArticleId;
            }
            return -1;
        }

        @Override
        public final View getView(int position,
                                  View convertView, ViewGroup parent) {
            final View view;
            final ViewHolder holder;
            // A new row is inflated and tagged with its holder; a recycled row reuses the holder
            // from its tag, avoiding repeated findViewById calls.
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_panel_list_item, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            CategoryArticle entry = getItem(position);
            TextView titleTV = holder.titleView;
            // The background is reset to transparent on every bind, so a recycled row carries none
            // over.
            titleTV.setBackgroundColor(0);
            titleTV.setText(String.format("%s%s", "", entry.title));
            return view;
        }

        @Override
        public final boolean areAllItemsEnabled() {
            return true;
        }

        private final class ViewHolder {
            public final TextView titleView;

            /**
             * Hides the icon once when the row is inflated; recycled rows keep it hidden.
             */
            public ViewHolder(View view) {
                view.findViewById(R.id.itemIconIV).setVisibility(View.GONE);
                titleView = (TextView) view.findViewById(R.id.itemTitleTV);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing listView makes the load task's null check fail after destruction; titleView is
        // cleared with it.
        listView = null;
        titleView = null;
    }
}
