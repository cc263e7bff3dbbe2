/*
 * Reads articles and their descriptions from the trip database through TripDao and turns them into
 * cursors, Article lists, single HTML strings or an id. Most queries pick a display language with
 * the same joins. LANGUAGEDEFAULT is the default item of the selected guide's language
 * configuration, or else of the first 'app' guide's configuration. LANGUAGE is the row flagged
 * ZUSERLANGUAGE=1 when that language belongs to the selected guide's configuration, and otherwise
 * LANGUAGEDEFAULT. The two public list lookups try LANGUAGE first and fall back to a
 * default-language query when nothing comes back. Any Throwable is logged through
 * AppUtils.logThrowable and becomes null, -1 or an empty list.
 */
package com.velbevik.model;

import android.database.Cursor;

import com.velbevik.dao.SqlJoins;
import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppUtils;

import java.util.ArrayList;

/**
 * Instances built here carry only articleId and title, and equality depends on articleId alone.
 */
public final class Article extends CategoryArticle {

    /** Whether articleId is one of the ids in rootIds (ids split on any non-digit). */
    public static boolean isRootArticle(String rootIds, int articleId) {
        // A null id list contains nothing, so the answer is false without splitting.
        if (rootIds == null) return false;
        // Example: "3, 17;42" splits into "3", "17" and "42", so articleId 17 returns true. A
        // leading separator yields an empty first token, which never matches.
        for (String id : rootIds.split("\\D+")) {
            // The match is textual, so "017" does not match 17. A negative articleId never
            // matches, because its minus sign is treated as a separator.
            if (id.equals(String.valueOf(articleId))) return true;
        }
        return false;
    }

    /**
     * Returns an open cursor whose ZARTICLE_Z_PK column holds the parent article id and whose
     * ZARTICLE_ZTITLE column holds the description subject. categoryId is pasted into IN ( ... ),
     * so it may be a comma-separated list such as "4,9". The caller must close the returned
     * cursor.
     */
    public static Cursor hasDescribedArticles(String categoryId, TripDao dao) {
        try {
            // ifnull turns a NULL HTML or subject into '', so a row passes only when at least one
            // of the two has text.
            String selection = " ZARTICLE.ZSUPERARTICLE IN ( " + categoryId + ") AND (ifnull(ZDESCRIPTION.ZTEXTHTML,'')!='' OR ifnull(ZDESCRIPTION.ZSUBJECT,'')!='') ";
            String orderBy = "ARTICLEPARENT.ZPOSITION asc ";

            // The LANGUAGE join is a CASE. If the user-flagged language's code appears in the
            // selected guide's configuration, the join takes that row. Otherwise it takes
            // LANGUAGEDEFAULT, and ZDESCRIPTION is matched on that language's code.
            Cursor cursor = dao.queryGrouped("ZARTICLE",
                    " left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  LEFT JOIN ZARTICLE ARTICLEPARENT ON ARTICLEPARENT.ZIDMTRIP=zarticle.ZSUPERARTICLE LEFT JOIN ZARTICLECATEGORY ON ZARTICLECATEGORY.zidmtrip=ARTICLEPARENT.ZARTICLECATEGORY LEFT JOIN ZDESCRIPTION ON ZDESCRIPTION.zarticle=zarticle.zidmtrip AND ZDESCRIPTION.ZLANGUAGE=LANGUAGE.zcode ",
                    new String[] { "zarticle.ZSUPERARTICLE AS ZARTICLE_Z_PK", "ZDESCRIPTION.ZSUBJECT AS ZARTICLE_ZTITLE" }, selection, null, orderBy);

            // Both a null cursor and an empty cursor fall through to the default-language retry.
            if (cursor != null) {
                if (cursor.getCount() > 0)
                    return cursor;
            }
            // nothing in the user's language: retry with the guide's default language
            return queryArticleCursorFallback(categoryId, dao);
        } catch (Throwable e) {
            // The catch covers the fallback call as well, so an error in either query ends in
            // null.
            AppUtils.logThrowable(e, false);
        }
        return null;
    }

