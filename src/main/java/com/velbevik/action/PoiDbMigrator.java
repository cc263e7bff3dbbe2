/*
 * Moves rows from one legacy SQLite POI file into the current database and then deletes that file.
 * migrate accepts only names that start with "poi_db_", end with "_5" and lack "main". It opens
 * the legacy file through SqlDatabase and writes through the TripDao singleton. It copies
 * attractions, reviews, trips, visits, POI visits, ratings and descriptions table by table,
 * renaming columns and carrying the legacy attraction's ZIDMTRIP into target ZPOI columns. It then
 * re-flags favourite, visited and used-in-trip POIs and moves the guide's pictures. Most steps
 * catch and log their own failures so later steps still run, and one shared ContentValues buffer
 * carries every row.
 */
package com.velbevik.action;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.TripDao;
import com.velbevik.model.PoiRating;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.io.File;

public final class PoiDbMigrator {

	/**
	 * Shared row buffer for every update, replace and insert in this class. Each user clears it
	 * first, and copyRows and copyTripRows clear it again in finally, so no column leaks from one
	 * table into the next.
	 */
	final ContentValues values = new ContentValues();
	/**
	 * Legacy database opened from the given file name. close sets it to null, so a second close
	 * does nothing.
	 */
	private SqlDatabase db;
	/**
	 * Current database, which receives every copied row and every flag update.
	 */
	private final TripDao dao;

	/**
	 * Private, so instances are made only by migrate, which closes them in its finally block.
	 */
	private PoiDbMigrator(Context ctx, String file) {
		db = new SqlDatabase(ctx, file, 7);
		dao = TripDao.getInstance(ctx);
	}

