/*
 * Builds SQL fragments as strings that callers concatenate into larger queries over the Z-prefixed
 * tables. The fragments are AND-prefixed conditions, LEFT JOIN clauses under fixed aliases, and
 * picture column lists handed to PoiQueryColumns.coalesceColumnList. Most fragments are padded
 * with spaces so they can be appended directly. The fragments rely on names from the surrounding
 * query, most often LANGUAGE.ZCODE, and also ZPOI, ZGUIDE, zsubject or zarticle, so those must be
 * present. Some helpers reuse the same alias, and only one helper from each such group can appear
 * in a query.
 */
package com.velbevik.dao;

import com.velbevik.tools.CommonUtils;

public class SqlJoins {
    /**
     * The three special ids need ZPOI and zsubject in the query. Any other id becomes a plain
     * equality; for example, subject 42 with "ZPOI.ZSUBJECT" gives " AND ZPOI.ZSUBJECT = 42".
     */
    public static String subjectFilterCondition(int subject, String poiIdCol) {
        // Pseudo-subject ids for the favorites, accommodation and geofence lists
        if (subject == 900001) {
            return " AND ZPOI.zfavorite=1  AND zsubject.ZISSELECTEDBYUSER=1  ";
        }
        if (subject == 900000) {
            return " AND zsubject.ztype='accommodation' ";
        }
        if (subject == 900011) {
            return " AND zsubject.ZISSELECTEDBYUSER=1  AND ZPOI.ZGEOFENCE_POSITION>0 ";
        }
        StringBuilder sb = new StringBuilder(" AND ");
        sb.append(poiIdCol);
        sb.append(" = ");
        sb.append(subject);
        return sb.toString();
    }

    /**
     * A single space is returned when the filter doesn't apply, so concatenation adds nothing.
     * Otherwise, when the guide has a city-area filter, it keeps rows whose city area is main or
     * whose id is empty, null or below 1. Failing that, a city filter applies the same test to the
     * city, and with neither filter every row passes. It refers to the city and cityarea aliases
     * defined by leftJoinCity and leftJoinCityAreaRegion, and to ZGUIDE.
     */
    public static String cityFilterCondition(boolean notApplicable) {
        if (notApplicable) {
            return " ";
        }
        return " AND ( CASE WHEN ZGUIDE.ZHASCITYAREAFILTER ==1 THEN (cityarea.zismain=1 OR ifnull( cityarea.zidmtrip , '') = '' OR cityarea.zidmtrip <1)  ELSE  CASE WHEN ZGUIDE.ZHASCITYFILTER ==1 THEN (city.zismain=1 OR ifnull( city.zidmtrip , '') = '' OR city.zidmtrip <1)  ELSE 1==1  END  END) ";
    }

    /**
     * Columns are passed in this order. The last is a subquery that picks the POI's picture with
     * the lowest zposition, then the earliest zdate. That subquery needs ZPOI in the outer query.
     */
    public static String pictureFilenameColumns() {
        return PoiQueryColumns.coalesceColumnList("PICTUREMTRIP.zimagefilename", "PICTURELOCAL.zimagefilename", "PICTURESHARE.zimagefilename", " (select PICTURESUGGESTED.zimagefilename from zpicture PICTURESUGGESTED  where ZPOI.ZIDMTRIP=PICTURESUGGESTED.ZPOI  order by PICTURESUGGESTED.zposition asc, PICTURESUGGESTED.zdate asc limit 1  ) ");
    }

    /**
     * Single quotes are doubled before lowercasing and accent stripping; for example, "D'Or"
     * becomes "d''or". The result is matched as a substring of either name column, so a
     * POITRANSLATION join must be present. A null searchText throws NullPointerException.
     */
    public static String poiNameSearchCondition(String searchText) {
        String key = CommonUtils.stripAccents(searchText.replaceAll("'", "''").toLowerCase());
        return "( ZPOI.ZNAME_NFD like '%" + key + "%' OR POITRANSLATION.ZNAME_NFD like '%" + key + "%') ";
    }

