/*
 * Builds SQL over the voyage, group-ancillary and ancillary tables to find the ancillary offers
 * for the main voyage and the current user's group, and turns each row into an offer with a
 * filled-in url. The list, map and single-offer readers share three pieces: the column list from
 * buildProjection, the user-group join, and readOffer. readOffer reads that column list by alias,
 * picks a localized name and url, and then calls fillUrlTemplate. saveOffers works the other way:
 * it maps downloaded JSON into entities, saves them, and calls reset after the loop. loadById and
 * fromCursorColumn build offer data from a single id, or from a packed string column made by
 * groupAncillarySubquery.
 */
package com.velbevik.model;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.DataRepository;
import com.velbevik.dao.DownloadDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.ancillary.AncillaryGroupInsert;
import com.velbevik.dao.services.ProgressCallback;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads ancillary offers for the current user's voyage group, builds their urls from templates,
 * and stores downloaded offers. Two classes named Ancillary meet here: this one holds id, title,
 * color and symbol, while com.velbevik.dao.entity.Ancillary carries the url and type read by
 * readOffer.
 */
public final class Ancillary
{
	public int ancillaryId;
	public String title;
	public int  color;
	public String symbol;
	
	/**
	 * Two objects are equal when both are this class and share ancillaryId; title, color and
	 * symbol are ignored.
	 */
	@Override
	public boolean equals(Object o)
	{
		return o instanceof Ancillary && ancillaryId == ((Ancillary)o).ancillaryId;
	}
	
	/**
	 * Returns a MatrixCursor of the main voyage's offers for eight types, with columns _id, url,
	 * ancillary_type, title and icon in that order. The order by is a chain of case keys: flights
	 * sort first, then accommodation, car rental, airport transfer and insurance. Visa, train and
	 * airport lounge tie on every key and keep the database order. On an exception, rows already
	 * added stay in the cursor and the error is only logged.
	 */
	public static Cursor getMainAncillaryCursor(BaseDao dao)
	{
		MatrixCursor   cursor = new MatrixCursor(new String[] { "_id", "url", "ancillary_type", "title", "icon" });
		Cursor         c      = null;
		try
		{
			String      sql    =
					  "select " + buildProjection(false) +
				      " from zvoyage " +
					       "  left join ZGROUPANCILLARY on ZGROUPANCILLARY.zgroupid=zvoyage.zgroupid " +
					       " left join zancillary on zancillary.z_pk=ZGROUPANCILLARY.zancillarypk " +
					       userGroupJoin(dao.appContext) +
					       " where  zvoyage.zismain=1 " +
				           " AND    zancillary.ztype in('flights', 'accommodation', 'car_rental', 'airport_transfer', 'insurance', 'visa', 'train', 'airport_lounge') " +
				           " order by " +
						       "  case when zancillary.ztype='flights'  then 1 else 10 end asc "+
							   " ,case when zancillary.ztype='accommodation'  then 2 else 10 end asc "+
							   " ,case when zancillary.ztype='car_rental'  then 3 else 10 end asc "+
							   " ,case when zancillary.ztype='airport_transfer'  then 4 else 10 end asc "+
							   " ,case when zancillary.ztype='insurance'  then 5 else 10 end asc ";
			// No arguments are bound, because the only outside value, the user id, is already
			// concatenated into the SQL by userGroupJoin.
			c = dao.rawQuery(sql, null);
			while (c != null && c.moveToNext())
			{
				// An empty destination makes the ---destination--- marker resolve to an empty
				// string.
				com.velbevik.dao.entity.Ancillary ancillary = readOffer("", dao, c);
				cursor.addRow(new Object[] { ancillary.id, ancillary.url, ancillary.ancillary_type, ancillary.name, ancillary.symbol });
			}
		}
		catch(Exception e)
		{
			AppUtils.logThrowable(e, false);
		}
		finally
		{
			AppUtils.closeCursor(c);
		}
		return cursor;
	}
	