	// Copies user content from a legacy POI database into the current one, then removes the legacy file.
	public static void migrate(Context ctx, String file) {
		PoiDbMigrator migrator = null;
		try {
			// Each of the three name checks returns before anything is opened, so a file that
			// fails them is left untouched and the finally block sees a null migrator.
			if (!file.startsWith("poi_db_"))
				return;

			if (!file.endsWith("_5"))
				return;

			if (file.contains("main"))
				return;

			migrator = new PoiDbMigrator(ctx, file);
			try {
				migrator.values.clear();
				// The visit filter reads ztrip.ZISTEMPLATE, so it runs before the call that
				// targets the template trips themselves. All three calls act on the legacy file,
				// not the current database.
				migrator.db.executeWithArgs("ZVISIT", "ztrip in (select z_pk from ztrip where ZISTEMPLATE=1)", null);
				migrator.db.executeWithArgs("ztrip", "ZISTEMPLATE=1", null);
				migrator.db.executeWithArgs("ZTRIPINFO", null, null);
				migrator.values.put("ZUSEDINTRIP", 0);
				// Clears ZUSEDINTRIP on attractions that no ZVISIT row refers to, so only
				// attractions still in a visit keep the flag when copied below.
				migrator.db.update("ZATTRACTION", "ZUSEDINTRIP=1 and z_pk not in (select zattraction from ZVISIT)", migrator.values);
			}
			catch (Throwable e) {
				AppUtils.logThrowable(e, false);
			}

			// ZNAME appears twice in the source list, and the second copy goes to ZNAME_NFD, so
			// that column receives the name unchanged. ZSUBJECT gets the joined subject's ZIDMTRIP
			// through its alias, not the local subject key. Only rows with ZIDMTRIP 0 and no share
			// id are copied. SQLite LIKE without wildcards matches 'City Center' ignoring ASCII
			// case.
			migrator.copyRows("ZATTRACTION", "ZPOI", "left join zsubject on zsubject.z_pk=zattraction.zsubject",
					new String[]{"zattraction.ZALREADYSUGGESTED",
							"zattraction.ZFAVORITE",
							"zattraction.ZFEATURED",
							"zattraction.ZIDMTRIP",
							"zattraction.ZIDSHARE",
							"zattraction.ZISPRIVATE",
							"zattraction.ZMANUALLYDELETEDFROMTRIP",
							"zattraction.ZUSEDINTRIP",
							"zattraction.ZUSERID",
							"zattraction.ZCATEGORY",
							"zattraction.ZCITY",
							"zattraction.ZCITYAREA",
							"ZSUBJECT.ZIDMTRIP as ZSUBJECT_ZIDMTRIP",
							"zattraction.ZVISITED",
							"zattraction.ZCREATEDAT",
							"zattraction.ZUSERRATING",
							"zattraction.ZLATITUDE",
							"zattraction.ZLONGITUDE",
							"zattraction.ZSHAREDAT",
							"zattraction.ZUPDATEDAT",
							"zattraction.ZADDRESS",
							"zattraction.ZEMAIL",
							"zattraction.ZFAX",
							"zattraction.ZHOMEPAGE",
							"zattraction.ZHOUSENO",
							"zattraction.ZIDLOCAL",
							"zattraction.ZMUNICIPALITY",
							"zattraction.ZNAME",
							"zattraction.ZPHONE",
							"zattraction.ZPICTURE",
							"zattraction.ZSTREET",
							"zattraction.ZZIP",
							"zattraction.ZSINLAT",
							"zattraction.ZSINLON",
							"zattraction.ZCOSLAT",
							"zattraction.ZCOSLON",
							"zattraction.ZNAME"},

					new String[]{"ZALREADYSUGGESTED",
							"ZFAVORITE",
							"ZFEATURED",
							"ZIDMTRIP",
							"ZIDSHARE",
							"ZISPRIVATE",
							"ZMANUALLYDELETEDFROMTRIP",
							"ZUSEDINTRIP",
							"ZUSERID",
							"ZCATEGORY",
							"ZCITY",
							"ZCITYAREA",
							"ZSUBJECT",
							"ZVISITED",
							"ZCREATEDAT",
							"ZUSERRATING",
							"ZLATITUDE",
							"ZLONGITUDE",
							"ZSHAREDAT",
							"ZUPDATEDAT",
							"ZADDRESS",
							"ZEMAIL",
							"ZFAX",
							"ZHOMEPAGE",
							"ZHOUSENO",
							"ZIDLOCAL",
							"ZMUNICIPALITY",
							"ZNAME",
							"ZPHONE",
							"ZPICTURE",
							"ZSTREET",
							"ZZIP",
							"ZSINLAT",
							"ZSINLON",
							"ZCOSLAT",
							"ZCOSLON",
							"ZNAME_NFD"},
					"ZATTRACTION.zidmtrip=0 and ZATTRACTION.zidshare is null AND ZATTRACTION.zname not like 'City Center'");

			// Reads back ZPOI rows in the current database, so it must follow the ZATTRACTION
			// copy. Every current ZPOI row that matches the filter is included, not only the rows
			// just copied.
			migrator.updateRatings("zidmtrip=0 AND zname not like 'City Center'");

			// The attraction's share id is aliased so it does not collide with ZREVIEW.ZIDSHARE in
			// the cursor, and ZPOI receives the attraction's ZIDMTRIP. The stray spaces after some
			// dots are removed by the trim in copyRows.
			migrator.copyRows("ZREVIEW", "ZREVIEW", "left join zattraction on zattraction.z_pk=zreview.ZATTRACTION",
					new String[]{"ZREVIEW.ZALREADYSUGGESTED",
							"ZREVIEW.ZIDSHARE",
							"ZREVIEW. ZUSERID",
							"ZATTRACTION.ZIDMTRIP",
							"ZATTRACTION.ZIDSHARE as ZATTRACTION_ZIDSHARE",
							"ZREVIEW. ZCREATEDAT",
							"ZREVIEW. ZRATING",
							"ZREVIEW.ZSHAREDAT",
							"ZREVIEW.ZUPDATEDAT",
							"ZREVIEW.ZIDLOCAL",
							"ZREVIEW.ZLANGUAGE",
							"ZREVIEW.ZNAME",
							"ZREVIEW.ZTEXT"},

					new String[]{"ZALREADYSUGGESTED",
							"ZIDSHARE",
							"ZUSERID",
							"ZPOI",
							"ZPOIIDSHARE",
							"ZCREATEDAT",
							"ZRATING",
							"ZSHAREDAT",
							"ZUPDATEDAT",
							"ZIDLOCAL",
							"ZLANGUAGE",
							"ZNAME",
							"ZTEXT"},

					"ZREVIEW.zidmtrip=0 or ZREVIEW.zidmtrip is null");

			// The join has no condition on ztrip, so each trip is paired with every guide whose
			// ZIDMTRIP is set, and that id lands in ZGUIDE. With no such guide the left join still
			// yields the trip with a null guide id, which copyRows leaves out.
			migrator.copyRows("ztrip", "ztrip", "left join zguide on zguide.zidmtrip not null ",
					new String[]{"ztrip.ZCURRENTDAYNUMBER",
							"ztrip.ZCURRENTPERIOD",
							"ztrip.ZDURATION",
							"ztrip.ZENDONAFTERNOON",
							"ztrip.ZIDSHARE",
							"ztrip.ZISACTIVE",
							"ztrip.ZISMAIN",
							"ztrip.ZSHAREINCLUDENOTES",
							"ztrip.ZSHAREINCLUDEPICTURES",
							"ztrip.ZSHOULDPUBLISH",
							"ztrip.ZSHOULDSHARE",
							"ztrip.ZSTARTONMORNING",
							"ztrip.ZUSERID",
							"ztrip.ZCREATEDAT",
							"ztrip.ZENDDATE",
							"ztrip.ZSHAREDAT",
							"ztrip.ZSTARTDATE",
							"ztrip.ZUPDATEDAT",
							"ztrip.ZIDLOCAL",
							"ztrip.ZNAME",
							"ztrip.ZWEBPAGE",
							"ZGUIDE.ZIDMTRIP"},

					new String[]{"ZCURRENTDAYNUMBER",
							"ZCURRENTPERIOD",
							"ZDURATION",
							"ZENDONAFTERNOON",
							"ZIDSHARE",
							"ZISACTIVE",
							"ZISMAIN",
							"ZSHAREINCLUDENOTES",
							"ZSHAREINCLUDEPICTURES",
							"ZSHOULDPUBLISH",
							"ZSHOULDSHARE",
							"ZSTARTONMORNING",
							"ZUSERID",
							"ZCREATEDAT",
							"ZENDDATE",
							"ZSHAREDAT",
							"ZSTARTDATE",
							"ZUPDATEDAT",
							"ZIDLOCAL",
							"ZNAME",
							"ZWEBPAGE",
							"ZGUIDE"},

					"(ztrip.zidshare<1 or ztrip.zidshare is null ) and (ztrip.ZISTEMPLATE=0 or ztrip.ZISTEMPLATE is null)");

			// Runs after the trip copy because each visit is attached to the trip found in the
			// current database by share id or local id. Visits whose trip is not found are
			// skipped. The last two entries of both lists serve only that lookup and are never
			// copied.
			migrator.copyTripRows("zvisit", "zvisit", "left join zattraction on zattraction.z_pk=zvisit.ZATTRACTION left join ztrip on ztrip.z_pk=zvisit.ztrip ",
					new String[]{"zvisit.ZDAYNUMBER",
							"zvisit.ZORDERINPERIOD",
							"zvisit.ZVISIT_DURATION",
							"ZATTRACTION.zidmtrip",
							"ZATTRACTION.zidlocal",
							"ZATTRACTION.zidshare",
							"zvisit.ZPERIODTYPE",
							"zvisit.ZCREATEDAT",
							"zvisit.ZUPDATEDAT",
							"zvisit.ZCOMMENTS",
							"zvisit.ZRESERVATION_CODE",
							"zvisit.ZSTART_TIME",
							"zvisit.ZTYPE_OF_ROOM",
							"ztrip.zidshare as ztrip_zidshare",
							"ztrip.zidlocal  as ztrip_zidlocal"},

					new String[]{"ZDAYNUMBER",
							"ZORDERINPERIOD",
							"ZVISIT_DURATION",
							"ZPOI",
							"ZPOIIDLOCAL",
							"ZPOIIDSHARE",
							"ZPERIODTYPE",
							"ZCREATEDAT",
							"ZUPDATEDAT",
							"ZCOMMENTS",
							"ZRESERVATION_CODE",
							"ZSTART_TIME",
							"ZTYPE_OF_ROOM",
							"ztrip.zidshare as ztrip_zidshare",
							"ztrip.zidlocal  as ztrip_zidlocal"});

			// ZPOI is first filled with the attraction's ZIDMTRIP, and the loop below swaps it for
			// the local key.
			final int i = migrator.copyRows("ZPOIVISIT", "ZPOIVISIT", "left join zattraction on zattraction.z_pk=ZPOIVISIT.ZATTRACTION ",
					new String[]{"ZPOIVISIT.ZIDSHARE",
							"ZPOIVISIT.ZUSERID",
							"ZPOIVISIT.ZVISITED",
							"ZATTRACTION.ZIDMTRIP",
							"ZPOIVISIT.ZTRIP",
							"ZPOIVISIT.ZCREATEDAT",
							"ZPOIVISIT.ZDATE",
							"ZPOIVISIT.ZSHAREDAT",
							"ZPOIVISIT.ZUPDATEDAT",
							"ZPOIVISIT.ZIDLOCAL",},
					new String[]{"ZIDSHARE",
							"ZUSERID",
							"ZVISITED",
							"ZPOI",
							"ZTRIP",
							"ZCREATEDAT",
							"ZDATE",
							"ZSHAREDAT",
							"ZUPDATEDAT",
							"ZIDLOCAL",},
					"ZPOIVISIT.ZIDSHARE=0 or ZPOIVISIT.ZIDSHARE is null");
			// Skipped when nothing was copied (0) or the copy failed (-1).
			if (i > 0) {
				Cursor c = null;
				try {
					c = migrator.db.query("ZPOIVISIT", "left join zattraction on zattraction.z_pk=zpoivisit.zattraction",
							new String[]{"zattraction.zidmtrip"}, "ZPOIVISIT.ZIDSHARE=0 or ZPOIVISIT.ZIDSHARE is null", null, null);
					while (c != null && c.moveToNext()) {
						final int zidmtrip = c.getInt(0);
						// Example: a legacy attraction with ZIDMTRIP 4521 leaves zpoi=4521 after
						// the copy. If the current zpoi row with zidmtrip 4521 has z_pk 17, the
						// row becomes zpoi=17. With no matching zpoi row the subquery yields null
						// and zpoi becomes null.
						migrator.dao.execSql("update ZPOIVISIT set zpoi=(select z_pk from zpoi where zpoi.zidmtrip=" + zidmtrip + ") where ZPOIVISIT.zpoi=" + zidmtrip);
					}
				} catch (Throwable e) {
					AppUtils.logThrowable(e, false);
				} finally {
					if (c != null)
						c.close();
				}
			}

			// ZPOI here receives the attraction's ZIDMTRIP, as for POI visits, but it is not
			// rewritten to a local key afterwards.
			migrator.copyRows("ZUSERRATING", "ZUSERRATING", "left join zattraction on zattraction.z_pk=ZUSERRATING.ZATTRACTION ",
					new String[]{"ZUSERRATING.ZALREADYSUGGESTED",
							"ZUSERRATING.ZIDSHARE",
							"ZUSERRATING.ZRATING",
							"ZUSERRATING.ZUSERID",
							"zattraction.zidmtrip",
							"ZUSERRATING.ZCREATEDAT",
							"ZUSERRATING.ZSHAREDAT",
							"ZUSERRATING.ZUPDATEDAT",
							"ZUSERRATING.ZIDLOCAL",
					},
					new String[]{"ZALREADYSUGGESTED",
							"ZIDSHARE",
							"ZRATING",
							"ZUSERID",
							"ZPOI",
							"ZCREATEDAT",
							"ZSHAREDAT",
							"ZUPDATEDAT",
							"ZIDLOCAL",},
					"ZUSERRATING.ZIDSHARE=0  or ZUSERRATING.ZIDSHARE is null");

			// Both share ids are selected, the attraction's under an alias so the cursor can tell
			// them apart. ZPOIIDLOCAL gets the attraction's ZIDLOCAL.
			migrator.copyRows("ZDESCRIPTION", "ZDESCRIPTION", "left join zattraction on zattraction.z_pk=ZDESCRIPTION.ZATTRACTION ",
					new String[]{"ZDESCRIPTION.ZIDSHARE",
							"ZATTRACTION.ZIDMTRIP",
							"ZATTRACTION.ZIDSHARE as ZATTRACTION_ZIDSHARE",
							"ZATTRACTION.ZIDLOCAL",
							"ZDESCRIPTION.ZCREATEDAT",
							"ZDESCRIPTION.ZUPDATEDAT",
							"ZDESCRIPTION.ZEXTERNALLINK",
							"ZDESCRIPTION.ZLANGUAGE",
							"ZDESCRIPTION.ZSUBJECT",
							"ZDESCRIPTION.ZTEXTHTML"},

					new String[]{"ZIDSHARE",
							"ZPOI",
							"ZPOIIDSHARE",
							"ZPOIIDLOCAL",
							"ZCREATEDAT",
							"ZUPDATEDAT",
							"ZEXTERNALLINK",
							"ZLANGUAGE",
							"ZSUBJECT",
							"ZTEXTHTML"},
					"ZDESCRIPTION.zidmtrip=0 or ZDESCRIPTION.zidmtrip is null");

			// c is reused by the visited-flag query below, and each block closes it in its own
			// finally.
			Cursor c = null;
			try {
				// group_concat skips nulls and returns null when no row matches, which isBlank
				// treats as empty, so that clause is dropped. Local ids are wrapped in single
				// quotes so they compare as text. Example: favourites with ZIDMTRIP 3 and 8 and
				// share id 12 give "3,8" and "12", producing "zidmtrip>0 and zidmtrip in (3,8) or
				// zidshare>0 and zidshare in (12)".
				c = migrator.db.rawQuery("select group_concat(zidmtrip,\",\") ,group_concat(zidshare,\",\"),group_concat(\"'\"||  zidlocal||\"'\",\",\")  from zattraction where zfavorite=1 and (zidmtrip>0 or zidshare>0 or ifnull(zidlocal,'')!='' )  ", null);
				if (c != null && c.moveToFirst()) {
					boolean b = false;
					String sql = "update zpoi set zfavorite=1 where ";
					if (!CommonUtils.isBlank(c.getString(0))) {
						// This assignment replaces the whole statement instead of appending, while
						// the later clauses append " or ". AND binds tighter than OR, so each
						// clause keeps its own guard.
						sql = "update zpoi set zfavorite=1 where " + " zidmtrip>0 and zidmtrip in (" + c.getString(0) + ") ";
						b = true;
					}
					if (!CommonUtils.isBlank(c.getString(1))) {
						sql += " or ";
						sql += " zidshare>0 and zidshare in (" + c.getString(1) + ") ";
						b = true;
					}
					if (!CommonUtils.isBlank(c.getString(2))) {
						sql += " or ";
						sql += " ifnull(zidlocal,'')!='' and zidlocal in (" + c.getString(2) + ") ";
					}
					// The statement runs only when b is set, and in this block only the ZIDMTRIP
					// and share-id clauses set it.
					if (b)
						migrator.dao.execSql(sql);
				}
			} catch (Exception e) {
				AppUtils.logThrowable(e, false);
			} finally {
				AppUtils.closeCursor(c);
			}
			try {
				// Same construction as the favourite block, applied to ZVISITED, except that here
				// any of the three clauses sets b.
				c = migrator.db.rawQuery("select group_concat(zidmtrip,\",\") ,group_concat(zidshare,\",\"),group_concat(\"'\"||  zidlocal||\"'\",\",\")  from zattraction where zvisited=1 and (zidmtrip>0 or zidshare>0 or ifnull(zidlocal,'')!='' )  ", null);
				if (c != null && c.moveToFirst()) {
					boolean b = false;
					String sql = "update zpoi set zvisited=1 where ";
					if (!CommonUtils.isBlank(c.getString(0))) {
						sql = "update zpoi set zvisited=1 where " + " zidmtrip>0 and zidmtrip in (" + c.getString(0) + ") ";
						b = true;
					}
					if (!CommonUtils.isBlank(c.getString(1))) {
						sql += " or ";
						sql += " zidshare>0 and zidshare in (" + c.getString(1) + ") ";
						b = true;
					}
					if (!CommonUtils.isBlank(c.getString(2))) {
						sql += " or ";
						sql += " ifnull(zidlocal,'')!='' and zidlocal in (" + c.getString(2) + ") ";
						b = true;
					}
					if (b)
						migrator.dao.execSql(sql);
				}
			} catch (Exception e) {
				AppUtils.logThrowable(e, false);
			} finally {
				AppUtils.closeCursor(c);
			}

			// zvisit rows copied above hold the legacy ZIDMTRIP in zpoi, so the first test
			// compares ids, not keys. AND binds tighter than OR, so the three tests stand apart.
			migrator.dao.execSql("update zpoi set ZUSEDINTRIP=1 " +
					"where zidmtrip>0 and zidmtrip in (select zpoi from zvisit) " +
					"or zidshare>0 and zidshare in (select zpoiidshare from zvisit) " +
					"or ifnull(zidlocal,'')!='' " +
					"and zidlocal in (select zpoiidlocal from zvisit) ");
			// The SKU is read from the legacy database, which stays open until the finally block,
			// so this must come before close.
			File dir = new File(AppPaths.getInstance(ctx).getPicturesDirFor(migrator.readGuideSku()));
			CommonUtils.copyDirectory(dir, new File(AppPaths.getInstance(ctx).getPicturesDir()));
			CommonUtils.deleteRecursively(dir);
			// Reached only if nothing above threw past its own catch. Any exception that reaches
			// the outer catch skips this deletion and leaves the legacy file in place.
			File db = new File(AppPaths.getInstance(ctx).getDbDir() + "/" + file);
			db.delete();
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		} finally {
			// Runs on every path once the name checks have passed, including early failures.
			if (migrator != null)
				migrator.close();
		}
	}