    /**
     * Runs the same query as hasDescribedArticles with two join differences. ZDESCRIPTION is
     * matched on LANGUAGEDEFAULT.ZCODE instead of the resolved language. ZARTICLECATEGORY is
     * joined through the article itself rather than through its parent.
     */
    private static Cursor queryArticleCursorFallback(String categoryId, TripDao dao) {
        try {
            String selection = " ZARTICLE.ZSUPERARTICLE IN ( " + categoryId + ") AND (ifnull(ZDESCRIPTION.ZTEXTHTML,'')!='' OR ifnull(ZDESCRIPTION.ZSUBJECT,'')!='') ";
            String orderBy = "ARTICLEPARENT.ZPOSITION asc ";
            String leftJoins = " left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  LEFT JOIN ZARTICLE ARTICLEPARENT ON ARTICLEPARENT.ZIDMTRIP=zarticle.ZSUPERARTICLE LEFT JOIN ZARTICLECATEGORY ON ZARTICLECATEGORY.zidmtrip=ZARTICLE.ZARTICLECATEGORY LEFT JOIN ZDESCRIPTION ON ZDESCRIPTION.zarticle=zarticle.zidmtrip AND ZDESCRIPTION.ZLANGUAGE=LANGUAGEDEFAULT.ZCODE";

            String[] columns = {"zarticle.ZSUPERARTICLE AS ZARTICLE_Z_PK", "ZDESCRIPTION.ZSUBJECT AS ZARTICLE_ZTITLE"};

            Cursor cursor = dao.queryGrouped("ZARTICLE",
                    leftJoins,
                    columns,
                    selection,
                    null, orderBy);

            // The cursor is returned even when it has no rows, so the caller can get an empty
            // cursor rather than null.
            return cursor;
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        }
        return null;
    }

