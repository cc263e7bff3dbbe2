package com.velbevik.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.GeoUtils;
import org.mapsforge.a.a.a_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Domain model for a point of interest (POI).
 */
public class Poi extends a_2 {
    public String name;
    public int dbId;
    public int poiId;
    public int cityAreaId;
    public int subjectId;
    public String picture;
    public String label;
    public String code;
    public int pictureId;
    /**
     * Immutable pair of a flag and a date.
     */
    public static final class DatedFlag {
        final boolean flag;
        final Date date;
        public DatedFlag( boolean flag, Date date ) {
            this.flag = flag;
            this.date = date;
        }
    }


    /**
     * Queries up to four coupon POIs related to the given POI, most popular first.
     * Coupons whose operation hours ended before today are skipped, as are POIs
     * carrying one of the excluded tags.
     * <p>
     * Never closes the cursor; the caller owns it.
     *
     * @param dbHelper open database handle
     * @param poiId    the POI whose coupons are requested; {@code <= 0}
     *                 short-circuits to {@code null}
     * @return cursor of coupon rows, or {@code null} if {@code poiId <= 0}
     *         or on error
     */
    public static Cursor queryCouponsForPoi(
            BaseDao dbHelper,
            int poiId )
    {
        // precondition: a valid POI is required to filter coupon results
        if ( poiId <= 0 )
            return null;

        // Everything below, query building included, sits inside the try, so a failure in any
        // SqlJoins helper also ends in null.
        try
        {
            // The current time is read once. Only its day is used, through startOfDayDate.
            Date today = Calendar.getInstance().getTime();

            StringBuilder joins = new StringBuilder();
            joins.append( " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject" )
                    .append( " left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf" )
                    .append( " left join ZCITY CITY on zguide.zidmtrip=CITY.zguide " )
                    .append( " left join zpoi on zpoi.zcity=city.zidmtrip " )
                    .append( " LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=ZPOI.zidmtrip" )
                    .append( " left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY " )
                    .append(" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 ")
                    .append(" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE ")
                    .append(" or ")
                    .append(" ZLANGUAGECONFITEM.ZLANGUAGE is null ")
                    .append(" and ")
                    .append(" LANGUAGEDEFAULT.ZIDMTRIP = ")
                    .append(" ( ")
                    .append(" select ZLANGUAGECONFITEM.ZLANGUAGE ")
                    .append(" from ZLANGUAGECONFITEM ")
                    .append(" where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 ")
                    .append(" and ZLANGUAGECONFITEM.ZLANGUAGECONF= ")
                    .append(" ( ")
                    .append(" select ZGUIDE.ZLANGUAGECONF ")
                    .append(" from zguide ")
                    .append(" where ")
                    .append(" zguide.zguidetype = 'app' ")
                    .append(" limit 1 ")
                    .append(" ) ")
                    .append(" limit 1 ")
                    .append(" ) ")
                    .append(" left join ZLANGUAGE LANGUAGE on case when")
                    .append(" ( ")
                    .append(" SELECT ul.ZUSERLANGUAGE FROM zlanguage ul ")
                    .append(" WHERE ")
                    .append(" ul.ZUSERLANGUAGE = 1 ")
                    .append(" AND ul. zcode == ")
                    .append(" ( ")
                    .append(" SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM ")
                    .append(" LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE ")
                    .append(" WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ")
                    .append(" ) ")
                    .append(" LIMIT 1 ")
                    .append(" ) ")
                    .append("==1 ")
                    .append("then LANGUAGE.ZUSERLANGUAGE =1 ")
                    .append(" else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end ")
                    .append( SqlJoins.leftJoinCategoryTranslation( "ZPOI.ZCATEGORY" ) )
                    .append( SqlJoins.leftJoinCityArea( "ZPOI.ZCITYAREA" ) )
                    .append( " LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk" )
                    .append( " LEFT JOIN ZOPERATIONHOURS ON ZOPERATIONHOURS.ZPOI=ZPOI.zidmtrip " )
                    .append( SqlJoins.leftJoinPoiTranslation( "zpoi.zidmtrip" ) )
                    .append( " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip" )
                    .append( " left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL" )
                    .append( " left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE " )
                    .append( SqlJoins.leftJoinSubjectTranslation( "zpoi.zsubject" ) )
                    .append( " LEFT JOIN zmodeltag ON ( CASE WHEN zmodeltag.ZMODELIDSHARE>0 THEN " )
                    .append( " zmodeltag.ZMODELIDSHARE=zpoi.zidshare ELSE zmodeltag.zmodelid=zpoi.zidmtrip END )" )
                    .append( " AND zmodeltag.zmodeltype='poi'" );

            // Filters run in this order: coupon subject, relation to poiId, operation hours, then
            // the tag exclusion. GROUP BY ZPOI.z_pk collapses the extra rows that the one-to-many
            // joins (relations, visits, operation hours, tags, pictures) produce for one POI.
            // LIMIT 4 then counts distinct POIs, not joined rows.
            StringBuilder query = new StringBuilder();
            query.append( " SELECT " ).append( PoiQueryColumns.joinColumns( PoiQueryColumns.poiColumnsWithSubject ) )
                    .append( " FROM zsubject " )
                    .append( joins )
                    .append( " WHERE  zsubject.ztype='coupon' AND zpoi.zsubject=zsubject.zidmtrip" )
                    .append( " AND ZPOIRELATION.ztopoi =" ).append( poiId )
                    .append( " AND (ZOPERATIONHOURS.zendDate >=" ).append( CommonUtils.startOfDayDate( today ).getTime() )
                    .append( " OR ZOPERATIONHOURS.zendDate is null)" )
                    .append( " AND ZPOI.zidmtrip not in ( select POIMTRIP.zidmtrip FROM zmodeltag left join zpoi POIMTRIP on zmodeltag.zmodelid=POIMTRIP.zidmtrip and zmodeltag.zmodeltype='poi' " )
                    .append( " WHERE  POIMTRIP.zcity=city.zidmtrip " )
                    .append( " AND ( zmodeltag.ztag= " )
                    .append( " ( SELECT CASE WHEN zancillary.zidmtrip=4 THEN '69' WHEN zancillary.zidmtrip=55 THEN 352 ELSE -1 END " )
                    .append( " FROM zancillary WHERE  (zancillary.zidmtrip=4 OR zancillary.zidmtrip=55 )  AND zancillary.zisactive=1 " )
                    .append( " LIMIT 1 )  OR zmodeltag.ztag=202) )" )
                    .append( " GROUP BY ZPOI.z_pk order by ZPOI.zpopularityrank desc LIMIT 4" );

            // poiId is an int appended into the SQL, so no selection arguments are needed. The
            // returned cursor belongs to the caller.
            return dbHelper.rawQuery( query.toString(), ( String[] ) null );
        } catch ( Throwable thrown )
        {
            // Any Throwable, including errors raised while building the query, is logged and
            // turned into a null result.
            AppUtils.logThrowable( thrown, false );
            return null;
        }
    }