    /**
     * Adds the DEFAULT_ and DEFAULTNOLANGUAGE picture columns after the three direct ones, in the
     * order listed.
     */
    public static String defaultPictureFilenameColumns() {
        return PoiQueryColumns.coalesceColumnList("PICTUREMTRIP.zimagefilename", "PICTURELOCAL.zimagefilename", "PICTURESHARE.zimagefilename", "DEFAULT_PICTUREMTRIP.zimagefilename", "DEFAULT_PICTURELOCAL.zimagefilename", "DEFAULT_PICTURESHARE.zimagefilename", "DEFAULTNOLANGUAGEPICTUREMTRIP.zimagefilename");
    }

    public static String pictureIdColumns() {
        return PoiQueryColumns.coalesceColumnList("PICTUREMTRIP.zidmtrip", "DEFAULT_PICTUREMTRIP.zidmtrip", "DEFAULTNOLANGUAGEPICTUREMTRIP.zidmtrip");
    }

    /**
     * CITY only matches ZCITY rows whose region type has sku 'city'. Other region types leave the
     * CITY columns null instead of removing the row.
     */
    public static String leftJoinCity(String cityIdCol) {
        return " left join zregiontype CITYREGIONTYPE on CITYREGIONTYPE.zsku='city'  left join ZCITY CITY on " + cityIdCol + "=CITY.zidmtrip and CITY.ZREGIONTYPE = CITYREGIONTYPE.ZIDMTRIP ";
    }

    /**
     * Joins the same ZCITY table under the CITYAREA alias, restricted to the 'city_area' region
     * type.
     */
    public static String leftJoinCityAreaRegion(String joinText) {
        return " left join zregiontype CITYAREAregiontype on CITYAREAregiontype.zsku=='city_area'  left join ZCITY CITYAREA on CITYAREA.zidmtrip=" + joinText + " and CITYAREA.ZREGIONTYPE = CITYAREAregiontype.ZIDMTRIP ";
    }

    /**
     * Includes leftJoinCity, so calling it as well would define the CITY alias twice.
     */
    public static String leftJoinCityTranslation(String cityIdCol) {
        return leftJoinCity(cityIdCol) + " left join ZTRANSLATION CITYTRANSLATION on CITYTRANSLATION.ZMODELTYPE='city' and CITYTRANSLATION.zlanguage=LANGUAGE.ZCODE and CITY.zidmtrip=CITYTRANSLATION.ZMODELID ";
    }

    public static String leftJoinArticleCategoryTranslation(String joinText) {
        return " left join ZTRANSLATION ARTICLECATEGORYTRANSLATION on  ARTICLECATEGORYTRANSLATION.ZMODELTYPE='article_category'  and " + joinText + "=ARTICLECATEGORYTRANSLATION.ZMODELID  and ARTICLECATEGORYTRANSLATION.zlanguage=LANGUAGE.ZCODE ";
    }

    /**
     * Combines the region join with a language-filtered translation. It shares the
     * CITYAREATRANSLATION alias with leftJoinCityAreaTranslation, so the two can't be combined.
     */
    public static String leftJoinCityArea(String cityAreaIdCol) {
        String regionJoin = leftJoinCityAreaRegion(cityAreaIdCol);
        String translationJoin = " left join ZTRANSLATION CITYAREATRANSLATION on CITYAREATRANSLATION.ZMODELTYPE='city_area'  and CITYAREATRANSLATION.zlanguage=LANGUAGE.ZCODE  and " + cityAreaIdCol + "=CITYAREATRANSLATION.ZMODELID ";
        return regionJoin + translationJoin;
    }

    /**
     * Has no language condition, so a city area can yield one row per stored translation.
     */
    public static String leftJoinCityAreaTranslation(String cityAreaIdCol) {
        return " left join ZTRANSLATION CITYAREATRANSLATION on CITYAREATRANSLATION.ZMODELTYPE='city_area' and " + cityAreaIdCol + "=CITYAREATRANSLATION.ZMODELID ";
    }

