/*
 * Holds one article of an article category and runs the SQLite lookups that count, list, search
 * and name such articles in the guide database through TripDao and BaseDao. Each public lookup
 * first queries in the user's language, and a private twin repeats the query against the default
 * language alone when the first result is missing or empty. The user's language is picked by a
 * join: it takes a language flagged as the user's when the selected guide's language configuration
 * offers its code, and otherwise the configuration's default language. Exceptions are logged
 * through AppUtils and become an empty, zero, false or null result. Comma-separated id strings
 * pass through toIdList before they enter an IN clause. Methods that return a Cursor hand it over
 * open, so the caller must close it; the other methods close their cursor in finally.
 */
package com.velbevik.model;

import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.util.ArrayList;

/**
 * An article of an article category, with the lookup queries that list,
 * count and search such articles in the guide database.
 */
public class CategoryArticle {
    /**
     * Article id taken from ZARTICLE.zidmtrip by the loaders. equals compares only this field.
     */
    public int articleId;
    public int value;
    /**
     * Set by the constructors. loadArticles reads it from the same zidmtrip column as articleId,
     * so the two values match there.
     */
    public int sourceArticleId;
    public int sortIndex;
    public String title;
    public String subtitle;
    /**
     * Description HTML. The three-argument constructor leaves it null, and loadArticles fills it
     * only when exactly one article matched.
     */
    public String textHtml;

    public CategoryArticle() {
    }

    public CategoryArticle(int sourceArticleId, String title, String subtitle) {
        // Delegates with a null textHtml, for callers that only need the id and the headings.
        this(sourceArticleId, title, subtitle, null);
    }

    public CategoryArticle(int sourceArticleId, String title, String subtitle, String textHtml) {
        this.sourceArticleId = sourceArticleId;
        this.title = title;
        this.subtitle = subtitle;
        this.textHtml = textHtml;
    }