    /**
     * Returns up to 4 POIs of active tours in the selected guide that are related
     * to the given POI and lie in the given city, most popular first.  Only POIs
     * with a non-empty HTML description are returned, and POIs carrying one of
     * the excluded tags are skipped.
     * <p>
     * Each returned POI carries {@code poiId}, {@code name}, {@code picture}
     * and {@code subjectId}.  Errors are logged and the rows read so far are
     * returned; the cursor is always closed.
     *
     * @param dbHelper open database handle
     * @param poiId    the POI id whose related tour POIs are requested
     * @param cityId   city id the POIs must belong to
     * @return list of related POIs (may be empty, never null)
     */
    public static ArrayList<Poi> queryTourPois(
            BaseDao dbHelper,
            int poiId,
            int cityId )
    {
        ArrayList<Poi> results = new ArrayList<>();

        // The cursor is declared outside the try so that finally can close it on every path.
        Cursor cursor = null;
        try
        {
            StringBuilder query = new StringBuilder();
            // The loop below reads the POI id at index 3 and the subject at index 4. The select
            // list must keep zidmtrip and zsubject after the id, picture and name columns, or
            // those reads shift. The picture is aliased ZA_ZPICTURE because it is read by that
            // name.
            query.append( " SELECT distinct (ZPOI.Z_PK) AS " ).append( BaseColumns._ID )
                    .append( ", " ).append( SqlJoins.pictureFilenameColumns() ).append( " AS " ).append( "ZA_ZPICTURE" ).append( "," )
                    .append( PoiQueryColumns.poiNameColumn() ).append( ",zpoi.zidmtrip ,zpoi.zsubject" )
                    .append( " FROM zsubject " )
                    .append( " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject" )
                    .append( " left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf" )
                    .append( " left join zpoi on zpoi.zcity= " ).append( cityId )
                    .append( " LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=ZPOI.zidmtrip" )
                    .append( " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end " )
                    .append( SqlJoins.leftJoinPoiTranslation( "ZPOI.ZIDMTRIP" ) )
                    .append( " left join ZDESCRIPTION ZDESCRIPTION_POI on ZPOI.zidmtrip=ZDESCRIPTION_POI.ZPOI  and zdescription_POI.zlanguage=LANGUAGE.ZCODE" )
                    .append( " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip" )
                    .append( " left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL" )
                    .append( " left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE" )
                    .append( " WHERE " )
                    .append( " zguide.zisselected=1 " )
                    .append( " AND zsubject.zisactive=1 " )
                    .append( " AND zsubject.ztype='tour' AND zpoi.zsubject=zsubject.zidmtrip AND ifnull( ZDESCRIPTION_POI.ZTEXTHTML , '') != ''" )
                    .append( " AND ZPOIRELATION.ztopoi =" ).append( poiId )
                    .append( " AND ZPOI.zidmtrip not in( select POIMTRIP.zidmtrip FROM zmodeltag " )
                    .append( " left join zpoi POIMTRIP on zmodeltag.zmodelid=POIMTRIP.zidmtrip and zmodeltag.zmodeltype='poi' " )
                    .append( " WHERE  POIMTRIP.zcity=" ).append( cityId ).append( " and POIMTRIP.zisactive=1 " )
                    .append( " AND (zmodeltag.ztag= " )
                    .append( " ( SELECT CASE WHEN zancillary.zidmtrip=4 THEN '69' WHEN zancillary.zidmtrip=55 THEN 352 ELSE -1 END " )
                    .append( " FROM zancillary WHERE  (zancillary.zidmtrip=4 OR zancillary.zidmtrip=55 )  AND zancillary.zisactive=1 LIMIT 1 )" )
                    .append( "  OR zmodeltag.ztag=202) ) " )
                    .append( " GROUP BY ZPOI.z_pk order by ZPOI.zpopularityrank desc LIMIT 4" );

            // cityId and poiId are written into the text as ints. The zpoi join is bound to the
            // city directly, not through the guide.
            cursor = dbHelper.rawQuery( query.toString(), ( String[] ) null );

            // A null cursor skips the loop and yields an empty list, not null.
            while ( cursor != null && cursor.moveToNext() )
            {
                // Column 0 is the _ID alias of ZPOI.Z_PK.
                Poi row = new Poi( cursor.getInt( 0 ) );

                // The name column is looked up by its ZA_ZNAME alias, which must match what
                // poiNameColumn produces.
                row.name = cursor.getString( cursor.getColumnIndex( "ZA_ZNAME" ) );
                row.picture = cursor.getString( cursor.getColumnIndex( "ZA_ZPICTURE" ) );
                row.poiId = cursor.getInt( 3 );
                row.subjectId = cursor.getInt( 4 );

                results.add( row );
            }
        } catch ( Throwable thrown )
        {
            // Rows added before the failure stay in results and are returned.
            AppUtils.logThrowable(  thrown , false );
        } finally
        {
            // Closing happens on every path, so the caller never receives a cursor from this
            // method.
            AppUtils.closeCursor( cursor );
        }

        // The list is never null. It holds at most 4 POIs because of the LIMIT.
        return results;
    }

