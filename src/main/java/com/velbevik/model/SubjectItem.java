/*
 * Turns the content database into subject lists, home-grid rows, map, menu and sort-key cursors
 * and cached subject settings, mostly for the guide whose zisselected is 1. Most methods run one
 * BaseDao query, name things through a translation join that picks the user's marked language or a
 * default, and either copy rows into SubjectItem, ListItem or CategoryArticle objects or return
 * the open cursor for the caller to close. getScreenItems dispatches each screen item on its
 * ancillary URL, article category or subject, checks its content and writes at most one
 * MatrixCursor row. Failures are logged and become null, false, -1 or empty results.
 */
package com.velbevik.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.MapPoiHelper;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.HexCharUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.tools.UnicodeConstants;
import com.velbevik.view.data.ListItem;

import org.mapsforge.core.model.GeoPoint;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Mutable subject record filled by the static loaders below; all fields are public and equals
 * compares only subjectId.
 */
public class SubjectItem {

    /**
     * Background colour as an Android ARGB int; it stays 0 when a loader has no colour to set or,
     * in getSubjectMenuItems, fails to parse it.
     */
    public int color;
    /**
     * Icon text for the subject; loadSubject and getSubjectMenuItems swap a blank value for
     * UnicodeConstants.unicodeChar, while loadSubjects and addTripSubjects keep whatever is
     * stored.
     */
    public String symbol;
    /**
     * Icon or label colour; most loaders set -1, which as an ARGB int is opaque white, and
     * getOnMyWayItems sets a grey parsed from '#454545' for its fixed item.
     */
    public int textColor;
    /**
     * The subject's zidmtrip key, or a fixed id for synthetic entries such as the 904320 item
     * built in getOnMyWayItems.
     */
    public int subjectId;
    public String title;
    public int count;
    public int priority;
    /**
     * Set only by loadSubjects, where it comes from a subquery that does not reference the row's
     * subject, so every item in one result carries the same value.
     */
    public boolean hasFavorite = false;