	/**
	 * Returns the zsku of the first zguide row, or null when the table is empty or the query
	 * fails.
	 */
	private String readGuideSku() {
		String result=null;
		Cursor guideCursor=null;
		try {
			guideCursor=db.rawQuery("select zsku from zguide limit 1", null);
			if (guideCursor != null && guideCursor.moveToFirst()) {
				result = guideCursor.getString(0);
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e,false);
		} finally {
			AppUtils.closeCursor(guideCursor);
		}
		return result;
	}

	private void close() {
		if (db != null)
			db.close();
		db = null;
	}

	/**
	 * Returns the number of rows written, or -1 when the column lists differ in length or the
	 * query fails. A row that throws is logged, skipped and not counted, and the loop goes on.
	 * Rows are written through dao.replace, not insert.
	 */
	private int copyRows(String fromTbl, String toTbl, String join, String[] fromc, String[] toc, String where) {
		int inserted = 0;
		Cursor c = null;

		try {
			if (fromc.length != toc.length)
				return -1;

			c = db.query(fromTbl, join, fromc, where, null, null);
			while (c != null && c.moveToNext()) {
				try {
					values.clear();
					for (int i = 0; i < fromc.length; i++) {
						// Rewrites fromc in place. "ZSUBJECT.ZIDMTRIP as ZSUBJECT_ZIDMTRIP"
						// becomes "ZIDMTRIP as ZSUBJECT_ZIDMTRIP" after the dot cut, then
						// "ZSUBJECT_ZIDMTRIP" after the alias cut. On later rows the names are
						// already bare and both cuts find nothing. The caller gets the array back
						// altered.
						final int dotIdx = fromc[i].lastIndexOf('.');
						if (dotIdx != -1)
							fromc[i] = fromc[i].substring(dotIdx + 1).trim();
						final int asIdx = fromc[i].lastIndexOf(" as ");
						if (asIdx != -1)
							fromc[i] = fromc[i].substring(asIdx + 4).trim();

						// The cursor is looked up by the upper-cased bare name, or by the alias
						// after " as ", which keeps two columns of the same name apart.
						final int idx = c.getColumnIndex(fromc[i].toUpperCase());
						final int type = c.getType(idx);
						// Null and blob values match no case, so that column is left out of values
						// and this copy writes nothing for it.
						switch (type) {
							case Cursor.FIELD_TYPE_STRING:
								values.put(toc[i], c.getString(idx));
								break;
							case Cursor.FIELD_TYPE_INTEGER:
								values.put(toc[i], c.getLong(idx));
								break;
							case Cursor.FIELD_TYPE_FLOAT:
								values.put(toc[i], c.getDouble(idx));
								break;
						}
					}
					dao.replace(toTbl, values);
					inserted++;
				} catch (Throwable e) {
					AppUtils.logThrowable(e, false);
				}
			}
			return inserted;
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			if (c != null)
				c.close();
			values.clear();
		}
		// Reached only after the outer catch has logged a failure.
		return -1;
	}