    public static String leftJoinPoiTranslation(String poiIdCol) {
        return " left join ZTRANSLATION POITRANSLATION on POITRANSLATION.ZMODELTYPE='poi' and POITRANSLATION.zlanguage=LANGUAGE.ZCODE and " + poiIdCol + " = POITRANSLATION.ZMODELID ";
    }

    /**
     * Same alias as leftJoinPoiTranslation but without the language filter, so a POI can repeat
     * once per language.
     */
    public static String leftJoinPoiTranslationNoLanguage(String poiIdCol) {
        return " left join ZTRANSLATION POITRANSLATION on POITRANSLATION.ZMODELTYPE='poi' and " + poiIdCol + " = POITRANSLATION.ZMODELID ";
    }

    public static String leftJoinPoiTripModelTag(String poiIdCol) {
        return " left join zmodeltag modeltagpoimtrip on modeltagpoimtrip.zmodelid=" + poiIdCol + " and modeltagpoimtrip.zmodeltype='poi' ";
    }

    /**
     * Matches on ZMODELIDSHARE, whereas the trip variant above matches on zmodelid.
     */
    public static String leftJoinPoiShareModelTag(String poiIdCol) {
        return " left join zmodeltag modeltagpoishare on modeltagpoishare.ZMODELIDSHARE=" + poiIdCol + " and modeltagpoishare.zmodeltype='poi' ";
    }

    public static String leftJoinDescription() {
        return " left join ZDESCRIPTION on zdescription.zarticle=zarticle.zidmtrip and zdescription.zlanguage=LANGUAGE.ZCODE ";
    }

    public static String leftJoinSubjectConfItem(String subjectIdColumn) {
        return " left join ZSUBJECTCONFITEM on " + subjectIdColumn + "=ZSUBJECTCONFITEM.zsubject ";
    }

    public static String leftJoinCategoryTranslation(String categoryIdCol) {
        return " left join ZTRANSLATION CATEGORYTRANSLATION on  CATEGORYTRANSLATION.ZMODELTYPE='category'  and " + categoryIdCol + "=CATEGORYTRANSLATION.ZMODELID  and CATEGORYTRANSLATION.zlanguage=LANGUAGE.ZCODE ";
    }

    public static String leftJoinSubjectTranslation(String subjectIdColumn) {
        return " left join ZTRANSLATION SUBJECTTRANSLATION on SUBJECTTRANSLATION.ZMODELTYPE='subject' and SUBJECTTRANSLATION.zlanguage=LANGUAGE.ZCODE and " + subjectIdColumn + "=SUBJECTTRANSLATION.ZMODELID ";
    }

    /**
     * Tag translations matched by ZMODELID. The share variant below uses the same TAGTRANSLATION
     * alias, so only one of the two fits in a query.
     */
    public static String leftJoinPoiTagTripTranslation(String poiIdCol) {
        return " left join ZTRANSLATION TAGTRANSLATION on TAGTRANSLATION.ZMODELTYPE='tag' and TAGTRANSLATION.zlanguage=LANGUAGE.ZCODE and " + poiIdCol + " = TAGTRANSLATION.ZMODELID ";
    }

    public static String leftJoinPoiTagShareTranslation(String poiIdCol) {
        return " left join ZTRANSLATION TAGTRANSLATION on TAGTRANSLATION.ZMODELTYPE='tag_travel' and TAGTRANSLATION.zlanguage=LANGUAGE.ZCODE and " + poiIdCol + " = TAGTRANSLATION.ZMODELIDSHARE ";
    }

    /**
     * Uses its own TAGTRANSLATIONIDSHARE alias and matches tag_travel rows on ZMODELID, so it can
     * sit alongside one of the TAGTRANSLATION joins.
     */
    public static String leftJoinPoiShareTagIdShareTranslation(String poiIdCol) {
        return " left join ZTRANSLATION TAGTRANSLATIONIDSHARE on TAGTRANSLATIONIDSHARE.ZMODELTYPE='tag_travel' and TAGTRANSLATIONIDSHARE.zlanguage=LANGUAGE.ZCODE and " + poiIdCol + " = TAGTRANSLATIONIDSHARE.ZMODELID ";
    }
}