    /**
     * Loads the subjects tied to accommodation period types of the selected guide, sorted by
     * translated name. Returns an empty list when nothing matches or the query fails, never null.
     */
    public static ArrayList<SubjectItem> loadSubjects(BaseDao dao) {
        Cursor cursor = null;
        ArrayList<SubjectItem> arrayList = new ArrayList<>();
        try {
            // The two LANGUAGE joins repeated across this class pick the display language:
            // LANGUAGEDEFAULT is the guide's default config language, or the default language of
            // the 'app' guide when the guide's item has no language; LANGUAGE is then the row
            // marked ZUSERLANGUAGE=1 when that language's code appears in the guide's language
            // config, else LANGUAGEDEFAULT. The translated name falls back to ZSUBJECT.zname
            // through coalesceColumn. has_fav is the pk of any active, unhidden favourite POI in
            // the selected guide's cities.
            cursor = dao.rawQuery("SELECT "
                    + PoiQueryColumns.coalesceColumn("SUBJECTTRANSLATION.ZNAME", "ZSUBJECT.zname")
                    + " as zsubject_zname  , ZSUBJECT.ZCOLOR , ZSUBJECT.ZSYMBOL , ZSUBJECT.ZIDMTRIP  , ( SELECT ZPOI.z_pk FROM zguide  left join zcity city on city.zguide=zguide.zidmtrip  left join zpoi on zpoi.zcity=city.zidmtrip  WHERE  zguide.zisselected=1  AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 and ZPOI.zfavorite=1 LIMIT 1) as has_fav  from ZGUIDE  LEFT JOIN ZPERIODTYPECONFITEM ON ZPERIODTYPECONFITEM.ZPERIODTYPECONF=zguide.ZPERIODTYPECONF  LEFT JOIN zperiodtype ON zperiodtype.zidmtrip= ZPERIODTYPECONFITEM.zperiodtype  LEFT JOIN ZPERIODTYPESUBJECT ON zperiodtype.zidmtrip=ZPERIODTYPESUBJECT.zperiodtype  LEFT JOIN zsubject ON zsubject.zidmtrip=ZPERIODTYPESUBJECT.zsubject  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                    + SqlJoins.leftJoinSubjectTranslation("zsubject.zidmtrip")
                    + " WHERE  zguide.zisselected=1    AND zperiodtype.zisaccommodation=1  order by  zsubject_zname asc ",
                    null);
            // Columns are read by position, so their order here must match the SELECT list: 0
            // name, 1 colour, 2 symbol, 3 id, 4 has_fav.
            while ((cursor != null) && (cursor.moveToNext())) {
                SubjectItem subjectItem = new SubjectItem();
                subjectItem.title = cursor.getString(0);
                subjectItem.color = AppUtils.parseColor(cursor.getString(1));
                // -1 is opaque white as an ARGB int; no colour from the query is used for the
                // text.
                subjectItem.textColor = -1;
                subjectItem.symbol = cursor.getString(2);
                subjectItem.subjectId = cursor.getInt(3);
                // has_fav holds a POI pk, so any positive value counts as a favourite being
                // present.
                subjectItem.hasFavorite = cursor.getInt(4) > 0;
                arrayList.add(subjectItem);
            }
        } catch (Throwable throwable) {
            // A failure part-way through the loop is logged and the items read so far are still
            // returned.
            AppUtils.logThrowable(throwable, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return arrayList;
    }

    /**
     * Reports whether the selected guide's screen configuration lists at least one active subject
     * whose type is not 'event'. Returns Boolean.FALSE when nothing matches or the query fails.
     */
    public static Boolean hasNonEventSubjects(BaseDao dao) {
        Cursor cursor = null;
        try {
            // ztype != 'event' is not true for a NULL type, so screen items without a subject, or
            // with an untyped subject, are not counted.
            cursor = dao.rawQuery(
                    " SELECT ZGUIDESCREENITEM.zidmtrip FROM ZGUIDESCREENITEM  LEFT JOIN zsubject ON zsubject.zidmtrip=ZGUIDESCREENITEM.zsubject  left join zguide on zguide.zisselected=1  WHERE  ZGUIDESCREENITEM.ZSCREENITEMCONF= zguide.ZSCREENITEMCONF  AND (ZSubject.ztype != 'event' )  AND zsubject.zisactive=1  LIMIT 1 ",
                    null);
            // The selected column is a screen item id; only a positive id counts as a match.
            if ((cursor != null) && (cursor.moveToFirst()))
                return Boolean.valueOf(cursor.getInt(0) > 0);
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return Boolean.FALSE;
    }

    /**
     * Builds the rows for the guide's home grid. Every screen item of the selected guide is read
     * in ZPOSITION order, checked for content and turned into at most one MatrixCursor row; items
     * that fail a check add nothing. Returns null only when the main query or setup throws, while
     * a single bad row is logged and skipped. The MatrixCursor keeps its own rows, so the database
     * cursor is closed here.
     */
    public static MatrixCursor getScreenItems(BaseDao baseDao) {
        // Column roles as filled below: _id is the running row index, SUBJECT_1 the title,
        // subject_bkg_1 the background colour, SUBJECT_ID_MTRIP_1 the entry id,
        // SUBJECT_ICON_COLOR1 the icon colour, SUBJECT_SYMBOLE the glyph, SUBJECT_TYPE the entry
        // kind, ARTICLE_CATGORY_MTRIP an extra id or -1, and SUBJECT_331 the untranslated subject
        // name or ''. SUBJECT_1 is not always a String: the weather row stores a string resource
        // id and the top-tours row stores -1, both as Integers.
        MatrixCursor matrixCursor = new MatrixCursor(new String[] {
                "_id",
                "SUBJECT_1",
                "subject_bkg_1",
                "SUBJECT_ID_MTRIP_1",
                "SUBJECT_ICON_COLOR1",
                "SUBJECT_SYMBOLE",
                "SUBJECT_TYPE",
                "ARTICLE_CATGORY_MTRIP",
                "SUBJECT_331" });
        Cursor cursor = null;
        try {
            String validSubjectTypeQueryString = "case when  zguidescreenitem.zancillary>0 and zancillary.zurl like 'mtrip://subjects?type=%' then (SELECT ZSubject.zidmtrip    FROM zsubject                        LEFT JOIN        ZCITY CITY ON zguide.zidmtrip = CITY.zguide        LEFT JOIN        zpoi ON zpoi.zcity = city.zidmtrip          LEFT JOIN        ZTRANSLATION SUBJECTTRANSLATION ON SUBJECTTRANSLATION.ZMODELTYPE = 'subject' AND                                            SUBJECTTRANSLATION.zlanguage = LANGUAGE.ZCODE AND                                            zsubject.zidmtrip = SUBJECTTRANSLATION.ZMODELID  WHERE zsubject.zisactive = 1 AND         zsubject.ztype =  substr(zancillary.zurl,  23) AND           zpoi.zsubject = zsubject.zidmtrip AND         ZPOI.ZISACTIVE = 1 AND         ifnull(zpoi.ZHIDDEN, 0) != 1 UNION SELECT ZSubject.zidmtrip     FROM zsubject                LEFT JOIN        ZCITY CITY ON zguide.zidmtrip = CITY.zguide        LEFT JOIN        ZARTICLE ON zarticle.zguide = zguide.zidmtrip          LEFT JOIN        ZTRANSLATION SUBJECTTRANSLATION ON SUBJECTTRANSLATION.ZMODELTYPE = 'subject' AND                                            SUBJECTTRANSLATION.zlanguage = LANGUAGE.ZCODE AND                                            zsubject.zidmtrip = SUBJECTTRANSLATION.ZMODELID        LEFT JOIN        ZDESCRIPTION ON zdescription.zarticle = zarticle.zidmtrip AND                         zdescription.zlanguage = LANGUAGE.ZCODE  WHERE zsubject.zisactive = 1 AND         zsubject.ztype = substr(zancillary.zurl,  23"
                    + ") AND               ZARTICLE.zsubject = zsubject.zidmtrip AND         ( (              SELECT ZPOI.z_pk                FROM ZPOI               WHERE ZPOI.zsubject =   ZSubject.zidmtrip AND                      zpoi.zcity = city.zidmtrip AND                      ZPOI.ZISACTIVE = 1 AND                      ifnull(zpoi.ZHIDDEN, 0) != 1               LIMIT 1          ) >        0 OR           (              SELECT zdescription.ZTEXTHTML                FROM zarticle               WHERE zguide.zidmtrip = zarticle.zguide AND                      zarticle.zsubject =   ZSubject.zidmtrip AND                      ifnull(zdescription.ZTEXTHTML, '') != ''               LIMIT 1          ) !=       '')  limit 1 )  else -2 end";

            // The user id widens the agency-name lookup: it is appended only when positive, so a
            // user id of 0 or less matches on the main voyage's group alone. Ordering by zuser
            // descending puts a row with a user id before one without when both match.
            int userId = AppPreferences.getInstance(baseDao.appContext).getUser(baseDao.appContext).userId;

            // Per screen item the query returns HAS_SUBJECT for add_place items; colour, symbol,
            // type and translated title each taken from the subject, else the article category,
            // else the ancillary; the raw subject, specific, category and ancillary ids; the
            // ancillary URL or ''; zhastour; the untranslated name; ZG_AGENCY_NAME and
            // IS_VALID_SUBJECT_TYPE. The WHERE keeps items whose subject has a qualifying POI
            // under the guide's city-area or city filter, plus any item with a specific value, a
            // configured article category or an active ancillary.
            String sb = " SELECT  CASE WHEN   zguidescreenitem.zancillary > 0  AND ZANCILLARY.ZURL='mtrip://specific/add_place' THEN (  SELECT zsubject.zidmtrip  FROM ZGUIDESCREENITEM  LEFT JOIN ZSUBJECT ON zsubject.zidmtrip = zguidescreenitem.zsubject  LEFT JOIN ZCITY CITY ON zguide.zidmtrip = CITY.zguide  WHERE  zsubject.zisactive = 1  AND ( ZSubject.ztype != 'coupon' AND ZSubject.ztype != 'advertising' AND ZSubject.ztype != 'activity' AND ZSubject.ztype != 'tour' AND ZSubject.ztype != 'practical_info' AND ZSubject.ztype != 'free_text' ) LIMIT 1  )  END AS HAS_SUBJECT, ZSubject.zidmtrip  AS  ZSUBJECT_ZIDMTRIP, CASE WHEN zguidescreenitem.ZSUBJECT>0  THEN zsubject.zcolor  ELSE CASE WHEN zguidescreenitem.zarticlecategory>0  THEN ZARTICLECATEGORY.zcolor  ELSE CASE WHEN zguidescreenitem.zancillary>0  THEN zancillary.zcolor END  END  END AS ZA_MAINCOLOR"
                    + ", CASE WHEN zguidescreenitem.ZSUBJECT>0 THEN ZSubject.zsymbol ELSE CASE WHEN zguidescreenitem.zarticlecategory>0 THEN ZARTICLECATEGORY.zsymbol ELSE CASE WHEN zguidescreenitem.zancillary>0 THEN zancillary.zsymbol END END END AS ZSYMBOL, CASE WHEN zguidescreenitem.ZSUBJECT>0 THEN ZSubject.ZTYPE ELSE CASE WHEN zguidescreenitem.zarticlecategory>0 THEN 'Article' ELSE CASE WHEN zguidescreenitem.zancillary>0 THEN 'Ancillary' END  END  END AS ZTYPE, CASE WHEN zguidescreenitem.ZSUBJECT>0 THEN "
                    + PoiQueryColumns.coalesceColumn("SUBJECTTRANSLATION.ZNAME", "ZSUBJECT.zname")
                    + " ELSE CASE WHEN zguidescreenitem.zarticlecategory>0 THEN "
                    + PoiQueryColumns.coalesceColumn("ARTICLECATEGORYTRANSLATION.ZNAME", "ZARTICLECATEGORY.zname")
                    + " ELSE CASE WHEN zguidescreenitem.zancillary>0 THEN "
                    + PoiQueryColumns.coalesceColumn("ANCILLARYTRANSLATION.ZNAME", "ZANCILLARY.zname")
                    + " END  END  END AS ZSUBJECT_TRANSLATION,ZGUIDESCREENITEM.ZSPECIFIC AS ZGUIDESCREENITEM_ZSPECIFIC,ZGUIDESCREENITEM.ZARTICLECATEGORY AS ZGUIDESCREENITEM_ZARTICLECATEGORY,ZGUIDESCREENITEM.ZANCILLARY AS ZGUIDESCREENITEM_ZANCILLARY, CASE WHEN ZGUIDESCREENITEM.ZANCILLARY>0 THEN ZANCILLARY.ZURL  ELSE '' END AS ZGUIDESCREENITEM_URL , (select ZPOI.z_pk FROM zsubject  left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf left join ZCITY CITY on zguide.zidmtrip=CITY.zguide  left join zpoi on zpoi.zcity=city.zidmtrip  WHERE  zguide.zisselected=1  AND zsubject.ztype='tour' AND zsubject.zisactive=1 AND ZPOI.zsubject=zsubject.zidmtrip  AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  LIMIT 1) AS zhastour , ZSUBJECT.ZNAME AS ZNAME, ( select ZGROUPINFO.ZNAME from zgroupinfo  where  (zgroupinfo.zgroupid>0 and zgroupinfo.zgroupid=(select zvoyage.ZGROUPID from zvoyage where zismain=1 limit 1))"
                    + (userId > 0 ? " or zgroupinfo.zuser=".concat(String.valueOf(userId)) : "")
                    + " order by zgroupinfo.zuser desc limit 1 ) as ZG_AGENCY_NAME, (" + validSubjectTypeQueryString
                    + ") as IS_VALID_SUBJECT_TYPE FROM ZGUIDESCREENITEM  LEFT JOIN ZGUIDE ON ZGUIDESCREENITEM.ZSCREENITEMCONF= zguide.ZSCREENITEMCONF  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  LEFT JOIN ZSUBJECT ON zsubject.zidmtrip=zguidescreenitem.zsubject  LEFT JOIN ZTRANSLATION ARTICLECATEGORYTRANSLATION ON ARTICLECATEGORYTRANSLATION.ZMODELTYPE='article_category'  AND ARTICLECATEGORYTRANSLATION.zlanguage=LANGUAGE.ZCODE  AND ZGUIDESCREENITEM.zarticlecategory=ARTICLECATEGORYTRANSLATION.ZMODELID "
                    + SqlJoins.leftJoinSubjectTranslation("ZSubject.zidmtrip")
                    + " LEFT JOIN ZTRANSLATION ANCILLARYTRANSLATION ON ANCILLARYTRANSLATION.ZMODELTYPE='ancillary'  AND ANCILLARYTRANSLATION.zlanguage=LANGUAGE.ZCODE AND ZGUIDESCREENITEM.ZANCILLARY=ANCILLARYTRANSLATION.ZMODELID  LEFT JOIN ZARTICLECATEGORY ON ZARTICLECATEGORY.zidmtrip=zguidescreenitem.zarticlecategory  LEFT JOIN ZANCILLARY ON ZGUIDESCREENITEM.ZANCILLARY=ZANCILLARY.zidmtrip  LEFT JOIN ZANCILLARY ANCILLARYSUBJECT ON ZSUBJECT.ZANCILLARY=ANCILLARYSUBJECT.zidmtrip "
                    + SqlJoins.leftJoinSubjectConfItem("zsubject.zidmtrip")
                    + " AND ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF  WHERE  ZGUIDE.ZISSELECTED=1 AND (ZSubject.ztype != 'advertising' OR zsubject.ztype is null) AND (ANCILLARYSUBJECT.zisactive=1 AND zsubject.zancillary>0  OR zsubject.zancillary is null OR zsubject.zancillary<1)   AND (  ( CASE WHEN ZGUIDE.ZHASCITYAREAFILTER ==1 THEN (select ZPOI.z_pk FROM zpoi LEFT JOIN zregiontype countryregiontype ON countryregiontype.zsku ='city' LEFT JOIN ZCITY CITYGUIDE ON CITYGUIDE.zguide = zguide.zidmtrip    AND   countryregiontype.zidmtrip = cityguide.zregiontype  LEFT JOIN ZCITY CITYAREA ON  CITYAREA.zparentregion=CITYGUIDE.zidmtrip    WHERE CITYAREA.zidmtrip = zpoi.zcityarea  AND ZPOI.zcity = CITYGUIDE.zidmtrip    AND ZPOI.zisactive=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  AND zpoi.zsubject=zsubject.zidmtrip AND zsubject.zisactive=1 AND (CITYAREA.zismain=1 OR ZPOI.ZCITYAREA<1 OR ZPOI.ZCITYAREA is null) LIMIT 1  )>0 ELSE CASE WHEN ZGUIDE.ZHASCITYFILTER ==1 THEN (  SELECT ZPOI.z_pk   FROM zpoi  LEFT JOIN ZCITY USERCITY ON USERCITY.zismain = 1  WHERE  USERCITY.zidmtrip>0  AND ZPOI.zisactive = 1  AND ifnull(zpoi.ZHIDDEN, 0) != 1  AND  ((  ZPOI.zsubject = zsubject.zidmtrip  AND zsubject.zisactive = 1  AND (ZPOI.zcity = USERCITY.zidmtrip   OR ZPOI.ZCITY < 1 OR ZPOI.ZCITY IS NULL ) ) )  LIMIT 1  )>0 ELSE (select z_pk FROM zpoi  LEFT JOIN ZCITY CITYGUIDE ON CITYGUIDE.zguide = zguide.zidmtrip  WHERE ZPOI.zcity=CITYGUIDE.zidmtrip  AND ZPOI.zisactive=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  AND ZPOI.zsubject=zsubject.zidmtrip AND zsubject.zisactive=1 LIMIT 1 ) >0 END  END )  OR ifnull( ZGUIDESCREENITEM_ZSPECIFIC , '') != '' OR ZGUIDESCREENITEM_ZARTICLECATEGORY>0 and (select  ZARTICLECATEGORYCONFITEM.zidmtrip from ZARTICLECATEGORYCONFITEM where ZARTICLECATEGORYCONF =zguide.ZARTICLECATEGORYCONF and ZARTICLECATEGORYCONFITEM.ZARTICLECATEGORY = ZGUIDESCREENITEM.ZARTICLECATEGORY)>0 OR (ZGUIDESCREENITEM_ZANCILLARY>0 AND ZANCILLARY.zisactive=1 ) )  ORDER BY  zGUIDESCREENITEM.ZPOSITION asc ";
            cursor = baseDao.rawQuery(sb, null);

            // Fetched once before the loop; it is the icon colour for most rows whose background
            // colour resolved to 0.
            int textColor = AppUtils.getColorValue(baseDao.appContext, R.color.guideTextColor);
            // Gates the upgrade row further down; when false that screen item produces no row at
            // all.
            boolean translate = AppSettings.isCategoryPoiTranslated(baseDao.appContext);

            // Each row runs in its own try, so one malformed row, such as a non-numeric id in a
            // URL, is logged and skipped without losing the rows already added.
            if ((cursor != null) && (cursor.getCount() > 0))
                while (cursor.moveToNext())
                    try {
                        int subjectColor;
                        // A blank colour becomes 0; otherwise a missing '#' is prepended before
                        // Color.parseColor, so 'ff6600' and '#ff6600' both parse. An unparseable
                        // value throws and the whole row is skipped.
                        String subjectColorHexValue = cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"));
                        if (CommonUtils.isBlank(subjectColorHexValue))
                            subjectColor = 0;
                        else
                            subjectColor = Color.parseColor(subjectColorHexValue.startsWith("#")
                                    ? subjectColorHexValue : "#".concat(subjectColorHexValue));

                        // Values are read by the aliases in the SQL above, so renaming an alias
                        // there must be matched in these lookups.
                        String subjectIconName = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                        int subjectId = cursor.getInt(cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
                        String subjectType = cursor.getString(cursor.getColumnIndex("ZTYPE"));
                        // ZSPECIFIC only matters for the upgrade case below, where it is compared
                        // case-insensitively.
                        String subjectSpecific = cursor.getString(cursor.getColumnIndex("ZGUIDESCREENITEM_ZSPECIFIC"));
                        int articleCategoryId = cursor.getInt(cursor.getColumnIndex("ZGUIDESCREENITEM_ZARTICLECATEGORY"));
                        int ancillaryId = cursor.getInt(cursor.getColumnIndex("ZGUIDESCREENITEM_ZANCILLARY"));
                        // The query yields '' when the item has no ancillary, so a non-blank URL
                        // selects the URL branch below and everything else falls to the
                        // article-category and subject branch.
                        String ancillaryUrl = cursor.getString(cursor.getColumnIndex("ZGUIDESCREENITEM_URL"));
                        String subjectTranslation = cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION"));

                        if (!CommonUtils.isBlank(ancillaryUrl)) {
                            // orEmpty guarantees a String, so the ---agency_name--- replacements
                            // below never receive null as the replacement.
                            String agencyName = CommonUtils.orEmpty(
                                    cursor.getString(cursor.getColumnIndex("ZG_AGENCY_NAME")));
                            if (ancillaryUrl.startsWith("mtrip://article_category")) {
                                String queryUri = ancillaryUrl.substring(25);
                                if (CommonUtils.isBlank(queryUri))
                                    continue;

                                // Integer.valueOf throws NumberFormatException for text such as
                                // 'abc', which the per-row catch logs before moving on.
                                Integer articleCategoryID = Integer.valueOf(queryUri);
                                // the category must exist and have at least one article
                                if (loadArticleCategory(articleCategoryID.intValue(), baseDao) == null
                                        || findArticleId(articleCategoryID.intValue(), baseDao) <= 0
                                        && CategoryArticle.loadArticleTitles(baseDao,
                                                String.valueOf(articleCategoryID), true, false).size() <= 0)
                                    continue;

                                // Title, colour and symbol come from the Ancillary record rather
                                // than from the screen-item query; if it cannot be loaded no row
                                // is added, and the continue below still ends the item.
                                Ancillary ancillary = Ancillary.loadById(ancillaryId, baseDao);
                                if (ancillary != null) {
                                    // Icon colour is -1 on a coloured background and the guide
                                    // text colour when the ancillary colour is 0; the parsed
                                    // category id goes into the extra-id column.
                                    matrixCursor.addRow(new Object[] {
                                            Integer.valueOf(matrixCursor.getCount()),
                                            ancillary.title,
                                            Integer.valueOf(ancillary.color),
                                            Integer.valueOf(ancillaryId),
                                            Integer.valueOf((ancillary.color != 0 ? -1
                                                    : AppUtils.getColorValue(baseDao.appContext,
                                                            R.color.guideTextColor))),
                                            ancillary.symbol,
                                            "ancillary_article_category",
                                            articleCategoryID,
                                            "" });
                                }
                                // Ends the item here; the remaining URL branches are else-ifs, so
                                // they end the loop body without one.
                                continue;
                            } else if (ancillaryUrl.startsWith("mtrip://article")) {
                                String queryUri = ancillaryUrl.substring(16);
                                if (CommonUtils.isBlank(queryUri))
                                    continue;

                                // Description.findArticleInfo decides the outcome: a row is added
                                // only for an article with non-blank HTML text or one flagged
                                // hasSuperArticle.
                                Description description = Description.findArticleInfo(baseDao,
                                        Integer.valueOf(queryUri).intValue());
                                if ((description != null)
                                        && ((!CommonUtils.isBlank(description.textHtml)) || (description.hasSuperArticle))) {
                                    // hasSuperArticle switches the entry kind to
                                    // 'ancillary_article_list'; the extra-id column carries
                                    // description.articleId and the entry id is the ancillary id.
                                    matrixCursor.addRow(new Object[] {
                                            Integer.valueOf(matrixCursor.getCount()),
                                            subjectTranslation,
                                            Integer.valueOf(subjectColor),
                                            Integer.valueOf(ancillaryId),
                                            Integer.valueOf((subjectColor != 0 ? -1 : textColor)),
                                            subjectIconName,
                                            (description.hasSuperArticle ? "ancillary_article_list"
                                                    : "ancillary_article"),
                                            description.articleId,
                                            "" });
                                }
                            } else if (ancillaryUrl.startsWith("mtrip://specific/top_tours")) {
                                // zhastour is the pk of any active, unhidden POI of an active tour
                                // subject in the selected guide; the row is added only when such a
                                // POI exists and uses fixed values instead of the item's own title
                                // and colour.
                                if (cursor.getInt(cursor.getColumnIndex("zhastour")) > 0)
                                    matrixCursor.addRow(new Object[] {
                                            Integer.valueOf(matrixCursor.getCount()),
                                            Integer.valueOf(-1),
                                            Integer.valueOf(0),
                                            Integer.valueOf(6423532),
                                            Integer.valueOf(-1),
                                            "",
                                            "tour_activities",
                                            Integer.valueOf(-1),
                                            "" });
                            } else if (ancillaryUrl.startsWith("mtrip://market_place_article_buenos_aires")) {
                                // Added without any content check; the ---agency_name---
                                // placeholder in the title is replaced, with an empty string when
                                // no agency name was found. A null title throws in replace and the
                                // per-row catch skips the item.
                                matrixCursor.addRow(new Object[] {
                                        Integer.valueOf(matrixCursor.getCount()),
                                        subjectTranslation.replace("---agency_name---", agencyName),
                                        Integer.valueOf(subjectColor),
                                        Integer.valueOf(900012),
                                        Integer.valueOf((subjectColor != 0 ? -1 : textColor)),
                                        subjectIconName,
                                        "ZANCILLARY",
                                        Integer.valueOf(ancillaryId),
                                        "" });
                            } else if (ancillaryUrl.startsWith("mtrip://specific/weather_forecast")) {
                                // Fixed row whose title column holds the string resource id as an
                                // Integer, so readers of SUBJECT_1 must handle both types.
                                matrixCursor.addRow(new Object[] {
                                        Integer.valueOf(matrixCursor.getCount()),
                                        Integer.valueOf(R.string.Weather_forecast_for_STRING),
                                        Integer.valueOf(0),
                                        Integer.valueOf(900013),
                                        Integer.valueOf(-1), "",
                                        "weather",
                                        Integer.valueOf(-1), "" });
                            } else if (ancillaryUrl.startsWith("mtrip://specific/update_content")) {
                                // The title is computed now by TravelGuideUtils.getLastUpdateText,
                                // so it reflects the state when the grid is built; the background
                                // column is always 0.
                                matrixCursor.addRow(new Object[] {
                                        Integer.valueOf(matrixCursor.getCount()),
                                        TravelGuideUtils.getLastUpdateText(baseDao),
                                        Integer.valueOf(0),
                                        Integer.valueOf(900014),
                                        Integer.valueOf((subjectColor == 0 ? textColor : -1)),
                                        subjectIconName,
                                        "update",
                                        Integer.valueOf(-1), "" });
                            } else if (ancillaryUrl.startsWith("mtrip://specific/add_place")
                                    && cursor.getInt(cursor.getColumnIndex("HAS_SUBJECT")) > 0) {
                                // Reached only when HAS_SUBJECT is positive; an add_place URL
                                // without it falls to the final else, where no pattern matches and
                                // validType stays false, so no row is added.
                                matrixCursor.addRow(new Object[] {
                                        Integer.valueOf(matrixCursor.getCount()),
                                        subjectTranslation,
                                        Integer.valueOf(0),
                                        Integer.valueOf(900006),
                                        Integer.valueOf(textColor),
                                        subjectIconName,
                                        "none",
                                        Integer.valueOf(-1), "" });
                            } else if (ancillaryUrl.startsWith("mtrip://specific/more_guides")) {
                                // The other-destinations entry is dropped whenever an agency name
                                // was found for the guide.
                                if (!CommonUtils.isBlank(agencyName))
                                    continue;

                                // Unlike the other rows, a coloured background keeps the subject
                                // colour as the icon colour instead of -1.
                                matrixCursor.addRow(new Object[] {
                                        Integer.valueOf(matrixCursor.getCount()),
                                        baseDao.appContext.getString(R.string.Other_destinations),
                                        Integer.valueOf(subjectColor),
                                        Integer.valueOf(900007),
                                        Integer.valueOf((subjectColor == 0 ? textColor : subjectColor)),
                                        subjectIconName,
                                        subjectType, Integer.valueOf(-1),
                                        "" });
                            } else if (ancillaryUrl.startsWith("mtrip://specific/currency_converter")) {
                                // The row needs two currencies: both lookups must succeed and
                                // equals must report them different, otherwise nothing is added.
                                Currency legacyCurrency = Currency.findByContextId(baseDao);
                                Currency myCurrency = Currency.getCurrent(baseDao);

                                if ((legacyCurrency != null) && (myCurrency != null)
                                        && (!myCurrency.equals(legacyCurrency)))
                                    matrixCursor.addRow(new Object[] {
                                            Integer.valueOf(matrixCursor.getCount()),
                                            baseDao.appContext.getString(R.string.Currency_Converter),
                                            Integer.valueOf(0),
                                            Integer.valueOf(-5),
                                            Integer.valueOf(AppUtils.getColorValue(baseDao.appContext,
                                                    R.color.darkGreyColor)),
                                            " \ue600 ".trim(),
                                            "converter", Integer.valueOf(-1),
                                            "" });
                            } else {
                                // The remaining URLs set validType; poi_tracker and QR-scanner
                                // items add their own rows and continue, while every other
                                // accepted URL shares the generic row at the end.
                                boolean validType;
                                if (ancillaryUrl.startsWith("mtrip://tag/")) {
                                    validType = findTaggedSubjectId(
                                            Integer.valueOf(ancillaryUrl.substring(12)).intValue(), baseDao) > 0;
                                } else if (ancillaryUrl.startsWith("mtrip://subjects?type=")) {
                                    // Uses the IS_VALID_SUBJECT_TYPE column computed in SQL; its
                                    // -2 default for other items fails this test.
                                    validType = (cursor.getInt(cursor.getColumnIndex("IS_VALID_SUBJECT_TYPE")) > 0);
                                } else if (ancillaryUrl.startsWith("mtrip://poi_tracker")) {
                                    // Added unconditionally for poi_tracker URLs with entry kind
                                    // 'GEOFENCE', fixed id 900011 and the ancillary id as extra
                                    // id.
                                    matrixCursor.addRow(new Object[] {
                                            Integer.valueOf(matrixCursor.getCount()),
                                            subjectTranslation,
                                            Integer.valueOf(subjectColor),
                                            Integer.valueOf(900011),
                                            Integer.valueOf((subjectColor != 0 ? -1 : textColor)),
                                            subjectIconName,
                                            "GEOFENCE",
                                            Integer.valueOf(ancillaryId),
                                            "" });
                                    // Required: validType is not assigned on this path, so the
                                    // generic check below could not run for it.
                                    continue;
                                } else if (ancillaryUrl.startsWith("mtrip://specific/qr_code_scanner")) {
                                    // Same shape with kind 'QR_CODE_SCANNER' and id 900018; the
                                    // continue keeps the item from reaching the generic row.
                                    matrixCursor.addRow(new Object[] {
                                            Integer.valueOf(matrixCursor.getCount()),
                                            subjectTranslation,
                                            Integer.valueOf(subjectColor),
                                            Integer.valueOf(900018),
                                            Integer.valueOf((subjectColor != 0 ? -1 : textColor)),
                                            subjectIconName,
                                            "QR_CODE_SCANNER",
                                            Integer.valueOf(ancillaryId),
                                            "" });
                                    continue;
                                } else {
                                    // Web links and the two listed schemes pass without a lookup;
                                    // any other URL leaves validType false and produces no row.
                                    validType = ancillaryUrl.startsWith("http")
                                            || ancillaryUrl.startsWith("mtrip://suggested_itineraries")
                                            || ancillaryUrl.startsWith("luxeguides://");
                                }

                                // The generic ancillary row: entry kind 'ZANCILLARY', fixed id
                                // 900012 and the ancillary id in the extra-id column, the same
                                // shape as the market-place row.
                                if (validType)
                                    matrixCursor.addRow(new Object[] {
                                            Integer.valueOf(matrixCursor.getCount()),
                                            subjectTranslation.replace("---agency_name---", agencyName),
                                            Integer.valueOf(subjectColor),
                                            Integer.valueOf(900012),
                                            Integer.valueOf((subjectColor != 0 ? -1 : textColor)),
                                            subjectIconName,
                                            "ZANCILLARY",
                                            Integer.valueOf(ancillaryId),
                                            "" });
                            }
                        } else if (ancillaryId <= 0) {
                            // Reached when the URL is blank and the ancillary id is not positive;
                            // an item with a positive ancillary id but a blank URL matches neither
                            // branch and adds no row. Positive article category ids get a category
                            // row, everything else a subject row.
                            if (articleCategoryId > 0) {
                                // Same content test as the URL branch, but the category itself is
                                // not loaded first.
                                if (findArticleId(articleCategoryId, baseDao) <= 0
                                        && CategoryArticle.loadArticleTitles(baseDao,
                                                String.valueOf(articleCategoryId), true, false).size() <= 0)
                                    continue;

                                if (!CommonUtils.isBlank(subjectIconName)) {
                                    // A colourless entry takes the guide text colour for its icon
                                    // and a coloured one takes -1; both rows carry id 900012 and
                                    // the category id as extra id.
                                    if (subjectColor == 0) {
                                        matrixCursor.addRow(new Object[] {
                                                Integer.valueOf(matrixCursor.getCount()),
                                                subjectTranslation,
                                                Integer.valueOf(subjectColor),
                                                Integer.valueOf(900012),
                                                Integer.valueOf(textColor),
                                                subjectIconName,
                                                "none",
                                                Integer.valueOf(articleCategoryId),
                                                "" });
                                    } else {
                                        matrixCursor.addRow(new Object[] {
                                                Integer.valueOf(matrixCursor.getCount()),
                                                subjectTranslation,
                                                Integer.valueOf(subjectColor),
                                                Integer.valueOf(900012),
                                                Integer.valueOf(-1),
                                                subjectIconName,
                                                "none",
                                                Integer.valueOf(articleCategoryId),
                                                "" });
                                    }
                                } else {
                                    // default icons for some article categories
                                    switch (articleCategoryId) {
                                    // Only these four category ids get fixed glyphs; there is no
                                    // default case, so any other id keeps its blank symbol.
                                    case 1:
                                        subjectIconName = "r";
                                        break;
                                    case 4:
                                        subjectIconName = "u";
                                        break;
                                    case 20:
                                        subjectIconName = "\u00e4";
                                        break;
                                    case 24:
                                        subjectIconName = "u";
                                        break;
                                    }

                                    // Rows without a stored icon use id 900003 instead of 900012.
                                    matrixCursor.addRow(new Object[] {
                                            Integer.valueOf(matrixCursor.getCount()),
                                            subjectTranslation,
                                            Integer.valueOf(subjectColor),
                                            Integer.valueOf(900003),
                                            Integer.valueOf((subjectColor != 0 ? -1 : textColor)),
                                            subjectIconName,
                                            "none",
                                            Integer.valueOf(articleCategoryId),
                                            "" });
                                }
                            } else {
                                // Coupon subjects must pass hasContent, which needs an active,
                                // visible POI with a picture and opening hours that have not
                                // ended; other types go straight to the subject row.
                                if ("coupon".equalsIgnoreCase(subjectType)) {
                                    if (!hasContent(subjectId, baseDao))
                                        continue;
                                } else if ("upgrade".equalsIgnoreCase(subjectSpecific)) {
                                    // The upgrade item ignores the query's title, colour and
                                    // symbol and uses the Premium_Guide string, the upgradeColor
                                    // resource and the fixed symbol '8'.
                                    if (translate) {
                                        matrixCursor.addRow(new Object[] {
                                                Integer.valueOf(matrixCursor.getCount()),
                                                baseDao.appContext.getString(R.string.Premium_Guide),
                                                Integer.valueOf(AppUtils.getColorValue(baseDao.appContext,
                                                        R.color.upgradeColor)),
                                                Integer.valueOf(900009),
                                                Integer.valueOf(-1),
                                                "8",
                                                "none",
                                                Integer.valueOf(-1), "" });
                                    }
                                    // Ends the item whether or not the upgrade row was added, so
                                    // it never also becomes a subject row.
                                    continue;
                                }

                                // Background is 0 for id 900003 or a blank stored colour; a blank
                                // symbol becomes UnicodeConstants.unicodeChar, the extra-id column
                                // is -1 and SUBJECT_331 receives the untranslated ZNAME.
                                matrixCursor.addRow(new Object[] {
                                        Integer.valueOf(matrixCursor.getCount()),
                                        subjectTranslation,
                                        Integer.valueOf((subjectId == 900003 || CommonUtils.isBlank(subjectColorHexValue)
                                                ? 0 : subjectColor)),
                                        Integer.valueOf(subjectId),
                                        Integer.valueOf((!CommonUtils.isBlank("#ffffff") && subjectId != 900003
                                                ? Color.parseColor("#ffffff") : textColor)),
                                        CommonUtils.isBlank(subjectIconName) ? UnicodeConstants.unicodeChar
                                                : subjectIconName,
                                        subjectType, Integer.valueOf(-1),
                                        cursor.getString(cursor.getColumnIndex("ZNAME")) });
                            }
                        }
                    } catch (Exception e) {
                        // Per-row catch: the faulty screen item is skipped and the loop continues
                        // with the next one.
                        AppUtils.logThrowable(e, false);
                    }
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
            // Null rather than a partial cursor when the main query or setup fails; the finally
            // still closes the database cursor.
            return null;
        } finally {
            AppUtils.closeCursor(cursor);
        }

        return matrixCursor;
    }

    /**
     * Loads one article category with its translated name and returns it packed into
     * CategoryArticle: subtitle holds the symbol, sortIndex the parsed colour, articleId the
     * category id and title the name. Null when no row matches or any step throws.
     */
    private static CategoryArticle loadArticleCategory(int categoryId, BaseDao dao) {
        Cursor cursor = null;
        try {
            cursor = dao.rawQuery(" SELECT "
                    + PoiQueryColumns.coalesceColumn("ARTICLECATEGORYTRANSLATION.zname", "ZARTICLECATEGORY.zname")
                    + ",ZARTICLECATEGORY.zcolor,ZARTICLECATEGORY.zsymbol FROM ZARTICLECATEGORY  left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                    + SqlJoins.leftJoinArticleCategoryTranslation("zarticlecategory.zidmtrip")
                    + " WHERE ZARTICLECATEGORY.zidmtrip=" + categoryId, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                CategoryArticle categoryArticle = new CategoryArticle();
                String color = cursor.getString(1);
                // A blank symbol yields ''; otherwise the column is read as an int and converted
                // by HexCharUtils.intToHexChar.
                categoryArticle.subtitle = (CommonUtils.isBlank(cursor.getString(2)) ? ""
                        : HexCharUtils.intToHexChar(cursor.getInt(2)));
                // The stored colour has no '#', so one is prepended: 'ff0000' parses to opaque
                // red. A blank colour gives 0; an invalid one throws and the method returns null.
                categoryArticle.sortIndex = (CommonUtils.isBlank(color) ? 0
                        : Color.parseColor(new StringBuilder("#").append(color).toString()));
                categoryArticle.articleId = categoryId;
                categoryArticle.title = cursor.getString(0);
                return categoryArticle;
            }
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return null;
    }

    /**
     * Returns the id of one article in the category that belongs to the selected guide's city-type
     * region and has either no parent article or a parent without a city. -1 for a non-positive
     * categoryId, no match or a failure.
     */
    private static int findArticleId(int categoryId, BaseDao dao) {
        // Non-positive ids return -1 without a query; callers test the result with <= 0, so -1
        // reads as no article.
        if (categoryId <= 0)
            return -1;
        Cursor cursor = null;
        try {
            // The city is the first ZCITY of region type 'city' linked to the selected guide; when
            // there is none the subquery is NULL and no article can match.
            cursor = dao.rawQuery(
                    "SELECT ARTICLE.zidmtrip FROM ZARTICLE ARTICLE LEFT JOIN ZARTICLE ARTICLEPARENT ON ARTICLE.ZSUPERARTICLE = ARTICLEPARENT.zidmtrip WHERE  ( ARTICLE.ZARTICLECATEGORY = "
                            + categoryId
                            + " AND ARTICLE.ZCITY = (select zcity.zidmtrip FROM zguide LEFT JOIN zregiontype ON zregiontype.zsku='city' LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip AND zregiontype.zidmtrip=zcity.zregiontype  WHERE zisselected=1 LIMIT 1) AND       (ARTICLE.ZSUPERARTICLE IS NULL OR          ARTICLEPARENT.ZCITY IS NULL OR ARTICLEPARENT.ZCITY<1)) LIMIT 1",
                    null);
            if ((cursor != null) && (cursor.moveToFirst()))
                return cursor.getInt(0);
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return -1;
    }

    /**
     * Finds the subject of a POI that carries the given tag in the current destination, taking the
     * subject of the POI matched by mtrip id when positive, else that of the POI matched by share
     * id. Returns -1 when nothing matches or the query fails.
     */
    public static int findTaggedSubjectId(int tagId, BaseDao dao) {
        Cursor cursor = null;
        try {
            // The destination id comes from AppSettings.getLegacyCode; the tagged POI must be
            // active, not hidden and in a city of the selected guide through either of its two
            // ids.
            cursor = dao.rawQuery(
                    " SELECT CASE WHEN POIMTRIP.zsubject>0 THEN POIMTRIP.zsubject ELSE POISHARE.zsubject END FROM ZMODELTRAVELTAG  left join zguide on zguide.zisselected=1  left join zcity city on city.zguide=zguide.zidmtrip  left join zpoi POIMTRIP on ZMODELTRAVELTAG.zmodelid=POIMTRIP.zidmtrip and ZMODELTRAVELTAG.zmodeltype='poi'  left join zpoi POISHARE on ZMODELTRAVELTAG.ZMODELIDSHARE=POISHARE.zidshare and ZMODELTRAVELTAG.zmodeltype='poi'  WHERE  ZMODELTRAVELTAG.ztag="
                            + tagId + "  and zmodeltraveltag.zdestinationid= "
                            + AppSettings.getLegacyCode(dao.appContext)
                            + " AND (POISHARE.zisactive=1 OR POIMTRIP.zisactive=1) AND (POISHARE.ZHIDDEN!=1 OR POIMTRIP.ZHIDDEN!=1)  AND ( city.zidmtrip=POIMTRIP.zcity OR city.zidmtrip=POISHARE.zcity )  LIMIT 1",
                    null);
            if ((cursor != null) && (cursor.moveToFirst()))
                return cursor.getInt(0);
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return -1;
    }

    /**
     * Tells whether a subject has at least one displayable POI: active, unhidden, in the selected
     * guide's cities or without a city, with opening hours that end today or later or have no end
     * date, with a picture, and allowed by the guide's city-area or city filter. False on no match
     * or on error.
     */
    public static boolean hasContent(int subjectId, BaseDao dao) {
        boolean found = false;
        Cursor cursor = null;
        try {
            // Midnight of the current local day in seconds, so hours ending at any time today
            // still count. For example an end date one second before midnight fails and one at
            // midnight passes.
            long startOfToday = CommonUtils.millisToSeconds(
                    CommonUtils.startOfDayDate(Calendar.getInstance().getTime()).getTime());
            // The picture test needs the coalesceColumnList expression over the four picture joins
            // to be non-empty; the closing CASE applies the city-area filter first, then the city
            // filter, and otherwise accepts every row.
            cursor = dao.queryDistinct("ZPOI",
                    " left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY  LEFT JOIN zsubject ON zcategory.zsubject=zsubject.zidmtrip LEFT JOIN ZOPERATIONHOURS ON ZOPERATIONHOURS.ZPOI=ZPOI.zidmtrip left join zpicture PICTUREMTRIP on PICTUREMTRIP.ZLANGUAGE = LANGUAGE.ZCODE AND ZPOI. zidmtrip=PICTUREMTRIP.zpoi  left join zpicture PICTURELOCAL on PICTURELOCAL.ZLANGUAGE = LANGUAGE.ZCODE AND ZPOI.ZIDLOCAL=PICTURELOCAL.ZPOIIDLOCAL  left join zpicture PICTURESHARE on PICTURESHARE.ZLANGUAGE = LANGUAGE.ZCODE AND ZPOI.ZIDSHARE=PICTURESHARE.ZPOIIDSHARE  LEFT JOIN zpicture ZPICTUREDEFAULT ON ZPOI.zpicture = ZPICTUREDEFAULT.zidmtrip   "
                            + SqlJoins.leftJoinCity("ZPOI.zcity") + SqlJoins.leftJoinCityAreaRegion("ZPOI.ZCITYAREA"),
                    new String[] { "zcategory.zidmtrip " },
                    "  (zguide.zidmtrip = city.zguide  or  zpoi.zcity<1  or zpoi.zcity is null )    AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  AND (ZOPERATIONHOURS.zendDate >="
                            + startOfToday + " OR ZOPERATIONHOURS.zendDate is null) AND zsubject.zidmtrip=" + subjectId + " AND "
                            + PoiQueryColumns.coalesceColumnList("PICTUREMTRIP.zimagefilename", "PICTURELOCAL.zimagefilename",
                                    "PICTURESHARE.zimagefilename", "ZPICTUREDEFAULT.zimagefilename")
                            + "  != ''  AND ( CASE WHEN ZGUIDE.ZHASCITYAREAFILTER ==1 THEN (cityarea.zismain=1 OR ifnull( cityarea.zidmtrip , '') = '' OR cityarea.zidmtrip <1)  else  CASE WHEN ZGUIDE.ZHASCITYFILTER ==1 THEN (city.zismain=1 OR ifnull( city.zidmtrip , '') = '' OR city.zidmtrip <1)  else 1==1  END  END)  LIMIT 1",
                    null, null, false);

            // A non-zero count is enough because the query ends with LIMIT 1.
            if ((cursor != null) && (cursor.getCount() > 0)) {
                found = true;
            }
        } catch (Exception exception) {
            AppUtils.logThrowable(exception, false);
            return false;
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return found;
    }

    /**
     * Loads one subject with its translated title and style. Ids 900000, 900006, 900007 and 900009
     * take their titles from string resources instead of the database. Null when no row matches or
     * a step throws.
     */
    public static SubjectItem loadSubject(int subjectId, BaseDao dao) {
        Cursor cursor = null;
        try {
            cursor = dao.queryGrouped("ZSubject",
                    " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                            + SqlJoins.leftJoinSubjectTranslation("zsubject.zidmtrip"),
                    PoiQueryColumns.subjectColumnsWithTranslation,
                    "ZSubject.Zidmtrip = ".concat(String.valueOf(subjectId)), null, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                SubjectItem subjectItem = new SubjectItem();
                String mainColor = cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"));
                String symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                subjectItem.symbol = (CommonUtils.isBlank(symbol) ? UnicodeConstants.unicodeChar : symbol);
                // No '#' is prepended here, unlike getScreenItems, so the stored value must
                // already be accepted by Color.parseColor; otherwise the exception is logged and
                // null returned.
                subjectItem.color = (CommonUtils.isBlank(mainColor) ? 0 : Color.parseColor(mainColor));
                subjectItem.textColor = -1;
                subjectItem.subjectId = subjectId;
                switch (subjectId) {
                case 900000:
                    subjectItem.title = dao.appContext.getString(R.string.Accommodation);
                    break;
                case 900006:
                    subjectItem.title = dao.appContext.getString(R.string.Add_a_place);
                    break;
                case 900007:
                    subjectItem.title = dao.appContext.getString(R.string.Other_destinations);
                    break;
                case 900009:
                    subjectItem.title = dao.appContext.getString(R.string.Premium_Guide);
                    break;
                default:
                    subjectItem.title = cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION"));
                    break;
                }
                return subjectItem;
            }
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return null;
    }

    /**
     * Lists every subject returned by MapPoiHelper.querySubjectsWithPois as a ListItem whose flag
     * is the row's ZSHOW_ON_MAP equal to 1. A failing row skips that subject; a failing query
     * leaves the list empty.
     */
    public static ArrayList<ListItem> getSubjectMenuItems(BaseDao dao) {
        ArrayList<ListItem> arrayList = new ArrayList<>();

        Cursor cursor = null;
        try {
            // The cursor must provide the ZA_MAINCOLOR, ZSYMBOL, ZSUBJECT_TRANSLATION,
            // ZSUBJECT_ZIDMTRIP and ZSHOW_ON_MAP aliases read below.
            cursor = MapPoiHelper.querySubjectsWithPois(dao);

            while ((cursor != null) && (cursor.moveToNext())) {
                try {
                    String mainColor = cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"));
                    String symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));

                    SubjectItem subjectItem = new SubjectItem();
                    if (CommonUtils.isBlank(symbol))
                        symbol = UnicodeConstants.unicodeChar;
                    subjectItem.symbol = symbol;

                    subjectItem.title = cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION"));
                    subjectItem.subjectId = cursor.getInt(cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
                    // A null or invalid colour leaves color at its default 0 instead of dropping
                    // the subject.
                    try {
                        subjectItem.color = Color.parseColor(mainColor);
                    } catch (Exception e) {
                        AppUtils.logThrowable(e, false);
                    }
                    subjectItem.textColor = -1;
                    arrayList.add(new ListItem(
                            cursor.getInt(cursor.getColumnIndex("ZSHOW_ON_MAP")) == 1,
                            subjectItem));
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return arrayList;
    }

    /**
     * Returns the active subjects on the selected guide's screen configuration, except advertising
     * and free_text types, that have an active, unhidden POI inside a box around point, ordered by
     * subject config position. The caller owns and must close the cursor; null when no box can be
     * built or the query fails.
     */
    public static Cursor getSubjectsNearby(BaseDao dao, GeoPoint point) {
        try {
            // AppState's itemLimit is passed to GeoUtils.toBounds together with the point to size
            // the box.
            BoundingBox boundingBox = GeoUtils.toBounds(point,
                    AppState.getState(dao.appContext).itemLimit);
            if (boundingBox == null)
                return null;
            String inBounds = " (ZPOI.ZLATITUDE BETWEEN " + boundingBox.minLatitude + " AND "
                    + boundingBox.maxLatitude + " AND ZPOI.zlongitude BETWEEN "
                    + boundingBox.minLongitude + " AND " + boundingBox.maxLongitude + ")";
            // Existence test for one POI in the box; ZCATEGORY_COUNT below counts distinct
            // categories over all the subject's active POIs, not only those inside the box.
            String hasPoiInBounds = " (select z_pk FROM ZPOI WHERE  ZPOI.zsubject=zsubject.zidmtrip AND ZPOI.zisactive=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 AND zsubject.zisactive=1 AND ( "
                    + inBounds + " ) LIMIT 1 ) >0 ";

            // The type filter uses !=, so a subject with a NULL type is excluded as well.
            return dao.rawQuery(" SELECT "
                    + PoiQueryColumns.joinColumns(PoiQueryColumns.subjectColumnsWithTranslation)
                    + ",  (select count( distinct zcategory.zidmtrip) FROM ZPOI LEFT JOIN ZCATEGORY ON ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY WHERE  ZPOI.zsubject= zsubject.zidmtrip AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1) AS ZCATEGORY_COUNT FROM ZGUIDESCREENITEM  LEFT JOIN zsubject ON zsubject.zidmtrip=ZGUIDESCREENITEM.zsubject  left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                    + SqlJoins.leftJoinSubjectTranslation("zsubject.zidmtrip")
                    + SqlJoins.leftJoinSubjectConfItem("zsubject.zidmtrip")
                    + " WHERE  ZGUIDESCREENITEM.ZSCREENITEMCONF= zguide.ZSCREENITEMCONF AND zsubject.zisactive=1 AND (zsubject.ztype != 'advertising' AND zsubject.ztype != 'free_text' ) AND "
                    + hasPoiInBounds + " order by ZSUBJECTCONFITEM.ZPOSITION asc", null);
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
            return null;
        }
    }

    /**
     * Like getSubjectsNearby, but limited to POIs in the selected guide's city. The POI whose z_pk
     * is excludedPoiPk is excluded, so a POI never counts itself as nearby. Groups by subject and the
     * caller closes the cursor.
     */
    public static Cursor getSubjectsNearbyWithCount(BaseDao dao, Context context,
            GeoPoint point, int excludedPoiPk) {
        try {
            BoundingBox boundingBox = GeoUtils.toBounds(point,
                    AppState.getState(context).itemLimit);
            if (boundingBox == null)
                return null;
            String inBounds = " (ZPOI.ZLATITUDE BETWEEN " + boundingBox.minLatitude + " AND "
                    + boundingBox.maxLatitude + " AND ZPOI.zlongitude BETWEEN "
                    + boundingBox.minLongitude + " AND " + boundingBox.maxLongitude + ")";
            // excludedPoiPk is written straight into the SQL; this test and the category count are
            // both limited to POIs in a city of the selected guide.
            String hasPoiInBounds = " (select z_pk FROM ZPOI WHERE  zpoi.zcity=city.zidmtrip AND ZPOI.z_pk!=" + excludedPoiPk
                    + " AND ZPOI.zisactive=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 AND zsubject=zsubject.zidmtrip AND zsubject.zisactive=1 AND ( "
                    + inBounds + " ) LIMIT 1 ) >0 ";

            // Grouping by subject collapses the rows repeated by the city and config joins into
            // one per subject.
            return dao.rawQuery(" SELECT "
                    + PoiQueryColumns.joinColumns(PoiQueryColumns.subjectColumnsWithTranslation)
                    + ",  (select count( distinct zcategory.zidmtrip) FROM ZPOI LEFT JOIN ZCATEGORY ON ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY WHERE  zpoi.zcity=city.zidmtrip AND ZPOI.zsubject= zsubject.zidmtrip AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 ) AS ZCATEGORY_COUNT FROM ZSubject  left join zguide on zguide.zisselected=1  left join zcity city on city.zguide=zguide.zidmtrip  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                    + SqlJoins.leftJoinSubjectTranslation("zsubject.zidmtrip")
                    + SqlJoins.leftJoinSubjectConfItem("zsubject.zidmtrip")
                    + " WHERE  ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF  AND zsubject.zisactive=1 AND (zsubject.ztype != 'advertising' AND zsubject.ztype != 'free_text' ) AND "
                    + hasPoiInBounds + " group by ZSubject.zidmtrip order by ZSUBJECTCONFITEM.ZPOSITION asc", null);
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
            return null;
        }
    }

    /**
     * Returns the selected guide's screen items whose subject type is general, tour or
     * accommodation and that have a specific value, an article category, an active ancillary, or a
     * subject POI with ZGEOFENCE_POSITION above 0 under the city-area, city or no filter, in
     * screen position order. Caller closes the cursor; null on failure.
     */
    public static Cursor getSpecificScreenItems(BaseDao dao) {
        try {
            return dao.queryGrouped("ZGUIDESCREENITEM",
                    " left join zguide on zguide.zisselected=1  LEFT JOIN zsubject ON zsubject.zidmtrip=ZGUIDESCREENITEM.zsubject  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                            + SqlJoins.leftJoinSubjectTranslation("zsubject.zidmtrip")
                            + SqlJoins.leftJoinSubjectConfItem("zsubject.zidmtrip")
                            + " LEFT JOIN ZANCILLARY ON ZGUIDESCREENITEM.ZANCILLARY=ZANCILLARY.ZIDMTRIP  left join ZCITY CITYGUIDE on CITYGUIDE.zguide=zguide.zidmtrip ",
                    PoiQueryColumns.concatColumns(PoiQueryColumns.subjectColumnsWithTranslation,
                            "ZGUIDESCREENITEM.ZSPECIFIC AS ZGUIDESCREENITEM_ZSPECIFIC",
                            "ZGUIDESCREENITEM.ZARTICLECATEGORY AS ZGUIDESCREENITEM_ZARTICLECATEGORY",
                            "ZGUIDESCREENITEM.ZANCILLARY AS ZGUIDESCREENITEM_ZANCILLARY",
                            "ZSUBJECT.ZISSELECTEDBYUSER AS ZIS_SELECTED_BY_USER"),
                    "ZGUIDESCREENITEM.ZSCREENITEMCONF=zguide.ZSCREENITEMCONF AND (ZSubject.ztype = 'general' OR ZSubject.ztype = 'tour' OR ZSubject.ztype = 'accommodation' ) AND (  zguidescreenitem.zspecific not null OR ZGUIDESCREENITEM.zarticlecategory>0 OR ( ZGUIDESCREENITEM.ZANCILLARY>0 AND zancillary.zisactive=1 ) OR (  ( CASE WHEN ZGUIDE.ZHASCITYAREAFILTER ==1 THEN  (select ZPOI.z_pk FROM ZPOI LEFT JOIN ZCITY CITYAREA ON CITYAREA.zidmtrip=ZPOI.zcityarea WHERE  CITYAREA.zparentregion=CITYGUIDE.zidmtrip  AND zsubject.zisactive=1 AND zpoi.zsubject=zsubject.zidmtrip AND ZPOI.zcity=CITYGUIDE.zidmtrip  AND ZPOI.ZGEOFENCE_POSITION>0 AND ZPOI.zisactive=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  AND (  CITYAREA.zismain=1 OR ZPOI.ZCITYAREA<1 OR ZPOI.ZCITYAREA is null) LIMIT 1  )>0  ELSE  CASE WHEN ZGUIDE.ZHASCITYFILTER ==1 THEN  (select ZPOI.z_pk FROM ZPOI WHERE  ZPOI.zcity=CITYGUIDE.zidmtrip  AND ZPOI.zsubject=zsubject.zidmtrip AND ZPOI.ZGEOFENCE_POSITION>0 AND ZPOI.zisactive=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  AND ZPOI.zisactive=1 AND (CITYGUIDE.zismain=1 OR ZPOI.ZCITY<1 OR ZPOI.ZCITY is null) LIMIT 1 )>0  ELSE  (select z_pk FROM ZPOI WHERE  ZPOI.zcity=CITYGUIDE.zidmtrip  AND ZPOI.zsubject=zsubject.zidmtrip AND ZPOI.ZGEOFENCE_POSITION>0 AND ZPOI.zisactive=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  LIMIT 1 ) >0  END  END)  ) )",
                    null, " ZGUIDESCREENITEM.ZPOSITION asc ");
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
            return null;
        }
    }

    /**
     * Returns the active subjects of the selected guide's screen items, except event,
     * accommodation and practical_info types and subjects whose linked ancillary is inactive, with
     * ZAGEOFENCEACTIVE added. Caller closes the cursor; null on failure.
     */
    public static Cursor getAncillarySubjects(BaseDao dao) {
        try {
            // 'ZPOSITION IS NULL' sorts false before true, so subjects with a position come first
            // in position order and those without follow, sorted by name.
            return dao.queryGrouped("ZGUIDESCREENITEM",
                    " left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  LEFT JOIN zsubject ON zsubject.zidmtrip=ZGUIDESCREENITEM.zsubject LEFT JOIN ZANCILLARY ANCILLARYSUBJECT ON ZSUBJECT.ZANCILLARY=ANCILLARYSUBJECT.zidmtrip "
                            + SqlJoins.leftJoinSubjectTranslation("zsubject.zidmtrip")
                            + SqlJoins.leftJoinSubjectConfItem("zsubject.zidmtrip"),
                    PoiQueryColumns.concatColumns(PoiQueryColumns.subjectColumnsWithTranslation,
                            "ZSUBJECT.ZAGEOFENCEACTIVE AS ZAGEOFENCEACTIVE"),
                    "ZGUIDESCREENITEM.ZSCREENITEMCONF=zguide.ZSCREENITEMCONF AND zsubject.ztype not in ('event','accommodation','practical_info')  AND zsubject.zisactive=1  AND ( ANCILLARYSUBJECT.zisactive=1 AND zsubject.zancillary>0 OR zsubject.zancillary is null OR zsubject.zancillary<1) ",
                    null, "ZSUBJECTCONFITEM.ZPOSITION IS NULL, ZSUBJECTCONFITEM.ZPOSITION asc , ZSubject.ZNAME asc ");
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
            return null;
        }
    }

    /**
     * Returns active subjects of the given type in the selected guide that have an active,
     * unhidden POI, or that have articles backed by a POI or non-empty description text, one row
     * per subject in config position order. Caller closes the cursor; null on failure.
     */
    public static Cursor getSubjectsByType(BaseDao dao, String type) {
        try {
            // The type is bound to both ? placeholders, one per UNION half, in that order;
            // String.valueOf turns a null type into the text 'null'.
            return dao.rawQuery(" SELECT "
                    + PoiQueryColumns.joinColumns(PoiQueryColumns.subjectColumnsWithTranslationAndId)
                    + " ,ZSUBJECTCONFITEM.ZPOSITION AS ZPOSITION FROM zsubject left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf left join ZCITY CITY on zguide.zidmtrip=CITY.zguide  left join zpoi on zpoi.zcity=city.zidmtrip  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                    + SqlJoins.leftJoinSubjectTranslation("zsubject.zidmtrip")
                    + " WHERE  zsubject.zisactive=1  AND zsubject.ztype=?  AND zguide.zisselected=1  AND zpoi.zsubject=zsubject.zidmtrip  AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  UNION  SELECT "
                    + PoiQueryColumns.joinColumns(PoiQueryColumns.subjectColumnsWithTranslationAndId)
                    + " ,ZSUBJECTCONFITEM.ZPOSITION AS ZPOSITION FROM zsubject left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf left join ZCITY CITY on zguide.zidmtrip=CITY.zguide  left join ZARTICLE on zarticle.zguide=zguide.zidmtrip  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                    + SqlJoins.leftJoinSubjectTranslation("zsubject.zidmtrip") + SqlJoins.leftJoinDescription()
                    + " WHERE  zsubject.zisactive=1  AND zsubject.ztype=? AND zguide.zisselected=1  AND ZARTICLE.zsubject=zsubject.zidmtrip  and ((SELECT ZPOI.z_pk FROM ZPOI WHERE ZPOI.zsubject= ZSUBJECT_ZIDMTRIP AND zpoi.zcity=city.zidmtrip  AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  LIMIT 1)>0 or ( SELECT zdescription.ZTEXTHTML FROM zarticle  WHERE zguide.zidmtrip=zarticle.zguide AND zarticle.zsubject=ZSUBJECT_ZIDMTRIP AND ifnull( zdescription.ZTEXTHTML , '') != '' LIMIT 1 ) != '' )  GROUP BY zsubject.zidmtrip order by ZSUBJECTCONFITEM.ZPOSITION asc ",
                    new String[] { String.valueOf(type), String.valueOf(type) });
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
            return null;
        }
    }

    /**
     * Returns the selected guide's active subjects flagged ZSHOW_ON_MAP=1 with id, translated
     * name, colour and symbol under the aliases the menu code reads. Caller closes the cursor;
     * null on failure.
     */
    public static Cursor getMapSubjects(BaseDao dao) {
        try {
            return dao.queryGrouped("ZSubject",
                    " left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                            + SqlJoins.leftJoinSubjectTranslation("zsubject.zidmtrip")
                            + SqlJoins.leftJoinSubjectConfItem("zsubject.zidmtrip"),
                    new String[] {
                            "ZSubject.zidmtrip AS ZSUBJECT_ZIDMTRIP",
                            PoiQueryColumns.coalesceColumn("SUBJECTTRANSLATION.ZNAME", "zsubject.zname")
                                    + " AS ZSUBJECT_TRANSLATION",
                            "ZSubject.ZCOLOR AS ZA_MAINCOLOR",
                            "ZSubject.ZSYMBOL AS ZSYMBOL",
                            "ZSUBJECTCONFITEM.ZSHOW_ON_MAP AS ZSHOW_ON_MAP" },
                    "zsubject.zisactive=1 and ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF AND ZSUBJECTCONFITEM.ZSHOW_ON_MAP=1 ",
                    null, null);
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
            return null;
        }
    }

    /**
     * Writes the show-on-map flag for one subject in the selected guide's subject config. Negative
     * ids return false without a write; otherwise the result is true only when at least one row
     * changed, so an id without a config item also gives false.
     */
    public static boolean setShowOnMap(BaseDao dao, int subjectId, boolean showOnMap) {
        boolean updated = false;
        if (subjectId < 0)
            return false;
        try {
            ContentValues con = new ContentValues();
            con.put("ZSHOW_ON_MAP", showOnMap ? "1" : "0");
            // The subquery takes the selected guide's subject config, so the update touches only
            // that config's item for this subject.
            if (dao.update("ZSUBJECTCONFITEM",
                    "ZSUBJECT=" + subjectId
                            + " AND zsubjectconf=(select zsubjectconf from zguide WHERE  zisselected=1 limit 1) ",
                    con) > 0) {
                updated = true;
            }
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
        }
        return updated;
    }

    /**
     * Builds the trip shortcuts: an on-my-way item, a favourites item and a near-my-accommodation
     * subject, each enabled from one summary row, then the current period's subjects from
     * addTripSubjects. Errors are logged and the items built so far are returned.
     */
    public static ArrayList<ListItem> getOnMyWayItems(BaseDao dao) {
        ArrayList<ListItem> arrayList = new ArrayList<>();
        dao.getClass().getName();
        new EmptyHolder();
        Cursor cursor = null;
        try {
            // the three %s placeholders take the comparison operator on the period position
            String nearbyPoiQuery = " SELECT ZPOI.z_pk FROM ZPOI LEFT JOIN ZPERIODTYPESUBJECT ON ZPERIODTYPESUBJECT.zsubject=ZPOI.zsubject LEFT JOIN zperiodtype ON zperiodtype.zidmtrip=ZPERIODTYPESUBJECT.zperiodtype INNER JOIN (  SELECT (ZPOI.zlatitude- 0.005) AS latmin ,(ZPOI.zlatitude+0.005) AS latmax,(ZPOI.zlongitude- 0.005"
                    + ") AS lonmin ,(ZPOI.zlongitude+0.005) AS lonmax FROM zvisit  LEFT JOIN zperiodtype ON zperiodtype.zidmtrip=zvisit.zperiodtype  LEFT JOIN ZPERIODTYPECONFITEM ON ZPERIODTYPECONFITEM.ZPERIODTYPE=ZPERIODTYPE.zidmtrip LEFT JOIN ZPOI ON ZPOI.zidmtrip=ZVISIT.zpoi  WHERE  zvisit.zdaynumber= ztrip.ZCURRENTDAYNUMBER AND ZPOI.zisactive=1  AND zvisit.ztrip=ztrip.z_pk  AND zpoi.zcity=CITY.zidmtrip  AND ifnull(zpoi.ZHIDDEN,0) !=1  AND (ZPOI.zlatitude !=0.0 OR ZPOI.zlongitude !=0.0)  AND zperiodtype.ZISACCOMMODATION!=1 AND ZPERIODTYPECONFITEM.zposition %s ZPERIODTYPECONFITEM_MT.zposition UNION  SELECT (ZPOI.zlatitude- 0.005) AS latmin ,(ZPOI.zlatitude+0.005) AS latmax,(ZPOI.zlongitude- 0.005"
                    + ") AS lonmin ,(ZPOI.zlongitude+0.005) AS lonmax FROM zvisit  LEFT JOIN zperiodtype ON zperiodtype.zidmtrip=zvisit.zperiodtype  LEFT JOIN ZPERIODTYPECONFITEM ON ZPERIODTYPECONFITEM.ZPERIODTYPE=ZPERIODTYPE.zidmtrip LEFT JOIN ZPOI ON ZPOI.zidshare=ZVISIT.zpoiidshare  WHERE  zvisit.zdaynumber= ztrip.ZCURRENTDAYNUMBER AND ZPOI.zisactive=1  AND zvisit.ztrip=ztrip.z_pk  AND zpoi.zcity=CITY.zidmtrip  AND ifnull(zpoi.ZHIDDEN,0) !=1  AND (ZPOI.zlatitude !=0.0 OR ZPOI.zlongitude !=0.0)  AND zperiodtype.ZISACCOMMODATION!=1 AND ZPERIODTYPECONFITEM.zposition %s ZPERIODTYPECONFITEM_MT.zposition  UNION  SELECT (ZPOI.zlatitude- 0.005) AS latmin ,(ZPOI.zlatitude+0.005) AS latmax,(ZPOI.zlongitude- 0.005"
                    + ") AS lonmin ,(ZPOI.zlongitude+0.005) AS lonmax FROM zvisit  LEFT JOIN zperiodtype ON zperiodtype.zidmtrip=zvisit.zperiodtype  LEFT JOIN ZPERIODTYPECONFITEM ON ZPERIODTYPECONFITEM.ZPERIODTYPE=ZPERIODTYPE.zidmtrip LEFT JOIN ZPOI ON ZPOI.zidlocal=ZVISIT.zpoiidlocal  WHERE  zvisit.zdaynumber= ztrip.ZCURRENTDAYNUMBER AND ZPOI.zisactive=1  AND zvisit.ztrip=ztrip.z_pk  AND zpoi.zcity=CITY.zidmtrip  AND ifnull(zpoi.ZHIDDEN,0) !=1  AND (ZPOI.zlatitude !=0.0 OR ZPOI.zlongitude !=0.0)  AND zperiodtype.ZISACCOMMODATION!=1 AND ZPERIODTYPECONFITEM.zposition %s ZPERIODTYPECONFITEM_MT.zposition ) WHERE  ZPOI.zisactive=1 AND zpoi.zcity=city.zidmtrip  AND ifnull(zpoi.ZHIDDEN,0) !=1  AND (ZPOI.zlatitude !=0.0 OR ZPOI.zlongitude !=0.0)  AND (  ZPOI.ZLATITUDE BETWEEN latmin AND latmax  AND ZPOI.zlongitude BETWEEN lonmin AND lonmax )";

            // Formatting nearbyPoiQuery with '>' finds POIs within 0.005 degrees of the current
            // day's visits in periods after the trip's current period, and '<' those near earlier
            // periods; for a visit at latitude 10.000 the box spans 9.995 to 10.005. Because of
            // String.format, any literal percent sign added to that template must be written as
            // %%.
            cursor = dao.rawQuery(
                    " SELECT ( SELECT ZPOI.z_pk FROM ZPOI  WHERE  zpoi.zcity=city.zidmtrip  AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  AND ZPOI.zfavorite=1 LIMIT 1 ) AS FAV_COUNT, ("
                            + String.format(nearbyPoiQuery, ">", ">", ">") + " LIMIT 1 ) AS TOP_POI_PK , ("
                            + String.format(nearbyPoiQuery, "<", "<", "<")
                            + " LIMIT 1 ) AS BOTTOM_POI_PK , ( SELECT zvisit.z_pk FROM zvisit  LEFT JOIN zperiodtype ON zperiodtype.zidmtrip=zvisit.zperiodtype LEFT JOIN ZPOI ON  ZVISIT.ztrip = ztrip.z_pk    AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  and  case when ZVISIT.ZPOI>0 then ZPOI.zidmtrip=ZVISIT.ZPOI  else  case when ZVISIT.zpoiidshare>0  then ZPOI.zidshare=ZVISIT.zpoiidshare  else ZPOI.zidlocal=ZVISIT.zpoiidlocal  end  end  WHERE  zvisit.ztrip=ztrip.z_pk  AND zperiodtype.ZISACCOMMODATION=1  AND zvisit.zdaynumber= ztrip.ZCURRENTDAYNUMBER  AND (ZPOI.zlatitude !=0.0 OR ZPOI.zlongitude !=0.0) ORDER BY zvisit.zdaynumber ) AS HAS_STARTING_POINT from zguide left join ztrip on ztrip.zismain=1 AND (ztrip.zistemplate!=1 or ifnull(ztrip.zistemplate,'')='')  LEFT JOIN ZPERIODTYPECONFITEM ZPERIODTYPECONFITEM_MT ON ZPERIODTYPECONFITEM_MT.ZPERIODTYPE=ZTRIP.ZCURRENTPERIOD AND zguide.ZPERIODTYPECONF=ZPERIODTYPECONFITEM_MT.ZPERIODTYPECONF  left join zregiontype CITYREGIONTYPE on CITYREGIONTYPE.zsku='city' left join zcity city on city.zguide=zguide.zidmtrip where  zguide.zisselected=1  AND CITY.ZREGIONTYPE = CITYREGIONTYPE.ZIDMTRIP ",
                    null);
            // Only the first summary row is read; with no selected guide or no city-type region
            // the three fixed items are left out, but addTripSubjects still runs.
            if ((cursor != null) && (cursor.moveToFirst())) {
                String onMyWayTitle = dao.appContext.getString(R.string.on_my_way);
                // On my way needs POIs near both later and earlier visits; either missing disables
                // the item.
                boolean hasOnMyWay = cursor.getInt(cursor.getColumnIndex("TOP_POI_PK")) > 0
                        && cursor.getInt(cursor.getColumnIndex("BOTTOM_POI_PK")) > 0;
                arrayList.add(new ListItem("5", onMyWayTitle, 12111111, hasOnMyWay));

                String favoritesTitle = dao.appContext.getString(R.string.Favorites);
                // FAV_COUNT holds the pk of one favourite POI, not a count; any positive value
                // enables the favourites item.
                boolean bool = cursor.getInt(cursor.getColumnIndex("FAV_COUNT")) > 0;
                arrayList.add(new ListItem("9", favoritesTitle, 12111113, bool));

                // Synthetic subject with fixed id 904320, a colour parsed from '#ffffff', text
                // colour '#454545' and symbol 'J'.
                SubjectItem subjectItem = new SubjectItem();
                subjectItem.color = AppUtils.parseColor("#ffffff");
                subjectItem.textColor = AppUtils.parseColor("#454545");
                subjectItem.symbol = "J";
                subjectItem.subjectId = 904320;
                subjectItem.title = dao.appContext.getString(R.string.near_my_accommodation);
                // Enabled only when the AppState flag featureE is set and the current day has an
                // accommodation visit at a POI with coordinates.
                boolean hasStartingPoint = AppState.getState(dao.appContext).featureE
                        && cursor.getInt(cursor.getColumnIndex("HAS_STARTING_POINT")) > 0;
                arrayList.add(new ListItem(hasStartingPoint, subjectItem, false));
            }
            // Runs after the fixed items, so trip subjects always follow them; it opens and closes
            // its own cursor while this method's cursor is still open.
            addTripSubjects(dao, arrayList);
        } catch (Exception exception) {
            AppUtils.logThrowable(exception, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return arrayList;
    }

    /**
     * Appends the subjects linked to the trip's current period through ZPERIODTYPESUBJECT that
     * have an active, unhidden POI in the selected guide's cities, in config position order.
     * Failures are logged and items already appended stay in the list.
     */
    private static void addTripSubjects(BaseDao dao, ArrayList<ListItem> items) {
        dao.getClass().getName();
        new EmptyHolder();
        Cursor cursor = null;
        try {
            // The trip is the one with zismain=1, and its zcurrentperiod picks the period type
            // whose subjects are listed.
            cursor = dao.rawQuery(" SELECT zsubject.zidmtrip,ZSUBJECTCONFITEM.zposition  ,( "
                    + PoiQueryColumns.coalesceColumn("SUBJECTTRANSLATION.ZNAME", "ZSUBJECT.zname")
                    + " ) AS ZSUBJECT_TRANSLATION  ,zsubject.zcolor AS ZA_MAINCOLOR ,ZSUBJECT.ZSYMBOL AS ZSYMBOL ,ZSUBJECT.zidmtrip AS ZSUBJECT_ZIDMTRIP FROM zguide  LEFT JOIN ztrip on ztrip.zismain=1  LEFT JOIN ZSUBJECTCONFITEM ON ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF  LEFT JOIN zsubject ON zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject  LEFT JOIN ZPERIODTYPESUBJECT ON ZPERIODTYPESUBJECT.ZSUBJECT=zsubject.zidmtrip  LEFT JOIN ZPERIODTYPE ON ZPERIODTYPE.zidmtrip=ZPERIODTYPESUBJECT.ZPERIODTYpe  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                    + SqlJoins.leftJoinSubjectTranslation("ZSubject.zidmtrip")
                    + " WHERE  ZGUIDE.ZISSELECTED=1  AND ZPERIODTYPE.zidmtrip=ztrip.zcurrentperiod  AND ( select zpoi.z_pk  FROM zpoi  LEFT JOIN zcity ON zcity.zidmtrip=zpoi.zcity  WHERE  zsubject.zisactive=1 AND zcity.zguide=zguide.zidmtrip  AND ZPOI.zsubject=zsubject.zidmtrip AND ZPOI.zisactive=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  LIMIT 1 ) >0  order by  ZSUBJECTCONFITEM.zposition asc ",
                    null);

            while ((cursor != null) && (cursor.moveToNext())) {
                SubjectItem subjectItem = new SubjectItem();
                subjectItem.color = AppUtils.parseColor(cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR")));
                subjectItem.textColor = -1;
                subjectItem.symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                subjectItem.subjectId = cursor.getInt(cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
                subjectItem.title = cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION"));
                // Each trip subject is added enabled, with the true flag.
                ListItem listItem = new ListItem(true, subjectItem);
                items.add(listItem);
            }
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
    }

    /**
     * Returns subject cursors for three screen variants. Type 1 reads subjects directly in config
     * order; types 2 and 3 read the selected guide's screen items with a type filter, in screen
     * order. Every variant requires an active, unhidden POI in a guide city, only the main city
     * when ZHASCITYFILTER is 1. Caller closes the cursor; null on failure.
     */
    public static Cursor getSubjectScreenItems(BaseDao dao, int screenType) {
        try {
            if (screenType == 1) {
                return dao.queryGrouped("ZSubject",
                        " left join zguide on zguide.zisselected=1  left join ZCITY CITYGUIDE on CITYGUIDE.zguide=zguide.zidmtrip  and case when zguide.ZHASCITYFILTER=1 then CITYGUIDE.zismain=1 else 1==1 end "
                                + SqlJoins.leftJoinSubjectConfItem("zsubject.zidmtrip"),
                        new String[] {
                                "ZSubject.zidmtrip as ZSUBJECT_ZIDMTRIP",
                                "ZSubject.ZCOLOR as ZA_MAINCOLOR",
                                "ZSubject.ZSYMBOL as ZSYMBOL",
                                "ZSubject.ZTYPE as ZTYPE" },
                        "zsubject.zisactive=1 and (ZSubject.ztype != 'advertising' AND ZSubject.ztype != 'free_text' )"
                                + " AND "
                                + " ( select z_pk  FROM ZPOI  WHERE ZPOI.zcity=CITYGUIDE.zidmtrip  AND ZPOI.zsubject=zsubject.zidmtrip  AND ZPOI.zisactive=1  AND ifnull(zpoi.ZHIDDEN,0) !=1  LIMIT 1) >0",
                        null, " ZSUBJECTCONFITEM.ZPOSITION asc ");
            }
            // Type 2 excludes coupon, advertising, activity, tour, practical_info and free_text;
            // type 3 only advertising, coupon and free_text. These != tests are not true for a
            // NULL type, so screen items without a subject drop out.
            String queryFilter = screenType == 2
                    ? "( ZSubject.ztype != 'coupon' AND ZSubject.ztype != 'advertising' AND ZSubject.ztype != 'activity' AND ZSubject.ztype != 'tour' AND ZSubject.ztype != 'practical_info' AND ZSubject.ztype != 'free_text' )"
                    : screenType == 3
                            ? "(ZSubject.ztype != 'advertising' AND ZSubject.ztype != 'coupon' AND ZSubject.ztype != 'free_text' )"
                            : null;

            return dao.queryGrouped("ZGUIDESCREENITEM",
                    " left join zguide on zguide.zisselected=1  left join ZCITY CITYGUIDE on CITYGUIDE.zguide=zguide.zidmtrip  and case when zguide.ZHASCITYFILTER=1 then CITYGUIDE.zismain=1 else 1==1 end  LEFT JOIN zsubject ON zsubject.zidmtrip=ZGUIDESCREENITEM.zsubject AND zsubject.zisactive=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                            + SqlJoins.leftJoinSubjectTranslation("zsubject.zidmtrip")
                            + " LEFT JOIN ZANCILLARY ON ZGUIDESCREENITEM.ZANCILLARY=ZANCILLARY.ZIDMTRIP "
                            + SqlJoins.leftJoinSubjectConfItem("zsubject.zidmtrip")
                            + " AND ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF ",
                    PoiQueryColumns.concatColumns(PoiQueryColumns.subjectColumnsWithTranslation,
                            "ZGUIDESCREENITEM.ZSPECIFIC AS ZGUIDESCREENITEM_ZSPECIFIC",
                            "ZGUIDESCREENITEM.ZARTICLECATEGORY AS ZGUIDESCREENITEM_ZARTICLECATEGORY",
                            "ZGUIDESCREENITEM.ZANCILLARY AS ZGUIDESCREENITEM_ZANCILLARY"),
                    " ZGUIDESCREENITEM.ZSCREENITEMCONF=zguide.ZSCREENITEMCONF AND " + queryFilter
                            + " AND  ( select z_pk  FROM ZPOI  WHERE ZPOI.zcity=CITYGUIDE.zidmtrip  AND ZPOI.zsubject=zsubject.zidmtrip  AND ZPOI.zisactive=1  AND ifnull(zpoi.ZHIDDEN,0) !=1  LIMIT 1) >0",
                    null, " ZGUIDESCREENITEM.ZPOSITION asc ");
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
            return null;
        }
    }

    /**
     * True when at least two screen items have favourite POIs; the limit-2 variant is enough
     * because a count of 2 already decides the answer. False on error.
     */
    public static boolean hasMultipleFavoriteItems(BaseDao baseDao) {
        boolean multiple = false;
        Cursor cursor = null;
        try {
            cursor = SubjectItem.getFavoriteScreenItems(baseDao, true);
            if ((cursor != null) && (cursor.getCount() > 1)) {
                multiple = true;
            }
        } catch (Exception exception) {
            AppUtils.logThrowable(exception, false);
            return false;
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return multiple;
    }

    /**
     * Returns the selected guide's screen items whose active subject has an active, unhidden
     * favourite POI under the city-area, city or no filter. With checkOnlytwo the selection text
     * ends in 'limit 2' and no ordering is added; otherwise rows are ordered by screen position.
     * Caller closes the cursor; null on failure.
     */
    public static Cursor getFavoriteScreenItems(BaseDao baseDao, boolean checkOnlytwo) {
        try {
            return baseDao.queryGrouped("ZGUIDESCREENITEM",
                    " left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  LEFT JOIN zsubject ON zsubject.zidmtrip=ZGUIDESCREENITEM.zsubject LEFT JOIN ZSUBJECTCONFITEM ON ZSUBJECTCONFITEM.zsubject=zsubject.zidmtrip "
                            + SqlJoins.leftJoinSubjectTranslation("zsubject.zidmtrip")
                            + " LEFT JOIN ZANCILLARY ON ZGUIDESCREENITEM.ZANCILLARY=ZANCILLARY.ZIDMTRIP  left join ZCITY CITYGUIDE on CITYGUIDE.zguide=zguide.zidmtrip ",
                    PoiQueryColumns.concatColumns(PoiQueryColumns.subjectColumnsWithTranslation,
                            "ZGUIDESCREENITEM.ZSPECIFIC AS ZGUIDESCREENITEM_ZSPECIFIC",
                            "ZGUIDESCREENITEM.ZARTICLECATEGORY AS ZGUIDESCREENITEM_ZARTICLECATEGORY",
                            "ZGUIDESCREENITEM.ZANCILLARY AS ZGUIDESCREENITEM_ZANCILLARY",
                            "ZSUBJECT.ZISSELECTEDBYUSER AS ZIS_SELECTED_BY_USER"),
                    "ZGUIDESCREENITEM.ZSCREENITEMCONF=zguide.ZSCREENITEMCONF AND zsubject.zisactive=1 AND  ( CASE WHEN ZGUIDE.ZHASCITYAREAFILTER ==1 THEN  (select ZPOI.z_pk FROM ZPOI LEFT JOIN ZCITY CITYAREA ON CITYAREA.zidmtrip=ZPOI.zcityarea WHERE  CITYAREA.zparentregion=CITYGUIDE.zidmtrip  AND zsubject.zisactive=1 AND zpoi.zsubject=zsubject.zidmtrip AND ZPOI.zcity=CITYGUIDE.zidmtrip  AND ZPOI.ZFAVORITE=1 AND ZPOI.zisactive=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  AND (  CITYAREA.zismain=1 OR ZPOI.ZCITYAREA<1 OR ZPOI.ZCITYAREA is null) LIMIT 1  )>0  ELSE  CASE WHEN ZGUIDE.ZHASCITYFILTER ==1 THEN  (select ZPOI.z_pk FROM ZPOI WHERE  ZPOI.zcity=CITYGUIDE.zidmtrip  AND ZPOI.zsubject=zsubject.zidmtrip AND ZPOI.ZFAVORITE=1 AND ZPOI.zisactive=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  AND ZPOI.zisactive=1 AND (CITYGUIDE.zismain=1 OR ZPOI.ZCITY<1 OR ZPOI.ZCITY is null) LIMIT 1 )>0  ELSE  (select z_pk FROM ZPOI WHERE  ZPOI.zcity=CITYGUIDE.zidmtrip  AND ZPOI.zsubject=zsubject.zidmtrip AND ZPOI.ZFAVORITE=1 AND ZPOI.zisactive=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  LIMIT 1 ) >0  END  END) "
                            + (checkOnlytwo ? " limit 2 " : " order by ZGUIDESCREENITEM.ZPOSITION asc "),
                    null, null);
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
            return null;
        }
    }

    /**
     * Returns the default sort key of a subject: the default item of the subject's own sort
     * config, or of the selected guide's when the subject has none. Falls back to 'popularityRank'
     * when no row exists or the query fails.
     */
    public static String getSortKey(BaseDao baseDao, int subjectId) {
        Cursor cursor = null;
        try {
            // subjectId enters the JOIN rather than the WHERE, so an unknown id still yields the
            // guide's default key.
            cursor = baseDao.rawQuery(
                    " SELECT distinct zsortkey.zsortkey FROM ZSORTKEYCONFITEM  LEFT JOIN zguide ON zguide.zisselected=1  LEFT JOIN ZSORTKEYCONFITEM SORTKEYCONFITEMDEFAULT ON SORTKEYCONFITEMDEFAULT.ZSORTKEYCONF=zguide.ZSORTKEYCONF AND SORTKEYCONFITEMDEFAULT.ZDEFAULTKEY=1  LEFT JOIN zsubject ON zsubject.zidmtrip="
                            + subjectId
                            + " LEFT JOIN ZSORTKEYCONFITEM SUBJECTSORTKEYCONFITEM ON SUBJECTSORTKEYCONFITEM.ZSORTKEYCONF=zsubject.ZSORTKEYCONF AND SUBJECTSORTKEYCONFITEM.ZDEFAULTKEY=1  LEFT JOIN zsortkey ON CASE WHEN SUBJECTSORTKEYCONFITEM.ZIDMTRIP<1 OR ifnull( SUBJECTSORTKEYCONFITEM.ZIDMTRIP , '') = '' THEN zsortkey.zidmtrip=SORTKEYCONFITEMDEFAULT.ZSORTKEY ELSE zsortkey.zidmtrip=SUBJECTSORTKEYCONFITEM.ZSORTKEY END ",
                    null);
            if ((cursor != null) && (cursor.moveToFirst()))
                return cursor.getString(0);
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return "popularityRank";
    }

    /**
     * subjectId <= 0 uses the guide's sort keys and 900001 limits the city-area check to favourite
     * POIs. Any other value uses the subject's own sort config, or the guide's when the subject
     * has none. 'cityArea.name' is offered only if an area-bound POI exists. An empty result is
     * closed and null is returned, so callers get either rows or null.
     */
    public static Cursor getSortKeys(BaseDao dao, int subjectId) {
        try {
            Cursor cursor;
            // The guide-level branches use a simpler language join that takes any language marked
            // ZUSERLANGUAGE=1, without checking the guide's language config.
            if (subjectId <= 0) {
                cursor = dao.rawQuery(" SELECT zsortkey.zidmtrip, "
                        + PoiQueryColumns.coalesceColumn("SORTKEYTRANSLATION.zname", "zsortkey.zname")
                        + "ZCATEGORY_ZNAME,zsortkey.zsortkey  ,  (            SELECT zpoi.z_pk              FROM zpoi         LEFT JOIN        zcity city ON city.zguide = zguide.zidmtrip                    LEFT JOIN                   zregiontype CITYAREAregiontype ON CITYAREAregiontype.zsku = 'city_area'                   LEFT JOIN                   ZCITY CITYAREA ON CITYAREA.zidmtrip = zpoi.zcityarea AND                                      CITYAREA.ZREGIONTYPE = CITYAREAregiontype.ZIDMTRIP             WHERE city.zidmtrip = zpoi.zcity AND                    zpoi.zcityarea > 0 AND                    CITYAREA.zidmtrip > 0             LIMIT 1        )        AS has_cityarea  ,ZSORTKEYCONFITEM.ZASCEND as ZSORTKEYCONFITEM_ZASCEND   from zguide LEFT JOIN        ZSORTKEYCONFITEM ON  ZSORTKEYCONFITEM.ZSORTKEYCONF = zguide.ZSORTKEYCONF     LEFT JOIN        zsortkey ON zsortkey.zidmtrip = ZSORTKEYCONFITEM.zsortkey  LEFT JOIN        ZLANGUAGECONFITEM ON ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF AND                             ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE = 1        LEFT JOIN        ZLANGUAGE LANGUAGEDEFAULT ON LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE        LEFT JOIN        ZLANGUAGE LANGUAGE ON CASE WHEN (                                            SELECT ZUSERLANGUAGE                                              FROM zlanguage                                             WHERE ZUSERLANGUAGE = 1                                             LIMIT 1                                        )  ==                               1 THEN LANGUAGE.ZUSERLANGUAGE = 1 ELSE LANGUAGE.zidmtrip = LANGUAGEDEFAULT.ZIDMTRIP END   LEFT JOIN        ZTRANSLATION SORTKEYTRANSLATION ON SORTKEYTRANSLATION.ZMODELTYPE = 'sort_key' AND                                            ZSORTKEY.zidmtrip = SORTKEYTRANSLATION.ZMODELID AND                                            SORTKEYTRANSLATION.zlanguage = LANGUAGE.ZCODE  where zguide.zisselected = 1  AND  CASE WHEN zsortkey.zsortkey='cityArea.name' THEN has_cityarea>0 else 1==1 END  order by ZCATEGORY_ZNAME",
                        null);
            } else if (subjectId == 900001) {
                // Differs from the branch above only in requiring the POI behind has_cityarea to
                // be a favourite.
                cursor = dao.rawQuery(" SELECT zsortkey.zidmtrip, "
                        + PoiQueryColumns.coalesceColumn("SORTKEYTRANSLATION.zname", "zsortkey.zname")
                        + "ZCATEGORY_ZNAME,zsortkey.zsortkey  ,  (            SELECT zpoi.z_pk              FROM zpoi         LEFT JOIN        zcity city ON city.zguide = zguide.zidmtrip                    LEFT JOIN                   zregiontype CITYAREAregiontype ON CITYAREAregiontype.zsku = 'city_area'                   LEFT JOIN                   ZCITY CITYAREA ON CITYAREA.zidmtrip = zpoi.zcityarea AND                                      CITYAREA.ZREGIONTYPE = CITYAREAregiontype.ZIDMTRIP             WHERE city.zidmtrip = zpoi.zcity AND                    zpoi.zfavorite=1 AND                    zpoi.zcityarea > 0 AND                    CITYAREA.zidmtrip > 0             LIMIT 1        )        AS has_cityarea  ,ZSORTKEYCONFITEM.ZASCEND as ZSORTKEYCONFITEM_ZASCEND   from zguide LEFT JOIN        ZSORTKEYCONFITEM ON  ZSORTKEYCONFITEM.ZSORTKEYCONF = zguide.ZSORTKEYCONF     LEFT JOIN        zsortkey ON zsortkey.zidmtrip = ZSORTKEYCONFITEM.zsortkey  LEFT JOIN        ZLANGUAGECONFITEM ON ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF AND                             ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE = 1        LEFT JOIN        ZLANGUAGE LANGUAGEDEFAULT ON LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE        LEFT JOIN        ZLANGUAGE LANGUAGE ON CASE WHEN (                                            SELECT ZUSERLANGUAGE                                              FROM zlanguage                                             WHERE ZUSERLANGUAGE = 1                                             LIMIT 1                                        )  ==                               1 THEN LANGUAGE.ZUSERLANGUAGE = 1 ELSE LANGUAGE.zidmtrip = LANGUAGEDEFAULT.ZIDMTRIP END   LEFT JOIN        ZTRANSLATION SORTKEYTRANSLATION ON SORTKEYTRANSLATION.ZMODELTYPE = 'sort_key' AND                                            ZSORTKEY.zidmtrip = SORTKEYTRANSLATION.ZMODELID AND                                            SORTKEYTRANSLATION.zlanguage = LANGUAGE.ZCODE  where zguide.zisselected = 1  AND  CASE WHEN zsortkey.zsortkey='cityArea.name' THEN has_cityarea>0 else 1==1 END  order by ZCATEGORY_ZNAME",
                        null);
            } else {
                // Both ? placeholders receive subjectId; here has_cityarea is limited to the
                // subject's own POIs and 'cityArea.name' also requires the guide's
                // ZHASCITYAREAFILTER not to be 1.
                cursor = dao.rawQuery(" SELECT zsortkey.zidmtrip, "
                        + PoiQueryColumns.coalesceColumn("SORTKEYTRANSLATION.zname", "zsortkey.zname")
                        + "ZCATEGORY_ZNAME,zsortkey.zsortkey , (select zpoi.z_pk FROM zpoi"
                        + SqlJoins.leftJoinCityAreaRegion("zpoi.zcityarea")
                        + " WHERE  city.zidmtrip=zpoi.zcity AND zpoi.ZSUBJECT=ZSUBJECT.zidmtrip AND zpoi.zcityarea>0 AND CITYAREA.zidmtrip >0 LIMIT 1 ) AS has_cityarea ,ZSORTKEYCONFITEM.ZASCEND as ZSORTKEYCONFITEM_ZASCEND  FROM zsubject  left join zguide on zguide.zisselected=1  LEFT JOIN zcity city ON city.zguide = zguide.zidmtrip and   case when zguide.ZHASCITYFILTER=1 then city.zismain=1 else  1==1 end  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  LEFT JOIN ZSORTKEYCONFITEM on CASE WHEN ZSUBJECT.ZSORTKEYCONF <1 OR ifnull( ZSUBJECT.ZSORTKEYCONF , '') = '' THEN ZSORTKEYCONFITEM.ZSORTKEYCONF=zguide.ZSORTKEYCONF ELSE ZSUBJECT.ZSORTKEYCONF=ZSORTKEYCONFITEM.ZSORTKEYCONF END  LEFT JOIN zsortkey ON zsortkey.zidmtrip=ZSORTKEYCONFITEM.zsortkey  left join ZTRANSLATION SORTKEYTRANSLATION on SORTKEYTRANSLATION.ZMODELTYPE='sort_key'  and ZSORTKEY.zidmtrip=SORTKEYTRANSLATION.ZMODELID  and SORTKEYTRANSLATION.zlanguage=LANGUAGE.ZCODE  WHERE  CASE WHEN zsortkey.zsortkey='cityArea.name' THEN has_cityarea>0 AND ZGUIDE.ZHASCITYAREAFILTER !=1  AND ZSUBJECT.zidmtrip= ? ELSE ZSUBJECT.zidmtrip= ? END  order by ZCATEGORY_ZNAME",
                        new String[] { String.valueOf(subjectId), String.valueOf(subjectId) });
            }
            // An empty cursor is closed here so that returning null leaves nothing open.
            if ((cursor != null) && (cursor.getCount() > 0))
                return cursor;
            AppUtils.closeCursor(cursor);
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
        }
        return null;
    }

    /**
     * Returns the sort keys of active subjects of the given type in the selected guide, using each
     * subject's own sort config or the guide's when it has none. Empty results are closed and null
     * returned, as on failure.
     */
    public static Cursor getSortKeysByType(BaseDao dao, String type) {
        try {
            Cursor cursor = dao.rawQuery(" SELECT zsortkey.zidmtrip, "
                    + PoiQueryColumns.coalesceColumn("SORTKEYTRANSLATION.zname", "zsortkey.zname")
                    + "ZCATEGORY_ZNAME,zsortkey.zsortkey ,ZSORTKEYCONFITEM.ZASCEND as ZSORTKEYCONFITEM_ZASCEND  FROM zsubject  left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                    + SqlJoins.leftJoinSubjectConfItem("zsubject.zidmtrip")
                    + " LEFT JOIN ZSORTKEYCONFITEM on CASE WHEN ZSUBJECT.ZSORTKEYCONF <1 OR ifnull( ZSUBJECT.ZSORTKEYCONF , '') = '' THEN ZSORTKEYCONFITEM.ZSORTKEYCONF=zguide.ZSORTKEYCONF ELSE ZSUBJECT.ZSORTKEYCONF=ZSORTKEYCONFITEM.ZSORTKEYCONF END  LEFT JOIN zsortkey ON zsortkey.zidmtrip=ZSORTKEYCONFITEM.zsortkey  left join ZTRANSLATION SORTKEYTRANSLATION on SORTKEYTRANSLATION.ZMODELTYPE='sort_key'  and ZSORTKEY.zidmtrip=SORTKEYTRANSLATION.ZMODELID  and SORTKEYTRANSLATION.zlanguage=LANGUAGE.ZCODE  WHERE  zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf AND zsubject.zisactive=1  AND ZSUBJECT.ztype= ? order by ZCATEGORY_ZNAME",
                    new String[] { type });
            if ((cursor != null) && (cursor.getCount() > 0))
                return cursor;
            AppUtils.closeCursor(cursor);
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
        }
        return null;
    }

    /**
     * Sets ZISSELECTEDBYUSER on every subject row in the table, without a guide filter; errors are
     * only logged.
     */
    public static void setSelectedByUser(boolean selected, BaseDao dao) {
        try {
            dao.execSql(new StringBuilder(" update zsubject set ZISSELECTEDBYUSER=")
                    .append(selected ? 1 : 0).toString());
        } catch (Exception exception) {
            AppUtils.logThrowable(exception, false);
        }
    }

    /**
     * Same write limited to one subject id; an unknown id changes nothing and nothing is reported.
     */
    public static void setSelectedByUserForId(boolean selected, int subjectId, BaseDao dao) {
        try {
            dao.execSql(new StringBuilder("update zsubject set ZISSELECTEDBYUSER=")
                    .append(selected ? 1 : 0)
                    .append(" where zidmtrip=").append(subjectId).toString());
        } catch (Exception exception) {
            AppUtils.logThrowable(exception, false);
        }
    }

    /**
     * True when the subject has an active, unhidden POI in a city of the selected guide; false on
     * no match or error.
     */
    public static boolean hasPoisInSubject(BaseDao baseDao, int subjectId) {
        Cursor cursor = null;
        boolean found = false;
        try {
            cursor = baseDao.rawQuery(
                    " SELECT ZPOI.z_pk FROM zsubject left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject  left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf  left join ZCITY CITY on zguide.zidmtrip=CITY.zguide  left join zpoi on zpoi.zcity=city.zidmtrip  WHERE zguide.zisselected=1 AND zsubject.zidmtrip="
                            + subjectId
                            + " AND zpoi.zsubject=zsubject.zidmtrip AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 LIMIT 1",
                    null);
            if ((cursor != null) && (cursor.moveToFirst()))
                found = true;
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
            return false;
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return found;
    }

    /**
     * Returns the id of the first active subject of the given type in the selected guide's subject
     * config, or -1 when none matches or the query fails. With several matches the row order
     * decides, since the query has no ORDER BY.
     */
    public static int findSubjectIdByType(BaseDao baseDao, String subjectType) {
        Cursor cursor = null;
        try {
            cursor = baseDao.rawQuery(
                    " SELECT zsubject.zidmtrip  FROM zsubject  LEFT JOIN ZSUBJECTCONFITEM ON ZSUBJECTCONFITEM.zsubject=zsubject.zidmtrip LEFT JOIN zguide ON zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf WHERE  zguide.zisselected=1  AND zsubject.zisactive=1 AND zsubject.ztype=?",
                    new String[] { String.valueOf(subjectType) });
            if ((cursor != null) && (cursor.moveToFirst()))
                return cursor.getInt(0);
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return -1;
    }

    /**
     * Picks a picture for a subject: the active tour POI with the highest zpopularityrank that has
     * a picture, is related to an active POI of subjectId in the same city, and carries the tag
     * chosen by a subquery over the active ancillary ids 4 or 55. Returns a Boolean for pk > 0,
     * the image filename and the POI id, or null for ids <= 0, no match or failure.
     */
    public static Object[] getSubjectPicture(BaseDao baseDao, int subjectId) {
        if (subjectId <= 0)
            return null;
        Cursor cursor = null;
        try {
            cursor = baseDao.rawQuery(
                    " SELECT ZPOI.z_pk  ,ZPOI.zidmtrip  ,PICTUREMTRIP.zimagefilename  ,PICTURELOCAL.zimagefilename  , PICTURESHARE.zimagefilename  FROM zsubject "
                            + SqlJoins.leftJoinSubjectConfItem("zsubject.zidmtrip")
                            + " left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf  left join ZCITY CITY on zguide.zidmtrip=CITY.zguide  left join ZPOI on zpoi.zcity= city.zidmtrip  left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip  left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL  left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "
                            + SqlJoins.leftJoinPoiTripModelTag("zpoi.zidmtrip")
                            + SqlJoins.leftJoinPoiShareModelTag("zpoi.zidshare")
                            + " LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=ZPOI.zidmtrip  LEFT JOIN ZPOI TOPOIRELATION ON TOPOIRELATION.zidmtrip=ZPOIRELATION.ztopoi  WHERE  zguide.zisselected=1  AND zsubject.ztype='tour'  AND zsubject.zisactive=1  AND zpoi.zsubject=zsubject.zidmtrip  AND ifnull(zpoi.ZHIDDEN,0) !=1  AND ZPOI.zisactive=1 AND ( ifnull(PICTUREMTRIP.zimagefilename,'')!=''  OR ifnull(PICTURELOCAL.zimagefilename,'')!=''  OR ifnull(PICTURESHARE.zimagefilename,'')!='')  AND ZPOIRELATION.ztopoi not null AND (TOPOIRELATION.zcity=city.zidmtrip AND TOPOIRELATION.zsubject= "
                            + subjectId
                            + " AND TOPOIRELATION.ZISACTIVE=1 AND TOPOIRELATION.ZHIDDEN!=1 ) AND (modeltagpoimtrip.ztag = ( SELECT CASE WHEN zancillary.zidmtrip=4 THEN '69' WHEN zancillary.zidmtrip=55 THEN 352 ELSE -1 END FROM zancillary WHERE  (zancillary.zidmtrip=4 OR zancillary.zidmtrip=55 ) AND zancillary.zisactive=1 LIMIT 1 )  OR modeltagpoishare.ztag = ( SELECT CASE WHEN zancillary.zidmtrip=4 THEN '69' WHEN zancillary.zidmtrip=55 THEN 352 ELSE -1 END FROM zancillary WHERE  (zancillary.zidmtrip=4 OR zancillary.zidmtrip=55 ) AND zancillary.zisactive=1 LIMIT 1 ) ) order by  ZPOI.zpopularityrank desc LIMIT 1 ",
                    null);

            if ((cursor != null) && (cursor.moveToFirst())) {
                String poiImage = cursor.getString(2);
                String imageLocal = cursor.getString(3);
                String shareLocal = cursor.getString(4);
                Object[] result = new Object[3];
                // Element 0 is an autoboxed Boolean and element 2 an Integer, so callers cast each
                // element by its position.
                result[0] = cursor.getInt(0) > 0;

                // prefer the mtrip picture, then the shared one, then the local one
                if (CommonUtils.isBlank(poiImage)) {
                    // Example: an empty mtrip name with share 'b.jpg' and local 'c.jpg' gives
                    // 'b.jpg'; if the share name is also blank the local name is used, even when
                    // it is blank too.
                    if (!CommonUtils.isBlank(shareLocal)) {
                        poiImage = shareLocal;
                    } else {
                        poiImage = imageLocal;
                    }
                }
                result[1] = poiImage;
                result[2] = cursor.getInt(1);
                return result;
            }
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return null;
    }

    /**
     * Returns subject display settings packed into SubjectDetails fields and cached per id.
     * Non-positive ids return a fresh, uncached empty model. A cache hit skips the query.
     */
    public static SubjectDetails getSubjectDetails(BaseDao baseDao, int subjectId) {
        baseDao.getClass().getName();
        new EmptyHolder();

        SubjectDetails subjectModel = new SubjectDetails();
        if (subjectId <= 0)
            return subjectModel;

        // A cached model is returned as is, so database changes after the first load of an id are
        // not seen here.
        SubjectDetails cachedDetails = AppState.getState(baseDao.appContext).getCachedItem(subjectId);
        if (cachedDetails != null)
            return cachedDetails;

        Cursor cursor = null;
        try {
            // Id 900001 needs no query: typeCode is the id, bookable and multiDay are true, and
            // all other fields keep their defaults.
            if (subjectId == 900001) {
                subjectModel.typeCode = subjectId;
                subjectModel.bookable = true;
                subjectModel.multiDay = true;
            } else {
                // Per subject the query computes ZCATEGORY_COUNT (distinct categories of its
                // active, unhidden POIs in the guide's cities), ZCATEGORY_TAG (distinct tags
                // matched by mtrip id plus distinct tags matched by share id), ZSORT_COUNT (the
                // subject's sort-key count, or the guide's when the subject has none) and
                // ZDESCRIPTION_PK (an article text for the subject in that city and the current
                // language).
                cursor = baseDao.rawQuery(
                        " SELECT  ZSubject.zidmtrip AS ZSUBJECT_ZIDMTRIP ,zsubject.zcolor AS ZA_MAINCOLOR,  ZSubject.ZSYMBOL AS ZSYMBOL,  ZSubject.ZTYPE AS ZTYPE,  ZSUBJECTCONFITEM.ZSHOW_RATING AS ZSHOW_RATING, (select count( distinct zcategory.zidmtrip) FROM ZPOI  LEFT JOIN ZCATEGORY ON ZCATEGORY.zidmtrip=zpoi.ZCATEGORY  WHERE  city.zidmtrip=zpoi.zcity  AND ZPOI.ZISACTIVE=1  AND ifnull(zpoi.ZHIDDEN,0) !=1  AND zpoi.zsubject=ZSUBJECT.zidmtrip)  AS ZCATEGORY_COUNT , (select count(distinct modeltagparent.ztag)+count(distinct modeltagparentbyidshare.ztag) FROM ZPOI  LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=ZPOI.zidmtrip  LEFT JOIN zmodeltag modeltagparent ON modeltagparent.zmodelid=zpoi.zidmtrip  AND modeltagparent.zmodeltype='poi'  LEFT JOIN zmodeltag modeltagparentbyidshare ON modeltagparentbyidshare.ZMODELIDSHARE=zpoi.zidshare  AND modeltagparentbyidshare.zmodeltype='poi'  WHERE  city.zidmtrip=zpoi.zcity  AND zpoi.zsubject=ZSUBJECT.zidmtrip  AND ZPOI.ZISACTIVE=1  AND ifnull(zpoi.ZHIDDEN,0) !=1  ) AS ZCATEGORY_TAG , "
                                + PoiQueryColumns.coalesceColumn("SUBJECTTRANSLATION.ZNAME", "ZSUBJECT.zname")
                                + " AS ZSUBJECT_TRANSLATION , zsubject.zcolor AS ZA_MAINCOLOR , (  SELECT CASE WHEN SORTKEYCOUNT>0 THEN SORTKEYCOUNT ELSE (  SELECT count(ZSORTKEYCONFITEM.ZSORTKEY) AS SORTKEYCOUNT  FROM zguide  left join ZSORTKEYCONFITEM ON ZSORTKEYCONFITEM.ZSORTKEYCONF=zguide.ZSORTKEYCONF  WHERE zguide.zisselected=1  ) END FROM (  SELECT count(ZSORTKEYCONFITEM.ZSORTKEY) AS SORTKEYCOUNT FROM ZSORTKEYCONFITEM  WHERE ZSORTKEYCONFITEM.ZSORTKEYCONF=zsubject.ZSORTKEYCONF ) ) AS ZSORT_COUNT , ZSUBJECTCONFITEM.ZSHOW_PICTURE AS ZSHOW_PICTURE,zdescription.z_pk AS ZDESCRIPTION_PK FROM zsubject  left join zguide on zguide.zisselected=1  left join zcity city on city.zguide=zguide.zidmtrip  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                                + SqlJoins.leftJoinSubjectTranslation("ZSUBJECT.ZIDMTRIP")
                                + SqlJoins.leftJoinSubjectConfItem("zsubject.zidmtrip")
                                + " left join zarticle on zarticle.zsubject=ZSUBJECT.ZIDMTRIP AND zarticle.zcity=city.zidmtrip  left join ZDESCRIPTION on zdescription.zarticle=zarticle.zidmtrip  AND zdescription.zlanguage=LANGUAGE.ZCODE AND ifnull(zdescription.ZTEXTHTML, '') != ''  WHERE ZSUBJECT.zidmtrip="
                                + subjectId,
                        null);

                if ((cursor != null) && (cursor.moveToFirst())) {
                    // Column-to-field mapping: the id goes to typeCode, category count to minDays,
                    // tag count to maxDays, type to category, ZSHOW_PICTURE to multiDay,
                    // ZSHOW_RATING to offline, translated name to url, symbol to label and the
                    // parsed colour to sortOrder.
                    subjectModel.typeCode = cursor.getInt(cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
                    subjectModel.minDays = cursor.getInt(cursor.getColumnIndex("ZCATEGORY_COUNT"));
                    subjectModel.maxDays = cursor.getInt(cursor.getColumnIndex("ZCATEGORY_TAG"));
                    subjectModel.category = cursor.getString(cursor.getColumnIndex("ZTYPE"));
                    subjectModel.multiDay = cursor.getInt(cursor.getColumnIndex("ZSHOW_PICTURE")) == 1;
                    // Example: a subject with no sort keys of its own in a guide with 3 gives
                    // ZSORT_COUNT 3, so bookable is true; with exactly 1 key only isEvent() can
                    // make it true.
                    subjectModel.bookable = cursor.getInt(cursor.getColumnIndex("ZSORT_COUNT")) > 1
                            || subjectModel.isEvent();
                    subjectModel.offline = cursor.getInt(cursor.getColumnIndex("ZSHOW_RATING")) == 1;
                    // a subject with an overview article of its own
                    subjectModel.featured = cursor.getInt(cursor.getColumnIndex("ZDESCRIPTION_PK")) > 0;
                    subjectModel.url = cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION"));
                    subjectModel.label = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                    subjectModel.sortOrder = AppUtils.parseColor(
                            cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR")));
                }
            }
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        // The model is cached even when the query threw or matched nothing, so later calls for
        // that id get the default values; the value returned is whatever cacheItem returns.
        return AppState.getState(baseDao.appContext).cacheItem(subjectModel);
    }

    /**
     * Identity is the subject id alone, so two items with different titles or colours but the same
     * id are equal, which is what ArrayList.contains and indexOf see.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SubjectItem))
            return false;
        return this.subjectId == ((SubjectItem) o).subjectId;
    }

}