    /**
     * Marks a POI as not-favorite by setting {@code zfavorite = 0}.
     *
     * @param dbHelper open database handle
     * @param poiId    the POI whose favorite flag is cleared; {@code <= 0}
     *                 returns {@code false} without touching the database
     * @return {@code true} if at least one row was updated
     */
    public static boolean unsetFavorite(
            BaseDao dbHelper,
            int poiId )
    {
        // Delegates with false, so the same poiId <= 0 guard and error handling apply.
        return setFavorite( dbHelper, false, poiId );
    }

    /**
     * Sets the favorite flag on a POI row.
     * <p>
     * Updates column {@code zfavorite} (0 or 1) of {@code ZPOI}.  Exceptions are
     * logged; returns {@code false} on any error.
     *
     * @param dbHelper open database handle
     * @param favorite new desired favorite state
     * @param poiId    the POI id to update; {@code <= 0} returns {@code false}
     *                 without touching the database
     * @return {@code true} if at least one row was updated
     */
    public static boolean setFavorite(
            BaseDao dbHelper,
            boolean favorite,
            int poiId )
    {
        boolean success = false;
        // A non-positive id cannot be a z_pk, so the database is not touched.
        if ( poiId <= 0 )
            return success;

        try
        {
            ContentValues values = new ContentValues();
            // The flag is stored as the integer 0 or 1, not as a boolean.
            values.put( "zfavorite", favorite ? 1 : 0 );
            // z_pk is the row key, so at most one row changes. An id with no row gives 0 and a
            // false result.
            int rows = dbHelper.update( "ZPOI", "z_pk=" + String.valueOf( poiId ), values );
            if ( rows > 0 )
                success = true;
        } catch ( Throwable thrown )
        {
            // Update failures are logged only. success stays false.
            AppUtils.logThrowable( thrown ,false);
        }

        return success;
    }

