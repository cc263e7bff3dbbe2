package com.velbevik.model;
import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.dao.TripDao;
import com.velbevik.mode.ComparisonResult;
import com.velbevik.mode.PeriodType;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.GeoUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class Poi extends org.mapsforge.a.a.a_2 {

	public Date firstAvailableDate;

	private final HashMap<java.util.Date, DatedFlag> availabilityCache = new HashMap<java.util.Date, DatedFlag>();

	public float rating2 = 1.0F;

	// appearance
	public boolean showRating = true;

	public int priceRange;

	public boolean visited;

	public int poiId;

	private ArrayList<OperationHour> offers;

	public int dbId;
	public String name;
	public int subjectId;

	// colors
	public int mainColor;

	public String symbol;

	public String imageUrl2;
	public String comments;
	public String reservationCode;
	public String roomType;

	public String picture;

	public boolean favorite;

	public String categoryName;

	public String municipality;

	public String imageUrl;

	public boolean usedInTrip;

	public int categoryId;
	public int rangeType;
	public String cityArea;
	public boolean cruiseVisit;
	public String label;
	public boolean bookable;
	public int pictureId;
	public String icon2D;
	public String email;
	public int currentDayPeriodCapacity;
	public int sortOrder;
	public int minZoom;
	public int creatorId;

	public static final class DatedFlag {
		final boolean flag;
		final Date date;

		public DatedFlag(final boolean flag, final Date date) {
			this.flag = flag;
			this.date = date;
		}
	}

	/**
	 * Loads the accommodation of the given day of a trip, or of the current day of the main trip.
	 */
	public static Poi loadAccommodation(final int dayNumber,
			final int tripId, final boolean isMainTrip, 
			final TripDao dao) {
		// A negative trip id is only meaningful for the main trip. Otherwise there is nothing to
		// look up.
		if (tripId < 0 && !isMainTrip) {
			return null;
		}
		Cursor cursor = null;
		try {
			// For the main trip, the day number comes from the trip's own current day and
			// dayNumber is ignored. Ordering by day number with LIMIT 1 yields at most one
			// accommodation.
			cursor = dao.queryGrouped("ztrip",
					" LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip LEFT JOIN ZPERIODTYPE ON ZPERIODTYPE.zidmtrip=zvisit.ZPERIODTYPE  LEFT JOIN ZPOI ON case when ZVISIT.ZPOI>0 then ZPOI.zidmtrip=ZVISIT.ZPOI else case when ZVISIT.zpoiidshare>0 then ZPOI.zidshare=ZVISIT.zpoiidshare else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end  left join zcity city on city.zidmtrip=zpoi.zcity  left join zguide on city.zguide>0 AND city.zguide=zguide.zidmtrip OR ( (city.zguide is null OR city.zguide<1) AND zguide.zguidetype ='app')  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  left join zsubject on ZPOI.zsubject=zsubject.zidmtrip  left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip  left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL  left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE  left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "
					+ SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")
					+ SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP"),
					PoiQueryColumns.visitDetailColumns,
					(isMainTrip ? " ztrip.zismain=1 "
							: "ztrip.z_pk=" + tripId)
							+ " AND zperiodtype.ZISACCOMMODATION=1 AND zvisit.zdaynumber="
							+ (isMainTrip ? "ztrip.ZCURRENTDAYNUMBER" : String.valueOf(dayNumber)),
							new String[]{}, "zvisit.zdaynumber LIMIT 1");
			// No row means no accommodation visit on that day, and the method returns null.
			if (cursor != null && cursor.moveToNext()) {
				final Poi poi = new Poi(cursor.getInt(cursor.getColumnIndex("_id")));
				poi.setLatitude(cursor.getDouble(cursor
						.getColumnIndex("ZA_ZLATITUDE")));
				poi.setLongitude(cursor.getDouble(cursor
						.getColumnIndex("ZA_ZLONGITUDE")));
				poi.name = cursor.getString(cursor
						.getColumnIndex("ZA_ZNAME"));

				poi.categoryId = cursor.getInt(cursor
						.getColumnIndex("ZCATEGORY_ZNAME"));
				poi.categoryName = cursor.getString(cursor
						.getColumnIndex("ZCATEGORY_ZNAME"));

				poi.poiId = cursor.getInt(cursor
						.getColumnIndex("ZA_ZIDMTRIP"));

				poi.rating2 = cursor
						.getFloat(cursor
								.getColumnIndex("ZA_ZRATING"));
				poi.subjectId = a(cursor,
						cursor.getInt(cursor.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP")), dao);
				poi.picture = cursor.getString(cursor
						.getColumnIndex("ZA_ZPICTURE"));
				poi.symbol = cursor.getString(cursor
						.getColumnIndex("ZSYMBOL"));
				poi.label = cursor.getString(cursor
						.getColumnIndex("ZTYPE"));
				poi.municipality = cursor.getString(cursor
						.getColumnIndex("ZA_ZMUNICIPALITY"));

				poi.imageUrl2 = cursor.getString(cursor
						.getColumnIndex("ZVISIT_ZSTART_TIME"));
				poi.comments = cursor.getString(cursor
						.getColumnIndex("ZVISIT_ZCOMMENTS"));
				poi.reservationCode = cursor.getString(cursor
						.getColumnIndex("ZVISIT_ZRESERVATION_CODE"));
				poi.roomType = cursor.getString(cursor
						.getColumnIndex("ZVISIT_ZTYPE_OF_ROOM"));
				poi.pictureId = cursor.getInt(cursor
						.getColumnIndex("ZA_ZPICTURE_IDMTRIP"));
				poi.email=cursor.getString(cursor.getColumnIndex("ZA_HAS_YELP"));

				poi.minZoom=cursor.getInt(cursor.getColumnIndex("ZVISIT_Z_PK"));
			
				poi.creatorId=cursor.getInt(cursor.getColumnIndex("ZVISIT_ZCREATORID"));

				return poi;
			}
		} catch (final Throwable aError) {
			AppUtils.logThrowable(aError, false);
		} finally {
			AppUtils.closeCursor(cursor);
		}
		return null;
	}

	/**
	 * Loads the accommodation of the main, non-template trip's current day, and only a poi that is
	 * active and not hidden. The rating flag comes from the selected guide's subject
	 * configuration.
	 */
	public static Poi loadFeaturedPoi(final TripDao dao) {
		final String query = " SELECT ZSUBJECTCONFITEM.ZSHOW_RATING AS ZSHOW_RATING ,ZPOI.Z_PK AS _id,ZPOI.ZIDMTRIP AS ZA_ZIDMTRIP ,ZPOI.ZRATING AS ZA_ZRATING , "
				+ PoiQueryColumns.COALESCE("POITRANSLATION.ZNAME", "ZPOI.zname") + " AS ZA_ZNAME ,"
				+ SqlJoins.pictureColumn()
				+ " AS ZA_ZPICTURE,ZPOI.ZLATITUDE AS ZA_ZLATITUDE,ZPOI.ZLONGITUDE AS ZA_ZLONGITUDE,ZSUBJECT.ZIDMTRIP  AS  ZSUBJECT_ZIDMTRIP,ZPOI.ZSUBJECT AS ZA_ZSUBJECT,ZCATEGORY.ZIDMTRIP AS ZA_ZCATEGORY_ZIDMTRIP,ZSUBJECT.ZSYMBOL AS ZSYMBOL,ZSUBJECT.ZCOLOR AS ZA_MAINCOLOR ,(select ZSOURCE.zurl FROM zsource LEFT JOIN ZSOURCETYPE ON zsource.ZSOURCETYPE=ZSOURCETYPE.ZIDMTRIP WHERE  ZSOURCETYPE.zvisible=1 AND ZSOURCETYPE.zname='yelp' AND ( ZSOURCE.ZMODELTYPE='poi' AND ZSOURCE.ZMODELID=ZPOI.zidmtrip) LIMIT 1 ) AS ZA_HAS_YELP  FROM ztrip  left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  left join zcity city on city.zguide=zguide.zidmtrip  LEFT JOIN zvisit ON ztrip.z_pk=zvisit.ztrip  LEFT JOIN zperiodtype ON zperiodtype.zidmtrip=zvisit.zperiodtype  LEFT JOIN ZPOI ON  ZVISIT.ztrip = ztrip.z_pk    AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  and  case when ZVISIT.ZPOI>0 then ZPOI.zidmtrip=ZVISIT.ZPOI  else  case when ZVISIT.zpoiidshare>0  then ZPOI.zidshare=ZVISIT.zpoiidshare  else ZPOI.zidlocal=ZVISIT.zpoiidlocal  end  end  left join zsubject on ZPOI.zsubject=zsubject.zidmtrip "
				+ SqlJoins.leftJoinSubjectConfItem("zsubject.zidmtrip")
				+ SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")
				+ " LEFT JOIN ZCATEGORY ON ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY  left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip  left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL  left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE  WHERE ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF AND ztrip.ZISTEMPLATE!=1 AND ztrip.zismain=1 AND zperiodtype.ZISACCOMMODATION=1 AND zvisit.zdaynumber= ztrip.ZCURRENTDAYNUMBER ORDER BY zvisit.zdaynumber LIMIT 1 ";
		Cursor cursor = null;
		try {
			final Poi poi;
			cursor = dao.rawQuery(query, null);
			if (cursor != null && cursor.moveToNext()) {
				poi = new Poi(cursor.getInt(cursor.getColumnIndex("_id")));
				poi.setLatitude(cursor.getDouble(cursor
						.getColumnIndex("ZA_ZLATITUDE")));
				poi.setLongitude(cursor.getDouble(cursor
						.getColumnIndex("ZA_ZLONGITUDE")));
				poi.name = cursor.getString(cursor
						.getColumnIndex("ZA_ZNAME"));

				poi.poiId = cursor.getInt(cursor
						.getColumnIndex("ZA_ZIDMTRIP"));

				poi.rating2 = cursor
						.getFloat(cursor
								.getColumnIndex("ZA_ZRATING"));
				poi.subjectId = a(cursor,
						cursor.getInt(cursor.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP")), dao);
				poi.picture = cursor.getString(cursor
						.getColumnIndex("ZA_ZPICTURE"));
				poi.mainColor = AppUtils.parseColor(cursor
						.getString(cursor
								.getColumnIndex("ZA_MAINCOLOR")));
				poi.symbol = cursor.getString(cursor
						.getColumnIndex("ZSYMBOL"));
				
				poi.email=cursor.getString(cursor.getColumnIndex("ZA_HAS_YELP"));
				
				// showRating is true only when the column holds exactly 1, so a null value hides
				// the rating.
				poi.showRating = cursor
						.getInt(cursor
								.getColumnIndex("ZSHOW_RATING")) == 1;
				return poi;
			}
		} catch (final Throwable aError) {
			AppUtils.logThrowable(aError, false);
		} finally {
			AppUtils.closeCursor(cursor);
		}
		return null;
	}

	/**
	 * Builds a poi from a list-query row and records the first day in the period on which it is
	 * available. The picture and price range columns may be missing from the query. All other
	 * columns read here must be present.
	 */
	public static Poi fromCursor(final double numDaysInPeriod, Date periodStart, Date periodEnd, boolean isAll, Cursor cursor, BaseDao dao) {
		final int id = cursor.getInt(cursor.getColumnIndex("_id"));

		String picture=null;
		int index =cursor.getColumnIndex("ZA_ZPICTURE");
		if (index>=0){
			picture= cursor.getString(index);
		}
		int priceRange=0;
		index =cursor.getColumnIndex("ZA_ZPRICERANGE");
		if (index>=0){
			priceRange= cursor.getInt(index);
		}

		final Poi poi=new Poi(id);
		poi.name=cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));
		poi.rating2=cursor.getFloat(cursor.getColumnIndex("ZA_ZRATING"));
		poi.picture=picture;
		poi.priceRange=priceRange;
		poi.categoryName=cursor.getString(cursor.getColumnIndex("ZCATEGORY_ZNAME"));
		poi.email=cursor.getString(cursor.getColumnIndex("ZA_HAS_YELP"));
		poi.cityArea=cursor.getString(cursor.getColumnIndex("ZCITYAREA_ZNAME"));
		poi.subjectId = cursor.getInt(cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
		poi.symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
		poi.municipality = cursor.getString(cursor.getColumnIndex("ZA_ZMUNICIPALITY"));
		poi.poiId=cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP"));

		poi.usedInTrip=cursor.getInt(cursor.getColumnIndex("ZA_ZUSEDINTRIP"))==1;
		poi.favorite=cursor.getInt(cursor.getColumnIndex("ZA_ZFAVORITE"))==1;

		poi.visited=cursor.getInt(cursor.getColumnIndex("ZPOIVISIT_ZVISITED"))==1;
		poi.rangeType=cursor.getInt(cursor.getColumnIndex("ZPOIVISIT_ZTRIP"));
		poi.label =cursor.getString(cursor.getColumnIndex("ZTYPE"));
		poi.bookable =cursor.getInt(cursor.getColumnIndex("ZSHOW_PICTURE"))==1;
		poi.pictureId=cursor.getInt(cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP"));

		poi.cruiseVisit = cursor.getInt(cursor.getColumnIndex("ZA_ZFEATURED"))==1;

		index=cursor.getColumnIndex("ZA_ZDISTANCE");
		// When the query has no distance column, -1 is passed instead of meters.
		poi.a(dao.appContext, index!=-1?GeoUtils.arcToMeters(cursor.getDouble(index)):-1.0, isAll);

		Calendar calendar=Calendar.getInstance();
		calendar.setTime(periodStart);

		// Normalised to 0 or 1, whatever the column holds.
		poi.currentDayPeriodCapacity=cursor.getInt(cursor.getColumnIndex("ZA_ZUSEDINTRIP_IN_CURRENT_DAY_PERIOD"))==1?1:0;
		poi.creatorId=cursor.getInt(cursor.getColumnIndex("ZVISIT_ZCREATORID"));

		poi.mainColor = AppUtils.parseColor(cursor.getString(cursor
				.getColumnIndex("ZA_MAINCOLOR")));

		// the first day of the period on which the poi is available
		for (int dayPeriod=0;dayPeriod<numDaysInPeriod;dayPeriod++){
			final Date currentDay=calendar.getTime();
			
			final DatedFlag datedFlag = poi.checkAvailability(
					currentDay,
					periodEnd, dao);
			if (datedFlag!=null&&datedFlag.flag ) {
				poi.firstAvailableDate = currentDay;
				break;
			}
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return poi;
	}

	/**
	 * Finds the first open day between day and endDay from the poi's operation hours.
	 */
	private DatedFlag checkAvailability (final Date day, final Date endDay, final BaseDao dao) {
		try {
			if (day==null) {
				return new DatedFlag(true, null);
			}
			// Only the result of the no-periods branch is stored here, so a cached entry always
			// has the queried day as its date. Results from the day-by-day scan are recomputed on
			// every call.
			DatedFlag result=availabilityCache.get(day);
			if (result!=null) {
				return result;
			}

			final ArrayList<OperationHour> periods=loadPeriods(dao, day, endDay);

			// With no periods in range, the poi counts as available only when it has no opening
			// hours at all. One with hours that all fall outside the range counts as closed.
			if (periods.isEmpty()) { 
				final boolean hasOpen=OperationHour.hasOpenHours(dao, this.poiId);
				result=new DatedFlag(!hasOpen, day);//true when the poi has no opening hours at all
				availabilityCache.put(day, result);
				return result;
			}

			final Calendar dayCalendar=Calendar.getInstance();
			dayCalendar.setTime(day);
			final int dayInWeek=dayCalendar.get(Calendar.DAY_OF_WEEK);

			// One slot per day from day to endDay, rounded up. For example, Monday 00:00 to
			// Thursday 00:00 gives 3 slots and Monday 00:00 to Monday 12:00 gives 1. If endDay is
			// not after day, the array is empty and the method returns false.
			final boolean dayOfPeriod[]=new boolean[(int) Math.ceil(CommonUtils.daysDifference(day.getTime(), endDay.getTime()))];
			// ALL_YEAR and FOR_PERIOD entries only switch days on, by OR-ing into the slots. An
			// ON_DATE entry assigns its slot outright, so a closed ON_DATE clears any earlier
			// opening for that day, and later entries in the list can open it again.
			for (final OperationHour periodType: offers) {
				if (periodType.rangeType==PeriodType.ALL_YEAR) {
					for (int i=0;i<dayOfPeriod.length;i++) {
						// The weekday is taken once, from the start day, and the same case is used
						// for every slot.
						switch (dayInWeek) {
						case Calendar.SUNDAY:
							dayOfPeriod[i]=dayOfPeriod[i] || periodType.sunday==1;
							break;
						case Calendar.MONDAY:
							dayOfPeriod[i]=dayOfPeriod[i] || periodType.monday==1;
							break;
						case Calendar.TUESDAY:
							dayOfPeriod[i]=dayOfPeriod[i] || periodType.tuesday==1;
							break;
						case Calendar.WEDNESDAY:
							dayOfPeriod[i]=dayOfPeriod[i] || periodType.wednesday==1;
							break;
						case Calendar.THURSDAY:
							dayOfPeriod[i]=dayOfPeriod[i] || periodType.thursday==1;
							break;
						case Calendar.FRIDAY:
							dayOfPeriod[i]=dayOfPeriod[i] || periodType.friday==1;
							break;
						case Calendar.SATURDAY:
							dayOfPeriod[i]=dayOfPeriod[i] || periodType.saturday==1;
							break;
						default:
							break;
						}
					}
				}
				else if (periodType.rangeType==PeriodType.FOR_PERIOD) {
					// The period's start and end are clamped to the requested range. When the
					// range is narrower, a bound is floored or ceiled to whole days.
					final Date effectiveStart=day.compareTo(periodType.startDate)==ComparisonResult.NSOrderedAscending.value?CommonUtils.floorToDay(periodType.startDate):day;
					final Date effectiveEnd=endDay.compareTo(periodType.endDate)==ComparisonResult.NSOrderedDescending.value?CommonUtils.ceilToDay(periodType.endDate):endDay;

					// i is the first slot covered by the period. maxDays is the number of trailing
					// slots after the period ends, and the loop stops before them.
					int i=(int) Math.ceil(CommonUtils.daysDifference(day.getTime(), effectiveStart.getTime()));
					int maxDays=(int) Math.ceil(CommonUtils.daysDifference(effectiveEnd.getTime(), endDay.getTime()));

					// The loop is skipped when the clamped period falls entirely before or after
					// the requested range.
					while (i>=0 && maxDays>=0 && i<dayOfPeriod.length-maxDays && dayOfPeriod.length-maxDays>0) {
						final boolean available=
								periodType.state==1;

						switch (dayInWeek) {
						case Calendar.SUNDAY:
							dayOfPeriod[i]=dayOfPeriod[i] || periodType.sunday==1 && available;
							break;
						case Calendar.MONDAY:
							dayOfPeriod[i]=dayOfPeriod[i] || periodType.monday==1 && available;
							break;
						case Calendar.TUESDAY:
							dayOfPeriod[i]=dayOfPeriod[i] || periodType.tuesday==1 && available;
							break;
						case Calendar.WEDNESDAY:
							dayOfPeriod[i]=dayOfPeriod[i] || periodType.wednesday==1 && available;
							break;
						case Calendar.THURSDAY:
							dayOfPeriod[i]=dayOfPeriod[i] || periodType.thursday==1 && available;
							break;
						case Calendar.FRIDAY:
							dayOfPeriod[i]=dayOfPeriod[i] ||periodType.friday==1 && available;
							break;
						case Calendar.SATURDAY:
							dayOfPeriod[i]=dayOfPeriod[i] || periodType.saturday==1 && available;
							break;
						default:
							break;
						}
						i++;
					}

				}
				else if (periodType.rangeType==PeriodType.ON_DATE) {
					// Truncated to whole days. A date before day, or at or after endDay, falls
					// outside the array and is ignored.
					final int i=(int) CommonUtils.daysDifference(day.getTime(), periodType.onDate.getTime());

					if (i>=0 && i<dayOfPeriod.length) {
						dayOfPeriod[i]=periodType.state==1;
					}

				}
			}


			// The offset of the first open slot is added to day. For example, offset 2 from Monday
			// gives Wednesday.
			int offset=0;
			for (final boolean dayOpen : dayOfPeriod) {

				if (dayOpen) {
					final Calendar firstFreeDay=Calendar.getInstance();
					firstFreeDay.setTime(day);
					if (offset>0) {
						firstFreeDay.add(Calendar.DAY_OF_MONTH, offset);
					}
					return new DatedFlag(true, firstFreeDay.getTime());

				}
				offset++;
			}


			return new DatedFlag(false, null);
		} catch (final Exception e) {
			AppUtils.logThrowable(e, false);
			return new DatedFlag(true, null);
		}
	}

	private ArrayList<OperationHour> loadPeriods(BaseDao dao, Date day, Date endDay) {
		// Periods are loaded once and kept in offers, so later calls with another day or endDay
		// reuse the first range loaded.
		if (this.offers.isEmpty()) {
			this.offers=OperationHour.findBetween(dao, this.poiId, day, endDay);
		}
		return offers;
	}
}
