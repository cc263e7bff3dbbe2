/*
 * Recomputes which subjects, ancillaries and article categories are active for a guide and which
 * of its pois are hidden, and lists the ids of the active subjects. applyGuideActivation runs its
 * steps in a fixed order, each reading the zisactive values written by the ones before. The steps
 * are: blanket deactivation, reactivation from the main voyage's ZACTIVEITEM rows, subject
 * deactivation by ancillary, affiliate ids, then poi visibility. getSubjectIds only reads, from
 * ZSUBJECTCONFITEM alone or joined with the main voyage's ZACTIVEITEM rows.
 */
package com.velbevik.model;

import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.entity.ActiveItem;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.EmptyHolder;

import java.util.ArrayList;

public final class ActiveItemStore {

	/**
	 * Each batch of updates is followed by setTransactionSuccessful and beginTransaction on ctx.
	 * The last pair sits in the finally block, so it also runs when the poi step fails. Returns
	 * false only when a step before the poi loop throws.
	 */
	public static boolean applyGuideActivation(String guideSku, BaseDao ctx) {
		new EmptyHolder('\0');
		Cursor cur = null;
		try {
			ctx.close();
			BoundingBox.markMainCity(guideSku, "city_area", ctx);
			BoundingBox.markMainCity(guideSku, "city", ctx);
			// Deactivate the guide's subjects (when a main voyage exists), all ancillaries and article categories
			ctx.execSql("update zsubject set zisactive=0 where zisactive=1 "
					+ " and zsubject.zidmtrip in (select distinct ZSUBJECTCONFITEM.zsubject from zguide "
					+ " left join ZSUBJECTCONFITEM on ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF "
					+ " left join zsubject on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "
					+ " where ifnull((select zidmtrip from zvoyage where zismain=1),-1) > 0 "
					+ " and  ZGUIDE.zsku='" + guideSku + "' "
					+ " )");
			// Unlike the subject update above, these two resets have no main-voyage check.
			// Reactivation below reads only the main voyage's items, so without a main voyage,
			// ancillaries and article categories stay inactive.
			ctx.execSql("update zAncillary set zisactive=0 where zisactive=1 ");
			ctx.execSql("update ZArticleCategory set ZISACTIVE=0 where ZISACTIVE=1 ");
			ctx.setTransactionSuccessful();
			ctx.beginTransaction();
			ctx.close();
			// Reactivate the items that are active for the main voyage
			ctx.execSql(" update ZANCILLARY set ZISACTIVE=1 WHERE ZIDMTRIP IN "
					+ "( select ZACTIVEITEM.ZIDMTRIP FROM ZACTIVEITEM WHERE ZVOYAGEID IN "
					+ "( select zvoyage.zidmtrip FROM zvoyage WHERE zvoyage.zismain=1 LIMIT 1)"
					+ " AND ZISACTIVE=1 AND ZACTIVEITEMTYPE='" + ActiveItem.ancillaryKey + "' )");
			ctx.execSql(" update ZSUBJECT set ZISACTIVE=1 WHERE ZIDMTRIP IN "
					+ "( select ZACTIVEITEM.ZIDMTRIP FROM ZACTIVEITEM WHERE ZVOYAGEID IN "
					+ "( select zvoyage.zidmtrip FROM zvoyage WHERE zvoyage.zismain=1 LIMIT 1)"
					+ " AND ZISACTIVE=1 AND ZACTIVEITEMTYPE='" + ActiveItem.subjectKey + "')");
			ctx.execSql("update ZArticleCategory set ZISACTIVE=1 WHERE ZIDMTRIP IN "
					+ "(select ZACTIVEITEM.ZIDMTRIP FROM ZACTIVEITEM WHERE ZVOYAGEID IN "
					+ "(select zvoyage.zidmtrip FROM zvoyage WHERE zvoyage.zismain=1 LIMIT 1)"
					+ " AND ZISACTIVE=1 AND ZACTIVEITEMTYPE='" + ActiveItem.articleCategoryKey + "')");
			ctx.setTransactionSuccessful();
			ctx.beginTransaction();
			ctx.close();
			// Deactivate the guide's subjects whose ancillary is not active
			ctx.execSql("update ZSUBJECT set ZISACTIVE=0 WHERE ZISACTIVE=1 and ZANCILLARY>0 "
					+ " AND ZANCILLARY NOT IN ( SELECT ZIDMTRIP FROM ZANCILLARY where ZISACTIVE=1)"
					+ " and zsubject.zidmtrip in ( select distinct ZSUBJECTCONFITEM.zsubject from zguide "
					+ " left join ZSUBJECTCONFITEM on ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF  "
					+ " left join zsubject on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "
					+ " where ZGUIDE.zsku='" + guideSku + "' "
					+ " )");
			ctx.setTransactionSuccessful();
			ctx.beginTransaction();
			ctx.close();
			// Affiliate Id and subId of the main voyage
			ctx.execSql("update zancillary set "
					+ "ZAFFILIATE_ID=(select ZAFFILIATEID from zactiveitem where "
					+ "zvoyageid=( select zvoyage.zidmtrip from zvoyage where zvoyage.zismain=1 limit 1)"
					+ " and zactiveitemtype='" + ActiveItem.ancillaryKey + "'"
					+ " and zancillary.zidmtrip=zactiveitem.zidmtrip ), "
					+ "ZAFFILIATE_SUB_ID=(select ZAFFILIATESUBID from zactiveitem where "
					+ "zvoyageid=( select zvoyage.zidmtrip from zvoyage where zvoyage.zismain=1 limit 1)"
					+ " and zactiveitemtype='" + ActiveItem.ancillaryKey + "'"
					+ " and zancillary.zidmtrip=zactiveitem.zidmtrip  )");
			ctx.setTransactionSuccessful();
			ctx.beginTransaction();
			// Hide or Show pois after Affiliate changed
			try {
				ctx.close();
				String s = " SELECT  zancillary.zisactive , zancillary.zidmtrip FROM zancillary "
						+ " LEFT JOIN ZSOURCECONFITEM ON ZSOURCECONFITEM.zsourcetype=zancillary.zsourcetype"
						+ " LEFT JOIN ZGUIDE ON ZGUIDE.ZSOURCECONF =ZSOURCECONFITEM.ZSOURCECONF"
						+ " WHERE  zguide.zsku='" + guideSku + "' AND zancillary.zsourcetype>0 ";
				cur = ctx.rawQuery(s, null);
				while (cur != null && cur.moveToNext()) {
					boolean ancillaryActive = (cur.getInt(0) == 1) ? true : false;
					// Active ancillary: show its hidden pois; inactive ancillary: hide its shown pois
					s = "update ZPOI set zhidden=" + ((ancillaryActive) ? "0" : "1")
							+ " WHERE ZPOI.z_pk in ( SELECT distinct ZPOI.z_pk FROM zguide"
							+ " left join zcity city on city.zguide=zguide.zidmtrip "
							+ " left join zpoi on zpoi.zcity=city.zidmtrip "
							+ " left join zsubject on zsubject.zidmtrip=zpoi.zsubject "
							+ " LEFT JOIN zsource ON (ZSOURCE.ZMODELTYPE='poi'  AND ZSOURCE.ZMODELID=ZPOI.zidmtrip) "
							+ " LEFT JOIN zsourcetype ON zsourcetype.zidmtrip=zsource.zsourcetype"
							+ " LEFT JOIN zancillary ON zancillary.zidmtrip=zsourcetype.zancillary"
							+ " LEFT JOIN ZSOURCECONFITEM ON ZSOURCECONFITEM.zsourcetype=zsourcetype.zidmtrip "
							+ " WHERE  zguide.zsku='" + guideSku + "'"
							+ " AND zsubject.zisactive=1 "
							+ " AND ZGUIDE.ZSOURCECONF =ZSOURCECONFITEM.ZSOURCECONF "
							+ " AND zancillary.zidmtrip=" + cur.getInt(1)
							+ " AND  ( ZPOI.zhidden="
							+ ((ancillaryActive) ? "1" : "0 OR ifnull( ZPOI.zhidden , '') = '' ")
							+ "))";
					ctx.execSql(s);
				}
			} catch (Exception e) {
				AppUtils.logThrowable(e, false);
			} finally {
				AppUtils.closeCursor(cur);
				ctx.setTransactionSuccessful();
				ctx.beginTransaction();
			}
			// Reached even when the poi step failed, as its errors are caught above.
			return true;
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return false;
	}

	/**
	 * Returns an empty list when the query fails; the cursor is closed in every case.
	 */
	public static ArrayList<Integer> getSubjectIds(BaseDao ctx, String guideSku, boolean doFistOnly) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		String query = null;
		Cursor c = null;
		try {
			if (doFistOnly) {
				// Active subjects of the guide
				query = " select distinct ZSUBJECTCONFITEM.zsubject "
						+ " from zguide "
						+ " left join ZSUBJECTCONFITEM on ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF "
						+ " left join zsubject on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "
						+ " where ZGUIDE.zsku='" + guideSku + "' and zsubject.zisactive=1 ";
			} else {
				// Subjects active for the main voyage, without those the user deactivated
				String activeQuery = " SELECT ZSUBJECTCONFITEM.zsubject "
						+ " FROM ZACTIVEITEM "
						+ " LEFT JOIN zvoyage ON zvoyage.zismain=1 "
						+ " LEFT JOIN zguide ON zguide.zsku='" + guideSku + "' "
						+ " LEFT JOIN ZSUBJECTCONFITEM ON ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF "
						+ " AND ZSUBJECTCONFITEM.zsubject=ZACTIVEITEM.ZIDMTRIP "
						+ " WHERE ZACTIVEITEM.ZVOYAGEID=zvoyage.zidmtrip "
						+ " AND ZACTIVEITEM.ZISACTIVE=1 "
						+ " AND ZACTIVEITEM.ZACTIVEITEMTYPE='" + ActiveItem.subjectKey + "' "
						+ " AND ZSUBJECTCONFITEM.zsubject not in "
						+ " ( SELECT ZACTIVEITEM.ZDATA "
						+ " FROM ZACTIVEITEM "
						+ " WHERE ifnull(ZACTIVEITEM.ZDATA,'')!='' "
						+ " AND ZVOYAGEID =zvoyage.zidmtrip "
						+ " AND ZISACTIVE=0 "
						+ " AND ZACTIVEITEMTYPE='" + ActiveItem.subjectKey + "')";
				// Active subjects of the guide when there is no main voyage
				String guideQuery = " select distinct ZSUBJECTCONFITEM.zsubject "
						+ " from zguide "
						+ " left join ZSUBJECTCONFITEM on ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF "
						+ " left join zsubject on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "
						+ " where  ifnull((select zidmtrip from zvoyage where zismain=1),-1) ==-1"
						+ " and ZGUIDE.zsku='" + guideSku + "' and zsubject.zisactive=1 ";
				// At most one side yields rows. activeQuery needs a zvoyage row with zismain=1 to
				// satisfy ZVOYAGEID=zvoyage.zidmtrip, and guideQuery needs the main voyage lookup
				// to give -1. The union also drops duplicate subject ids.
				query = activeQuery + " union " + guideQuery;
			}
			c = ctx.rawQuery(query, null);
			while (c != null && c.moveToNext()) {
				result.add(c.getInt(0));
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(c);
		}
		return result;
	}
}
