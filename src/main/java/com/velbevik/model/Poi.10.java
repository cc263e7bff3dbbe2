package com.velbevik.model;

import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;

import org.mapsforge.a.a.a_2;

import java.util.ArrayList;
import java.util.Date;

public class Poi extends a_2 {

    public static final class DatedFlag {
        final boolean flag;
        final Date date;

        public DatedFlag(boolean flag, Date date) {
            this.flag = flag;
            this.date = date;
        }
    }


    public String name;
    public String label;

    public double duration;
    public int categoryId;
    public int subjectId;
    public int mainColor;
    public String description;
    public String picture;
    public String symbol;
    public String categoryName;
    public String code;
    public String email;
    public String reservationCode;
    public String roomType;
    public String comments;
    public boolean usedInTrip;
    public int _id;
    public int poiId;
    public int bookingId;
    public int priceRange;
    public int numberOfVotes;
    public int shareId1;
    public String street, houseNumber, address;
    public String phone;
    public String category;
    public int cityAreaId;
    public String localId;

    /**
     * Defaults to 1.0 until fromCursor overwrites it with the stored rating.
     */
    public float rating2 = 1.0F;

    public static ArrayList<Poi> loadPoisByCategories(ArrayList<Integer> categories,BaseDao dao) {
        ArrayList<Poi> pois = new ArrayList<Poi>();
        Cursor c = null;
        try {
            // In every loader the WHERE text is concatenated, so the category ids, and the vote
            // bounds in the other loaders, go into the SQL as printed numbers, and the bind
            // argument array stays empty.
            String whereClause = " zguide.zisselected=1 " + " AND ZPOI.ZISACTIVE=1 " + " AND ifnull(zpoi.ZHIDDEN,0) !=1 " + " AND ";
            String categoryWhere = "";

            for (int categoryId : categories) {
                categoryWhere = categoryWhere + "ZCATEGORY.zidmtrip =" + categoryId +" OR ";
            }
            // Unlike the other loaders, an empty category list keeps the clause ending in " AND "
            // with no category filter, so every category is loaded; the list must not be null,
            // since the loop reads it first.
            if(categories.size() > 0){
                whereClause = " zguide.zisselected=1 " + " AND ZPOI.ZISACTIVE=1 " + " AND ifnull(zpoi.ZHIDDEN,0) !=1 "
                        + " AND "+" ( "+categoryWhere.substring(0, categoryWhere.lastIndexOf(" OR "))+" ) AND ";
            }
            String tablePart = " left join zcity city on city.zguide=zguide.zidmtrip " + " left join zpoi on zpoi.zcity=city.zidmtrip "
                    + " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
                    + " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
                    + " or  ZLANGUAGECONFITEM.ZLANGUAGE is null "
                    + " and  LANGUAGEDEFAULT.ZIDMTRIP = ( "
                    + " select ZLANGUAGECONFITEM.ZLANGUAGE "
                    + " from ZLANGUAGECONFITEM "
                    + " where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
                    + " and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF "
                    + " from zguide "
                    + " where  zguide.zguidetype = 'app' "
                    + " limit 1 "
                    + " ) "
                    + " limit 1 ) "
                    + " left join ZLANGUAGE LANGUAGE on case when "
                    + " ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE "
                    + " ul.ZUSERLANGUAGE = 1 "
                    + " AND ul. zcode == ( "
                    + " SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM "
                    + " LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
                    + " WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1 "
                    + " ) ==1 "
                    + " then LANGUAGE.ZUSERLANGUAGE =1 "
                    + " else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                    + " left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "

                    //Multilanguage support
                    + SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY") + " left join ztrip on ztrip.zismain=1 " +

                    " LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip " + " and case when ZPOI.zidmtrip>0 "
                    + " then ZPOI.zidmtrip=ZVISIT.ZPOI " + " else case when ZPOI.zidshare>0 "
                    + " then ZPOI.zidshare=ZVISIT.zpoiidshare " + " else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end ";

            String selectionPart = whereClause +
                    " zvisit.z_pk is null " + " AND (ZA_ZFAVORITE <> 1 OR ZA_ZFAVORITE IS NULL) "
                    + " AND (ZPOI.zmanuallydeletedfromtrip=0 " + " OR ZPOI.zmanuallydeletedfromtrip is Null) "
                    + " AND ZA_ZRATING >= 3";

            String orderPart = " ZPOI.ZPOPULARITYRANK DESC";

            c = dao.queryGrouped("zguide", tablePart, PoiQueryColumns.POI_FAVORITE_COLUMNS, selectionPart, new String[]{}, orderPart);
            // If the query gives a null cursor, the result is an empty list; no exception is
            // raised.
            while (c != null && c.moveToNext()) {
                Poi poi = Poi.fromCursor2(c);
                pois.add(poi);
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return pois;
    }

    /**
     * Same filters as loadRatedPois, but it uses the two exclusive vote ranges below and orders by
     * popularity rank.
     */
    public static ArrayList<Poi> loadPopularPois(ArrayList<Integer> categories,double lastVote, double v2, double v3,BaseDao dao) {
        ArrayList<Poi> pois = new ArrayList<Poi>();
        Cursor c = null;
        try {
            String whereClause = " zguide.zisselected=1 " + " AND ZPOI.ZISACTIVE=1 " + " AND ifnull(zpoi.ZHIDDEN,0) !=1 " + " AND ( ";

            for (int categoryId : categories) {
                whereClause = whereClause + " ZCATEGORY.zidmtrip = " + categoryId +" OR ";
            }
            // Strips only the last " OR " so the category terms join as a1 OR a2 OR a3; for
            // categories [4, 7] the clause ends "zidmtrip = 4 OR  ZCATEGORY.zidmtrip = 7".
            if(categories.size() > 0){
                whereClause = whereClause.substring(0, whereClause.lastIndexOf(" OR "));
            }

            String tablePart = " left join zcity city on city.zguide=zguide.zidmtrip " + " left join zpoi on zpoi.zcity=city.zidmtrip "
                    + " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
                    + " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
                    + " or  ZLANGUAGECONFITEM.ZLANGUAGE is null "
                    + " and  LANGUAGEDEFAULT.ZIDMTRIP = ( "
                    + " select ZLANGUAGECONFITEM.ZLANGUAGE "
                    + " from ZLANGUAGECONFITEM "
                    + " where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
                    + " and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF "
                    + " from zguide "
                    + " where  zguide.zguidetype = 'app' "
                    + " limit 1 "
                    + " ) "
                    + " limit 1 ) "
                    + " left join ZLANGUAGE LANGUAGE on case when "
                    + " ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE "
                    + " ul.ZUSERLANGUAGE = 1 "
                    + " AND ul. zcode == ( "
                    + " SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM "
                    + " LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
                    + " WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1 "
                    + " ) ==1 "
                    + " then LANGUAGE.ZUSERLANGUAGE =1 "
                    + " else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                    + " left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY " + " left join ztrip on ztrip.zismain=1 " +

                    " LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip " + " and case when ZPOI.zidmtrip>0 "
                    + " then ZPOI.zidmtrip=ZVISIT.ZPOI " + " else case when ZPOI.zidshare>0 "
                    + " then ZPOI.zidshare=ZVISIT.zpoiidshare " + " else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end "
                    //Multilanguage support
                    + SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY");

            String selectionPart = whereClause +
                    ") AND zvisit.z_pk is null" + " AND (ZA_ZFAVORITE <> 1 OR ZA_ZFAVORITE IS NULL) "
                    + " AND (ZPOI.zmanuallydeletedfromtrip=0" + " OR ZPOI.zmanuallydeletedfromtrip is Null)"
                    + " AND ZA_ZRATING >= 3" + " AND ((ZA_ZNUMBEROFVOTES> " + lastVote + " AND ZA_ZNUMBEROFVOTES < " + v2
                    + ") OR ZA_ZNUMBEROFVOTES > " + v3 + ")";

            String orderPart = " ZPOI.ZPOPULARITYRANK DESC";

            c = dao.queryGrouped("zguide", tablePart, PoiQueryColumns.POI_FAVORITE_COLUMNS, selectionPart, new String[]{}, orderPart);
            while (c != null && c.moveToNext()) {
                Poi poi = Poi.fromCursor2(c);
                pois.add(poi);
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return pois;
    }

    /**
     * Loads POIs in the given categories whose vote count lies in [lastVote, v2] and whose rating
     * is at least 3, leaving out favorites, POIs deleted from the trip by hand, and POIs already
     * visited.
     */
    public static ArrayList<Poi> loadRatedPois(ArrayList<Integer> categories, double lastVote, double v2, BaseDao dao) {
        new EmptyHolder();
        ArrayList<Poi> pois = new ArrayList<Poi>();
        Cursor c = null;
        try {
            String whereClause = " zguide.zisselected=1 " + " AND ZPOI.ZISACTIVE=1 " + " AND ifnull(zpoi.ZHIDDEN,0) !=1 " + " AND ( ";

            for (int categoryId : categories) {
                whereClause = whereClause + " ZCATEGORY.zidmtrip = " + categoryId +" OR ";
            }
            if(categories.size() > 0){
                whereClause = whereClause.substring(0, whereClause.lastIndexOf(" OR "));
            }

            String tablePart = " left join zcity city on city.zguide=zguide.zidmtrip " +
                    " left join zpoi on zpoi.zcity=city.zidmtrip "
                    + " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
                    + " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
                    + " or  ZLANGUAGECONFITEM.ZLANGUAGE is null "
                    + " and  LANGUAGEDEFAULT.ZIDMTRIP = ( "
                    + " select ZLANGUAGECONFITEM.ZLANGUAGE "
                    + " from ZLANGUAGECONFITEM "
                    + " where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
                    + " and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF "
                    + " from zguide "
                    + " where  zguide.zguidetype = 'app' "
                    + " limit 1 "
                    + " ) "
                    + " limit 1 ) "
                    + " left join ZLANGUAGE LANGUAGE on case when "
                    + " ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE "
                    + " ul.ZUSERLANGUAGE = 1 "
                    + " AND ul. zcode == ( "
                    + " SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM "
                    + " LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
                    + " WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1 "
                    + " ) ==1 "
                    + " then LANGUAGE.ZUSERLANGUAGE =1 "
                    + " else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "

                    //Multilanguage support
                    + SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY") + " left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY " + " left join ztrip on ztrip.zismain=1 " +

                    " LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip " + " and case when ZPOI.zidmtrip>0 "
                    + " then ZPOI.zidmtrip=ZVISIT.ZPOI " + " else case when ZPOI.zidshare>0 "
                    + " then ZPOI.zidshare=ZVISIT.zpoiidshare " + " else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end ";

            String selectionPart = whereClause +
                    ") AND zvisit.z_pk is null" + " AND (ZA_ZFAVORITE <> 1 OR ZA_ZFAVORITE IS NULL) "
                    + " AND (ZPOI.zmanuallydeletedfromtrip=0" + " OR ZPOI.zmanuallydeletedfromtrip is Null)"
                    + " AND ZA_ZRATING >= 3" + " AND ZA_ZNUMBEROFVOTES>= " + lastVote + " AND ZA_ZNUMBEROFVOTES <= " + v2;

            String orderPart = " ZPOI.ZRATING DESC";

            c = dao.queryGrouped("zguide", tablePart, PoiQueryColumns.POI_FAVORITE_COLUMNS, selectionPart, new String[]{}, orderPart);
            while (c != null && c.moveToNext()) {
                Poi poi = Poi.fromCursor2(c);
                pois.add(poi);
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return pois;
    }

    /**
     * Maps one result row to a Poi. Every column named here must be present in the query's
     * projection, or getColumnIndex returns -1 and the getter fails.
     */
    public static Poi fromCursor(Cursor c) {
        Poi poi = new Poi(c.getInt(c.getColumnIndex("_id")));
        poi.setLatitude(c.getDouble(c.getColumnIndex("ZA_ZLATITUDE")));
        poi.setLongitude(c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE")));
        poi.duration = c.getDouble(c.getColumnIndex("ZA_ZDURATION"));
        poi.rating2 = c.getFloat(c.getColumnIndex("ZA_ZRATING"));
        poi.name = c.getString(c.getColumnIndex("ZA_ZNAME"));
        poi.picture = c.getString(c.getColumnIndex("ZA_ZPICTURE"));
        poi.categoryId = c.getInt(c.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP"));
        poi.subjectId = c.getInt(c.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
        poi.mainColor = AppUtils.parseColor(c.getString(c.getColumnIndex("ZA_MAINCOLOR")));
        poi.symbol = c.getString(c.getColumnIndex("ZSYMBOL"));
        poi.categoryName = c.getString(c.getColumnIndex("ZCATEGORY_ZNAME"));
        poi.usedInTrip = c.getInt(c.getColumnIndex("ZA_ZUSEDINTRIP")) == 1;
        poi.numberOfVotes = c.getInt(c.getColumnIndex("ZA_ZNUMBEROFVOTES"));
        poi.priceRange = c.getInt(c.getColumnIndex("ZA_ZPRICERANGE"));
        poi.email = c.getString(c.getColumnIndex("ZA_HAS_YELP"));
        poi.poiId = c.getInt(c.getColumnIndex("ZA_ZIDMTRIP"));
        poi.shareId1 = c.getInt(c.getColumnIndex("ZA_ZIDSHARE"));
        poi.localId = c.getString(c.getColumnIndex("ZA_ZIDLOCAL"));
        // The description has to be read after poiId, shareId1 and localId are set, because
        // loadDescription picks its source column from those ids.
        poi.loadDescription(c);

        return poi;
    }

    /**
     * Fills description from the first source that applies: the hotel text for a booking, the
     * visit comment for an activity, and otherwise the POI text chosen by whichever id is present.
     */
    private void loadDescription(Cursor c) {
        // The booking check must come first because it returns early; a visit with a booking never
        // looks at the visit comment or the POI description columns.
        if (bookingId > 0) {//this is a visit from a booking
            description = c.getString(c.getColumnIndex("DESCRIPTION_HOTEL"));
            return;
        }

        // The comment from the visit can be blank, in which case the POI description below is
        // still tried.
        if ("activity".equalsIgnoreCase(label)) {//this is visit details, take the description from the visit
            description = c.getString(c.getColumnIndex("visit_comment"));
        }

        // The lookup order matches the id precedence of the ZVISIT join: the server id wins when
        // above zero, then the share id, then the local id.
        if (CommonUtils.isBlank(description)) {
            //if description is still blank search in pois descriptions
            if (poiId > 0) {
                description = c.getString(c.getColumnIndex("ZDESCRIPTION_POI_ZTEXTHTML"));
            } else if (shareId1 > 0) {
                description = c.getString(c.getColumnIndex("ZDESCRIPTION_POISHARE_ZTEXTHTML"));
            } else if (!CommonUtils.isBlank(localId)) {
                description = c.getString(c.getColumnIndex("ZDESCRIPTION_POILOCAL_ZTEXTHTML"));
            }
        }
    }

    /**
     * Loads reservation, room, comment and address data for the POI whose z_pk is poiRef. It
     * returns null when there is no matching row or when the query fails.
     */
    public static Poi loadVisitDetails(int poiRef, boolean custom_version, BaseDao dao) {
        // Negative refs return null without touching the database; zero is still queried.
        if (poiRef < 0) {
            return null;
        }
        Cursor c = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ZVISIT.zreservation_code as ZVISIT_ZRESERVATION_CODE,")
                    .append("ZVISIT.ztype_of_room as ZVISIT_ZTYPE_OF_ROOM,")
                    .append("ZVISIT.ZCOMMENTS as ZVISIT_ZCOMMENTS, ")
                    .append("ZPOI.ZHOUSENO AS ZA_ZHOUSE_NUMBER , ")
                    .append("ZPOI.ZLATITUDE AS ZA_ZLATITUDE , ")
                    .append("ZPOI.ZLONGITUDE AS ZA_ZLONGITUDE , ")
                    .append("ZPOI.ZPHONE AS ZA_ZPHONE , ")
                    .append("ZPOI.ZSTREET AS ZA_ZSTREET , ")
                    .append(PoiQueryColumns.poiNameColumn())
                    .append(" , ZPOI.ZIDMTRIP AS ZA_ZIDMTRIP , ")
                    .append("ZPOI.ZIDSHARE AS ZA_ZIDSHARE").append(" FROM ZPOI")

                    .append(" left join ztrip on ztrip.zismain=1 ")
                    .append(" left join zguide on zguide.zisselected=1 ")
                    .append(" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
                            + " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
                            + " or  ZLANGUAGECONFITEM.ZLANGUAGE is null "
                            + " and  LANGUAGEDEFAULT.ZIDMTRIP = ( "
                            + " select ZLANGUAGECONFITEM.ZLANGUAGE "
                            + " from ZLANGUAGECONFITEM "
                            + " where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
                            + " and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF "
                            + " from zguide "
                            + " where  zguide.zguidetype = 'app' "
                            + " limit 1 "
                            + " ) "
                            + " limit 1 ) "
                            + " left join ZLANGUAGE LANGUAGE on case when "
                            + " ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE "
                            + " ul.ZUSERLANGUAGE = 1 "
                            + " AND ul. zcode == ( "
                            + " SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM "
                            + " LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
                            + " WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1 "
                            + " ) ==1 "
                            + " then LANGUAGE.ZUSERLANGUAGE =1 "
                            + " else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end ")
                    .append(" LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip ")
                    .append(" and case when ZPOI.zidmtrip>0 ")
                    .append(" then ZPOI.zidmtrip=ZVISIT.ZPOI ")
                    .append(" else case when ZPOI.zidshare>0 ")
                    .append(" then ZPOI.zidshare=ZVISIT.zpoiidshare ")
                    .append(" else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end ")
                    //Multilanguage support
                    .append(SqlJoins.leftJoinPoiTranslation("Zpoi.zidmtrip"))
                    .append(" WHERE ZPOI.z_pk="+ poiRef)
                    .append(custom_version ? " order by ZVISIT.ZDAYNUMBER asc LIMIT 1" : " AND ZVISIT.ZDAYNUMBER=ztrip.ZCURRENTDAYNUMBER ");

            c = dao.rawQuery(sql.toString(), null);
            // Only the first row is read, even when the POI matches several visits.
            if (c != null && c.moveToNext()) {
                Poi poi = new Poi(poiRef);
                // orEmpty is applied to the text fields so callers can join them without null
                // checks.
                poi.reservationCode = CommonUtils.orEmpty(c.getString(c.getColumnIndex("ZVISIT_ZRESERVATION_CODE")));
                poi.roomType = CommonUtils.orEmpty(c.getString(c.getColumnIndex("ZVISIT_ZTYPE_OF_ROOM")));
                poi.comments = CommonUtils.orEmpty(c.getString(c.getColumnIndex("ZVISIT_ZCOMMENTS")));
                poi.houseNumber =  CommonUtils.orEmpty(c.getString(c.getColumnIndex("ZA_ZHOUSE_NUMBER")));
                poi.street = CommonUtils.orEmpty(c.getString(c.getColumnIndex("ZA_ZSTREET")));
                poi.name = CommonUtils.orEmpty(c.getString(c.getColumnIndex("ZA_ZNAME")));
                poi.phone = CommonUtils.orEmpty(c.getString(c.getColumnIndex("ZA_ZPHONE")));
                // The address joins house number and street only when both are non-blank;
                // otherwise it is just the street, which orEmpty has already made non-null.
                if(!CommonUtils.isBlank(poi.houseNumber) && !CommonUtils.isBlank(poi.street)){
                    poi.address = poi.houseNumber + " " + poi.street ;
                }else {
                    poi.address = poi.street;
                }
                double lat = c.getDouble(c.getColumnIndex("ZA_ZLATITUDE"));
                double lon = c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE"));
                poi.setLatitude(lat);
                poi.setLongitude(lon);
                poi.poiId = c.getInt(c.getColumnIndex("ZA_ZIDMTRIP"));
                poi.shareId1 = c.getInt(c.getColumnIndex("ZA_ZIDSHARE"));
                return poi;
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return null;
    }
}