	/**
	 * Builds the select list shared by every offer query; readOffer and findOffer look columns up
	 * by alias, so renaming an alias here breaks them. With useUserGroupFallback false,
	 * CURRENT_TRAVEL_GROUP_ID is the voyage's own group. With true, a null group is replaced by
	 * the group of the voyage with the highest zidmtrip. Callers must supply both zvoyage and
	 * groupinfouser in their joins. ZCORPORATEID_ZCORPORATEID packs office id and corporate id
	 * around ---###---, putting a single space for either one when it is null.
	 */
	private static String buildProjection(boolean useUserGroupFallback)
	{
		return new StringBuilder()
				.append(
						"" +
								" zancillary.zidmtrip as  ZA_ZIDMTRIP  " + // 0
								" ,  zancillary.ZURLTRANSLATIONS as  ZA_ZURLTRANSLATIONS "   +                                                         // 1
								" , ZANCILLARY.ZURL as  ZA_ZURL "   +   // 2
								" ,  zancillary.ZTRANSLATIONS as  ZA_ZTRANSLATIONS "   +                                                        // 3
								" ,  zancillary.ZNAME as  ZA_ZNAME "   +                                                          // 4
								" ,  zancillary.ZURLISTEMPLATE as  ZA_ZURLISTEMPLATE "   +                                                        // 5
								" ,  zancillary.ZAFFILIATE_ID as  ZA_ZAFFILIATE_ID "   +                                                          // 6
								" ,  zancillary.ZAFFILIATE_SUB_ID as  ZA_ZAFFILIATE_SUB_ID "   +                                                      // 7
								" ,  zancillary.ZTYPE as  ZA_ZTYPE "   + //  8
								" ,  zancillary.ZSYMBOL as  ZA_ZSYMBOL " // 9
				).append(
						(
								// the fallback takes the group of the most recent voyage when the voyage has none
								useUserGroupFallback ?
										" ,  (coalesce(zvoyage.zgroupid,(" +
										" SELECT zvoyage.ZGROUPID " +
										" FROM zvoyage " +
										" order by zvoyage.zidmtrip desc limit 1) )) " :
										",zvoyage.zgroupid"   // 10
						) +  " AS    CURRENT_TRAVEL_GROUP_ID       "
				).append(" " +
								" ,  groupinfouser.zgroupid   AS USER_GROUP_ID " +                                                       //  11
								" , " +
								"(" +
								"           SELECT  coalesce(GROUPINFO.ZOFFICEID,' ') " +
								" ||'---###---' || coalesce(GROUPINFO.ZCORPORATEID,' ') " +
								"             FROM ZGROUPINFO GROUPINFO " +
								"           WHERE  GROUPINFO.zgroupid>0 and  GROUPINFO.zgroupid =zvoyage.zgroupid" +
								"            LIMIT 1 " +
								" ) AS  ZCORPORATEID_ZCORPORATEID" + // 12
								" , coalesce((" +   // 13
								"          SELECT  GROUPINFO.ZGROUPCONTACTS" +
								"            FROM ZGROUPINFO GROUPINFO" +
								"           WHERE  GROUPINFO.zgroupid>0 and  GROUPINFO.zgroupid =zvoyage.zgroupid" +
								"            LIMIT 1" +
								" ), groupinfouser.ZGROUPCONTACTS) " +
								" as  ZGROUPINFO_ZGROUPCONTACTS"
				)

				.toString();
	}

	/**
	 * Left-joins the current user's group-info row under the alias groupinfouser, which
	 * buildProjection reads as USER_GROUP_ID and as fallback contacts. With no matching row those
	 * columns are null. The user id is written into the SQL as text, not bound.
	 */
	private static String userGroupJoin(Context context)
	{
		return
				" left join zgroupinfo groupinfouser on " +
				" groupinfouser.zuser = " + AppPreferences.getUserId(context)
				;
	}
	
