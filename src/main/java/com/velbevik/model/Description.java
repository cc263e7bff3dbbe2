/*
 * Reads and writes article description rows (HTML text, subject, external link) through BaseDao,
 * choosing a language row through a chain of fallbacks. Each public lookup first tries the
 * resolved language: the user-flagged language when the selected guide's language configuration
 * lists it, otherwise the guide's default language. It then hands off to private methods that try
 * the default language, then looser matches. Every step closes its cursor in finally and logs
 * failures instead of throwing, so a failed step falls through to the next one. Link lookups also
 * fill an affiliate placeholder and reshape links for one source type in buildLink.
 */
package com.velbevik.model;

import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.net.URL;

/**
 * Holds one description row in public mutable fields and offers only static lookups. A returned
 * instance is a detached copy of the row, and nothing shown here writes an instance back to the
 * database.
 */
public final class Description {

    /** Joins the guide and its default language (LANGUAGEDEFAULT) for the app-level text. */
    private static final String APP_DEFAULT_LANGUAGE_JOINS = "left join zguide on zguide.zsku='buenos_aires_buenos_aires' left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 ) ";

    /**
     * Primary key from column 0 of the description columns. findArticleInfo does not read it, so
     * it stays 0 there.
     */
    public int pk;
    /**
     * Starts as an empty string, but the cursor readers overwrite it. Rows read through fromCursor
     * come from queries that demand non-empty ZTEXTHTML. findArticleInfo can store null here when
     * its joined description column is NULL.
     */
    public String textHtml = "";
    /**
     * Column 1 in fromCursor, or the matched ZARTICLE.zidmtrip in findArticleInfo.
     */
    public int articleId;
    /**
     * Set only by fromCursor, from column 2.
     */
    public int parentId;
    public String subject;
    /**
     * The stored column value as read. findExternalLink builds its URLs separately and never fills
     * this field.
     */
    public String externalLink;
    /**
     * Set only by findArticleInfo, true when ZSUPERARTICLE is above 0. It stays false in every
     * other lookup.
     */
    public boolean hasSuperArticle;