    /**
     * Queries the POIs around the previous and the next stop of the current
     * day of the main trip.
     */
    public static Cursor queryPoisNearby(
            BaseDao db,
            String category,
            String tag,
            boolean onlyFavorite,
            a_2 around,
            boolean onlyPoiOfferings )
    {
        // This is the last visit of an earlier period of the current day, with "<" and descending
        // order. If either edge is null, queryPoisInBounds returns null without querying.
        final a_2 northwest = findTripEdgeLocation( db, true );
        // This is the first visit of a later period of the current day, with ">" and ascending
        // order.
        final a_2 southeast = findTripEdgeLocation( db, false );
        return queryPoisInBounds( db, category, northwest, southeast, tag, onlyFavorite, around );
    }

    /**
     * Queries the selected, active, visible POIs that are not used in the trip
     * and lie within 500 m of either of two points.
     *
     * @param db        open database handle
     * @param tag       optional filter text; empty or {@code null} applies no filter
     * @param northwest first point
     * @param southeast second point
     * @param tag2      value passed to the sort clause
     * @param onlyFav   flag passed to the sort clause
     * @param around    point passed to the sort clause
     * @return cursor of matching POI rows; {@code null} when a point is missing
     *         or on error
     */
    private static Cursor queryPoisInBounds(
            BaseDao db,
            String tag,
            a_2 northwest,
            a_2 southeast,
            String tag2,
            boolean onlyFav,
            a_2 around )
    {
        // The cursor stays null when a point is missing or when the query throws.
        Cursor cursor = null;

        // both corners are required to build the bounding-box clause
        if ( northwest == null || southeast == null )
            return cursor;

        try
        {
            // Each point gets its own box of 500.0 around it. The selection ORs the two boxes, so
            // a POI near either point matches. The area between the points is not covered.
            BoundingBox innerBounds = GeoUtils.toBounds( northwest, 500.0 );
            BoundingBox outerBounds = GeoUtils.toBounds( southeast, 500.0 );

            // The sort clause and the ZA_ZUSEDINTRIP test in the selection rely on the aliases
            // these columns define.
            String[] columns = PoiQueryColumns.poiUsageColumns;

            StringBuilder joins = new StringBuilder();
            joins.append( " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject " )
                    .append( " left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf " )
                    .append( " left join ZCITY CITY on zguide.zidmtrip=CITY.zguide " )
                    .append( " left join zpoi on zpoi.zcity=city.zidmtrip " )
                    .append( " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " )
                    .append( " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE " )
                    .append( " or " )
                    .append( " ZLANGUAGECONFITEM.ZLANGUAGE is null " )
                    .append( " and " )
                    .append( " LANGUAGEDEFAULT.ZIDMTRIP = " )
                    .append( " ( " )
                    .append( " select ZLANGUAGECONFITEM.ZLANGUAGE " )
                    .append( " from ZLANGUAGECONFITEM " )
                    .append( " where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " )
                    .append( " and ZLANGUAGECONFITEM.ZLANGUAGECONF= " )
                    .append( " ( " )
                    .append( " select ZGUIDE.ZLANGUAGECONF " )
                    .append( " from zguide " )
                    .append( " where " )
                    .append( " zguide.zguidetype = 'app' " )
                    .append( " limit 1 " )
                    .append( " ) " )
                    .append( " limit 1 " )
                    .append( " ) " )
                    .append( " left join ZLANGUAGE LANGUAGE on case when " )
                    .append( " ( " )
                    .append( " SELECT ul.ZUSERLANGUAGE FROM zlanguage ul " )
                    .append( " WHERE " )
                    .append( " ul.ZUSERLANGUAGE = 1 " )
                    .append( " AND ul. zcode == " )
                    .append( " ( " )
                    .append( " SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM " )
                    .append( " LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE " )
                    .append( " WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode " )
                    .append( " ) " )
                    .append( " LIMIT 1 " )
                    .append( " ) " )
                    .append( "==1 " )
                    .append( "then LANGUAGE.ZUSERLANGUAGE =1 " )
                    .append( " else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end " )
                    .append( SqlJoins.leftJoinPoiTranslation( "ZPOI.ZIDMTRIP" ) )
                    .append( " left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY " )
                    .append( SqlJoins.leftJoinCategoryTranslation( "ZPOI.ZCATEGORY" ) )
                    .append( SqlJoins.leftJoinCityArea( "ZPOI.ZCITYAREA" ) )
                    .append( " LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk " )
                    .append( " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip " )
                    .append( " left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL " )
                    .append( " left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE " )
                    .append( " LEFT JOIN ztrip ON ztrip.zismain=1 " )
                    .append( " LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip  and case when ZPOI.zidmtrip>0  then ZPOI.zidmtrip=ZVISIT.ZPOI else case when ZPOI.zidshare>0  then ZPOI.zidshare=ZVISIT.zpoiidshare else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end " );

            // This box comes from the first point. clause2 below is built the same way from the
            // second point.
            StringBuilder clause1 = new StringBuilder();
            clause1.append( " (" ).append( "ZPOI.ZLATITUDE" )
                    .append( " BETWEEN " ).append( innerBounds.minLatitude )
                    .append( " AND " ).append( innerBounds.maxLatitude )
                    .append( " AND " ).append( "ZPOI.zlongitude" )
                    .append( " BETWEEN " ).append( innerBounds.minLongitude )
                    .append( " AND " ).append( innerBounds.maxLongitude )
                    .append( ")" );

            StringBuilder clause2 = new StringBuilder();
            clause2.append( "  ( " ).append( "ZPOI.ZLATITUDE" )
                    .append( " BETWEEN " ).append( outerBounds.minLatitude )
                    .append( " AND " ).append( outerBounds.maxLatitude )
                    .append( " AND " ).append( "ZPOI.zlongitude" )
                    .append( " BETWEEN " ).append( outerBounds.minLongitude )
                    .append( " AND " ).append( outerBounds.maxLongitude )
                    .append( ")" );

            // Every value is written straight into the SQL text, which is why queryGrouped gets an
            // empty argument array. The tag filter clause is added only when tag is non-empty;
            // null or "" adds no filter.
            StringBuilder selection = new StringBuilder();
            selection.append( " zguide.zisselected=1 " )
                    .append( " AND zpoi.zsubject=zsubject.zidmtrip " )
                    .append( " AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 " )
                    .append( " AND  ZA_ZUSEDINTRIP" )
                    .append( "!=1 " )
                    .append( CategoryLookup.noFilterClause( true ) )
                    .append( CommonUtils.isEmpty( tag ) ? "" : " AND " + SqlJoins.filterClause( tag ) )
                    .append( " and " ).append( "zcategory" ).append( "." )
                    .append( "ZISSELECTED" ).append( "=1 " )
                    .append( " " )
                    .append( " AND ( " ).append( clause1.toString() )
                    .append( " OR " ).append( clause2.toString() )
                    .append( " ) " )
                    .append( PoiQueryColumns.buildSortClause( tag2, around, onlyFav, db.appContext.getString( 2131821167 ) ) );

            // The zsubject table is the root of the join chain, so every POI is reached through
            // its subject, guide and city.
            cursor = db.queryGrouped( "zsubject", joins.toString(), columns, selection.toString(), new String[ 0 ], null );
        } catch ( Throwable thrown )
        {
            // The error is logged and a null cursor is returned.
            AppUtils.logThrowable( thrown ,false);
        }

        return cursor;
    }