	/**
	 * Turns one row of buildProjection columns into an entity. Name and url come first from JSON
	 * maps keyed by the device language. For example, translations {"en":"Cars"} with language en
	 * gives Cars. A missing key makes optString return an empty string, so the plain ZNAME or ZURL
	 * column is used instead. Malformed translation JSON throws JSONException to the caller.
	 */
	private static com.velbevik.dao.entity.Ancillary readOffer(String destination, BaseDao dao, Cursor cursor) throws JSONException
	{
		com.velbevik.dao.entity.Ancillary   ancillary  = new com.velbevik.dao.entity.Ancillary();
		String                     language = AppPreferences.getInstance(dao
				                                                                    .appContext).locale.getLanguage();	
		 if(!CommonUtils.isEmpty(language))
		 {
			 String translations = CommonUtils.emptyIfNull(cursor.getString(cursor.getColumnIndex("ZA_ZTRANSLATIONS")));
			 if(!CommonUtils.isEmpty(translations))
			 {
				 JSONObject object = new JSONObject(translations);
				 ancillary.name = object.optString(language);
			 }
			 String tylUrlTranslations = CommonUtils.emptyIfNull(cursor.getString(cursor.getColumnIndex("ZA_ZURLTRANSLATIONS")));
			 if(!CommonUtils.isEmpty(tylUrlTranslations))
			 {
				 JSONObject object = new JSONObject(tylUrlTranslations);
				 ancillary.url = object.optString(language);
			 }
		 }
		 if(CommonUtils.isEmpty(ancillary.name))
			 ancillary.name = CommonUtils.emptyIfNull(cursor.getString(cursor.getColumnIndex("ZA_ZNAME")));

		if(CommonUtils.isEmpty(ancillary.url))
		   ancillary.url = CommonUtils.emptyIfNull(cursor.getString(cursor.getColumnIndex("ZA_ZURL")));

		ancillary.affiliateId = CommonUtils.emptyIfNull(cursor.getString(cursor.getColumnIndex("ZA_ZAFFILIATE_ID")));
		ancillary.affiliateSubId = CommonUtils.emptyIfNull(cursor.getString(cursor.getColumnIndex("ZA_ZAFFILIATE_SUB_ID")));
		// With office O1 and corporate C1 the column holds O1---###---C1 and splits into those two
		// ids. A null column, when no group info matches the voyage group, leaves both ids null.
		String       corporateIdsString = CommonUtils.emptyIfNull(cursor.getString(cursor.getColumnIndex("ZCORPORATEID_ZCORPORATEID")));
		String corporateId = null;
		String officeId = null;
		if(!CommonUtils.isEmpty(corporateIdsString))
		{
			// office id and corporate id are joined by "---###---"
			String[]                     corporateIdsSplit  = corporateIdsString.split("---###---");
			// Both ids stay null unless the split yields at least two parts.
			if(corporateIdsSplit.length>1)
			{
				officeId = corporateIdsSplit[0];
				corporateId = corporateIdsSplit[1];
			}
		}
		// Only a non-empty url is templated. The currency is looked up again for every row.
		if(!CommonUtils.isEmpty(ancillary.url))
		{
			 ancillary.url = fillUrlTemplate(ancillary.url,
						                   ancillary.affiliateId,
						                   ancillary.affiliateSubId,
											language,
											destination,
											Currency.findForLocale(dao),
											corporateId,
											officeId,
											dao.appContext
			                              );
		}

		ancillary.ancillary_type = CommonUtils.emptyIfNull(cursor.getString(cursor.getColumnIndex("ZA_ZTYPE")));
		ancillary.symbol = CommonUtils.emptyIfNull(cursor.getString(cursor.getColumnIndex("ZA_ZSYMBOL")));
		// A value other than 1, including a null column read as 0, leaves urlIsTemplate false.
		ancillary.urlIsTemplate  = cursor.getInt(cursor.getColumnIndex("ZA_ZURLISTEMPLATE")) == 1;
		return ancillary;
	}

