/*
 * Builds the SQL fragments that the DAO code splices into SQLite queries over the POI, visit, trip
 * and journal tables: select-column lists, coalesce expressions for translated names, an optional
 * distance column and ORDER BY or GROUP BY clauses. The small builders produce single expressions
 * that the static arrays embed when the class loads, so the arrays hold fixed strings afterwards.
 * A query is put together by choosing an array, optionally extending it with concatColumns or
 * addLocationColumns, flattening it with joinColumns and appending a clause from buildSortClause,
 * sortClause or sortClauseWithDirection. Every table named inside a fragment must appear in the
 * caller's FROM part. The sort clauses refer to aliases such as ZA_ZNAME, which the chosen column
 * array has to define.
 */
package com.velbevik.dao;

import com.velbevik.model.CategoryQueries;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.TravelGuideUtils;
import org.mapsforge.core.model.GeoPoint;

/**
 * Holds only static members; besides the public arrays built at class load there is no state.
 */
public final class PoiQueryColumns {
    /**
     * Returns "   coalesce( POITRANSLATION.ZNAME,ZPOI.ZNAME, '') as ZA_ZNAME": the translated POI
     * name when the joined translation row has one, else the base name, else the empty string, so
     * ZA_ZNAME is never NULL. The query must join a table or alias named POITRANSLATION as well as
     * ZPOI.
     */
    public static final String poiNameColumn() {
        return coalesceColumn("POITRANSLATION.ZNAME","ZPOI.ZNAME") + " as ZA_ZNAME";
    }
    /**
     * Wraps two expressions in SQL coalesce with '' as the last fallback; e.g. ("A.X","B.X") gives
     * "   coalesce( A.X,B.X, '')". The arguments are pasted in verbatim, so they must already be
     * valid SQL expressions, and no alias is added.
     */
    public static final String coalesceColumn(String column1 , String column2){
        return   "   coalesce( " + column1 + "," +column2+ ", '')" ;
    }
    /**
     * Three-expression form of the same fallback chain: the first non-NULL of the three wins, and
     * '' is returned when all three are NULL.
     */
    public static final String coalesceColumn(String column1 , String column2 ,  String column3 ){
        return   "   coalesce( " + column1 + "," +column2+ "," + column3   +", '')" ;
    }
    /**
     * With no extra columns this builds coalesce( firstColumn, ''). Each extra argument is placed
     * before the final ''.
     */
    public static final String coalesceColumnList(String firstColumn , String...   moreColumns ){
        // Example: ("A","B","C") builds "   coalesce( A," then "B,C," and finally "   coalesce(
        // A,B,C, '')".
        String col =  "   coalesce( " + firstColumn + "," ;
        for (String colItem: moreColumns) {
            col+= colItem + "," ;
        }
         // The closing '' always follows the last comma, so even with no extra columns coalesce
         // gets the two arguments SQLite requires.
         col += " '')" ;
        return col;
    }
    /**
     * Builds the category label aliased ZCATEGORY_ZNAME. The test reads the untranslated
     * ZCATEGORY.zname, so a category whose base name is 'not classified' yields '' even when
     * CATEGORYTRANSLATION has a name for it; any other category yields its translation, then its
     * base name, then ''. Both ZCATEGORY and CATEGORYTRANSLATION must be in the FROM part.
     */
    public static final String categoryNameColumn() {
        return "case when ZCATEGORY.zname = 'not classified' then '' else (" +
                coalesceColumn("CATEGORYTRANSLATION.zname","ZCATEGORY.zname")
                 + ") end as ZCATEGORY_ZNAME"  ;
    }
    /**
     * Translated subject name aliased ZSUBJECT_TRANSLATION, falling back to ZSUBJECT.ZNAME and
     * then ''; SUBJECTTRANSLATION and ZSUBJECT must both be joined.
     */
    public static final String subjectTranslationColumn(){
        return coalesceColumn("SUBJECTTRANSLATION.ZNAME","ZSUBJECT.ZNAME") +
                " as ZSUBJECT_TRANSLATION";
    }


    /**
     * Adds the ZA_ZDISTANCE column for the given point. A null point returns the very same array
     * instance rather than a copy, so the caller must not assume it owns the result; otherwise the
     * work goes to addDistanceColumn.
     */
    public static final String[] addLocationColumns(GeoPoint point,String[] parts){
        if (point==null){
            return parts;
        }
        return addDistanceColumn(point.getLatitude(),point.getLongitude(),parts); }
    /**
     * Returns a new array with one extra expression placed last: the globe-distance formula from
     * TravelGuideUtils, aliased ZA_ZDISTANCE. If GeoUtils.isValidCoordinate rejects the pair, the
     * input array itself comes back unchanged, and ZA_ZDISTANCE is then absent from the select
     * list.
     */
    public static final String []  addDistanceColumn(double latitude, double longitude, String[] columns){
        if (!GeoUtils.isValidCoordinate(latitude,longitude)){
            return columns;
        }
        return concatColumns(columns,TravelGuideUtils.buildGlobeFormula(latitude, longitude)+" as ZA_ZDISTANCE");
    }
    /**
     * Returns a fresh array holding parts followed by moreParts in order; e.g. {"a","b"} plus "c"
     * gives {"a","b","c"} of length 3. With no moreParts the result is a plain copy. Neither input
     * is modified. The arrays subjectColumnsWithTranslation and subjectColumnsWithTranslationAndId
     * are built with it at class load.
     */
    public static final String[] concatColumns(String[] parts, String... moreParts){
        String []concatString = new String[parts.length+moreParts.length];
        // moreParts fills the tail starting at index parts.length and the head is copied below;
        // the two ranges never overlap, so the order of these two steps does not matter.
        for (int i=0;i<moreParts.length;i++){
            concatString[parts.length+i]=moreParts[i];
        }
        System.arraycopy(parts, 0, concatString, 0, parts.length);
        return concatString;
    }

