/*
 * Loads the price categories and prices of one POI for the guide flagged zisselected=1 and exposes
 * each one as a name and price pair. Both static queries compute the same price expression. A
 * positive price on a booked POI (zbookingid>0) in one of two guide skus is multiplied by its city
 * currency's rate; any other price is returned as stored. loadPriceCategories turns each row with
 * a non-blank name into an object, while getMaxPrice reads only the top row. Both catch any
 * Throwable, log it and close their cursor, returning an empty list or -1 instead of failing.
 */
package com.velbevik.model;

import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.util.ArrayList;

/**
 * Instances are filled by loadPriceCategories, which sets the private fields directly; the getters
 * expose them read-only.
 */
public final class PriceCategory
{

    /**
     * The translated price category name in the chosen language, else the category's base name.
     */
    private String name;

    /**
     * Price after the optional currency conversion, or -1 when the database holds NULL.
     */
    private double price;

    /**
     * Returns categories in the query's sort order. The result is an empty list, never null, when
     * nothing matches or the query fails. A row matches only if the POI lies in a city of the
     * selected guide and the category is in that guide's price category configuration, because the
     * WHERE clause filters on columns of left-joined tables.
     */
    public static ArrayList<PriceCategory> loadPriceCategories(BaseDao dataProvider, int poi)
    {
        ArrayList<PriceCategory> arrayList = new ArrayList<PriceCategory>();

        Cursor cursor = null;
        try
        {
            // Example: a stored price of 10 with rate 2.5, on a booked POI in one of the two skus,
            // gives 25. The same price on an unbooked POI, or a price of 0, stays as stored.
            // Column 0 is the price and column 2 the display name; the loop reads them by index,
            // so the select order must stay fixed.
            cursor = dataProvider
                    .rawQuery(
                            " SELECT  "

                                    // booked pois of these guides are converted with the city's currency rate
                                    + "CASE WHEN " + " zpoipricecategory.zprice>0" + " AND "
                                    + "ZPOI.zbookingid>0"
                                    + " AND (zguide.zsku='budapest' OR zguide.zsku='prague')" + " THEN "
                                    + "zpoipricecategory.zprice*zcurrency.zrate" + " ELSE "
                                    + "zpoipricecategory.zprice END"

                                    + " ," + "zpoipricecategory.zidmtrip" + " , "

                                    + PoiQueryColumns.coalesceColumn("POIPRICETRANSLATION.ZNAME", "ZPRICECATEGORY.ZNAME")
                                    + ","

                                    + " zpoipricecategory.zpricecategory"
                                    + " , " + "zsubject.ztype"
                                    + " , "
                                    + "zcity.ZSKU"
                                    + "  FROM "
                                    + "zguide "

                                    + " left join ZPRICECATEGORYCONFITEM on ZPRICECATEGORYCONFITEM.ZPRICECATEGORYCONF =zguide.ZPRICECATEGORYCONF LEFT JOIN ZPRICECATEGORY ON ZPRICECATEGORY.ZIDMTRIP=ZPRICECATEGORYCONFITEM.ZPRICECATEGORY  "

                                    + " left join zpoipricecategory on zpoipricecategory.ZPRICECATEGORY =ZPRICECATEGORY.zidmtrip "

                                    + " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "

                                    + " LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip " +

                                    " LEFT JOIN zcurrency ON zcurrency.zidmtrip=zcity.zcurrency " +
                                    " LEFT JOIN ZPOI ON zpoi.zcity=zcity.zidmtrip " +
                                    " left join zsubject on ZPOI.zsubject=zsubject.zidmtrip "

                                    + SqlJoins.leftJoinCityTranslation("zpoi.zcity")

                                    // sort key: subject's default key, else the guide's default key
                                    + " LEFT JOIN ZSORTKEYCONFITEM SORTKEYCONFITEMDEFAULT ON SORTKEYCONFITEMDEFAULT.ZSORTKEYCONF=zguide.ZSORTKEYCONF  AND SORTKEYCONFITEMDEFAULT.ZDEFAULTKEY=1 "
                                    + " LEFT JOIN ZSORTKEYCONFITEM SUBJECTSORTKEYCONFITEM ON SUBJECTSORTKEYCONFITEM.ZSORTKEYCONF=zsubject.ZSORTKEYCONF  AND SUBJECTSORTKEYCONFITEM.ZDEFAULTKEY=1 "
                                    + " LEFT JOIN zsortkey ON CASE WHEN SUBJECTSORTKEYCONFITEM.ZIDMTRIP<1 OR ifnull( SUBJECTSORTKEYCONFITEM.ZIDMTRIP , '') = '' THEN zsortkey.zidmtrip=SORTKEYCONFITEMDEFAULT.ZSORTKEY ELSE zsortkey.zidmtrip=SUBJECTSORTKEYCONFITEM.ZSORTKEY end AND zsortkey.ZSORTKEY='price' "

                                    + " left join ZTRANSLATION POIPRICETRANSLATION on POIPRICETRANSLATION.ZMODELTYPE='price_category' and POIPRICETRANSLATION.zlanguage=LANGUAGE.ZCODE and zpoipricecategory.zpricecategory = POIPRICETRANSLATION.ZMODELID"

                                    + " WHERE zguide.zisselected=1 "
                                    + " and ZPOIpricecategory.ZPOI= " + poi
                                    + " AND ZPOI.zidmtrip=ZPOIpricecategory.ZPOI "

                                    + " order by  CASE WHEN ZPOI.zbookingid>0 OR ( CASE WHEN SUBJECTSORTKEYCONFITEM.zidmtrip>0 THEN SUBJECTSORTKEYCONFITEM.zascend ELSE SORTKEYCONFITEMDEFAULT.zascend end)>0 THEN zpoipricecategory.zprice "
                                    + " ELSE -zpoipricecategory.zprice "
                                    + " END ",
                            null);
            // Rows sort ascending by the raw stored price when the POI is booked or the effective
            // sort key item has zascend>0. The effective item is the subject's when its
            // zidmtrip>0, else the guide default. Otherwise ORDER BY -price makes the order
            // descending, so 5, 20, 12 become 20, 12, 5. Sorting uses the unconverted price.
            while (cursor != null && cursor.moveToNext())
            {
                String zname = cursor.getString(2);
                // Rows without a usable name are skipped, so the list can be shorter than the
                // cursor.
                if (!CommonUtils.isBlank(zname))
                {
                    PriceCategory childObj = new PriceCategory();

                    // getString is checked first to tell a NULL price apart from a stored zero; a
                    // NULL price is kept as -1.
                    if (cursor.getString(0) != null)
                    {
                        childObj.price = cursor.getDouble(0);
                    }
                    else
                    {
                        childObj.price = -1;
                    }
                    childObj.name = zname;
                    arrayList.add(childObj);
                }
            }
        }
        catch (Throwable e)
        {
            AppUtils.logThrowable(e, false);
        }
        finally
        {
            // Runs on every path, including after an exception, so the cursor never stays open.
            AppUtils.closeCursor(cursor);
        }
        return arrayList;
    }