	// replaces the ---placeholder--- markers of the url with user, currency, affiliate and destination values
	private final static String fillUrlTemplate(String urlTemplate, String aid,
													   String aoid,
													   String language,
			                               String destination,
									       Currency currency,
												String       corporateId,
												String       officeId,
												Context context
	                                           )
	{
		// Null or empty input is returned as it is.
		if(CommonUtils.isEmpty(urlTemplate)) return urlTemplate;

		// The user profile is loaded on every call, so each templated offer reads it again.
		final UserProfile userProfile = AppPreferences.getInstance(context).loadUserData(context);
		urlTemplate = urlTemplate
				.replace("---user_email---", userProfile.getEmail(context))
				.replace("---user_firstname---", userProfile.getFirstName(context))
				.replace("---user_lastname---", userProfile.getLastName(context))
				.replace("---phone---", userProfile.getPhone(context));
		// Without a currency name the whole currency=---currency--- text is removed, so
		// ?currency=---currency---&x=1 becomes ?&x=1. Only that exact pair is removed.
		if(currency == null || CommonUtils.isEmpty(currency.name))
        	urlTemplate = urlTemplate.replace("currency=---currency---", "");
		else urlTemplate = urlTemplate.replace("---currency---", currency.name);

		
		// The destination is URL-encoded as UTF-8, so New York becomes New+York. If encoding
		// throws, the marker is replaced by an empty string.
		String destinationEncoded = "";
		try
		{
			if(!CommonUtils.isEmpty(destination))
				 destinationEncoded = URLEncoder.encode(destination, "utf-8");
		}
		catch(Exception e){}
	
		// Missing corporate, office and affiliate ids become empty strings, an empty language
		// falls back to es, and the platform marker is always android.
		return urlTemplate.replace("---acid---", CommonUtils.emptyIfNull(corporateId))
					      .replace("---aoid---", CommonUtils.emptyIfNull(officeId))
						  .replace("---affiliate_id---", CommonUtils.isEmpty(aid) ? "" : aid)
						  .replace("---affiliate_sub_id---", CommonUtils.isEmpty(aoid) ? "" : aoid)
						  .replace("---language---", CommonUtils.isEmpty(language) ? "es" : language)
						  .replace("---destination---", destinationEncoded)
	                      .replace("---platform---", "android");
	}

	/**
	 * Maps the main voyage's offers of seven service types by their type. Because the key is the
	 * type, a later row of the same type replaces an earlier one. Errors are logged, and the map
	 * keeps whatever was read before the failure.
	 */
	public static HashMap<String, com.velbevik.dao.entity.Ancillary> mapOffersByType(String destination, int currentTripId, BaseDao dao)
	{
		HashMap<String, com.velbevik.dao.entity.Ancillary> offersMap = new HashMap<String, com.velbevik.dao.entity.Ancillary>();
		Cursor cursor = null;
		try
		{
			// currentTripId is concatenated into the SQL; a value of 0 or less makes the parking
			// case false, so parking rental rows are dropped while the other types pass through
			// the else branch.
			String sql =
					"select " + buildProjection(false) +
					" from zvoyage " +
							"  left join ZGROUPANCILLARY on ZGROUPANCILLARY.zgroupid=zvoyage.zgroupid " +
							" left join zancillary on zancillary.z_pk=ZGROUPANCILLARY.zancillarypk " +

							userGroupJoin(dao.appContext) +

							" where  zvoyage.zismain=1 " +
							" AND zancillary.ztype in(" +
											  " 'airport_transfer', " +
											  " 'baggage_insurance', " +
											  " 'airport_lounge', " +
											  " 'car_service', " +
											  " 'car_service_lyft', " +
											  " 'car_service_uber', " +
											  " 'airport_parking_rental' " +
				                              ") " +
				                              // parking rental only applies when the trip is the first plane destination of the main voyage
				                              "and case when zancillary.ztype ='airport_parking_rental' then " + currentTripId + ">0 and " +
				                              currentTripId + " =  " +
				                              		"(select zdestinations.zidmtrip " +
				                              " from zvoyage " +
				                              " LEFT JOIN ZDESTINATIONS ON " +
				                              " ZDESTINATIONS.zvoyageid=zvoyage.zidmtrip AND ZDESTINATIONS.ZSHOWINDESTINATION=1 " +
				                              "   where  zvoyage.zidmtrip>0  AND zvoyage.zismain=1 " +
				                              " AND zdestinations. ztransport_type='Plane' " +
				                              " ORDER BY  zdestinations.zstartdate asc " +
				                              "  limit 1 )  " +
				                              "else 1==1 end ";
			cursor = dao.rawQuery(sql, null);
			while (cursor != null && cursor.moveToNext())
			{
				com.velbevik.dao.entity.Ancillary ancillary = readOffer(destination, dao, cursor);
				offersMap.put(ancillary.ancillary_type, ancillary);
			}
		}
		catch (Exception e)
		{
			AppUtils.logThrowable(e, false);
		}
		finally
		{
			AppUtils.closeCursor(cursor);
		}
		return offersMap;
	}

