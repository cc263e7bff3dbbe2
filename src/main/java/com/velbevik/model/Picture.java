package com.velbevik.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import com.velbevik.action.AppPaths;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.guide.sync.Popularity;
import com.velbevik.location.LocationCache;
import com.velbevik.model.b.JournalPlace;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mapsforge.core.model.GeoPoint;

public final class Picture extends TimestampedPoint {

	/**
	 * Sort key among the pictures of one poi; queries order by zposition ascending, and
	 * nextPosition gives one past the highest stored value.
	 */
	public int position = 0;
	/**
	 * poiPk is filled from the ZPOIZPK subquery in findPicture; mtripId goes to the zidmtrip
	 * column and is written by save only when positive; shareId comes from ZIDSHARE.
	 */
	public int poiPk, userId, shareId, mtripId = 0;
	public String imageFileName;
	public String caption;
	public String copyrightOwner;
	/**
	 * date mirrors the local timestamp (see setLocalTimestamp) and is sent as date_picture;
	 * createdAt, sharedAt and lastUpdated are sent only in the sync JSON; updatedAt is written to
	 * zupdatedat.
	 */
	public long date, createdAt, sharedAt, lastUpdated, updatedAt;
	public boolean isShared, isLocal;
	public String uri;
	public String copyright;
	public String language;
	// linked poi
	public int poiRowId = -1, poiMtripId = -1, poiShareId = -1;
	public String poiLocalId;
	// flags
	public boolean alreadySuggested = false;
	public boolean suggested = false; // our user suggesting picture

	public Picture() {
		super();
	}

	/**
	 * Takes the poi's coordinates and its three ids, so save can store the link without a
	 * subquery, and reuses the poi's picture file name as this picture's file.
	 */
	public Picture(Poi poi) {
		super(poi.getLatitude(), poi.getLongitude());
		poiRowId = poi.dbId;
		poiMtripId = poi.poiId;
		poiShareId = poi.shareId;
		poiLocalId = poi.localId;
		imageFileName = poi.picture;
	}

	/**
	 * Fills the poi link fields from a JournalPlace: routeId becomes the mtrip id, sortIndex the
	 * share id, iconName the local id, source the file name and uid the language.
	 */
	public Picture(JournalPlace place) {
		super(place.getLatitude(), place.getLongitude());
		poiMtripId = place.routeId;
		poiShareId = place.sortIndex;
		poiLocalId = place.iconName;
		imageFileName = place.source;
		language = place.uid;
	}