    /**
     * Finds the location of a visit of the current day of the main trip, next to
     * the current period.
     * <ul>
     *   <li>{@code northwest = true}: the last visit of an earlier period.</li>
     *   <li>{@code northwest = false}: the first visit of a later period.</li>
     * </ul>
     * Exceptions are logged; {@code null} is returned when there is no such
     * visit or on error.
     *
     * @param dbHelper  open database handle
     * @param northwest {@code true} for an earlier period, {@code false} for a later one
     * @return the visit's coordinate, or {@code null}
     */
    public static a_2 findTripEdgeLocation(
            BaseDao dbHelper,
            boolean northwest )
    {
        // This stays null unless a row with coordinates is read.
        a_2 extremity = null;
        Cursor cursor = null;

        StringBuilder query = new StringBuilder();
        // The northwest flag changes two parts of the query: the position comparison ("<" or ">")
        // and the sort direction ("desc" or "asc"). The LIMIT 1 row is then the visit next to the
        // current period on that side. A visit whose POI is matched by shared or local id still
        // resolves through the CASE join.
        query.append( "SELECT " )
                .append( "  ZPOI.zlatitude, " )
                .append( "       " )
                .append( "ZPOI.zlongitude " )
                .append( "  FROM ztrip " )
                .append( "       " )
                .append( "LEFT JOIN " )
                .append( "       " )
                .append( "ZVISIT ON ztrip.z_pk = zvisit.ztrip " )
                .append( "      LEFT JOIN " )
                .append( "      ZPERIODTYPE ON ZPERIODTYPE.zidmtrip = zvisit.ZPERIODTYPE " )
                .append( "      LEFT JOIN " )
                .append( "      ZPERIODTYPECONFITEM ON ZPERIODTYPECONFITEM.ZPERIODTYPE = ZPERIODTYPE.zidmtrip " )
                .append( "      LEFT JOIN " )
                .append( "      ZPOI ON CASE WHEN ZVISIT.ZPOI > 0 " )
                .append( "                   THEN ZPOI.zidmtrip = ZVISIT.ZPOI " )
                .append( "                   ELSE CASE WHEN ZVISIT.zpoiidshare > 0 " )
                .append( "                             THEN ZPOI.zidshare = ZVISIT.zpoiidshare " )
                .append( "                             ELSE ZPOI.zidlocal = ZVISIT.zpoiidlocal " )
                .append( "                        END " )
                .append( " END " )
                .append( "      LEFT JOIN " )
                .append( "      zcity city ON city.zidmtrip = zpoi.zcity  " )
                .append( "       " )
                .append( "LEFT JOIN " )
                .append( "      zguide ON city.zguide > 0 AND " )
                .append( "                  city.zguide = zguide.zidmtrip OR " )
                .append( "                  ( (city.zguide IS NULL OR " )
                .append( "                     city.zguide < 1) AND " )
                .append( "                    zguide.zguidetype = 'app') " )
                .append( "  WHERE ztrip.zismain = 1 AND ztrip.zcurrentdaynumber=zvisit.zdaynumber and  " )
                .append( "       " )
                .append( "ZTRIP.ZISTEMPLATE!= 1 AND  " )
                .append( "       " )
                .append( "zguide.ZPERIODTYPECONF = ZPERIODTYPECONFITEM.ZPERIODTYPECONF  AND" )
                .append( " ZPERIODTYPECONFITEM.zposition " ).append( northwest ? "<" : ">" ).append( "( " )
                .append( "                                           SELECT ZPERIODTYPECONFITEM.zposition " )
                .append( "                                             FROM ZPERIODTYPECONFITEM " )
                .append( "                                            WHERE ZPERIODTYPECONFITEM.ZPERIODTYPE  = ztrip.ZCURRENTPERIOD " )
                .append( "                                            LIMIT 1 " )
                .append( "                                       ) " )
                .append( " ORDER BY ZPERIODTYPECONFITEM.zposition,zvisit.zorderinperiod "  )
                .append( northwest ? "desc" : "asc" )
                .append( " limit 1   " );

        // The query text is built outside the try. Only the database access is guarded, and only
        // Exception is caught here, unlike the Throwable handlers above.
        try
        {
            cursor = dbHelper.rawQuery( query.toString(), ( String[] ) null );
            // LIMIT 1 gives at most one row. When there is no row, or the cursor is null,
            // extremity stays null and callers treat that as "no edge".
            if ( cursor != null && cursor.moveToFirst() )
            {
                double deltaLatitude = cursor.getDouble( 0 );
                double deltaLongitude = cursor.getDouble( 1 );
                // Column 0 is latitude and column 1 is longitude. They are passed in that order.
                extremity = new a_2(deltaLatitude  , deltaLongitude   );
            }
        } catch ( Exception thrown )
        {
            AppUtils.logThrowable(  thrown , false );
        } finally
        {
            // This runs on success, on exception and on an empty result, so the cursor never
            // outlives this method.
            AppUtils.closeCursor( cursor );
        }
        return extremity;
    }

}