	/**
	 * Looks up one ancillary by zidmtrip and returns its filled url. It returns an empty string
	 * when the id is not positive, no row matches, or reading fails. It selects from ZANCILLARY
	 * directly, so the offer need not be linked to any group. zvoyage enters only through
	 * mainVoyageJoin, to supply the group columns of the projection.
	 */
	public static String getOfferUrl(String destination,
									 BaseDao context,
									 int ancillaryId
									)
	{
		if (ancillaryId <= 0)
		{
			 AppUtils.closeCursor(null);
			 return "";
		}
		Cursor cursor = null;
		try
        {
         cursor = context.rawQuery(
				 " SELECT" + buildProjection(false) +
               " FROM ZANCILLARY " +
               mainVoyageJoin(context.appContext) +
				   " WHERE  ZANCILLARY.zidmtrip=" + ancillaryId, null);


         if (cursor != null && cursor.moveToFirst())
			return readOffer(destination, context, cursor).url;
        }
        catch(Throwable t)
        {
        	AppUtils.logThrowable(t, false);
        }
        finally
        {
    		 AppUtils.closeCursor(cursor);
        }
        return "";
	}

	/**
	 * Joins every voyage flagged main without tying it to the left table, then the user's group
	 * info. With more than one main voyage, each left row is repeated once per such voyage.
	 */
	private static String mainVoyageJoin(Context context)
	{
		return " left join zvoyage on zvoyage.zismain = 1 "+
				userGroupJoin(context)
				;
	}

	/**
	 * Each array element is mapped by DataRepository's mapper into an entity marked isLocalSource.
	 * That entity is saved, and for a positive trip id a group link is saved too.
	 */
	public static void saveOffers(JSONArray               ancillariesJson,
	                              int                     currentTripId,
	                              ProgressCallback        cb,
	                              BaseDao                 dao)
	{
		AncillaryGroupQuery.existsForGroup(currentTripId, dao);
		for(int i=0; ancillariesJson!=null && i<ancillariesJson.length() && (cb == null || cb.isCancelled()); i++)
		{
			try
			{
				// optString gives the element's text form, which is JSON text for an object
				// element, and the mapper parses that.
				String                     ancillaryJsonString = ancillariesJson.optString(i);
				com.velbevik.dao.entity.Ancillary ancillary           = DataRepository.getMapper().readValue(ancillaryJsonString, com.velbevik.dao.entity.Ancillary.class);
				ancillary.isLocalSource = true;
				// A failure on one item is logged and the loop goes on with the next. Saves are
				// held until the single reset after the loop.
				DownloadDao.getInstance(dao.appContext).save(
						ancillary,
						 false);
				// A group link row is written only for a positive trip id.
				if(currentTripId>0) {
					DownloadDao.getInstance(dao.appContext).save(
							new AncillaryGroupInsert(currentTripId, ancillary),
							false);

				}
			}
			catch(Exception e)
			{
				AppUtils.logThrowable(e, false);
			}
		}
		// reset runs once after the loop even when every item failed; its own failure is only
		// logged.
		try {DownloadDao.getInstance(dao.appContext).reset();} catch(Exception e){AppUtils.logThrowable(e, false);}
	}