    /**
     * Builds Article objects holding the article's own id and its title. The query uses the
     * resolved language and is limited to the selected guide and the parent ids in categoryId.
     * Rows are ordered by the article's position and then by the parent's position.
     */
    public static ArrayList<CategoryArticle> queryArticlesFallback(String categoryId, TripDao dao) {
        ArrayList<CategoryArticle> articles = new ArrayList<>();
        Cursor cursor = null;
        try {

            // The title comes from the resolved-language subject if that subject is non-empty
            // after trimming. Otherwise a subquery takes the default-language subject for the same
            // article, so a blank translation does not hide the title.
            String sql = " SELECT ZARTICLE.zidmtrip AS ZARTICLE_Z_PK, ( CASE WHEN ( ifnull(DESCRIPTION.ZSUBJECT,'')!='' AND length(trim(DESCRIPTION.ZSUBJECT))>0 ) THEN DESCRIPTION.ZSUBJECT ELSE (select ZDESCRIPTION.ZSUBJECT FROM ZDESCRIPTION  WHERE ZDESCRIPTION.zarticle=DESCRIPTION.zarticle AND ZDESCRIPTION.ZLANGUAGE = LANGUAGEDEFAULT.ZCODE LIMIT 1 ) END ) AS ZARTICLE_ZTITLE FROM ZARTICLE  left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  LEFT JOIN ZARTICLE ARTICLEPARENT ON ZARTICLE.ZSUPERARTICLE=zarticle.zidmtrip LEFT JOIN ZARTICLECATEGORY ON ZARTICLECATEGORY.zidmtrip=ARTICLEPARENT.ZARTICLECATEGORY LEFT JOIN ZDESCRIPTION DESCRIPTION ON DESCRIPTION.zarticle=zarticle.zidmtrip AND DESCRIPTION.ZLANGUAGE =LANGUAGE.ZCODE  WHERE ZARTICLE.ZGUIDE=zguide.zidmtrip  AND ZARTICLE.ZSUPERARTICLE IN ( "
                    + categoryId
                    + ") AND (ifnull(DESCRIPTION.ZTEXTHTML, '')!='' OR ifnull(DESCRIPTION.ZSUBJECT, '')!='') ORDER BY ZARTICLE.ZPOSITION asc, ARTICLEPARENT.ZPOSITION asc";

            cursor = dao.rawQuery(sql, (String[]) null);
            while (cursor != null && cursor.moveToNext()) {
                Article article = new Article();
                // Column 0 is ZARTICLE_Z_PK and column 1 is ZARTICLE_ZTITLE, in the order of the
                // SELECT.
                article.articleId = cursor.getInt(0);
                article.title = cursor.getString(1);

                articles.add(article);
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }

        // Only an empty list triggers the fallback. If an exception is thrown partway through the
        // loop, the rows already read are returned without the fallback.
        if (!articles.isEmpty())
            return articles;
        return queryArticleListFallback(categoryId, dao);
    }

    /**
     * Builds the default-language version of the list, ordered by ZARTICLE.ZPOSITION only. It
     * returns an empty list, never null, when there are no rows or an error occurs.
     */
    private static ArrayList<CategoryArticle> queryArticleListFallback(String categoryId, TripDao dao) {
        ArrayList<CategoryArticle> articles = new ArrayList<>();
        Cursor cursor = null;
        try {

            // ZARTICLE.ZGUIDE=zguide.zidmtrip, together with the zisselected join, keeps only
            // articles of the selected guide.
            String selection = " ZARTICLE.ZGUIDE=zguide.zidmtrip  AND ZARTICLE.ZSUPERARTICLE IN ( " + categoryId + ") AND (ifnull(ZDESCRIPTION.ZTEXTHTML,'')!='' OR ifnull(ZDESCRIPTION.ZSUBJECT,'')!='') ";
            String orderBy = "ZARTICLE.ZPOSITION asc ";

            // ZDESCRIPTION is matched on LANGUAGEDEFAULT.ZCODE. The LANGUAGE join is still built,
            // but no condition or column here reads it.
            String leftJoins = " left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  left join zcity on zcity.zguide=zguide.zidmtrip  LEFT JOIN ZARTICLECATEGORY ON ZARTICLECATEGORY.zidmtrip=ZARTICLE.ZARTICLECATEGORY  LEFT JOIN ZDESCRIPTION ON ZDESCRIPTION.zarticle=zarticle.zidmtrip  AND ZDESCRIPTION.ZLANGUAGE=LANGUAGEDEFAULT.ZCODE ";

            String[] columns = {"ZARTICLE.zidmtrip AS ZARTICLE_Z_PK", "ZDESCRIPTION.ZSUBJECT AS ZARTICLE_ZTITLE"};

            cursor = dao.queryGrouped("ZARTICLE",
                    leftJoins,
                    columns,
                    selection,
                    null, orderBy);

            // A null cursor skips the loop, so the list stays empty.
            while (cursor != null && cursor.moveToNext()) {
                Article article = new Article();
                article.articleId = cursor.getInt(0);
                article.title = cursor.getString(1);

                articles.add(article);
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }

        return articles;
    }

    /**
     * Returns the first column of the first row: the ZSUPERARTICLE of the article whose id equals
     * categoryId. The article must lie in a city of the selected guide and have a ZSUPERARTICLE
     * above 0. The result is -1 when there is no such row or the query throws.
     */
    public static int countArticlesInCategory(int categoryId, TripDao dao) {
        Cursor cursor = null;
        try {
            // The WHERE clause reads city.zguide, so it depends on SqlJoins.leftJoinCity providing
            // a join aliased as city.
            cursor = dao.rawQuery(" SELECT ZARTICLE.ZSUPERARTICLE FROM ZARTICLE"
                    + SqlJoins.leftJoinCity("zarticle.zcity") +
                    " LEFT JOIN zguide ON zguide.zidmtrip=city.zguide " +
                    "WHERE zguide.zisselected=1  AND ZARTICLE.ZSUPERARTICLE>0 AND zarticle.zidmtrip=" + categoryId +
                    " LIMIT 1", (String[]) null);
            int count = -1;
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            return count;
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return -1;
    }

    public static String findArticleHtml(TripDao tripDao, int categoryId) {
        // Ids of zero or below return null without touching the database.
        if (categoryId <= 0)
            return null;

        Cursor cursor = null;
        try {
            // Finds an article in a city of the selected guide whose zsubject id equals categoryId
            // and whose description HTML is non-empty. The zdescription table comes from
            // SqlJoins.leftJoinDescription.
            cursor = tripDao.rawQuery("SELECT zdescription.ZTEXTHTML FROM zarticle LEFT JOIN zsubject ON zsubject.zidmtrip=zarticle.zsubject  left join zguide on zguide.zisselected=1  left join zcity city on city.zguide=zguide.zidmtrip  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                    + SqlJoins.leftJoinDescription() +
                    " WHERE  zarticle.zcity=city.zidmtrip AND zsubject.zidmtrip=" + categoryId
                    + " AND ifnull( zdescription.ZTEXTHTML , '') != '' ", (String[]) null);
            // Only the first matching row is read. Its order is not fixed because the query has no
            // ORDER BY.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return null;
    }

    @Override
    public final boolean equals(Object o) {
        // An object that is not an Article, including a plain CategoryArticle and null, is never
        // equal. For two Articles, only articleId is compared, and title is ignored.
        if (o instanceof Article) {
            Article article = (Article) o;
            return articleId == article.articleId;
        }
        return false;
    }
}
