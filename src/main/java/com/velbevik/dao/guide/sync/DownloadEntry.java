/*
 * Records a downloaded file for a city, subject and language, and decides whether a newly offered
 * file should replace the stored record. Entries are kept in a map under key(). isNewer builds a
 * candidate through create and compares its timestamp against the map, and bind writes an entry
 * into ZDATADOWNLOAD with insert or replace.
 */
package com.velbevik.dao.guide.sync;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.tools.CommonUtils;

import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class DownloadEntry extends BaseDbEntity {
	public int id;
	public int cityId;
	public int subject;
	public long timestamp;
	public boolean isMain;
	public String language;
	public String file;
	public String sku;

	/**
	 * A value of -1 marks a field that is not yet set; create never assigns timestamp, so it stays
	 * -1.
	 */
	public DownloadEntry() {
		this.id = -1;
		this.cityId = -1;
		this.subject = -1;
		this.timestamp = -1L;
	}

	public static boolean isNewer(final HashMap<String, DownloadEntry>
										  map, final Long timestamp, final int id, final
										  String file, final String language,
								  final int city,
								  final int subject, final boolean main, final String
										  sku) {
		final DownloadEntry e = DownloadEntry.create(id, file, language, city, subject,
				main,
				sku);
		return DownloadEntry.isNewerThanStored(e, timestamp, map);
	}

	public static boolean isNewerThanStored(final DownloadEntry e, final Long timestamp,
							final HashMap<String, DownloadEntry> map) {
		final DownloadEntry currentEntry = map.get(e.key());
		// A candidate counts as newer when nothing is stored under its key, when no timestamp is
		// given, or when it is strictly later; equal timestamps, such as 100 against 100, give
		// false.
		final boolean newOne = currentEntry == null || timestamp == null ||
				timestamp > currentEntry.timestamp;
		return newOne;
	}

	public static DownloadEntry create(final int id, final String file, final String
			language, final int city, final int subject, final boolean isMain, final String sku) {
		final DownloadEntry e = new DownloadEntry();
		// Non-positive ids are folded to -1, so ids 0 and -1 produce the same key.
		e.id = id <= 0 ? -1 : id;
		e.subject = subject;
		e.cityId = city;
		e.isMain = isMain;
		e.language = CommonUtils.orEmpty(language);
		e.file = CommonUtils.orEmpty(file);
		e.sku = CommonUtils.orEmpty(sku);
		return e;
	}

	public final String key() {
		// Fields are joined without separators; for example, id -1, city 5, subject 2, main true,
		// language "en", file "a" and sku "" give "-152trueena".
		return "" + this.id + this.cityId + this.subject + this.isMain +
				CommonUtils.orEmpty(this.language) + this.file + this.sku;
	}

	@Override
	public final void bind(final BindableStatement statement, final int
			rowIndex, final CatalogDao catalog) throws Exception {
		statement.bindLong(1, timestamp);
		// Applies the same id folding as create, which also covers entries built without it.
		statement.bindInt(2, this.id <= 0 ? -1 : this.id);
		statement.bindString(3, this.language);
		statement.bindInt(4, this.isMain ? 1 : 0);
		statement.bindInt(5, this.cityId);
		statement.bindInt(6, this.subject);
		statement.bindString(7, this.file);
		statement.bindString(8, this.sku);
	}

	@Override
	public final String getSql() {
		return " insert or replace into ZDATADOWNLOAD (ZTIMESTAMP, ZIDMTRIP, ZLANGUAGE, ZISMAIN, ZCITYID, ZSUBJECT, ZFILE ,ZSKU) VALUES(?,?,?,?,?,?,?,?) ";
	}

	@Override
	public final String getEntityName() {
		// Includes timestamp, file, language, id, sku, city and subject, so a log line identifies
		// the exact row.
		return this.getClass()
				.getName() + "timestamp " + timestamp + " for :" + " " + file +"|" +
				language +"|id:" + id +
				" sku: " + sku + " city: " + cityId
				+" subject: " + subject;
	}
}