    /**
     * @param dataProvider
     *            The dao object
     * @param poi
     *            The poi whose price should be fetched
     * @return maximum price
     */
    public static double getMaxPrice(BaseDao dataProvider, int poi)
    {
        // Sorts this POI's rows by raw zprice, highest first, and takes the first row, then
        // returns that row's possibly converted price. Example: stored prices 8 and 15 with rate
        // 2, on a booked POI in one of the two skus, give 30.
        Cursor cursor = null;
        try
        {
            cursor = dataProvider
                    .rawQuery(
                            " SELECT  "

                                    + "CASE WHEN " + "zpoipricecategory.zprice>0" + "  AND "
                                    + "ZPOI.zbookingid>0"
                                    + "  AND (zguide.zsku='budapest'  OR zguide.zsku='prague') " + " THEN "
                                    + "zpoipricecategory.zprice*zcurrency.zrate" + "  ELSE "
                                    + "zpoipricecategory.zprice END"

                                    +

                                    "  FROM "
                                    + "zpoipricecategory"
                                    + "  LEFT JOIN "
                                    + "zguide"
                                    + " ON "
                                    + "zguide"
                                    + "."
                                    + "zisselected"
                                    + "=1 "

                                    +

                                    " LEFT JOIN "
                                    + "zcity"
                                    + " ON "
                                    + "zcity"
                                    + "."
                                    + "zguide"
                                    + "="
                                    + "zguide"
                                    + "."
                                    + "zidmtrip"
                                    + " "
                                    +

                                    " LEFT JOIN "
                                    + "zcurrency"
                                    + " ON "
                                    + "zcurrency"
                                    + "."
                                    + "zidmtrip"
                                    + "="
                                    + "zcity"
                                    + "."
                                    + "zcurrency"
                                    +

                                    "  LEFT JOIN " + "ZPOI" + " ON " + "ZPOI" + "."
                                    + "zidmtrip" + "=" + "ZPOIpricecategory" + "."
                                    + "ZPOI"

                                    + "  WHERE  ZPOIpricecategory.ZPOI= " + poi

                                    + " order by " + "zpoipricecategory" + "."
                                    + "zprice" + "  DESC"
                                    + " limit 1", null);
            if (cursor != null && cursor.moveToNext())
            {
                // A NULL price, no rows or a failure all end in -1, the same marker
                // loadPriceCategories uses for a missing price.
                if (cursor.getString(0) != null)
                {
                    return cursor.getDouble(0);
                }
            }
        }
        catch (Throwable e)
        {
            AppUtils.logThrowable(e, false);
        }
        finally
        {
            AppUtils.closeCursor(cursor);
        }
        return -1;
    }

    /**
     * Returns -1 when the category had no stored price.
     */
    public final double getPrice()
    {
        return price;
    }

    public final String getName()
    {
        return name;
    }
}
