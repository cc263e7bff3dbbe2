/*
 * Builds, once per process, the SELECT column list used for bounding-box queries, and caches it in
 * a static field. Each column is aliased with its table name as a prefix. One computed column
 * yields a display title, chosen by the selected guide's filter flags. That title embeds a
 * localized label as a SQL string literal.
 */
package com.velbevik.dao.query;

import android.content.Context;

import ar.gob.buenosaires.baturismo.R;

public final class BoundingBoxColumns {
  /**
   * Null until the first call. After that it holds the array built with that first call's Context,
   * so its localized label stays fixed for later calls.
   */
  private static String[] columns;

  public static String[] getBoundingBoxColumns(Context context) {

    if (columns == null) {
      // Quotes are doubled so the label stays a valid SQL literal
      String globalView = context.getString(R.string.Global_View).replace("'", "''");
      // The first entry takes ZISMAIN from the city area when the guide has a city-area filter,
      // otherwise from the city. The title falls back in order: with a city-area filter,
      // translated then plain area name. With a city filter, empty names are skipped through
      // NULLIF. Otherwise the guide name is used.
      columns = new String[] { " (case when ZGUIDE.ZHASCITYAREAFILTER ==1 then  CITYAREA .zismain  else CITY .zismain end)  as ZISMAIN_ZCITY", "ZBOUNDINGBOX.ZMODELTYPE as ZBOUNDINGBOX_ZMODELTYPE",
          "ZBOUNDINGBOX.ZMODELID as ZBOUNDINGBOX_ZMODELID", "ZBOUNDINGBOX.ZMAXLATITUDE as ZBOUNDINGBOX_ZMAXLATITUDE",
          "ZBOUNDINGBOX.ZMAXLONGITUDE as ZBOUNDINGBOX_ZMAXLONGITUDE", "ZBOUNDINGBOX.ZMINLATITUDE as ZBOUNDINGBOX_ZMINLATITUDE",
          "ZBOUNDINGBOX.ZMINLONGITUDE as ZBOUNDINGBOX_ZMINLONGITUDE", "ZBOUNDINGBOX.ZMINZOOM as ZBOUNDINGBOX_ZMINZOOM",
          "ZBOUNDINGBOX.ZMAXZOOM as ZBOUNDINGBOX_ZMAXZOOM", "ZBOUNDINGBOX.ZCENTERLATITUDE as ZBOUNDINGBOX_ZCENTERLATITUDE",
          "ZBOUNDINGBOX.ZCENTERLONGITUDE as ZBOUNDINGBOX_ZCENTERLONGITUDE",
          "ZBOUNDINGBOX.ZIDMTRIP as ZBOUNDINGBOX_ZIDMTRIP",
          "ZBOUNDINGBOX.ZISTOPTEN as ZBOUNDINGBOX_ZISTOPTEN",
          // Title: city area, city or guide name, depending on the selected guide's filters
          " CASE WHEN ZGUIDE.ZHASCITYAREAFILTER == 1 THEN coalesce(CITYAREATRANSLATION.zname, CITYAREA.zname, CASE WHEN ZBOUNDINGBOX.ZMODELTYPE = 'guide' THEN  '"
              + globalView + "'  ELSE '' END)" + 

          " ELSE  CASE WHEN ZGUIDE.ZHASCITYFILTER == 1 THEN " 
          + "coalesce(NULLIF(CITYTRANSLATION.zname, ''), NULLIF(CITY.zname, ''), NULLIF(GUIDETRANSLATION.zname, '') , CASE WHEN ZBOUNDINGBOX.ZMODELTYPE = 'guide' THEN  coalesce(GUIDETRANSLATION.zname, ZGUIDE.zname,   '"
              + globalView + "' )  ELSE '' END)"
          + " ELSE coalesce(GUIDETRANSLATION.zname, ZGUIDE.zname, '')"
          + "     END  END AS ZBOUNDINGBOX_TILE", "CITYAREA.zparentregion as CITYAREA_zparentregion" , " CITY.zidmtrip as CITY_ID " };
    }
    // The cached array itself is returned, so any change made by a caller is seen by every later
    // caller.
    return columns;
  }
}