	/**
	 * Reads ZUSERRATING and z_pk from the current ZPOI table and passes each positive rating to
	 * PoiRating.saveRating with the row's key; ratings of 0 or less are ignored. Returns false on
	 * any failure, after earlier ratings were already saved, and migrate ignores the result.
	 */
	private boolean updateRatings(String where) {
		Cursor c = null;
		try {
			c = dao.queryOrdered("ZPOI", new String[]{"ZUSERRATING", "z_pk"}, where, null, null);
			while (c != null && c.moveToNext()) {
				int rating = c.getInt(0);
				if (rating > 0)
					PoiRating.saveRating(dao, c.getInt(1), rating);
			}
			return true;
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			if (c != null)
				c.close();
		}
		return false;
	}

	// Copies rows that belong to a trip, resolving the trip by share id or local id; only the first 15 projected columns are copied and aliased ones are skipped.
	private int copyTripRows(String aFrom, String aTo, String join, String[] proj, String[] toc) {
		int inserted = 0;
		Cursor c = null;

		try {
			c = db.query(aFrom, join, proj, null, null, null);
			while (c != null && c.moveToNext()) {
				// Looks up the current trip key by the legacy trip's share id first, then by its
				// local id. A key of 0 or less means not found.
				int zpk = dao.findPkByShareId(c.getInt(c.getColumnIndex("ztrip_zidshare")), "ztrip");
				if (zpk <= 0) {
					final String guideTemplateId = c.getString(c.getColumnIndex("ztrip_zidlocal"));
					zpk = dao.findPkWhere("ZIDLOCAL='" + guideTemplateId + "'", "ztrip");
					if (zpk <= 0)
						continue;
				}

				// Unlike copyRows, an exception in any row ends the whole loop and returns -1,
				// while rows already inserted stay.
				values.clear();
				// Reads the first 15 entries of proj and toc, so both must hold at least that
				// many. Names are not trimmed here, so "ztrip.zidlocal  as ztrip_zidlocal" keeps
				// its inner spaces, and the " as " test still skips it.
				for (int i = 0; i < 15; i++) {
					final int dotIdx = proj[i].lastIndexOf('.');
					if (dotIdx != -1)
						proj[i] = proj[i].substring(dotIdx + 1);
					if (proj[i].lastIndexOf(" as ") != -1)
						continue;
					final int idx = c.getColumnIndex(proj[i].toUpperCase());
					final int type = c.getType(idx);
					switch (type) {
						case Cursor.FIELD_TYPE_STRING:
							values.put(toc[i], c.getString(idx));
							break;
						case Cursor.FIELD_TYPE_INTEGER:
							values.put(toc[i], c.getLong(idx));
							break;
						case Cursor.FIELD_TYPE_FLOAT:
							values.put(toc[i], c.getDouble(idx));
							break;
					}
				}
				// Overrides any ztrip value with the key found in the current database.
				values.put("ztrip", zpk);
				dao.insert(aTo, values);
				inserted++;
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
			inserted = -1;
		} finally {
			if (c != null)
				c.close();
			values.clear();
		}
		return inserted;
	}
}
