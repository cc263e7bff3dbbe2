/*
 * Loads the app guide's terms-of-use and privacy-policy links in the language the user should see,
 * and gives each link a title, a sort key and a flag. loadAll runs the query that matches legal
 * rows to the resolved language, and tries English if that returns nothing. The resolved language
 * is the user's choice when the guide's configuration offers it, and the guide's default
 * otherwise.
 */
package com.velbevik.model;

import android.content.res.Resources;
import android.database.Cursor;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.Legal;
import com.velbevik.tools.AppUtils;

import java.util.ArrayList;

public final class LegalLink extends Legal {

    public static ArrayList<LegalLink> loadAll(TripDao dao) {

        // The argument is spliced into the SQL as an expression. LANGUAGE.ZCODE compares each row
        // with the resolved language's code, while "'en'" is a quoted literal.
        ArrayList<LegalLink> legals = queryByLanguage("LANGUAGE.ZCODE", dao);
        if (legals.isEmpty()) {
            legals = queryByLanguage("'en'", dao);
        }
        return legals;
    }

    private static ArrayList<LegalLink> queryByLanguage(String languageCode, TripDao dao) {
        ArrayList<LegalLink> legals = new ArrayList<>();
        Cursor cursor = null;
        try {
            // When the guide has no default item, LANGUAGEDEFAULT uses the default of the first
            // app guide's configuration. Grouping by zlink keeps one row per URL, and the ordering
            // puts privacy policies before terms.
            cursor = dao.rawQuery("select zguide.zidmtrip,zlegal.zlanguage ,zlegal.zmodeltype ,zlegal.zlink" +
                            " from zguide " +
                            " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF" +
                            " and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " +
                            " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE " +
                            " or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 ) " +

                            " left join ZLANGUAGE LANGUAGE" +
                            " on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1 " +
                            " then LANGUAGE.ZUSERLANGUAGE =1 " +
                            " else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end " +

                            " left join zlegal on zguide.zidmtrip=zlegal.zmodelid " +
                            " and " + languageCode + "=zlegal.zlanguage " +
                            " and ( zlegal.zmodeltype='terms_conditions' " +
                            " or zlegal.zmodeltype='privacy_policy' " +
                            " ) "
                            +
                            " where " +
                            " zguide.zguidetype='app' " +
                            " and zlegal.z_pk not null " +
                            " group by zlegal.zlink " +
                            " order by  case when zlegal.zmodeltype='terms_conditions'  then 1 else 0 end "

                    , null);

            while (cursor != null && cursor.moveToNext()) {
                // Columns are read in select order (guide id, language, type, link), so index has
                // to advance in step with the constructor's parameters.
                int index = 0;
                LegalLink legal = new LegalLink
                        (cursor.getInt(index++), cursor.getString(index++), cursor.getString(index++), cursor.getString(index));
                legals.add(legal);
            }

        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return legals;
    }

    private LegalLink(int id, String languageCode, String type, String url) {
        super(id, languageCode, type, url);
    }

    /**
     * Terms of use get the smaller key, so an ascending sort puts them before privacy policies,
     * the reverse of the query's order.
     */
    public final int getSortOrder() {
        return "terms_conditions".equalsIgnoreCase(this.modelType) ? -1002 : -1000;
    }

    public final String getTitle(Resources res) {
        // Any type other than terms, compared case-insensitively, gets the privacy-policy title.
        return "terms_conditions".equalsIgnoreCase(this.modelType) ? res.getString(R.string.Terms_of_use) : res.getString(R.string.Privacy_policy);
    }

    public final String getLinkFlag() {
        return "privacy_policy".equalsIgnoreCase(this.modelType) ? " 0 " : " r ";    }
}
