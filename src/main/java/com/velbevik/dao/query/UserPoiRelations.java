/*
 * Stores and reads the ordered points of interest attached to a shared itinerary in
 * ZUSER_POI_RELATIONS. The insert writes one relation row through BaseDao.replace. The query joins
 * each relation to its POI, subject, picture and translated name, then orders the rows by stored
 * position. Both methods log any Throwable and report failure instead of propagating it: the
 * insert returns false and the query returns null.
 */
package com.velbevik.dao.query;

import android.content.ContentValues;
import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.tools.AppUtils;

public final class UserPoiRelations {

  /**
   * Returns true only when replace reports a positive row id. For example, an id of -1 gives
   * false. Any throwable is logged and also yields false.
   */
  public static boolean insertUserPoiRelation(int poiShareId, int poiIdMtripRelation, int pos, BaseDao baseDao) {
    try {
      ContentValues values = new ContentValues();
      values.put("ZPOI_SHARE_ID", poiShareId);
      values.put("ZPOI_ID_MTRIP_RELATION", poiIdMtripRelation);
      values.put("ZPOSITION", pos);
      long insertId = baseDao.replace("ZUSER_POI_RELATIONS", values) ;
      return insertId > 0;
    } catch (Throwable t) {
      AppUtils.logThrowable(t, false);
    }
    return false;
  }

  /**
   * Returns null without querying when idItinerary is zero or negative, or when the query throws.
   * Otherwise the caller receives the cursor and must close it.
   */
  public static Cursor queryUserPoiRelations(BaseDao baseDao, int idItinerary) {
    Cursor rst = null;
    if (idItinerary <= 0) {
      return rst;
    }

    try {
      // ZPOI.z_pk is aliased to _id, the column Android's CursorAdapter expects. The language
      // joins resolve the selected guide's default language, falling back to the default of the
      // 'app' guide's configuration. The user language is chosen when it appears in the guide's
      // configuration. Pictures are left-joined by POI, so a POI with several pictures yields
      // several rows. The id is concatenated directly into the SQL, and it is an int.
      rst = baseDao.rawQuery(  "SELECT ZPOI.z_pk AS _id,"
                                               + " zsubject.zsymbol AS ZSYMBOL"
                                               + ", " + PoiQueryColumns.poiNameColumn() 
                                               + ", ZSUBJECT.ZTYPE AS ZTYPE "
                                               + ", ZUSER_POI_RELATIONS.ZPOI_SHARE_ID AS ZA_ZIDSHARE"
                                               + ",ZPOI.zidmtrip AS ZA_ZIDMTRIP"
                                               + ",PICTUREMTRIP.zimagefilename "+" ZA_ZPICTURE"
                                               + " FROM ZUSER_POI_RELATIONS"
                                               + " " + "left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                                               + " LEFT JOIN ZPOI ON ZUSER_POI_RELATIONS.ZPOI_ID_MTRIP_RELATION=ZPOI.zidmtrip"
                                               + " LEFT JOIN zsubject ON zsubject.zidmtrip=ZPOI.zsubject "
                                               + " left join   zpicture PICTUREMTRIP ON ZUSER_POI_RELATIONS.ZPOI_ID_MTRIP_RELATION = PICTUREMTRIP.zpoi "
                                               + SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")
                                               + " WHERE ZUSER_POI_RELATIONS.ZPOI_SHARE_ID = " + idItinerary 
                                              + " order by ZUSER_POI_RELATIONS.zposition asc" , null);
    } catch (Throwable t) {
      // A failed query leaves rst null, which the caller gets back.
      AppUtils.logThrowable(t, false);
    }
    return rst;
  }
}
