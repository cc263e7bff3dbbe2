/*
 * Writes payment-mode-to-voyage links into ZPMCRELATION and reads back the general payment modes
 * with a name translated for the selected guide's language. savePaymentModeRelation stores the
 * mode id, the voyage id and the active flag, while queryPaymentModes reads only rows whose voyage
 * id is -1. Both methods log failures instead of throwing.
 */
package com.velbevik.model.expense;

import android.content.ContentValues;
import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.tools.AppUtils;

import org.json.JSONObject;

public final class PaymentModeRelations {

    /** Guarda la relación medio de pago-voyage. */
    public static boolean savePaymentModeRelation(BaseDao dao, JSONObject json, int voyageId) {
        try {
            final ContentValues values = new ContentValues();
            values.put("ZPAYMENTMODES", json.optInt("id"));
            values.put("ZVOYAGEID", voyageId);
            // A missing active key is stored as 0. ZEXPENSECATEGORY is left unset, so the row
            // describes a payment mode only.
            values.put("ZACTIVE", json.optBoolean("active") ? 1 : 0);
            return dao.replace("ZPMCRELATION", values) > 0;
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        return false;
    }

    /**
     * Consulta los medios de pago generales (ZVOYAGEID=-1), con su nombre traducido.
     */
    public static Cursor queryPaymentModes(BaseDao dao) {
        try {
            // Returns an open cursor that the caller must close, or null on failure. Columns are
            // aliased ZPAYMENTMODES_ZNAME, ZPAYMENTMODES_ZIDMTRIP and ZPAYMENTMODES_ZSYMBOL so
            // callers can look them up by name. The language join picks the user language when its
            // code belongs to the selected guide's configuration, and the default language
            // otherwise. The translation join falls back to the default language code when the
            // chosen code is null or empty. Rows whose ZPAYMENTMODES is not above 0, such as
            // category links, are excluded, and the results are sorted by name in ascending order.
            return dao.rawQuery(
                    "select  "
                            + PoiQueryColumns.coalesceColumn("ztranslation.zname", "ZPAYMENTMODES.ZNAME")
                            + " as ZPAYMENTMODES_ZNAME ,ZPAYMENTMODES.ZIDMTRIP as ZPAYMENTMODES_ZIDMTRIP,  ZPAYMENTMODES.ZSYMBOL as ZPAYMENTMODES_ZSYMBOL from ZPMCRELATION "
                            + " left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                            + " left join ZPAYMENTMODES on ZPAYMENTMODES.zidmtrip=ZPMCRELATION.ZPAYMENTMODES "
                            + " left join ZTRANSLATION on ZTRANSLATION.ZMODELID=ZPAYMENTMODES.zidmtrip and ztranslation.zmodeltype='payment_modes' "
                            + " and case when ifnull( LANGUAGE.ZCODE , '') = ''  then  ztranslation.zlanguage=LANGUAGEDEFAULT.ZCODE else ztranslation.zlanguage=LANGUAGE.ZCODE end "
                            + " where  ZPMCRELATION.ZPAYMENTMODES>0 and ZPMCRELATION.ZVOYAGEID=-1 order by ZPAYMENTMODES_ZNAME asc ",
                    (String[]) null);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        return null;
    }
}
