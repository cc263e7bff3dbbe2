/*
 * Builds one row of the group-to-ancillary link table from an Ancillary and binds it into an
 * insert-or-replace statement. The statement looks up the stored ancillary key itself with a
 * subquery, so the parameter order in bind must match the placeholders in getSql.
 */
package com.velbevik.dao.ancillary;

import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.entity.Ancillary;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.tools.CommonUtils;

public final class AncillaryGroupInsert extends BaseDbEntity {
	public int groupId;
	public int ancillaryPk;
	public boolean isCustom;
	public String affiliateId;
	public String affiliateSubId;

	public AncillaryGroupInsert(final int groupId, final Ancillary ancillary) {
		this.groupId = groupId;
		this.affiliateId = ancillary.affiliateId;
		this.affiliateSubId = ancillary.affiliateSubId;
		this.ancillaryPk = ancillary.id;
		// Boolean.TRUE.equals turns a null is_custom into false instead of throwing.
		this.isCustom = Boolean.TRUE.equals(ancillary.is_custom);
	}

	@Override
	public final void bind(final BindableStatement statement, final int
			rowIndex, final CatalogDao catalog) throws Exception {
		statement.bindInt(1, this.groupId);
		statement.bindInt(2, ancillaryPk);
		statement.bindInt(3, isCustom ? 1 : 0);
		statement.bindString(4, CommonUtils.orEmpty(affiliateId));
		statement.bindString(5, CommonUtils.orEmpty(affiliateSubId));
	}

	@Override
	public final String getSql() {
		// Placeholders 2 and 3 feed the subquery, not columns: ancillaryPk and the custom flag
		// select a ZANCILLARY row, and its z_pk is stored in ZANCILLARYPK. If no row matches,
		// SQLite stores NULL.
		return "insert or replace into ZGROUPANCILLARY ( ZGROUPID,ZANCILLARYPK,ZAFFILIATEID, ZAFFILIATESUBID) VALUES (?,(select ZANCILLARY.z_pk from ZANCILLARY where ZANCILLARY.zidmtrip=? and ZANCILLARY.ZISCUSTOM=? limit 1),?,?)";
	}
}