    /**
     * Gets the article text in three tiers. findDefaultForArticle already covers the resolved
     * language and then any language. Only when that returns null or blank text does this method
     * query the guide's default language (LANGUAGEDEFAULT) directly.
     */
    public static Description findForArticle(int articleId, BaseDao dao){
        Description d = findDefaultForArticle(articleId,dao);
        // A non-blank result from the first tier is returned without a second query.
        if(d!=null && !CommonUtils.isBlank(d.textHtml)){
            return d;
        }
        // fall back to the guide's default language
        Cursor cursor=null;
        try{
            // Uses the same joins as findDefaultForArticle, but filters on LANGUAGEDEFAULT.ZCODE,
            // so the CASE-based LANGUAGE join does not decide which row is chosen.
            cursor = dao.queryGrouped("ZDESCRIPTION",
                    " left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end ",
                    PoiQueryColumns.descriptionColumns,
                    "zarticle="+articleId +
                    " AND ZDESCRIPTION.ZLANGUAGE = LANGUAGEDEFAULT.ZCODE AND ifnull( ZDESCRIPTION.ZTEXTHTML , '') != ''",
                    new String[]{},null
            );
            // d is replaced only when this query finds a row. Otherwise the first tier's result,
            // null or blank, is returned as is.
            if(cursor!=null && cursor.moveToFirst()){
                d = Description.fromCursor(cursor);
            }
        }catch (Throwable th){
            // Failures are logged and swallowed, and d keeps the first tier's result.
            AppUtils.logThrowable(th,false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return d;
    }
    /**
     * Matches ZDESCRIPTION.ZLANGUAGE against LANGUAGE.ZCODE. The CASE join resolves LANGUAGE to
     * the row with ZUSERLANGUAGE = 1 when that language's code appears among the selected guide's
     * configured languages; otherwise LANGUAGE is the same row as LANGUAGEDEFAULT. LANGUAGEDEFAULT
     * is the language of the selected guide's default config item. If that item has no language,
     * it becomes the default language of the first guide of type 'app'. Because AND binds tighter
     * than OR, the ON clause reads as those two alternatives.
     */
    public static Description findDefaultForArticle(int articleId, BaseDao dao){
        Cursor cursor=null;
        try{
            cursor = dao.queryGrouped("ZDESCRIPTION",
                    " left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end ",
                    PoiQueryColumns.descriptionColumns,
                    "ZDESCRIPTION.zarticle="+articleId +
                    " AND (ZDESCRIPTION.ZLANGUAGE = LANGUAGE.ZCODE ) AND ifnull( ZDESCRIPTION.ZTEXTHTML , '') != ''",
                    new String[]{},null
            );
            if(cursor!=null && cursor.moveToFirst()){
                return Description.fromCursor(cursor);
            }
        }catch (Throwable th){
            AppUtils.logThrowable(th,false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        // Reached both when no row matched and after a logged failure, so an error in this query
        // still leads to the any-language lookup.
        return findAnyForArticle(articleId,dao);
    }




    /**
     * Reads by fixed index, so it depends on the column order of
     * PoiQueryColumns.descriptionColumns. Index 3 is skipped, and reordering that list shifts
     * every field. The caller must have positioned the cursor on a row and still owns and closes
     * it.
     */
    private static Description fromCursor(Cursor cursor) {
        Description d = new Description();
        d.pk = cursor.getInt(0);
        d.articleId = cursor.getInt(1);
        d.parentId = cursor.getInt(2);
        d.textHtml = cursor.getString(4);
        d.subject = cursor.getString(5);
        d.externalLink = cursor.getString(6);
        return d;
    }

    /**
     * Takes the article's text in any language, the first row found. Any failure is logged and the
     * method returns null.
     */
    private static Description findAnyForArticle(int articleId, BaseDao dao){
        Cursor cursor=null;
        try{
            // Filters only on the article id and non-empty text. The selected-guide join does not
            // limit which language comes first.
            cursor = dao.queryGrouped("ZDESCRIPTION",
                    " left join zguide on zguide.zisselected=1 ",
                    PoiQueryColumns.descriptionColumns,
                    "ZDESCRIPTION.zarticle="+  articleId +
                            " AND ifnull( ZDESCRIPTION.ZTEXTHTML , '') != ''",
                    new String[]{},null
            );
            if(cursor!=null && cursor.moveToFirst()){
                return Description.fromCursor(cursor);
            }
        }catch (Throwable th){
            AppUtils.logThrowable(th,false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return null;
    }


    /**
     * Reads the app-level text, which is stored as description rows with zarticle = -1.
     * APP_DEFAULT_LANGUAGE_JOINS picks the guide by a fixed sku rather than by zisselected. The
     * appended LANGUAGE join is the same CASE used for articles. The chain is the resolved
     * language, then findAppFallback with the default language, then null.
     */
    public static Description findAppDescription(BaseDao dao) {
        Cursor cursor = null;
        try{
            cursor = dao.queryGrouped("ZDESCRIPTION",
                    APP_DEFAULT_LANGUAGE_JOINS + " left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end ",
                    PoiQueryColumns.descriptionColumns,
                    new StringBuilder()
                            .append("ZDESCRIPTION.zarticle=-1")
                            .append(" AND (ZDESCRIPTION.ZLANGUAGE = LANGUAGE.ZCODE )")
                            .append(" AND ifnull( ZDESCRIPTION.ZTEXTHTML , '') != ''")
                            .toString(),
                    new String[]{},null
            );
            if(cursor!=null && cursor.moveToFirst()){
                return Description.fromCursor(cursor);
            }
        }catch (Throwable th){
            AppUtils.logThrowable(th,false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        // Reached when no row matched or after a logged failure.
        return findAppFallback(dao);
    }

    /**
     * Takes the app-level text in the guide's default language (LANGUAGEDEFAULT).
     */
    private static Description findAppFallback(BaseDao dao) {
        Cursor cursor = null;
        try{
            cursor = dao.queryGrouped("ZDESCRIPTION",
                    APP_DEFAULT_LANGUAGE_JOINS,
                    PoiQueryColumns.descriptionColumns,
                    new StringBuilder()
                            .append("ZDESCRIPTION.zarticle=-1")
                            .append(" AND (ZDESCRIPTION.ZLANGUAGE = LANGUAGEDEFAULT.ZCODE )")
                            .append(" AND ifnull( ZDESCRIPTION.ZTEXTHTML , '') != ''")
                            .toString(),
                    new String[]{},null
            );
            if(cursor!=null && cursor.moveToFirst()){
                return Description.fromCursor(cursor);
            }
        }catch (Throwable th){
            AppUtils.logThrowable(th,false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        // Null ends the app-text chain, so callers must handle a missing app description.
        return null;
    }


    /**
     * Returns a usable external link in four steps: resolved language, guide default language,
     * 'es', then any language, and finally null. Unlike the text lookups, articleId is matched
     * against ZDESCRIPTION.ZPOI, not zarticle. Each step's link passes through buildLink before it
     * is returned.
     */
    public static String findExternalLink(int articleId, BaseDao dao) {
        Cursor cursor = null;
        try{
            final String query = " SELECT replace (coalesce(ZDESCRIPTION.ZEXTERNALLINK ,''),'---affiliate_id---',coalesce(zancillary.zaffiliate_id,'') ) , zsourcetype.zname  FROM zdescription left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  LEFT JOIN zsource ON zsource.zmodeltype='description' AND zsource.zmodelid =zdescription.zidmtrip  LEFT JOIN zsourcetype ON zsourcetype.zidmtrip=zsource.zsourcetype LEFT JOIN zancillary ON zancillary.zsouRCETYPE=ZSOURCETYPE.ZIDMTRIP WHERE ZDESCRIPTION.ZPOI="
                    + articleId + " AND ZDESCRIPTION.zlanguage=LANGUAGE.ZCODE ";

            cursor = dao.rawQuery(query,(String[])null);
            // On a fresh cursor, moveToNext lands on the first row, and only that row is examined.
            // An invalid URL there moves on to the next language step, even if later rows hold
            // valid links.
            if(cursor!=null && cursor.moveToNext()){
                String link = cursor.getString(0);
                if(AppUtils.isValidUrl(link)){
                    String source = cursor.getString(1);
                    return buildLink(link,source);
                }
            }
        }catch (Throwable th){
            AppUtils.logThrowable(th,false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        // Reached when there is no row, an invalid first link, or a logged failure.
        return findLinkDefaultLanguage(articleId,dao);
    }

    // Viator product links are turned into the booking page of the product code
    private static String buildLink(String link,String sourceName) {
        // sourceName is null when no source row joined. The literal's equalsIgnoreCase then
        // returns false, and the link passes through unchanged.
        if("viator".equalsIgnoreCase(sourceName)){
            try{
                // The product code is the text between the last "/0-" and the last "/info.htm". If
                // "/0-" is missing there is no code; if "/info.htm" is missing substring throws,
                // which is caught below. Either way the link is returned unchanged.
                String code = link.contains("/0-") ? link.substring(link.lastIndexOf("/0-")+3,link.lastIndexOf("/info.htm")) : null;
                // A blank or missing code keeps the original link.
                if(!CommonUtils.isBlank(code)){
                    // A malformed link throws here and is caught below. Only the host is kept, so
                    // the port, path and query of the original are dropped.
                    URL url = new URL(link);
                    String host = url.getHost();
                    return String.format ("https://%s/selectPaxAndDate.php?code=%s",host,code);
                }
            }catch (Exception ex){
                AppUtils.logThrowable(ex,false);
            }

        }
        return link;
    }

    /**
     * Second link step, the same query as findExternalLink but filtered on the guide's default
     * language (LANGUAGEDEFAULT.ZCODE).
     */
    private static String findLinkDefaultLanguage(int articleId, BaseDao dao) {
        Cursor cursor = null;
        try{
            final String query = " SELECT replace (coalesce(ZDESCRIPTION.ZEXTERNALLINK ,''),'---affiliate_id---',coalesce(zancillary.zaffiliate_id,'') ) , zsourcetype.zname  FROM zdescription left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  LEFT JOIN zsource ON zsource.zmodeltype='description' AND zsource.zmodelid =zdescription.zidmtrip  LEFT JOIN zsourcetype ON zsourcetype.zidmtrip=zsource.zsourcetype LEFT JOIN zancillary ON zancillary.zsouRCETYPE=ZSOURCETYPE.ZIDMTRIP WHERE ZDESCRIPTION.ZPOI="
                    + articleId + " AND ZDESCRIPTION.zlanguage=LANGUAGEDEFAULT.ZCODE ";

            cursor = dao.rawQuery(query,(String[])null);
            if(cursor!=null && cursor.moveToNext()){
                String link = cursor.getString(0);
                if(AppUtils.isValidUrl(link)){
                    String source = cursor.getString(1);
                    return buildLink(link,source);
                }
            }
        }catch (Throwable th){
            AppUtils.logThrowable(th,false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        // Reached when there is no row, an invalid first link, or a logged failure.
        return findLinkSpanish(articleId,dao);
    }


    /**
     * Third link step. It drops the language joins and takes rows whose language is the literal
     * 'es'.
     */
    private static String findLinkSpanish(int articleId, BaseDao dao) {
        Cursor cursor = null;
        try{
            final String query = " SELECT replace (coalesce(ZDESCRIPTION.ZEXTERNALLINK ,''),'---affiliate_id---',coalesce(zancillary.zaffiliate_id,'') ) , zsourcetype.zname  FROM zdescription left join zguide on zguide.zisselected=1  LEFT JOIN zsource ON zsource.zmodeltype='description' AND zsource.zmodelid =zdescription.zidmtrip  LEFT JOIN zsourcetype ON zsourcetype.zidmtrip=zsource.zsourcetype LEFT JOIN zancillary ON zancillary.zsouRCETYPE=ZSOURCETYPE.ZIDMTRIP WHERE ZDESCRIPTION.ZPOI="
                    + articleId + "  AND ZDESCRIPTION.zlanguage='es'";

            cursor = dao.rawQuery(query,(String[])null);
            if(cursor!=null && cursor.moveToNext()){
                String link = cursor.getString(0);
                if(AppUtils.isValidUrl(link)){
                    String source = cursor.getString(1);
                    return buildLink(link,source);
                }
            }
        }catch (Throwable th){
            AppUtils.logThrowable(th,false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        // Reached when there is no row, an invalid first link, or a logged failure.
        return findAnyLink(articleId,dao);
    }

    /**
     * Last link step, with no language filter. The first row's link is used if it is a valid URL;
     * otherwise the chain ends with null.
     */
    private static String findAnyLink(int articleId, BaseDao dao) {
        Cursor cursor = null;
        try{
            final String query = " SELECT replace (coalesce(ZDESCRIPTION.ZEXTERNALLINK ,''),'---affiliate_id---',coalesce(zancillary.zaffiliate_id,'') ) , zsourcetype.zname  FROM zdescription left join zguide on zguide.zisselected=1  LEFT JOIN zsource ON zsource.zmodeltype='description' AND zsource.zmodelid =zdescription.zidmtrip  LEFT JOIN zsourcetype ON zsourcetype.zidmtrip=zsource.zsourcetype LEFT JOIN zancillary ON zancillary.zsouRCETYPE=ZSOURCETYPE.ZIDMTRIP WHERE ZDESCRIPTION.ZPOI="
                    + articleId;

            cursor = dao.rawQuery(query,(String[])null);
            if(cursor!=null && cursor.moveToNext()){
                String link = cursor.getString(0);
                if(AppUtils.isValidUrl(link)){
                    String source = cursor.getString(1);
                    return buildLink(link,source);
                }
            }
        }catch (Throwable th){
            AppUtils.logThrowable(th,false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return null;
    }

    /**
     * Checks the resolved language first, then the default language in
     * hasDescriptionDefaultLanguage. There is no any-language step, so this can return false while
     * findForArticle still returns text in another language. This first check also rejects text
     * equal to the literal 'null'.
     */
    public static boolean hasDescription(int articleId, BaseDao dao){
        Cursor cursor=null;
        try{
            cursor = dao.rawQuery(
                    "SELECT count(ZDESCRIPTION.z_pk) FROM ZDESCRIPTION  left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  WHERE ZDESCRIPTION.zarticle="
                            + articleId +
                            " AND ZDESCRIPTION.ZLANGUAGE =language.zcode AND ifnull(ZDESCRIPTION.ZTEXTHTML,'')!='' AND ZDESCRIPTION.ZTEXTHTML != 'null' LIMIT 1 "
                    ,(String[])null);
            // count() without GROUP BY always yields one row, so LIMIT 1 does not change the
            // result. The real test is whether the count is above 0.
            if(cursor!=null && cursor.moveToFirst()){
                if(cursor.getInt(0)>0){
                    return true;
                }
            }
        }catch (Throwable th){
            AppUtils.logThrowable(th,false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        // Reached when the count is 0, when no row comes back, or after a logged failure.
        return hasDescriptionDefaultLanguage(articleId,dao);
    }

    /**
     * Counts non-empty texts in LANGUAGEDEFAULT's language. Returns false when nothing matches or
     * the query fails.
     */
    private static boolean hasDescriptionDefaultLanguage(int articleId, BaseDao dao) {
        Cursor cursor=null;
        try{
            cursor = dao.rawQuery(
                    "SELECT count(ZDESCRIPTION.z_pk) FROM ZDESCRIPTION  left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  WHERE LANGUAGEDEFAULT.ZCODE=ZDESCRIPTION.ZLANGUAGE AND ZDESCRIPTION.zarticle="
                            + articleId +
                            " AND ifnull( ZDESCRIPTION.ZTEXTHTML , '') != '' LIMIT 1 "
                    ,(String[])null);
            if(cursor!=null && cursor.moveToFirst()){
                return cursor.getInt(0) > 0;
            }
        }catch (Throwable th){
            AppUtils.logThrowable(th,false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return false;

    }

    /**
     * Writes text for a locally identified POI under one language. Unlike the readers, that
     * language is the user-flagged language whenever one exists, without the check against the
     * guide's language configuration. Returns true only when execSqlOrThrow returns without
     * throwing; any throwable is logged and yields false.
     */
    public static boolean saveDescription(String html,String poiIdLocal,BaseDao dao){
        try {
            // language of the selected guide: user language, then default language, then 'es'
            String language = " SELECT "+ PoiQueryColumns.coalesceColumn("LANGUAGE.zcode",
                    "LANGUAGEDEFAULT.zcode","'es'")+
                    " FROM zguide  left join ZLANGUAGE LANGUAGE ON LANGUAGE.ZUSERLANGUAGE=1  left join ZLANGUAGECONFITEM ON ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF AND ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  left join ZLANGUAGE LANGUAGEDEFAULT ON LANGUAGEDEFAULT.ZIDMTRIP=ZLANGUAGECONFITEM.ZLANGUAGE" +
                    " where zguide.zisselected=1 LIMIT 1";

            // keeps the original creation date when the row is replaced
            String createdAt = "COALESCE((select ZCREATEDAT FROM zdescription WHERE zpoiidlocal=? AND zlanguage = ("+language+")), ?)";

            // The five bound values follow placeholder order: text, update stamp, ZPOIIDLOCAL, the
            // zpoiidlocal inside the createdAt subquery, and the creation fallback stamp. The
            // language subquery has no placeholders, so adding one there would shift this binding.
            // INSERT OR REPLACE replaces a row only when a unique constraint of the table
            // conflicts.
            dao.execSqlOrThrow(
                    "" +
                            " INSERT OR replace into ZDESCRIPTION"+
                            " (ZTEXTHTML,ZUPDATEDAT,ZPOIIDLOCAL,ZLANGUAGE,ZCREATEDAT )" +
                            " VALUES (?,?,?,("+language+"),("+createdAt+") ) ",
                    new String[]{
                            CommonUtils.orEmpty(html),
                            ""+ CommonUtils.currentDateStamp(),
                            poiIdLocal,
                            poiIdLocal,
                            ""+ CommonUtils.currentDateStamp()
                    });
            return true;
        }catch (Throwable th){
            AppUtils.logThrowable(th,false);
        }
        return false;
    }

    /**
     * Reads one article with its joined description into a new Description, without using
     * fromCursor. It fills only textHtml, subject, hasSuperArticle and articleId; pk, parentId and
     * externalLink keep their defaults. Returns null when no ZARTICLE row has this id, even if
     * descriptions exist.
     */
    public static Description findArticleInfo(BaseDao dao,int articleId){
        Cursor cursor = null;
        try{
            final String query = " SELECT ZDESCRIPTION.ZTEXTHTML , ZDESCRIPTION.zsubject , ZARTICLE.ZSUPERARTICLE, zARTICLE.zidmtrip FROM ZARTICLE  left join zguide on zguide.zisselected=1  left join zcity on zcity.zguide=zguide.zidmtrip  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  LEFT JOIN ZARTICLECATEGORY ON ZARTICLECATEGORY.zidmtrip=ZARTICLE.ZARTICLECATEGORY " +
                             SqlJoins.leftJoinDescription()+
                            " WHERE  ZARTICLE.zidmtrip="+articleId +
                            " order by ZARTICLE.zcity desc, ZARTICLE.zguide desc";
            cursor = dao.rawQuery(query,(String[])null);
            // When several rows match, the ORDER BY puts the highest zcity, then the highest
            // zguide, first, and only that row is read.
            if(cursor!=null && cursor.moveToFirst()){
                final Description d = new Description();
                d.textHtml = cursor.getString(0);
                d.subject = cursor.getString(1);
                d.hasSuperArticle = cursor.getInt(2)>0;
                d.articleId = cursor.getInt(3);
                return d;
            }
        }catch (Throwable th){
            AppUtils.logThrowable(th,false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return null;
    }

    /**
     * Uses only the first usable key, in the order poiPk, poiId, poiIdShare, poiIdLocal. The where
     * clause is passed to executeWithArgs, and its result is returned. With all keys unset, the
     * database is not touched and the method returns false.
     */
    public static boolean deleteDescriptions(int poiPk,int poiId,int poiIdShare,String poiIdLocal ,BaseDao dao){
        try{
            // By primary key, matches descriptions tied to that zpoi row through any of its three
            // ids: zidmtrip as ZPOI, zidshare as ZPOIIDSHARE, or zidlocal as ZPOIIDLOCAL.
            if(poiPk > 0){
                return dao.executeWithArgs(
                        "zdescription",
                        " ( zdescription.ZPOI IN (select zidmtrip FROM zpoi WHERE z_pk="+poiPk +" ))" +
                        " OR ( zdescription.ZPOIIDSHARE IN (select zidshare FROM zpoi WHERE z_pk="+poiPk +" ))"+
                        " OR ( zdescription.ZPOIIDLOCAL IN (select zidlocal FROM zpoi WHERE z_pk="+poiPk+" )) ",
                        (String[])null
                        );
            }else if(poiId > 0){
                return dao.executeWithArgs("zdescription","zdescription.ZPOI="+poiId,(String[])null);
            }else if(poiIdShare > 0){
                return dao.executeWithArgs("zdescription","zdescription.ZPOIIDSHARE="+poiIdShare,(String[])null);
            }else if(!CommonUtils.isBlank(poiIdLocal)){
                // The local id is a string, so it is bound as an argument. The numeric keys above
                // are concatenated into the clause.
                return dao.executeWithArgs("zdescription","zdescription.ZPOIIDLOCAL=?",new String[]{poiIdLocal});
            }
        }catch (Throwable th){
            AppUtils.logThrowable(th,false);
        }
        // Reached when no key was usable or after a logged failure.
        return false;
    }

    /**
     * Returns the text of category 38, or category 6 when that is blank. The result is never null,
     * because findCategoryText returns "" when nothing is found.
     */
    public static String findFirstText(BaseDao dao) {
        String text = findCategoryText(dao, 38);
        if(CommonUtils.isBlank(text)){
            text = findCategoryText(dao, 6);
        }
        return  text;
    }

    /**
     * Joins the texts of every article in the category that belongs to the app guide or has no
     * guide (zguide null or below 1), with '<br><br>' between them. Each article gives one row
     * after GROUP BY. Its text is the description from SqlJoins.leftJoinDescription, else the text
     * in the app guide's default language, else ''.
     */
    public static String findCategoryText(BaseDao dao,int category) {
        Cursor cursor = null;
        try {
      // Empty texts still add separators. For example, "A", "" and "B" produce
      // "A<br><br><br><br>B". The inner ORDER BY sets the row order fed to GROUP_CONCAT.
      cursor = dao.rawQuery(
      " SELECT GROUP_CONCAT(ZDESCRIPTION_ZTEXTHTML, '<br><br>')   FROM (  SELECT coalesce(ZDESCRIPTION.ZTEXTHTML ,(select ZDESCRIPTION.ZTEXTHTML FROM ZDESCRIPTION    left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=guide_app.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 left join ZLANGUAGE LANGUAGEDEFAULT on LANGUAGEDEFAULT.ZIDMTRIP=ZLANGUAGECONFITEM.ZLANGUAGE  left join ZLANGUAGE LANGUAGE on LANGUAGEDEFAULT.ZIDMTRIP     where zdescription.zarticle=zarticle.zidmtrip  AND zdescription.zlanguage=LANGUAGEDEFAULT.zcode  ) ,'')  AS ZDESCRIPTION_ZTEXTHTML  FROM ZARTICLE LEFT JOIN  zguide guide_app on  guide_app.zguidetype = 'app'  left join ZLANGUAGE LANGUAGE on LANGUAGE.ZUSERLANGUAGE =1 " +
                SqlJoins.leftJoinDescription() +
                " WHERE ZARTICLE.ZARTICLECATEGORY="+category +
                "  AND (   ZARTICLE.zguide = guide_app.zidmtrip " +
                    "or ZARTICLE.zguide <1 or ZARTICLE.zguide is null  )"+
                " group by zarticle.zidmtrip  " +
                " order by    ZARTICLE.zguide desc , ZARTICLE.zposition asc , case when ZARTICLE.zguide>0 then 1 else 0 end asc)" ,
                (String[])null);



            // GROUP_CONCAT without an outer GROUP BY yields exactly one row, so this loop reads at
            // most one value. That value is NULL when no article matched.
            while (cursor!=null && cursor.moveToNext()) {
                String html = cursor.getString(0);
                if (!CommonUtils.isBlank(html)) {
                    return html;
                }
            }
        } catch (Throwable th) {
            AppUtils.logThrowable(th, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
            // A NULL or blank concatenation, or any logged failure, ends here, so callers always
            // get a non-null string.
            return "";
    }




}
