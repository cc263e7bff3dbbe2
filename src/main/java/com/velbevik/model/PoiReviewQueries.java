/*
 * Builds raw SQLite queries that find points of interest the current user can review on the main
 * voyage and reads the user id from AppPreferences for each one. Each method concatenates SQL in a
 * StringBuilder and runs it through tripDao.rawQuery with no bound arguments. The two
 * Cursor-returning methods leave closing the cursor to the caller, while hasUnreviewedPois closes
 * its own. Any exception is logged, and the method then returns null, or false for
 * hasUnreviewedPois.
 */
package com.velbevik.model;

import android.database.Cursor;

import com.velbevik.dao.TripDao;
import com.velbevik.model.travel.Voyage;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.util.Date;

public final class PoiReviewQueries {
    /**
     * Returns the translated name, share id and this user's rating and text for the POI whose z_pk
     * is poiRowId. The cursor is empty when that POI is not reviewable, and is null if building or
     * running the query throws.
     */
    public static Cursor getPoiReviewCursor(TripDao tripDao, int poiRowId) {
        Cursor cursor = null;
        try {
            int userId = AppPreferences.getInstance(tripDao.appContext).loadUserData(tripDao.appContext).userId;
            StringBuilder builder = new StringBuilder("");
            builder.append("select coalesce(POITRANSLATION.zname,zpoi.zname) as ZA_ZNAME_TRADUCTION,");
            builder.append("zpoi.zidshare as ZA_ZIDSHARE,ZUserReview.zrating as ZA_ZRATING,");
            builder.append("ZUserReview.ztext as ZA_USER_REVIEW ,ZUSERREVIEW.ZUSERID as ZR_ZIDSHARE from ");

            builder.append("zpoi ");
            // The join condition does not reference zpoi, so every main voyage is attached to the
            // POI row. With no main voyage, the voyage columns are null and no review can match.
            builder.append(" left join zvoyage on zvoyage.zismain=1 ");
            builder.append(" left join ZUserReview on zvoyage.zidmtrip=ZUserReview.zvoyageid and ZUserReview.ZUSERID=");
            builder.append(userId);
            // A review matches by share id when the POI has a positive ZIDSHARE, or by local id
            // when ZIDMTRIP is positive. Either branch of the OR is enough.
            builder.append(" and ( ZPOI.ZIDSHARE>0 and ZUserReview.ZPOIIDSHARE=ZPOI.ZIDSHARE or ZPOI.ZIDMTRIP>0 and ZUserReview.ZPOI=ZPOI.ZIDMTRIP) ");

            // versions
            builder.append(" left join zcity on zcity.zidmtrip=zpoi.zcity ");
            builder.append(" left join zguide on zcity.zguide=zguide.zidmtrip ");
            builder.append(" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF ");
            builder.append(" and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 ");
            builder.append(" left join ZLANGUAGE LANGUAGEDEFAULT on LANGUAGEDEFAULT.ZIDMTRIP=ZLANGUAGECONFITEM.ZLANGUAGE ");

            // If any language row is flagged ZUSERLANGUAGE=1, the subquery yields 1 and that user
            // language is used. Otherwise the guide's default language is used. When no row is
            // flagged, the subquery is null, null==1 is not true, and the else branch applies.
            builder.append(" left join ZLANGUAGE LANGUAGE on ");
            builder.append(" case ");
            builder.append(" ");
            builder.append(" when ");
            builder.append(" (select ZUSERLANGUAGE ");
            builder.append(" from zlanguage ");
            builder.append(" where ZUSERLANGUAGE=1 ");
            builder.append(" limit 1)==1 then ");
            builder.append(" LANGUAGE.ZUSERLANGUAGE =1 ");
            builder.append(" else ");
            builder.append(" LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP ");
            builder.append(" end ");

            // When no translation row matches, POITRANSLATION.zname is null and the coalesce in
            // the select falls back to zpoi.zname.
            builder.append(" left join ZTRANSLATION POITRANSLATION on POITRANSLATION.zlanguage=LANGUAGE.ZCODE and POITRANSLATION.ZMODELTYPE='poi' and (ZPOI.ZIDMTRIP = POITRANSLATION.ZMODELID or ZPOI.ZIDshare = POITRANSLATION.ZMODELIDshare) ");


            builder.append(" where ");
            builder.append(" zpoi.z_pk=");
            builder.append(poiRowId);
            builder.append(" and ZPOI.zreviewable=1 ");


            cursor = tripDao.rawQuery(builder.toString(), null);

        } catch (Exception e) {
            AppUtils.logThrowable(e,false);
        }

        return cursor;
    }
    /**
     * Returns true only when the main voyage has dates, today lies between them inclusive, and at
     * least one reviewable POI visited on it has no usable review. Any failure yields false.
     */
    public static boolean hasUnreviewedPois(TripDao tripDao) {
        Cursor cursor = null;
        boolean result = false;
        try {
            Voyage mainTrip = VoyageQueries.getMainTravel(tripDao);

            // Le voyage principal doit exister, avoir des dates,
            // et être en cours à la date d'aujourd'hui.
            if (mainTrip == null || mainTrip.dates == null ||
                    !CommonUtils.isBetweenInclusive(mainTrip.dates[0], mainTrip.dates[1], new Date())) {
                return false;
            }

            int userId = AppPreferences.getInstance(tripDao.appContext).loadUserData(tripDao.appContext).userId;

            StringBuilder req = new StringBuilder();
            req.append(" select zpoi.z_pk ");
            req.append(" from zvoyage");
            req.append(" left join ztrip on ztrip.zidshare=zvoyage.zmaintrip");
            req.append(" left join zvisit on zvisit.ztrip=ztrip.z_pk");
            // A visit points to its POI by share id when zpoiidshare is positive, otherwise by
            // local id.
            req.append(" left join zpoi on (zvisit.zpoiidshare>0 and zpoi.zidshare=zvisit.zpoiidshare ");
            req.append(" or zvisit.zpoi>0 and zpoi.zidmtrip=zvisit.zpoi )");
            req.append(" left join zUserReview on zvoyage.zidmtrip=zUserReview.zvoyageid ");
            req.append(" and ZUserReview.ZUSERID=");
            req.append(userId);
            req.append(" and (ZPOI.ZIDSHARE>0 and zUserReview.ZPOIIDSHARE=ZPOI.ZIDSHARE ");
            req.append(" or ZPOI.ZIDMTRIP>0 and zUserReview.ZPOI=ZPOI.ZIDMTRIP) ");
            req.append(" where zvoyage.zismain = 1 ");
            // A POI counts as unreviewed when the review text is null or empty and the review has
            // no share id of 1 or more. For example, empty text with zidshare 5 does not count.
            req.append("   and ZPOI.zreviewable=1 and ifnull(zUserReview.ztext,'')=='' ");
            req.append("  and (zUserReview.zidshare <1 or zUserReview.zidshare is null ) ");

            // Only existence matters, so the first row is enough.
            req.append(" limit 1 ");


            cursor = tripDao.rawQuery(req.toString(), null);

            // The first column is the POI primary key, so a positive value confirms that a real
            // POI row was found.
            if (cursor != null && cursor.moveToFirst() && cursor.getInt(0)>0) {
                // Si la requête retourne au moins une ligne (le z_pk d'un POI non noté),
                // cela signifie qu'il y a au moins un POI à noter.
                result = true;
            }

        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            // En cas d'erreur, on retourne false.
        } finally {
            // The cursor is closed on every path after the query, including when an exception is
            // thrown.
            AppUtils.closeCursor(cursor);
        }
        return result;
    }

