/*
 * Reads and writes the ZISSELECTED flag of ztag rows that are reached from active, non-hidden POIs
 * through their direct or id-shared 'poi' model tags. updateTagSelection either takes the target
 * state from the caller or, when passed null, asks hasUnselectedTags: it selects every matching
 * tag if one unselected tag is found, and deselects them all otherwise, so a null call works as a
 * toggle. Both methods choose their SQL by the same rule: a positive idMtrip matches POIs related
 * to it through ZPOIRELATION.ztopoi, and otherwise the subject id decides, with isTour consulted
 * only inside hasUnselectedTags. queryCategoryTags lists the localized tags and their flags for
 * the tour case and hands the open cursor to the caller.
 */
package com.velbevik.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.tools.AppUtils;

/**
 * Logic for updating POI tag selection states.
 * This class handles the selection state of tag categories for POIs.
 */
public final class PoiTagSelection {

	/**
	 * Updates the tag selection state based on the isSelected flag or current unselected tag status.
	 * When isSelected is provided, it determines the new state directly.
	 * When isSelected is null, all matching tags are deselected if none of them is unselected,
	 * otherwise they are selected.
	 *
	 * @param poiId      the subject ID whose POIs' tags are updated
	 * @param isTour     whether to check tour tags when calculating the state
	 * @param idMtrip    the related target POI ID; when greater than 0, tags are matched through POI relations
	 * @param dao        the DAO providing database access
	 * @param isSelected the selection state, or null to calculate from unselected tags
	 */
	public static void updateTagSelection(int poiId, boolean isTour, int idMtrip, BaseDao dao, Boolean isSelected) {
		// Every failure, whether from the state lookup or from the update, lands in the one catch
		// below.
		try {
			// Only ZISSELECTED is set, so the update changes no other ztag column.
			final ContentValues values = new ContentValues();
			// Holds 0 or 1. It is concatenated into the SQL filter as well as stored, so only
			// these two values keep the filter meaningful.
			int isSelectedValue;
			if (isSelected != null) {
				// An explicit state wins, and hasUnselectedTags is not queried at all.
				isSelectedValue = isSelected ? 1 : 0;
			} else {
				// hasUnselectedTags returns false when it finds an unselected tag, so this branch
				// gives 1 (select all) in that case. When nothing is found, or the lookup fails,
				// it returns true and this gives 0 (deselect all). Example: one matching tag with
				// ZISSELECTED = 0 leads to false, then 1, and every matching tag becomes selected.
				isSelectedValue = hasUnselectedTags(poiId, isTour, idMtrip, dao) ? 0 : 1;
			}
			// The same value goes into the WHERE clause of the subquery, where the condition
			// TAGTO.ZISSELECTED != value skips tags that already hold the target state.
			values.put("ZISSELECTED", isSelectedValue);
			// isTour is not read here. Which rows get updated depends only on idMtrip and poiId,
			// even though isTour may have changed the computed state.
			if (idMtrip > 0) {
				// In the relation branch, tags come from POIs whose ZPOIRELATION row points to
				// idMtrip and that also carry model tag 202 in the shared-or-direct zmodeltag
				// join. poiId is not part of this query. The GROUP BY collapses the tag id taken
				// from either MODELTAGTO or MODELTAGTOIDSHARE, so each tag appears once in the IN
				// list.
				dao.update("ztag",
						"ztag.zidmtrip in ( " +
								"SELECT TAGTO.zidmtrip " +
								"  FROM zsubject " +
								"      LEFT JOIN " +
								"      ZSUBJECTCONFITEM ON zsubject.zidmtrip = ZSUBJECTCONFITEM.zsubject " +
								"      LEFT JOIN " +
								"      zguide ON zguide.zsubjectconf = ZSUBJECTCONFITEM.zsubjectconf " +
								"      LEFT JOIN " +
								"      ZCITY CITY ON zguide.zidmtrip = CITY.zguide " +
								"      LEFT JOIN " +
								"      zpoi ON zpoi.zcity = city.zidmtrip " +
								" LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=ZPOI.zidmtrip " +
								"  LEFT JOIN zmodeltag ON (CASE WHEN zmodeltag.ZMODELIDSHARE > 0 THEN zmodeltag.ZMODELIDSHARE = zpoi.zidshare " +
								" ELSE zmodeltag.zmodelid = zpoi.zidmtrip END) AND zmodeltag.zmodeltype = 'poi' " +
								"        LEFT JOIN " +
								"      zmodeltag MODELTAGTO ON MODELTAGTO.zmodelid = zpoi.zidmtrip AND " +
								"                               MODELTAGTO.zmodeltype = 'poi' " +
								"      LEFT JOIN " +
								"      zmodeltag MODELTAGTOIDSHARE ON MODELTAGTOIDSHARE.ZMODELIDSHARE = zpoi.zidshare AND " +
								"                                      MODELTAGTOIDSHARE.zmodeltype = 'poi' " +
								"      LEFT JOIN " +
								"      ZTAGCONFITEM ON ZTAGCONFITEM.ztagconf = zguide.ztagconf AND " +
								"                       (ZTAGCONFITEM.ztag = MODELTAGTO.ztag OR " +
								"                        ZTAGCONFITEM.ztag = MODELTAGTOIDSHARE.ztag) " +
								"       LEFT JOIN " +
								"      ztag TAGTO ON MODELTAGTO.ztag = TAGTO.zidmtrip OR " +
								"                     MODELTAGTOIDSHARE.ztag = TAGTO.zidmtrip " +
								"        WHERE  zguide.zisselected = 1  " +
								"  AND TAGTO. ZISSELECTED != " + isSelectedValue + "   " +
								"  AND  ZTAGCONFITEM.ztag > 0   " +
								" " +
								"   AND    TAGTO.zidmtrip>0      " +
								" AND  ZTAGCONFITEM.ztag > 0        " +
								" AND zpoi.zsubject = zsubject.zidmtrip       " +
								" AND  ZPOI.ZISACTIVE = 1      " +
								" AND   ifnull(zpoi.ZHIDDEN, 0) != 1   " +
								" AND ZPOIRELATION.ztopoi =" + idMtrip + " " +
								" AND zmodeltag.ztag =202 " +
								"GROUP BY CASE WHEN MODELTAGTO.ztag > 0 THEN MODELTAGTO.ztag ELSE MODELTAGTOIDSHARE.ztag END " +
								")", values);
			} else {
				// In the subject branch, matching is limited to POIs of subject poiId. Each tag
				// must also appear in the selected guide's tag config. The OR term is true when
				// the direct tag is positive or the id-share tag is non-zero and non-null.
				dao.update("ztag",
						"ztag.zidmtrip in ( " +
								"SELECT TAGTO.zidmtrip " +
								"  FROM zsubject " +
								"      LEFT JOIN " +
								"      ZSUBJECTCONFITEM ON zsubject.zidmtrip = ZSUBJECTCONFITEM.zsubject " +
								"      LEFT JOIN " +
								"      zguide ON zguide.zsubjectconf = ZSUBJECTCONFITEM.zsubjectconf " +
								"      LEFT JOIN " +
								"      ZCITY CITY ON zguide.zidmtrip = CITY.zguide " +
								"      LEFT JOIN " +
								"      zpoi ON zpoi.zcity = city.zidmtrip " +
								"      LEFT JOIN " +
								"      zmodeltag MODELTAGTO ON MODELTAGTO.zmodelid = zpoi.zidmtrip AND " +
								"                               MODELTAGTO.zmodeltype = 'poi' " +
								"      LEFT JOIN " +
								"      zmodeltag MODELTAGTOIDSHARE ON MODELTAGTOIDSHARE.ZMODELIDSHARE = zpoi.zidshare AND " +
								"                                      MODELTAGTOIDSHARE.zmodeltype = 'poi' " +
								"      LEFT JOIN " +
								"      ZTAGCONFITEM ON ZTAGCONFITEM.ztagconf = zguide.ztagconf AND " +
								"                       (ZTAGCONFITEM.ztag = MODELTAGTO.ztag OR " +
								"                        ZTAGCONFITEM.ztag = MODELTAGTOIDSHARE.ztag) " +
								"       LEFT JOIN " +
								"      ztag TAGTO ON MODELTAGTO.ztag = TAGTO.zidmtrip OR " +
								"                     MODELTAGTOIDSHARE.ztag = TAGTO.zidmtrip " +
								"        WHERE zguide.zisselected = 1  " +
								"  AND TAGTO. ZISSELECTED != " + isSelectedValue + "    " +
								" AND  ZTAGCONFITEM.ztag > 0       " +
								" AND  TAGTO.zidmtrip > 0       " +
								" AND zsubject.zidmtrip = " + poiId + "        " +
								" AND zpoi.zsubject = zsubject.zidmtrip       " +
								" AND  ZPOI.ZISACTIVE = 1       " +
								" AND  ifnull(zpoi.ZHIDDEN, 0) != 1        " +
								" AND (MODELTAGTO.ztag > 0 OR        " +
								" MODELTAGTOIDSHARE.ztag) " +
								" GROUP BY CASE WHEN MODELTAGTO.ztag > 0 THEN MODELTAGTO.ztag ELSE MODELTAGTOIDSHARE.ztag END" +
								")", values);
			}
		} catch (Exception e) {
			// The error is only logged, so a caller cannot tell whether any row changed.
			AppUtils.logThrowable(e, false);
		}
	}