	/**
	 * With force set, the old row for this file name is removed through delete first, so a
	 * deletion record is written before the insert replaces it.
	 */
	public static boolean save(final Picture p, boolean force, BaseDao db) {
		try {
			// Must run before the insert is built, because delete looks up the share id of the row
			// being replaced to record the deletion.
			if (force) {
				delete(p.imageFileName, db);
			}

			if (p.suggested) {
				AppPreferences.enableUserAskSync(db.appContext);
			}
			// values must line up one-to-one with the placeholders appended below, so each
			// optional column is added to the column list and to the value list under the same
			// condition.
			ArrayList<Object> values = new ArrayList<Object>();

			StringBuilder query = new StringBuilder();
			query.append("insert OR replace into zpicture"
					+ " ( zposition,zupdatedat,zlongitude,zlatitude,zdate,zuri,zimagefilename"
					+ ",zcopyrightowner,zcopyright,zalreadySuggested,ZISSUGGEST,ZCAPTION,ZISSYNC");
			// Column names are appended here and their values later under the identical test; a
			// mismatch between the two blocks would shift every later value into the wrong column.
			if (p.mtripId > 0) {
				query.append(",zidmtrip");
			}
			// Example: poiRowId -1, poiLocalId "abc", poiShareId 0 and poiMtripId 42 append only
			// ZPOIIDLOCAL and ZPOI, and the else branch below adds two placeholders carrying "abc"
			// and 42.
			if (p.poiRowId > 1) {
				query.append(",ZPOIIDLOCAL,ZPOIIDSHARE,ZPOI");
			} else {
				if (!CommonUtils.isBlank(p.poiLocalId))
					query.append(",ZPOIIDLOCAL");
				if (p.poiShareId > 0)
					query.append(",ZPOIIDSHARE");
				if (p.poiMtripId > 0)
					query.append(",ZPOI");
			}
			// The 13 fixed placeholders match the 13 fixed columns; the closing parenthesis is
			// appended only after the optional values.
			query.append(" ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?");
			values.add(Integer.valueOf(p.position));
			values.add(Long.valueOf(p.updatedAt));
			values.add(Double.valueOf(p.getLongitude()));
			values.add(Double.valueOf(p.getLatitude()));
			values.add(Long.valueOf(p.getTimestamp()));
			values.add(p.uri);
			values.add(p.imageFileName);
			values.add(p.copyrightOwner);
			values.add(p.copyright);
			values.add(Integer.valueOf(p.alreadySuggested ? 1 : 0));
			values.add(Integer.valueOf(p.suggested ? 1 : 0));
			values.add(p.caption);
			// The constant 1 is the ZISSYNC value, so a picture written here is stored as already
			// synced.
			values.add(Integer.valueOf(1));
			if (p.mtripId > 0) {
				query.append(",?");
				values.add(Integer.valueOf(p.mtripId));
			}
			if (p.poiRowId > 1) {
				// Each subquery reads one id from the linked poi row; when no poi has that z_pk
				// the COALESCE yields null, so the link column is stored as null.
				query.append(",COALESCE((select ZIDLOCAL FROM zpoi WHERE z_pk=? ), null)");
				query.append(",COALESCE((select ZIDSHARE FROM zpoi WHERE z_pk=? ), null)");
				query.append(",COALESCE((select ZIDMTRIP FROM zpoi WHERE z_pk=? ), null)");
				values.add(Integer.valueOf(p.poiRowId));
				values.add(Integer.valueOf(p.poiRowId));
				values.add(Integer.valueOf(p.poiRowId));
			} else {
				if (!CommonUtils.isBlank(p.poiLocalId)) {
					query.append(",?");
					values.add(p.poiLocalId);
				}
				if (p.poiShareId > 0) {
					query.append(",?");
					values.add(Integer.valueOf(p.poiShareId));
				}
				if (p.poiMtripId > 0) {
					query.append(",?");
					values.add(Integer.valueOf(p.poiMtripId));
				}
			}
			query.append(");");

			String q = query.toString();
			db.execSqlOrThrow(q, CommonUtils.toStringArray(values));
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return false;
	}

	public static boolean delete(String picture, BaseDao db) {
		try {

			int sid = findShareIdByFileName(picture, db);
			// A deletion record is written only for pictures that have a positive share id; rows
			// without one are removed without a trace in ZDELETEDOBJECTS.
			if (sid > 0) {
				ContentValues values = new ContentValues();
				values.put("ZOBJECTCLASS", "Picture");
				values.put("ZOBJECTSHAREID", sid);
				values.put("ZCREATEDAT", CommonUtils.currentUnixSeconds());
				if (db != null)
					db.insert("ZDELETEDOBJECTS", values);
			}
			db.executeWithArgs("ZPICTURE", " ZIMAGEFILENAME = ?", new String[] { picture });

			// Pois that used this file as their thumbnail get an empty zpicture, so they no longer
			// name a picture that was just removed.
			db.execSqlOrThrow("UPDATE ZPOI SET zpicture = '' WHERE zpicture = ?", new String[] { picture });

		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return true;
	}

	private static int findShareIdByFileName(String fileName, BaseDao db) {
		int ret = -1;
		Cursor c = null;
		try {
			// A blank name returns -1 without querying, which delete treats the same as having no
			// share id.
			if (CommonUtils.isBlank(fileName))
				return ret;
			String table = "ZPICTURE";
			String[] cols = { "ZIDSHARE" };
			String selection = "ZIMAGEFILENAME = ? ";
			String[] args = { fileName };
			c = db.query(table, cols, selection, args);
			if (c != null && c.getCount() > 0) {
				ret = c.getInt(0);
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(c);
		}
		return ret;
	}

	public static Cursor queryPicturesForPoi(int poiRowId, BaseDao db) {

		Cursor c = null;
		try {
			// A picture matches the poi through any of three links. AND binds tighter than OR, so
			// each positive or non-empty guard applies only to its own link, which stops unset ids
			// such as 0 = 0 from matching. The returned cursor is left open for the caller, and it
			// is null if the query throws.
			String query = "SELECT Z_PK AS _id, ZIMAGEFILENAME, ZPOI, zuri, zidmtrip FROM zpicture "
					+ " WHERE "
					+ " ZPOI>0 AND ZPOI=(select zidmtrip FROM zpoi WHERE z_pk=?) "
					+ " OR zpoiidshare>0 AND zpoiidshare=(select zidshare FROM zpoi WHERE z_pk=?) "
					+ " OR ifnull(zpoiidlocal,'')!='' AND zpoiidlocal=(select zidlocal FROM zpoi WHERE z_pk=?)"
					+ " ORDER BY zposition asc , zdate asc  ";
			String[] op = new String[] { String.valueOf(poiRowId),
					String.valueOf(poiRowId), String.valueOf(poiRowId) };

			c = db.rawQuery(query, op);
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}

		return c;
	}

	public static Cursor queryPicturesForCategory(int categoryID, BaseDao db) {

		String categoryID_valueStr = String.valueOf(categoryID);

		// Picks the display language as the user's language when one of the app guide's configured
		// languages is marked as the user language, and otherwise as the guide's default language.
		// Pictures are joined through ZPOI.zpicture = zpicture.zidmtrip, and a picture with a
		// ZLANGUAGE value joins only when that value equals the chosen language code, while
		// untagged pictures always join. Only active, non-hidden pois of the category with a
		// non-empty file name are kept, with the most popular pois first.
		String sb = "SELECT zpicture.Z_PK AS _id, zpicture.ZIMAGEFILENAME, zpicture.ZPOI, zpicture.zuri, zpicture.zidmtrip FROM zpoi "
				+ " left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY  left join zguide on zguide.zguidetype='app'  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end   LEFT JOIN zpicture ON ZPOI.zpicture = zpicture.zidmtrip  AND  case when ifnull(zpicture.ZLANGUAGE,'') !=''  then zpicture.ZLANGUAGE = LANGUAGE.ZCODE else 1=1 end "
				+ " WHERE "
				+ " ifnull( zpicture.ZIMAGEFILENAME , '') != ''  AND ZPOI.ZISACTIVE=1 "
				+ "AND ifnull(zpoi.ZHIDDEN,0) !=1 "
				+ "AND ZCATEGORY.zidmtrip = ?  order by  zpoi.zpopularityrank desc ,zpicture.zposition asc ";

		Cursor c = null;
		try {
			c = db.rawQuery(sb, new String[] { categoryID_valueStr });
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return c;
	}

	public static boolean exists(String name, BaseDao db) {
		boolean ret = false;
		Cursor c = null;
		try {

			c = db.rawQuery(" SELECT zpicture.z_pk FROM zpicture WHERE zpicture.ZIMAGEFILENAME=?",
					new String[] { name });
			// Only the first matching row is checked, and true requires its z_pk to be positive.
			if (c != null && c.moveToFirst())
				if (c.getInt(0) > 0)
					ret = true;
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}finally {
			AppUtils.closeCursor(c);
		}
		return ret;
	}

	public static Picture findByFileName(BaseDao db, String fileName) {
		return findPicture(db, fileName, -1, false);
	}

	private static Picture findPicture(BaseDao db, String fileName, int rowId,
			boolean byRow) {
		Picture ret = null;
		Cursor c = null;
		try {
			// At least one lookup key is required: a non-blank file name or a positive row id.
			if (CommonUtils.isBlank(fileName) && rowId <= 0)
				return null;

			StringBuilder query = new StringBuilder();
			query.append("select");
			// Finds the poi row linked through the mtrip id, the share id or a non-empty local id,
			// so poiPk and poiRowId can be filled even when the picture stores only one of the
			// three.
			query.append(" ( select z_pk from zpoi where zidmtrip=zpicture.zpoi OR zidshare=zpicture.zpoiidshare OR ifnull(zpicture.zpoiidlocal,'')!='' AND zidlocal=zpicture.zpoiidlocal ) AS ZPOIZPK, ");
			query.append(" ZPICTURE.ZPOSITION as ZPICTURE_ZPOSITION,  ZPICTURE.ZPOI as ZPICTURE_ZPOI,  ZPICTURE.ZPOIIDSHARE as ZPICTURE_ZPOIIDSHARE, "
					+ " ZPICTURE.ZPOIIDLOCAL as ZPICTURE_ZPOIIDLOCAL,  ZPICTURE.ZLONGITUDE as ZPICTURE_ZLONGITUDE, "
					+ " ZPICTURE.ZLATITUDE as ZPICTURE_ZLATITUDE,  ZPICTURE.ZIMAGEFILENAME as ZPICTURE_ZIMAGEFILENAME, "
					+ " ZPICTURE.ZCOPYRIGHT as ZPICTURE_ZCOPYRIGHT,  ZPICTURE.ZCAPTION as ZPICTURE_ZCAPTION,  ZPICTURE.ZDATE as ZPICTURE_ZDATE, "
					+ " ZPICTURE.ZALREADYSUGGESTED as ZPICTURE_ZALREADYSUGGESTED,  ZPICTURE.ZISSUGGEST as ZPICTURE_ZISSUGGEST, "
					+ " ZPICTURE.ZIDSHARE as ZPICTURE_ZIDSHARE,  ZPICTURE.ZIDMTRIP as "
					+ "ZPICTURE_ZIDMTRIP,  ZPICTURE.Z_PK as ZPICTURE_Z_PK  from ZPICTURE where ");
			String filter = null;
			String[] args = null;
			if (byRow) {
				// rowId is an int, so it is concatenated into the SQL; args stays null because
				// this filter has no placeholder.
				filter = "ZPICTURE.Z_PK ="
						+ String.valueOf(
								rowId);
			} else {
				filter = "ZPICTURE.ZIMAGEFILENAME = ?";
				args = new String[] { fileName };
			}
			query.append(filter);
			c = db.rawQuery(query.toString(), args);
			// Only the first matching row is read; with no match the method returns null, and it
			// also returns null when anything throws.
			if (c != null && c.moveToFirst()) {

				ret = new Picture();
				ret.poiPk = c.getInt(c.getColumnIndex("ZPOIZPK"));
				ret.poiRowId = c.getInt(c.getColumnIndex("ZPOIZPK"));

				ret.mtripId = c.getInt(c.getColumnIndex("ZPICTURE_ZIDMTRIP"));
				ret.position = c.getInt(c
						.getColumnIndex("ZPICTURE_ZPOSITION"));

				ret.imageFileName = c.getString(c
						.getColumnIndex("ZPICTURE_ZIMAGEFILENAME"));

				ret.setLongitude(c.getDouble(c
						.getColumnIndex("ZPICTURE_ZLONGITUDE")));

				ret.setLatitude(c.getDouble(c
						.getColumnIndex("ZPICTURE_ZLATITUDE")));
				ret.setTimestamp(c.getLong(c
						.getColumnIndex("ZPICTURE_ZDATE")));
				ret.poiMtripId = c.getInt(c.getColumnIndex("ZPICTURE_ZPOI"));
				ret.poiShareId = c.getInt(c.getColumnIndex("ZPICTURE_ZPOIIDSHARE"));
				ret.poiLocalId = c.getString(c.getColumnIndex("ZPICTURE_ZPOIIDLOCAL"));
				ret.caption = c.getString(c.getColumnIndex("ZPICTURE_ZCAPTION"));
				ret.copyright = c.getString(c.getColumnIndex("ZPICTURE_ZCOPYRIGHT"));

				ret.alreadySuggested = c
						.getInt(c.getColumnIndex("ZPICTURE_ZALREADYSUGGESTED")) == 1;
				ret.suggested = c
						.getInt(c.getColumnIndex("ZPICTURE_ZISSUGGEST")) == 1;
				ret.shareId = c.getInt(c
						.getColumnIndex("ZPICTURE_ZIDSHARE"));

			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
			ret = null;
		}finally {
			AppUtils.closeCursor(c);
		}

		return ret;
	}

	public static void updatePoiThumbnails(BaseDao db) {
		// Sets each targeted poi's zpicture to the file name of its lowest-position picture linked
		// by ZPOI = ZIDMTRIP. The WHERE clause compares the poi's z_pk with the ZPOI value of a
		// linked picture row.
		String q = "UPDATE ZPOI SET "
				+ "zpicture =(SELECT zpicture.zimagefilename FROM zpicture WHERE ZPOI.ZIDMTRIP=ZPICTURE.ZPOI order by zpicture.zposition asc LIMIT 1) "
				+ "WHERE ZPOI.z_pk = (SELECT zpicture.ZPOI FROM zpicture WHERE ZPOI.ZIDMTRIP=ZPICTURE.ZPOI order by zpicture.zposition asc)";
		db.execSql(q);
	}

	public static Picture findByRowId(BaseDao db, int rowId) {
		return findPicture(db, null, rowId, true);
	}

	public void useCurrentLocation() {
		// Coordinates are left unchanged when the cache has no fresh location.
		Location location = LocationCache.getInstance().getFreshLocation();
		if (location != null) {
			setLatitude(location.getLatitude());
			setLongitude(location.getLongitude());
		}
	}

	public void setLocation(GeoPoint point) {
		setLatitude(point.getLatitude());
		setLongitude(point.getLongitude());
	}

	/**
	 * Joins the poi whose mtrip id equals the picture's ZPOI; queryUnsynced filters on the joined
	 * ZPOI columns.
	 */
	public static String getJoinClause() {
		return " LEFT JOIN ZPOI ON ZPOI.ZIDMTRIP=ZPICTURE.ZPOI ";
	}

	public String toString() {
		return poiPk + " |zimagefilename: " + imageFileName + " | zpoi : "
				+ poiRowId + " | zidmtrip: " + mtripId;
	}

	/**
	 * Also copies the value into date, so the date_picture field sent by toJson follows the local
	 * timestamp.
	 */
	@Override
	public void setLocalTimestamp(long value) {
		date = value;
		super.setLocalTimestamp(value);
	}

	/**
	 * Scans from the last row backwards and compares names ignoring case, so the position of the
	 * last matching row is returned; for rows "a", "b", "a" and input "A" the result is 2. Null
	 * input, an empty cursor and no match all give 0, the same value as a match in the first row,
	 * and the cursor is left at the position where the scan stopped.
	 */
	public static int indexOfFileName(String fileName, Cursor cursor) {
		if (cursor == null || fileName == null) {
			return 0;
		}
		if (cursor.getCount() <= 0) {
			return 0;
		}
		int ind = cursor.getColumnIndex("ZIMAGEFILENAME");
		cursor.moveToLast();
		String file = cursor.getString(ind);
		if (file.equalsIgnoreCase(fileName)) {
			return cursor.getPosition();
		}
		while (cursor.moveToPrevious()) {
			if (cursor.getString(ind).equalsIgnoreCase(fileName)) {
				return cursor.getPosition();
			}
		}

		return 0;
	}

	public static boolean hasPicturesForGuide(BaseDao db, String sku) {
		boolean ret = false;

		Cursor c = null;
		try {
			// Follows guide to city to poi to picture with left joins; the z_pk > 0 test keeps
			// only rows where a picture was actually found, and LIMIT 1 stops at the first one.
			String query = " SELECT zpicture.z_pk FROM zguide "
					+ " left join zcity city on city.zguide=zguide.zidmtrip "
					+ " left join zpoi on zpoi.zcity=city.zidmtrip "
					+ " left join zpicture on zpoi.zidmtrip=zpicture.zpoi where zguide.zsku=? AND zpicture.z_pk>0 "
					+ " LIMIT 1 ";

			c = db.rawQuery(query, new String[] { sku });
			if (c != null && c.moveToFirst())
				if (c.getInt(0) > 0)
					ret = true;
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}finally {
			AppUtils.closeCursor(c);
		}
		return ret;
	}

	public static String buildCopyrightText(BaseDao db, String pictureName) {
		StringBuilder ret = new StringBuilder();

		Cursor c = null;
		try {
			// group_concat makes this an aggregate query, so exactly one row comes back even when
			// no picture matches; its zcopyright is then null and the method returns an empty
			// string.
			c = db.rawQuery("select "
					+ " zcopyrightowner,"
					+ "zcopyright,"
					+ "zuri,"
					+ "group_concat( DISTINCT ZSOURCETYPE.ZNAME ) FROM zpicture "
					+ "LEFT join zsource on zsource.zmodelid=zpicture.zidmtrip "
					+ " LEFT JOIN ZSOURCETYPE ON zsource.ZSOURCETYPE=ZSOURCETYPE.ZIDMTRIP "
					+ "WHERE "
					+ " zpicture.zimagefilename = ? ", new String[] { pictureName });

			if (c != null && c.moveToFirst()) {

				// Column 1 is zcopyright; without it no text is built at all, even when an owner
				// is stored.
				String raw = c.getString(1);

				if (CommonUtils.isBlank(raw))
					return "";

				// Produces two lines: the licence name with underscores turned into spaces, then
				// the owner, a site label chosen from the uri and the comma-joined source type
				// names. For example, a licence of "cc_by_sa" becomes "cc by sa".
				ret.append(raw.replace("_", " "));
				ret.append("\n");

				ret.append(CommonUtils.orEmpty(c.getString(0)));
				ret.append(" ");
				raw = CommonUtils.orEmpty(c.getString(2));
				// The checks run in order, so a uri that contains both "wikipedia" and "flickr" is
				// labelled only as wikipedia.org.
				if (raw.toLowerCase().contains("wikipedia")) {
					ret.append("wikipedia.org ");
				} else if (raw.toLowerCase().contains("wikimedia")) {
					ret.append("wikimedia.org ");
				} else if (raw.toLowerCase().contains("flickr")) {
					ret.append("flickr.com ");
				}

				ret.append(CommonUtils.orEmpty(c.getString(3)));
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}finally {
			AppUtils.closeCursor(c);
		}

		return ret.toString();
	}

	public static String getCreativeCommonsOwner(BaseDao db) {
		String ret = "";
		Cursor c = null;
		try {
			// The header image name is built as the sku of the selected guide with the lowest id
			// followed by "_header_img.jpg"; only a ZGRAPHIC row with the creative_common licence
			// for that file counts.
			String query = "SELECT zcopyrightowner FROM zgraphic WHERE zgraphic.ZCOPYRIGHT='creative_common'"
					+ " AND zgraphic.zimagefilename =(select zsku|| '_header_img.jpg' FROM zguide where"
					+ " zguide.zisselected=1 order by zidmtrip asc LIMIT 1)";
			c = db.rawQuery(query, (String[]) null);
			if (c != null && c.moveToFirst()) {
				ret = c.getString(0);
				if (CommonUtils.isBlank(ret))
					return "";
				// "-" is treated as no owner, the same as a blank value.
				if ("-".equalsIgnoreCase(ret.trim()))
					return "";
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}finally {
			AppUtils.closeCursor(c);
		}
		return ret;
	}

	// file name of the transport map of the selected city, or empty
	public static String findTransportMapName(BaseDao db) {
		String ret = "";
		Cursor c = null;
		try {
			String table = "ZGRAPHIC";
			String[] cols = new String[] { "ZIMAGEFILENAME" };

			// Matches images whose names start with one of the two transport map prefixes and
			// contain the selected city's sku anywhere in the name.
			String selection = "(ZGRAPHIC.zimagefilename LIKE 'transport_map_jpeg%' OR ZGRAPHIC.zimagefilename LIKE 'transport_map_png%' ) "
					+ "AND "
					+ "ZGRAPHIC.zimagefilename LIKE '%' || ? || '%'";

			c = db.query(table, cols, selection, new String[] { String.valueOf(CityRepository.getSelectedCitySku(db)) });
			if (c != null && c.getCount() > 0) {
				return c.getString(0);
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}finally {
			AppUtils.closeCursor(c);
		}
		return ret;
	}
	
	/**
	 * Returns the caption of the picture with the given file name, or null.
	 */
	public static String getCaption(BaseDao db, String pictureFileName) {
		String ret = null;
		Cursor c = null;
		try {
			String table = "ZPICTURE";
			String[] cols = new String[] { "ZCAPTION" };

			String selection = "ZPICTURE.zimagefilename = ?  ";

			c = db.query(table, cols, selection, new String[] { pictureFileName });
			if (c != null && c.getCount() > 0) {
				return c.getString(0);
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(c);
		}
		return ret;
	}

	/**
	 * returns JSON array of the pictures found by {@link #queryUnsynced}
	 * 
	 * @param db
	 *            source
	 */
	public static JSONArray getUnsyncedJson(BaseDao db) {
		Cursor cursor = null;
		JSONArray array = new JSONArray();
		try {
			cursor = queryUnsynced(db);
			while (cursor != null && cursor.moveToNext()) {

				Picture picture = new Picture();

				// Columns 0 to 2 of this cursor are the joined poi's zidmtrip, zidshare and
				// ZIDLOCAL, in the order queryUnsynced lists them; toJson uses them below to
				// choose the poi reference.
				picture.position = cursor.getInt(cursor.getColumnIndex("ZPICTURE_ZPOSITION"));

				// other syncable fields
				picture.imageFileName = cursor.getString(cursor.getColumnIndex("ZPICTURE_ZIMAGEFILENAME"));

				picture.setLongitude(cursor.getDouble(cursor.getColumnIndex("ZPICTURE_ZLONGITUDE")));

				picture.setLatitude(cursor.getDouble(cursor.getColumnIndex("ZPICTURE_ZLATITUDE")));
				picture.setTimestamp(cursor.getLong(cursor.getColumnIndex("ZPICTURE_ZDATE")));

				// ZPICTURE_ZATTRACTION is the alias queryUnsynced gives to zpicture.ZPOI, so
				// poiRowId holds the poi's mtrip id here, not a row id.
				picture.poiRowId = cursor.getInt(cursor.getColumnIndex("ZPICTURE_ZATTRACTION"));
				picture.caption = cursor.getString(cursor.getColumnIndex("ZPICTURE_ZCAPTION"));
				picture.copyright = cursor.getString(cursor.getColumnIndex("ZPICTURE_ZCOPYRIGHT"));

				picture.alreadySuggested = cursor.getInt(cursor.getColumnIndex("ZPICTURE_ZALREADYSUGGESTED")) == 1;
				picture.suggested = cursor.getInt(cursor.getColumnIndex("ZPICTURE_ZISSUGGEST")) == 1;
				picture.shareId = cursor.getInt(cursor.getColumnIndex("ZPICTURE_ZIDSHARE"));
				
				array.put(picture.toJson(cursor.getInt(0),cursor.getInt(1), cursor.getString(2)));

			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}finally {
			AppUtils.closeCursor(cursor);
		}
		return array;
	}

	/**
	 * pictures of pois without mtrip or share id that were never shared or
	 * changed since they were last shared
	 * 
	 * @param db
	 */
	public static Cursor queryUnsynced(BaseDao db) {
		String table = "zpicture";

		String joinTable = getJoinClause();

		String[] cols = {
				"ZPOI.zidmtrip",
				"ZPOI.zidshare",
				"ZPOI.ZIDLOCAL",

				"zpicture.ZPOSITION AS ZPICTURE_ZPOSITION",
				"zpicture.ZPOI AS ZPICTURE_ZATTRACTION",
				"zpicture.ZUPDATEDAT AS ZPICTURE_ZUPDATEDAT",
				"zpicture.ZLONGITUDE AS ZPICTURE_ZLONGITUDE",
				"zpicture.ZLATITUDE AS ZPICTURE_ZLATITUDE",
				"zpicture.ZURI AS ZPICTURE_ZURI",
				"zpicture.ZIMAGEFILENAME AS ZPICTURE_ZIMAGEFILENAME",
				"zpicture.ZCOPYRIGHTOWNER AS ZPICTURE_ZCOPYRIGHTOWNER",
				"zpicture.ZCOPYRIGHT AS ZPICTURE_ZCOPYRIGHT",
				"zpicture.ZCAPTION AS ZPICTURE_ZCAPTION",
				"zpicture.ZDATE AS ZPICTURE_ZDATE",
				"zpicture.ZISSUGGEST AS ZPICTURE_ZISSUGGEST",
				"zpicture.ZALREADYSUGGESTED AS ZPICTURE_ZALREADYSUGGESTED",
				"ZPICTURE.ZIDSHARE AS ZPICTURE_ZIDSHARE" };

		// Keeps linked pictures whose poi has neither a positive mtrip id nor a positive share id,
		// and that were never shared or were updated after their last share. Because of the left
		// join, a picture whose ZPOI matches no poi gets null poi ids; the comparisons with null
		// are not true, so such pictures are left out.
		String selection = " zpicture.ZPOI>0  AND "

				+ "(ZPOI.zidmtrip<=0 AND ZPOI.zidshare<=0)  AND (  zpicture.zidshare =0  OR zpicture.zsharedAt is null "
				+ " OR zpicture.zupdatedAt > zpicture.zsharedAt )";

		String order = null;

		return db.queryGrouped(table, joinTable, cols, selection, null, order);
	}

	/**
	 * builds the sync JSON of this picture, null on failure
	 */
	private JSONObject toJson(int attractionMtripId, int poiSharedId, String poiLocalId) {
		JSONObject object = new JSONObject();
		// These constants are the JSON keys of the sync format; renaming one changes what the
		// receiving side reads.
		final String SHAREID = "id", PICTURE_FILE = "name", POSITION = "position", LEGEND = "legend", LATITUDE = "latitude", LONGITUDE = "longitude", ATTRACTION_ID = "poi_id", DATE = "date_picture", USERID = "user_id", USER_ATTRACTION_ID = "user_poi_id", USER_ATTRACTION_LOCALID = "poi_local_id";

		try {
			// Only one poi reference is sent, in priority order: mtrip id, then share id, then
			// local id. For example, (0, 17, "x") sends only user_poi_id 17.
			if (attractionMtripId > 0)
				object.put(ATTRACTION_ID, attractionMtripId); // set the 'poi id' if it exists
			else if (poiSharedId > 0)
				object.put(USER_ATTRACTION_ID, poiSharedId); // else set the user poi id
			else {
				object.put(USER_ATTRACTION_LOCALID, poiLocalId); // local id
			}
			object.put(SHAREID, shareId);
			object.put("shared_at", sharedAt);
			object.put("created_at", createdAt);
			object.put("updated", lastUpdated);
			object.put(POSITION, position);
			object.put("alreadySuggested", alreadySuggested);
			object.put("isSuggest", suggested);

			if (i()) {
				object.put(LATITUDE, getLatitude());
				object.put(LONGITUDE, getLongitude());
			}
			object.put(DATE, date);
			object.put(LEGEND, caption);
			object.put(PICTURE_FILE, imageFileName);
			// user_id is sent only when positive, so pictures without a known user carry no user
			// key.
			if (userId > 0) {
				object.put(USERID, userId);
			}

		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return null;
		}

		return object;
	}

	public static void markSynced(String type, int shareId, BaseDao db) {
		ContentValues cv = new ContentValues();
		cv.put("ZISSYNC", 1);
		String tableName = "zpicture";
		// The type string, compared ignoring case, selects the table; "graphic" means zgraphic and
		// every other value means zpicture, matching the type column of queryPicturesToSync. The
		// given id is matched against zidmtrip.
		if ("graphic".equalsIgnoreCase(type)) {
			tableName = "zgraphic";
		}
		db.update(tableName, "zidmtrip = " + String.valueOf(shareId), cv);
	}

	public static void markSyncedByFileName(String fileName, BaseDao db) {

		try {
			// Both tables are updated for the same file name; if the first statement throws, the
			// second does not run.
			db.execSqlOrThrow("update zpicture set ZISSYNC=1 where  ZISSYNC!= 1 AND ZIMAGEFILENAME=?",
					new String[] { fileName });
			db.execSqlOrThrow("update zgraphic set ZISSYNC=1 where ZISSYNC!= 1 AND ZIMAGEFILENAME=?",
					new String[] { fileName });
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}

	}

	public static Cursor queryPicturesToSync(BaseDao db, boolean main,
			String sku) {

		Cursor c = null;
		try {
			StringBuilder query = new StringBuilder();

			// Selects pois of the city that belongs to the guide with the given sku; the type
			// column tells markSynced which table each row comes from.
			query.append("SELECT 'picture' AS type   ,zpicture.ZIMAGEFILENAME,zpicture.ZIdMTRIP AS ZIdMTRIP   FROM zpoi POIMTRIP"
					+ "        LEFT JOIN zguide ON zguide.zsku = ?"
					+ "        LEFT JOIN "
					+ "       zcity CITYGUIDE ON CITYGUIDE.zguide = zguide.zidmtrip ");
			// With main set, only the picture a poi names as its main picture (poi.zpicture =
			// picture.zidmtrip) is picked; otherwise every picture that points at the poi through
			// zpicture.zpoi is picked.
			query.append(main ? " left join zpicture on zpicture.zidmtrip=POIMTRIP.zpicture "
					: " left join zpicture on zpicture.zpoi=POIMTRIP.zidmtrip ");

			query.append(" WHERE zpicture.ZISSYNC!=1 AND zpicture.zidmtrip > 0    AND zpicture.zpoi > 0  AND POIMTRIP.zidmtrip > 0    AND POIMTRIP.zcity = CITYGUIDE.zidmtrip    AND POIMTRIP.zisactive = 1    AND ifnull(POIMTRIP.ZHIDDEN, 0) != 1 ");

			// Unsynced graphics are added regardless of sku, because this part of the union has no
			// guide filter.
			query.append("UNION "
					+ " SELECT  'graphic'  AS type ,ZGRAPHIC.ZIMAGEFILENAME,ZGRAPHIC.ZIdMTRIP AS ZIdMTRIP   FROM ZGRAPHIC ");
			query.append(" WHERE ZGRAPHIC.ZISSYNC!=1 AND ZGRAPHIC.zidmtrip > 0 ");

			query.append(" ORDER BY ZGRAPHIC.ZIdMTRIP DESC; ");

			c = db.rawQuery(query.toString(), new String[] { sku });
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
		return c;
	}

	public static boolean hasPicturesToSync(BaseDao db, String sku) {
		boolean hasPics = true;
		Cursor c = null;
		try {

			// Same selection as queryPicturesToSync with main false, without the type column,
			// reduced to one row by the outer LIMIT 1.
			String which = "SELECT zpicture.ZIdMTRIP AS ZIdMTRIP   FROM zpoi POIMTRIP"
					+ "        LEFT JOIN zguide ON zguide.zsku = ?"
					+ "        LEFT JOIN "
					+ "       zcity CITYGUIDE ON CITYGUIDE.zguide = zguide.zidmtrip "
					+ " left join zpicture on zpicture.zpoi=POIMTRIP.zidmtrip "
					+ " WHERE zpicture.ZISSYNC!=1 AND zpicture.zidmtrip > 0    AND zpicture.zpoi > 0  AND POIMTRIP.zidmtrip > 0    AND POIMTRIP.zcity = CITYGUIDE.zidmtrip    AND POIMTRIP.zisactive = 1    AND ifnull(POIMTRIP.ZHIDDEN, 0) != 1 "
					+ "UNION SELECT  ZGRAPHIC.ZIdMTRIP AS ZIdMTRIP   FROM ZGRAPHIC  WHERE ZGRAPHIC.ZISSYNC!=1 AND ZGRAPHIC.zidmtrip > 0 ";
			String query = " select * from (" + which + ") limit 1 ";

			c = db.rawQuery(query, new String[] { sku });
			if (c != null && c.moveToFirst()) {
				if (c.getInt(0) > 0) {
					hasPics = false;
				}
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return true;
		} finally {
			AppUtils.closeCursor(c);
		}
		return hasPics;
	}

	public static boolean hasShareId(BaseDao db, String picture) {
		boolean ret = false;
		// A null or empty name returns false without querying.
		if (picture == null || picture.length() <= 0)
			return false;
		Cursor c = null;
		try {
			String table = "ZPICTURE";
			String[] cols = new String[] { "zidmtrip" };

			String selection = "ZIMAGEFILENAME = ?";

			c = db.query(table, cols, selection, new String[] { picture });
			if (c != null) {
				if (c.getInt(0) > 0) {
					ret = true;
				}
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}finally {
			AppUtils.closeCursor(c);
		}
		return ret;
	}

	public static boolean isSuggested(BaseDao db, String picture) {
		boolean ret = false;
		if (picture == null || picture.length() <= 0)
			return false;
		Cursor c = null;
		try {
			String table = "ZPICTURE";
			String[] cols = new String[] { "ZISSUGGEST" };

			String selection = "ZIMAGEFILENAME = ?";

			c = db.query(table, cols, selection, new String[] { picture });
			if (c != null) {
				if (c.getInt(0) == 1) {
					ret = true;
				}
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}finally {
			AppUtils.closeCursor(c);
		}
		return ret;
	}

	public static int nextPosition(BaseDao db, String poiFileName) {
		if (CommonUtils.isBlank(poiFileName))
			return 0;
		int nextPosition = 0;
		Cursor c = null;
		try {

			String table = "zpicture";
			String[] cols = new String[] { "ZPOSITION" };

			String selection = "ZIMAGEFILENAME = ?";

			// Rows are sorted by descending position, so the first row holds the highest one. For
			// example, a highest stored position of 3 gives 4, while no row or a negative position
			// gives 0.
			String order = "ZPOSITION desc";

			c = db.queryOrdered(table, cols, selection, new String[] { poiFileName }, order);

			if (c != null && c.moveToFirst()) {
				int position = c.getInt(0);
				if (position >= 0) {
					return position + 1;
				}
			}

		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}finally {
			AppUtils.closeCursor(c);
		}
		return nextPosition;
	}

	public static ArrayList<Popularity> getDownloadItems(BaseDao db,
			String sku) {
		ArrayList<Popularity> items = new ArrayList<Popularity>();

		StringBuilder query = new StringBuilder();
		// Builds one archive URL per subject from the city sku, the guide's source configuration
		// and the subject id. A subject counts only when it is active and at least one poi of the
		// guide's city in that subject has both a picture and a positive mtrip id. DISTINCT
		// removes duplicate rows coming from the joins.
		query.append("SELECT distinct  'https://data.guides.example/export/v2/Pictures/'"
				+ "||zcity.zsku||'/'||zguide.zsourceconf||'/'||zsubjectconfitem.zsubject"
				+ "||'/pictures.zip' ,zsubjectconfitem.zsubject  FROM zguide  "
				+ "LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip  "
				+ "LEFT JOIN zsubjectconfitem ON zsubjectconfitem.zsubjectconf=zguide.zsubjectconf  "
				+ "LEFT JOIN zsubject ON zsubject.zidmtrip=zsubjectconfitem.zsubject  "
				+ "WHERE zguide.zsku= ? AND zsubject.zisactive=1 AND ( SELECT zpoi.zidmtrip FROM zpoi "
				+ "WHERE zpoi.zcity=zcity.zidmtrip AND zsubject.zidmtrip=zpoi.zsubject "
				+ "AND zpoi.zpicture>0 AND zpoi.zidmtrip>0 limit 1 ) >0 ;");

		String q = query.toString();
		String[] op = new String[] { sku };

		Cursor c = null;
		try {
			c = db.rawQuery(q, op);
			while (c != null && c.moveToNext()) {
				String _url = c.getString(0);
				int _subjectId = c.getInt(1);
				items.add(new Popularity(_url, _subjectId));
			}

		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(c);
		}
		return items;
	}

	public static boolean hasDownloadedPictures(BaseDao db, String sku) {
		boolean ret = false;

		Cursor c = null;
		try {
			StringBuilder query = new StringBuilder();
			// The first count is the number of 'poi_pictures' download records stored for the sku;
			// the second counts the subjects using the same rules as getDownloadItems.
			query.append("select (select count(zfile) from ZDATADOWNLOAD where ZDATADOWNLOAD.ZFILE='poi_pictures' AND ZDATADOWNLOAD.zsku=? ) ");
			query.append(",(select count(ZSUBJECTCONFITEM.zsubject) from zguide "
					+ "LEFT JOIN ZSUBJECTCONFITEM ON ZSUBJECTCONFITEM.zsubjectconf=zguide.zsubjectconf  "
					+ "LEFT JOIN zsubject ON zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject  "
					+ "LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip "
					+ "where zguide.zsku=?  AND zsubject.zisactive=1 AND ( SELECT zpoi.zidmtrip FROM zpoi "
					+ "WHERE zpoi.zcity=zcity.zidmtrip AND zsubject.zidmtrip=zpoi.zsubject "
					+ "AND zpoi.zpicture>0 AND zpoi.zidmtrip>0 limit 1 ) >0  )");

			String q = query.toString();
			String[] op = new String[] { sku, sku };

			c = db.rawQuery(q, op);
			if (c != null && c.moveToFirst()) {
				// True when at least as many downloads were recorded as subjects qualify. For
				// example, 3 records against 3 subjects gives true and 2 against 3 gives false,
				// and a guide with no qualifying subject gives 0 >= 0, which is true.
				if (c.getInt(0) >= c.getInt(1)) {
					ret = true;
				}
			}

		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return false;
		} finally {
			AppUtils.closeCursor(c);
		}
		return ret;
	}

	/**
	 * deletes the downloaded pictures of the given guides and, if asked, their
	 * header images
	 * @param sku quoted, comma separated skus
	 * @param db
	 * @param includeGraphics
	 */
	static void deleteFiles(final String sku, final BaseDao db,
			boolean includeGraphics) {
		new EmptyHolder('\0');
		Cursor c = null;
		try {

			// sku is placed into the IN list as given, so it must already be quoted and comma
			// separated. Only the first matching city is used because of the limit 1 in the
			// subquery.
			String q = "select zpicture.ZIMAGEFILENAME from zpicture "
					+ " where zpoi in ( select zidmtrip from zpoi  where "
					+ "zcity = ( " + " SELECT zcity.zidmtrip FROM zguide "
					+ " LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip "
					+ "WHERE zguide.zsku in ( " + sku + ") limit 1))";
			c = db.rawQuery(q, (String[]) null);
			AppPaths paths = AppPaths.getInstance(db.appContext);
			String dir = paths.getPicturesDir();

			while (c != null && c.moveToNext()) {
				String file = c.getString(0);
				// The result of File.delete is not checked, so files that are already gone do not
				// stop the loop.
				new File(dir + '/' + file).delete();
			}
			
			if (includeGraphics){
				String headersDir = paths.getGraphicsDir();
				
				// Removes the quotes and splits on commas, so "'abc','def'" yields abc and def.
				String[] allSkus = sku.replace("'","").split(",");
				for (int i =0; i<allSkus.length;i++){
					
					String relativePath = paths.withHeaderImage(allSkus[i]);
					String filePath = headersDir + '/' + relativePath;
					new File(filePath).delete();
					// Deletes both the header image path and the same path with "@2x" removed, so
					// both sizes of the header image are cleared.
					filePath = headersDir + '/' + relativePath.replace("@2x", "");
					new File(filePath).delete();
				}
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(c);
		}
	}

}