    /**
     * Flattens a column array into one comma-separated select list with no spaces added; e.g.
     * {"a","b","c"} becomes "a,b,c", a single element comes back unchanged and an empty array
     * gives "". Each entry carries its own alias and spacing.
     */
    public static String joinColumns(String[] fields){
        StringBuilder columns = new StringBuilder();
        int total  =  fields.length;
        for (int i=0;i<total ;i++){
            columns.append(fields[i]);
            if (!(i==total-1)) // last come no appending comma
                columns.append(",");
        }
        return columns.toString();
    }
    /**
     * Sort clause with no location and no direction: it passes a null location and rtl false, so
     * for "distance" no distance term is emitted and the rows fall back to name order.
     */
    public final static String sortClause(String sortColumn, String city){
        return buildSortClause(sortColumn, null,false, city);
    }
    /**
     * Chooses the ORDER BY text for sortColumn, matched case-insensitively. Only "distance" takes
     * a different path: defaultSortClause returns a template with a %s slot. That slot is filled
     * with the distance formula plus " desc ," when rtl is true, location is non-null and
     * location.i() is true, and with "" otherwise, which leaves an order on ZA_ZNAME alone. All
     * other keys, null included, get the defaultSortClause text unchanged.
     */
    public final static String buildSortClause(String sortColumn, GeoPoint location,boolean rtl, String city){
        if ("distance".equalsIgnoreCase(sortColumn)){
            String field ="" ;
            if (rtl==true && location!=null && location.i()) {
                // Built by the same TravelGuideUtils.buildGlobeFormula call that addDistanceColumn
                // uses, repeated as an expression rather than through the ZA_ZDISTANCE alias; the
                // trailing comma joins it to the name terms of the template.
                field = TravelGuideUtils.buildGlobeFormula(location.getLatitude(), location.getLongitude()) + " desc ,";
            }
            // The trailing space keeps the clause apart from whatever text is appended after it.
            return String.format(defaultSortClause(sortColumn,city),field) + " ";
        }else{
            return defaultSortClause(sortColumn,city);
        }
    }
    // doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSqlLiteral(String value){
        // A null value passes through as null; e.g. "d'Or" becomes "d''Or".
        return value == null ? null : value.replace("'", "''");
    }
    /**
     * Maps a sort key to a fixed ORDER BY fragment, or to GROUP BY plus ORDER BY. Keys are
     * compared case-insensitively, and anything unmatched, null included, falls to the last
     * return: featured first, then popularity rank descending, then name. The fragments use the
     * select aliases ZA_ZNAME, ZA_ZPOPULARITYRANK, ZA_ZPRICERANGE, ZA_ZMUNICIPALITY and
     * ZCITYAREA_ZNAME plus the raw column ZPOI.ZFEATURED. The column array used with them has to
     * define those aliases, and the FROM part must contain ZPOI.
     */
    private  final static String defaultSortClause(String sortColumn,String city){
        if ("cityArea.name".equalsIgnoreCase(sortColumn)) {
            // Orders by the translated city-area name through raw coalesce expressions rather than
            // the ZCITYAREA_ZNAME alias, so CITYAREATRANSLATION and CITYAREA must be joined.
            // Within an area, featured POIs come first, then POIs by name. These coalesces have no
            // '' fallback, so NULL names sort before all others in SQLite's ascending order.
            return " order by  coalesce( CITYAREATRANSLATION.ZNAME ,  CITYAREA.zname ) COLLATE NOCASE  asc ,ZPOI.ZFEATURED desc, coalesce( POITRANSLATION.ZNAME ,  ZPOI.zname )  COLLATE NOCASE  asc ";
        } else if ("distance".equalsIgnoreCase(sortColumn)) {
            // Both callers pass this through String.format, filling %s with either "" or an
            // expression that ends in a comma.
            return " order by  %s ZA_ZNAME COLLATE NOCASE  , ZA_ZNAME COLLATE NOCASE ";
        } else if ("municipality".equalsIgnoreCase(sortColumn)) {
            // Rows with NULL ZMUNICIPALITY sort as if they lay in the given city. The city goes
            // through CommonUtils.orEmpty and then escapeSqlLiteral, so a quote in the name stays
            // inside the literal. The value is formatted into the text and not bound as a
            // parameter.
            return String.format(" order by coalesce( ZPOI.ZMUNICIPALITY ,'%s') COLLATE NOCASE asc " , escapeSqlLiteral(CommonUtils.orEmpty(city)));
        } else if ("name".equalsIgnoreCase(sortColumn)) {
            return " order by ZPOI.ZFEATURED desc, ZA_ZNAME COLLATE NOCASE " ;
        } else if ("popularityRank".equalsIgnoreCase(sortColumn)) {
            // The direction here is always " desc "; sortClauseWithDirection has the same template
            // with the direction chosen from rtl.
            return String.format(" order by ZPOI.ZFEATURED desc,ZA_ZPOPULARITYRANK %s , ZA_ZNAME COLLATE NOCASE asc ", " desc ") ;

        } else if ("price".equalsIgnoreCase(sortColumn)) {
            // Highest ZA_ZPRICERANGE first, with ties broken by name.
            return String.format(" order by ZA_ZPRICERANGE %s , ZA_ZNAME COLLATE NOCASE asc ", " desc ") ;
        } else if ("subject.name".equalsIgnoreCase(sortColumn)) {
            return " order by ZPOI.ZFEATURED desc, ZA_ZNAME COLLATE NOCASE " ;
        }else if ("trip_dates".equalsIgnoreCase(sortColumn)) {
            return " order by ZA_ZNAME COLLATE NOCASE " ;
        }else if ("ac_date".equalsIgnoreCase(sortColumn)) {
            return " order by ZA_ZNAME COLLATE NOCASE " ;
        }else if ("municipality_header".equalsIgnoreCase(sortColumn)) {
            // Header variant: the GROUP BY yields one row per municipality, and for the other
            // non-aggregated columns SQLite takes the values from an arbitrarily chosen row of
            // each group.
            return " group by  ZA_ZMUNICIPALITY order by ZA_ZMUNICIPALITY COLLATE NOCASE asc " ;
        }else if ("cityArea.name_header".equalsIgnoreCase(sortColumn)) {
            // Same grouping, once per city-area name through the ZCITYAREA_ZNAME alias, ascending
            // and case-insensitive.
            return " group by ZCITYAREA_ZNAME  order by ZCITYAREA_ZNAME COLLATE NOCASE  asc " ;
        }
        return  String.format(" order by ZPOI.ZFEATURED desc,ZA_ZPOPULARITYRANK %s , ZA_ZNAME COLLATE NOCASE asc ", " desc ") ;
    }


    /**
     * Like defaultSortClause, but rtl flips the direction of the popularityRank, price and
     * fallback orders: rtl true gives " asc " and false gives " desc ". For "distance" it never
     * adds a distance term, so rows come back in name order. Unmatched or null keys use the
     * popularity fallback with the rtl direction. city is used only by "municipality".
     */
    public final static String sortClauseWithDirection(String sortColumn,String city, boolean  rtl){
        if ("distance".equalsIgnoreCase(sortColumn)) {
            // Fills the distance template's %s with "", leaving only the two ZA_ZNAME terms.
            return String.format(defaultSortClause(sortColumn,city), "") + " ";
        }
        if ("cityArea.name".equalsIgnoreCase(sortColumn)) {
            return " order by  coalesce( CITYAREATRANSLATION.ZNAME ,  CITYAREA.zname ) COLLATE NOCASE  asc ,ZPOI.ZFEATURED desc, coalesce( POITRANSLATION.ZNAME ,  ZPOI.zname )  COLLATE NOCASE  asc ";
        } else if ("distance".equalsIgnoreCase(sortColumn)) {
            return " order by  %s ZA_ZNAME COLLATE NOCASE  , ZA_ZNAME COLLATE NOCASE ";
        } else if ("municipality".equalsIgnoreCase(sortColumn)) {
            return String.format(" order by coalesce( ZPOI.ZMUNICIPALITY ,'%s') COLLATE NOCASE asc " , escapeSqlLiteral(CommonUtils.orEmpty(city)));
        } else if ("name".equalsIgnoreCase(sortColumn)) {
            return " order by ZPOI.ZFEATURED desc, ZA_ZNAME COLLATE NOCASE " ;
        } else if ("popularityRank".equalsIgnoreCase(sortColumn)) {
            // Example: rtl true yields "ZA_ZPOPULARITYRANK  asc  ,", so after the featured POIs
            // the lowest rank values come first.
            return String.format(" order by ZPOI.ZFEATURED desc,ZA_ZPOPULARITYRANK %s , ZA_ZNAME COLLATE NOCASE asc ", rtl ? " asc " : " desc ") ;

        } else if ("price".equalsIgnoreCase(sortColumn)) {
            // Same flip for price: rtl true puts the lowest ZA_ZPRICERANGE first.
            return String.format(" order by ZA_ZPRICERANGE %s , ZA_ZNAME COLLATE NOCASE asc ", rtl ? " asc " : " desc ") ;
        } else if ("subject.name".equalsIgnoreCase(sortColumn)) {
            return " order by ZPOI.ZFEATURED desc, ZA_ZNAME COLLATE NOCASE " ;
        }else if ("trip_dates".equalsIgnoreCase(sortColumn)) {
            return " order by ZA_ZNAME COLLATE NOCASE " ;
        }else if ("ac_date".equalsIgnoreCase(sortColumn)) {
            return " order by ZA_ZNAME COLLATE NOCASE " ;
        }else if ("municipality_header".equalsIgnoreCase(sortColumn)) {
            return " group by  ZA_ZMUNICIPALITY order by ZA_ZMUNICIPALITY COLLATE NOCASE asc " ;
        }else if ("cityArea.name_header".equalsIgnoreCase(sortColumn)) {
            return " group by ZCITYAREA_ZNAME  order by ZCITYAREA_ZNAME COLLATE NOCASE  asc " ;
        }
        return  String.format(" order by ZPOI.ZFEATURED desc,ZA_ZPOPULARITYRANK %s , ZA_ZNAME COLLATE NOCASE asc ", rtl ? " asc " : " desc ") ;
    }

    /**
     * Constant empty-string column aliased ZA_HAS_YELP. Every array that embeds it exposes that
     * column with '' on each row, with no join needed.
     */
    public final static   String yelpPlaceholderColumn(){
        return   " '' as ZA_HAS_YELP";
    }
    /**
     * Bare column names with no table prefix and no alias.
     */
    public static final String[] keyColumns = new String[]{
            "ZIDMTRIP",
            "ZRATE",
            "ZSYMBOL",
            "ZLONGNAME",
            "ZNAME",
            "ZIDMTRIP"
    };
    /**
     * Alias names only, with no expressions or table prefixes; many of them match aliases produced
     * by the select arrays below, such as ZA_ZNAME, ZCATEGORY_ZNAME and ZVISIT_ZDAYNUMBER.
     */
    public static final String[] poiColumns = new String[]{
            "_id",
            "ZA_ZRATING",
            "ZA_ZNAME",
            "ZA_ZPICTURE",
            "ZCATEGORY_ZNAME",
            "ZVISIT_ZDAYNUMBER",
            "ZVISIT_ZPERIODTYPE",
            "ZVISIT_ORDER_IN_VIEW",
            "ZA_ZLATITUDE",
            "ZA_ZLONGITUDE",
            "ZVISIT_ZORDERINPERIOD",
            "ZA_ZIDMTRIP",
            "ZPOI_IS_STARTING_POINT",
            "ZPOI_IS_SEPARATOR_VIEW",
            "HAS_POI_ITEM",
            "ZCITYAREA_ZNAME",
            "ZSUBJECT_ZIDMTRIP",
            "ZSYMBOL",
            "ZPOIVISIT_ZVISITED",
            "ZA_ZMUNICIPALITY",
            "ZVISIT_ZSTART_TIME",
            "ZTYPE",
            "ZDESCRIPTION_ZTEXTHTML",
            "ZVISIT_ZVISIT_DURATION",
            "ZCATEGORY_ZSYMBOL",
            "ZA_ZIDSHARE",
            "ZVISIT_ZCOMMENTS",
            "ZVISIT_ZRESERVATION_CODE",
            "ZVISIT_ZTYPE_OF_ROOM",
            "ZVISIT_ZTAGS",
            "ZA_ZPICTURE_IDMTRIP",
            "ZPICTURE_CURSOR",
            "ZPOI_RELATED_CURSOR",
            "ZVIS_ZPOSITION",
            "ZGUIDE_SKU",
            "ZVOYAGE_ZTRAVELTYPE",
            "ZA_REVIEWABLE",
            "ZVISIT_ZISOPTIONEL",
            "ZVISIT_ZBOOKING_URL",
            "ZDS_ZIDM",
            "ZDS_ZDEPARTURE_IATA",
            "ZVISIT_ZCREATORID"
    };


    /**
     * Main POI list columns. Names go through the translation fallbacks, and picture name and id
     * come from SqlJoins expressions, which run when this class loads. The FROM part must join
     * ZPOI, POITRANSLATION, ZCATEGORY, CATEGORYTRANSLATION, CITYAREA, CITYAREATRANSLATION,
     * ZSUBJECT, ZPOIVISIT and ZSUBJECTCONFITEM, plus whatever the SqlJoins expressions name. The
     * leading DISTINCT covers the whole row; the parentheses around ZPOI.Z_PK do not narrow it.
     */
    public static final String[] poiSelectColumns = new String[]{
            "distinct (ZPOI.Z_PK) as _id",
            "ZPOI.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZPOI.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZPOI.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
            "ZPOI.ZLATITUDE as ZA_ZLATITUDE",
            "ZPOI.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZPOI.ZRATING as ZA_ZRATING",
            "ZPOI.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK",
            poiNameColumn(),
            SqlJoins.defaultPictureFilenameColumns()+ " AS ZA_ZPICTURE",
            SqlJoins.pictureIdColumns()+ " AS ZA_ZPICTURE_IDMTRIP",
            "ZPOI.ZCITYAREA as ZA_ZCITYAREA",
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
            categoryNameColumn(),
            coalesceColumn("CITYAREATRANSLATION.zname","CITYAREA.ZNAME")+
                    " as ZCITYAREA_ZNAME" ,
            "ZPOI.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
            "ZPOI.ZPRICERANGE as ZA_ZPRICERANGE",
            "ZPOI.ZFAVORITE as ZA_ZFAVORITE",
            "ZSUBJECT.ZIDMTRIP as ZSUBJECT_ZIDMTRIP",
            "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED",
            "ZPOIVISIT.ZTRIP as ZPOIVISIT_ZTRIP",
            "ZPOI.ZFEATURED as ZA_ZFEATURED",
             "ZSUBJECT.ZSYMBOL as ZSYMBOL",
             "ZSUBJECTCONFITEM.ZSHOW_PICTURE as ZSHOW_PICTURE",
             "ZSUBJECT.ZTYPE as ZTYPE"
    };

    /**
     * Search variant with the same 25 aliases, in the same order, as poiSelectColumns, but with
     * names taken raw from ZPOI and ZCATEGORY without translation. ZCITYAREA_ZNAME carries the
     * category name, and ZPOIVISIT_ZVISITED, ZPOIVISIT_ZTRIP and ZSHOW_PICTURE carry
     * ZPOI.ZIDMTRIP, so those aliases exist without joining CITYAREA, ZPOIVISIT or
     * ZSUBJECTCONFITEM. The picture coalesces need zpicture joined, and ZA_ZPICTURE2 and
     * ZA_ZPICTURE_IDMTRIP2 must be resolvable in the same query.
     */
    public static final String[] poiSearchColumns = new String[]{

            "distinct (ZPOI.Z_PK) as _id",
            "ZPOI.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZPOI.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZPOI.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
            "ZPOI.ZLATITUDE as ZA_ZLATITUDE",
            "ZPOI.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZPOI.ZRATING as ZA_ZRATING",
            "ZPOI.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK",
           "ZPOI.ZNAME  as ZA_ZNAME",
            coalesceColumn("zpicture.ZIMAGEFILENAME","zpicture.ZIMAGEFILENAME","ZA_ZPICTURE2")+ " as ZA_ZPICTURE",
            coalesceColumn("zpicture.ZIDMTRIP","ZA_ZPICTURE_IDMTRIP2")+ " as ZA_ZPICTURE_IDMTRIP",
            "ZPOI.ZCITYAREA as ZA_ZCITYAREA",
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
            "ZCATEGORY.zname as ZCATEGORY_ZNAME" ,
             "  ZCATEGORY.zname  as ZCITYAREA_ZNAME",
            "ZPOI.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
            "ZPOI.ZPRICERANGE as ZA_ZPRICERANGE",
            "ZPOI.ZFAVORITE as ZA_ZFAVORITE",
            "ZSUBJECT.ZIDMTRIP as ZSUBJECT_ZIDMTRIP",
            "ZPOI.ZIDMTRIP as ZPOIVISIT_ZVISITED",
            "ZPOI.ZIDMTRIP as ZPOIVISIT_ZTRIP",
            "ZPOI.ZFEATURED as ZA_ZFEATURED",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZPOI.ZIDMTRIP as ZSHOW_PICTURE",
            "ZSUBJECT.ZTYPE as ZTYPE"
    };

    /**
     * Plain ZDESCRIPTION columns without aliases.
     */
    public static final String[] descriptionColumns = new String[]{
            "ZDESCRIPTION.Z_PK",
            "ZDESCRIPTION.ZARTICLE",
            "ZDESCRIPTION.ZPOI",
            "ZDESCRIPTION.ZLANGUAGE",
            "ZDESCRIPTION.ZTEXTHTML",
            "ZDESCRIPTION.ZSUBJECT",
            "ZDESCRIPTION.ZEXTERNALLINK"
    };

    /**
     * Favorite list columns; the category label comes from categoryNameColumn, so ZCATEGORY and
     * CATEGORYTRANSLATION must be joined alongside ZPOI.
     */
    public static final String[] poiFavoriteColumns = new String[]{
            " distinct ZPOI.Z_PK as _id",
            "ZPOI.ZFAVORITE as ZA_ZFAVORITE",
            "ZPOI.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
            "ZPOI.ZLATITUDE as ZA_ZLATITUDE",
            "ZPOI.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZPOI.ZRATING as ZA_ZRATING",
            "ZPOI.ZDURATION as ZA_ZDURATION",
              categoryNameColumn(),
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
            "ZPOI.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES"
    };
    /**
     * Single-POI detail columns. Unlike the list arrays, the POI, category and city-area names are
     * the untranslated base columns, and the picture comes from SqlJoins.pictureFilenameColumns.
     * Address, contact and visit fields are read directly, so ZVISIT, CITYAREA, ZCATEGORY,
     * ZDESCRIPTION and ZSUBJECT must be in the FROM part. CITYAREA.ZPARENTREGION is exposed as
     * ZCITYAREA_ZCITY.
     */
    public static final String[] poiDetailColumns = new String[]{
            "ZPOI.Z_PK as _id",
            "ZPOI.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZPOI.ZISPRIVATE as ZA_ZISPRIVATE",
            "ZPOI.ZMANUALLYDELETEDFROMTRIP as ZA_ZMANUALLYDELETEDFROMTRIP",
            "ZPOI.ZALREADYSUGGESTED as ZA_ZALREADYSUGGESTED",
            "ZPOI.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
            "ZPOI.ZLATITUDE as ZA_ZLATITUDE",
            "ZPOI.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZPOI.ZRATING as ZA_ZRATING",
            "ZPOI.ZNAME as ZA_ZNAME",
            SqlJoins.pictureFilenameColumns()+ " as ZA_ZPICTURE",
            "ZPOI.ZCITYAREA as ZA_ZCITYAREA",
            "ZPOI.ZCATEGORY as ZA_ZCATEGORY_ZIDMTRIP",
            "ZPOI.ZSTREET as ZA_ZSTREET",
            "ZPOI.ZHOUSENO as ZA_ZHOUSE_NUMBER",
            "ZCATEGORY.ZNAME as ZCATEGORY_ZNAME",
            "CITYAREA.ZNAME as ZCITYAREA_ZNAME",
            "ZPOI.ZFAVORITE as ZA_ZFAVORITE",
            "ZPOI.ZPHONE as ZA_ZPHONE",
            "ZPOI.ZCITY as ZA_ZCITY",
            "ZPOI.ZADDRESS as ZA_ZADDRESS",
            "ZPOI.ZHOMEPAGE as ZA_ZHOMEPAGE",
            "ZPOI.ZFAX as ZA_ZFAX",
            "ZPOI.ZZIP as ZA_ZZIP",
            "ZPOI.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "CITYAREA.ZPARENTREGION as ZCITYAREA_ZCITY",
            "ZPOI.ZEMAIL as ZA_ZEMAIL",
            "ZVISIT.Z_PK as ZVISIT_Z_PK",
            "ZVISIT.ZDAYNUMBER as ZVISIT_ZDAYNUMBER",
            "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE",
            "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD",
            "ZVISIT.ZPOI as ZVISIT_ZPOI",
            "ZPOI.Z_PK as _id",
            "ZPOI.ZIDSHARE as ZA_ZIDSHARE",
            "ZPOI.ZIDLOCAL as ZA_ZIDLOCAL",
            "ZVISIT.ZTRIP as ZVISIT_ZTRIP",
            "ZSUBJECT.ZIDMTRIP as ZSUBJECT_ZIDMTRIP",
            "ZPOI.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
             "ZDESCRIPTION.ZTEXTHTML as ZDESCRIPTION_ZTEXTHTML",
            "ZPOI.ZCREATEDAT as ZA_ZCREATEDAT",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZSUBJECT.ZCOLOR as ZA_MAINCOLOR"
    };
    /**
     * Subject display attributes. ZSubject is written in mixed case, which SQLite matches to
     * ZSUBJECT because its identifiers are case-insensitive. ZSUBJECTCONFITEM must also be joined.
     */
    public static final String[] subjectColumns  = new String[]{
            "ZSubject.zidmtrip as ZSUBJECT_ZIDMTRIP",
            "ZSubject.ZCOLOR as ZA_MAINCOLOR",
            "ZSubject.ZSYMBOL as ZSYMBOL",
            "ZSubject.ZTYPE as ZTYPE",
             "ZSUBJECTCONFITEM.ZSHOW_RATING as ZSHOW_RATING",
            "ZSUBJECTCONFITEM.ZSHOW_PICTURE as ZSHOW_PICTURE"
    };

    /**
     * Built by concatColumns during static initialization, which runs in textual order.
     * subjectColumns must therefore be initialized first; moving it below this line would pass
     * null and fail at class load.
     */
    public static final String[] subjectColumnsWithTranslation  =
            concatColumns(subjectColumns,
                    subjectTranslationColumn());
    /**
     * Same base plus the translation column and one more ZSubject.zidmtrip term, giving an array
     * of 8 elements.
     */
    public static final String[] subjectColumnsWithTranslationAndId  =
            concatColumns(subjectColumns,
                    subjectTranslationColumn(),
                    "ZSubject.zidmtrip as ZSUBJECT_ZIDMTRIP");

    /**
     * Visit rows joined to their POI and category: day, period and order place the visit within
     * the trip, coordinates and duration come from ZPOI, and categoryNameColumn needs ZCATEGORY
     * and CATEGORYTRANSLATION.
     */
    public static final String[] visitColumns = new String[]{
            "ZVISIT.Z_PK as ZVISIT_Z_PK",
            "ZVISIT.ZDAYNUMBER as ZVISIT_ZDAYNUMBER",
            "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE",
            "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD",
            "ZVISIT.ZTRIP as ZVISIT_ZTRIP",
            "ZVISIT.ZPOI as ZVISIT_ZPOI",
            "ZPOI.Z_PK as _id",
            "ZPOI.ZIDSHARE as ZA_ZIDSHARE",
            "ZPOI.ZIDLOCAL as ZA_ZIDLOCAL",
            "ZPOI.ZDURATION as ZA_ZDURATION",
            "ZPOI.ZLATITUDE as ZA_ZLATITUDE",
            "ZPOI.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZPOI.ZCATEGORY as ZA_ZCATEGORY_ZIDMTRIP",
            categoryNameColumn(),
            "ZVISIT.ZCREATORID as ZVISIT_ZCREATORID"
    };

    /**
     * The visits of a trip with the ids of their POI, as the itinerary upload reads them.
     */
    public static final String[] tripVisitColumns = new String[]{
            "ZVISIT.Z_PK as ZVISIT_Z_PK",
            "ZVISIT.ZDAYNUMBER as ZVISIT_ZDAYNUMBER",
            "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE",
            "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD",
            "ZPOI.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZPOI.ZIDSHARE as ZA_ZIDSHARE",
            "ZPOI.ZIDLOCAL as ZA_ZIDLOCAL"
    };

    /**
     * Maps each visit to its POI, with the visit's position, its creation time and the
     * untranslated ZCATEGORY.ZNAME, so CATEGORYTRANSLATION is not needed here.
     */
    public final static String[] visitPoiColumns = new String[]{

            "ZVISIT.Z_PK as ZVISIT_Z_PK",
            "ZVISIT.ZPOI as ZVISIT_ZPOI",
            "ZPOI.Z_PK as _id",
            "ZPOI.ZIDSHARE as ZA_ZIDSHARE",
            "ZPOI.ZIDLOCAL as ZA_ZIDLOCAL",
            "ZVISIT.ZDAYNUMBER as ZVISIT_ZDAYNUMBER",
            "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE",
            "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD",
            "ZVISIT.ZTRIP as ZVISIT_ZTRIP",
            "ZPOI.ZDURATION as ZA_ZDURATION",
            "ZPOI.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZPOI.ZLATITUDE as ZA_ZLATITUDE",
            "ZPOI.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZCATEGORY.ZNAME as ZCATEGORY_ZNAME",
            "ZVISIT.ZCREATEDAT as ZVISIT_ZCREATEDAT",
            "ZPOI.ZIDSHARE as ZA_ZIDSHARE",
            "ZPOI.ZIDLOCAL as ZA_ZIDLOCAL"
    };

    /**
     * Each ZTRIP column is aliased to its bare name, so result columns read Z_PK, ZNAME and so on
     * without the table prefix.
     */
    public final static String[] tripColumns = new String[]{
            "ZTRIP.Z_PK as Z_PK",
            "ZTRIP.ZCURRENTDAYNUMBER as ZCURRENTDAYNUMBER",
            "ZTRIP.ZENDDATE as ZENDDATE",
            "ZTRIP.ZSTARTDATE as ZSTARTDATE",
            "ZTRIP.ZNAME as ZNAME",
            "ZTRIP.ZSHOULDPUBLISH as ZSHOULDPUBLISH",
            "ZTRIP.ZSHOULDSHARE as ZSHOULDSHARE",
            "ZTRIP.ZSHAREINCLUDENOTES as ZSHAREINCLUDENOTES",
            "ZTRIP.ZSHAREINCLUDEPICTURES as ZSHAREINCLUDEPICTURES",
            "ZTRIP.ZISMAIN as ZISMAIN",
            "ZTRIP.ZWEBPAGE as ZWEBPAGE",
            "ZTRIP.ZUPDATEDAT as ZUPDATEDAT",
            "ZTRIP.ZSHAREDAT as ZSHAREDAT",
            "ZTRIP.ZCREATEDAT as ZCREATEDAT",
            "ZTRIP.ZCURRENTPERIOD as ZCURRENTPERIOD",
            "ZTRIP.ZIDSHARE as ZIDSHARE",
            "ZTRIP.ZISTEMPLATE as ZISTEMPLATE",
            " ZTRIP.ZISACTIVE as ZISACTIVE",
            "ZTRIP.ZDURATION as ZDURATION",
            "ZTRIP.ZIDLOCAL as ZIDLOCAL",
            "ZTRIP.ZGUIDE as ZGUIDE"

    };
    /**
     * Only the identifiers of a POI: its ZIDMTRIP, share id, row key and local id.
     */
    public final static String[] poiShareColumns = new String[]{
            "ZPOI.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZPOI.ZIDSHARE as ZA_ZIDSHARE",
            "ZPOI.Z_PK as _id",
            "ZPOI.ZIDLOCAL as ZA_ZIDLOCAL",
    };
    /**
     * Share id and object class of rows in ZDELETEDOBJECTS.
     */
    public final static String[] deletedObjectColumns = new String[]{
            "ZDELETEDOBJECTS.ZOBJECTSHAREID as ZDELETEDOBJECTS_ZOBJECTSHAREID",
            "ZDELETEDOBJECTS.ZOBJECTCLASS as ZDELETEDOBJECTS_ZOBJECTCLASS"
    };


    /**
     * The picture name comes from SqlJoins.pictureFilenameColumns and its id from PICTUREMTRIP, so
     * both picture sources must be joined.
     */
    public static final String[] poiColumnsWithPicture = new String[]{
            " distinct ZPOI.Z_PK as _id",
            "ZPOI.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZPOI.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZPOI.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
            "ZPOI.ZLATITUDE as ZA_ZLATITUDE",
            "ZPOI.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZPOI.ZRATING as ZA_ZRATING",
            "ZPOI.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK",
            poiNameColumn(),
            SqlJoins.pictureFilenameColumns()+ " as ZA_ZPICTURE" ,
            "ZPOI.ZCITYAREA as ZA_ZCITYAREA",
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
            categoryNameColumn(),
            "CITYAREA.ZNAME as ZCITYAREA_ZNAME",
            "ZPOI.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
            "ZPOI.ZPRICERANGE as ZA_ZPRICERANGE",
            "ZPOI.ZFAVORITE as ZA_ZFAVORITE",
            "ZSUBJECT.ZIDMTRIP as ZSUBJECT_ZIDMTRIP",
            "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED",
            "ZPOIVISIT.ZTRIP as ZPOIVISIT_ZTRIP",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            yelpPlaceholderColumn(),
            " PICTUREMTRIP.zidmtrip as ZA_ZPICTURE_IDMTRIP"  ,
            "ZSUBJECT.ZTYPE as ZTYPE"
    };
    /**
     * Visit detail rows: translated POI and category names plus the visit's start time, comments,
     * reservation code and room type. The FROM part needs ZVISIT, ZPOI, ZSUBJECT, ZCATEGORY,
     * CATEGORYTRANSLATION, POITRANSLATION and PICTUREMTRIP, plus the tables named by
     * SqlJoins.pictureFilenameColumns.
     */
    public final static String[] visitDetailColumns = new String[]{
            "ZPOI.Z_PK as _id",
            "ZPOI.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZPOI.ZRATING as ZA_ZRATING",
            poiNameColumn(),
            SqlJoins.pictureFilenameColumns()+ " as ZA_ZPICTURE",
            categoryNameColumn(),
            "ZPOI.ZLATITUDE as ZA_ZLATITUDE",
            "ZPOI.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZSUBJECT.ZIDMTRIP as ZSUBJECT_ZIDMTRIP",
            "ZPOI.ZSUBJECT as ZA_ZSUBJECT",
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZPOI.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZVISIT.ZSTART_TIME as ZVISIT_ZSTART_TIME",
            "ZSUBJECT.ZTYPE as ZTYPE",

            "ZVISIT.ZCOMMENTS as ZVISIT_ZCOMMENTS",
            "ZVISIT.ZRESERVATION_CODE as ZVISIT_ZRESERVATION_CODE",
            "ZVISIT.ZTYPE_OF_ROOM as ZVISIT_ZTYPE_OF_ROOM",
            "PICTUREMTRIP.zidmtrip as ZA_ZPICTURE_IDMTRIP"  ,
            yelpPlaceholderColumn(),
            "ZVISIT.Z_PK as ZVISIT_Z_PK",
            "ZVISIT.ZCREATORID as ZVISIT_ZCREATORID"
     };

    /**
     * Same visit-centred shape as visitDetailColumns, without comments, reservation and room
     * fields. It adds the visited state from ZPOIVISIT, the untranslated city-area name and the
     * subject colour, so ZPOIVISIT and CITYAREA must also be joined.
     */
    public static final String[] poiVisitColumns = new String[]{
            "ZPOI.Z_PK as _id",
            "ZPOI.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZPOI.ZRATING as ZA_ZRATING",
            poiNameColumn(),
            SqlJoins.pictureFilenameColumns()+ " as ZA_ZPICTURE" ,
            categoryNameColumn(),
            "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD",
            "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE",
            "ZPOI.ZLATITUDE as ZA_ZLATITUDE",
            "ZPOI.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZSUBJECT.ZIDMTRIP as ZSUBJECT_ZIDMTRIP",
            "CITYAREA.ZNAME as ZCITYAREA_ZNAME",
            "ZPOI.ZSUBJECT as ZA_ZSUBJECT",
            "ZPOI.ZCATEGORY as ZA_ZCATEGORY_ZIDMTRIP",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZSUBJECT.ZCOLOR as ZA_MAINCOLOR",
            "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED",
            "ZPOI.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZVISIT.ZSTART_TIME as ZVISIT_ZSTART_TIME",
            "ZSUBJECT.ZTYPE as ZTYPE",
            "PICTUREMTRIP.zidmtrip as ZA_ZPICTURE_IDMTRIP" ,
            "ZPOI.ZIDSHARE as ZA_ZIDSHARE",
            yelpPlaceholderColumn(),
            "ZVISIT.Z_PK as ZVISIT_Z_PK",
             " ZVISIT.ZCREATORID as ZVISIT_ZCREATORID"

    };
    /**
     * Picture-centred variant: ZA_ZPICTURE is read straight from zpicture.zimagefilename with no
     * DISTINCT, so each joined picture row gives its own result row. There is no picture-id
     * column.
     */
    public static final String[] poiPictureColumns = new String[]{
            "ZPOI.Z_PK as _id",
            "ZPOI.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZPOI.ZRATING as ZA_ZRATING",
            poiNameColumn(),
            " zpicture.zimagefilename as ZA_ZPICTURE" ,
            categoryNameColumn(),
            "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD",
            "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE",
            "ZPOI.ZLATITUDE as ZA_ZLATITUDE",
            "ZPOI.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZSUBJECT.ZIDMTRIP as ZSUBJECT_ZIDMTRIP",
            "ZPOI.ZSUBJECT as ZA_ZSUBJECT",
            "ZPOI.ZCATEGORY as ZA_ZCATEGORY_ZIDMTRIP",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZSUBJECT.ZCOLOR as ZA_MAINCOLOR"
     };
    /**
     * POI list in a trip context. ZA_ZUSEDINTRIP comes from the joined visit: a key above 0 gives
     * 1, and with no matched visit the comparison is NULL, so the else branch gives 0. The
     * current-day flag is 1 only when the visit's day and period equal the trip's current ones;
     * e.g. a visit on day 2 with the trip on day 2 in the same period gives 1, while day 3 gives
     * 0. NULLIF turns an empty category symbol into NULL, so coalesce falls back to
     * ZSUBJECT.ZSYMBOL. ztrip must also be joined.
     */
    public final static String[] poiUsageColumns = new String[]{
            " distinct ZPOI.Z_PK as _id",
            "ZPOI.ZIDMTRIP as ZA_ZIDMTRIP",
            " case when zvisit.z_pk>0 then 1 else 0 end as ZA_ZUSEDINTRIP"  ,
            "ZPOI.ZLATITUDE as ZA_ZLATITUDE",
            "ZPOI.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZPOI.ZRATING as ZA_ZRATING",
            "ZPOI.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK",
            poiNameColumn(),
            SqlJoins.pictureFilenameColumns()+ " as ZA_ZPICTURE",
            "ZPOI.ZCITYAREA as ZA_ZCITYAREA",
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
            categoryNameColumn(),
            "ZPOI.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
            "ZPOI.ZPRICERANGE as ZA_ZPRICERANGE",
            "ZPOI.ZFAVORITE as ZA_ZFAVORITE",
            "ZSUBJECT.ZIDMTRIP as ZSUBJECT_ZIDMTRIP",
            "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED",
            "ZPOIVISIT.ZTRIP as ZPOIVISIT_ZTRIP",
            "ZPOI.ZFEATURED as ZA_ZFEATURED",
            "coalesce(NULLIF(ZCATEGORY.ZSYMBOL,''),ZSUBJECT.ZSYMBOL) as ZSYMBOL",
            "ZSUBJECTCONFITEM.ZSHOW_PICTURE as ZSHOW_PICTURE",
            "ZSUBJECT.ZTYPE as ZTYPE",
            " PICTUREMTRIP.zidmtrip as ZA_ZPICTURE_IDMTRIP" ,

            " case when zvisit.z_pk>0 and zvisit.zdaynumber=ztrip.ZCURRENTDAYNUMBER and zvisit.zperiodType=ztrip.ZCURRENTPERIOD  then 1 else 0 end as ZA_ZUSEDINTRIP_IN_CURRENT_DAY_PERIOD"  ,

            yelpPlaceholderColumn(),
            coalesceColumn("CITYAREATRANSLATION.zname","CITYAREA.ZNAME")+
                    " as ZCITYAREA_ZNAME" ,
            "ZPOI.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZVISIT.ZCREATORID AS ZVISIT_ZCREATORID",
            "ZSUBJECT.ZCOLOR as ZA_MAINCOLOR",
    };
    /**
     * Price variant: zpoipricecategory.zprice is read per joined price row and not aggregated.
     * Because DISTINCT covers the whole row, a POI with two prices yields two rows;
     * poiGroupedColumns takes min() instead. zpoipricecategory, PICTUREMTRIP, ZPOIVISIT and
     * ZSUBJECTCONFITEM must be joined.
     */
    public final static String[] poiPriceColumns = new String[]{
            "distinct (ZPOI.Z_PK) as _id",
            "zpoipricecategory.zprice as ZA_ZPRICECAT",
            "ZPOI.ZBOOKINGID as ZA_ZBOOKINGID",
            "ZPOI.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZPOI.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZPOI.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
            "ZPOI.ZLATITUDE as ZA_ZLATITUDE",
            "ZPOI.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZPOI.ZRATING as ZA_ZRATING",
            "ZPOI.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK",
            poiNameColumn(),
            SqlJoins.pictureFilenameColumns()+ " as ZA_ZPICTURE",
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
            "ZPOI.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
            "ZPOI.ZPRICERANGE as ZA_ZPRICERANGE",
            "ZPOI.ZFAVORITE as ZA_ZFAVORITE",
            "ZSUBJECT.ZIDMTRIP as ZSUBJECT_ZIDMTRIP",
            "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED",
            "ZPOIVISIT.ZTRIP as ZPOIVISIT_ZTRIP",
            "ZPOI.ZFEATURED as ZA_ZFEATURED",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZSUBJECTCONFITEM.ZSHOW_PICTURE as ZSHOW_PICTURE",
            "ZSUBJECT.ZTYPE as ZTYPE",
            " PICTUREMTRIP.zidmtrip as ZA_ZPICTURE_IDMTRIP"

    };
    /**
     * Lean list without city area, category label, visit state or picture id; it still needs
     * ZSUBJECTCONFITEM, ZSUBJECT, ZCATEGORY and POITRANSLATION joined.
     */
    public final static String[] poiBasicColumns = new String[]{
            "distinct (ZPOI.Z_PK) as _id",
            "ZPOI.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZPOI.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZPOI.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
            "ZPOI.ZLATITUDE as ZA_ZLATITUDE",
            "ZPOI.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZPOI.ZRATING as ZA_ZRATING",
            "ZPOI.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK",
            poiNameColumn(),
            SqlJoins.pictureFilenameColumns()+ " as ZA_ZPICTURE",
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
            "ZPOI.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
            "ZPOI.ZPRICERANGE as ZA_ZPRICERANGE",
            "ZPOI.ZFAVORITE as ZA_ZFAVORITE",
            "ZSUBJECT.ZIDMTRIP as ZSUBJECT_ZIDMTRIP",
            "ZPOI.ZFEATURED as ZA_ZFEATURED",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZSUBJECTCONFITEM.ZSHOW_PICTURE as ZSHOW_PICTURE",
            "ZSUBJECT.ZTYPE as ZTYPE"

    };
    /**
     * min(zpoipricecategory.zprice) makes this an aggregate select. The query needs a GROUP BY,
     * for example on ZPOI.Z_PK, or SQLite returns a single row for the whole result. With one
     * group per POI, ZA_ZPRICECAT is the lowest of that POI's joined prices; e.g. prices 40 and 25
     * give 25.
     */
    public final static String[] poiGroupedColumns = new String[]{

            "distinct (ZPOI.Z_PK) as _id",
            "ZPOI.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZPOI.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZPOI.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
            "ZPOI.ZLATITUDE as ZA_ZLATITUDE",
            "ZPOI.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZPOI.ZRATING as ZA_ZRATING",
            "ZPOI.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK",
            poiNameColumn(),
            SqlJoins.pictureFilenameColumns()+ " as ZA_ZPICTURE",

            "ZPOI.ZCITYAREA as ZA_ZCITYAREA",
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
            categoryNameColumn(),
            "CITYAREA.ZNAME as ZCITYAREA_ZNAME",
            "ZPOI.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
            "ZPOI.ZPRICERANGE as ZA_ZPRICERANGE",
            "ZPOI.ZFAVORITE as ZA_ZFAVORITE",
            "ZSUBJECT.ZIDMTRIP as ZSUBJECT_ZIDMTRIP",
            "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED",
            "ZPOIVISIT.ZTRIP as ZPOIVISIT_ZTRIP",
            "ZPOI.ZFEATURED as ZA_ZFEATURED",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZSUBJECTCONFITEM.ZSHOW_PICTURE as ZSHOW_PICTURE",
            "ZSUBJECT.ZTYPE as ZTYPE",
            "ZSUBJECT.ZCOLOR as ZA_MAINCOLOR",
            "min(zpoipricecategory.zprice) as ZA_ZPRICECAT",
            "ZPOI.ZBOOKINGID as ZA_ZBOOKINGID",
            " PICTUREMTRIP.zidmtrip as ZA_ZPICTURE_IDMTRIP" ,
            yelpPlaceholderColumn(),


    };
    /**
     * City-area list: it uses the same empty-symbol fallback as poiUsageColumns and the
     * untranslated CITYAREA.ZNAME as ZCITYAREA_ZNAME, the alias that the cityArea.name_header
     * clause groups on.
     */
    public final static String[] poiCityAreaColumns = new String[]{
            "distinct (ZPOI.Z_PK) as _id",
            "ZPOI.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZPOI.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZPOI.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
            "ZPOI.ZLATITUDE as ZA_ZLATITUDE",
            "ZPOI.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZPOI.ZRATING as ZA_ZRATING",
            "ZPOI.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK",
            poiNameColumn(),
            SqlJoins.pictureFilenameColumns()+ " as ZA_ZPICTURE",
            "ZPOI.ZCITYAREA as ZA_ZCITYAREA",
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
            categoryNameColumn(),
            "CITYAREA.ZNAME as ZCITYAREA_ZNAME",
            "ZPOI.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
            "ZPOI.ZPRICERANGE as ZA_ZPRICERANGE",
            "ZPOI.ZFAVORITE as ZA_ZFAVORITE",
            "ZSUBJECT.ZIDMTRIP as ZSUBJECT_ZIDMTRIP",
            "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED",
            "ZPOIVISIT.ZTRIP as ZPOIVISIT_ZTRIP",
            "ZPOI.ZFEATURED as ZA_ZFEATURED",
             "coalesce(NULLIF(ZCATEGORY.ZSYMBOL,''),ZSUBJECT.ZSYMBOL)  as ZSYMBOL",
            "ZSUBJECTCONFITEM.ZSHOW_PICTURE as ZSHOW_PICTURE",
            "PICTUREMTRIP.zidmtrip as ZA_ZPICTURE_IDMTRIP" ,
            yelpPlaceholderColumn()

    };


    /**
     * Journal entries keyed by ZIDLOCAL, with the subject colour and a derived symbol. Type
     * 'picture' gives '!'. Type 'note' gives 'Y' when ZSUBJECTIDMTRIP is NULL or below 1, since
     * ifnull maps NULL to -1. Any other entry gives zsubject.zsymbol, which is NULL when no
     * subject row matched. Example: a note with ZSUBJECTIDMTRIP 0 gives 'Y', and one with 7 gives
     * that subject's symbol. zsubject must be joined.
     */
    public final static String[] journalEntryColumns = new String[]{
            "distinct(ZJOURNALENTRY.ZIDLOCAL) as _id",
            "ZJOURNALENTRY.zcreatedat as ZTRIPJOURNALENTRY_ZCREATEDAT",
            "ZJOURNALENTRY.ZTYPE as ZTRIPJOURNALENTRY_ZTYPE",
            "ZJOURNALENTRY.ZIMAGEFILENAME as ZTRIPJOURNALENTRY_ZIMAGEFILENAME",
            "ZJOURNALENTRY.ZTEXT as ZTRIPJOURNALENTRY_ZTEXT",
            "ZJOURNALENTRY.ZPOINAME as ZTRIPJOURNALENTRY_ZPOINAME",
            "ZJOURNALENTRY.ZPOIIDMTRIP as ZTRIPJOURNALENTRY_ZPOIIDMTRIP",
            "ZJOURNALENTRY.ZIDSHARE as ZTRIPJOURNALENTRY_ZIDSHARE",
            "ZJOURNALENTRY.ZSHOULDSHAREONFACEBOOK as ZTRIPJOURNALENTRY_ZSHOULDSHAREONFACEBOOK",
            "ZJOURNALENTRY.ZJOURNALIDSHARE as ZJOURNAL_ZIDSHARE",
            "ZJOURNALENTRY.ZJOURNALIDLOCAL as ZJOURNAL_IDLOCAL",
            "ZJOURNALENTRY.ZLATITUDE as ZTRIPJOURNALENTRY_ZLATITUDE",
            "ZJOURNALENTRY.ZLONGITUDE as ZTRIPJOURNALENTRY_ZLONGITUDE",
            "ZJOURNALENTRY.ZSHAREDAT as ZTRIPJOURNALENTRY_ZSHAREDAT",
            "ZJOURNALENTRY.ZUPDATEDAT as ZTRIPJOURNALENTRY_ZUPDATEDAT",
            "ZJOURNALENTRY.ZPOIIDLOCAL as ZTRIPJOURNALENTRY_ZPOIIDLOCAL",
            "ZJOURNALENTRY.ZSUBJECTIDMTRIP as ZTRIPJOURNALENTRY_ZSUBJECTIDMTRIP",
            "ZJOURNALENTRY.ZCATEGORYNAME as ZTRIPJOURNALENTRY_ZCATEGORYNAME",
            "ZJOURNALENTRY.ZIDLOCAL as _id",
            "ZJOURNALENTRY.ZPOIIDSHARE as ZTRIPJOURNALENTRY_ZPOIIDSHARE",
            "ZJOURNALENTRY.ZDATE as ZTRIPJOURNALENTRY_ZDATE",
            "ZJOURNALENTRY.ZTIME as ZTRIPJOURNALENTRY_ZTIME",
            "case when ZJOURNALENTRY.ZTYPE='picture' then '!' else  case when ifnull(ZJOURNALENTRY.ZSUBJECTIDMTRIP,-1)<1 and ZJOURNALENTRY.ZTYPE='note' then 'Y'   else zsubject.zsymbol end  end as ZTRIPJOURNALENTRY_ZSBJSMB",
            "zsubject.zcolor as ZTRIPJOURNALENTRY_ZSBJMC"
    };


    /**
     * Journal entries joined to their POI and picture. The symbol order differs from
     * journalEntryColumns: a matched subject symbol wins even for pictures. Only when
     * zsubject.zsymbol is NULL does type 'picture' give '!' and every other type give 'Y'. The POI
     * name uses the POITRANSLATION fallback, so zpicture, ZPOI, POITRANSLATION and zsubject must
     * all be joined.
     */
    public final static String[] journalEntryPoiColumns = new String[]{
            "distinct(ZJOURNALENTRY.ZIDLOCAL) as _id",
            "ZJOURNALENTRY.zcreatedat as ZTRIPJOURNALENTRY_ZCREATEDAT",
            "ZJOURNALENTRY.ZTYPE as ZTRIPJOURNALENTRY_ZTYPE",
            " ZJOURNALENTRY.ZIMAGEFILENAME  as ZTRIPJOURNALENTRY_ZIMAGEFILENAME",
            " zpicture.zimagefilename  as ZTRIPJOURNALENTRY_ZIMAGEPOIFILENAME",
            " zpicture.zidmtrip as ZTRIPJOURNALENTRY_ZIMAGEIMTRIP",
            " ZJOURNALENTRY.ZTEXT as ZTRIPJOURNALENTRY_ZTEXT",
             coalesceColumn("POITRANSLATION.ZNAME","ZPOI.zname") + "ZTRIPJOURNALENTRY_ZPOINAME",
            "ZJOURNALENTRY.ZPOIIDMTRIP as ZTRIPJOURNALENTRY_ZPOIIDMTRIP",
            "ZJOURNALENTRY.ZIDSHARE as ZTRIPJOURNALENTRY_ZIDSHARE",
            "ZJOURNALENTRY.ZSHOULDSHAREONFACEBOOK as ZTRIPJOURNALENTRY_ZSHOULDSHAREONFACEBOOK",
            "ZJOURNALENTRY.ZJOURNALIDSHARE as ZJOURNAL_ZIDSHARE",
            "ZJOURNALENTRY.ZJOURNALIDLOCAL as ZJOURNAL_IDLOCAL",
            "ZJOURNALENTRY.ZLATITUDE as ZTRIPJOURNALENTRY_ZLATITUDE",
            "ZJOURNALENTRY.ZLONGITUDE as ZTRIPJOURNALENTRY_ZLONGITUDE",
            "ZJOURNALENTRY.ZSHAREDAT as ZTRIPJOURNALENTRY_ZSHAREDAT",
            "ZJOURNALENTRY.ZUPDATEDAT as ZTRIPJOURNALENTRY_ZUPDATEDAT",
            "ZJOURNALENTRY.ZPOIIDLOCAL as ZTRIPJOURNALENTRY_ZPOIIDLOCAL",
            "ZJOURNALENTRY.ZSUBJECTIDMTRIP as ZTRIPJOURNALENTRY_ZSUBJECTIDMTRIP",
            "ZJOURNALENTRY.ZIDLOCAL as _id",
            "ZJOURNALENTRY.ZPOIIDSHARE as ZTRIPJOURNALENTRY_ZPOIIDSHARE",
            "ZJOURNALENTRY.ZDATE as ZTRIPJOURNALENTRY_ZDATE",
            "ZJOURNALENTRY.ZTIME as ZTRIPJOURNALENTRY_ZTIME",
            "ZPOI.Z_PK as ZPOI_PK",
             "  coalesce(zsubject.zsymbol,  CASE WHEN ZJOURNALENTRY.ZTYPE = 'picture' THEN '!' else  'Y' end  )   as ZTRIPJOURNALENTRY_ZSBJSMB",
            "zsubject.zcolor as ZTRIPJOURNALENTRY_ZSBJMC"
   };

    /**
     * Subject-aware POI list: it adds subjectTranslationColumn, so SUBJECTTRANSLATION must be
     * joined. The category label comes from CategoryQueries.categoryNameColumn in the model
     * package rather than this class's categoryNameColumn, so edits to the local builder do not
     * reach this array.
     */
    public final static String[] poiColumnsWithSubject = new String[]{
            "distinct (ZPOI.Z_PK) as _id",
            "ZPOI.ZIDMTRIP as ZA_ZIDMTRIP",
            "ZPOI.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
            "ZPOI.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
            "ZPOI.ZLATITUDE as ZA_ZLATITUDE",
            "ZPOI.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZPOI.ZRATING as ZA_ZRATING",
            "ZPOI.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK",
            poiNameColumn(),
            "ZSUBJECT.ZIDMTRIP as ZSUBJECT_ZIDMTRIP",
            SqlJoins.pictureFilenameColumns()+ " as ZA_ZPICTURE",
            "ZPOI.ZCITYAREA as ZA_ZCITYAREA",
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
            CategoryQueries.categoryNameColumn(),
            coalesceColumn("CITYAREATRANSLATION.zname","CITYAREA.ZNAME")+
                    " as ZCITYAREA_ZNAME" ,
            "ZPOI.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
            "ZPOI.ZPRICERANGE as ZA_ZPRICERANGE",
            "ZPOI.ZFAVORITE as ZA_ZFAVORITE",
            "ZSUBJECT.ZIDMTRIP as ZSUBJECT_ZIDMTRIP",
            "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED",
            "ZPOIVISIT.ZTRIP as ZPOIVISIT_ZTRIP",
            "ZPOI.ZFEATURED as ZA_ZFEATURED",
            "ZSUBJECT.ZSYMBOL as ZSYMBOL",
            "ZSUBJECTCONFITEM.ZSHOW_PICTURE as ZSHOW_PICTURE",
            "ZSUBJECT.ZTYPE as ZTYPE",
            " PICTUREMTRIP.zidmtrip as ZA_ZPICTURE_IDMTRIP",
            subjectTranslationColumn()

    };
    /**
     * Unaliased columns for picture search; zpicture, ZPOI and ZSUBJECT must all be in the FROM
     * part.
     */
    public static final String[] pictureSearchColumns = new String[]{


            "zpicture.zimagefilename",
            "ZPOI.ZHOMEPAGE",
            "ZPOI.zname",
            "zpicture.zidmtrip",
            "ZPOI.zidmtrip",
            "ZSUBJECT.ZNAME"
    };

}