    /**
     * Counts the described articles of category 22 in the user's language,
     * falling back to the default language when the query yields no cursor.
     */
    public static int countArticles(TripDao mDao) {
        Cursor cursor = null;
        try {
            // Counts description rows, not articles, so an article with two matching descriptions
            // counts twice. LANGUAGEDEFAULT's join reads as (item present and id matches) OR (item
            // absent and id equals the default item of the first guide whose ZGUIDETYPE is 'app'),
            // because AND binds tighter than OR. The LANGUAGE join is a CASE: it takes the row
            // flagged ZUSERLANGUAGE=1 when that language's code is in the selected guide's
            // configuration, and otherwise the same row as LANGUAGEDEFAULT. A description counts
            // when its HTML is neither NULL, empty nor the literal text 'null'.
            cursor = mDao.queryGrouped("ZARTICLECATEGORY",
                    " LEFT JOIN zarticle ON zarticlecategory.zidmtrip=zarticle.zarticlecategory LEFT JOIN ZDESCRIPTION ON ZDESCRIPTION.zarticle =zarticle.zidmtrip  left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end ",
                    new String[]{"ZDESCRIPTION.Z_PK "},
                    " ZARTICLECATEGORY.ZIDMTRIP=22 AND ifnull(ZDESCRIPTION.ZTEXTHTML,'')!='' AND ZDESCRIPTION.ZTEXTHTML != 'null' AND ZDESCRIPTION.ZLANGUAGE=LANGUAGE.ZCODE",
                    null,
                    "ZARTICLE.ZPOSITION , ZARTICLE.ZCITY DESC");
            // A non-null cursor settles the result even when it holds zero rows. Only a null
            // cursor or a thrown error reaches the fallback count.
            if (cursor != null) {
                return cursor.getCount();
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            // The finally block runs after the return in the try as well, so the cursor is closed
            // on every path.
            AppUtils.closeCursor(cursor);
        }

        // Fallback: count the articles described in the default language.
        return countArticlesInCategory(22, mDao);
    }

    /**
     * Repeats the count with the same text filters, but matches descriptions against
     * LANGUAGEDEFAULT only. Here LANGUAGEDEFAULT comes straight from the selected guide's default
     * configuration item, with no app-guide fallback. The where clause names category 22 directly.
     */
    private static int countArticlesInCategory(int categoryId, TripDao mDao) {
        Cursor cursor = null;
        try {
            cursor = mDao.queryGrouped("ZARTICLECATEGORY",
                    " left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON LANGUAGEDEFAULT.ZIDMTRIP=ZLANGUAGECONFITEM.ZLANGUAGE  LEFT JOIN zarticle ON zarticlecategory.zidmtrip=zarticle.zarticlecategory LEFT JOIN ZDESCRIPTION ON ZDESCRIPTION.zarticle =zarticle.zidmtrip ",
                    new String[]{"ZDESCRIPTION.Z_PK "},
                    " ZARTICLECATEGORY.ZIDMTRIP=22"
                            + " AND ifnull(ZDESCRIPTION.ZTEXTHTML,'')!='' AND ZDESCRIPTION.ZTEXTHTML != 'null' AND ZDESCRIPTION.ZLANGUAGE=LANGUAGEDEFAULT.ZCODE",
                    null,
                    "ZARTICLE.ZPOSITION , ZARTICLE.ZCITY DESC");
            if (cursor != null) {
                return cursor.getCount();
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        // Reached on a null cursor or after a logged error.
        return 0;
    }

    /**
     * Returns whether any article listed in the comma-separated superArticleIds has a sub-article
     * with a user-language description carrying HTML or a subject, plus a category translation in
     * that language. The sub-article must also belong to the selected guide. When the guide has
     * ZHASCITYFILTER=1, the sub-article must also sit in one of that guide's cities. For example,
     * " 12, 15" becomes "IN ( 12,15)".
     */
    public static boolean hasSubArticles(String superArticleIds, TripDao mDao) {
        Cursor cursor = null;
        try {
            cursor = mDao.queryGrouped("ZARTICLE",
                    " left join zguide on zguide.zisselected=1  left join zcity on zcity.zguide=zguide.zidmtrip  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  LEFT JOIN ZARTICLECATEGORY ON ZARTICLECATEGORY.zidmtrip=ZARTICLE.ZARTICLECATEGORY left join ZTRANSLATION ARTICLECATEGORYTRANSLATION on  ARTICLECATEGORYTRANSLATION.ZMODELTYPE='article_category'  LEFT JOIN ZDESCRIPTION ON ZDESCRIPTION.zarticle=zarticle.zidmtrip ",
                    new String[]{"count(ZARTICLE.zidmtrip)"},
                    " ZARTICLE.ZSUPERARTICLE IN ( " + toIdList(superArticleIds)
                            + ") AND ARTICLECATEGORYTRANSLATION.zlanguage=language.zcode AND ZDESCRIPTION.ZLANGUAGE=language.zcode AND (ifnull(ZDESCRIPTION.ZTEXTHTML,'')!='' OR ifnull(ZDESCRIPTION.ZSUBJECT,'')!='' ) and zarticle.zguide=zguide.zidmtrip  and CASE WHEN ZGUIDE.ZHASCITYFILTER ==1  then   zarticle.zcity=zcity.zidmtrip     else 1=1 end  ",
                    null,
                    "ZARTICLE.ZPOSITION asc ");
            if (cursor != null) {
                // A zero count, an empty result or a null cursor all drop through to the
                // default-language check, so only a positive count returns true here.
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    return true;
                }
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        // Fallback: look for sub-articles described in the default language.
        return hasDescribedArticles(superArticleIds, mDao);
    }

    /**
     * Same count against LANGUAGEDEFAULT's code. Its where clause has no guide or city condition,
     * so sub-articles of any guide or city count here. A null cursor, a missing row or an error
     * yields false.
     */
    private static boolean hasDescribedArticles(String superArticleIds, TripDao mDao) {
        Cursor cursor = null;
        try {
            cursor = mDao.queryGrouped("zarticle",
                    " left join zguide on zguide.zisselected=1  left join zcity on zcity.zguide=zguide.zidmtrip  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  LEFT JOIN ZARTICLECATEGORY ON ZARTICLECATEGORY.zidmtrip=ZARTICLE.ZARTICLECATEGORY left join ZTRANSLATION ARTICLECATEGORYTRANSLATION on  ARTICLECATEGORYTRANSLATION.ZMODELTYPE='article_category'  LEFT JOIN ZDESCRIPTION ON ZDESCRIPTION.zarticle=zarticle.zidmtrip ",
                    new String[]{"count(ZARTICLE.zidmtrip)"},
                    " ZARTICLE.ZSUPERARTICLE IN ( " + toIdList(superArticleIds)
                            + ") AND ARTICLECATEGORYTRANSLATION.zlanguage=LANGUAGEDEFAULT.zcode AND ZDESCRIPTION.ZLANGUAGE=LANGUAGEDEFAULT.zcode AND (ifnull(ZDESCRIPTION.ZTEXTHTML,'')!='' OR ifnull(ZDESCRIPTION.ZSUBJECT,'')!='' ) ",
                    null,
                    "ZARTICLE.ZPOSITION asc ");
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            return cursor.getInt(0) > 0;
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            return false;
        } finally {
            AppUtils.closeCursor(cursor);
        }
    }

    /**
     * Lists the top-level articles of the given categories. A missing ZSUPERARTICLE becomes -1
     * through ifnull, so it passes the "<1" test. Each article must have a user-language
     * description with HTML or a subject, and must belong to one of the guide's cities or have no
     * city (null or below 1). The cursor exposes the id as _id and the subject as ZARTICLE_ZTITLE,
     * and the caller owns it.
     */
    public static Cursor queryArticles(String categoryIds, TripDao mDao) {
        try {
            // The where text ends in GROUP BY _id. This collapses the copies that the zcity join
            // produces, one per city of the guide, so each article appears once. The description
            // language is tested both in the join and in the where clause, which drops articles
            // whose user-language description is missing.
            Cursor cursor = mDao.queryGrouped("ZARTICLECATEGORY",
                    " left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  left join zcity on zcity.zguide=zguide.zidmtrip  LEFT JOIN zarticle ON zarticlecategory.zidmtrip=zarticle.zarticlecategory  and zarticle.zguide=zguide.zidmtrip  LEFT JOIN ZDESCRIPTION ON ZDESCRIPTION.zarticle=zarticle.zidmtrip  AND ZDESCRIPTION.ZLANGUAGE=LANGUAGE.ZCODE",
                    new String[]{"ZARTICLE.zidmtrip AS _id", "ZDESCRIPTION.ZSUBJECT AS ZARTICLE_ZTITLE"},
                    "( ifnull(ZARTICLE.ZSUPERARTICLE,-1) <1 )  AND   (       ZARTICLE.ZCITY = zcity.zidmtrip   or zarticle.zcity is null   or zarticle.zcity <1)     AND ZARTICLECATEGORY.ZIDMTRIP IN ( "
                            + toIdList(categoryIds)
                            + ")  AND ZDESCRIPTION.ZLANGUAGE=LANGUAGE.ZCODE AND (ifnull(ZDESCRIPTION.ZTEXTHTML,'')!='' OR ifnull(ZDESCRIPTION.ZSUBJECT,'')!='') GROUP BY _id ",
                    null,
                    "ZARTICLE.ZPOSITION  , ZARTICLE.ZCITY DESC");
            // An empty result also triggers the fallback, not only a null one. Any error,
            // including a non-numeric id rejected by toIdList, returns null.
            if (cursor != null && cursor.getCount() > 0) {
                return cursor;
            }
            // Fallback: list the articles described in the default language.
            return queryArticlesFallback(categoryIds, mDao);
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            return null;
        }
    }

    /**
     * Default-language listing. It binds LANGUAGE directly to the default configuration item and
     * takes its description join from SqlJoins.leftJoinDescription. Its columns come in the same
     * order as queryArticles, but the id is aliased ZARTICLE_Z_PK rather than _id, so reading the
     * id at index 0 works for both cursors.
     */
    private static Cursor queryArticlesFallback(String categoryIds, TripDao mDao) {
        try {
            return mDao.rawQuery(" SELECT ZARTICLE.zidmtrip AS ZARTICLE_Z_PK ,ZDESCRIPTION.ZSUBJECT AS ZARTICLE_ZTITLE  FROM ZARTICLECATEGORY  left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  left join ZLANGUAGE LANGUAGE on LANGUAGE.ZIDMTRIP=ZLANGUAGECONFITEM.ZLANGUAGE  left join zcity on zcity.zguide=zguide.zidmtrip  LEFT JOIN zarticle ON zarticlecategory.zidmtrip=zarticle.zarticlecategory  and zarticle.zguide=zguide.zidmtrip "
                    + SqlJoins.leftJoinDescription()
                    + " where ifnull(ZARTICLE.ZSUPERARTICLE,-1) <1   AND   (       ZARTICLE.ZCITY = zcity.zidmtrip  or zarticle.zcity is null  or zarticle.zcity <1)     AND ZARTICLECATEGORY.ZIDMTRIP IN ( "
                    + toIdList(categoryIds)
                    + ")  AND (ifnull(ZDESCRIPTION.ZTEXTHTML,'')!='' OR ifnull(ZDESCRIPTION.ZSUBJECT,'')!='')  GROUP BY ZARTICLE.zidmtrip  ORDER BY  ZARTICLE.ZPOSITION  , ZARTICLE.ZCITY DESC ",
                    (String[]) null);
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            return null;
        }
    }

    /**
     * Full-text search over article descriptions. It returns an open cursor with _id,
     * ZARTICLE_ZTITLE and two helper counts, or null for a blank keyword or on error.
     */
    public static Cursor searchArticles(String keyword, TripDao mDao) {
        if (CommonUtils.isBlank(keyword)) return null;
        try {
            // hasArticleDescription counts user-language descriptions with real HTML. When that
            // count is 0, it counts default-language descriptions with non-empty HTML instead.
            // hasSubActicleCategories works the same way for sub-articles with HTML or a subject.
            // A row survives when either count is positive. The keyword's single quotes are
            // doubled to keep it inside the SQL literal. HTML is matched with the keyword as
            // typed, while the subject is matched with accents stripped. For example, O'Café gives
            // '%O''Café%' against ZTEXTHTML and the accent-stripped form against ZSUBJECT.
            return mDao.rawQuery(" SELECT ZARTICLE.zidmtrip AS _id,ZDESCRIPTION.ZSUBJECT AS ZARTICLE_ZTITLE ,(  SELECT CASE WHEN articleDescCount > 0 THEN articleDescCount ELSE (  SELECT count(ZDESCRIPTION.z_pk)   FROM ZDESCRIPTION  WHERE  LANGUAGEDEFAULT.zcode = ZDESCRIPTION.ZLANGUAGE   AND ZDESCRIPTION.zarticle = zarticle.zidmtrip     AND (ifnull(ZDESCRIPTION.ZTEXTHTML, '') != '')   LIMIT 1  )  END  FROM (  (  SELECT count(ZDESCRIPTION.z_pk) AS articleDescCount  FROM ZDESCRIPTION  WHERE ZDESCRIPTION.zarticle = zarticle.zidmtrip    AND ZDESCRIPTION.ZLANGUAGE = LANGUAGE.ZCODE     AND (ifnull(ZDESCRIPTION.ZTEXTHTML, '') != ''     AND ZDESCRIPTION.ZTEXTHTML != 'null')   LIMIT 1  )  )  )  AS hasArticleDescription , (  SELECT CASE WHEN subArticleCategoriesCount > 0 THEN subArticleCategoriesCount ELSE (  SELECT count(SUBARTICLE.zidmtrip)  FROM ZARTICLE SUBARTICLE  LEFT JOIN ZARTICLECATEGORY ON ZARTICLECATEGORY.zidmtrip = SUBARTICLE.ZARTICLECATEGORY  LEFT JOIN ZTRANSLATION ARTICLECATEGORYTRANSLATION ON ARTICLECATEGORYTRANSLATION.ZMODELTYPE ='article_category'  LEFT JOIN ZDESCRIPTION ON ZDESCRIPTION.zarticle = SUBARTICLE.zidmtrip AND  ZDESCRIPTION.ZLANGUAGE = LANGUAGEDEFAULT.zcode  WHERE  SUBARTICLE.ZSUPERARTICLE = zarticle.zidmtrip   AND (ifnull(ZDESCRIPTION.ZTEXTHTML, '') != '' OR  ifnull(ZDESCRIPTION.ZSUBJECT, '') != '')  )  END  FROM (  (  SELECT count(SUBARTICLE.zidmtrip) AS subArticleCategoriesCount  FROM ZARTICLE SUBARTICLE  LEFT JOIN  ZARTICLECATEGORY ON ZARTICLECATEGORY.zidmtrip = SUBARTICLE.ZARTICLECATEGORY  LEFT JOIN  ZTRANSLATION ARTICLECATEGORYTRANSLATION ON ARTICLECATEGORYTRANSLATION.ZMODELTYPE = 'article_category'  AND ARTICLECATEGORYTRANSLATION.zlanguage = LANGUAGE.ZCODE and zarticlecategory.zidmtrip=ARTICLECATEGORYTRANSLATION.zmodelid  LEFT JOIN  ZDESCRIPTION ON ZDESCRIPTION.ZLANGUAGE = LANGUAGE.ZCODE AND ZDESCRIPTION.zarticle = SUBARTICLE.zidmtrip  WHERE SUBARTICLE.ZSUPERARTICLE = zarticle.zidmtrip AND  (ifnull(ZDESCRIPTION.ZTEXTHTML, '') != '' OR  ifnull(ZDESCRIPTION.ZSUBJECT, '') != '')  )  )  )  AS hasSubActicleCategories  FROM ZARTICLECATEGORY left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  LEFT JOIN zarticle ON zarticlecategory.zidmtrip=zarticle.zarticlecategory "
                    + SqlJoins.leftJoinArticleCategoryTranslation("zarticlecategory.zidmtrip")
                    + " LEFT JOIN ZDESCRIPTION ON ZDESCRIPTION.ZLANGUAGE = LANGUAGE.ZCODE  AND  ZDESCRIPTION.zarticle = zarticle.zidmtrip   WHERE (hasArticleDescription>0 OR hasSubActicleCategories>0 ) AND (ifnull(ZDESCRIPTION.ZTEXTHTML,'')!='' OR ifnull(ZDESCRIPTION.ZSUBJECT,'')!='' ) AND (ZDESCRIPTION.ZTEXTHTML like '%"
                    + keyword.replaceAll("'", "''") + "%' OR ZDESCRIPTION.ZSUBJECT like '%"
                    + CommonUtils.stripAccents(keyword.replaceAll("'", "''"))
                    + "%' )  ORDER BY ZARTICLE.ZPOSITION , ZARTICLE.ZCITY DESC", (String[]) null);
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            return null;
        } finally {
            AppUtils.closeCursor((Cursor) null);
        }
    }


    // --- Lite lookups ------------------------------------------------------

    public static ArrayList<CategoryArticle> loadArticles(int categoryId, String guideSku, TripDao mDao) {
        ArrayList<CategoryArticle> articles = new ArrayList<CategoryArticle>();
        // A category id of 0 or below returns an empty list without touching the database.
        if (categoryId <= 0) {
            AppUtils.closeCursor((Cursor) null);
            return articles;
        }
        Cursor cursor = null;
        try {
            // Articles join the guide when their ZGUIDE matches or is missing or below 1, so
            // guide-less articles appear for every guide. A blank guideSku selects the guide with
            // zisselected=1. Otherwise the sku is lowercased and its quotes are doubled, so "Ab'C"
            // becomes zsku='ab''c'. Only articles with non-empty HTML are returned.
            cursor = mDao.rawQuery(" SELECT ZARTICLE.zidmtrip , ZDESCRIPTION.zsubject , zarticle.zidmtrip , ZDESCRIPTION.ZTEXTHTML AS ZDESCRIPTION_ZTEXTHTML  FROM zguide  LEFT JOIN zarticle ON zguide.zidmtrip=zarticle.zguide  or zarticle.zguide <1 or zarticle.zguide is null   left join ZARTICLECATEGORY on zarticlecategory.zidmtrip=zarticle.zarticlecategory  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                    + SqlJoins.leftJoinDescription()
                    + " WHERE "
                    + (CommonUtils.isBlank(guideSku)
                    ? " zguide.zisselected=1 " : " zguide.zsku='" + guideSku.toLowerCase().replace("'", "''") + "'")
                    + " AND ZARTICLECATEGORY.ZIDMTRIP=" + categoryId
                    + " AND ifnull(ZDESCRIPTION.ZTEXTHTML,'')!=''  order by ZARTICLE.ZPOSITION , ZARTICLE.ZCITY DESC ",
                    (String[]) null);
            // The HTML body is only read when exactly one article matches.
            boolean populateText = false;
            // With two or more rows every textHtml stays null. With zero rows the loop adds
            // nothing.
            if (cursor != null && cursor.getCount() == 1) {
                populateText = true;
            }
            // The loop also guards against a null cursor. Article instances go into the list,
            // which accepts them because Article is a subtype of CategoryArticle.
            while (cursor != null && cursor.moveToNext()) {
                Article article = new Article();
                article.articleId = cursor.getInt(0);
                article.title = cursor.getString(1);
                // Column 2 selects zarticle.zidmtrip again, so sourceArticleId equals articleId.
                article.sourceArticleId = cursor.getInt(2);
                if (populateText) {
                    article.textHtml = cursor.getString(3);
                }
                articles.add(article);
            }
        } catch (Throwable e) {
            // An error thrown mid-loop keeps the articles already added, so the list may be
            // partial.
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return articles;
    }

    /**
     * Returns one category's name, built by PoiQueryColumns.coalesceColumn from the translated
     * name and the category's own zname. Returns "" when no row matches or on error.
     */
    public static String getCategoryName(TripDao mDao, int categoryId, String language) {
        Cursor cursor = null;
        try {
            String nameColumn = PoiQueryColumns.coalesceColumn("ARTICLECATEGORYTRANSLATION.zname", "ZARTICLECATEGORY.zname");
            // language is appended as-is, so the caller must pass a complete SQL value, for
            // example a quoted language code.
            String translationJoin = " left join ZTRANSLATION ARTICLECATEGORYTRANSLATION on  ARTICLECATEGORYTRANSLATION.ZMODELTYPE='article_category'  AND zarticlecategory.zidmtrip=ARTICLECATEGORYTRANSLATION.ZMODELID  AND ARTICLECATEGORYTRANSLATION.zlanguage="
                    + language;
            cursor = mDao.rawQuery(" SELECT " + nameColumn
                    + " FROM ZARTICLECATEGORY  left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                    + translationJoin + " WHERE ZARTICLECATEGORY.zidmtrip=" + categoryId, (String[]) null);
            // Only the first row is read. Cursor.getString returns null when the selected column
            // is SQL NULL.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return "";
    }

    /**
     * Loads the ids and titles of the top-level articles in the given categories,
     * in the user's language. With {@code limitOne} only the first article is read;
     * with {@code skipGuideFilter} the guide and city filter is left out. Falls back
     * to the default language when nothing is found.
     */
    public static ArrayList<CategoryArticle> loadArticleTitles(BaseDao mDao, String categoryIds,
                                                               boolean limitOne, boolean skipGuideFilter) {
        ArrayList<CategoryArticle> articles = new ArrayList<CategoryArticle>();
        Cursor cursor = null;
        try {
            // Same user-language join as the other lookups. The skipGuideFilter branch leaves out
            // both the guide match and the ZHASCITYFILTER city CASE. GROUP BY on the article id
            // removes duplicates from the zcity join. Ordering is by ZPOSITION, then ZCITY
            // descending.
            cursor = mDao.rawQuery(" SELECT  ZARTICLE.ZIDMTRIP ,ZDESCRIPTION.ZSUBJECT AS ZARTICLE_ZTITLE  FROM ZARTICLECATEGORY  left join zguide on zguide.zisselected=1  left join zcity on zcity.zguide=zguide.zidmtrip  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  LEFT JOIN zarticle ON zarticlecategory.ZIDMTRIP=zarticle.zarticlecategory  LEFT JOIN ZDESCRIPTION ON ZDESCRIPTION.zarticle=ZARTICLE.ZIDMTRIP AND ZDESCRIPTION.zlanguage=LANGUAGE.ZCODE  WHERE  ifnull(ZARTICLE.ZSUPERARTICLE,-1) <1  AND ZARTICLECATEGORY.ZIDMTRIP IN ( "
                    + toIdList(categoryIds)
                    + ")  AND (ifnull(ZDESCRIPTION.ZTEXTHTML,'')!='' OR ifnull(ZDESCRIPTION.ZSUBJECT,'')!='') "
                    + (skipGuideFilter ? ""
                    : " and zarticle.zguide=zguide.zidmtrip  and CASE WHEN ZGUIDE.ZHASCITYFILTER ==1  then  zarticle.zcity=zcity.zidmtrip  else 1=1  end ")
                    + " GROUP BY ZARTICLE.ZIDMTRIP  ORDER BY ZARTICLE.ZPOSITION , ZARTICLE.ZCITY DESC",
                    (String[]) null);
            while (cursor != null && cursor.moveToNext()) {
                Article article = new Article();
                article.articleId = cursor.getInt(0);
                article.title = cursor.getString(1);
                articles.add(article);
                // limitOne stops after the first row in ZPOSITION order, so the list then holds at
                // most one article.
                if (limitOne) break;
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        // The fallback also runs after a logged error, because the list is still empty. It always
        // applies the guide and city filter, whatever skipGuideFilter was.
        if (articles.isEmpty()) {
            return loadArticleTitlesFallback(mDao, categoryIds, limitOne);
        }
        return articles;
    }

    /**
     * Default-language copy of loadArticleTitles. LANGUAGEDEFAULT comes directly from the selected
     * guide's default configuration item. Like the main query, it keeps only top-level articles
     * with HTML or a subject in that language.
     */
    private static ArrayList<CategoryArticle> loadArticleTitlesFallback(BaseDao mDao,
                                                                        String categoryIds,
                                                                        boolean limitOne) {
        ArrayList<CategoryArticle> articles = new ArrayList<CategoryArticle>();
        Cursor cursor = null;
        try {
            cursor = mDao.rawQuery(" SELECT ZARTICLE.ZIDMTRIP AS ZARTICLE_Z_PK,ZDESCRIPTION.ZSUBJECT AS ZARTICLE_ZTITLE  FROM ZARTICLECATEGORY  LEFT JOIN zguide ON zguide.zisselected=1  left join zcity on zcity.zguide=zguide.zidmtrip  LEFT JOIN ZLANGUAGECONFITEM ON ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF AND ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON LANGUAGEDEFAULT.ZIDMTRIP=ZLANGUAGECONFITEM.ZLANGUAGE  LEFT JOIN zarticle ON zarticlecategory.ZIDMTRIP=zarticle.zarticlecategory  LEFT JOIN ZDESCRIPTION ON ZDESCRIPTION.zarticle=ZARTICLE.ZIDMTRIP AND ZDESCRIPTION.zlanguage=LANGUAGEDEFAULT.ZCODE  where ifnull(ZARTICLE.ZSUPERARTICLE,-1) <1  AND ZARTICLECATEGORY.ZIDMTRIP IN ( "
                    + toIdList(categoryIds)
                    + ")  AND (ifnull(ZDESCRIPTION.ZTEXTHTML,'')!='' OR ifnull(ZDESCRIPTION.ZSUBJECT,'')!='')  and zarticle.zguide=zguide.zidmtrip  and CASE WHEN ZGUIDE.ZHASCITYFILTER ==1  then  zarticle.zcity=zcity.zidmtrip  else 1=1  end  GROUP BY ZARTICLE_Z_PK  ORDER BY ZARTICLE.ZPOSITION , ZARTICLE.ZCITY DESC",
                    (String[]) null);
            while (cursor != null && cursor.moveToNext()) {
                Article article = new Article();
                article.articleId = cursor.getInt(0);
                article.title = cursor.getString(1);
                articles.add(article);
                if (limitOne) break;
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return articles;
    }

    /**
     * Rebuilds a comma-separated id string as plain numbers, so only digits and commas reach an IN
     * clause. Blank tokens are skipped: " 3, ,07" gives "3,7". A null input returns null, which
     * string concatenation prints as null, so the clause becomes IN ( null) and matches no row.
     */
    private static String toIdList(String ids) {
        if (ids == null) return null;
        StringBuilder list = new StringBuilder();
        for (String id : ids.split(",")) {
            String token = id.trim();
            if (token.isEmpty()) continue;
            if (list.length() > 0) list.append(',');
            // Long.parseLong throws NumberFormatException on a token such as "7a". Every caller
            // catches Throwable, so such input ends in the caller's error result.
            list.append(Long.parseLong(token));
        }
        return list.toString();
    }

    @Override
    public boolean equals(Object other) {
        // Identity is the article id alone, so an Article and a CategoryArticle with the same
        // articleId compare equal, and titles and text are ignored.
        return (other instanceof CategoryArticle)
                && articleId == ((CategoryArticle) other).articleId;
    }
}