	/**
	 * Returns the first offer of the given type whose group-ancillary link matches either the
	 * current travel group or the user's group. Returns null when nothing matches or the query
	 * fails. The type is bound as a parameter. sesionFallback is passed to buildProjection, so a
	 * voyage without a group uses the latest voyage's group.
	 */
	public static com.velbevik.dao.entity.Ancillary findOffer(String ancillaryType, boolean sesionFallback, BaseDao dao)
	{
		Cursor cursor = null;
		try
		{
			String sql =
					"select " + buildProjection(sesionFallback) +
					" from ZGROUPANCILLARY " +
							" left join zancillary on zancillary.z_pk=ZGROUPANCILLARY.zancillarypk " +
							mainVoyageJoin(dao.appContext) +
							" where  zancillary.ztype = ? " +
							" AND ZGROUPANCILLARY.zgroupid>0  " +
							" AND ( ZGROUPANCILLARY.zgroupid =  CURRENT_TRAVEL_GROUP_ID or ZGROUPANCILLARY.zgroupid =USER_GROUP_ID) " +
							" order by  case when CURRENT_TRAVEL_GROUP_ID>0 and ZGROUPANCILLARY.zgroupid =  CURRENT_TRAVEL_GROUP_ID then 1 else 0 end ";
			cursor = dao.rawQuery(sql, new String[] { ancillaryType });
			if (cursor != null && cursor.moveToFirst())
			{
				return readOffer("", dao, cursor);
			}
		}
		catch (Exception e)
		{
			AppUtils.logThrowable(e, false);
		}
		finally
		{
			AppUtils.closeCursor(cursor);
		}
		return null;
	}
	
	/**
	 * Loads the display data for one ancillary: column 0 comes from PoiQueryColumns.coalesceColumn
	 * over the translated and plain names, column 1 is the color and column 2 the symbol. The
	 * reads below depend on this column order. The id is concatenated into the SQL.
	 */
	public static Ancillary loadById(int ancillaryId, BaseDao dao)
	{
		Cursor cursor = null;
		try
		{
			cursor = dao.rawQuery(
								  " SELECT " +
									PoiQueryColumns.coalesceColumn("ANCILLARYTRANSLATION.zname", "ZAncillary.zname") +
									      ", ZAncillary.zcolor, ZAncillary.zsymbol " +

										" FROM ZAncillary " +
								"  left join zguide on zguide.zisselected=1 " +
								"  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+
								"  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null " +
								"and LANGUAGEDEFAULT.ZIDMTRIP                       = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  " +
								"and  LANGUAGEDEFAULT.ZIDMTRIP = ( " +
								"select ZLANGUAGECONFITEM.ZLANGUAGE " +
								"from ZLANGUAGECONFITEM " +
								"where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " +
								"and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF " +
								"                                               from zguide " +
								"                                                 where " +
								"                                                 zguide.zguidetype = 'app' " +
								"                                                     limit 1 " +
								"                                                   ) " +
								"                     limit 1 " +
								"                           ) "+

								" left join ZLANGUAGE LANGUAGE ON case when " +
								" ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE " +
								" ul.ZUSERLANGUAGE = 1 " +
								" AND ul. zcode == ( " +
								" SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM " +
								" LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF " +
								"                and ul.zcode=zlanguage.zcode ) " +
								" LIMIT 1 " +
								" ) ==1 " +
								" then LANGUAGE.ZUSERLANGUAGE =1 " +
								" else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end " +
										 " left join ZTRANSLATION ANCILLARYTRANSLATION on  ANCILLARYTRANSLATION.ZMODELTYPE='ancillary'  and zancillary.zidmtrip=ANCILLARYTRANSLATION.ZMODELID  and ANCILLARYTRANSLATION.zlanguage=LANGUAGE.ZCODE " +
										 " WHERE  ZANCILLARY.zidmtrip=" + ancillaryId, null);

			// Only the first row is used; null is returned when no row matches or anything throws.
			if (cursor != null && cursor.moveToFirst()) {
				Ancillary ancillary = new Ancillary();
				String colorString = cursor.getString(1);
				String symbolString = cursor.getString(2);
				ancillary.symbol = CommonUtils.isEmpty(symbolString) ? "" : symbolString;
				// Color strings shorter than two characters give 0. Otherwise Color.parseColor
				// applies, so #FF0000 gives 0xFFFF0000. An unparsable string throws
				// IllegalArgumentException, which the Throwable catch logs before returning null.
				ancillary.color  = CommonUtils.isEmpty(colorString) || colorString.length() < 2 ? 0 : Color.parseColor(colorString);
				ancillary.ancillaryId = ancillaryId;
				ancillary.title = cursor.getString(0);
				return ancillary;
			}
		}
		catch (Throwable e)
		{
			AppUtils.logThrowable(e, false);
		}
		finally
		{
			AppUtils.closeCursor(cursor);
		}
		return null;
	}