	/**
	 * Looks for an unselected tag matching the given criteria.
	 *
	 * @param poiId   the subject ID
	 * @param isTour  whether to check tour tags (used when idMtrip is not positive)
	 * @param idMtrip the related target POI ID; when greater than 0, tags are matched through POI relations
	 * @param dao     the DAO providing database access
	 * @return <code>false</code> if an unselected tag was found, <code>true</code> otherwise or on error
	 */
	public static boolean hasUnselectedTags(int poiId, boolean isTour, int idMtrip, BaseDao dao) {
		// Starting at true means that a query returning no row reports true, and
		// updateTagSelection then deselects.
		boolean hasUnselected = true;
		// Kept outside the try so that the finally block can close whichever cursor was opened.
		Cursor cursor = null;
		try {
			// The branch order matches updateTagSelection: a relation match first, then the tour
			// or subject match chosen by isTour.
			if (idMtrip > 0) {
				// This uses the same joins and filters as the relation update, but with a fixed !=
				// 1 test and limit 1, because one unselected tag is enough.
				cursor = dao.rawQuery(
						" " +
								"  SELECT TAGTO.zidmtrip " +
								"  FROM zsubject " +
								"      LEFT JOIN " +
								"      ZSUBJECTCONFITEM ON zsubject.zidmtrip = ZSUBJECTCONFITEM.zsubject " +
								"      LEFT JOIN " +
								"      zguide ON zguide.zsubjectconf = ZSUBJECTCONFITEM.zsubjectconf " +
								"      LEFT JOIN " +
								"      ZCITY CITY ON zguide.zidmtrip = CITY.zguide " +
								"      LEFT JOIN " +
								"      zpoi ON zpoi.zcity = city.zidmtrip" +
								" LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=ZPOI.zidmtrip " +
								" LEFT JOIN zmodeltag ON (CASE WHEN zmodeltag.ZMODELIDSHARE > 0 THEN zmodeltag.ZMODELIDSHARE = zpoi.zidshare " +
								" ELSE zmodeltag.zmodelid = zpoi.zidmtrip END) AND zmodeltag.zmodeltype = 'poi' " +
								"        LEFT JOIN " +
								"      zmodeltag MODELTAGTO ON MODELTAGTO.zmodelid = zpoi.zidmtrip AND " +
								"                               MODELTAGTO.zmodeltype = 'poi' " +
								"      LEFT JOIN " +
								"      zmodeltag MODELTAGTOIDSHARE ON MODELTAGTOIDSHARE.ZMODELIDSHARE = zpoi.zidshare AND " +
								"                                      MODELTAGTOIDSHARE.zmodeltype = 'poi' " +
								"      LEFT JOIN " +
								"      ZTAGCONFITEM ON ZTAGCONFITEM.ztagconf = zguide.ztagconf AND " +
								"                       (ZTAGCONFITEM.ztag = MODELTAGTO.ztag OR " +
								"                        ZTAGCONFITEM.ztag = MODELTAGTOIDSHARE.ztag) " +
								"       LEFT JOIN " +
								"      ztag TAGTO ON MODELTAGTO.ztag = TAGTO.zidmtrip OR " +
								"                     MODELTAGTOIDSHARE.ztag = TAGTO.zidmtrip " +
								"        WHERE zguide.zisselected = 1  " +
								"  AND TAGTO. ZISSELECTED != 1 " +
								" AND    TAGTO.zidmtrip>0     " +
								" AND  ZTAGCONFITEM.ztag > 0      " +
								"  AND zpoi.zsubject = zsubject.zidmtrip      " +
								"  AND  ZPOI.ZISACTIVE = 1    " +
								"  AND   ifnull(zpoi.ZHIDDEN, 0) != 1 " +
								"  AND ZPOIRELATION.ztopoi =" + idMtrip + " " +
								"  AND zmodeltag.ztag =202" +
								" limit 1 ",
						null);
			} else if (isTour) {
				// In the tour branch, poiId is matched against the related POI's subject
				// (TOPOIRELATION.zsubject), not against zsubject.zidmtrip. The only tag considered
				// is the one picked by the zancillary subquery. If no active zancillary row
				// matches, that subquery yields null, the comparison fails, and no row is
				// returned.
				cursor = dao.rawQuery(
						" SELECT  TAGTO.zidmtrip FROM zsubject  left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject" +
								"  left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf  left join ZCITY CITY on zguide.zidmtrip=CITY.zguide" +
								"  left join zpoi on zpoi.zcity=city.zidmtrip " +
								" LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=ZPOI.zidmtrip " +
								" LEFT JOIN ZPOI TOPOIRELATION ON TOPOIRELATION.zidmtrip=ZPOIRELATION.ztopoi " +
								" LEFT JOIN zmodeltag MODELTAGTO ON MODELTAGTO.zmodelid=zpoi.zidmtrip AND MODELTAGTO.zmodeltype='poi'" +
								" LEFT JOIN zmodeltag MODELTAGTOIDSHARE ON MODELTAGTOIDSHARE.ZMODELIDSHARE=zpoi.zidshare AND MODELTAGTOIDSHARE.zmodeltype='poi'" +
								" LEFT JOIN ztag TAGTO ON MODELTAGTO.ztag=TAGTO.zidmtrip OR MODELTAGTOIDSHARE.ztag=TAGTO.zidmtrip" +
								" WHERE  zsubject.ztype='tour' AND TAGTO. ZISSELECTED != 1 AND zsubject.zisactive=1 AND zguide.zisselected=1 " +
								" AND zpoi.zsubject=zsubject.zidmtrip " +
								" AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 " +
								" AND (MODELTAGTO.ztag= ( SELECT CASE WHEN zancillary.zidmtrip=4 THEN '69' " +
								"WHEN zancillary.zidmtrip=55 THEN 352 ELSE -1 END FROM zancillary " +
								"WHERE  (zancillary.zidmtrip=4 OR zancillary.zidmtrip=55 ) AND zancillary.zisactive=1 LIMIT 1 )  ) " +
								"AND ( TOPOIRELATION.zcity=city.zidmtrip AND TOPOIRELATION.zsubject=" + poiId + " AND TOPOIRELATION.ZISACTIVE=1 AND TOPOIRELATION.ZHIDDEN!=1  ) " +
								" limit 1 "
						, null);
			} else {
				// The non-tour subject branch mirrors the subject update, including the guide
				// tag-config check, and stops at the first unselected tag.
				cursor = dao.rawQuery(
						" " +
								"  SELECT TAGTO.zidmtrip " +
								"  FROM zsubject " +
								"      LEFT JOIN " +
								"      ZSUBJECTCONFITEM ON zsubject.zidmtrip = ZSUBJECTCONFITEM.zsubject " +
								"      LEFT JOIN " +
								"      zguide ON zguide.zsubjectconf = ZSUBJECTCONFITEM.zsubjectconf " +
								"      LEFT JOIN " +
								"      ZCITY CITY ON zguide.zidmtrip = CITY.zguide " +
								"      LEFT JOIN " +
								"      zpoi ON zpoi.zcity = city.zidmtrip " +
								"      LEFT JOIN " +
								"      zmodeltag MODELTAGTO ON MODELTAGTO.zmodelid = zpoi.zidmtrip AND " +
								"                               MODELTAGTO.zmodeltype = 'poi' " +
								"      LEFT JOIN " +
								"      zmodeltag MODELTAGTOIDSHARE ON MODELTAGTOIDSHARE.ZMODELIDSHARE = zpoi.zidshare AND " +
								"                                      MODELTAGTOIDSHARE.zmodeltype = 'poi' " +
								"      LEFT JOIN " +
								"      ZTAGCONFITEM ON ZTAGCONFITEM.ztagconf = zguide.ztagconf AND " +
								"                       (ZTAGCONFITEM.ztag = MODELTAGTO.ztag OR " +
								"                        ZTAGCONFITEM.ztag = MODELTAGTOIDSHARE.ztag) " +
								"       LEFT JOIN " +
								"      ztag TAGTO ON MODELTAGTO.ztag = TAGTO.zidmtrip OR " +
								"                     MODELTAGTOIDSHARE.ztag = TAGTO.zidmtrip " +
								"        WHERE zguide.zisselected = 1  " +
								"  AND TAGTO. ZISSELECTED != 1   " +
								"  AND  ZTAGCONFITEM.ztag > 0 " +
								"AND        TAGTO.zidmtrip > 0 " +
								"AND        zsubject.zidmtrip = " + poiId + " " +
								"AND        zpoi.zsubject = zsubject.zidmtrip " +
								"AND        ZPOI.ZISACTIVE = 1 " +
								"AND        ifnull(zpoi.ZHIDDEN, 0) != 1 " +
								"AND        (MODELTAGTO.ztag > 0 OR " +
								"        MODELTAGTOIDSHARE.ztag) " +
								" limit 1 "
						, null);
			}
			// limit 1 means at most one row exists, and only its first column is read.
			if (cursor != null && cursor.moveToFirst()) {
				// A found tag id above 0 flips the result to false. Example: a row with id 57
				// gives false, while a row with id 0 leaves the result true.
				hasUnselected = !(cursor.getInt(0) > 0);
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			// An error reports true, the same as finding nothing, so a null-state update after a
			// failed lookup deselects. The finally block still runs.
			return true;
		} finally {
			// This runs on every path, including the early return in the catch, so no cursor is
			// left open here.
			AppUtils.closeCursor(cursor);
		}
		return hasUnselected;
	}

	/**
	 * Queries the localized category tags of the tour POIs related to a subject.
	 *
	 * @param poiId the subject ID of the related POIs
	 * @param dao   the DAO providing database access
	 * @return a cursor with the category tags (ZCATEGORYTRANSLATION_zname, zidmtrip, ZISSELECTED)
	 */
	public static Cursor queryCategoryTags(int poiId, BaseDao dao) {
		// There is no try block, so query errors propagate to the caller, and the caller must
		// close the returned cursor. The name column nests the coalesceColumn calls so that the
		// id-share translation name comes first, then the trip translation, then the tag's own
		// name. The LANGUAGE join uses the user language when a user-language row's code is in the
		// guide's language config, and otherwise the guide's default language. Rows are grouped by
		// tag id and sorted by name without regard to case.
		return dao.rawQuery(
				" SELECT " +
						PoiQueryColumns.coalesceColumn(
								"TAGTRANSLATIONIDSHARE.zname",
								"(" +
										PoiQueryColumns.coalesceColumn("TAGTRANSLATION.zname", "TAGTO.zname") +
										")") +
						" AS ZCATEGORYTRANSLATION_zname" +
						" , TAGTO.zidmtrip" +
						" , TAGTO.ZISSELECTED" +
						" FROM zsubject  " +
						"left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject  " +
						"left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf  " +
						"left join ZCITY CITY on zguide.zidmtrip=CITY.zguide  " +
						"left join zpoi on zpoi.zcity=city.zidmtrip " +
						" LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=ZPOI.zidmtrip " +
						" LEFT JOIN ZPOI TOPOIRELATION ON TOPOIRELATION.zidmtrip=ZPOIRELATION.ztopoi " +
						"left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " +
						" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  " +
						" or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  " +
						" select ZLANGUAGECONFITEM.ZLANGUAGE  " +
						" from ZLANGUAGECONFITEM  " +
						" where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  " +
						"and ZLANGUAGECONFITEM.ZLANGUAGECONF= " +
						"( select ZGUIDE.ZLANGUAGECONF  " +
						" from zguide  " +
						"where  zguide.zguidetype = 'app' " +
						" limit 1 " +
						" )  " +
						"limit 1 " +
						")  " +
						" left join ZLANGUAGE LANGUAGE on case when " +
						" ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  " +
						"AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE " +
						" WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode )" +
						" LIMIT 1 " +
						" ) ==1  " +
						"then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP " +
						"end " +
						" LEFT JOIN zmodeltag MODELTAGTO ON MODELTAGTO.zmodelid=zpoi.zidmtrip AND MODELTAGTO.zmodeltype='poi'" +
						" LEFT JOIN zmodeltag MODELTAGTOIDSHARE ON MODELTAGTOIDSHARE.ZMODELIDSHARE=zpoi.zidshare AND MODELTAGTOIDSHARE.zmodeltype='poi'" +
						" LEFT JOIN ztag TAGTO ON MODELTAGTO.ztag=TAGTO.zidmtrip OR MODELTAGTOIDSHARE.ztag=TAGTO.zidmtrip " +
						SqlJoins.leftJoinPoiTagTripTranslation("MODELTAGTO.ztag") +
						SqlJoins.leftJoinPoiShareTagIdShareTranslation("MODELTAGTOIDSHARE.ztag") +
						" WHERE  zsubject.ztype='tour' AND zsubject.zisactive=1 AND zguide.zisselected=1 " +
						" AND zpoi.zsubject=zsubject.zidmtrip " +
						" AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 " +
						" AND (MODELTAGTO.ztag= ( SELECT CASE WHEN zancillary.zidmtrip=4 THEN '69' " +
						"WHEN zancillary.zidmtrip=55 THEN 352 ELSE -1 END FROM zancillary " +
						"WHERE  (zancillary.zidmtrip=4 OR zancillary.zidmtrip=55 ) AND zancillary.zisactive=1 LIMIT 1 )  ) " +
						"AND ( TOPOIRELATION.zcity=city.zidmtrip AND TOPOIRELATION.zsubject=" + poiId + " AND TOPOIRELATION.ZISACTIVE=1 AND TOPOIRELATION.ZHIDDEN!=1  ) " +
						"GROUP BY CASE WHEN MODELTAGTO.ztag>0 THEN MODELTAGTO.ztag ELSE MODELTAGTOIDSHARE.ztag END " +
						" order by ZCATEGORYTRANSLATION_zname COLLATE NOCASE asc",
				null);
	}
}