    /**
     * Lists the same unreviewed POIs as hasUnreviewedPois but does not check the voyage dates. The
     * POI key is aliased as _id, the column Android's CursorAdapter requires.
     */
    public static Cursor getUnreviewedPoiCursor(TripDao tripDao) {
        Cursor cursor = null;
        try {

            int userId = AppPreferences.getInstance(tripDao.appContext).loadUserData(tripDao.appContext).userId;
            StringBuilder req = new StringBuilder();
            req.append("select zpoi.z_pk as _id, coalesce(POITRANSLATION.zname,zpoi.zname) as ZA_ZNAME_TRADUCTION from zvoyage");
            req.append(" left join ztrip on ztrip.zidshare=zvoyage.zmaintrip");
            req.append(" left join zvisit on zvisit.ztrip=ztrip.z_pk");
            req.append(" left join zpoi on (zvisit.zpoiidshare>0 and zpoi.zidshare=zvisit.zpoiidshare or zvisit.zpoi>0 and zpoi.zidmtrip=zvisit.zpoi )");

            req.append(" left join zUserReview on zvoyage.zidmtrip=zUserReview.zvoyageid ");
            req.append(" and ZUserReview.ZUSERID=");
            req.append(userId);
            req.append(" and (ZPOI.ZIDSHARE>0 and zUserReview.ZPOIIDSHARE=ZPOI.ZIDSHARE or ZPOI.ZIDMTRIP>0 and zUserReview.ZPOI=ZPOI.ZIDMTRIP) ");

            // Versions
            // Obtenir la version du guide du POI
            req.append(" left join zcity on zcity.zidmtrip=zpoi.zcity ");
            req.append(" left join zguide on zcity.zguide=zguide.zidmtrip ");
            // Obtenir la langue par defaut de la version du guide
            req.append(" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF ");
            req.append(" and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 ");
            req.append(" left join ZLANGUAGE LANGUAGEDEFAULT on LANGUAGEDEFAULT.ZIDMTRIP=ZLANGUAGECONFITEM.ZLANGUAGE ");
            // Obtenir la langue de l'utilisateur si définie (ZUSERLANGUAGE)
            req.append(" left join ZLANGUAGE LANGUAGE on ");
            req.append(" case ");
            req.append(" ");
            req.append(" when ");
            req.append(" (select ZUSERLANGUAGE ");
            req.append(" from zlanguage ");
            req.append(" where ZUSERLANGUAGE=1 ");
            req.append(" limit 1)==1 then ");
            req.append(" LANGUAGE.ZUSERLANGUAGE =1 ");
            req.append(" else ");
            req.append(" LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP ");
            req.append(" end ");
            // obtenir la traduction dans la langue de l'utilisateur (si définie), sinon celle par défaut
            req.append(" left join ZTRANSLATION POITRANSLATION on POITRANSLATION.zlanguage=LANGUAGE.ZCODE and POITRANSLATION.ZMODELTYPE='poi' ");
            req.append(" and (ZPOI.ZIDMTRIP = POITRANSLATION.ZMODELID or ZPOI.ZIDshare = POITRANSLATION.ZMODELIDshare) ");
            req.append(" where zvoyage.zismain = 1 ");
            req.append("   and ZPOI.zreviewable=1 and ifnull(zUserReview.ztext,'')=='' ");
            req.append("  and (zUserReview.zidshare <1 or zUserReview.zidshare is null ) ");
            // Grouping collapses duplicates into one row per POI. Duplicates arise from a POI
            // visited twice in the main trip or from several matching translations.
            req.append(" group by _id ");
            // Sorting uses the displayed name, which is either the translation or the base name.
            req.append(" order by ZA_ZNAME_TRADUCTION");

            cursor = tripDao.rawQuery(req.toString(), null);

        } catch (Exception e) {
            AppUtils.logThrowable(e,false);
        }

        // The caller owns this cursor and must close it. It is null if the query failed.
        return cursor;
    }
}