	// subquery returning "id---###---name---###---translations---###---symbol" of the voyage group's ancillary of the given type
	public static String groupAncillarySubquery(String type)
	{
		// The type is quoted into the SQL as text, and the subquery refers to zvoyage, so it only
		// fits inside a query that has that table. Null translations or symbol become a single
		// space, so the string keeps four parts. A null zname makes the whole string null under
		// SQL concatenation.
		return  " ( " +
				"select  " +
				"zancillary.zidmtrip " +
				" ||'---###---' || zancillary.zname  ||'---###---' || coalesce(zancillary.ZTRANSLATIONS,' ') " +
				"||'---###---' || " +
				"coalesce(zancillary.zsymbol,' ') " +
				" from ZGROUPANCILLARY " +
				"left join zancillary on zancillary.z_pk=ZGROUPANCILLARY.zancillarypk " +
				"where  zancillary.ztype='" +type + "' "+
				" and ZGROUPANCILLARY.ZGROUPID=zvoyage.ZGROUPID limit 1 ) ";
	}

	/**
	 * Aliases the id subquery as HAS_CREATE_TRAVEL; the column holds an ancillary id or null, not
	 * a boolean.
	 */
	public static String hasCreateTravelColumn(String type)
	{
		return  groupAncillaryIdSubquery(type) + " as HAS_CREATE_TRAVEL ";
	}

	/**
	 * Yields the zidmtrip of the first ancillary of the type linked to the row's voyage group, or
	 * null when none is linked.
	 */
	public static String groupAncillaryIdSubquery(String type)
	{
		return  " ( " +
				"select " +
				" zancillary.zidmtrip  from ZGROUPANCILLARY " +
				"left join zancillary on zancillary.z_pk=ZGROUPANCILLARY.zancillarypk " +
				"where  zancillary.ztype='" +type + "' "+
				"and ZGROUPANCILLARY.ZGROUPID=zvoyage.ZGROUPID limit 1 )";
	}

	/**
	 * Decodes a groupAncillarySubquery string into an entity with id, name and symbol. For
	 * example, 7---###---Lounge---###---{"de":"Halle"}---###---L gives id 7, with name Halle under
	 * a German locale and Lounge otherwise. Returns null when the column is absent or blank, or
	 * when any step throws, such as a non-numeric id.
	 */
	public static com.velbevik.dao.entity.Ancillary fromCursorColumn(Context context, Cursor cursor, String columnName)
	{
		try
		{
			int columnIndex = cursor.getColumnIndex(columnName);
			if (columnIndex == -1)
				return null;
			String ancillary = CommonUtils.emptyIfNull(cursor.getString(columnIndex));
			if (AppUtils.isBlank(ancillary))
				return null;
			String[] values = ancillary.split("---###---");
			com.velbevik.dao.entity.Ancillary ancillaryObject = new com.velbevik.dao.entity.Ancillary();
			ancillaryObject.id = Integer.valueOf(values[0]);
			String language = AppPreferences.getInstance(context).locale.getLanguage();
			if(!CommonUtils.isEmpty(language))
			{
				// Reading the third part throws when the string has fewer than three parts, and
				// the catch then returns null.
				String zTranslations = CommonUtils.emptyIfNull(values[2]);
				if (!CommonUtils.isEmpty(zTranslations))
					ancillaryObject.name = new JSONObject(zTranslations).optString(language);
			}
			if(CommonUtils.isEmpty(ancillaryObject.name))
			   ancillaryObject.name = CommonUtils.emptyIfNull(values[1]);
			// The symbol is set only when a fourth part exists.
			if(values.length>3)
				ancillaryObject.symbol = CommonUtils.emptyIfNull(values[3]);
			return ancillaryObject;
		}
		catch(Exception e)
		{
			AppUtils.logThrowable(e, false);
			return null;
		}
	}
}
