package com.velbevik.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;
import android.provider.BaseColumns;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.util.SparseArray;

import ar.gob.buenosaires.baturismo.R;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.DownloadDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.Filters;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.download.ImageUrls;
import com.velbevik.mode.ComparisonResult;
import com.velbevik.mode.OpeningPeriod;
import com.velbevik.mode.PeriodType;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.OpeningHoursFormatter;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.ActivityCallback;
import com.velbevik.view.BaseMainMtripActivity;
import com.velbevik.view.web.WebHtmlHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mapsforge.core.model.GeoPoint;

/**
 * Domain model for a point of interest (POI), with its database query helpers.
 */
public class Poi extends GeoPoint {

    public String analyticsCategoryName;

    public Date firstAvailableDate;

    public int rank;

	private final HashMap<java.util.Date, DatedFlag> availabilityCache = new HashMap<java.util.Date, DatedFlag>();

    private final HashMap<Date, Boolean> dateFlags = new HashMap<Date, Boolean>();
    private final HashMap<String, Boolean> slotOpenCache = new HashMap<String, Boolean>();

    public int categoryId;

    public String categoryName;

    public int cityId;

    public int cityId2;

    public int fallbackCityId;

    public int cityAreaId;

    public String cityAreaName;

    public String cityArea;

    public boolean cruiseVisit;

    public String address;
	/**
	 * Public mutable fields with no validation. They keep their defaults (null and 0) until a
	 * caller sets them.
	 */
	public int dbId;

    public double distance;

    public int distance2;

    public int poiId;


    public String name;

    /**
     * Defaults to 1.0 until fromCursor overwrites it with the stored rating.
     */
    public float rating2 = 1.0F;

	// appearance
	public boolean showRating = true;

    public int subjectId;

    private HashMap<String, ArrayList<String>> facilities;

    private ArrayList<PriceCategory> costs;

    public String description;

    private String cachedDescription;

    private String cachedSummary;

    private String cachedOffers;

    public String localId;

    public String picture;

    public double duration;

    public String phone;

    public String fax;

    public String zip;

    public String cityName;
    public String municipality;
	public float rating = 1.0F;

    public String email2;

    public String email;

    public String homepage;

    public String street;

    public String houseNumber;

    public long createdAt;

    public boolean active;

    public boolean visited;

    public int numberOfRooms;

    public String category;

    public boolean hasRoute;

    public String mapUrl;

    public int rangeType;

    public String noteText;

    public int shareId;

    public int userId;

    public String city;
    public String reservationCode;
    public String symbol;
	

	
	
	public String label;

    public boolean bookable;

    public String code;
    public String imageUrl;
    public String visitStartTime;

    public String extraInfo;
    public String bookingUrl;
    public String guideName;
    public String roomType;
    public int capacity;
    public int minZoom;
    public String openTimes;
    public boolean flagged;
    public boolean hasReview;
    public String openingNote;
    public boolean closedToday;
    public boolean hasVisit;
    public boolean favorite;
    public boolean favourite;
    public String comments;
    public boolean hasNearby;
    public int priceRange;
    public boolean loaded;
    public com.velbevik.dao.entity.Picture[] pictures;
    
    public int pictureId;

    public int routeIndex; // UNIX timestamp

    public int periodType;
    public int orderInPeriod;
    public String startTime;
    public String type;
    public boolean isFixed;
    public String externalRef;
    public int pictureSize;
    public String pictureCaption;
    public int userPhotoId;
    public String userPhotoUrl;

	public boolean isPrivate;

    public boolean hasPictures;	
	
    private boolean fromCruise;

	// colors
	public int mainColor;

    public boolean hasExtra;

    public boolean isSynced;
    public int startIndex;
    public int endIndex;

    public boolean hasLink;
    public String linkUrl;

    public int numberOfVotes;
    public int creatorId;

    public boolean alreadySuggested;
    public boolean hasTourPass;
    public int bookingId;
    public boolean usedInTrip;

    private ArrayList<OperationHour> offers;

    public Poi() {
        super();
        this.cachedDescription = null;
        this.cachedSummary = null;
        this.cachedOffers = null;
        this.startIndex = -1;
        this.endIndex = -1;
        this.bookingId = -1;
        this.poiId = 0;
        this.shareId = -1;
        this.visited = false;
        this.offers = new ArrayList<>();
        this.facilities = new HashMap<>();
        this.costs = new ArrayList<>();
        this.active = false;
        this.hasNearby = false;
        this.hasTourPass = false;
        this.numberOfVotes = 0;
        this.flagged = false;
        this.priceRange = 0;
    }

    public Poi(int dbId) {
        super();
        this.cachedDescription = null;
        this.cachedSummary = null;
        this.cachedOffers = null;
        this.startIndex = -1;
        this.endIndex = -1;
        this.bookingId = -1;
        this.poiId = 0;
        this.shareId = -1;
        this.visited = false;
        this.offers = new ArrayList<>();
        this.facilities = new HashMap<>();
        this.costs = new ArrayList<>();
        this.active = false;
        this.hasNearby = false;
        this.hasTourPass = false;
        this.numberOfVotes = 0;
        this.flagged = false;
        this.priceRange = 0;
        this.dbId = dbId;
    }

    /**
     * Builds a POI of subject 900002 from a located picture, taking colour and symbol from that subject.
     */
    public Poi(com.velbevik.model.Picture picture, com.velbevik.dao.BaseDao dao) {
        super();
        this.cachedDescription = null;
        this.cachedSummary = null;
        this.cachedOffers = null;
        this.startIndex = -1;
        this.endIndex = -1;
        this.bookingId = -1;
        this.poiId = 0;
        this.shareId = -1;
        this.visited = false;
        this.offers = new ArrayList<>();
        this.facilities = new HashMap<>();
        this.costs = new ArrayList<>();
        this.active = false;
        this.hasNearby = false;
        this.hasTourPass = false;
        this.numberOfVotes = 0;
        this.flagged = false;
        this.priceRange = 0;
        if (picture != null) {
            this.dbId = picture.poiPk;
            this.name = picture.imageFileName;
            this.setLatitude(picture.getLatitude());
            this.setLongitude(picture.getLongitude());
            this.subjectId = 900002;
            com.velbevik.model.SubjectDetails subject = com.velbevik.model.SubjectItem.getSubjectDetails(dao, 900002);
            this.mainColor = subject.sortOrder;
            this.symbol = subject.label;
        }
    }

    /**
     * POI copy constructor.
     */
    public Poi(Poi other) {
        super(other);
        this.cachedDescription = null;
        this.cachedSummary = null;
        this.cachedOffers = null;
        this.startIndex = -1;
        this.endIndex = -1;
        this.bookingId = -1;
        this.poiId = 0;
        this.shareId = -1;
        this.visited = false;
        this.offers = new ArrayList<>();
        this.facilities = new HashMap<>();
        this.costs = new ArrayList<>();
        this.active = false;
        this.hasNearby = false;
        this.hasTourPass = false;
        this.numberOfVotes = 0;
        this.flagged = false;
        this.priceRange = 0;
        this.rating = other.rating;
        this.dbId = other.dbId;
        this.name = other.name;
        this.visitStartTime = other.visitStartTime;
        this.comments = other.comments;
        this.mapUrl = other.mapUrl;
        this.reservationCode = other.reservationCode;
        this.roomType = other.roomType;
        this.phone = other.phone;
        this.address = other.address;
        this.rating2 = other.rating2;
        this.homepage = other.homepage;
        this.picture = other.picture;
        this.favorite = other.favorite;
        this.fax = other.fax;
        this.categoryName = other.categoryName;
        this.zip = other.zip;
        this.municipality = other.municipality;
        this.distance2 = other.distance2;
        this.numberOfVotes = other.numberOfVotes;
        this.email2 = other.email2;
        this.distance = other.distance;
        this.priceRange = other.priceRange;
        this.openTimes = other.openTimes;
        this.city = other.city;
        this.dbId = other.dbId;
        this.usedInTrip = other.usedInTrip;
        this.poiId = other.poiId;
        this.description = other.description;
        this.street = other.street;
        this.houseNumber = other.houseNumber;
        this.duration = other.duration;
        this.categoryId = other.categoryId;
        this.createdAt = other.createdAt;
        this.active = other.active;
        this.numberOfRooms = other.numberOfRooms;
        this.bookingId = other.bookingId;
        this.loaded = other.loaded;
        this.visited = other.visited;
        this.isPrivate = other.isPrivate;
        this.shareId = other.shareId;
        this.rangeType = other.rangeType;
        this.cityArea = other.cityArea;
        this.cityId = other.cityId;
        this.hasPictures = other.hasPictures;
        this.hasVisit = other.hasVisit;
        this.localId = other.localId;
        this.alreadySuggested = other.alreadySuggested;
        this.favourite = other.favourite;
        this.imageUrl = other.imageUrl;
        this.cityId2 = other.cityId2;
        this.userId = other.userId;
        this.cruiseVisit = other.cruiseVisit;
        this.subjectId = other.subjectId;
        this.mainColor = other.mainColor;
        this.showRating = other.showRating;
        this.symbol = other.symbol;
        this.label = other.label;
        this.bookable = other.bookable;
        this.pictureId = other.pictureId;
        this.code = other.code;
        this.category = other.category;
        this.hasReview = other.hasReview;
        this.openingNote = other.openingNote;
        this.closedToday = other.closedToday;
        this.hasNearby = other.hasNearby;
        this.hasTourPass = other.hasTourPass;
        this.flagged = other.flagged;
        this.cityAreaName = other.cityAreaName;
        this.hasRoute = other.hasRoute;
        this.email = other.email;
        this.routeIndex = other.routeIndex;
        this.capacity = other.capacity;
        this.cityName = other.cityName;
        this.hasLink = other.hasLink;
        this.linkUrl = other.linkUrl;
        this.cityAreaId = other.cityAreaId;
        this.fallbackCityId = other.fallbackCityId;
        this.extraInfo = other.extraInfo;
        this.pictures = other.pictures;
        this.isSynced = other.isSynced;
        this.bookingUrl = other.bookingUrl;
        this.hasExtra = other.hasExtra;
        this.fromCruise = other.fromCruise;
        this.minZoom = other.minZoom;
        this.creatorId = other.creatorId;
        this.guideName = other.guideName;
        this.noteText = other.noteText;
        this.analyticsCategoryName = other.analyticsCategoryName;
    }

    /**
     * Builds a POI from place information: location, name, address and phone.
     */
    public Poi(com.velbevik.model.PlaceInfo place) {
        super();
        this.cachedDescription = null;
        this.cachedSummary = null;
        this.cachedOffers = null;
        this.startIndex = -1;
        this.endIndex = -1;
        this.bookingId = -1;
        this.poiId = 0;
        this.shareId = -1;
        this.visited = false;
        this.offers = new ArrayList<>();
        this.facilities = new HashMap<>();
        this.costs = new ArrayList<>();
        this.active = false;
        this.hasNearby = false;
        this.hasTourPass = false;
        this.numberOfVotes = 0;
        this.flagged = false;
        this.priceRange = 0;
        if (place != null) {
            if (place.location != null) {
                this.setLatitude(place.location.getLatitude());
                this.setLongitude(place.location.getLongitude());
            }
            this.name = place.placeName;
            this.address = place.address;
            this.phone = place.phone;
        }
    }

    /**
     * POI JSON constructor. Pictures with neither a file name nor a path are left null in the array.
     */
    public Poi(org.json.JSONObject json) {
        super();
        this.cachedDescription = null;
        this.cachedSummary = null;
        this.cachedOffers = null;
        this.startIndex = -1;
        this.endIndex = -1;
        this.bookingId = -1;
        this.poiId = 0;
        this.shareId = -1;
        this.visited = false;
        this.offers = new ArrayList<>();
        this.facilities = new HashMap<>();
        this.costs = new ArrayList<>();
        this.active = false;
        this.hasNearby = false;
        this.hasTourPass = false;
        this.numberOfVotes = 0;
        this.flagged = false;
        this.priceRange = 0;
        this.homepage = json.optString("website");
        this.email2 = json.optString("email");
        this.houseNumber = json.optString("house_no");
        this.localId = json.optString("id_local");
        this.userId = json.optInt("user_id");
        this.setLatitude(json.optDouble("latitude"));
        this.setLongitude(json.optDouble("longitude"));
        this.name = json.optString("name");
        this.phone = json.optString("phone");
        this.poiId = json.optInt("poi_id");
        this.street = json.optString("street");
        this.subjectId = json.optInt("subject_id");
        this.isSynced = json.optBoolean("reviewable");
        this.zip = com.velbevik.tools.CommonUtils.orEmpty(json.optString("zip"));
        this.alreadySuggested = true;
        this.fromCruise = json.optBoolean("from_cruise");
        org.json.JSONArray scope = json.optJSONArray("pictures");
        if(scope != null && scope.length() > 0) {
            this.pictures = new com.velbevik.dao.entity.Picture[scope.length()];
            for (int j = 0; j < scope.length(); j++) {
                org.json.JSONObject pictureJson = scope.optJSONObject(j);
                com.velbevik.dao.entity.Picture tmp = new com.velbevik.dao.entity.Picture();
                tmp.id = pictureJson.optInt("id");
                tmp.poi = poiId;
                tmp.poiIdShare = json.optInt("id");
                tmp.imageFileName = pictureJson.optString("image_file_name");
                tmp.latitude = pictureJson.optDouble("latitude");
                tmp.longitude = pictureJson.optDouble("longitude");
                tmp.uri = pictureJson.optString("image_path");
                if ( !com.velbevik.tools.CommonUtils.isBlank(tmp.imageFileName) || !com.velbevik.tools.CommonUtils.isBlank(tmp.uri) ) {
                    this.pictures[j] = tmp;
                }
            }
        }
    }

    public Poi(int dbId, int poiId) {
        this(dbId);
        this.poiId = poiId;
    }

    public static Poi fromJsonBasic(org.json.JSONObject json) {
        Poi poi = new Poi();
        poi.categoryId = json.optInt("category_id");
        poi.cityId2 = json.optInt("city_id");
        poi.email2 = json.optString("email");
        poi.loaded = true;
        poi.isPrivate = true;
        poi.houseNumber = json.optString("house_no");
        poi.shareId = json.optInt("id");
        poi.localId = json.optString("id_local");
        poi.setLatitude(json.optDouble("latitude"));
        poi.setLongitude(json.optDouble("longitude"));
        poi.name = json.optString("name");
        poi.phone = json.optString("phone");
        poi.poiId = json.optInt("poi_id");
        poi.street = json.optString("street");
        poi.subjectId = json.optInt("subject_id");
        poi.zip = json.optString("zip");
        poi.description = json.optString("description");
        poi.userId = json.optInt("user_id");
        poi.alreadySuggested = true;
        return poi;
    }

    /**
     * Queries the POIs of a subject whose operation hours overlap the given date range,
     * with a distance column when a location is given.
     */
    public static android.database.Cursor queryPoisByDate(String searchText, int subjectId, String sortKey, java.util.Date startDate, java.util.Date endDate, android.location.Location location, com.velbevik.dao.BaseDao dao) {
        android.database.Cursor cursor = null;
        try {
            String joins = " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf left join ZCITY CITY on zguide.zidmtrip=CITY.zguide  left join zpoi on zpoi.zcity=city.zidmtrip  and zsubject.zidmtrip=zpoi.zsubject   left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end " + com.velbevik.dao.SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY") + com.velbevik.dao.SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA") + " LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk LEFT JOIN ZOPERATIONHOURS ON ZOPERATIONHOURS.ZPOI=ZPOI.zidmtrip " + com.velbevik.dao.SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP") + " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip  left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL  left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE  LEFT JOIN ztrip ON ztrip.zismain=1  and zguide.zidmtrip=ztrip.zguide  LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip  and case when ZPOI.zidmtrip>0  then ZPOI.zidmtrip=ZVISIT.ZPOI  else case when ZPOI.zidshare>0  then ZPOI.zidshare=ZVISIT.zpoiidshare  else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end ";
            long dayStart = com.velbevik.tools.CommonUtils.floorToDay(startDate).getTime();
            long dayEnd = com.velbevik.tools.CommonUtils.ceilToDay(endDate).getTime();
            StringBuilder selection = new StringBuilder("zguide.zisselected=1").append(com.velbevik.dao.SqlJoins.subjectFilterCondition(subjectId, "ZPOI.zsubject")).append(com.velbevik.model.CategoryQueries.noFilterClause(true)).append(com.velbevik.dao.SqlJoins.cityFilterCondition(subjectId == 900001)).append(com.velbevik.tools.CommonUtils.isBlank(searchText) ? "" : " AND " + com.velbevik.dao.SqlJoins.poiNameSearchCondition(searchText)).append(" and zcategory.ZISSELECTED=1  AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  AND ( (ZOPERATIONHOURS.zrangetype = 'all_year' AND ZOPERATIONHOURS.zstate != 'close') OR ((ZOPERATIONHOURS.zstartDate <= ").append(dayEnd).append(" AND ZOPERATIONHOURS.zendDate >=").append(dayStart).append(")) OR ZOPERATIONHOURS.zidmtrip is null OR (ZOPERATIONHOURS.zondate between ").append(dayStart).append(" AND ").append(dayEnd).append(")) ").append(com.velbevik.dao.PoiQueryColumns.buildSortClause(sortKey, null, false, dao.appContext.getString(R.string.Others)));
            if (location != null) {
                cursor = dao.queryGrouped("zsubject", joins, com.velbevik.dao.PoiQueryColumns.addDistanceColumn(location.getLatitude(), location.getLongitude(), com.velbevik.dao.PoiQueryColumns.poiUsageColumns), selection.toString(), new String[0], null);
            } else {
                cursor = dao.queryGrouped("zsubject", joins, com.velbevik.dao.PoiQueryColumns.poiUsageColumns, selection.toString(), new String[0], null);
            }
        } catch (Throwable e) {
            com.velbevik.tools.AppUtils.logThrowable(e, false);
        }
        return cursor;
    }

    /**
     * Queries the active POIs with a picture of the given subject whose operation hours have not ended.
     */
    public static android.database.Cursor queryPois(String searchText, int subjectId, String sortKey, boolean reverseOrder, com.velbevik.dao.BaseDao dao) {
        android.database.Cursor cursor = null;
        try {
            String[] columns = com.velbevik.dao.PoiQueryColumns.poiSelectColumns;
            String joins = " left join zsubject on ZPOI.zsubject=zsubject.zidmtrip" + "  left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY  left join zguide on zguide.zisselected=1" + "  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )" + "  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end " + com.velbevik.dao.SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY") + com.velbevik.dao.SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA") + com.velbevik.dao.SqlJoins.leftJoinCity("ZPOI.zcity") + " LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk LEFT JOIN ZOPERATIONHOURS ON ZOPERATIONHOURS.ZPOI=ZPOI.zidmtrip " + com.velbevik.dao.SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP") + " left join zpicture PICTUREMTRIP on PICTUREMTRIP.ZLANGUAGE = LANGUAGE.ZCODE AND ZPOI. zidmtrip=PICTUREMTRIP.zpoi  left join zpicture PICTURELOCAL on PICTURELOCAL.ZLANGUAGE = LANGUAGE.ZCODE AND ZPOI.ZIDLOCAL=PICTURELOCAL.ZPOIIDLOCAL  left join zpicture PICTURESHARE on PICTURESHARE.ZLANGUAGE = LANGUAGE.ZCODE AND ZPOI.ZIDSHARE=PICTURESHARE.ZPOIIDSHARE  LEFT JOIN zpicture DEFAULT_PICTUREMTRIP ON ( PICTUREMTRIP.z_pk is null or PICTUREMTRIP.z_pk <1)  and (DEFAULT_PICTUREMTRIP.ZLANGUAGE is null or DEFAULT_PICTUREMTRIP.ZLANGUAGE = LANGUAGEDEFAULT.ZCODE) and ZPOI.zidmtrip = DEFAULT_PICTUREMTRIP.zpoi" + "  LEFT JOIN zpicture DEFAULT_PICTURELOCAL ON ( PICTURELOCAL.z_pk is null or PICTURELOCAL.z_pk <1)  and DEFAULT_PICTURELOCAL.ZLANGUAGE = LANGUAGEDEFAULT.ZCODE  and ZPOI.ZIDLOCAL = DEFAULT_PICTURELOCAL.ZPOIIDLOCAL" + "  LEFT JOIN zpicture DEFAULT_PICTURESHARE ON ( PICTURESHARE.z_pk is null or PICTURESHARE .z_pk <1)  and DEFAULT_PICTURESHARE.ZLANGUAGE = LANGUAGEDEFAULT.ZCODE  and ZPOI.ZIDSHARE = DEFAULT_PICTURESHARE.ZPOIIDSHARE" + "  LEFT JOIN zpicture DEFAULTNOLANGUAGEPICTUREMTRIP ON ( DEFAULT_PICTURESHARE.z_pk is null or DEFAULT_PICTURESHARE.z_pk <1)  and ZPOI.zpicture = DEFAULTNOLANGUAGEPICTUREMTRIP.zidmtrip " + " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject ";
            long todayStart = com.velbevik.tools.CommonUtils.startOfDayDate(java.util.Calendar.getInstance().getTime()).getTime();
            cursor = dao.queryGrouped("ZPOI", joins, columns, new StringBuilder(" ifnull( ZA_ZPICTURE , '') != ''  AND zsubject.zidmtrip=").append(subjectId).append(" AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  AND (ZOPERATIONHOURS.zendDate >=").append(todayStart).append(" OR ZOPERATIONHOURS.zendDate is null)  AND ( CASE WHEN ZGUIDE.ZHASCITYAREAFILTER ==1 THEN (cityarea.zismain=1 OR ifnull( cityarea.zidmtrip , '') = '' OR cityarea.zidmtrip <1)  ELSE  CASE WHEN ZGUIDE.ZHASCITYFILTER ==1 THEN (city.zismain=1 OR ifnull( city.zidmtrip , '') = '' OR city.zidmtrip <1)  ELSE city.zguide=zguide.zidmtrip  END  END) ").append(com.velbevik.tools.CommonUtils.isBlank(searchText) ? "" : " AND " + com.velbevik.dao.SqlJoins.poiNameSearchCondition(searchText)).append(" and zcategory.ZISSELECTED=1 ").append(com.velbevik.dao.PoiQueryColumns.sortClauseWithDirection(sortKey, dao.appContext.getString(R.string.Others), reverseOrder)).toString(), new String[0], null);
        } catch (Throwable e) {
            com.velbevik.tools.AppUtils.logThrowable(e, false);
            cursor = null;
        }
        return cursor;
    }

    public static final class DatedFlag {
        final boolean flag;
        final Date date;

        public DatedFlag(boolean flag, Date date) {
            this.flag = flag;
            this.date = date;
        }
    }

    public static Cursor queryNearbyPois(GeoPoint location, BaseDao dao) {
        String globeFormula;
        Cursor rawPoiCursor = null;
        try {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            // distance expression used to order the pois
            globeFormula = TravelGuideUtils.buildGlobeFormula(latitude, longitude);

            final String[] poiAllColumn = {" ZPOI.Z_PK AS _id",
                    "ZPOI.zlatitude AS ZA_ZLATITUDE",
                    " ZPOI.zlongitude AS ZA_ZLONGITUDE"};

            globeFormula = (globeFormula + " DESC , ");

            rawPoiCursor = dao
                    .queryGrouped(
                            "ZSUBJECT",
                            // joins from the subject to its pois and the guide bounding box
                            " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "
                                    + "left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf "
                                    + "left join ZCITY CITY on zguide.zidmtrip=CITY.zguide "
                                    + " LEFT JOIN ZPOI ON zpoi.zcity=city.zidmtrip "
                                    + " left join ZBOUNDINGBOX on ZBOUNDINGBOX.zmodeltype='guide' and ZBOUNDINGBOX.zmodelid=zguide.zidmtrip ",
                            // all column to display in list of poi
                            poiAllColumn,
                            // where cause for query
                            "    ZPOI.ZISTRACKING=1  AND ZPOI.ZSUBJECT =zsubject.zidmtrip AND (ZPOI.ZGEOFENCE_NOTIFIED!=1 OR ZPOI.ZGEOFENCE_NOTIFIED is null ) AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 "
                                    + "order by "
                                    + globeFormula
                                    + " ZSUBJECTCONFITEM.zposition"
                                    + " LIMIT 99", null, null);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            return null;
        }

        return rawPoiCursor;
    }

    /**
     * Returns a (populated) Poi List Cursor for specified subject sorted by the given property
     */
    public static Cursor queryPoiSections(String poiSearchValue,
                                          int subjectId, String sortProperty, boolean isFiltered, boolean showActiveTrip, BaseDao dao) {

        Cursor rawPoiCursor = null;
        try {

            String citAreaName = PoiQueryColumns.coalesceColumn("CITYAREATRANSLATION.zname", " ifnull(CITYAREA.ZNAME,'') ")
                    + " AS ZCITYAREA_ZNAME";

            boolean isAccommodationSubject = subjectId == 900001;

            boolean isPoiSearchValue = !CommonUtils.isBlank(poiSearchValue);

            StringBuilder table = new StringBuilder();
            table.append(" left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject ")
                    .append(" left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf ")
                    .append(" left join ZCITY CITY on zguide.zidmtrip=CITY.zguide ")
                    .append(" left join zpoi on zpoi.zcity=city.zidmtrip and zsubject.zidmtrip=zpoi.zsubject ")
                    // get the default app language
                    .append(" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 ")
                    .append(" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE ")
                    .append(" or  ZLANGUAGECONFITEM.ZLANGUAGE is null ")
                    .append(" and  LANGUAGEDEFAULT.ZIDMTRIP = ( ")
                    .append(" select ZLANGUAGECONFITEM.ZLANGUAGE ")
                    .append(" from ZLANGUAGECONFITEM ")
                    .append(" where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 ")
                    .append(" and ZLANGUAGECONFITEM.ZLANGUAGECONF=")
                    .append(" ( select ZGUIDE.ZLANGUAGECONF ")
                    .append(" from zguide ")
                    .append(" where  zguide.zguidetype = 'app' ")
                    .append(" limit 1 ")
                    .append(" ) ")
                    .append(" limit 1 ) ")
                    // we get the user langage to get all poi with the user language from db
                    // if we have the poi in another language we display it with the default application language
                    .append(" left join ZLANGUAGE LANGUAGE on case when ")
                    .append(" ( SELECT ul.ZUSERLANGUAGE")
                    .append(" FROM zlanguage ul")
                    .append(" WHERE  ul.ZUSERLANGUAGE = 1 ")
                    .append(" AND ul. zcode == ( ")
                    .append(" SELECT zlanguage.zcode")
                    .append(" FROM ZLANGUAGECONFITEM ")
                    .append(" LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE ")
                    .append(" WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF")
                    .append(" and ul.zcode=zlanguage.zcode ")
                    .append(") LIMIT 1 ")
                    .append(" ) ==1 ")
                    .append(" then LANGUAGE.ZUSERLANGUAGE =1 ")
                    .append(" else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP")
                    .append(" end ")
                    // left join category to have the symbol and the type ofr the poi
                    .append(" LEFT JOIN ZCATEGORY ON ZCATEGORY.zidmtrip=ZPOI.ZCATEGORY ")
                    .append(SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY"))
                    // this two left join for the translation for the poi and the city
                    .append(SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP"))
                    .append(" left join ZTRANSLATION CITYTRANSLATION on CITYTRANSLATION.ZMODELTYPE='city' and CITYTRANSLATION.zlanguage=LANGUAGE.ZCODE and CITY.zidmtrip=CITYTRANSLATION.ZMODELID ")
                    // left join the cityarea Translation
                    .append(SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA"))
                    .append(" LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk ")
                    // visits of the main trip in its current day and period
                    .append(" LEFT JOIN ztrip ON ztrip.zismain=1 ")
                    .append(" LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip ")
                    .append(" and case when ZPOI.zidmtrip>0  then ZPOI.zidmtrip=ZVISIT.ZPOI ")
                    .append(" else case when ZPOI.zidshare>0  then ZPOI.zidshare=ZVISIT.zpoiidshare ")
                    .append(" else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end ")
                    .append(" AND ztrip.zcurrentdaynumber=zvisit.zdaynumber ")
                    .append(" AND ztrip.zcurrentperiod=zvisit.zperiodtype ")
                    .append(" left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip ")
                    .append(" left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL ")
                    .append(" left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE ");

            // add query filter
            StringBuilder where = new StringBuilder()
                    .append(" zguide.zisselected=1")
                    .append(SqlJoins.subjectFilterCondition(subjectId, "zsubject.zidmtrip"))
                    .append(" AND ZPOI.zsubject=zsubject.zidmtrip ")
                    .append(" AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 ")
                    // filter to city selected
                    .append(SqlJoins.cityFilterCondition(isAccommodationSubject))
                    // filter to poi by name
                    .append(isPoiSearchValue ?
                            " AND " + SqlJoins.poiNameSearchCondition(poiSearchValue) : "");
            where.append(CategoryQueries.noFilterClause(true));

            // filter to pois with a selected tag
            if (isFiltered) {

                where.append("  AND   (     select ZMODELTAG.zmodelid")
                        .append(" from ZMODELTAG ")
                        .append(" left join ztag on ztag.zidmtrip=zmodeltag.ztag ")
                        // to separate between the user poi, share and download poi
                        .append(" where   ztag.zisselected = 1 ")
                        .append("    and  (CASE WHEN zpoi.zidshare  > 0 THEN ZMODELTAG.ZMODELIDSHARE = zpoi.zidshare ELSE ZMODELTAG.zmodelid = zpoi.zidmtrip END)")
                        .append(" AND ZMODELTAG.zmodeltype ='poi'")
                        .append("  limit 1 ")
                        .append("    )>0 ");

            } else if (!isAccommodationSubject) {
                // in case of accommodation we don't want take into account the selected categories
                where.append(" and zcategory.ZISSELECTED=1 ");
            }

            final String POI_ZNAME_SORT = dao.appContext.getString(R.string.Others);

            String sorting = PoiQueryColumns.sortClause(sortProperty, POI_ZNAME_SORT);
            where.append(sorting);

            String colums = "";
            if (!isPoiSearchValue && "cityArea.name".equalsIgnoreCase(sortProperty)) {
                // count the number for all the group not added for search option
                String uniqueKey= PoiQueryColumns.coalesceColumn("CITYAREATRANSLATION.ZNAME", "CITYAREA.zname");
                String selectCount = " (SELECT count(distinct( "+uniqueKey+" )) FROM ZSUBJECT ";
                colums = selectCount + table + " WHERE " + where + " ) AS SECTION_COUNT";
            } else if (!isPoiSearchValue && "municipality".equalsIgnoreCase(sortProperty)) {
                String selectCount = " (SELECT count(distinct(ZPOI.ZMUNICIPALITY)) FROM ZSUBJECT ";
                colums = selectCount + table + " WHERE " + where + " ) AS SECTION_COUNT";
            } else if (!isPoiSearchValue && "cityArea.name_header".equalsIgnoreCase(sortProperty)) {
                // count the number of city area to locate the good alpha in the list

                colums = " count( coalesce( CITYAREATRANSLATION.zname,CITYAREA.ZNAME,'" + dao.appContext.getString(R.string.Others) + "')) AS ITEM_NUMBER_OF_SECTION " +
                        ", sum(( CASE WHEN ZPOI.ZCITYAREA is null THEN 1 ELSE 0 END )) AS ITEM_NUMBER_OF_SECTION_EMPTY";
            } else if (!isPoiSearchValue && "municipality_header".equalsIgnoreCase(sortProperty)) {
                // count the number of municipalities to locate the good alpha in the list

                colums = " count(ZPOI.z_pk) AS ITEM_NUMBER_OF_SECTION " +
                        ", sum(( CASE WHEN ifnull( ZPOI.zmunicipality , '') = '' THEN 1 ELSE 0 END )) AS ITEM_NUMBER_OF_SECTION_EMPTY";
            }
            if ((!isPoiSearchValue && "cityArea.name_header".equalsIgnoreCase(sortProperty)) ||
                    (!isPoiSearchValue && "municipality_header".equalsIgnoreCase(sortProperty))
                    ) {
                final String[] poiAllColumn = new String[]{colums,
                        citAreaName,
                        " coalesce( ZPOI.ZMUNICIPALITY ,'" + dao.appContext.getString(R.string.Others) + "')  AS ZA_ZMUNICIPALITY"};

                table = new StringBuilder().append(" left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject ")
                        .append(" left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf ")
                        .append(" left join ZCITY CITY on zguide.zidmtrip=CITY.zguide ")
                        .append(" left join zpoi on zpoi.zcity=city.zidmtrip ")
                        .append(" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 ")
                        .append(" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE ")
                        .append(" or  ZLANGUAGECONFITEM.ZLANGUAGE is null ")
                        .append(" and  LANGUAGEDEFAULT.ZIDMTRIP = ( ")
                        .append(" select ZLANGUAGECONFITEM.ZLANGUAGE ")
                        .append(" from ZLANGUAGECONFITEM ")
                        .append(" where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 ")
                        .append(" and ZLANGUAGECONFITEM.ZLANGUAGECONF=")
                        .append(" ( select ZGUIDE.ZLANGUAGECONF ")
                        .append(" from zguide ")
                        .append(" where  zguide.zguidetype = 'app' ")
                        .append(" limit 1 ")
                        .append(" ) ")
                        .append(" limit 1 ) ")
                        // we get the user langage to get all poi with the user language from db
                        // if we have the poi in another language we display it with the default application language
                        .append(" left join ZLANGUAGE LANGUAGE on case when ")
                        .append(" ( SELECT ul.ZUSERLANGUAGE")
                        .append(" FROM zlanguage ul")
                        .append(" WHERE  ul.ZUSERLANGUAGE = 1 ")
                        .append(" AND ul. zcode == ( ")
                        .append(" SELECT zlanguage.zcode")
                        .append(" FROM ZLANGUAGECONFITEM ")
                        .append(" LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE ")
                        .append(" WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF")
                        .append(" and ul.zcode=zlanguage.zcode ")
                        .append(") LIMIT 1 ")
                        .append(" ) ==1 ")
                        .append(" then LANGUAGE.ZUSERLANGUAGE =1 ")
                        .append(" else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP")
                        .append(" end ")
                        .append(" LEFT JOIN ZCATEGORY ON ZCATEGORY.zidmtrip=ZPOI.ZCATEGORY ")
                        .append(SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY"))
                        .append(SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA"))
                        .append(SqlJoins.leftJoinPoiTranslation("zpoi.zidmtrip"))
                        .append(" LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk " )

                        .append(" left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip ")
                        .append(" left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL ")

                        .append(" left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE ")
                        .append(isAccommodationSubject ? " LEFT JOIN zpoipricecategory ON zpoipricecategory.zpoi=ZPOI.zidmtrip " : "");

                rawPoiCursor = dao.queryGrouped("ZSUBJECT", table.toString(), poiAllColumn, where.toString(), new String[]{}, null /* group by */);
            } else {
                final String[] poiAllColumn =
                        new String[]{
                                "ZPOI.Z_PK AS _id",
                                "ZPOI.ZIDMTRIP AS ZA_ZIDMTRIP",
                                " CASE WHEN zvisit.z_pk>0 THEN 1 ELSE 0 END AS ZA_ZUSEDINTRIP",
                                "ZPOI.ZLATITUDE AS ZA_ZLATITUDE",
                                "ZPOI.ZLONGITUDE AS ZA_ZLONGITUDE",
                                "ZPOI.ZRATING AS ZA_ZRATING",
                                "ZPOI.ZPOPULARITYRANK AS ZA_ZPOPULARITYRANK",
                                PoiQueryColumns.coalesceColumn("POITRANSLATION.ZNAME", "ZPOI.zname")+" AS ZA_ZNAME",
                                SqlJoins.pictureFilenameColumns() + " AS ZA_ZPICTURE",
                                "ZPOI.ZCITYAREA AS ZA_ZCITYAREA",
                                "ZCATEGORY.ZIDMTRIP AS ZCATEGORY_ZNAME",
                                " CASE WHEN ZCATEGORY.zname like 'not classified' THEN '' ELSE ( "+PoiQueryColumns.coalesceColumn("CATEGORYTRANSLATION.ZNAME", "ZCATEGORY.zname") +" ) END AS ZCATEGORY_ZNAME",
                                "ZPOI.ZNUMBEROFVOTES AS ZA_ZNUMBEROFVOTES",
                                "ZPOI.ZPRICERANGE AS ZA_ZPRICERANGE",
                                "ZPOI.ZFAVORITE AS ZA_ZFAVORITE",
                                "ZSUBJECT.ZIDMTRIP AS ZSUBJECT_ZIDMTRIP",
                                "ZPOIVISIT.ZVISITED AS ZPOIVISIT_ZVISITED",
                                "ZPOIVISIT.ZTRIP AS ZPOIVISIT_ZTRIP",
                                "ZPOI.ZFEATURED AS ZA_ZFEATURED",
                                // get the symbol of the poi, if not set we take the symbol from the subject
                                "coalesce(NULLIF(ZCATEGORY.ZSYMBOL,''),ZSUBJECT.ZSYMBOL)  AS ZSYMBOL",
                                "ZSUBJECTCONFITEM.ZSHOW_PICTURE AS ZSHOW_PICTURE",
                                "ZSUBJECT.ZTYPE AS ZTYPE",
                                "PICTUREMTRIP.zidmtrip AS ZA_ZPICTURE_IDMTRIP",
                                "ZPOI.ZBOOKINGID AS ZA_ZBOOKINGID",
                                // subject color
                                "ZSUBJECT.ZCOLOR AS ZA_MAINCOLOR",
                                "coalesce(NULLIF(ZCATEGORY.ZSYMBOL,''),ZSUBJECT.ZSYMBOL) AS ZSYMBOL",

                                //for knowing if a poi is already added in activ trip
                                " CASE WHEN zvisit.z_pk>0 " +
                                        " AND zvisit.zdaynumber=ztrip.ZCURRENTDAYNUMBER " +
                                        " AND zvisit.zperiodType=ztrip.ZCURRENTPERIOD " +
                                        "THEN 1 ELSE 0  END AS ZA_ZUSEDINTRIP_IN_CURRENT_DAY_PERIOD",
                                PoiQueryColumns.yelpPlaceholderColumn(),
                                PoiQueryColumns.coalesceColumn("CITYAREATRANSLATION.zname", "CITYAREA.zname") + " AS ZCITYAREA_ZNAME",
                                " ifnull( ZPOI.zmunicipality , '') AS ZA_ZMUNICIPALITY",
                                // add the creator id to check in the list if the user is the trip creator
                                "ZVISIT.ZCREATORID AS ZVISIT_ZCREATORID",
                                colums

                        };

                rawPoiCursor = dao.queryGrouped("ZSUBJECT", table.toString(), poiAllColumn, where.toString(), new String[]{}, null /* group by */);
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);

            return null;
        }

        return rawPoiCursor;
    }

    public static boolean hasAccommodationPoi(
            BaseDao dao) {

        Cursor cursor = null;
        boolean ret = false;
        try {
            String table = " SELECT ZPOI.z_pk FROM zsubject " +
                    " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject" +
                    " left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf" +
                    " left join ZCITY CITY on zguide.zidmtrip=CITY.zguide " +
                    " left join zpoi on zpoi.zcity=city.zidmtrip " +
                    SqlJoins.leftJoinCityAreaRegion("ZPOI.ZCITYAREA");

            // add query filter
            String where =
                    " WHERE  zsubject.ztype='accommodation'" +
                            " "
                            + " AND zguide.zisselected=1 "
                            + " AND zpoi.zsubject=zsubject.zidmtrip AND ZPOI.ZISACTIVE=1" +
                            " AND ifnull(zpoi.ZHIDDEN,0) !=1 "
                    + SqlJoins.cityFilterCondition(false)
                    + " LIMIT 1";

            cursor = dao.rawQuery(table + where, null);
            ret = cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }

        return ret;
    }

    /**
     * search if a selected guide has a favorite poi
     *
     * @return boolean
     */
    public static boolean hasFavoritePoi(
            BaseDao dao) {

        Cursor cursor = null;
        boolean ret = false;
        try {
            String table = " SELECT ZPOI.z_pk FROM zguide " +
                    " left join zcity city on city.zguide=zguide.zidmtrip " +
                    " left join zpoi on zpoi.zcity=city.zidmtrip ";
            // add query filter

            String where =
                    " WHERE  zguide.zisselected=1 "
                            + " AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1"
                            + " and ZPOI.zfavorite=1" +
                            " LIMIT 1";
            cursor = dao.rawQuery(table + where, null);
            ret = cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }

        return ret;
    }
    /**
     * Query for Pois by name, with location columns for the given point
     *
     * @return Cursor
     */
    public static Cursor queryPoisByLocation(String poiSearchValue, GeoPoint gp,
                                             BaseDao dao) {
        Cursor poiCursor = null;
        try {
            StringBuilder joins = new StringBuilder()
                    .append(" left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject")
                    .append(" left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf")
                    .append(" left join zcity city on zguide.zidmtrip=city.zguide ")
                    .append(" left join zpoi on zpoi.zcity=city.zidmtrip and zpoi.zsubject=zsubject.zidmtrip ")
                    .append(" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 ")
                    .append(" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE ")
                    .append(" or  ZLANGUAGECONFITEM.ZLANGUAGE is null ")
                    .append(" and  LANGUAGEDEFAULT.ZIDMTRIP = ( ")
                    .append(" select ZLANGUAGECONFITEM.ZLANGUAGE ")
                    .append(" from ZLANGUAGECONFITEM ")
                    .append(" where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 ")
                    .append(" and ZLANGUAGECONFITEM.ZLANGUAGECONF=")
                    .append(" ( select ZGUIDE.ZLANGUAGECONF ")
                    .append(" from zguide ")
                    .append(" where  zguide.zguidetype = 'app' ")
                    .append(" limit 1 ")
                    .append(" ) ")
                    .append(" limit 1 ) ")
                            //if we have the user language of the guide we display it
                            //other wise we display the POI with the default name
                    .append(" left join ZLANGUAGE LANGUAGE on case when ")
                    .append(" ( SELECT ul.ZUSERLANGUAGE")
                    .append(" FROM zlanguage ul")
                    .append(" WHERE  ul.ZUSERLANGUAGE = 1 ")
                    .append(" AND ul. zcode == ( ")
                    .append(" SELECT zlanguage.zcode")
                    .append(" FROM ZLANGUAGECONFITEM ")
                    .append(" LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE ")
                    .append(" WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF")
                    .append(" and ul.zcode=zlanguage.zcode ")
                    .append(") LIMIT 1 ")
                    .append(" ) ==1 ")
                    .append(" then LANGUAGE.ZUSERLANGUAGE =1 ")
                    .append(" else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP")
                    .append(" end ")
                    .append(SqlJoins.leftJoinPoiTranslation("ZPOI.zidmtrip"))
                    .append(" LEFT JOIN ZCATEGORY ON ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY ")
                    .append(SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY"))
                    .append(SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA"))

                    .append(" LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk ")

                    .append(" left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip ")
                    .append(" left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL ")
                    .append(" left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE ");

            StringBuilder where = new StringBuilder();

            where.append(" zguide.zisselected=1");
            // Only select subject which are active
            where.append(" " + " AND " + " zsubject.ZISACTIVE=" + "1");
            where.append("  AND zsubject.ztype != 'advertising'");
            where.append("  AND zsubject.ztype != 'coupon'");
            where.append("  AND zsubject.ztype != 'free_text'");
            where.append(" AND zsubject.ztype != 'activity'");
            // Only select pois which are active
            where.append(" " + " AND " + "ZPOI.ZISACTIVE=" + "1");
            where.append(" " + " AND ifnull(zpoi.ZHIDDEN,0) !=1 ");
            where.append(" AND " + SqlJoins.poiNameSearchCondition(poiSearchValue));
            where.append(" GROUP BY _id");

            String[] poiAllColumn = PoiQueryColumns.poiColumnsWithPicture;

            poiAllColumn = PoiQueryColumns.addLocationColumns(gp, poiAllColumn);

            poiCursor = dao.queryGrouped("zsubject", joins.toString(), poiAllColumn,
                    where.toString(), new String[0],null);

        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            return null;
        }
        return poiCursor;
    }
	public int index;

	/**
	 * Returns an JSON containing all not synchronized Poi data.
	 * @param dao
	 * @return poi data
	 */
	public static JSONArray getPoiJsonArray(BaseDao dao) {
		JSONArray result = new JSONArray();
		final String tables = " left join zguide on zguide.zisselected=1 " + " left join zsubject on ZPOI.zsubject=zsubject.zidmtrip "
				+ " left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "
				+ SqlJoins.leftJoinCityAreaRegion("ZPOI.zcityarea")
				+ SqlJoins.leftJoinCity("ZPOI.ZCITY"
						) +" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF "
						+ "and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " 
						+ " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null "
						+ "and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null " +
						" and  LANGUAGEDEFAULT.ZIDMTRIP = " +
						"(  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  " +
						"and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  " +
						"where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  " +
						"left join ZLANGUAGE LANGUAGE " +
						"on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  " +
						"AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = " +
						"ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode " +
						") LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
						+ " left join ztrip on ztrip.zismain=1 " + 
						
						" LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip " + 
						" and case when ZPOI.zidmtrip>0  then ZPOI.zidmtrip=ZVISIT.ZPOI " + 
						" else case when ZPOI.zidshare>0  then ZPOI.zidshare=ZVISIT.zpoiidshare " +
						" else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end "
						
						+" left join ZDESCRIPTION on ZPOI.zidlocal=ZDESCRIPTION.ZPOIIDLOCAL and zdescription.zlanguage=LANGUAGE.ZCODE " +
						" left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip " +
						" left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL " +
						" left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE ";
				
		Cursor c = null;
		try {
			c = dao.queryGrouped(
							"ZPOI",
							tables,
							PoiQueryColumns.poiDetailColumns,
							"ifnull(ZPOI.zidmtrip,0)=0 and CITY.zguide=zguide.zidmtrip " +
							"AND ZSUBJECT.ZIDMTRIP>0 " +
							"AND ((ZPOI.zidShare is null OR ZPOI.zidShare <1) " +
							"OR (ZPOI.zidShare >0 AND ZPOI.zupdatedAt >0 AND ZPOI.zupdatedAt > ZPOI.zsharedAt))",
							new String[0],
							"ZPOI.z_pk");

			Poi poi;
			// The user id is loaded once and written into every POI object.
			int userId = AppPreferences.getInstance(dao.appContext).loadUserData(dao.appContext).userId;
			while (c!=null && c.moveToNext()) {
				poi = new Poi(c.getInt(c.getColumnIndex("_id")));
				poi.poiId = c.getInt(c.getColumnIndex("ZA_ZIDMTRIP"));
				poi.setLatitude(c.getDouble(c.getColumnIndex("ZA_ZLATITUDE")));
				poi.setLongitude(c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE")));
				poi.zip = c.getString(c.getColumnIndex("ZA_ZZIP"));
				poi.street = c.getString(c.getColumnIndex("ZA_ZSTREET"));
				poi.houseNumber = c.getString(c.getColumnIndex("ZA_ZHOUSE_NUMBER"));
				poi.phone = c.getString(c.getColumnIndex("ZA_ZPHONE"));
				poi.rating2 = c.getFloat(c.getColumnIndex("ZA_ZRATING"));
				poi.name = c.getString(c.getColumnIndex("ZA_ZNAME"));
				poi.picture = c.getString(c.getColumnIndex("ZA_ZPICTURE"));
				poi.favorite = c.getInt(c.getColumnIndex("ZA_ZFAVORITE")) == 1;
				poi.fax = c.getString(c.getColumnIndex("ZA_ZFAX"));
				poi.categoryId = c.getInt(c.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP"));
				poi.subjectId = c.getInt(c.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
				poi.zip = c.getString(c.getColumnIndex("ZA_ZZIP"));				
				poi.municipality = c.getString(c.getColumnIndex("ZA_ZMUNICIPALITY")); 
				poi.categoryName = c.getString(c.getColumnIndex("ZCATEGORY_ZNAME"));
				poi.cityAreaId =c.getInt( c.getColumnIndex("ZA_ZCITYAREA"));
				poi.cityId2 = c.getInt(c.getColumnIndex("ZA_ZCITY"));
				poi.email2 = c.getString(c.getColumnIndex("ZA_ZEMAIL"));
				poi.usedInTrip = c.getInt(c.getColumnIndex("ZA_ZUSEDINTRIP")) == 1;
				poi.homepage = c.getString(c.getColumnIndex("ZA_ZHOMEPAGE"));				
				poi.numberOfVotes = c.getInt(c.getColumnIndex("ZA_ZNUMBEROFVOTES"));
				poi.description =  c.getString(c.getColumnIndex("ZDESCRIPTION_ZTEXTHTML"));				
				// fallbackCityId is only filled when the row has no positive city; it falls back to the
				// current bounding box city, or to 1 when no box exists.
				if (poi.cityId2 <=0){
					BoundingBox bb=BoundingBox.getCurrent(dao);
					if (bb!=null)	poi.fallbackCityId = bb.cityId;	
					else poi.fallbackCityId = 1;
				}		
				// imageUrl holds the row's local id here, and toJson sends it as "id_local".
				poi.imageUrl = c.getString(c.getColumnIndex("ZA_ZIDLOCAL"));
				// favourite holds the manually-deleted-from-trip flag, and toJson sends it under
				// that key.
				poi.favourite=c.getInt(c.getColumnIndex("ZA_ZMANUALLYDELETEDFROMTRIP")) == 1;
				poi.isPrivate=c.getInt(c.getColumnIndex("ZA_ZISPRIVATE")) == 1;				
				poi.shareId  =c.getInt(c.getColumnIndex("ZA_ZIDSHARE"));
				poi.alreadySuggested=(c.getInt(c.getColumnIndex("ZA_ZALREADYSUGGESTED")) == 1);
				
				// toJson returns null when a field cannot be put, and the following put on that
				// null object throws; the catch below then ends the loop and the POI read so far
				// are returned.
				JSONObject poiObject = poi.toJson(userId);
				// The same unsynced picture list is fetched again for every POI and attached whole
				// to each of them, so the server receives every pending picture once per POI in
				// the batch.
				JSONArray pictures = Picture.getUnsyncedJson(dao);
				if (pictures.length() > 0) {
					poiObject.put("pictures", pictures);
				} else {
					poiObject.put("pictures", new JSONArray());
				}
				result.put(poiObject);
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		// always close the cursor
		AppUtils.closeCursor(c);
		
		
		return result;
	}

	/**
	 * converts the local Poi-Entity into a JSON-object
	 * @param userId
	 * @return Poi as JSON
	 */
	private JSONObject toJson(int userId) {
		JSONObject poi = new JSONObject();
		try {
			poi.put("id_local", imageUrl);
			// A positive shareId means the POI was shared before, so the server id is sent;
			// otherwise the key is left out.
			if (shareId>0){
				poi.put("id", shareId);/* if POI was already shared*/	
			}
			poi.put("subject_id", subjectId);
			poi.put("category_id", categoryId);
			// createdAt is in seconds; when it is not positive the current time is sent instead,
			// dividing the millisecond stamp by 1000, e.g. 1700000000123 ms becomes 1700000000 s.
			poi.put("created_at", createdAt > 0 ? createdAt : CommonUtils.currentDateStamp() / 1000);
			poi.put("city_id", cityId2);
			poi.put("name", name);
			poi.put("latitude", getLatitude());
			poi.put("longitude", getLongitude());
			poi.put("house_number", houseNumber);
			poi.put("street", street);
			poi.put("zip", zip);
			poi.put("phone", phone);
			poi.put("email", email2);
			poi.put("isPrivate", isPrivate);
			poi.put("usedInTrip", usedInTrip);
			poi.put("alreadySuggested", alreadySuggested);
			poi.put("manuallyDeletedFromTrip", favourite);
			poi.put("description", description);
			poi.put("user_id", userId);
		} catch (JSONException e) {
			return null;
		}
		return poi;
	}

	/***
	 * Gets a cursor over the POI that are not suggested yet, not from mtrip and not private,
	 * in cities without SKU or with the given SKU.
	 *
	 * @return The cursor, or null on exception.
	 */
	public static Cursor queryPoisForSku(String sku,BaseDao dao) {

		final String ANY_CITY = "city.ZSKU is null OR city.ZSKU=0";

        // The SKU passes through String.valueOf before escaping, so a null sku is matched as the
        // literal text 'null' rather than failing; escaping keeps quotes in the SKU from breaking
        // the clause.
        final String VALID_FOR_APP = "(" + ANY_CITY + " OR city.ZSKU = " + DatabaseUtils.sqlEscapeString(String.valueOf(sku)) + ") " + "AND (ZPOI.zalreadysuggested=0 OR ZPOI.zalreadysuggested is null) "
				+ "AND (ZPOI.zidmtrip=0 OR ZPOI.zidmtrip is null) AND (ZPOI.zisprivate=0 OR ZPOI.zisprivate is null)";

		final String TABLES = " left join zguide on zguide.zisselected=1 "
				/* Join to translate current language entities */
				+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF "
						+ "and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " 
						+ " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null "
						+ "and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null " +
								" and  LANGUAGEDEFAULT.ZIDMTRIP = " +
								"(  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  " +
								"and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  " +
								"where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  " +
								"left join ZLANGUAGE LANGUAGE " +
								"on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  " +
								"AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = " +
								"ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = " +
								"ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode " +
								") LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end " 
				+ " left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY " + " LEFT JOIN zsubject ON ZCATEGORY.zsubject=zsubject.zidmtrip"
				+ " left join ZDESCRIPTION on ZPOI.zidlocal=ZDESCRIPTION.ZPOIIDLOCAL and zdescription.zlanguage=LANGUAGE.ZCODE "
				 + " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip " +
				 " left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL " +
				 " left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "
				+ SqlJoins.leftJoinCityTranslation("zpoi.zcity");
		


		// distinct on Z_PK keeps one row per POI even when the picture and language joins multiply
		// rows.
		final String[] projections = new String[] {
			"distinct(ZPOI.Z_PK) AS _id",
				"ZPOI.ZHOUSENO AS ZA_ZHOUSE_NUMBER",
				"ZPOI.ZIDLOCAL AS ZA_ZIDLOCAL",
				"ZPOI.ZLATITUDE AS ZA_ZLATITUDE",
				"ZPOI.ZLONGITUDE AS ZA_ZLONGITUDE",
				"ZPOI.ZEMAIL AS ZA_ZEMAIL",
				"ZPOI.ZSTREET AS ZA_ZSTREET",	
				"ZPOI.ZNAME AS ZA_ZNAME",				
				SqlJoins.pictureFilenameColumns() + " AS ZA_ZPICTURE",
				"ZPOI.ZZIP AS ZA_ZZIP",			
				
				"ZDESCRIPTION.ZTEXTHTML AS ZDESCRIPTION_ZTEXTHTML",
				"ZPOI.ZPHONE AS ZA_ZPHONE",
				
				"ZCATEGORY.ZIDMTRIP AS ZCATEGORY_ZIDMTRIP",
				"ZSUBJECT.ZIDMTRIP AS ZSUBJECT_ZIDMTRIP",
				"ZPOI.ZSUBJECT AS ZA_ZSUBJECT",
				"ZPOI.ZFAX AS ZA_ZFAX",				
		};

		try {
			// No selection args, group or order are passed; all filtering is in VALID_FOR_APP.
			return dao.queryGrouped(                    
                    "ZPOI",
                    TABLES,
					projections,
					VALID_FOR_APP,null,null);
			
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return null;
	}

	/***
	 * Queries the distinct municipalities of the active, not hidden POI of the selected guide,
	 * filtered by subject.
	 */
	public static Cursor queryMunicipalities(BaseDao dao, int subjectId) {

		final String TABLES 			= " left join zcity city on city.zguide=zguide.zidmtrip" +
										" left join zpoi on zpoi.zcity=city.zidmtrip " +
										" left join zsubject on zsubject.zidmtrip=zpoi.zsubject ";

		// The localized "unknown" text stands in for a null municipality so nulls group and sort
		// as one entry; it is inlined between quotes, so a translation with a single quote would
		// break the SQL.
		String unknown = dao.appContext.getString(R.string.unknown);

        final String[] PROJECTION	    = new String[] {
                        " distinct( ifnull( ZPOI.zmunicipality , '" + unknown + "')  ) AS ZA_ZMUNICIPALITY"
        };


		final String WHERE_CLAUSE = " zguide.zisselected=1" + " AND ZPOI.ZISACTIVE=1"
				+ " AND ifnull(zpoi.ZHIDDEN,0) !=1 " + SqlJoins.subjectFilterCondition(subjectId, "ZPOI.zsubject");
        final String[] whereParams 	= {};


		final String ORDER_BY 		= " ZPOI.ZMUNICIPALITY asc ";

		// The final false is passed straight through to queryDistinct; the rows come sorted by
		// municipality ascending.
		return dao.queryDistinct("zguide", TABLES, PROJECTION, WHERE_CLAUSE, whereParams, ORDER_BY ,false);
	}

	/**
	 * Get the z_pk & zsubject of the active poi with the given idmtrip
	 */
	public static Integer[] findPoiIdAndSubject(BaseDao dao, int zidmtrip){
		Cursor c = null;
		// Negative ids return null without a query; zero still queries.
		if (zidmtrip < 0)  return null;
		try {
			// zidmtrip is an int, so concatenating it into the SQL cannot inject text.
			String sql = " SELECT "
				+ " ZPOI.z_pk "
				+ " , zpoi.zsubject"
            	+ " FROM ZPOI "
            	+ " WHERE "
            	+ " ZPOI.zisactive=1"
				+ " AND ZPOI.zidmtrip=" + zidmtrip + " LIMIT 1";

			c = dao.rawQuery(sql, null);
			if((c != null) && (c.moveToFirst())) {
				// Element 0 is z_pk and element 1 is zsubject; a null zsubject reads as 0.
				return new Integer[]{c.getInt(0), c.getInt(1)};
			}
		}
		catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		finally {
			AppUtils.closeCursor(c);
		}
		return null;
	}

	/**
	 * Returns the image URL of the POI's picture, or null for a negative id, no row, or an error;
	 * with several rows only the first is used.
	 */
	public static String getPictureFilePath(BaseDao dao,int zidmtrip){
		Cursor c = null;
		if (zidmtrip<0)  return null;
		try {
			String sql = " SELECT "
						+ " ZPICTURE.ZIDMTRIP, zpicture.zimagefilename"
		            	+ " FROM ZPOI "
		            	+ " LEFT JOIN zpicture ON zpicture.zidmtrip=zpoi.zpicture" 
		            	+ " WHERE "
		             	+ " ZPOI.zidmtrip=" + zidmtrip;

			c = dao.rawQuery(sql, null);
			if((c != null) && (c.moveToFirst())) {
				// Without a matching picture the left join yields nulls, read here as id 0 and a
				// null file name.
				return ImageUrls.getImageUrl(c.getInt(0), c.getString(1));
			}
		}
		catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		finally {
			AppUtils.closeCursor(c);
		}
		return null;
	}

	/**
	 * Returns whether the POI with the given idmtrip belongs to a coupon subject
	 * @param zidmtrip
	 */
	public static boolean isCouponPoi(BaseDao dao, int zidmtrip){
		Cursor c = null;
			try {			
				// Non-positive ids count as not a coupon and skip the query; the cursor is still
				// closed in finally.
				if (zidmtrip <= 0) return false;
				String sql = "SELECT " 
							+ "zsubject.ztype"
							+" FROM ZPOI" + " LEFT JOIN zsubject ON zsubject.zidmtrip=ZPOI.zsubject"
							+" WHERE ZPOI.zidmtrip=" + zidmtrip
							+ " AND zsubject.ztype = 'coupon' ";
				
				c = dao.rawQuery(sql, null);
			// Any matching row means coupon, since the type is already filtered in the WHERE
			// clause.
			if((c != null) && (c.moveToFirst())) {
				return true;
			}	
			}
			catch (Throwable e) {				
				AppUtils.logThrowable(e, false);
			}
			finally {
				AppUtils.closeCursor(c);
			}
			return false;
	}

	/**
	 * Returns up to four POI related to the given one, by popularity
	 * @param zidmtrip
	 * @return the cursor, or null for a non-positive id or on exception
	 */
	public static Cursor queryRelatedPois(BaseDao dao, int zidmtrip) {

		if (zidmtrip <= 0) return null;

		final String TABLES 			= " left join zcity city on city.zguide=zguide.zidmtrip " +
				" LEFT JOIN ZSUBJECTCONFITEM ON ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF " +
				" left join zpoi on zpoi.zcity=city.zidmtrip " +
				" LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=" + zidmtrip +
				" left join zsubject on ZPOI.zsubject=zsubject.zidmtrip " +
				" left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY " +
				" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF "
				+ "and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " 
				+ " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null "
				+ "and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null " +
				" and  LANGUAGEDEFAULT.ZIDMTRIP = " +
				"(  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  " +
				"and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  " +
				"where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  " +
				"left join ZLANGUAGE LANGUAGE " +
				"on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  " +
				"AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = " +
				"ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = " +
				"ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode " +
				") LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end " +
				SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY") 							
				+ SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")
				+" LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk"
				+" LEFT JOIN ZOPERATIONHOURS ON ZOPERATIONHOURS.ZPOI=ZPOI.zidmtrip "
				+ SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP") 
				+ " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip " +
				 " left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL " +
				 " left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "
				 
				 + " LEFT JOIN zmodeltag ON ( CASE WHEN zmodeltag.ZMODELIDSHARE>0 THEN zmodeltag.ZMODELIDSHARE=zpoi.zidshare " +
						"ELSE zmodeltag.zmodelid=zpoi.zidmtrip END ) AND zmodeltag.zmodeltype='poi'" ;

		String GROUP_BY = "ZPOI.z_pk";

        final String PROJECTION 		= PoiQueryColumns.joinColumns(PoiQueryColumns.poiBasicColumns);

		// Chercher que les poi qui sont lies en relation pour le poi,
		// sans ceux qui portent le tag choisi par l'ancillary actif ou le tag 202
		String WHERE = "zguide.zisselected=1 "
				+ " AND zpoi.zcity=city.zidmtrip " +
				" AND ZPOIRELATION.ztopoi =ZPOI.zidmtrip" +  		
				" AND ZPOI.zidmtrip not in("+
				" select ZPOI.zidmtrip FROM ZPOI "+
				" LEFT JOIN zmodeltag ON ( CASE WHEN zmodeltag.ZMODELIDSHARE>0 THEN zmodeltag.ZMODELIDSHARE=zpoi.zidshare ELSE zmodeltag.zmodelid=zpoi.zidmtrip END ) AND zmodeltag.zmodeltype='poi'"+
				" WHERE (zmodeltag.ztag= ( SELECT CASE WHEN zancillary.zidmtrip=4 THEN '69' WHEN zancillary.zidmtrip=55 THEN 352 ELSE -1 END FROM zancillary WHERE  (zancillary.zidmtrip=4 OR zancillary.zidmtrip=55 ) AND zancillary.zisactive=1 LIMIT 1 ) " +
				" OR zmodeltag.ztag=202)"+
				" )" ;

		// LIMIT rides in the ORDER BY text, so the four most popular related POI are returned, one
		// row each because of the grouping on z_pk.
		String ORDER_BY = "ZPOI.zpopularityrank DESC LIMIT 4";

		try {
			// The caller owns the returned cursor and must close it; on error null is returned
			// after logging.
			return dao.rawQuery(
					" SELECT " 
								+ PROJECTION 
							+" FROM zguide "+
							TABLES +
							" WHERE " +
							WHERE + " GROUP BY " + GROUP_BY + " order by " + ORDER_BY
							, null);
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return null;
	}
	public int id;
	public String detail;
	public int position;

	// Reviews of the given poi, excluding the tour guide's own review, in the selected language first.
	public static Cursor queryReviews(BaseDao dao, int id) {
		Cursor c = null;
		try {
			c = dao.rawQuery(
					" SELECT ZREVIEW.Z_PK AS _id"
					+ " ,ZREVIEW.ZNAME AS ZREVIEW_ZNAME"
					+ " ,ZREVIEW.ZIDMTRIP AS ZREVIEW_ZIDMTRIP"
					+ ",ZREVIEW.ZTEXT AS ZREVIEW_ZTEXT"
					+ ",ZREVIEW.ZIDSHARE AS ZIDSHARE"
					+ ",ZREVIEW.ZCREATEDAT AS ZCREATEDAT"
					+ ",zsource.zsourcetype AS ZSOURCETYPE_ZIDMTRIP"
					+ " FROM zpoi "// poi 
					+ " LEFT JOIN ZREVIEW ON zpoi.zidmtrip=zreview.zpoi "// review 
					+ " LEFT JOIN zsource ON (ZSOURCE.ZMODELTYPE='review' AND ZSOURCE.ZMODELID=ZREVIEW.zidmtrip) "// source  
					+ " left join zguide on zguide.zisselected=1 "// selected guide 
					+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "// language configuration 
					+ " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
					+ " or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = ( "// DEFAULT CHECK  
					+ " select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
					+ " and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1 "
					+ " )  limit 1 ) "// END DEFAULT CHECK 
					+ " left join ZLANGUAGE LANGUAGE on case"// USED SELECTED LANGUAGE IF AVAILABLE 
					+ " when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1 "
					+ " AND ul. "
					+ "zcode"
					+ " == ( "
					+ " SELECT zlanguage.zcode"
					+ " FROM ZLANGUAGECONFITEM "
					+ " LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
					+ " WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode"
					+ " ) LIMIT 1 " + " ) ==1 " + " then LANGUAGE.ZUSERLANGUAGE =1 "
					+ " else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP" + " end "
					// END USED SELECTED LANGUAGE IF AVAILABLE
									
					+ " WHERE zpoi.z_pk="+id				
					+ " AND ZREVIEW.zname!='"+dao.appContext.getString(R.string.REVIEW_TOUR_GUIDE_NAME)+"'"
					+ " order by (CASE WHEN ZREVIEW.ZLANGUAGE= LANGUAGE.ZCODE THEN 0 else 1 END) DESC ,ZREVIEW.zupdatedat DESC ", null);
		} catch (Throwable t) {
			AppUtils.logThrowable(t, false);
		}

		// Null when the query throws. Otherwise the caller owns the cursor and must close it.
		return c;
	}

	
	// Marks the poi, and the picture with the given file name if any, as already suggested.
	public static boolean markSuggested(final BaseDao dao, final int poiId, final String checkinPicture) {
		try {
			ContentValues values = new ContentValues();
			values.put("zalreadysuggested", "1");			 
			if(!CommonUtils.isBlank(checkinPicture)){		
				// Doubling single quotes keeps file names with apostrophes inside the SQL literal.
				// Rows changed here do not affect the return value.
				dao.update("zpicture", "ZIMAGEFILENAME = '"+checkinPicture.replace("'", "''")+"'",values);
			}
			// The same values object is reused, so the poi row and the picture both get
			// zalreadysuggested set to 1.
			int nrows=dao.update("ZPOI","z_pk="+String.valueOf(poiId), values);

			
			// True only when at least one poi row was updated. An unknown id gives false, the same
			// as a failure.
			return nrows>0;
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return false;
	}
	
	
	// Sends the screen view of the given poi to the tracker.
	public static void trackPoiView(BaseDao dao, int viewPoi,
			BaseMainMtripActivity mtripActivity) {
		final String DAO = dao.getClass().getName();
		new EmptyHolder();
		Cursor cSelected = null;
		// Non-positive ids stop here, before any query or tracking.
		if(viewPoi <= 0){
			AppUtils.closeCursor((Cursor) null);
			return;
		}
		try {
			final String SQL = " SELECT "
				+ " zguide.zname"//0
				+ " ,zsubject.zname"//1
				+ " ,zcategory.zname"//2
				+ " ,zpoi.zname"//3
				+ " ,zpoi.zidmtrip "//4
				+ " FROM zpoi "
				+ " left join zguide on zguide.zisselected=1 "// selected guide 
				+ " left join zsubject on ZPOI.zsubject=zsubject.zidmtrip "
				+ " LEFT JOIN zcategory ON zcategory.zidmtrip=zpoi.zcategory "
				+ " WHERE  zguide.zisselected=1"
				+ " AND zpoi.z_pk="+viewPoi
				;
				
			cSelected = dao.rawQuery(SQL, null);

			// Only the first row is used. Nothing is sent when the activity is null or already
			// finishing.
			if (cSelected != null && cSelected.moveToFirst()) {
				if(mtripActivity != null && !mtripActivity.isFinishing()){
					final String guideValue = cSelected.getString(0);
					
					final String subjectValue = cSelected.getString(1);
					final String categoryValue = cSelected.getString(2);
					final String poiValue = cSelected.getString(3);
					
					final int idmtrip = cSelected.getInt(4);
					new EventParamsBuilder().put("item_id", idmtrip).put("item_category", categoryValue).put("item_name", poiValue);
					// Sends the full guide, subject, category and poi path first, then a shorter
					// subject-only path with the opposite pair of flags. Null names appear as the
					// text "null" in the path.
					TrackingHelper.sendScreenView(guideValue+"/Poi_View/"+subjectValue+"/"+categoryValue+"/"+poiValue,false, true, dao.appContext);
					
					TrackingHelper.sendScreenView("/Poi_View/"+subjectValue, true, false, dao.appContext);
				}
			}
		} catch (final Exception e) {
			AppUtils.logThrowable(e, false);
		} finally {
			// Runs on every exit from the try, including exceptions.
			AppUtils.closeCursor(cSelected);
		}
	}

	public static int findPkByName(final BaseDao dao, final String name) {
		// -1 is returned both when no row matches and when the query fails.
		int id = -1;
		Cursor cc = null;
		try {			
			// Doubling single quotes keeps names with apostrophes inside the SQL literal. A null
			// name throws here and ends with -1.
			final String sqlSelect = "zname = '"+name.replaceAll("'", "''")+"'";
			cc = dao.query("ZPOI", new String[] { "z_pk" },sqlSelect,null);
			if (cc != null && cc.getCount() > 0) {
				id =  cc.getInt(0);				
			}
		} catch (final Throwable t) {
			AppUtils.logThrowable(t, false);
		} finally {
			AppUtils.closeCursor(cc);
		}
		return id;
	}
	public static int findPkByLocalId(final BaseDao dao, final String localId) {
		int id = -1;
		Cursor cc = null;
		try {
			// String.valueOf turns a null id into the text "null", so null searches for that
			// literal value instead of throwing.
			final String sqlSelect = " zidlocal = '"+String.valueOf(localId).replace("'", "''")+"'";
			cc = dao.query("ZPOI", new String[] { "z_pk" },sqlSelect,null);
			if (cc != null && cc.getCount() > 0) {
				id =  cc.getInt(0);				
			}
		} catch (final Throwable t) {
			AppUtils.logThrowable(t, false);
		} finally {
			AppUtils.closeCursor(cc);
		}
		return id;
	}
	

	// Active pois of the selected guide inside the bounds around the given location.
	public static Cursor queryNearbyPois(final BaseDao dao,final int subjectId, final GeoPoint myLocation, final int sixDigitid) {
		// A null location gives null without touching the database. Callers must handle a null
		// cursor.
		if (myLocation == null) {
			return null;
		}
		try {
			// The box size follows the itemLimit of the app state. When no box can be built, null
			// is returned, the same as a missing location.
			final BoundingBox bb = GeoUtils.toBounds(myLocation,AppState.getState(dao.appContext).itemLimit);
			if(bb == null){
				return null;
			}
			// The location columns are built from myLocation so the query can produce the
			// ZA_ZDISTANCE value used for ordering below.
			String[] countColumns = PoiQueryColumns.addLocationColumns(myLocation, PoiQueryColumns.poiCityAreaColumns);
			
			final String tables 
					= " LEFT JOIN ZCITY CITY ON CITY.zguide=zguide.zidmtrip "// cities of the guide
					+ " LEFT JOIN ZPOI on ZPOI.ZCITY=CITY.zidmtrip "// pois of the cities
					+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "// language configuration
					+ " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
					+ " or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = ( "// DEFAULT CHECK
					+ " select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
					+ " and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1 "
					+ " )  limit 1 ) "// END DEFAULT CHECK
					+ " left join ZLANGUAGE LANGUAGE on case"// USED SELECTED LANGUAGE IF AVAILABLE
					+ " when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1 "
					+ " AND ul. "
					+ "zcode"
					+ " == ( "
					+ " SELECT zlanguage.zcode"
					+ " FROM ZLANGUAGECONFITEM "
					+ " LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
					+ " WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode"
					+ " ) LIMIT 1 " + " ) ==1 " + " then LANGUAGE.ZUSERLANGUAGE =1 "
					+ " else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP" + " end " 
						+SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")
					+ " left join zsubject on ZPOI.zsubject=zsubject.zidmtrip "
					+ " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip "// picture mtrip 
					+ " left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL "// picture local
					+ " left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "// picture share
					+ " left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "
					+SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")
					+SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")
					+SqlJoins.leftJoinSubjectConfItem("zsubject.zidmtrip")
					+ " LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk ";

						
			// The poi with pk sixDigitid is excluded only when that id is positive, and the
			// subject filter applies only when subjectId is positive. A null ZHIDDEN counts as not
			// hidden, so only rows explicitly set to 1 are dropped.
			final String where = " zguide.zisselected=1"
					+(sixDigitid>0?" AND ZPOI.z_pk!="+sixDigitid:"")
					+" AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 "
					+ (subjectId > 0?" AND zpoi.zsubject = "+subjectId:"")
					+" AND ( "
					+ " (ZPOI.ZLATITUDE BETWEEN "+bb.minLatitude+" AND "+bb.maxLatitude+" AND ZPOI.zlongitude BETWEEN "+bb.minLongitude+" AND "+bb.maxLongitude+")"
					+" ) ";
			final String[] extraParamsSortValue = 
				new String[] {};
			// Results are ordered by distance only when the location is a valid point. Otherwise
			// the order string is empty and no sort is applied.
			final String order = GeoUtils.isValidPoint(myLocation) ? "ZA_ZDISTANCE DESC " : "";
			return dao.queryGrouped("ZGUIDE", tables, countColumns, where, extraParamsSortValue, order);
		} catch (final Throwable t) {
			AppUtils.logThrowable(t, false);
			// Any failure is logged and turned into null. Callers cannot tell an error from a
			// missing location.
			return null;
		}
	}	
	
	// Up to four coupon pois related to the given poi that are still valid today.
	public static ArrayList<Poi> queryCouponPois(BaseDao dao, int poiId) {
		// Never null. An empty list means no match or a failed query.
		ArrayList<Poi> suggestions = new ArrayList<Poi>();		
		Cursor c = null;
		try {	
			Calendar cal = Calendar.getInstance();
			// The end date is compared with the start of today in epoch milliseconds, so a coupon
			// ending earlier today is still included. A null end date counts as having no expiry.
			Date today = cal.getTime();
			c = dao.rawQuery(" SELECT distinct (ZPOI.Z_PK) AS _id, "
				+SqlJoins.pictureFilenameColumns()+" AS ZA_ZPICTURE,"
				+PoiQueryColumns.poiNameColumn()+","
				+PoiQueryColumns.subjectTranslationColumn()
				+" FROM zsubject "
				+" left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "
				+" left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf "
				+" left join ZCITY CITY on zguide.zidmtrip=CITY.zguide "
				+" left join zpoi on zpoi.zcity=city.zidmtrip "
			
				+" LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=ZPOI.zidmtrip"
				+" left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "// poi 
			
				
				+" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "// language configuration
				+" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
				+" or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = ( "// DEFAULT CHECK
				+" select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
				+" and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1 "
				+" )  limit 1 ) "// END DEFAULT CHECK
				+" left join ZLANGUAGE LANGUAGE on case"// USED SELECTED LANGUAGE IF AVAILABLE
				+" when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1 "
				+" AND ul. "
				+ "zcode"
				+ " == ( "
				+ " SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM "
				+" LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
				+" WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode"
				+" ) LIMIT 1 " + " ) ==1 " + " then LANGUAGE.ZUSERLANGUAGE =1 "
				+" else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP" + " end "			
				+SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")		
				+SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")
				
				+" LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk "
				+" LEFT JOIN ZOPERATIONHOURS ON ZOPERATIONHOURS.ZPOI=ZPOI.zidmtrip "
				+SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")
				+ " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip "// picture mtrip
				+ " left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL "// picture local
				+ " left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "// picture share
				+SqlJoins.leftJoinSubjectTranslation("zsubject.zidmtrip")
				
				+ " LEFT JOIN zmodeltag ON ( CASE WHEN "// tags of the poi
				+ " zmodeltag.ZMODELIDSHARE>0"
				+ " THEN zmodeltag.ZMODELIDSHARE=zpoi.zidshare"
				+ " ELSE zmodeltag.zmodelid=zpoi.zidmtrip"
				+ " END ) AND zmodeltag.zmodeltype='poi'"
				+ " WHERE "
				+" zsubject.ztype='coupon' AND zguide.zisselected=1"// coupons of the selected guide
				+" AND zpoi.zsubject=zsubject.zidmtrip"
				+" AND ZPOIRELATION.ztopoi = "+poiId
				+" AND (ZOPERATIONHOURS.zendDate >="+CommonUtils.startOfDayDate(today).getTime()+""
				+" OR ZOPERATIONHOURS.zendDate is null)"				
				
				// exclude pois tagged to hide their surroundings
				+" AND ZPOI.zidmtrip not in(select POIMTRIP.zidmtrip FROM zmodeltag"
				+" left join zpoi POIMTRIP on zmodeltag.zmodelid=POIMTRIP.zidmtrip and zmodeltag.zmodeltype='poi' "
				+" WHERE  POIMTRIP.zcity=city.zidmtrip "
				+" AND ( zmodeltag.ztag= ( SELECT CASE WHEN zancillary.zidmtrip=4 THEN '69'"
				+" WHEN zancillary.zidmtrip=55 THEN 352 ELSE -1 END"
				+" FROM zancillary WHERE "
				+" (zancillary.zidmtrip=4 OR zancillary.zidmtrip=55 ) AND zancillary.zisactive=1 LIMIT 1 ) "
				+" OR zmodeltag.ztag=202"
				+") )"
				+" GROUP BY ZPOI.z_pk"
				+" order by ZPOI.zpopularityrank desc LIMIT 4", null);
			// Column names come from the aliases produced by PoiQueryColumns. Renaming those
			// aliases would make getColumnIndex return -1 here.
			while ((c != null) && c.moveToNext()) {
				Poi rv = new Poi(c.getInt(0));
				rv.name = c.getString(c.getColumnIndex("ZA_ZNAME"));
				rv.picture = c.getString(c.getColumnIndex("ZA_ZPICTURE"));
				// The subject translation is stored in openingNote for these coupon items.
				rv.openingNote = c.getString(c.getColumnIndex("ZSUBJECT_TRANSLATION"));
				
				suggestions.add(rv);
			}
		} catch (Throwable t) {
			AppUtils.logThrowable(t, false);
		} finally {
			AppUtils.closeCursor(c);
		}
		return suggestions;
	}

	// Up to four described tour pois related to the given poi.
	public static Cursor queryTourPois(BaseDao dao, int poiId) {
		// Non-positive ids return null without querying.
		if(poiId<=0){
			return null;
		}
		try {

			final String sqlSelect = " SELECT "

				+PoiQueryColumns.joinColumns(PoiQueryColumns.poiBasicColumns)
				+" FROM zsubject "
				
				+" left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject"
				
				+" left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf"				
				
				+" left join ZCITY CITY on zguide.zidmtrip=CITY.zguide "
				+" left join zpoi on zpoi.zcity=city.zidmtrip "
				+" LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=ZPOI.zidmtrip"
				
				+" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "// language configuration
				+" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
				+" or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = ( "// DEFAULT CHECK
				+" select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
				+" and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1 "
				+" )  limit 1 ) "// END DEFAULT CHECK
				+" left join ZLANGUAGE LANGUAGE on case"// USED SELECTED LANGUAGE IF AVAILABLE
				+" when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1 "
				+" AND ul. "
				+ "zcode"
				+ " == ( "
				+ " SELECT zlanguage.zcode"
				+ " FROM ZLANGUAGECONFITEM "
				+ " LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
				+ " WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode"
				+ " ) LIMIT 1 " + " ) ==1 " + " then LANGUAGE.ZUSERLANGUAGE =1 "
				+ " else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP" + " end "			
				+SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")
				
				+ " left join ZDESCRIPTION ZDESCRIPTION_POI on ZPOI.zidmtrip=ZDESCRIPTION_POI.ZPOI "// poi 
				+ " and zdescription_POI.zlanguage=LANGUAGE.ZCODE "// language translation
				
				+ " left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "
				
				+ " LEFT JOIN zmodeltag ON ( CASE WHEN"// tags of the poi
				+ " zmodeltag.ZMODELIDSHARE>0"
				+ " THEN zmodeltag.ZMODELIDSHARE=zpoi.zidshare"
				+ " ELSE zmodeltag.zmodelid=zpoi.zidmtrip"
				+ " END ) AND zmodeltag.zmodeltype='poi'"
				
				//picture				
				+ " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip "// picture mtrip
				+ " left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL "// picture local
				+ " left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "// picture share

				+" WHERE"				
				+" zsubject.zisactive=1 AND zsubject.ztype='tour'"
				+" AND zguide.zisselected=1 "//current selected app guide
				+" AND zpoi.zsubject=zsubject.zidmtrip "
				+ " AND ifnull( ZDESCRIPTION_POI.ZTEXTHTML , '') != ''"
				+" AND ZPOIRELATION.ztopoi ="+poiId
				// exclude pois tagged to hide their surroundings
				+" AND ZPOI.zidmtrip not in ( select POIMTRIP.zidmtrip FROM zmodeltag"
				+" left join zpoi POIMTRIP on zmodeltag.zmodelid=POIMTRIP.zidmtrip and zmodeltag.zmodeltype='poi' "
				+" WHERE "
				+" (zmodeltag.ztag= ( SELECT CASE WHEN zancillary.zidmtrip=4 THEN '69'"
				+" WHEN zancillary.zidmtrip=55 THEN 352 ELSE -1 END"
				+" FROM zancillary WHERE "
				+" (zancillary.zidmtrip=4 OR zancillary.zidmtrip=55 ) AND zancillary.zisactive=1 LIMIT 1 ) "
				+" OR zmodeltag.ztag=202"
				+")) "
				
				+"GROUP BY ZPOI.z_pk "
				+" order by ZPOI.zpopularityrank DESC "
				+" LIMIT 4";
			
			// The caller owns this cursor and must close it. On failure null is returned instead.
			
			return dao.rawQuery(sqlSelect,null);
		} catch (Throwable t) {
			AppUtils.logThrowable(t, false);
		}
		return null;
	}


    /**
     * Queries up to four coupon POIs related to the given POI, most popular first.
     * Coupons whose operation hours ended before today are skipped, as are POIs
     * carrying one of the excluded tags.
     * <p>
     * Never closes the cursor; the caller owns it.
     *
     * @param dbHelper open database handle
     * @param poiId    the POI whose coupons are requested; {@code <= 0}
     *                 short-circuits to {@code null}
     * @return cursor of coupon rows, or {@code null} if {@code poiId <= 0}
     *         or on error
     */
    public static Cursor queryCouponsForPoi(
            BaseDao dbHelper,
            int poiId )
    {
        // precondition: a valid POI is required to filter coupon results
        if ( poiId <= 0 )
            return null;

        // Everything below, query building included, sits inside the try, so a failure in any
        // SqlJoins helper also ends in null.
        try
        {
            // The current time is read once. Only its day is used, through startOfDayDate.
            Date today = Calendar.getInstance().getTime();

            StringBuilder joins = new StringBuilder();
            joins.append( " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject" )
                    .append( " left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf" )
                    .append( " left join ZCITY CITY on zguide.zidmtrip=CITY.zguide " )
                    .append( " left join zpoi on zpoi.zcity=city.zidmtrip " )
                    .append( " LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=ZPOI.zidmtrip" )
                    .append( " left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY " )
                    .append(" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 ")
                    .append(" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE ")
                    .append(" or ")
                    .append(" ZLANGUAGECONFITEM.ZLANGUAGE is null ")
                    .append(" and ")
                    .append(" LANGUAGEDEFAULT.ZIDMTRIP = ")
                    .append(" ( ")
                    .append(" select ZLANGUAGECONFITEM.ZLANGUAGE ")
                    .append(" from ZLANGUAGECONFITEM ")
                    .append(" where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 ")
                    .append(" and ZLANGUAGECONFITEM.ZLANGUAGECONF= ")
                    .append(" ( ")
                    .append(" select ZGUIDE.ZLANGUAGECONF ")
                    .append(" from zguide ")
                    .append(" where ")
                    .append(" zguide.zguidetype = 'app' ")
                    .append(" limit 1 ")
                    .append(" ) ")
                    .append(" limit 1 ")
                    .append(" ) ")
                    .append(" left join ZLANGUAGE LANGUAGE on case when")
                    .append(" ( ")
                    .append(" SELECT ul.ZUSERLANGUAGE FROM zlanguage ul ")
                    .append(" WHERE ")
                    .append(" ul.ZUSERLANGUAGE = 1 ")
                    .append(" AND ul. zcode == ")
                    .append(" ( ")
                    .append(" SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM ")
                    .append(" LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE ")
                    .append(" WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ")
                    .append(" ) ")
                    .append(" LIMIT 1 ")
                    .append(" ) ")
                    .append("==1 ")
                    .append("then LANGUAGE.ZUSERLANGUAGE =1 ")
                    .append(" else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end ")
                    .append( SqlJoins.leftJoinCategoryTranslation( "ZPOI.ZCATEGORY" ) )
                    .append( SqlJoins.leftJoinCityArea( "ZPOI.ZCITYAREA" ) )
                    .append( " LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk" )
                    .append( " LEFT JOIN ZOPERATIONHOURS ON ZOPERATIONHOURS.ZPOI=ZPOI.zidmtrip " )
                    .append( SqlJoins.leftJoinPoiTranslation( "zpoi.zidmtrip" ) )
                    .append( " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip" )
                    .append( " left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL" )
                    .append( " left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE " )
                    .append( SqlJoins.leftJoinSubjectTranslation( "zpoi.zsubject" ) )
                    .append( " LEFT JOIN zmodeltag ON ( CASE WHEN zmodeltag.ZMODELIDSHARE>0 THEN " )
                    .append( " zmodeltag.ZMODELIDSHARE=zpoi.zidshare ELSE zmodeltag.zmodelid=zpoi.zidmtrip END )" )
                    .append( " AND zmodeltag.zmodeltype='poi'" );

            // Filters run in this order: coupon subject, relation to poiId, operation hours, then
            // the tag exclusion. GROUP BY ZPOI.z_pk collapses the extra rows that the one-to-many
            // joins (relations, visits, operation hours, tags, pictures) produce for one POI.
            // LIMIT 4 then counts distinct POIs, not joined rows.
            StringBuilder query = new StringBuilder();
            query.append( " SELECT " ).append( PoiQueryColumns.joinColumns( PoiQueryColumns.poiColumnsWithSubject ) )
                    .append( " FROM zsubject " )
                    .append( joins )
                    .append( " WHERE  zsubject.ztype='coupon' AND zpoi.zsubject=zsubject.zidmtrip" )
                    .append( " AND ZPOIRELATION.ztopoi =" ).append( poiId )
                    .append( " AND (ZOPERATIONHOURS.zendDate >=" ).append( CommonUtils.startOfDayDate( today ).getTime() )
                    .append( " OR ZOPERATIONHOURS.zendDate is null)" )
                    .append( " AND ZPOI.zidmtrip not in ( select POIMTRIP.zidmtrip FROM zmodeltag left join zpoi POIMTRIP on zmodeltag.zmodelid=POIMTRIP.zidmtrip and zmodeltag.zmodeltype='poi' " )
                    .append( " WHERE  POIMTRIP.zcity=city.zidmtrip " )
                    .append( " AND ( zmodeltag.ztag= " )
                    .append( " ( SELECT CASE WHEN zancillary.zidmtrip=4 THEN '69' WHEN zancillary.zidmtrip=55 THEN 352 ELSE -1 END " )
                    .append( " FROM zancillary WHERE  (zancillary.zidmtrip=4 OR zancillary.zidmtrip=55 )  AND zancillary.zisactive=1 " )
                    .append( " LIMIT 1 )  OR zmodeltag.ztag=202) )" )
                    .append( " GROUP BY ZPOI.z_pk order by ZPOI.zpopularityrank desc LIMIT 4" );

            // poiId is an int appended into the SQL, so no selection arguments are needed. The
            // returned cursor belongs to the caller.
            return dbHelper.rawQuery( query.toString(), ( String[] ) null );
        } catch ( Throwable thrown )
        {
            // Any Throwable, including errors raised while building the query, is logged and
            // turned into a null result.
            AppUtils.logThrowable( thrown, false );
            return null;
        }
    }

    /**
     * Returns up to 4 POIs of active tours in the selected guide that are related
     * to the given POI and lie in the given city, most popular first.  Only POIs
     * with a non-empty HTML description are returned, and POIs carrying one of
     * the excluded tags are skipped.
     * <p>
     * Each returned POI carries {@code poiId}, {@code name}, {@code picture}
     * and {@code subjectId}.  Errors are logged and the rows read so far are
     * returned; the cursor is always closed.
     *
     * @param dbHelper open database handle
     * @param poiId    the POI id whose related tour POIs are requested
     * @param cityId   city id the POIs must belong to
     * @return list of related POIs (may be empty, never null)
     */
    public static ArrayList<Poi> queryTourPois(
            BaseDao dbHelper,
            int poiId,
            int cityId )
    {
        ArrayList<Poi> results = new ArrayList<>();

        // The cursor is declared outside the try so that finally can close it on every path.
        Cursor cursor = null;
        try
        {
            StringBuilder query = new StringBuilder();
            // The loop below reads the POI id at index 3 and the subject at index 4. The select
            // list must keep zidmtrip and zsubject after the id, picture and name columns, or
            // those reads shift. The picture is aliased ZA_ZPICTURE because it is read by that
            // name.
            query.append( " SELECT distinct (ZPOI.Z_PK) AS " ).append( BaseColumns._ID )
                    .append( ", " ).append( SqlJoins.pictureFilenameColumns() ).append( " AS " ).append( "ZA_ZPICTURE" ).append( "," )
                    .append( PoiQueryColumns.poiNameColumn() ).append( ",zpoi.zidmtrip ,zpoi.zsubject" )
                    .append( " FROM zsubject " )
                    .append( " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject" )
                    .append( " left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf" )
                    .append( " left join zpoi on zpoi.zcity= " ).append( cityId )
                    .append( " LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=ZPOI.zidmtrip" )
                    .append( " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end " )
                    .append( SqlJoins.leftJoinPoiTranslation( "ZPOI.ZIDMTRIP" ) )
                    .append( " left join ZDESCRIPTION ZDESCRIPTION_POI on ZPOI.zidmtrip=ZDESCRIPTION_POI.ZPOI  and zdescription_POI.zlanguage=LANGUAGE.ZCODE" )
                    .append( " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip" )
                    .append( " left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL" )
                    .append( " left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE" )
                    .append( " WHERE " )
                    .append( " zguide.zisselected=1 " )
                    .append( " AND zsubject.zisactive=1 " )
                    .append( " AND zsubject.ztype='tour' AND zpoi.zsubject=zsubject.zidmtrip AND ifnull( ZDESCRIPTION_POI.ZTEXTHTML , '') != ''" )
                    .append( " AND ZPOIRELATION.ztopoi =" ).append( poiId )
                    .append( " AND ZPOI.zidmtrip not in( select POIMTRIP.zidmtrip FROM zmodeltag " )
                    .append( " left join zpoi POIMTRIP on zmodeltag.zmodelid=POIMTRIP.zidmtrip and zmodeltag.zmodeltype='poi' " )
                    .append( " WHERE  POIMTRIP.zcity=" ).append( cityId ).append( " and POIMTRIP.zisactive=1 " )
                    .append( " AND (zmodeltag.ztag= " )
                    .append( " ( SELECT CASE WHEN zancillary.zidmtrip=4 THEN '69' WHEN zancillary.zidmtrip=55 THEN 352 ELSE -1 END " )
                    .append( " FROM zancillary WHERE  (zancillary.zidmtrip=4 OR zancillary.zidmtrip=55 )  AND zancillary.zisactive=1 LIMIT 1 )" )
                    .append( "  OR zmodeltag.ztag=202) ) " )
                    .append( " GROUP BY ZPOI.z_pk order by ZPOI.zpopularityrank desc LIMIT 4" );

            // cityId and poiId are written into the text as ints. The zpoi join is bound to the
            // city directly, not through the guide.
            cursor = dbHelper.rawQuery( query.toString(), ( String[] ) null );

            // A null cursor skips the loop and yields an empty list, not null.
            while ( cursor != null && cursor.moveToNext() )
            {
                // Column 0 is the _ID alias of ZPOI.Z_PK.
                Poi row = new Poi( cursor.getInt( 0 ) );

                // The name column is looked up by its ZA_ZNAME alias, which must match what
                // poiNameColumn produces.
                row.name = cursor.getString( cursor.getColumnIndex( "ZA_ZNAME" ) );
                row.picture = cursor.getString( cursor.getColumnIndex( "ZA_ZPICTURE" ) );
                row.poiId = cursor.getInt( 3 );
                row.subjectId = cursor.getInt( 4 );

                results.add( row );
            }
        } catch ( Throwable thrown )
        {
            // Rows added before the failure stay in results and are returned.
            AppUtils.logThrowable(  thrown , false );
        } finally
        {
            // Closing happens on every path, so the caller never receives a cursor from this
            // method.
            AppUtils.closeCursor( cursor );
        }

        // The list is never null. It holds at most 4 POIs because of the LIMIT.
        return results;
    }

    /**
     * Marks a POI as not-favorite by setting {@code zfavorite = 0}.
     *
     * @param dbHelper open database handle
     * @param poiId    the POI whose favorite flag is cleared; {@code <= 0}
     *                 returns {@code false} without touching the database
     * @return {@code true} if at least one row was updated
     */
    public static boolean unsetFavorite(
            BaseDao dbHelper,
            int poiId )
    {
        // Delegates with false, so the same poiId <= 0 guard and error handling apply.
        return setFavorite( dbHelper, false, poiId );
    }

    /**
     * Sets the favorite flag on a POI row.
     * <p>
     * Updates column {@code zfavorite} (0 or 1) of {@code ZPOI}.  Exceptions are
     * logged; returns {@code false} on any error.
     *
     * @param dbHelper open database handle
     * @param favorite new desired favorite state
     * @param poiId    the POI id to update; {@code <= 0} returns {@code false}
     *                 without touching the database
     * @return {@code true} if at least one row was updated
     */
    public static boolean setFavorite(
            BaseDao dbHelper,
            boolean favorite,
            int poiId )
    {
        boolean success = false;
        // A non-positive id cannot be a z_pk, so the database is not touched.
        if ( poiId <= 0 )
            return success;

        try
        {
            ContentValues values = new ContentValues();
            // The flag is stored as the integer 0 or 1, not as a boolean.
            values.put( "zfavorite", favorite ? 1 : 0 );
            // z_pk is the row key, so at most one row changes. An id with no row gives 0 and a
            // false result.
            int rows = dbHelper.update( "ZPOI", "z_pk=" + String.valueOf( poiId ), values );
            if ( rows > 0 )
                success = true;
        } catch ( Throwable thrown )
        {
            // Update failures are logged only. success stays false.
            AppUtils.logThrowable( thrown ,false);
        }

        return success;
    }

    /**
     * Queries the POIs around the previous and the next stop of the current
     * day of the main trip.
     */
    public static Cursor queryPoisNearby(
            BaseDao db,
            String category,
            String tag,
            boolean onlyFavorite,
            GeoPoint around,
            boolean onlyPoiOfferings )
    {
        // This is the last visit of an earlier period of the current day, with "<" and descending
        // order. If either edge is null, queryPoisInBounds returns null without querying.
        final GeoPoint northwest = findTripEdgeLocation( db, true );
        // This is the first visit of a later period of the current day, with ">" and ascending
        // order.
        final GeoPoint southeast = findTripEdgeLocation( db, false );
        return queryPoisInBounds( db, category, northwest, southeast, tag, onlyFavorite, around );
    }

    /**
     * Queries the selected, active, visible POIs that are not used in the trip
     * and lie within 500 m of either of two points.
     *
     * @param db        open database handle
     * @param tag       optional filter text; empty or {@code null} applies no filter
     * @param northwest first point
     * @param southeast second point
     * @param sortColumn value passed to the sort clause
     * @param onlyFav   flag passed to the sort clause
     * @param around    point passed to the sort clause
     * @return cursor of matching POI rows; {@code null} when a point is missing
     *         or on error
     */
    private static Cursor queryPoisInBounds(
            BaseDao db,
            String tag,
            GeoPoint northwest,
            GeoPoint southeast,
            String sortColumn,
            boolean onlyFav,
            GeoPoint around )
    {
        // The cursor stays null when a point is missing or when the query throws.
        Cursor cursor = null;

        // both corners are required to build the bounding-box clause
        if ( northwest == null || southeast == null )
            return cursor;

        try
        {
            // Each point gets its own box of 500.0 around it. The selection ORs the two boxes, so
            // a POI near either point matches. The area between the points is not covered.
            BoundingBox innerBounds = GeoUtils.toBounds( northwest, 500.0 );
            BoundingBox outerBounds = GeoUtils.toBounds( southeast, 500.0 );

            // The sort clause and the ZA_ZUSEDINTRIP test in the selection rely on the aliases
            // these columns define.
            String[] columns = PoiQueryColumns.poiUsageColumns;

            StringBuilder joins = new StringBuilder();
            joins.append( " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject " )
                    .append( " left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf " )
                    .append( " left join ZCITY CITY on zguide.zidmtrip=CITY.zguide " )
                    .append( " left join zpoi on zpoi.zcity=city.zidmtrip " )
                    .append( " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " )
                    .append( " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE " )
                    .append( " or " )
                    .append( " ZLANGUAGECONFITEM.ZLANGUAGE is null " )
                    .append( " and " )
                    .append( " LANGUAGEDEFAULT.ZIDMTRIP = " )
                    .append( " ( " )
                    .append( " select ZLANGUAGECONFITEM.ZLANGUAGE " )
                    .append( " from ZLANGUAGECONFITEM " )
                    .append( " where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " )
                    .append( " and ZLANGUAGECONFITEM.ZLANGUAGECONF= " )
                    .append( " ( " )
                    .append( " select ZGUIDE.ZLANGUAGECONF " )
                    .append( " from zguide " )
                    .append( " where " )
                    .append( " zguide.zguidetype = 'app' " )
                    .append( " limit 1 " )
                    .append( " ) " )
                    .append( " limit 1 " )
                    .append( " ) " )
                    .append( " left join ZLANGUAGE LANGUAGE on case when " )
                    .append( " ( " )
                    .append( " SELECT ul.ZUSERLANGUAGE FROM zlanguage ul " )
                    .append( " WHERE " )
                    .append( " ul.ZUSERLANGUAGE = 1 " )
                    .append( " AND ul. zcode == " )
                    .append( " ( " )
                    .append( " SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM " )
                    .append( " LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE " )
                    .append( " WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode " )
                    .append( " ) " )
                    .append( " LIMIT 1 " )
                    .append( " ) " )
                    .append( "==1 " )
                    .append( "then LANGUAGE.ZUSERLANGUAGE =1 " )
                    .append( " else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end " )
                    .append( SqlJoins.leftJoinPoiTranslation( "ZPOI.ZIDMTRIP" ) )
                    .append( " left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY " )
                    .append( SqlJoins.leftJoinCategoryTranslation( "ZPOI.ZCATEGORY" ) )
                    .append( SqlJoins.leftJoinCityArea( "ZPOI.ZCITYAREA" ) )
                    .append( " LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk " )
                    .append( " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip " )
                    .append( " left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL " )
                    .append( " left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE " )
                    .append( " LEFT JOIN ztrip ON ztrip.zismain=1 " )
                    .append( " LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip  and case when ZPOI.zidmtrip>0  then ZPOI.zidmtrip=ZVISIT.ZPOI else case when ZPOI.zidshare>0  then ZPOI.zidshare=ZVISIT.zpoiidshare else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end " );

            // This box comes from the first point. clause2 below is built the same way from the
            // second point.
            StringBuilder clause1 = new StringBuilder();
            clause1.append( " (" ).append( "ZPOI.ZLATITUDE" )
                    .append( " BETWEEN " ).append( innerBounds.minLatitude )
                    .append( " AND " ).append( innerBounds.maxLatitude )
                    .append( " AND " ).append( "ZPOI.zlongitude" )
                    .append( " BETWEEN " ).append( innerBounds.minLongitude )
                    .append( " AND " ).append( innerBounds.maxLongitude )
                    .append( ")" );

            StringBuilder clause2 = new StringBuilder();
            clause2.append( "  ( " ).append( "ZPOI.ZLATITUDE" )
                    .append( " BETWEEN " ).append( outerBounds.minLatitude )
                    .append( " AND " ).append( outerBounds.maxLatitude )
                    .append( " AND " ).append( "ZPOI.zlongitude" )
                    .append( " BETWEEN " ).append( outerBounds.minLongitude )
                    .append( " AND " ).append( outerBounds.maxLongitude )
                    .append( ")" );

            // Every value is written straight into the SQL text, which is why queryGrouped gets an
            // empty argument array. The tag filter clause is added only when tag is non-empty;
            // null or "" adds no filter.
            StringBuilder selection = new StringBuilder();
            selection.append( " zguide.zisselected=1 " )
                    .append( " AND zpoi.zsubject=zsubject.zidmtrip " )
                    .append( " AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 " )
                    .append( " AND  ZA_ZUSEDINTRIP" )
                    .append( "!=1 " )
                    .append( CategoryQueries.noFilterClause( true ) )
                    .append( CommonUtils.isEmpty( tag ) ? "" : " AND " + SqlJoins.poiNameSearchCondition( tag ) )
                    .append( " and " ).append( "zcategory" ).append( "." )
                    .append( "ZISSELECTED" ).append( "=1 " )
                    .append( " " )
                    .append( " AND ( " ).append( clause1.toString() )
                    .append( " OR " ).append( clause2.toString() )
                    .append( " ) " )
                    .append( PoiQueryColumns.buildSortClause( sortColumn, around, onlyFav, db.appContext.getString( R.string.Others ) ) );

            // The zsubject table is the root of the join chain, so every POI is reached through
            // its subject, guide and city.
            cursor = db.queryGrouped( "zsubject", joins.toString(), columns, selection.toString(), new String[ 0 ], null );
        } catch ( Throwable thrown )
        {
            // The error is logged and a null cursor is returned.
            AppUtils.logThrowable( thrown ,false);
        }

        return cursor;
    }

    /**
     * Finds the location of a visit of the current day of the main trip, next to
     * the current period.
     * <ul>
     *   <li>{@code northwest = true}: the last visit of an earlier period.</li>
     *   <li>{@code northwest = false}: the first visit of a later period.</li>
     * </ul>
     * Exceptions are logged; {@code null} is returned when there is no such
     * visit or on error.
     *
     * @param dbHelper  open database handle
     * @param northwest {@code true} for an earlier period, {@code false} for a later one
     * @return the visit's coordinate, or {@code null}
     */
    public static GeoPoint findTripEdgeLocation(
            BaseDao dbHelper,
            boolean northwest )
    {
        // This stays null unless a row with coordinates is read.
        GeoPoint extremity = null;
        Cursor cursor = null;

        StringBuilder query = new StringBuilder();
        // The northwest flag changes two parts of the query: the position comparison ("<" or ">")
        // and the sort direction ("desc" or "asc"). The LIMIT 1 row is then the visit next to the
        // current period on that side. A visit whose POI is matched by shared or local id still
        // resolves through the CASE join.
        query.append( "SELECT " )
                .append( "  ZPOI.zlatitude, " )
                .append( "       " )
                .append( "ZPOI.zlongitude " )
                .append( "  FROM ztrip " )
                .append( "       " )
                .append( "LEFT JOIN " )
                .append( "       " )
                .append( "ZVISIT ON ztrip.z_pk = zvisit.ztrip " )
                .append( "      LEFT JOIN " )
                .append( "      ZPERIODTYPE ON ZPERIODTYPE.zidmtrip = zvisit.ZPERIODTYPE " )
                .append( "      LEFT JOIN " )
                .append( "      ZPERIODTYPECONFITEM ON ZPERIODTYPECONFITEM.ZPERIODTYPE = ZPERIODTYPE.zidmtrip " )
                .append( "      LEFT JOIN " )
                .append( "      ZPOI ON CASE WHEN ZVISIT.ZPOI > 0 " )
                .append( "                   THEN ZPOI.zidmtrip = ZVISIT.ZPOI " )
                .append( "                   ELSE CASE WHEN ZVISIT.zpoiidshare > 0 " )
                .append( "                             THEN ZPOI.zidshare = ZVISIT.zpoiidshare " )
                .append( "                             ELSE ZPOI.zidlocal = ZVISIT.zpoiidlocal " )
                .append( "                        END " )
                .append( " END " )
                .append( "      LEFT JOIN " )
                .append( "      zcity city ON city.zidmtrip = zpoi.zcity  " )
                .append( "       " )
                .append( "LEFT JOIN " )
                .append( "      zguide ON city.zguide > 0 AND " )
                .append( "                  city.zguide = zguide.zidmtrip OR " )
                .append( "                  ( (city.zguide IS NULL OR " )
                .append( "                     city.zguide < 1) AND " )
                .append( "                    zguide.zguidetype = 'app') " )
                .append( "  WHERE ztrip.zismain = 1 AND ztrip.zcurrentdaynumber=zvisit.zdaynumber and  " )
                .append( "       " )
                .append( "ZTRIP.ZISTEMPLATE!= 1 AND  " )
                .append( "       " )
                .append( "zguide.ZPERIODTYPECONF = ZPERIODTYPECONFITEM.ZPERIODTYPECONF  AND" )
                .append( " ZPERIODTYPECONFITEM.zposition " ).append( northwest ? "<" : ">" ).append( "( " )
                .append( "                                           SELECT ZPERIODTYPECONFITEM.zposition " )
                .append( "                                             FROM ZPERIODTYPECONFITEM " )
                .append( "                                            WHERE ZPERIODTYPECONFITEM.ZPERIODTYPE  = ztrip.ZCURRENTPERIOD " )
                .append( "                                            LIMIT 1 " )
                .append( "                                       ) " )
                .append( " ORDER BY ZPERIODTYPECONFITEM.zposition,zvisit.zorderinperiod "  )
                .append( northwest ? "desc" : "asc" )
                .append( " limit 1   " );

        // The query text is built outside the try. Only the database access is guarded, and only
        // Exception is caught here, unlike the Throwable handlers above.
        try
        {
            cursor = dbHelper.rawQuery( query.toString(), ( String[] ) null );
            // LIMIT 1 gives at most one row. When there is no row, or the cursor is null,
            // extremity stays null and callers treat that as "no edge".
            if ( cursor != null && cursor.moveToFirst() )
            {
                double deltaLatitude = cursor.getDouble( 0 );
                double deltaLongitude = cursor.getDouble( 1 );
                // Column 0 is latitude and column 1 is longitude. They are passed in that order.
                extremity = new GeoPoint(deltaLatitude  , deltaLongitude   );
            }
        } catch ( Exception thrown )
        {
            AppUtils.logThrowable(  thrown , false );
        } finally
        {
            // This runs on success, on exception and on an empty result, so the cursor never
            // outlives this method.
            AppUtils.closeCursor( cursor );
        }
        return extremity;
    }
	
	public static Cursor queryNearbyPois(BaseDao dao,String terms,int tripId,String order)
	{	
		Cursor cursor=null;
		
		try 
		{
			// Without an accommodation for the current day there is no centre for the bounding
			// box, so the method returns null rather than an unfiltered list.
			Poi currentAccommodation = findCurrentAccommodation(dao);
			if(currentAccommodation==null)
				return null;			
				
			// The box is built around the accommodation using the state's itemLimit; a null box
			// also ends the query with null, so callers must handle a null cursor.
			BoundingBox bounds=GeoUtils.toBounds(currentAccommodation,
					AppState.getState(dao.appContext).itemLimit);
			if(bounds==null)
				return null;			
			
			cursor=dao.queryGrouped("zsubject",
					" left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject"+
					" left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf"+
					" left join ZCITY CITY on zguide.zidmtrip=CITY.zguide "+
					" left join zpoi on zpoi.zcity=city.zidmtrip "+
					" left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "+
					" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+
					" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "+
					" or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = ( "+
					" select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+
					" and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 ) "+
					" left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1 "+
					" AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "+
					" WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1 "+
					" then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "+
					SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")+
					SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")+
					" LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk "+
					SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")+
					" left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip "+
					" left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL "+
					" left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "+
					" LEFT JOIN ztrip ON ztrip.zismain=1"+
					" LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip "+
					" and case when ZPOI.zidmtrip>0  then ZPOI.zidmtrip=ZVISIT.ZPOI "+
					" else case when ZPOI.zidshare>0  then ZPOI.zidshare=ZVISIT.zpoiidshare "+
					" else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end ",
					PoiQueryColumns.addLocationColumns(currentAccommodation,PoiQueryColumns.poiUsageColumns),
					 " zguide.zisselected=1 AND zpoi.zsubject=zsubject.zidmtrip  AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 "+
					 (CommonUtils.isBlank(terms)?"":" AND " + SqlJoins.poiNameSearchCondition(terms))+
					 (currentAccommodation.dbId>0?(" AND ZPOI.z_pk!="+currentAccommodation.dbId):"")+
					 " and zcategory.ZISSELECTED=1 "+CategoryQueries.noFilterClause(true)+							 
					 (tripId>0?(" AND zsubject.zidmtrip = "+tripId):"")+
					 " AND (  (ZPOI.ZLATITUDE BETWEEN "+bounds.minLatitude+" AND "+bounds.maxLatitude+" AND ZPOI.zlongitude BETWEEN "+bounds.minLongitude+" AND "+bounds.maxLongitude+") ) "+
					 PoiQueryColumns.buildSortClause(order,currentAccommodation,true,dao.appContext.getString(R.string.sortPopularity)),
					 new String[]{},null);
		} 
		catch (Throwable t) 
		{
			// Any failure, including a malformed query, is logged and not rethrown; the method
			// then returns whatever cursor was assigned, normally null.
			AppUtils.logThrowable(t, false);
		}

		return cursor;
	}
	
	// Location of the POI with this row id, or null
	public static GeoPoint loadLocation(int poiId, BaseDao dao)
	{
		Cursor cursor=null;
		try
		{
			cursor=dao.rawQuery("SELECT ZLATITUDE, ZLONGITUDE FROM ZPOI WHERE Z_PK=?", new String[]{String.valueOf(poiId)});
			if (cursor!=null && cursor.moveToFirst())
				return new GeoPoint(cursor.getDouble(0), cursor.getDouble(1));
		}
		catch (Throwable t)
		{
			AppUtils.logThrowable(t, false);
		}
		finally
		{
			AppUtils.closeCursor(cursor);
		}
		return null;
	}

	// Whether the main trip has a visit of the POI with this row id
	public static boolean isPoiInTrip(BaseDao dao, int poiId)
	{
		return Trip.hasVisitForPoi(new Poi(poiId), dao);
	}

	// Accommodation poi of the current day of the main trip
	public static Poi findCurrentAccommodation(BaseDao dao)
	{
		Poi ret=null;
		Cursor cursor=null;
		
		try 
		{
			cursor=dao.rawQuery(
					" SELECT  ZPOI.Z_PK AS _id,"+
							 "ZPOI.ZLATITUDE AS ZA_ZLATITUDE,ZPOI.ZLONGITUDE AS ZA_ZLONGITUDE "+
					 "FROM ztrip  left join zguide on zguide.zisselected=1  LEFT JOIN zvisit ON ztrip.z_pk=zvisit.ztrip "+
					 " LEFT JOIN zperiodtype ON zperiodtype.zidmtrip=zvisit.zperiodtype "+
					 " LEFT JOIN ZPOI ON  ZVISIT.ztrip = ztrip.z_pk    AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 "+
					 " and  case when ZVISIT.ZPOI>0 then ZPOI.zidmtrip=ZVISIT.ZPOI "+
					 " else  case when ZVISIT.zpoiidshare>0  then ZPOI.zidshare=ZVISIT.zpoiidshare "+
					 " else ZPOI.zidlocal=ZVISIT.zpoiidlocal  end  end "+
					 " WHERE ztrip.ZISTEMPLATE!=1 AND ztrip.zismain=1 AND zvisit.zdaynumber= ztrip.ZCURRENTDAYNUMBER AND zperiodtype.ZISACCOMMODATION=1 "+
					 "ORDER BY zvisit.zdaynumber LIMIT 1 ",
							(String[])null);
			
			
			// moveToNext on a fresh cursor reads the first row; LIMIT 1 means at most one row is
			// ever read.
			if(cursor!=null && cursor.moveToNext())
			{
				ret=new Poi(cursor.getInt(cursor.getColumnIndex("_id")));
				ret.setLatitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE")));
				ret.setLongitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE")));
			}
				
		} 
		catch (Throwable t) 
		{
			AppUtils.logThrowable(t, false);
		}
		finally
		{
			// The cursor is closed here in every case, so the returned Poi holds copied values and
			// no open cursor.
			AppUtils.closeCursor(cursor);
		}
		
		
		return ret;
	}
	
	public static Cursor queryTourPois(BaseDao dao,String terms,int cityId,ArrayList<Integer> hideTypes,String orderBy)
	{	
		Cursor cursor=null;
		
		try 
		{
			// The two branches build the same query text; only the order of two WHERE conditions
			// differs, so hideTypes does not change the result.
			if(hideTypes==null || hideTypes.isEmpty())
			{
				cursor=dao.queryGrouped("zsubject",
						" left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject"+
						" left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf"+
						" left join ZCITY CITY on zguide.zidmtrip=CITY.zguide "+
						" left join zpoi on zpoi.zcity=city.zidmtrip "+
						" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+
						" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "+
						" or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = ( "+
						" select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+
						" and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 ) "+
						" left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1 "+
						" AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "+
						" WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1 "+
						" then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "+
						SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")+
						" LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk "+						 
						SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")+
						 " LEFT JOIN zpoipricecategory ON zpoipricecategory.zpoi=zpoi.zidmtrip "+
						 " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip "+
						 " left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL "+
						 " left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "+					 
						 " left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "+	 
						 " LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=ZPOI.zidmtrip "+
						 " LEFT JOIN ZPOI TOPOIRELATION ON TOPOIRELATION.zidmtrip=ZPOIRELATION.ztopoi "+
						 " left join zmodeltag ON ( CASE WHEN  zmodeltag.ZMODELIDSHARE>0  THEN zmodeltag.ZMODELIDSHARE=zpoi.zidshare  ELSE zmodeltag.zmodelid=zpoi.zidmtrip  END  )  AND zmodeltag.zmodeltype='poi' ",
						PoiQueryColumns.poiPriceColumns,
						 " zguide.zisselected=1 AND zsubject.zisactive=1 AND zsubject.ztype='tour' AND ZPOI.zsubject=zsubject.zidmtrip "+
						 " AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 "+
						 " AND (TOPOIRELATION.zcity=city.zidmtrip AND TOPOIRELATION.zsubject="+cityId+" AND TOPOIRELATION.ZISACTIVE=1 AND TOPOIRELATION.ZHIDDEN!=1 ) "+		
						 " AND zmodeltag.ztag= ( SELECT CASE WHEN zancillary.zidmtrip=4 THEN '69' WHEN zancillary.zidmtrip=55 THEN 352 ELSE -1 END FROM zancillary WHERE  (zancillary.zidmtrip=4 OR zancillary.zidmtrip=55 ) AND zancillary.zisactive=1 LIMIT 1 ) "+
						 SqlJoins.cityFilterCondition(false)+
						 (CommonUtils.isBlank(terms)?"":" AND " + SqlJoins.poiNameSearchCondition(terms))+
						 PoiQueryColumns.buildSortClause(orderBy,null,true,dao.appContext.getString(R.string.sortPopularity)),
						 new String[]{},null);
			}else{
				// Any edit to this query must be repeated in the other branch, since both are
				// meant to select the same rows.
				cursor=dao.queryGrouped("zsubject",
						" left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject"+
						" left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf"+
						" left join ZCITY CITY on zguide.zidmtrip=CITY.zguide "+
						" left join zpoi on zpoi.zcity=city.zidmtrip "+						
						" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+
						" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "+
						" or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = ( "+
						" select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+
						" and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 ) "+
						" left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1 "+
						" AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "+
						" WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1 "+
						" then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "+
						SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")+
						" LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk "+						
						SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")+
						 " LEFT JOIN zpoipricecategory ON zpoipricecategory.zpoi=zpoi.zidmtrip "+
						 " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip "+
						 " left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL "+
						 " left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "+						 
						 " left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "+	 
						 " LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=ZPOI.zidmtrip "+
						 " LEFT JOIN ZPOI TOPOIRELATION ON TOPOIRELATION.zidmtrip=ZPOIRELATION.ztopoi "+
						 " left join zmodeltag ON ( CASE WHEN  zmodeltag.ZMODELIDSHARE>0  THEN zmodeltag.ZMODELIDSHARE=zpoi.zidshare  ELSE zmodeltag.zmodelid=zpoi.zidmtrip  END  )  AND zmodeltag.zmodeltype='poi' ",
						PoiQueryColumns.poiPriceColumns,
						 " zguide.zisselected=1 AND zsubject.zisactive=1 AND zsubject.ztype='tour' AND ZPOI.zsubject=zsubject.zidmtrip "+
						 " AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 "+
						 " AND zmodeltag.ztag= ( SELECT CASE WHEN zancillary.zidmtrip=4 THEN '69' WHEN zancillary.zidmtrip=55 THEN 352 ELSE -1 END FROM zancillary WHERE  (zancillary.zidmtrip=4 OR zancillary.zidmtrip=55 ) AND zancillary.zisactive=1 LIMIT 1 ) "+
						 " AND (TOPOIRELATION.zcity=city.zidmtrip AND TOPOIRELATION.zsubject="+cityId+" AND TOPOIRELATION.ZISACTIVE=1 AND TOPOIRELATION.ZHIDDEN!=1 ) "+
						 SqlJoins.cityFilterCondition(false)+
						 (CommonUtils.isBlank(terms)?"":" AND " + SqlJoins.poiNameSearchCondition(terms))+
						 PoiQueryColumns.buildSortClause(orderBy,null,true,dao.appContext.getString(R.string.sortPopularity)),
						 new String[]{},null);
			}
		} 
		catch (Throwable t) 
		{
			AppUtils.logThrowable(t, false);
		}

		return cursor;
	}		
	/**
	 * Returns grouped points of selected guides for a trip tag, or null on failure. When
	 * currentLocation is given, distance columns are added and the sort may use them.
	 */
	public static Cursor queryPois(BaseDao dao,String terms,int cityId,int tripId,String orderBy,Location currentLocation,boolean isMapMode)
	{	
		Cursor cursor=null;
		String[] projection;
		String finalOrderBy;
		
		try 
		{
			// A null location falls back to the plain column set and a sort clause that needs no
			// reference point.
			boolean addDistance=currentLocation!=null;
			
			if(addDistance)
			{
				// The platform Location is wrapped so the column and sort helpers can read its
				// coordinates like a Poi.
				GeoPoint location=new GeoPoint(currentLocation);
				projection=PoiQueryColumns.concatColumns(PoiQueryColumns.addLocationColumns(location,PoiQueryColumns.poiGroupedColumns),new String[0]);
				finalOrderBy=PoiQueryColumns.buildSortClause(orderBy,location, true,dao.appContext.getString(R.string.sortPopularity));
						
			}
			else
			{			
				projection=PoiQueryColumns.poiGroupedColumns;
				finalOrderBy=PoiQueryColumns.sortClause(orderBy,dao.appContext.getString(R.string.sortPopularity));
				
			}

			// The caller's sort clause may already carry its own grouping; a GROUP BY is added
			// only when it has none, so the query never gets two.
			if(!finalOrderBy.contains("group by"))
				finalOrderBy=" GROUP BY _id "+finalOrderBy;
			
			cursor=dao.queryGrouped("zsubject",			
					" left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject"+
					" left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf"+
					" left join ZCITY CITY on zguide.zidmtrip=CITY.zguide "+
					" left join zpoi on zpoi.zcity=city.zidmtrip "+
					" left join ZMODELTRAVELTAG modeltagTravelpoimtrip on modeltagTravelpoimtrip.zmodelid=zpoi.zidmtrip and modeltagTravelpoimtrip.zmodeltype='poi' "+
					" left join ZMODELTRAVELTAG modeltagTravelpoishare on modeltagTravelpoishare.ZMODELIDSHARE=zpoi.zidshare and modeltagTravelpoishare.zmodeltype='poi' "+
					" LEFT JOIN ztrip ON ztrip.zismain=1 "+					
					" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+
					" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "+
					" or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = ( "+
					" select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+
					" and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 ) "+
					" left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1 "+
					" AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "+
					" WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1 "+
					" then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "+
					" left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "+						
					SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")+
					SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")+					
					" LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk "+						
					SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")+
					 " LEFT JOIN zpoipricecategory ON zpoipricecategory.zpoi=zpoi.zidmtrip "+
					 " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip "+
					 " left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL "+
					 " left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE ",
					projection,
					" zguide.zisselected=1 AND ZPOI.zsubject=zsubject.zidmtrip "+					
					 " AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 "+  						 
					 // without a tag, the travel tag follows the active ancillary
					 " AND ( modeltagTravelpoimtrip.ztag="+(tripId>0?tripId:" ( SELECT CASE WHEN zancillary.zidmtrip=4 THEN '69' WHEN zancillary.zidmtrip=55 THEN 352 ELSE -1 END FROM zancillary WHERE  (zancillary.zidmtrip=4 OR zancillary.zidmtrip=55 ) AND zancillary.zisactive=1 LIMIT 1 ) ")+
					 " OR modeltagTravelpoishare.ztag="+(tripId>0?tripId:" ( SELECT CASE WHEN zancillary.zidmtrip=4 THEN '69' WHEN zancillary.zidmtrip=55 THEN 352 ELSE -1 END FROM zancillary WHERE  (zancillary.zidmtrip=4 OR zancillary.zidmtrip=55 ) AND zancillary.zisactive=1 LIMIT 1 ) ")+" )"+							 
					 (cityId==900011? " AND (ZPOI.ZGEOFENCE_POSITION>0 AND zsubject.ZISSELECTEDBYUSER=1) ":"")+
							 CategoryQueries.noFilterClause(true)+
							 SqlJoins.cityFilterCondition(cityId==900001)+		
					 (CommonUtils.isBlank(terms)?"":(" AND "+SqlJoins.poiNameSearchCondition(terms)))+					
					 	finalOrderBy,
					new String[]{},null);
		}
		catch (Throwable t) 
		{ 
			AppUtils.logThrowable(t, false);
			// Reset explicitly so a partly built cursor is never returned after a failure.
			cursor=null;
		}
		
		return cursor;
	}
	public static Cursor queryActiveTours( TripDao tripDao) {
		
		Cursor r = null;
		try {
			
			// Only tour subjects are included: active subject, active and not hidden POI, and a
			// selected guide. A null ZHIDDEN counts as visible through ifnull.
			String sel = " zguide.zisselected=1 AND ZPOI.zsubject=zsubject.zidmtrip " 
			+" AND zsubject.zisactive=1 AND zsubject.ztype = 'tour' "
			+ SqlJoins.cityFilterCondition(false) 
			+ " AND ZPOI.ZISACTIVE=1 " 
			+" AND ifnull(zpoi.ZHIDDEN,0) !=1 " ;

			
			String[] cols = PoiQueryColumns.concatColumns(
					PoiQueryColumns.poiUsageColumns,
					"min(zpoipricecategory.zprice) AS ZA_ZPRICECAT",
					"ZPOI.ZBOOKINGID AS ZA_ZBOOKINGID",
					"ZSUBJECT.ZIDMTRIP AS ZSUBJECT_ZIDMTRIP"

					);
			// The ZLANGUAGE join picks one row per POI. The user language is used when one flagged
			// ZUSERLANGUAGE=1 also appears in the guide's language configuration; otherwise
			// LANGUAGEDEFAULT is used. That default is the guide's own default language, or, when
			// the guide has none, the default language of the first 'app' guide. Because AND binds
			// tighter than OR in SQL, the LANGUAGEDEFAULT condition reads as (configured AND
			// match) OR (not configured AND fallback match).
			final String tables = 
			" left join ZSUBJECTCONFITEM "+
			" on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "+
			" left join zguide "+ 
			" on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf "+
			" left join ZCITY CITY "+ 
			" on zguide.zidmtrip=CITY.zguide "+
			" left join zpoi "+ 
			" on zpoi.zcity=city.zidmtrip "+

			" left join ZLANGUAGECONFITEM "+
			" on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+

			" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON "+
					" ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = "+
					" ZLANGUAGECONFITEM.ZLANGUAGE "+

					" or "+

					" ZLANGUAGECONFITEM.ZLANGUAGE is null "+

					" and "+

					" LANGUAGEDEFAULT.ZIDMTRIP = "+

					" ( "+
					" select "+
					" ZLANGUAGECONFITEM.ZLANGUAGE "+
					" from ZLANGUAGECONFITEM "+
					" where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+
					" and ZLANGUAGECONFITEM.ZLANGUAGECONF= "+
					" ( "+
					" select ZGUIDE.ZLANGUAGECONF "+
					" from zguide "+
					" where "+
					" zguide.zguidetype = 'app' "+
					" limit 1 "+
					" ) "+

					" limit 1 "+
					" ) "+

					" left join ZLANGUAGE LANGUAGE on " +
					" case when " +						
						" ( SELECT "+ 
						" ul.ZUSERLANGUAGE "+ 
						" FROM "+
						" zlanguage ul "+ 
						" WHERE "+
						" ul.ZUSERLANGUAGE = 1 "+ 
						" AND "+ 

						" ul. zcode "+ 
						" == "+ 

						" ( "+

						" SELECT "+ 
						" zlanguage.zcode "+ 
						" FROM "+
						" ZLANGUAGECONFITEM "+
						" LEFT JOIN ZLANGUAGE ON "+
						" ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "+ 					
						" WHERE "+
						" ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF "+ 
						" and ul.zcode=zlanguage.zcode "+
						" ) "+
						" LIMIT "+
						" 1 "+
						" ) ==1 "+
						" then LANGUAGE.ZUSERLANGUAGE =1 "+
						" else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
						+SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")+
			
			" left join ZCATEGORY "+ 
			" on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY " +SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY") 
			+SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")
			+" LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk "+			
			" LEFT JOIN zpoipricecategory ON zpoipricecategory.zpoi=zpoi.zidmtrip "+
			
			" left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip "+
					" left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL "+
					" left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "+
			" LEFT JOIN ztrip ON ztrip.zismain=1 LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip " +
			" and case when ZPOI.zidmtrip>0 "+
			" then ZPOI.zidmtrip=ZVISIT.ZPOI "+
			" else case when ZPOI.zidshare>0 "+ 
					" then ZPOI.zidshare=ZVISIT.zpoiidshare "+
					" else ZPOI.zidlocal=ZVISIT.zpoiidlocal end "+
				" end "+

			" LEFT JOIN ZMODELTRAVELTAG " +
					" ON  ZMODELTRAVELTAG.ZDESTINATIONID=ztrip.zidshare " +
					" AND ( " +
						" CASE WHEN ZMODELTRAVELTAG.ZMODELIDSHARE>0 " +
						" THEN ZMODELTRAVELTAG.ZMODELIDSHARE=zpoi.zidshare " +
						" ELSE ZMODELTRAVELTAG.zmodelid=zpoi.zidmtrip END ) " +
						" AND ZMODELTRAVELTAG.zmodeltype='poi' ";
			


		
					// Element 0 is the sort key and element 1 must parse as an integer.
					Object[] sortKeyAndOrder = tripDao.getSortKeyAndOrder();
					String sortKey =sortKeyAndOrder[0].toString();
					String sortDirectionKey = tripDao.appContext.getString(R.string.preference_list_sort_order_key);
					// The parsed value is thrown away; this line only makes a non-numeric second
					// element throw, which the catch below turns into a null result.
					Integer.valueOf(sortKeyAndOrder[1].toString());
					String groupBy = PoiQueryColumns.sortClause(sortKey, sortDirectionKey).trim();
					
					// A group clause is forced in front of the sort so the joined rows collapse to
					// one row per _id; without it the many left joins (visits, pictures, price
					// categories, tags) would repeat each POI. When the sort clause already starts
					// with "group by" it is kept as it is.
					if(!groupBy.startsWith("group by")) groupBy = "group by _id "+ groupBy;
					
					
					
					
			// LIMIT 10 caps the result at ten grouped rows. It has to come after the group and
			// sort clauses, so it is appended last to the selection.
			r = tripDao.queryGrouped("zsubject", tables, cols, sel+groupBy+" LIMIT 10", new String[] {}, null);
			

			
		} catch (Throwable e) {

			AppUtils.logThrowable(e, false);
		}
		return r;
	}
	/**
	 * Returns the POIs of one subject, ordered by distance from geoPoint. The location columns are
	 * added from geoPoint so that the distance sort has a value to work on.
	 */
	public static Cursor queryPoisForSubject(BaseDao tripDao, int subjectId, GeoPoint geoPoint,String search) {
		// Both of these statements discard their results; the first one throws a
		// NullPointerException on a null dao, and that exception is caught and logged.
		tripDao.getClass().getName();
		new EmptyHolder();
		Cursor r = null;
		try {
			
			String[] cols = PoiQueryColumns.addLocationColumns(geoPoint,PoiQueryColumns.poiUsageColumns);
			
			String tables = " left join ZSUBJECTCONFITEM "+
					" on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "+
					" left join zguide "+ 
					" on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf "+
					" left join ZCITY CITY "+ 
					" on zguide.zidmtrip=CITY.zguide "+
					" left join zpoi "+ 
					" on zpoi.zcity=city.zidmtrip "+
					" left join ZLANGUAGECONFITEM "+
					" on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+

					" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON "+
							" ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = "+
							" ZLANGUAGECONFITEM.ZLANGUAGE "+

							" or "+

							" ZLANGUAGECONFITEM.ZLANGUAGE is null "+


							" and "+

							" LANGUAGEDEFAULT.ZIDMTRIP = "+

							" ( "+

							" select "+
							" ZLANGUAGECONFITEM.ZLANGUAGE "+
							" from ZLANGUAGECONFITEM "+
							" where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+
							" and ZLANGUAGECONFITEM.ZLANGUAGECONF= "+
							" ( "+
							" select ZGUIDE.ZLANGUAGECONF "+
							" from zguide "+
							" where "+
							" zguide.zguidetype = 'app' "+
							" limit 1 "+
							" ) "+

							" limit 1 "+
							" ) "+

							" left join ZLANGUAGE LANGUAGE on " +
							" case when " +						
								" ( SELECT "+ 
								" ul.ZUSERLANGUAGE "+ 
								" FROM "+
								" zlanguage ul "+ 
								" WHERE "+
								" ul.ZUSERLANGUAGE = 1 "+ 
								" AND "+ 

								" ul. zcode "+ 
								" == "+ 

								" ( "+

								" SELECT "+ 
								" zlanguage.zcode "+ 
								" FROM "+
								" ZLANGUAGECONFITEM "+
								" LEFT JOIN ZLANGUAGE ON "+
								" ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "+ 						
								" WHERE "+
								" ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF "+ 
								" and ul.zcode=zlanguage.zcode "+
								" ) "+
								" LIMIT "+
								" 1 "+
								" ) ==1 "+
								" then LANGUAGE.ZUSERLANGUAGE =1 "+
								" else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "+
					" left join ZCATEGORY "+ 
					" on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "+ SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY") 
					+SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")+
					" LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk "+SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")+
							
					" left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip "+
					" left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL "+
					" left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "+
					" LEFT JOIN ztrip ON ztrip.zismain=1 LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip " +
					" and case when ZPOI.zidmtrip>0 "+
					" then ZPOI.zidmtrip=ZVISIT.ZPOI "+
					" else case when ZPOI.zidshare>0 "+ 
							" then ZPOI.zidshare=ZVISIT.zpoiidshare "+
							" else ZPOI.zidlocal=ZVISIT.zpoiidlocal end "+
					" end ";
			

			// subjectId is concatenated directly into the SQL as an int. The search condition is
			// added only when search is not blank, and only categories with ZISSELECTED=1 are
			// kept. buildSortClause must come last because it ends the selection with the order
			// clause.
			String sel = " zguide.zisselected=1 AND ZPOI.zsubject=zsubject.zidmtrip "+ 
					" AND ZPOI.ZISACTIVE=1 "+ 
					" AND ifnull(zpoi.ZHIDDEN,0) !=1 "+ 
					// a search across all subjects passes no subject (-1)
					(subjectId > 0 ? " AND zsubject.zidmtrip= "+subjectId : "") + CategoryQueries.noFilterClause(true)
					+ SqlJoins.cityFilterCondition(false)+(CommonUtils.isBlank(search)?"":" AND "+ SqlJoins.poiNameSearchCondition(search))+
					 " and zcategory.ZISSELECTED=1 "+
					
					PoiQueryColumns.buildSortClause("distance", geoPoint, true, tripDao.appContext.getString(R.string.sortPopularity));
			r = tripDao.queryGrouped("zsubject",tables,cols,sel,new String[] {},null);
			

			
		} catch (Throwable e) {

			AppUtils.logThrowable(e, false);
		}
		return r;
	}
	
	
	/**
	 * Sets zfavorite=1 on every ZPOI row with this zidmtrip. Returns true only if at least one row
	 * changed. An id of 0 or less returns false without touching the database, and any exception
	 * also gives false.
	 */
	public static boolean setFavoriteByMtripId(BaseDao dao, int mtripId){
		if (mtripId <= 0) return false;
		boolean updated=false;
		try {
			ContentValues cv = new ContentValues();				
			cv.put("zfavorite", 1);
			if(dao.update("ZPOI", "zidmtrip=" + mtripId, cv)>0) updated=true;
			
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return updated;
	}
	
	/**
	 * Same as setFavoriteByMtripId, but matches on zidshare instead.
	 */
	public static boolean setFavoriteByShareId(BaseDao dao, int shareId){
		if (shareId <= 0) return false;
		boolean updated=false;
		try {
			ContentValues cv = new ContentValues();				
			cv.put("zfavorite", 1);
			if(dao.update("ZPOI", "zidshare=" + shareId, cv)>0) updated=true;
			
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return updated;
	}
	
	
	
	/**
	 * Lists the POIs of a subject, optionally filtered by a name search. The ZMODELTRAVELTAG join
	 * is added only when travelTags is true, so any column or condition that uses that table
	 * depends on that flag.
	 */
	public static Cursor queryPoisByCategory(
			int subjectId, 
			String orderBy, 
			GeoPoint geoPoint,
			String search, 
			boolean travelTags,
			BaseDao baseDao
			){
		Cursor r = null;
			try {

				String[] col = PoiQueryColumns.concatColumns(
						PoiQueryColumns.addLocationColumns(geoPoint, PoiQueryColumns.poiUsageColumns)
						) ;

				String table = " left join ZSUBJECTCONFITEM "+
						" on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "+
						" left join zguide "+ 
						" on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf "+
						" left join ZCITY CITY "+ 
						" on zguide.zidmtrip=CITY.zguide "+
						" left join zpoi "+ 
						" on zpoi.zcity=city.zidmtrip "+



						" left join ZCATEGORY "+ 
						" on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY " +


						" left join ZLANGUAGECONFITEM "+

						" on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF "+

						" and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+

						" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON "+
								" ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = "+
								" ZLANGUAGECONFITEM.ZLANGUAGE "+

								" or "+

								" ZLANGUAGECONFITEM.ZLANGUAGE is null "+


								" and "+

								" LANGUAGEDEFAULT.ZIDMTRIP = "+

								" ( "+

								" select "+
								" ZLANGUAGECONFITEM.ZLANGUAGE "+
								" from ZLANGUAGECONFITEM "+
								" where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+
								" and ZLANGUAGECONFITEM.ZLANGUAGECONF= "+
								" ( "+
								" select ZGUIDE.ZLANGUAGECONF "+
								" from zguide "+
								" where "+
								" zguide.zguidetype = 'app' "+
								" limit 1 "+
								" ) "+

								" limit 1 "+
								" ) "+

								" left join ZLANGUAGE LANGUAGE on " +
								" case when " +						
									" ( SELECT "+ 
									" ul.ZUSERLANGUAGE "+ 
									" FROM "+
									" zlanguage ul "+ 
									" WHERE "+
									" ul.ZUSERLANGUAGE = 1 "+ 
									" AND "+ 

									" ul. zcode "+ 
									" == "+ 

									" ( "+

									" SELECT "+ 
									" zlanguage.zcode "+ 
									" FROM "+
									" ZLANGUAGECONFITEM "+
									" LEFT JOIN ZLANGUAGE ON "+
									" ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "+ 						
									" WHERE "+
									" ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF "+ 
									" and ul.zcode=zlanguage.zcode "+
									" ) "+
									" LIMIT "+
									" 1 "+
									" ) ==1 "+
									" then LANGUAGE.ZUSERLANGUAGE =1 "+
									" else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "+
						

	
						
						SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")
						
						+SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")+
						" LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk "+ SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")+

						" left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip "+
						" left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL "+
						" left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "+
						" LEFT JOIN ztrip ON ztrip.zismain=1 LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip " +
						" and case when ZPOI.zidmtrip>0 "+
						" then ZPOI.zidmtrip=ZVISIT.ZPOI "+
						" else case when ZPOI.zidshare>0 "+ 
								" then ZPOI.zidshare=ZVISIT.zpoiidshare "+
								" else ZPOI.zidlocal=ZVISIT.zpoiidlocal end "+
						" end " +
						
						(travelTags?
								" LEFT JOIN ZMODELTRAVELTAG " +
								" ON ZMODELTRAVELTAG.ZDESTINATIONID=ztrip.zidshare " +
								" AND ( " +
								" CASE WHEN ZMODELTRAVELTAG.ZMODELIDSHARE>0 " +
								" THEN ZMODELTRAVELTAG.ZMODELIDSHARE=zpoi.zidshare " +
								" ELSE ZMODELTRAVELTAG.zmodelid=zpoi.zidmtrip END ) " +
								" AND ZMODELTRAVELTAG.zmodeltype='poi' "
							:"");

				// Subject id 900001 switches the city filter argument to true, and free_text
				// subjects are always left out. The tag join is added to the FROM part, never to
				// this selection.
				String selection = " zguide.zisselected=1 and zcategory.ZISSELECTED=1 "+

						" AND ZPOI.zsubject=zsubject.zidmtrip "+ 
				SqlJoins.subjectFilterCondition(subjectId, "zsubject.zidmtrip")+
				 SqlJoins.cityFilterCondition(subjectId == 900001)+ " AND zsubject.ztype != 'free_text' "+
						(CommonUtils.isBlank(search)?"": " AND "+SqlJoins.poiNameSearchCondition(search))+
								" AND ZPOI.ZISACTIVE=1 "+ 
								" AND ifnull(zpoi.ZHIDDEN,0) !=1 ";

				selection += CategoryQueries.noFilterClause(true);
				
				
				
				// The sort clause is appended after every filter because it closes the selection
				// text.
				selection += PoiQueryColumns.buildSortClause(orderBy, geoPoint, true, 
						baseDao.appContext.getString(R.string.sortPopularity));
				
				


				r = baseDao.queryGrouped("zsubject", table, col, selection, 
						new String[] {}, null);
				

			} catch (Throwable e) {
				
			AppUtils.logThrowable(e, false);
		}
			return r;


	}
	
	//queries only tagged POIs
	public static Cursor queryTaggedPois(
			String search, 
			int subjectId, 
			String orderBy,
			boolean travelTags,
			BaseDao baseDao
			){
		Cursor r = null;
		try {
			
			String[] col = PoiQueryColumns.concatColumns(
					PoiQueryColumns.poiUsageColumns, 
					"min(zpoipricecategory.zprice) AS ZA_ZPRICECAT",
					"ZPOI.ZBOOKINGID AS ZA_ZBOOKINGID"
					);

			// A POI matches a tag through either its zidmtrip or its zidshare model tag. TAGTO
			// joins the tag from whichever of the two has a positive ztag.
			String table = " left join ZSUBJECTCONFITEM "+
					" on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "+
					" left join zguide "+ 
					" on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf "+
					" left join ZCITY CITY "+ 
					" on zguide.zidmtrip=CITY.zguide "+
					" left join zpoi "+ 
					" on zpoi.zcity=city.zidmtrip "+ 

					SqlJoins.leftJoinPoiTripModelTag("zpoi.zidmtrip")+
					SqlJoins.leftJoinPoiShareModelTag("zpoi.zidshare")+
					"  LEFT JOIN "+
					"        ZTAGCONFITEM  TAGCONFITEMSHARE ON TAGCONFITEMSHARE.ztagconf = zguide.ztagconf  AND TAGCONFITEMSHARE.ztag = modeltagpoishare.ztag   "+

					" LEFT JOIN ZTAGCONFITEM TAGCONFITEMIDMTRIP ON TAGCONFITEMIDMTRIP.ztagconf = zguide.ztagconf  AND TAGCONFITEMIDMTRIP.ztag = modeltagpoimtrip.ztag   "+
					" LEFT JOIN ztag TAGTO ON  modeltagpoimtrip.ztag>0 and modeltagpoimtrip.ztag=TAGTO.zidmtrip "+
					" OR modeltagpoishare.ztag>0 and modeltagpoishare.ztag=TAGTO.zidmtrip "+

					" left join ZLANGUAGECONFITEM "+
					" on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+

					" LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON "+
					" ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = "+
					" ZLANGUAGECONFITEM.ZLANGUAGE "+
					" or "+
					" ZLANGUAGECONFITEM.ZLANGUAGE is null "+
					" and "+
					" LANGUAGEDEFAULT.ZIDMTRIP = "+
					" ( "+
					" select "+
					" ZLANGUAGECONFITEM.ZLANGUAGE "+
					" from ZLANGUAGECONFITEM "+
					" where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+
					" and ZLANGUAGECONFITEM.ZLANGUAGECONF= "+
					" ( "+
					" select ZGUIDE.ZLANGUAGECONF "+
					" from zguide "+
					" where "+
					" zguide.zguidetype = 'app' "+
					" limit 1 "+
					" ) "+ 
					" limit 1 "+
					" ) "+
					" left join ZLANGUAGE LANGUAGE on " +
					" case when " +						
					" ( SELECT "+ 
					" ul.ZUSERLANGUAGE "+ 
					" FROM "+
					" zlanguage ul "+ 
					" WHERE "+
					" ul.ZUSERLANGUAGE = 1 "+ 
					" AND "+ 
					" ul. zcode "+ 
					" == "+ 
					" ( "+
					" SELECT "+ 
					" zlanguage.zcode "+ 
					" FROM "+
					" ZLANGUAGECONFITEM "+
					" LEFT JOIN ZLANGUAGE ON "+
					" ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "+ 						
					" WHERE "+
					" ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF "+ 
					" and ul.zcode=zlanguage.zcode "+
					" ) "+
					" LIMIT "+
					" 1 "+
					" ) ==1 "+
					" then LANGUAGE.ZUSERLANGUAGE =1 "+
					" else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "+
					" left join ZCATEGORY "+ 
					" on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY " +
					SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")
					+SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")
					+SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")+
					" LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk "+

					" LEFT JOIN zpoipricecategory ON zpoipricecategory.zpoi=zpoi.zidmtrip "+
					" left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip "+
					" left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL "+
					" left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "+
					" LEFT JOIN ztrip ON ztrip.zismain=1 LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip " +
					" and case when ZPOI.zidmtrip>0 "+
					" then ZPOI.zidmtrip=ZVISIT.ZPOI "+
					" else case when ZPOI.zidshare>0 "+ 
					" then ZPOI.zidshare=ZVISIT.zpoiidshare "+
					" else ZPOI.zidlocal=ZVISIT.zpoiidlocal end "+
					" end ";
			

			
			// Keeps only POIs that have a tag present in the guide's tag configuration, through
			// either id path, and whose tag is selected. POIs with no tag drop out here even
			// though all the joins are left joins.
			String sel = 


					" zguide.zisselected=1  "+
					" AND "+
					" (       "+

					" TAGCONFITEMIDMTRIP.ztag > 0"+
					" or       "+

					" TAGCONFITEMSHARE.ztag > 0"+
					" )"+
					
					
					
					
					" and TAGTO.ZISSELECTED=1 "+
					SqlJoins.subjectFilterCondition(subjectId, "zsubject.zidmtrip")+
					
					
					" AND ZPOI.zsubject=zsubject.zidmtrip  AND ZPOI.ZISACTIVE=1 "+

					" AND ifnull(zpoi.ZHIDDEN,0) !=1 "
					
					
					+ CategoryQueries.noFilterClause(true)
					
					+SqlJoins.cityFilterCondition(subjectId == 900001)
					
					+(CommonUtils.isBlank(search)?"": " AND "+SqlJoins.poiNameSearchCondition(search));
			
			String sortDirectionKey = baseDao.appContext.getString(R.string.preference_list_sort_order_key);
			// This sort clause is not trimmed, unlike in queryActiveTours. With leading
			// whitespace, the startsWith test fails and a second group clause gets prepended.
			String groupBy = PoiQueryColumns.sortClause(orderBy, sortDirectionKey);
			
			// Without a group clause, each tag, picture and price row would duplicate the POI it
			// belongs to.
			if(!groupBy.startsWith("group by"))groupBy = "group by _id "+groupBy;
			sel += groupBy;
			r = baseDao.queryGrouped("zsubject",table,col,sel,new String[] {},null);
			

			
		} catch (Throwable e) {
			
			AppUtils.logThrowable(e, false);
			}
			return r;


		}

    /**
     * Queries the POIs of the selected tour subjects that are related to the POI {@code tripId}.
     *
     * @param labelFilter optional name filter, ignored when blank
     * @param cityId      city selection; 900001 selects POIs in any city
     * @param order       ordering clause, grouped by _id unless it already starts with "group by"
     * @param store       database to operate on
     * @return the cursor, or null if the query failed
     */
    public static Cursor queryTourPois(String labelFilter, int cityId, String order, boolean isSuggestedFilterSet,
                                       int tripId, BaseDao store) {
        Cursor c;
        try {
            String[] columns = PoiQueryColumns.concatColumns(PoiQueryColumns.poiUsageColumns,
                    "min(zpoipricecategory.zprice) AS ZA_ZPRICECAT",
                    "ZPOI.ZBOOKINGID AS ZA_ZBOOKINGID");

            // The ZVISIT join matches on the first usable identifier, in this order: zidmtrip if
            // positive, else zidshare if positive, else zidlocal. It is restricted to the main
            // trip (ztrip.zismain=1). The LANGUAGE join prefers the user language when it appears
            // in the guide's language configuration and otherwise falls back to the default
            // language.
            final String joins =
                    " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf left join ZCITY CITY on zguide.zidmtrip=CITY.zguide  left join zpoi on zpoi.zcity=city.zidmtrip  LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=ZPOI.zidmtrip LEFT JOIN zmodeltag ON ( CASE WHEN zmodeltag.ZMODELIDSHARE>0 THEN zmodeltag.ZMODELIDSHARE=zpoi.zidshare ELSE zmodeltag.zmodelid=zpoi.zidmtrip END ) AND zmodeltag.zmodeltype='poi' left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "
                            + SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")
                            + SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")
                            + SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")
                            + " LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk  LEFT JOIN zpoipricecategory ON zpoipricecategory.zpoi=zpoi.zidmtrip  left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip  left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL  left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE  LEFT JOIN ztrip ON ztrip.zismain=1 LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip  and case when ZPOI.zidmtrip>0  then ZPOI.zidmtrip=ZVISIT.ZPOI  else case when ZPOI.zidshare>0  then ZPOI.zidshare=ZVISIT.zpoiidshare  else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end "
                            + SqlJoins.leftJoinPoiTripModelTag("zpoi.zidmtrip")
                            + SqlJoins.leftJoinPoiShareModelTag("zpoi.zidshare")
                            + " LEFT JOIN  ZTAGCONFITEM ON ZTAGCONFITEM.ztagconf = zguide.ztagconf AND                         (ZTAGCONFITEM.ztag = modeltagpoimtrip.ztag OR                          ZTAGCONFITEM.ztag = modeltagpoishare.ztag)   LEFT JOIN ztag TAGTO ON  modeltagpoimtrip.ztag>0 and modeltagpoimtrip.ztag=TAGTO.zidmtrip  OR modeltagpoishare.ztag>0 and modeltagpoishare.ztag=TAGTO.zidmtrip ";
            String resolvedOrder = PoiQueryColumns.sortClause(order, store.appContext.getString(R.string.Others));
            // results are grouped per POI unless the ordering already carries its own grouping
            String grouping = !resolvedOrder.startsWith("group by") ? "group by _id ".concat(resolvedOrder) : resolvedOrder;
            // The values are concatenated straight into the SQL text. tripId is an int, and
            // labelFilter is passed through SqlJoins.poiNameSearchCondition, so the selection
            // arguments are left empty.
            String r = " zguide.zisselected=1  AND ZTAGCONFITEM.ztag > 0   and TAGTO.ZISSELECTED=1  AND zsubject.zisactive=1 AND zsubject.ztype='tour' AND ZPOIRELATION.ztopoi ="
                    + tripId
                    + " AND zmodeltag.ztag=202 AND ZPOI.zsubject=zsubject.zidmtrip  AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 "
                    + CategoryQueries.noFilterClause(true)
                    + SqlJoins.cityFilterCondition(cityId == 900001) +
                    (CommonUtils.isBlank(labelFilter) ? "" : (" AND " + SqlJoins.poiNameSearchCondition(labelFilter)))
                    + grouping;
            // Any exception, including one from building the SQL, is logged and turns into a null
            // return. Callers must handle null and must close a non-null cursor themselves.
            c = store.queryGrouped("zsubject", joins, columns, r, new String[0], null);
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            c = null;
        }
        return c;
    }


    /**
     * Queries the active POIs of a subject inside the area around a map center.
     *
     * @param store     database to operate on
     * @param mapCenter center of the area
     * @param mapRadius radius of the area
     * @return the cursor, or null if the query failed
     */
    public static Cursor queryPoisInArea(int selectedSubject, GeoPoint mapCenter, double mapRadius,
                                         BaseDao store) {
        Cursor c;
        try {
            // The zpicture join can match on zpicture, zidshare or zidlocal, so one POI can
            // produce several rows. Unlike queryTourPois, this query adds no group by.
            final String joins =
                    " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf left join ZCITY CITY on zguide.zidmtrip=CITY.zguide  left join zpoi on zpoi.zcity=city.zidmtrip  LEFT JOIN zpicture ON (zpoi.zpicture>0 and zpoi.zpicture=zpicture.zpoi  or zpoi.zidshare>0  and zpoi.zidshare=zpicture.zpoiidshare  or ifnull(zpoi.zidlocal,'')!='' and zpoi.zidlocal=zpicture.zpoiidlocal)  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "
                            + SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")
                            + SqlJoins.leftJoinCityArea("ZPOI.zcityarea")
                            + SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")
                            + " LEFT JOIN ztrip ON ztrip.zismain=1 LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip  and case when ZPOI.zidmtrip>0  then ZPOI.zidmtrip=ZVISIT.ZPOI  else case when ZPOI.zidshare>0  then ZPOI.zidshare=ZVISIT.zpoiidshare  else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end  LEFT JOIN zhoteldescription ON zhoteldescription.ZPOI=ZPOI.ZIDMTRIP AND zhoteldescription.zlanguage=LANGUAGE.ZCODE  left join ZDESCRIPTION ZDESCRIPTION_POI on ZPOI.zidmtrip=ZDESCRIPTION_POI.ZPOI  and zdescription_POI.zlanguage=LANGUAGE.ZCODE  left join ZDESCRIPTION ZDESCRIPTION_POISHARE on ZDESCRIPTION_POISHARE.ZPOIIDSHARE=zpoi.zidshare  and zdescription_POISHARE.zlanguage=LANGUAGE.ZCODE  left join ZDESCRIPTION ZDESCRIPTION_POILOCAL on ZDESCRIPTION_POILOCAL.ZPOIIDLOCAL=zpoi.zidlocal  and ZDESCRIPTION_POILOCAL.zlanguage=LANGUAGE.ZCODE ";
            // The area is filtered as a rectangular latitude/longitude box around the center, not
            // as a circle, so POIs near the corners but beyond mapRadius are included.
            BoundingBox toBoundingBox = GeoUtils.toBounds(mapCenter, mapRadius);
            String[] projection = new String[]{
                    "ZPOI.Z_PK as _id",
                    "ZPOI.ZFAVORITE as ZA_ZFAVORITE",
                    "ZPOI.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
                    "ZPOI.ZLATITUDE as ZA_ZLATITUDE",
                    "ZPOI.ZLONGITUDE as ZA_ZLONGITUDE",
                    "ZPOI.ZRATING as ZA_ZRATING",
                    PoiQueryColumns.poiNameColumn(),
                    "ZPOI.ZDURATION as ZA_ZDURATION",
                    "zpicture.zimagefilename as ZA_ZPICTURE",
                    "ZPOI.ZCITYAREA as ZA_ZCITYAREA",
                    "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
                    PoiQueryColumns.categoryNameColumn(),
                    "CITYAREA.ZNAME as ZCITYAREA_ZNAME",
                    "CITYAREA.ZPARENTREGION as ZCITYAREA_ZCITY",
                    "ZPOI.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
                    "ZSUBJECT.ZIDMTRIP as ZSUBJECT_ZIDMTRIP",
                    "ZSUBJECT.ZSYMBOL as ZSYMBOL",
                    "ZSUBJECT.ZCOLOR as ZA_MAINCOLOR",
                    "ZPOI.ZPRICERANGE as ZA_ZPRICERANGE",
                    "(select ZSOURCE.zurl from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.ZIDMTRIP where ZSOURCETYPE.zvisible=1 AND ZSOURCETYPE.zname='yelp' AND (ZSOURCE.ZMODELTYPE='poi' AND ZSOURCE.ZMODELID=ZPOI.zidmtrip) limit 1 ) as ZA_HAS_YELP",
                    " coalesce(zhoteldescription.ZBODY, (select zhoteldescription.ZBODY  FROM zhoteldescription  WHERE zhoteldescription.zlanguage=LANGUAGEDEFAULT.ZCODE  AND ZPOI.ZIDMTRIP=zhoteldescription.ZPOI)  ) AS DESCRIPTION_HOTEL ",
                    "zvisit.zcomments as visit_comment ",
                    " coalesce(ZDESCRIPTION_POI.ZTEXTHTML, (select ZDESCRIPTION.ZTEXTHTML  FROM ZDESCRIPTION  WHERE ZPOI.zidmtrip>0 and ZPOI.zidmtrip=ZDESCRIPTION.ZPOI  AND ZDESCRIPTION.zlanguage=LANGUAGEDEFAULT.ZCODE limit 1  ) ) AS ZDESCRIPTION_POI_ZTEXTHTML ",
                    " coalesce(ZDESCRIPTION_POISHARE.ZTEXTHTML, (select ZDESCRIPTION.ZTEXTHTML  FROM ZDESCRIPTION  WHERE  ZPOI.zidshare>0 and ZPOI.zidshare=ZDESCRIPTION.ZPOIIDSHARE  AND ZDESCRIPTION.zlanguage=LANGUAGEDEFAULT.ZCODE limit 1  ) ) AS ZDESCRIPTION_POISHARE_ZTEXTHTML ",
                    " coalesce(ZDESCRIPTION_POILOCAL.ZTEXTHTML, (select ZDESCRIPTION.ZTEXTHTML  FROM ZDESCRIPTION  WHERE  ifnull(ZPOI.zidlocal,'')!='' and  ZPOI.zidlocal=ZDESCRIPTION.ZPOIIDLOCAL  AND ZDESCRIPTION.zlanguage=LANGUAGEDEFAULT.ZCODE limit 1  ) ) AS ZDESCRIPTION_POILOCAL_ZTEXTHTML ",
                    " zpoi.zidmtrip as ZA_ZIDMTRIP",
                    " zpoi.ZIDSHARE as ZA_ZIDSHARE",
                    " zpoi.ZIDLOCAL as ZA_ZIDLOCAL"
            };
            // The bounds are doubles written into the SQL with Java's default formatting. The
            // BETWEEN filter assumes that min is less than or equal to max on each axis.
            String r = " zsubject.zidmtrip=" + selectedSubject +
                    " AND ZPOI.zsubject=zsubject.zidmtrip AND zguide.zisselected=1  AND ZPOI.ZISACTIVE=1  AND ifnull(zpoi.ZHIDDEN,0) !=1 " +
                    " AND ZPOI.ZLATITUDE BETWEEN " + toBoundingBox.minLatitude + " AND " +
                    toBoundingBox.maxLatitude +
                    " AND ZPOI.zlongitude BETWEEN " + toBoundingBox.minLongitude + " AND " +
                    toBoundingBox.maxLongitude;
            // Returns null after logging when anything throws. A non-null cursor is owned by the
            // caller.
            c = store.queryGrouped("zsubject", joins, projection, r, new String[0], null);
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            c = null;
        }
        return c;
    }


    /**
     * Builds a map from category id to its statistics. Failures are logged and whatever was
     * collected so far is returned, so the result is never null and may be partial or empty.
     */
    public static SparseArray<CategoryQueries> loadCategories(BaseDao store) {
        Cursor c = null;
        final SparseArray<CategoryQueries> ret = new SparseArray<CategoryQueries>();
        try {
            // One row per category that is in the genius set of a selected guide and has at least
            // one active, non-hidden POI in the city. SUM_DO_REGENERATE totals the durations of
            // favorite POIs that were not manually removed from the trip. SUM_DO_NOT_REGENERATE
            // adds the condition that the POI has no ZVISIT row. A null sum is read back as 0 by
            // getInt.
            String r = " SELECT  zcategory.zname,zcategory.zidmtrip,ZSUBJECTCONFCATEGORYITEM.ZMAX_NUM_GENIUS,ZSUBJECTCONFCATEGORYITEM.ZDURATION,ZSUBJECTCONFCATEGORYITEM.ZINTENSITY_WEIGHT,(select sum(ZPOI.ZDURATION) from ZPOI  WHERE  zpoi.zcity=city.zidmtrip AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  AND zpoi.ZCATEGORY=zcategory.zidmtrip AND ZPOI.zfavorite=1 AND (ZPOI.zmanuallydeletedfromtrip=0  OR ZPOI.zmanuallydeletedfromtrip is Null)) as SUM_DO_REGENERATE, (select sum(ZPOI.ZDURATION) from ZPOI  LEFT JOIN ZVISIT ON case when ZPOI.zidmtrip>0 then ZPOI.zidmtrip=ZVISIT.ZPOI else case when ZPOI.zidshare>0 then ZPOI.zidshare=ZVISIT.zpoiidshare else ZPOI.zidlocal=ZVISIT.zpoiidlocal  end end  where zpoi.zcity=city.zidmtrip  AND ZPOI.ZISACTIVE=1  AND ifnull(zpoi.ZHIDDEN,0) !=1  AND ZPOI.zfavorite=1  AND (ZPOI.zmanuallydeletedfromtrip=0 OR ZPOI.zmanuallydeletedfromtrip is Null)  AND ZPOI.ZCATEGORY=zcategory.zidmtrip  AND zvisit.z_pk is null ) as SUM_DO_NOT_REGENERATE  FROM zcategory  LEFT JOIN ZSUBJECTCONFCATEGORYITEM ON ZSUBJECTCONFCATEGORYITEM.zcategory=zcategory.zidmtrip LEFT JOIN zguide ON zguide.zsubjectconf=ZSUBJECTCONFCATEGORYITEM.zsubjectconf  left join zcity city on city.zguide=zguide.zidmtrip  WHERE zguide.zisselected=1 AND ZSUBJECTCONFCATEGORYITEM.ZIS_IN_GENIUS=1   AND         (            SELECT ZPOI.z_pk              FROM ZPOI             WHERE zpoi.zcity = city.zidmtrip AND                    ZPOI.ZCATEGORY = ZCATEGORY.ZIDMTRIP AND                    ZPOI.zisactive = 1 AND                    ifnull(zpoi.ZHIDDEN, 0) != 1             LIMIT 1        ) >      0 ";
            c = store.rawQuery(r, null);
            while (c != null && c.moveToNext()) {
                final CategoryQueries item = new CategoryQueries();
                item.name = c.getString(0);
                final int catIdPar = c.getInt(1);
                // Intensity comes from app preferences and not from the database, so it reflects
                // the user's stored choice for this category.
                item.intensity = AppPreferences.getIntensity(store.appContext, catIdPar);
                item.id = catIdPar;
                item.maxNumGenius = c.getInt(2);
                item.duration = c.getInt(3);
                item.intensityWeight = c.getInt(4);
                item.sumDoRegenerate = c.getInt(5);
                item.sumDoNotRegenerate = c.getInt(6);
                // the same values under the names that the itinerary planner reads
                item.index = item.id;
                item.offset = item.intensity;
                item.scale = item.intensityWeight;
                item.radius = item.duration;
                item.limit = item.maxNumGenius;
                item.upperBound = item.sumDoNotRegenerate;
                item.lowerBound = item.sumDoRegenerate;
                // A duplicate category id from the query replaces the earlier entry, so the last
                // row wins.
                ret.put(item.id, item);
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return ret;
    }


    /**
     * Returns {sum of votes, POI count, per-subject vote sum} from the first row. When the cursor
     * is null or empty, or the query throws, the array has only two elements, so callers reading
     * index 2 must check the length first.
     */
    public static int[] loadVoteTotals(BaseDao store) {
        Cursor c = null;
        try {
            // Aggregates without a group by, so SQLite yields a single row. The third column comes
            // from a correlated subquery evaluated against that row's city and subject, so it
            // covers only one subject rather than the whole selection.
            String r = " select sum( ZPOI.ZNUMBEROFVOTES ) ,count(ZPOI.z_pk) ,(  select sum( ZPOI.ZNUMBEROFVOTES ) from zpoi poi  where  poi.zcity=city.zidmtrip AND poi.zsubject=ZSUBJECTCONFITEM.zsubject AND poi.ZISACTIVE=1 AND ifnull(poi.ZHIDDEN,0) !=1 AND poi.ZNUMBEROFVOTES>0 ) from zguide  LEFT JOIN ZSUBJECTCONFCATEGORYITEM ON ZSUBJECTCONFCATEGORYITEM.ZSUBJECTCONF =zguide.ZSUBJECTCONF  left join ZSUBJECTCONFITEM on ZSUBJECTCONFCATEGORYITEM.ZSUBJECTCONFITEM=ZSUBJECTCONFITEM.zidmtrip  left join ZCITY CITY on zguide.zidmtrip=CITY.zguide  left join zpoi on zpoi.zcity=city.zidmtrip AND ZPOI.zsubject=ZSUBJECTCONFITEM.zsubject  where  zguide.zisselected=1  AND ZPOI.ZISACTIVE=1  AND ifnull(zpoi.ZHIDDEN,0) !=1  AND ZSUBJECTCONFCATEGORYITEM.ZIS_IN_GENIUS=1 ";
            c = store.rawQuery(r, null);
            if (c != null && c.moveToFirst()) {
                final int[] voteSum = new int[]{c.getInt(0), c.getInt(1), c.getInt(2)};
                return voteSum;
            } else
                return new int[]{0, 0};
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return new int[]{0, 0};
    }

    /**
     * Returns the subject of the POI whose z_pk equals poiId. Returns -1 for negative ids, for no
     * match, and on failure. A zero id still runs the query.
     */
    public static int getSubjectIdForPoi(final int poiId, BaseDao store) {

        if(poiId < 0){
            return -1;
        }

        Cursor c = null;
        try {

            String r =
                    "select  ZPOI.zsubject" +
                            "  from ZPOI" +
                            "  where  ZPOI.z_pk=" + poiId
                            + " LIMIT 1";
            c = store.rawQuery(r, null);
            if (c != null && c.moveToFirst()) {
                // A null zsubject is read as 0, which is distinct from the -1 used for no match.
                return c.getInt(0);
            }

        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return -1;
    }

	/**
	 * Returns the localized name of the active poi with this database row id. It returns an empty
	 * string when no active poi matches, and also on any error.
	 */
	public static String getPoiName(int dbId, BaseDao db) {
		Cursor c = null;
		String poiName = "";

		try {
			String table = "ZPOI";
			String lang = " left join zguide on zguide.zisselected=1 "
					+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end ";

			lang += SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP");
			String cols[] = {PoiQueryColumns.poiNameColumn()};
			String selection = "ZPOI.z_pk=" + dbId + " AND ZPOI.ZISACTIVE=1 ";
			c = db.queryGrouped(table, lang, cols, selection, null, null);

			// Only the first row is read, even if the grouped query returns more than one.
			if (c != null && c.moveToFirst()) {
				poiName = c.getString(0);
			}

		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(c);
		}
		return poiName;
	}

	/**
	 * Same as getPoiName, but matches on the server id (zidmtrip) instead of the row id.
	 */
	public static String getPoiNameByZid(int zid, BaseDao db) {
		Cursor c = null;
		String poiName = "";

		try {
			String table = "ZPOI";
			String lang = " left join zguide on zguide.zisselected=1 "
					+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end ";

			lang += SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP");
			String cols[] = {PoiQueryColumns.poiNameColumn()};
			String selection = "ZPOI.zidmtrip=" + zid + " AND ZPOI.ZISACTIVE=1 ";
			c = db.queryGrouped(table, lang, cols, selection, null, null);

			if (c != null && c.moveToFirst()) {
				poiName = c.getString(0);
			}

		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(c);
		}
		return poiName;
	}

	/**
	 * Saves the poi, its description and, if requested, its photo. Returns false if any of these
	 * writes failed. Any Throwable is logged and the result reached so far is returned.
	 */
	public static boolean savePoi(Poi poi, boolean withPicture, ActivityCallback callback, boolean isNew, BaseDao db) {
		boolean result = true;
		try {
			// The city is looked up only when none is set (cityId2 <= 0). If no bounding box
			// contains the poi, the city stays unset and the poi is still saved.
			if (poi.cityId2 <= 0) {
				BoundingBox area = BoundingBox.findByLocation(poi, db);
				if (area != null) {
					// A city-area box sets both the area and its parent city. A plain city box
					// sets only the city, so cityAreaId keeps its earlier value.
					if (area.cityArea) {
						poi.cityAreaId = area.cityId;
						poi.cityId2 = area.parentRegionId;
					} else {
						poi.cityId2 = area.cityId;
					}
				}
			}
			result = storePoi(poi, true, isNew, db.appContext);
			// &= always runs the description save, even if storing the poi failed, so both writes
			// are attempted.
			result &= Description.saveDescription(poi.description, poi.localId, db);
			String picture = poi.picture;
			// A photo row is written only when asked for and the picture name is non-null and
			// non-empty. Its position starts at 0 and it takes the poi's own coordinates.
			if (withPicture && picture != null && !picture.equalsIgnoreCase("")) {
				Picture photo = new Picture(poi);
				photo.poiLocalId = poi.localId;
				photo.imageFileName = picture;
				photo.setLatitude(poi.getLatitude());
				photo.setLongitude(poi.getLongitude());
				photo.position = 0;
				// The single & still stores the photo when an earlier step failed, and the photo
				// result is folded into the overall result.
				result = Picture.save(photo, false, db) & result;
			}
			// Tracking and auto-sync happen only after a fully successful save and only when a
			// callback is given. Sync is launched only if that callback is a FragmentActivity.
			if (result && callback != null) {
				String categoryName = CategoryQueries.getCategoryName(poi.categoryId, db);
				new EventParamsBuilder().put("content_type", "poi").put("item_category", categoryName).put("item_name", poi.name)
						.put("value", poi.isPrivate ? "create_private_place" : "create_public_place");
				TrackingHelper.trackEvent(categoryName, poi.isPrivate ? "create_private_place" : "create_public_place", poi.name,
						false, false, db.appContext);
				if (callback instanceof FragmentActivity) {
					AutoSyncLauncher.startActivitySync((FragmentActivity) callback);
				}
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		}
		return result;
	}

	/**
	 * Copies the poi into a Filters entity and saves it through DownloadDao. Returns false on any
	 * Throwable. The Poi itself is never changed, so a generated local id is not written back to
	 * poi.localId.
	 */
	public static boolean storePoi(Poi poi, boolean isDirty, boolean isNew,
			Context context) {
		boolean storeResult = false;
		try {

			Filters poiBase = new Filters();
			poiBase.synced = poi.isSynced;
			poiBase.isCruise = poi.fromCruise;
			// Ids that are zero or negative are not copied, so the entity keeps its own defaults
			// for them.
			if (poi.dbId > 0) {
				poiBase.localPk = poi.dbId;
			}


			if (poi.poiId > 0) {
				poiBase.id = poi.poiId;
			}

			if (poi.shareId > 0) {
				poiBase.poiIdShare = poi.shareId;
			}

			poiBase.isPrivate = poi.isPrivate;

			boolean genLocalId = false;
			// A fresh local id is generated only when the poi has no database id, server id, share
			// id or local id. Any one of these already identifies the row, so an existing local id
			// is kept as it is.
			if (poi.dbId <= 0 && poi.poiId <= 0 && poi.shareId <= 0
					&& AppUtils.isBlank(poi.localId)) {
				genLocalId = true;
			}

			if (genLocalId) {
				poiBase.poiIdLocal = CommonUtils.randomUuid();
			} else {
				poiBase.poiIdLocal = poi.localId;
			}			
			
			if (poi.userId > 0) {
				poiBase.userId = poi.userId;
			}

			double lat = poi.getLatitude();
			double lon = poi.getLongitude();
						
			poiBase.name = poi.name;
			String priceRange = "";
			// Maps priceRange 1..5 to a text label, for example 3 becomes "high". Any other value,
			// including 0, gives an empty string.
			switch (poi.priceRange) {
			case 1:
				priceRange = "low";
				break;
			case 2:
				priceRange = "middle";
				break;
			case 3:
				priceRange = "high";
				break;
			case 4:
				priceRange = "very_high";
				break;
			case 5:
				priceRange = "luxury";
				break;
			default:
				break;
			}
			poiBase.priceRange = priceRange;
			poiBase.numberOfVotes = poi.numberOfVotes;
			poiBase.categoryId = poi.categoryId;
			poiBase.latitude = lat;
			poiBase.longitude = lon;

			poiBase.phone = poi.phone;
			poiBase.municipality = poi.municipality;
			poiBase.zip = poi.zip;

			// An explicit pictures array takes precedence. Otherwise a single picture name becomes
			// a one-element array carrying every id the poi has. If neither is present, pictures
			// is left unset.
			if (poi.pictures != null) {
				poiBase.pictures = poi.pictures;
			} else if (!CommonUtils.isBlank(poi.picture)) {
				com.velbevik.dao.entity.Picture pic = new com.velbevik.dao.entity.Picture();
				pic.imageFileName = poi.picture;
				pic.poi = poi.poiId;
				pic.poiIdLocal = poi.localId;
				pic.poiIdShare = poi.shareId;
				poiBase.pictures = new com.velbevik.dao.entity.Picture[] { pic };
			}

			poiBase.street = poi.street;
			poiBase.email = poi.email2;
			poiBase.houseNo = poi.houseNumber;
			poiBase.dirty = isDirty;
			poiBase.isPrivate = poi.isPrivate;
			poiBase.visited = poi.visited;
			poiBase.alreadySuggested = poi.alreadySuggested;
			poiBase.subject = poi.subjectId;
			if (poiBase.subject == 900000) // WARNING: no subject
			{
				poiBase.subject = 0;
			}
			poiBase.categoryId = poi.categoryId;
			poiBase.city = poi.cityId2;
			poiBase.cityAreaId = poi.cityAreaId;
			poiBase.street = poi.street;
			poiBase.homepage = poi.homepage;
			DownloadDao dao = DownloadDao.getInstance(context);
			storeResult = dao.save(poiBase, true);

		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
			return false;
		}

		return storeResult;
	}

	/**
	 * Returns the active, non-hidden favorite pois of the selected guide that have not been
	 * visited in the main trip and are enabled by subject or category configuration. The list is
	 * never null, and on any error it holds whatever rows were read before the error.
	 */
	public static ArrayList<Poi> getFavoritePois(BaseDao db) {

		ArrayList<Poi> pois = new ArrayList<>();

		Cursor cursor = null;
		try {

			String table = "zguide";
			// The visit join matches by server id when it is above 0, otherwise by share id when
			// that is above 0, and otherwise by local id. This follows the same id precedence used
			// when storing.
			String lang = " left join zcity city on city.zguide=zguide.zidmtrip " +
					" left join zpoi on zpoi.zcity=city.zidmtrip "
					+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
					+ " left join ztrip on ztrip.zismain=1 "
					+ " LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip  and case when ZPOI.zidmtrip>0  then ZPOI.zidmtrip=ZVISIT.ZPOI  else case when ZPOI.zidshare>0  then ZPOI.zidshare=ZVISIT.zpoiidshare  else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end "
					+ " left join zsubject on ZPOI.zsubject=zsubject.zidmtrip " +
					SqlJoins.leftJoinSubjectConfItem("zsubject.zidmtrip") +
					" left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY " + SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY");
			String[] cols = PoiQueryColumns.poiFavoriteColumns;
			// "zvisit.z_pk is null" keeps only favorites that have no visit in the main trip. A
			// null zmanuallydeletedfromtrip counts as not deleted.
			String selection = "zguide.zisselected=1 AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1 "
					+ " AND ZPOI.zfavorite=1 AND (ZPOI.zmanuallydeletedfromtrip=0 OR ZPOI.zmanuallydeletedfromtrip is Null)" +
					" AND ( ( ZSUBJECTCONFITEM.ZIS_IN_GENIUS_FAV=1 ) OR ( zguide.zisselected=1 AND ZSUBJECTCONFCATEGORYITEM.ZIS_IN_GENIUS=1  )) " +
					" AND zvisit.z_pk is null ";
			String[] selectionArgs = new String[] {};


			cursor = db.queryGrouped(table, lang, cols, selection, selectionArgs, null);
			// Checking for a null cursor inside the loop condition ends the loop at once when the
			// query returns no cursor. The result is then an empty list.
			while (cursor != null && cursor.moveToNext()) {
				pois.add(fromFavoriteCursor(cursor) );
			}

		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(cursor);
		}

		return pois;
	}

	/**
	 * Builds only the fields needed by the favorite lists. All other fields keep their defaults.
	 * The column aliases must match PoiQueryColumns.poiFavoriteColumns.
	 */
	private static Poi fromFavoriteCursor(Cursor cursor) {
		Poi poi = new Poi(cursor.getInt(cursor.getColumnIndex("_id")));
		poi.setLatitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE")));
		poi.setLongitude(cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE")));
		poi.duration = cursor.getDouble(cursor.getColumnIndex("ZA_ZDURATION"));
		poi.rating2 = cursor.getFloat(cursor.getColumnIndex("ZA_ZRATING"));
		poi.categoryName = cursor.getString(cursor.getColumnIndex("ZCATEGORY_ZNAME"));
		poi.usedInTrip = cursor.getInt(cursor.getColumnIndex("ZA_ZUSEDINTRIP")) == 1;
		poi.favorite = cursor.getInt(cursor.getColumnIndex("ZA_ZFAVORITE")) == 1;
		poi.numberOfVotes = cursor.getInt(cursor.getColumnIndex("ZA_ZNUMBEROFVOTES"));
		poi.categoryId = cursor.getInt(cursor.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP"));
		return poi;
	}

	/**
	 * Returns favorite pois of the selected guide that are enabled by subject or category
	 * configuration. The list is never null, and it is empty on any error.
	 */
	public static ArrayList<Poi> getGeniusFavoritePois(BaseDao db) {

		ArrayList<Poi> pois = new ArrayList<>();
		Cursor cursor = null;
		try {

			String table = "zguide";
			String lang = " left join zcity city on city.zguide=zguide.zidmtrip " +
					" left join zpoi on zpoi.zcity=city.zidmtrip "
					+ " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
					+ " left join zsubject on ZPOI.zsubject=zsubject.zidmtrip "
					+ " LEFT JOIN ZSUBJECTCONFITEM ON ZSUBJECTCONFITEM.zsubject=zsubject.zidmtrip " +
					" left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY " + SqlJoins.leftJoinCategoryTranslation("ZPOI" +
					".ZCATEGORY") + " LEFT JOIN ZSUBJECTCONFCATEGORYITEM ON ZSUBJECTCONFCATEGORYITEM.ZSUBJECTCONF =zguide.ZSUBJECTCONF ";
			String[] cols = PoiQueryColumns.poiFavoriteColumns;
			// Unlike getFavoritePois, this query does not exclude hidden pois or pois that are
			// already visited. It also requires the guide's subject configuration to match the
			// subject item's configuration.
			String selection = "zguide.zisselected=1 "
					+ " AND zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf "
					+ " AND ZPOI.ZISACTIVE=1 "
					+ " AND ( ZSUBJECTCONFITEM.ZIS_IN_GENIUS_FAV=1 "
					+ " OR ( zguide.zisselected=1 AND ZSUBJECTCONFCATEGORYITEM.ZIS_IN_GENIUS=1  ))"
					+ " AND ZPOI.zfavorite=1 AND (ZPOI.zmanuallydeletedfromtrip=0 OR ZPOI.zmanuallydeletedfromtrip is Null)"
			;
			String[] selectionArgs = new String[] {};


			cursor = db.queryGrouped(table, lang, cols, selection, selectionArgs, null);
			while (cursor != null && cursor.moveToNext()) {
				pois.add(fromFavoriteCursor(cursor));
			}

		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);

		} finally {
			AppUtils.closeCursor(cursor);
		}

		return pois;
	}
    public int _id;
    public int shareId1;

    public static ArrayList<Poi> loadPoisByCategories(ArrayList<Integer> categories,BaseDao dao) {
        ArrayList<Poi> pois = new ArrayList<Poi>();
        Cursor c = null;
        try {
            // In every loader the WHERE text is concatenated, so the category ids, and the vote
            // bounds in the other loaders, go into the SQL as printed numbers, and the bind
            // argument array stays empty.
            String whereClause = " zguide.zisselected=1 " + " AND ZPOI.ZISACTIVE=1 " + " AND ifnull(zpoi.ZHIDDEN,0) !=1 " + " AND ";
            String categoryWhere = "";

            for (int categoryId : categories) {
                categoryWhere = categoryWhere + "ZCATEGORY.zidmtrip =" + categoryId +" OR ";
            }
            // Unlike the other loaders, an empty category list keeps the clause ending in " AND "
            // with no category filter, so every category is loaded; the list must not be null,
            // since the loop reads it first.
            if(categories.size() > 0){
                whereClause = " zguide.zisselected=1 " + " AND ZPOI.ZISACTIVE=1 " + " AND ifnull(zpoi.ZHIDDEN,0) !=1 "
                        + " AND "+" ( "+categoryWhere.substring(0, categoryWhere.lastIndexOf(" OR "))+" ) AND ";
            }
            String tablePart = " left join zcity city on city.zguide=zguide.zidmtrip " + " left join zpoi on zpoi.zcity=city.zidmtrip "
                    + " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
                    + " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
                    + " or  ZLANGUAGECONFITEM.ZLANGUAGE is null "
                    + " and  LANGUAGEDEFAULT.ZIDMTRIP = ( "
                    + " select ZLANGUAGECONFITEM.ZLANGUAGE "
                    + " from ZLANGUAGECONFITEM "
                    + " where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
                    + " and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF "
                    + " from zguide "
                    + " where  zguide.zguidetype = 'app' "
                    + " limit 1 "
                    + " ) "
                    + " limit 1 ) "
                    + " left join ZLANGUAGE LANGUAGE on case when "
                    + " ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE "
                    + " ul.ZUSERLANGUAGE = 1 "
                    + " AND ul. zcode == ( "
                    + " SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM "
                    + " LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
                    + " WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1 "
                    + " ) ==1 "
                    + " then LANGUAGE.ZUSERLANGUAGE =1 "
                    + " else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                    + " left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "

                    //Multilanguage support
                    + SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY") + " left join ztrip on ztrip.zismain=1 " +

                    " LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip " + " and case when ZPOI.zidmtrip>0 "
                    + " then ZPOI.zidmtrip=ZVISIT.ZPOI " + " else case when ZPOI.zidshare>0 "
                    + " then ZPOI.zidshare=ZVISIT.zpoiidshare " + " else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end ";

            String selectionPart = whereClause +
                    " zvisit.z_pk is null " + " AND (ZA_ZFAVORITE <> 1 OR ZA_ZFAVORITE IS NULL) "
                    + " AND (ZPOI.zmanuallydeletedfromtrip=0 " + " OR ZPOI.zmanuallydeletedfromtrip is Null) "
                    + " AND ZA_ZRATING >= 3";

            String orderPart = " ZPOI.ZPOPULARITYRANK DESC";

            c = dao.queryGrouped("zguide", tablePart, PoiQueryColumns.poiFavoriteColumns, selectionPart, new String[]{}, orderPart);
            // If the query gives a null cursor, the result is an empty list; no exception is
            // raised.
            while (c != null && c.moveToNext()) {
                Poi poi = Poi.fromFavoriteCursor(c);
                pois.add(poi);
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return pois;
    }

    /**
     * Same filters as loadRatedPois, but it uses the two exclusive vote ranges below and orders by
     * popularity rank.
     */
    public static ArrayList<Poi> loadPopularPois(ArrayList<Integer> categories,double lastVote, double maxVotes, double voteThreshold,BaseDao dao) {
        ArrayList<Poi> pois = new ArrayList<Poi>();
        Cursor c = null;
        try {
            String whereClause = " zguide.zisselected=1 " + " AND ZPOI.ZISACTIVE=1 " + " AND ifnull(zpoi.ZHIDDEN,0) !=1 " + " AND ( ";

            for (int categoryId : categories) {
                whereClause = whereClause + " ZCATEGORY.zidmtrip = " + categoryId +" OR ";
            }
            // Strips only the last " OR " so the category terms join as a1 OR a2 OR a3; for
            // categories [4, 7] the clause ends "zidmtrip = 4 OR  ZCATEGORY.zidmtrip = 7".
            if(categories.size() > 0){
                whereClause = whereClause.substring(0, whereClause.lastIndexOf(" OR "));
            }

            String tablePart = " left join zcity city on city.zguide=zguide.zidmtrip " + " left join zpoi on zpoi.zcity=city.zidmtrip "
                    + " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
                    + " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
                    + " or  ZLANGUAGECONFITEM.ZLANGUAGE is null "
                    + " and  LANGUAGEDEFAULT.ZIDMTRIP = ( "
                    + " select ZLANGUAGECONFITEM.ZLANGUAGE "
                    + " from ZLANGUAGECONFITEM "
                    + " where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
                    + " and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF "
                    + " from zguide "
                    + " where  zguide.zguidetype = 'app' "
                    + " limit 1 "
                    + " ) "
                    + " limit 1 ) "
                    + " left join ZLANGUAGE LANGUAGE on case when "
                    + " ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE "
                    + " ul.ZUSERLANGUAGE = 1 "
                    + " AND ul. zcode == ( "
                    + " SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM "
                    + " LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
                    + " WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1 "
                    + " ) ==1 "
                    + " then LANGUAGE.ZUSERLANGUAGE =1 "
                    + " else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
                    + " left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY " + " left join ztrip on ztrip.zismain=1 " +

                    " LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip " + " and case when ZPOI.zidmtrip>0 "
                    + " then ZPOI.zidmtrip=ZVISIT.ZPOI " + " else case when ZPOI.zidshare>0 "
                    + " then ZPOI.zidshare=ZVISIT.zpoiidshare " + " else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end "
                    //Multilanguage support
                    + SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY");

            String selectionPart = whereClause +
                    ") AND zvisit.z_pk is null" + " AND (ZA_ZFAVORITE <> 1 OR ZA_ZFAVORITE IS NULL) "
                    + " AND (ZPOI.zmanuallydeletedfromtrip=0" + " OR ZPOI.zmanuallydeletedfromtrip is Null)"
                    + " AND ZA_ZRATING >= 3" + " AND ((ZA_ZNUMBEROFVOTES> " + lastVote + " AND ZA_ZNUMBEROFVOTES < " + maxVotes
                    + ") OR ZA_ZNUMBEROFVOTES > " + voteThreshold + ")";

            String orderPart = " ZPOI.ZPOPULARITYRANK DESC";

            c = dao.queryGrouped("zguide", tablePart, PoiQueryColumns.poiFavoriteColumns, selectionPart, new String[]{}, orderPart);
            while (c != null && c.moveToNext()) {
                Poi poi = Poi.fromFavoriteCursor(c);
                pois.add(poi);
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return pois;
    }

    /**
     * Loads POIs in the given categories whose vote count lies in [lastVote, maxVotes] and whose rating
     * is at least 3, leaving out favorites, POIs deleted from the trip by hand, and POIs already
     * visited.
     */
    public static ArrayList<Poi> loadRatedPois(ArrayList<Integer> categories, double lastVote, double maxVotes, BaseDao dao) {
        new EmptyHolder();
        ArrayList<Poi> pois = new ArrayList<Poi>();
        Cursor c = null;
        try {
            String whereClause = " zguide.zisselected=1 " + " AND ZPOI.ZISACTIVE=1 " + " AND ifnull(zpoi.ZHIDDEN,0) !=1 " + " AND ( ";

            for (int categoryId : categories) {
                whereClause = whereClause + " ZCATEGORY.zidmtrip = " + categoryId +" OR ";
            }
            if(categories.size() > 0){
                whereClause = whereClause.substring(0, whereClause.lastIndexOf(" OR "));
            }

            String tablePart = " left join zcity city on city.zguide=zguide.zidmtrip " +
                    " left join zpoi on zpoi.zcity=city.zidmtrip "
                    + " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
                    + " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
                    + " or  ZLANGUAGECONFITEM.ZLANGUAGE is null "
                    + " and  LANGUAGEDEFAULT.ZIDMTRIP = ( "
                    + " select ZLANGUAGECONFITEM.ZLANGUAGE "
                    + " from ZLANGUAGECONFITEM "
                    + " where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
                    + " and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF "
                    + " from zguide "
                    + " where  zguide.zguidetype = 'app' "
                    + " limit 1 "
                    + " ) "
                    + " limit 1 ) "
                    + " left join ZLANGUAGE LANGUAGE on case when "
                    + " ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE "
                    + " ul.ZUSERLANGUAGE = 1 "
                    + " AND ul. zcode == ( "
                    + " SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM "
                    + " LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
                    + " WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1 "
                    + " ) ==1 "
                    + " then LANGUAGE.ZUSERLANGUAGE =1 "
                    + " else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "

                    //Multilanguage support
                    + SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY") + " left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY " + " left join ztrip on ztrip.zismain=1 " +

                    " LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip " + " and case when ZPOI.zidmtrip>0 "
                    + " then ZPOI.zidmtrip=ZVISIT.ZPOI " + " else case when ZPOI.zidshare>0 "
                    + " then ZPOI.zidshare=ZVISIT.zpoiidshare " + " else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end ";

            String selectionPart = whereClause +
                    ") AND zvisit.z_pk is null" + " AND (ZA_ZFAVORITE <> 1 OR ZA_ZFAVORITE IS NULL) "
                    + " AND (ZPOI.zmanuallydeletedfromtrip=0" + " OR ZPOI.zmanuallydeletedfromtrip is Null)"
                    + " AND ZA_ZRATING >= 3" + " AND ZA_ZNUMBEROFVOTES>= " + lastVote + " AND ZA_ZNUMBEROFVOTES <= " + maxVotes;

            String orderPart = " ZPOI.ZRATING DESC";

            c = dao.queryGrouped("zguide", tablePart, PoiQueryColumns.poiFavoriteColumns, selectionPart, new String[]{}, orderPart);
            while (c != null && c.moveToNext()) {
                Poi poi = Poi.fromFavoriteCursor(c);
                pois.add(poi);
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return pois;
    }

    /**
     * Maps one result row to a Poi. Every column named here must be present in the query's
     * projection, or getColumnIndex returns -1 and the getter fails.
     */
    public static Poi fromCursor(Cursor c) {
        Poi poi = new Poi(c.getInt(c.getColumnIndex("_id")));
        poi.setLatitude(c.getDouble(c.getColumnIndex("ZA_ZLATITUDE")));
        poi.setLongitude(c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE")));
        poi.duration = c.getDouble(c.getColumnIndex("ZA_ZDURATION"));
        poi.rating2 = c.getFloat(c.getColumnIndex("ZA_ZRATING"));
        poi.name = c.getString(c.getColumnIndex("ZA_ZNAME"));
        poi.picture = c.getString(c.getColumnIndex("ZA_ZPICTURE"));
        poi.categoryId = c.getInt(c.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP"));
        poi.subjectId = c.getInt(c.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
        poi.mainColor = AppUtils.parseColor(c.getString(c.getColumnIndex("ZA_MAINCOLOR")));
        poi.symbol = c.getString(c.getColumnIndex("ZSYMBOL"));
        poi.categoryName = c.getString(c.getColumnIndex("ZCATEGORY_ZNAME"));
        poi.usedInTrip = c.getInt(c.getColumnIndex("ZA_ZUSEDINTRIP")) == 1;
        poi.numberOfVotes = c.getInt(c.getColumnIndex("ZA_ZNUMBEROFVOTES"));
        poi.priceRange = c.getInt(c.getColumnIndex("ZA_ZPRICERANGE"));
        poi.email = c.getString(c.getColumnIndex("ZA_HAS_YELP"));
        poi.poiId = c.getInt(c.getColumnIndex("ZA_ZIDMTRIP"));
        poi.shareId1 = c.getInt(c.getColumnIndex("ZA_ZIDSHARE"));
        poi.localId = c.getString(c.getColumnIndex("ZA_ZIDLOCAL"));
        // The description has to be read after poiId, shareId1 and localId are set, because
        // loadDescription picks its source column from those ids.
        poi.loadDescription(c);

        return poi;
    }

    /**
     * Fills description from the first source that applies: the hotel text for a booking, the
     * visit comment for an activity, and otherwise the POI text chosen by whichever id is present.
     */
    private void loadDescription(Cursor c) {
        // The booking check must come first because it returns early; a visit with a booking never
        // looks at the visit comment or the POI description columns.
        if (bookingId > 0) {//this is a visit from a booking
            description = c.getString(c.getColumnIndex("DESCRIPTION_HOTEL"));
            return;
        }

        // The comment from the visit can be blank, in which case the POI description below is
        // still tried.
        if ("activity".equalsIgnoreCase(label)) {//this is visit details, take the description from the visit
            description = c.getString(c.getColumnIndex("visit_comment"));
        }

        // The lookup order matches the id precedence of the ZVISIT join: the server id wins when
        // above zero, then the share id, then the local id.
        if (CommonUtils.isBlank(description)) {
            //if description is still blank search in pois descriptions
            if (poiId > 0) {
                description = c.getString(c.getColumnIndex("ZDESCRIPTION_POI_ZTEXTHTML"));
            } else if (shareId1 > 0) {
                description = c.getString(c.getColumnIndex("ZDESCRIPTION_POISHARE_ZTEXTHTML"));
            } else if (!CommonUtils.isBlank(localId)) {
                description = c.getString(c.getColumnIndex("ZDESCRIPTION_POILOCAL_ZTEXTHTML"));
            }
        }
    }

    /**
     * Loads reservation, room, comment and address data for the POI whose z_pk is poiRef. It
     * returns null when there is no matching row or when the query fails.
     */
    public static Poi loadVisitDetails(int poiRef, boolean custom_version, BaseDao dao) {
        // Negative refs return null without touching the database; zero is still queried.
        if (poiRef < 0) {
            return null;
        }
        Cursor c = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ZVISIT.zreservation_code as ZVISIT_ZRESERVATION_CODE,")
                    .append("ZVISIT.ztype_of_room as ZVISIT_ZTYPE_OF_ROOM,")
                    .append("ZVISIT.ZCOMMENTS as ZVISIT_ZCOMMENTS, ")
                    .append("ZPOI.ZHOUSENO AS ZA_ZHOUSE_NUMBER , ")
                    .append("ZPOI.ZLATITUDE AS ZA_ZLATITUDE , ")
                    .append("ZPOI.ZLONGITUDE AS ZA_ZLONGITUDE , ")
                    .append("ZPOI.ZPHONE AS ZA_ZPHONE , ")
                    .append("ZPOI.ZSTREET AS ZA_ZSTREET , ")
                    .append(PoiQueryColumns.poiNameColumn())
                    .append(" , ZPOI.ZIDMTRIP AS ZA_ZIDMTRIP , ")
                    .append("ZPOI.ZIDSHARE AS ZA_ZIDSHARE").append(" FROM ZPOI")

                    .append(" left join ztrip on ztrip.zismain=1 ")
                    .append(" left join zguide on zguide.zisselected=1 ")
                    .append(" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
                            + " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
                            + " or  ZLANGUAGECONFITEM.ZLANGUAGE is null "
                            + " and  LANGUAGEDEFAULT.ZIDMTRIP = ( "
                            + " select ZLANGUAGECONFITEM.ZLANGUAGE "
                            + " from ZLANGUAGECONFITEM "
                            + " where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
                            + " and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF "
                            + " from zguide "
                            + " where  zguide.zguidetype = 'app' "
                            + " limit 1 "
                            + " ) "
                            + " limit 1 ) "
                            + " left join ZLANGUAGE LANGUAGE on case when "
                            + " ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE "
                            + " ul.ZUSERLANGUAGE = 1 "
                            + " AND ul. zcode == ( "
                            + " SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM "
                            + " LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
                            + " WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1 "
                            + " ) ==1 "
                            + " then LANGUAGE.ZUSERLANGUAGE =1 "
                            + " else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end ")
                    .append(" LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip ")
                    .append(" and case when ZPOI.zidmtrip>0 ")
                    .append(" then ZPOI.zidmtrip=ZVISIT.ZPOI ")
                    .append(" else case when ZPOI.zidshare>0 ")
                    .append(" then ZPOI.zidshare=ZVISIT.zpoiidshare ")
                    .append(" else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end ")
                    //Multilanguage support
                    .append(SqlJoins.leftJoinPoiTranslation("Zpoi.zidmtrip"))
                    .append(" WHERE ZPOI.z_pk="+ poiRef)
                    .append(custom_version ? " order by ZVISIT.ZDAYNUMBER asc LIMIT 1" : " AND ZVISIT.ZDAYNUMBER=ztrip.ZCURRENTDAYNUMBER ");

            c = dao.rawQuery(sql.toString(), null);
            // Only the first row is read, even when the POI matches several visits.
            if (c != null && c.moveToNext()) {
                Poi poi = new Poi(poiRef);
                // orEmpty is applied to the text fields so callers can join them without null
                // checks.
                poi.reservationCode = CommonUtils.orEmpty(c.getString(c.getColumnIndex("ZVISIT_ZRESERVATION_CODE")));
                poi.roomType = CommonUtils.orEmpty(c.getString(c.getColumnIndex("ZVISIT_ZTYPE_OF_ROOM")));
                poi.comments = CommonUtils.orEmpty(c.getString(c.getColumnIndex("ZVISIT_ZCOMMENTS")));
                poi.houseNumber =  CommonUtils.orEmpty(c.getString(c.getColumnIndex("ZA_ZHOUSE_NUMBER")));
                poi.street = CommonUtils.orEmpty(c.getString(c.getColumnIndex("ZA_ZSTREET")));
                poi.name = CommonUtils.orEmpty(c.getString(c.getColumnIndex("ZA_ZNAME")));
                poi.phone = CommonUtils.orEmpty(c.getString(c.getColumnIndex("ZA_ZPHONE")));
                // The address joins house number and street only when both are non-blank;
                // otherwise it is just the street, which orEmpty has already made non-null.
                if(!CommonUtils.isBlank(poi.houseNumber) && !CommonUtils.isBlank(poi.street)){
                    poi.address = poi.houseNumber + " " + poi.street ;
                }else {
                    poi.address = poi.street;
                }
                double lat = c.getDouble(c.getColumnIndex("ZA_ZLATITUDE"));
                double lon = c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE"));
                poi.setLatitude(lat);
                poi.setLongitude(lon);
                poi.poiId = c.getInt(c.getColumnIndex("ZA_ZIDMTRIP"));
                poi.shareId1 = c.getInt(c.getColumnIndex("ZA_ZIDSHARE"));
                return poi;
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return null;
    }
	public int shareUserId;


    /** Loads the POI with the given primary key, or null if it is missing or the query fails. */
    public static Poi loadPoi(int poiId, int periodType, final BaseDao con){

            new EmptyHolder((byte) 0);

            Cursor cursor = null;

            try {

                // Subquery listing the names of POIs linked as nearby to this one, within the same
                // city. It uses the translated name when one exists and skips empty names. The
                // names are sorted and comma-joined, and the result is used as transport info when
                // no metro description exists.
                String subQueryTransport = " (  SELECT GROUP_CONCAT( ZA_ZNAME,',') FROM (  SELECT " + PoiQueryColumns.coalesceColumn("NBPOI.ZNAME", "NBPOI.zname") +
                " AS ZA_ZNAME FROM znearbypoi "

                + SqlJoins.leftJoinPoiTranslation("znearbypoi.ZNEARBYZPOI")
                + " LEFT JOIN ZPOI NBPOI ON NBPOI.ZIDMTRIP=znearbypoi.ZNEARBYZPOI WHERE NBPOI.zcity=city.zidmtrip " +
                " AND znearbypoi.ZPOI=ZPOI.zidmtrip "+
                " AND ifnull(ZA_ZNAME,'')!='' " +
                " ORDER BY ZA_ZNAME ) ) AS ZA_TRANSPORT_INFO ";

                // itemLimit sets the size of the nearby search box below.
                AppState state = AppState.getState(con.appContext);
                // This is the half-width, in degrees, of the square searched for nearby POIs
                // around this POI's latitude and longitude. For example, an itemLimit of 100 gives
                // 0.00001 * 100 = 0.001, so the box spans ±0.001° on each axis.
                double delta = 0.00001 * state.itemLimit;

                // The query has no GROUP BY but uses a GROUP_CONCAT aggregate for the address.
                // Because of that aggregate, all joined rows (pictures, descriptions,
                // translations) collapse into one result row. When periodType > 0, the visit
                // subqueries match that period type; otherwise they use the main trip's current
                // period.
                String sql = " SELECT " +
                        " POITRANSLATION.ZNAME AS ZA_ZNAME_TRADUCTION " +
                        ", "+
                        " (select ZTEXTHTML FROM ZDESCRIPTION " +
                        " WHERE ZDESCRIPTION.ZPOI=ZPOI.zidmtrip " +
                        " AND ZDESCRIPTION.zsubject = 'transport_metro') " +
                        " AS TRANSPORT_METRO "+
                        ", " + subQueryTransport+
                        ", " + SqlJoins.pictureIdColumns() + " AS ZA_ZPICTURE_IDMTRIP, " +
                        "ZPOI.Z_PK AS _id " +
                        ",ZPOI.ZIDMTRIP AS ZA_ZIDMTRIP " +
                        ",ZPOI.ZLATITUDE AS ZA_ZLATITUDE " +
                        ",ZPOI.ZLONGITUDE AS ZA_ZLONGITUDE " +
                        ",ZPOI.ZRATING AS ZA_ZRATING " +
                        ",ZPOI.ZNAME AS ZA_ZNAME " +
                        "," + SqlJoins.defaultPictureFilenameColumns() + " AS ZA_ZPICTURE" +
                        ",ZCATEGORY.ZIDMTRIP AS ZA_ZCATEGORY_ZIDMTRIP " +
                        ",ZPOI.ZSTREET AS ZA_ZSTREET " +
                        ",ZPOI.ZHOUSENO AS ZA_ZHOUSE_NUMBER " +
                        ", "+CategoryQueries.categoryNameColumn()+
                        ","+
                        " GROUP_CONCAT( case when ifnull(ZPOI.ZHOUSENO,'')!='' and trim(ZPOI.ZHOUSENO) != 'null' then ZPOI.ZHOUSENO else '' end "+
                        " ||' '||"+
                        " case when ifnull(ZPOI.ZSTREET,'')!='' and trim(ZPOI.ZSTREET) != 'null' then ZPOI.ZSTREET else '' end,'' ) "+
                        " AS ZA_ZADDRESS_PATERN"+
                        ",ZPOI.ZFAVORITE AS ZA_ZFAVORITE " +
                        ",ZPOI.ZPHONE AS ZA_ZPHONE " +
                        ",ZPOI.ZADDRESS AS ZA_ZADDRESS " +
                        ",ZPOI.ZHOMEPAGE AS ZA_ZHOMEPAGE " +
                        ",ZPOI.ZMUNICIPALITY AS ZA_ZMUNICIPALITY " +
                        ",ZPOI.ZEMAIL AS ZA_ZEMAIL " +
                        ",ZSUBJECT.ZIDMTRIP AS  ZSUBJECT_ZIDMTRIP" +
                        ",ZPOI.ZNUMBEROFVOTES AS ZA_ZNUMBEROFVOTES "+
                        ",ZPOI.ZNUMBEROFROOMS AS ZA_ZNUMBEROFROOMS "+
                        ",ZPOI.ZBOOKINGID AS ZA_ZBOOKINGID "+
						",ZPOI.ZPRICERANGE AS ZA_ZPRICERANGE "+
                        "," +
                        "ZSUBJECT.ZSYMBOL AS ZSYMBOL , "+
                        "zsubject.zcolor AS ZA_MAINCOLOR " +
                        ",ZSUBJECTCONFITEM.ZSHOW_RATING AS ZSHOW_RATING " +
                        ",ZSUBJECT.ZTYPE AS ZTYPE,ZPOI.ZIDSHARE AS ZA_ZIDSHARE " +
                        ",ZPOI.ZDURATION AS ZA_ZDURATION " +
                        "," +
                        " coalesce( zhoteldescription.ZBODY " +
                        ",(select zhoteldescription.ZBODY "+
						" FROM zhoteldescription "+
						" WHERE zhoteldescription.zlanguage=LANGUAGEDEFAULT.ZCODE "+
						" AND ZPOI.ZIDMTRIP=zhoteldescription.ZPOI "+
						") "+
						" ) "+
                        "AS DESCRIPTION_HOTEL "+
                        ", (select zvisit.zcomments FROM zvisit " +
                        "WHERE  zvisit.zdaynumber=ztrip.ZCURRENTDAYNUMBER " +
                        "AND "+(
							periodType>0 ? " zvisit.ZPERIODTYPE= "+String.valueOf(periodType) : " zvisit.ZPERIODTYPE=ztrip.ZCURRENTPERIOD "
						)+" AND ZTRIP.zisactive=1 " +
                        "AND  case WHEN ZVISIT.ZPOI>0 then ZPOI.zidmtrip=ZVISIT.ZPOI " +
                        "ELSE  case when ZVISIT.zpoiidshare>0 then ZPOI.zidshare=ZVISIT.zpoiidshare  " +
                        "ELSE ZPOI.zidlocal=ZVISIT.zpoiidlocal  END  END  LIMIT 1 ) AS visit_comment "+
						", (select zvisit.ZBOOKING_URL " +
						"FROM zvisit " +
						"WHERE  zvisit.zdaynumber=ztrip.ZCURRENTDAYNUMBER  and zvisit.ZISOPTIONEL=1  and ifnull(zvisit.ZBOOKING_URL,'')!='' "+
						(
							periodType>0 ? " AND zvisit.ZPERIODTYPE= "+String.valueOf(periodType) :" AND zvisit.ZPERIODTYPE=ztrip.ZCURRENTPERIOD "
						)+
						" AND ZTRIP.zisactive=1 " +
						"AND  case WHEN ZVISIT.ZPOI>0 then ZPOI.zidmtrip=ZVISIT.ZPOI " +
						"ELSE  case when ZVISIT.zpoiidshare>0 then ZPOI.zidshare=ZVISIT.zpoiidshare  " +
						"ELSE ZPOI.zidlocal=ZVISIT.zpoiidlocal  END  END  LIMIT 1 ) AS visit_booking_url "+
                        ", coalesce(ZDESCRIPTION_POI.ZTEXTHTML " +
                        ",(select ZDESCRIPTION.ZTEXTHTML " +
                        " FROM ZDESCRIPTION  " +
                        "WHERE  ZPOI.zidmtrip>0 " +
                        "and ZPOI.zidmtrip=ZDESCRIPTION.ZPOI  " +
                        "AND ZDESCRIPTION.zlanguage=LANGUAGEDEFAULT.ZCODE limit 1  " +
                        ") ) AS ZDESCRIPTION_POI_ZTEXTHTML "+
                        ", coalesce(ZDESCRIPTION_POISHARE.ZTEXTHTML, " +
                        "(select ZDESCRIPTION.ZTEXTHTML  FROM ZDESCRIPTION  " +
                        "WHERE  ZPOI.zidshare>0 " +
                        "and ZPOI.zidshare=ZDESCRIPTION.ZPOIIDSHARE " +
                        " AND ZDESCRIPTION.zlanguage=LANGUAGEDEFAULT.ZCODE limit 1  " +
                        ") ) AS ZDESCRIPTION_POISHARE_ZTEXTHTML "+
                        ", coalesce(ZDESCRIPTION_POILOCAL.ZTEXTHTML, " +
                        "(select ZDESCRIPTION.ZTEXTHTML  FROM ZDESCRIPTION  " +
                        "WHERE  ifnull(ZPOI.zidlocal,'')!='' " +
                        "and ZPOI.zidlocal=ZDESCRIPTION.ZPOIIDLOCAL  AND ZDESCRIPTION.zlanguage=LANGUAGEDEFAULT.ZCODE limit 1  " +
                        ") ) AS ZDESCRIPTION_POILOCAL_ZTEXTHTML "+
                        ", (select ZREVIEW.Z_PK FROM ZREVIEW " +
						"WHERE  ZREVIEW.ZPOI=ZPOI.ZIDMTRIP " +
                        "AND ZREVIEW.zname!='me' " +
                        "LIMIT 1 ) AS ZA_HAS_REVIEW "+
                         ", (SELECT count(Z_PK ) FROM zpicture " +
                        "WHERE " +
                        " (ZPOI.zidmtrip>0 AND ZPOI=ZPOI.zidmtrip) " +
                        " OR (ZPOI.zidshare>0 AND zpoiidshare=ZPOI.zidshare) " +
                        " OR (ifnull(ZPOI.zidlocal,'')!='' AND zpoiidlocal=ZPOI.zidlocal) " +
                        " ) as ZA_HAS_MORE_THAN_ONE_PIC "+
                        ", (select ZPICTURE.ZIMAGEFILENAME FROM ZPOI POI_I " +
                        "LEFT JOIN zpicture ON zpicture.ZPOI=POI_I.ZIDMTRIP WHERE  POI_I.zcity=city.zidmtrip  " +
                        "AND ifnull( zpicture.ZIMAGEFILENAME , '') != '' AND POI_I.ZIDMTRIP !=ZPOI.ZIDMTRIP LIMIT 5,1) " +
                        "AS ZA_ZPICTURE_RANDOM , (select zperiodtype.zidmtrip FROM ZPERIODTYPESUBJECT " +
                        "LEFT JOIN zperiodtype ON zperiodtype.zidmtrip=ZPERIODTYPESUBJECT.zperiodtype " +
						"WHERE  zsubject.zidmtrip=ZPERIODTYPESUBJECT.zsubject LIMIT 1) AS ZA_HAS_VALID_PERIOD, " +
                        "(select ZVISIT.ZCREATORID FROM zvisit " +
                        "LEFT JOIN ztrip ON ztrip.z_pk=zvisit.ztrip  " +
                        "WHERE  zvisit.zdaynumber=ztrip.ZCURRENTDAYNUMBER  " +
                        "AND zvisit.zperiodType=ztrip.ZCURRENTPERIOD  AND ZTRIP.zisactive=1 AND ZTRIP.ZISTEMPLATE!=1 " +
                        "AND  case WHEN ZVISIT.ZPOI>0 then ZPOI.zidmtrip=ZVISIT.ZPOI " +
                        "ELSE  case when ZVISIT.zpoiidshare>0 then ZPOI.zidshare=ZVISIT.zpoiidshare  " +
                        "ELSE ZPOI.zidlocal=ZVISIT.zpoiidlocal  END  END  order by ztrip.zismain DESC  " +
                        "LIMIT 1 ) AS  ZVISIT_ZCREATORID, "+
                        "(select zvisit.Z_PK FROM zvisit " +
                        "LEFT JOIN ztrip ON ztrip.z_pk=zvisit.ztrip  " +
                        "WHERE  zvisit.zdaynumber=ztrip.ZCURRENTDAYNUMBER " +
                        " AND zvisit.zperiodType=ztrip.ZCURRENTPERIOD  " +
                        "AND ZTRIP.zisactive=1 AND ZTRIP.ZISTEMPLATE!=1 AND  case WHEN ZVISIT.ZPOI>0 then ZPOI.zidmtrip=ZVISIT.ZPOI " +
                        "ELSE  case when ZVISIT.zpoiidshare>0 then ZPOI.zidshare=ZVISIT.zpoiidshare  " +
                        "ELSE ZPOI.zidlocal=ZVISIT.zpoiidlocal  END  END " +
                        " order by ztrip.zismain DESC  " +
                        "LIMIT 1 ) AS ZA_ZUSEDINTRIP " +
                        ",(select ZPOIVISIT.z_pk FROM ZPOIVISIT " +
                        "LEFT JOIN ztrip ON ztrip.z_pk=ZPOIVISIT.ztrip  " +
                        "WHERE  ztrip.ZISACTIVE=1 AND ZPOIVISIT.ZPOI=ZPOI.z_pk " +
                        " AND ZPOIVISIT.zvisited=1 order by ztrip.zismain DESC  " +
                        "LIMIT 1 ) AS ZPOIVISIT_ZVISITED " +
                        ",(select ZSOURCE.zurl " +
                        "FROM zsource " +
                        "LEFT JOIN ZSOURCECONFITEM ON zsource.ZSOURCETYPE=ZSOURCECONFITEM.ZSOURCETYPE " +
                        "LEFT JOIN ZSOURCETYPE ON ZSOURCECONFITEM.ZSOURCETYPE=ZSOURCETYPE.ZIDMTRIP " +
                        "WHERE  ZSOURCECONFITEM.zsourceconf=zguide.zsourceconf " +
                        "AND ZSOURCETYPE.zvisible=1 " +
                        "AND ZSOURCETYPE.zname='yelp' AND (ZSOURCE.ZMODELTYPE='poi' AND ZSOURCE.ZMODELID=ZPOI.zidmtrip) " +
                        "LIMIT 1 ) AS ZA_HAS_YELP " +
                        ", (select POI_I.z_pk FROM Zsubject " +
                        " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject " +
                        " LEFT JOIN Zpoi POI_I ON POI_I.zsubject=Zsubject.zidmtrip " +
                        "WHERE  zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf " +
                        " AND Zsubject.zisactive=1 AND Zsubject.ztype != 'advertising" +
						"' AND Zsubject.ztype != 'free_text' AND POI_I.z_pk!=ZPOI.z_pk AND POI_I.Zsubject=Zsubject.zidmtrip " +
                        "AND POI_I.ZISACTIVE=1 AND POI_I.zcity=city.zidmtrip  AND (POI_I.ZHIDDEN=0 OR POI_I.zhidden is null) " +
                        "AND (POI_I.ZLATITUDE BETWEEN ZPOI.zlatitude-"+delta+" AND ZPOI.zlatitude+"+delta+" " +
                        "AND POI_I.zlongitude BETWEEN ZPOI.zlongitude-"+delta+" " +
                        "AND ZPOI.zlongitude+"+delta+")  LIMIT 1 ) AS ZA_HAS_NEAR_BY " +
                        ", (select POI_I.z_pk FROM zsubject " +
                        " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject " +
                        " left join ZCITY CITY on zguide.zidmtrip=CITY.zguide " +
                        " left join zpoi POI_I on POI_I.zcity=city.zidmtrip " +
                        " LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=POI_I.zidmtrip"+
                        SqlJoins.leftJoinPoiTripModelTag("POI_I.zidmtrip")+
                        SqlJoins.leftJoinPoiShareModelTag("POI_I.zidmtrip")+
                        " WHERE  zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf " +
                        " AND zsubject.ztype='tour' AND zsubject.zisactive=1 " +
                        "AND POI_I.zsubject=zsubject.zidmtrip " +
                        "AND POI_I.zcity=city.zidmtrip  AND ZPOIRELATION.ztopoi =ZPOI.ZIDMTRIP AND (modeltagpoimtrip.ztag=202" +
                        " OR modeltagpoishare.ztag=202" +
                        ") LIMIT 1) AS ZA_HAS_TOUR_PASS " +
                        ",( SELECT ZBOOKINGINFO.zidmtrip FROM ZBOOKINGINFO " +
                        "WHERE  ZBOOKINGINFO.ZPOI=ZPOI.zidmtrip " +
                        "AND (ifnull( ZBOOKINGINFO.ZPHONE , '') != '' " +
                        " OR ifnull(ZBOOKINGINFO.ZWEBSITE , '') != '' " +
                        " OR ifnull(ZBOOKINGINFO.ZEMAIL , '') != '' ) LIMIT 1 ) AS ZA_HAS_BOOKING_INFO "+
                        ","+ PoiQueryColumns.coalesceColumn("CITYAREATRANSLATION.ZNAME", "CITYAREA.zname") +" AS ZCITYAREA_ZNAME " +
                        ",ZPOI.ZIDLOCAL AS ZA_ZIDLOCAL " +
                        ",ZPOI.ZUSERID AS ZA_ZUSERID " +

                        ",city.zname AS ZCITY_ZNAME " +
                        ",city.zidmtrip AS ZCITY_zidmtrip "+

                        "," +
                        "zguide.zname AS analytics_zguide_zname " +
                        ",zsubject.zname as analytics_zsubject_zname " +
                        ", zcategory.zname as analytics_zcategory_zname" +

                        "  FROM ZPOI  left join zguide on zguide.zisselected=1 " +
                        " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " +
                        " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  "+
                        "or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = ( " +
                        " select ZLANGUAGECONFITEM.ZLANGUAGE " +
                        " from ZLANGUAGECONFITEM " +
                        " where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " +
                        " and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF " +
                        " from zguide " +
                        " where  zguide.zguidetype = 'app' " +
                        " limit 1 " +

                        " ) " +
                        " limit 1 " +
                        ") " +
                        " left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == ( " +
                        " SELECT zlanguage.zcode" +
                        " FROM ZLANGUAGECONFITEM " +
                        " LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE " +
                        " WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF" +
                        " and ul.zcode=zlanguage.zcode" +
                        " ) " +
                        "LIMIT 1 " +
                        " ) ==1 " +
                        " then LANGUAGE.ZUSERLANGUAGE =1 " +
                        " else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "

                        +SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")+ SqlJoins.leftJoinCityTranslation("ZPOI.zcity")+ SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")+ SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")
                        +" left join zsubject on ZPOI.zsubject=zsubject.zidmtrip " + SqlJoins.leftJoinSubjectConfItem("zsubject.zidmtrip")+
                        " AND ZSUBJECTCONFITEM.ZSUBJECTCONF=ZGUIDE.ZSUBJECTCONF " +
                        " LEFT JOIN ZCATEGORY ON ZCATEGORY.zidmtrip=ZPOI.ZCATEGORY " +
                        " left join zpicture PICTUREMTRIP on PICTUREMTRIP.ZLANGUAGE = LANGUAGE.ZCODE AND ZPOI. zidmtrip=PICTUREMTRIP.zpoi "+
                        " left join zpicture PICTURELOCAL on PICTURELOCAL.ZLANGUAGE = LANGUAGE.ZCODE AND ZPOI.ZIDLOCAL=PICTURELOCAL.ZPOIIDLOCAL "+
                        " left join zpicture PICTURESHARE on PICTURESHARE.ZLANGUAGE = LANGUAGE.ZCODE AND ZPOI.ZIDSHARE=PICTURESHARE.ZPOIIDSHARE "+
                        " LEFT JOIN zpicture DEFAULT_PICTUREMTRIP ON ( PICTUREMTRIP.z_pk is null or PICTUREMTRIP.z_pk <1)  and (DEFAULT_PICTUREMTRIP.ZLANGUAGE is null or DEFAULT_PICTUREMTRIP.ZLANGUAGE = LANGUAGEDEFAULT.ZCODE) and ZPOI.zidmtrip = DEFAULT_PICTUREMTRIP.zpoi "+
                        " LEFT JOIN zpicture DEFAULT_PICTURELOCAL ON ( PICTURELOCAL.z_pk is null or PICTURELOCAL.z_pk <1)  and DEFAULT_PICTURELOCAL.ZLANGUAGE = LANGUAGEDEFAULT.ZCODE  and ZPOI.ZIDLOCAL = DEFAULT_PICTURELOCAL.ZPOIIDLOCAL "+
                        " LEFT JOIN zpicture DEFAULT_PICTURESHARE ON ( PICTURESHARE.z_pk is null or PICTURESHARE .z_pk <1)  and DEFAULT_PICTURESHARE.ZLANGUAGE = LANGUAGEDEFAULT.ZCODE  and ZPOI.ZIDSHARE = DEFAULT_PICTURESHARE.ZPOIIDSHARE "+
                        " LEFT JOIN zpicture DEFAULTNOLANGUAGEPICTUREMTRIP ON ( DEFAULT_PICTURESHARE.z_pk is null or DEFAULT_PICTURESHARE.z_pk <1)  and ZPOI.zpicture = DEFAULTNOLANGUAGEPICTUREMTRIP.zidmtrip "+
                        " left join ZDESCRIPTION ZDESCRIPTION_POI on ZPOI.zidmtrip=ZDESCRIPTION_POI.ZPOI  and zdescription_POI.zlanguage=LANGUAGE.ZCODE "+
                        " left join ZDESCRIPTION ZDESCRIPTION_POISHARE on ZDESCRIPTION_POISHARE.ZPOIIDSHARE=zpoi.zidshare  and zdescription_POISHARE.zlanguage=LANGUAGE.ZCODE "+
                        " left join ZDESCRIPTION ZDESCRIPTION_POILOCAL on ZDESCRIPTION_POILOCAL.ZPOIIDLOCAL=zpoi.zidlocal  and ZDESCRIPTION_POILOCAL.zlanguage=LANGUAGE.ZCODE "+
                        " LEFT JOIN zhoteldescription ON zhoteldescription.ZPOI=ZPOI.ZIDMTRIP AND zhoteldescription.zlanguage=LANGUAGE.ZCODE "+
                        " LEFT JOIN ztrip ON ztrip.zismain=1 "+
                        " WHERE  ZPOI.z_pk="+poiId;

                // poiId is an int, so the WHERE clause only ever receives a numeric literal. No
                // bind arguments are passed.
                cursor = con.rawQuery(sql, (String[]) null);

                // Only the first row is read. If the cursor is null or empty, the method falls
                // through to return null.
                if (cursor != null && cursor.moveToFirst())
                {
                    // The constructor receives the local primary key (_id). poiId below holds the
                    // ZIDMTRIP identifier, which is a different key.
                    Poi poi = new Poi(cursor.getInt(cursor.getColumnIndex("_id")));

                    poi.priceRange = cursor.getInt(cursor.getColumnIndex("ZA_ZPRICERANGE"));

                    poi.poiId = cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP"));
                    double lat = cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE"));
                    double lon = cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE"));
                    poi.setLatitude(lat);
                    poi.setLongitude(lon);
                    poi.street= cursor.getString(cursor.getColumnIndex("ZA_ZSTREET"));

                    poi.shareUserId=cursor.getInt(cursor.getColumnIndex("ZA_ZUSERID"));
                    poi.localId=cursor.getString(cursor.getColumnIndex("ZA_ZIDLOCAL"));
                    poi.houseNumber=cursor.getString(cursor.getColumnIndex("ZA_ZHOUSE_NUMBER"));
                    // Embedded newlines are stripped from the phone number. The value is passed
                    // through orEmpty before replace is called.
                    poi.phone=CommonUtils.orEmpty(cursor.getString(cursor.getColumnIndex("ZA_ZPHONE"))).replace("\n","");
                    poi.rating2 = cursor.getFloat(cursor.getColumnIndex("ZA_ZRATING"));
                    poi.name = cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));
                    // category holds the translated POI name. When no translation exists, it falls
                    // back to the untranslated name.
                    poi.category= cursor.getString(cursor.getColumnIndex("ZA_ZNAME_TRADUCTION"));
                    if (poi.category == null) {
                        poi.category = poi.name;
                    }
                    poi.picture = cursor.getString(cursor.getColumnIndex("ZA_ZPICTURE"));
                    // code holds a picture filename taken from another POI in the same city. The
                    // subquery's LIMIT 5,1 skips five matches and takes the sixth, so this is null
                    // when fewer than six such pictures exist.
                    poi.code = cursor.getString(cursor.getColumnIndex("ZA_ZPICTURE_RANDOM"));
                    poi.pictureId = cursor.getInt(cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP"));
                    // The subquery returns a review primary key or NULL. NULL reads as 0, so only
                    // a real match counts. Reviews named 'me' are excluded.
                    poi.hasReview = (cursor.getInt(cursor.getColumnIndex("ZA_HAS_REVIEW")) > 0);

                    // email receives the Yelp source URL, not an e-mail address. The actual e-mail
                    // goes into email2 below.
                    poi.email=cursor.getString(cursor.getColumnIndex("ZA_HAS_YELP"));
                    // hasRoute is true exactly when a visible Yelp source URL exists for this POI
                    // in the selected guide's source configuration.
                    poi.hasRoute = !CommonUtils.isBlank( poi.email );

                    // Only a stored value of exactly 1 counts as favorite. Any other value,
                    // including NULL, gives false.
                    poi.favorite = cursor.getInt(cursor.getColumnIndex("ZA_ZFAVORITE")) == 1?true:false;
                    poi.categoryId=cursor.getInt(cursor.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP"));

                    // The subject fields (id, color, symbol, type) come from the subject joined by
                    // ZPOI.zsubject. All of them are NULL or 0 when the POI has no subject.
                    poi.subjectId= cursor.getInt(cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
                    poi.mainColor= AppUtils.parseColor(cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR")));
                    poi.symbol=cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                    // The rating is shown only when the subject config item for the selected guide
                    // has ZSHOW_RATING = 1. A missing config item hides the rating, even though
                    // the field defaults to true.
                    poi.showRating=cursor.getInt(cursor.getColumnIndex("ZSHOW_RATING")) == 1?true:false;
                    // label receives the subject type (ZTYPE).
                    poi.label=cursor.getString(cursor.getColumnIndex("ZTYPE"));
                    poi.municipality=cursor.getString(cursor.getColumnIndex("ZA_ZMUNICIPALITY"));
                    poi.categoryName=cursor.getString(cursor.getColumnIndex("ZCATEGORY_ZNAME"));
                    poi.email2=cursor.getString(cursor.getColumnIndex("ZA_ZEMAIL"));
                    // The duration is read as a long, so any fractional part stored in the column
                    // is dropped before it is widened to double.
                    poi.duration=cursor.getLong(cursor.getColumnIndex("ZA_ZDURATION"));
                    // The address is built in SQL from house number and street. It contains an
                    // empty string when a part is missing or holds the literal text 'null'.
                    // orEmpty covers the case where no row contributed to the aggregate.
                    poi.address=CommonUtils.orEmpty(cursor.getString(cursor.getColumnIndex("ZA_ZADDRESS_PATERN")));
                    // closedToday is set when any period type is linked to the POI's subject. It
                    // does not check the current date.
                    poi.closedToday =(cursor.getInt(cursor.getColumnIndex("ZA_HAS_VALID_PERIOD")) > 0);
                    poi.homepage=cursor.getString(cursor.getColumnIndex("ZA_ZHOMEPAGE"));
                    poi.numberOfVotes=cursor.getInt(cursor.getColumnIndex("ZA_ZNUMBEROFVOTES"));

                    poi.numberOfRooms=cursor.getInt(cursor.getColumnIndex("ZA_ZNUMBEROFROOMS"));

                    poi.bookingId=cursor.getInt(cursor.getColumnIndex("ZA_ZBOOKINGID"));
                    poi.shareId=cursor.getInt(cursor.getColumnIndex("ZA_ZIDSHARE"));
                    // The trip subqueries return a primary key or NULL, so a value > 0 means a
                    // match exists. Only active, non-template trips are considered, and the main
                    // trip is preferred when there are several.
                    poi.usedInTrip = cursor.getInt(cursor.getColumnIndex("ZA_ZUSEDINTRIP")) > 0;
                    poi.visited = cursor.getInt(cursor.getColumnIndex("ZPOIVISIT_ZVISITED")) > 0;
                    // The nearby check counts only active, visible POIs in the same city that
                    // belong to an active subject of the guide's subject config. Advertising and
                    // free_text subjects are excluded, and so is the POI itself.
                    poi.hasNearby= cursor.getInt(cursor.getColumnIndex("ZA_HAS_NEAR_BY")) > 0;
                    // The tour pass is true when a tour POI in the city relates to this POI and
                    // carries tag 202 in either the trip or the share model tags.
                    poi.hasTourPass= cursor.getInt(cursor.getColumnIndex("ZA_HAS_TOUR_PASS")) > 0;
                    // flagged means booking info exists with at least one non-empty phone number,
                    // website or e-mail.
                    poi.flagged= cursor.getInt(cursor.getColumnIndex("ZA_HAS_BOOKING_INFO")) > 0;

                    poi.cityAreaName=cursor.getString(cursor.getColumnIndex("ZCITYAREA_ZNAME"));
                    poi.cityName = cursor.getString(cursor.getColumnIndex("ZCITY_ZNAME"));
                    poi.cityId = cursor.getInt(cursor.getColumnIndex("ZCITY_zidmtrip"));
                    // extraInfo starts empty so it can be built up below. If neither metro nor
                    // transport info exists, it stays empty.
                    poi.extraInfo = "";
                    // The subquery counts all pictures linked by the mtrip, share or local id.
                    // Only a count of 2 or more sets hasLink, which is why the test is > 1 and not
                    // > 0.
                    poi.hasLink = cursor.getInt(cursor.getColumnIndex("ZA_HAS_MORE_THAN_ONE_PIC")) > 1;
                    String metro = cursor.getString(cursor.getColumnIndex("TRANSPORT_METRO"));
                    // A metro description takes precedence and is prefixed with the localized
                    // label. The nearby-POI name list is used only when no metro description
                    // exists.
                    if(!CommonUtils.isBlank(metro)){
                        poi.extraInfo = poi.extraInfo + con.appContext.getString(
                                R.string.label_extra_info_metro);
                        poi.extraInfo = poi.extraInfo  + metro;
                    } else {
                        String transport = cursor.getString(cursor.getColumnIndex("ZA_TRANSPORT_INFO"));
                        if (!CommonUtils.isBlank(transport)){

                            poi.extraInfo = transport ;

                        }
                    }

                    // This reads the description columns from the same cursor, so it must run
                    // before the cursor is closed in finally.
                    poi.loadDescription(cursor);

                    // The booking URL is taken only from optional visits (ZISOPTIONEL = 1) of the
                    // current day and period that have a non-empty URL.
                    poi.bookingUrl = cursor.getString(cursor.getColumnIndex("visit_booking_url"));

                    poi.creatorId =cursor.getInt(cursor.getColumnIndex("ZVISIT_ZCREATORID"));

                    poi.guideName=cursor.getString(cursor.getColumnIndex("analytics_zguide_zname"));
                    // noteText receives the subject name, which is also selected for analytics.
                    poi.noteText=cursor.getString(cursor.getColumnIndex("analytics_zsubject_zname"));
                    poi.analyticsCategoryName=cursor.getString(cursor.getColumnIndex("analytics_zcategory_zname"));

                    return poi;
                }
            }catch (Throwable t) {
                // Any failure, including a missing column name (getColumnIndex returns -1), is
                // logged. The method then returns null instead of throwing.
                AppUtils.logThrowable(t, false);
            } finally {

                // This runs on every path, including the early return of a filled Poi, so the
                // cursor is never left open.
                AppUtils.closeCursor(cursor);

            }

        return null;
    }
	public int mtripId;
	public String title;
	public String yelpUrl;

	// Stores the distance and its formatted text; the text stays empty for a negative distance.
	public final void updateDistance(final Context context, final double distance, final boolean metric) {
		// The old text is cleared first, so a distance of -1.0 or less leaves no stale text from
		// an earlier call. For example, 250.0 gets formatted, while -1.0 stays "".
		city = "";
		this.distance = distance;
		if(distance > -1.0) {
			city = GeoUtils.formatDistance(context, distance, metric);
		}
	}

	/**
	 * The first positive id wins, in the order mtripId, poiid, shareId; only when all three are
	 * zero or negative is localId used. A null localId is bound as the text "null".
	 */
	public static boolean hasPoi(int poiid, int mtripId,int shareId, String localId, BaseDao dao) {
		boolean result =false;
		try {
			if(mtripId > 0) {
				result = dao.executeWithArgs("ZPOI", "ZPOI.zidmtrip="+mtripId, (String[]) null);
			} else if(poiid > 0)
				result = dao.executeWithArgs("ZPOI", "ZPOI.z_pk="+poiid, (String[]) null);
			else if(shareId > 0)
				result = dao.executeWithArgs("ZPOI", "ZPOI.zidshare="+shareId, (String[]) null);
			else
				result = dao.executeWithArgs("ZPOI", "ZPOI.zidlocal=?", new String[] {String.valueOf(localId)});
			// The second lookup always checks translations against mtripId, whichever id matched
			// the POI row, so a hit on poiid, shareId or localId alone still needs a translation
			// row for mtripId to return true.
			if(result)
				result = dao.executeWithArgs("ZTRANSLATION", "ZTRANSLATION.ZMODELTYPE='poi' AND ZMODELID="+mtripId, (String[]) null);
		} catch(final Throwable x) {
			AppUtils.logThrowable(x, false);
			return false;
		}
		return result;
	}

	// Up to 50 active POIs of the category that are not in the main trip, not favorites and not rated yet.
	public static ArrayList<Poi> findUnratedPois(final int categoryId, final BaseDao dao) {
		ArrayList<Poi> list = new ArrayList<>();
		Cursor cursor = null;
		try {
			// A POI counts as "in the trip" when the main trip has a visit linked by mtrip id,
			// else by share id, else by local id. The filter "zvisit.z_pk is null" keeps only POIs
			// without such a visit.
			cursor = dao.queryGrouped("zguide",
					" left join zcity city on city.zguide=zguide.zidmtrip  left join zpoi on zpoi.zcity=city.zidmtrip  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "
					+ SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")
					+ " left join ztrip on ztrip.zismain=1  LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip  and case when ZPOI.zidmtrip>0  then ZPOI.zidmtrip=ZVISIT.ZPOI  else case when ZPOI.zidshare>0  then ZPOI.zidshare=ZVISIT.zpoiidshare  else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end ",
					PoiQueryColumns.poiFavoriteColumns,
					" zguide.zisselected=1  AND ZPOI.ZISACTIVE=1  AND ifnull(zpoi.ZHIDDEN,0) !=1 AND ZCATEGORY.zidmtrip= "
					+ categoryId
					+ " AND zvisit.z_pk is null  AND (ZA_ZFAVORITE <> 1  OR ZA_ZFAVORITE IS NULL)  AND (ZPOI.zmanuallydeletedfromtrip=0  OR ZPOI.zmanuallydeletedfromtrip is Null)  AND ZA_ZRATING =0  LIMIT 0, 50",
					new String[0], null);
			// The cursor may be null, which simply yields an empty list.
			while(cursor != null && cursor.moveToNext()) {
				list.add(fromFavoriteCursor(cursor));
			}
		} catch (final Throwable x) {
			AppUtils.logThrowable(x, false);
		} finally {
			AppUtils.closeCursor(cursor);
		}
		return list;
	}

	/**
	 * Same as loadPoi, including null for a negative id or on failure.
	 */
	public static Poi findPoi(int poiid, BaseDao dao) {
		return loadPoi(poiid, dao);
	}

	public static Poi loadPoi(final int poiId,final BaseDao dao){
		Cursor cursor = null;
		Poi poi = null;
		// Only negative ids are rejected here; an id of 0 still runs the query.
		if(poiId<0) return null;
		try {
			// LANGUAGE resolves to the user's language when the selected guide's language
			// configuration offers it, and to the configured default language otherwise. All
			// description joins below match on LANGUAGE.ZCODE.
			String joins = " left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
					+ SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")
					+ " left join zsubject on ZPOI.zsubject=zsubject.zidmtrip  left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "
					+ SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY") + SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA")
					+ " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip  left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL  left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE "
					+ SqlJoins.leftJoinSubjectConfItem("zsubject.zidmtrip")
					+ " left join ztrip on ztrip.zismain=1  LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip  and case when ZPOI.zidmtrip>0  then ZPOI.zidmtrip=ZVISIT.ZPOI  else case when ZPOI.zidshare>0  then ZPOI.zidshare=ZVISIT.zpoiidshare  else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end  LEFT JOIN zhoteldescription ON zhoteldescription.ZPOI=ZPOI.ZIDMTRIP AND zhoteldescription.zlanguage=LANGUAGE.ZCODE  left join ZDESCRIPTION ZDESCRIPTION_POI on ZPOI.zidmtrip=ZDESCRIPTION_POI.ZPOI  and zdescription_POI.zlanguage=LANGUAGE.ZCODE  left join ZDESCRIPTION ZDESCRIPTION_POISHARE on ZDESCRIPTION_POISHARE.ZPOIIDSHARE=zpoi.zidshare  and zdescription_POISHARE.zlanguage=LANGUAGE.ZCODE  left join ZDESCRIPTION ZDESCRIPTION_POILOCAL on ZDESCRIPTION_POILOCAL.ZPOIIDLOCAL=zpoi.zidlocal  and ZDESCRIPTION_POILOCAL.zlanguage=LANGUAGE.ZCODE ";
			// Every alias here is read back by name below. Renaming one makes getColumnIndex
			// return -1, the read throws, and loadPoi returns null.
			String queryColumns[] = new String[] {"ZPOI.Z_PK as _id","ZPOI.ZIDSHARE as ZA_ZIDSHARE",
					"ZPOI.ZIDMTRIP as ZA_ZIDMTRIP",
					"ZPOI.ZIDLOCAL as ZA_ZIDLOCAL",
					" case WHEN zvisit.z_pk>0 then 1 ELSE 0 END as ZA_ZUSEDINTRIP",
					"ZPOI.ZLATITUDE as ZA_ZLATITUDE",
					"ZPOI.ZLONGITUDE as ZA_ZLONGITUDE",
					"ZPOI.ZRATING as ZA_ZRATING",
					PoiQueryColumns.poiNameColumn(),
					SqlJoins.pictureFilenameColumns() + " as ZA_ZPICTURE",
					"ZPOI.ZCITYAREA as ZA_ZCITYAREA",
					"ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
					"ZPOI.ZSTREET as ZA_ZSTREET","ZPOI.ZHOUSENO as ZA_ZHOUSE_NUMBER",
					PoiQueryColumns.categoryNameColumn(),"CITYAREA.ZNAME as ZCITYAREA_ZNAME",
					"ZPOI.ZFAVORITE as ZA_ZFAVORITE",
					"ZPOI.ZISPRIVATE as ZA_ZISPRIVATE","ZPOI.ZPHONE as ZA_ZPHONE", "ZPOI.ZADDRESS as ZA_ZADDRESS",
					"ZPOI.ZHOMEPAGE as ZA_ZHOMEPAGE", "ZPOI.ZFAX as ZA_ZFAX", "ZPOI.ZZIP as ZA_ZZIP",
					"ZPOI.ZMUNICIPALITY as ZA_ZMUNICIPALITY","CITYAREA.ZPARENTREGION as ZCITYAREA_ZCITY","ZPOI.ZEMAIL as ZA_ZEMAIL",
					"ZVISIT.Z_PK as ZVISIT_Z_PK","ZVISIT.ZDAYNUMBER as ZVISIT_ZDAYNUMBER","ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE",
					"ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD","ZVISIT.ZPOI as ZVISIT_ZPOI",
					"ZSUBJECT.ZIDMTRIP as ZSUBJECT_ZIDMTRIP","ZPOI.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
					"ZPOI.ZNUMBEROFROOMS as ZA_ZNUMBEROFROOMS","ZPOI.ZBOOKINGID as ZA_ZBOOKINGID","ZPOI.ZPRICERANGE as ZA_ZPRICERANGE","ZSUBJECT.ZSYMBOL as ZSYMBOL","ZSUBJECT.ZCOLOR as ZA_MAINCOLOR","ZSUBJECTCONFITEM.ZSHOW_RATING as ZSHOW_RATING","ZPOI.ZCITY as ZA_ZCITY",
					"(select ZSOURCE.zurl from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.ZIDMTRIP where ZSOURCETYPE.zvisible=1 AND ZSOURCETYPE.zname='yelp' AND (ZSOURCE.ZMODELTYPE='poi' AND ZSOURCE.ZMODELID=ZPOI.zidmtrip) limit 1 ) as ZA_HAS_YELP",
					" coalesce(zhoteldescription.ZBODY, (select zhoteldescription.ZBODY  FROM zhoteldescription  WHERE zhoteldescription.zlanguage=LANGUAGEDEFAULT.ZCODE  AND ZPOI.ZIDMTRIP=zhoteldescription.ZPOI)  ) AS DESCRIPTION_HOTEL ",
					"zvisit.zcomments as visit_comment ",
					" coalesce(ZDESCRIPTION_POI.ZTEXTHTML, (select ZDESCRIPTION.ZTEXTHTML  FROM ZDESCRIPTION  WHERE  ZPOI.zidmtrip>0 and ZPOI.zidmtrip=ZDESCRIPTION.ZPOI  AND ZDESCRIPTION.zlanguage=LANGUAGEDEFAULT.ZCODE limit 1  ) ) AS ZDESCRIPTION_POI_ZTEXTHTML ",
					" coalesce(ZDESCRIPTION_POISHARE.ZTEXTHTML, (select ZDESCRIPTION.ZTEXTHTML  FROM ZDESCRIPTION  WHERE ZPOI.zidshare>0 and ZPOI.zidshare=ZDESCRIPTION.ZPOIIDSHARE  AND ZDESCRIPTION.zlanguage=LANGUAGEDEFAULT.ZCODE limit 1  ) ) AS ZDESCRIPTION_POISHARE_ZTEXTHTML ",
					" coalesce(ZDESCRIPTION_POILOCAL.ZTEXTHTML, (select ZDESCRIPTION.ZTEXTHTML  FROM ZDESCRIPTION  WHERE  ifnull(ZPOI.zidlocal,'')!='' and ZPOI.zidlocal=ZDESCRIPTION.ZPOIIDLOCAL  AND ZDESCRIPTION.zlanguage=LANGUAGEDEFAULT.ZCODE limit 1  ) ) AS ZDESCRIPTION_POILOCAL_ZTEXTHTML ",
					" GROUP_CONCAT( case when ifnull(ZPOI.ZHOUSENO,'')!='' and trim(ZPOI.ZHOUSENO) != 'null' then ZPOI.ZHOUSENO else '' end  ||' '|| case when ifnull(ZPOI.ZSTREET,'')!='' and trim(ZPOI.ZSTREET) != 'null' then ZPOI.ZSTREET else '' end,'' )  AS ZA_ZADDRESS_PATERN"};
			// GROUP_CONCAT turns this into an aggregate query, so exactly one row comes back even
			// when no POI has this key. The row's columns are then null, including _id, which
			// reads as 0.
			cursor = dao.queryGrouped("ZPOI", joins, queryColumns , "ZPOI.z_pk="+poiId+" LIMIT 1 ", new String[0], null);
			if(cursor != null && cursor.moveToFirst()){
				poi = new Poi(cursor.getInt(cursor.getColumnIndex("_id")));
				poi.priceRange = cursor.getInt(cursor.getColumnIndex("ZA_ZPRICERANGE"));
				// the guide id and the name also under the names that the POI's readers use
				poi.poiId = poi.mtripId = cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP"));
				poi.shareId = cursor.getInt(cursor.getColumnIndex("ZA_ZIDSHARE"));
				double latitude = cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE"));
				double longitude = cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE"));
				poi.setLatitude(latitude);
				poi.setLongitude(longitude);
				poi.zip = cursor.getString(cursor.getColumnIndex("ZA_ZZIP"));
				poi.street = cursor.getString(cursor.getColumnIndex("ZA_ZSTREET"));
				poi.houseNumber = cursor.getString(cursor.getColumnIndex("ZA_ZHOUSE_NUMBER"));
				poi.phone = cursor.getString(cursor.getColumnIndex("ZA_ZPHONE"));
				// This replaces the 1.0 default with the stored rating, which is 0 when the column
				// is null.
				poi.rating2 = cursor.getFloat(cursor.getColumnIndex("ZA_ZRATING"));
				poi.name = poi.label = cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));
				poi.picture = cursor.getString(cursor.getColumnIndex("ZA_ZPICTURE"));
				poi.isPrivate = cursor.getInt(cursor.getColumnIndex("ZA_ZISPRIVATE"))==1;
				poi.favorite = cursor.getInt(cursor.getColumnIndex("ZA_ZFAVORITE"))==1;
				poi.fax = cursor.getString(cursor.getColumnIndex("ZA_ZFAX"));
				poi.categoryId = cursor.getInt(cursor.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP"));
				poi.subjectId = cursor.getInt(cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
				poi.mainColor = AppUtils.parseColor(cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR")));
				poi.symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
				// A missing subject configuration row yields null, which reads as 0, so the rating
				// is hidden unless ZSHOW_RATING is exactly 1.
				poi.showRating = cursor.getInt(cursor.getColumnIndex("ZSHOW_RATING"))==1;
				poi.zip = cursor.getString(cursor.getColumnIndex("ZA_ZZIP"));
				poi.municipality = cursor.getString(cursor.getColumnIndex("ZA_ZMUNICIPALITY"));
				poi.categoryName = cursor.getString(cursor.getColumnIndex("ZCATEGORY_ZNAME"));
				poi.cityId = cursor.getInt(cursor.getColumnIndex("ZA_ZCITY"));
				poi.cityAreaId = cursor.getInt(cursor.getColumnIndex("ZA_ZCITYAREA"));
				poi.email = cursor.getString(cursor.getColumnIndex("ZA_ZEMAIL"));
				// The address is never null after loading; a missing pattern becomes empty text.
				poi.address = CommonUtils.orEmpty(cursor.getString(cursor.getColumnIndex("ZA_ZADDRESS_PATERN")));
				poi.localId = cursor.getString(cursor.getColumnIndex("ZA_ZIDLOCAL"));
				poi.usedInTrip = cursor.getInt(cursor.getColumnIndex("ZA_ZUSEDINTRIP"))==1;
				poi.homepage = cursor.getString(cursor.getColumnIndex("ZA_ZHOMEPAGE"));
				poi.numberOfVotes = cursor.getInt(cursor.getColumnIndex("ZA_ZNUMBEROFVOTES"));
				poi.numberOfRooms = cursor.getInt(cursor.getColumnIndex("ZA_ZNUMBEROFROOMS"));
				poi.bookingId = cursor.getInt(cursor.getColumnIndex("ZA_ZBOOKINGID"));
				poi.yelpUrl = cursor.getString(cursor.getColumnIndex("ZA_HAS_YELP"));
				// The description is read from this same cursor, so the description columns above
				// must stay in the query.
				poi.loadDescription(cursor);
			}
		} catch (final Throwable x) {
			AppUtils.logThrowable(x, false);
			// Any read failure discards the partly filled object, so callers get either a complete
			// POI or null.
			poi = null;
		} finally {
			// The cursor is closed on every path, including when the query itself throws.
			AppUtils.closeCursor(cursor);
		}		
		return poi;
	}

	
	/**
	 * Looks up by zidmtrip and returns the name in the resolved language, or null when there is no
	 * row or the query throws.
	 */
	public static String getNameById(int pZid, BaseDao context) {
		Cursor c = null;
		try {
			c = context.rawQuery(" SELECT "+PoiQueryColumns.poiNameColumn()
					+" FROM ZPOI  left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
					+SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")
					+" WHERE "
					+" ZPOI.zidmtrip= "+pZid ,(String[])null);
			if (c!= null && c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(c);
		}
		return null;		
	}

	
	/**
	 * Looks up by z_pk despite the parameter name. Returns null for a negative id, a missing row
	 * or any exception.
	 */
	public static Poi loadById(int zIdMtrip, TripDao context) {
		if (zIdMtrip<0) {
			return null;
		}
		
		Cursor c = null;
		try {
			c = context.queryGrouped("ZPOI",
					
					" left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
							+ SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP")
							+ " left join zsubject on ZPOI.zsubject=zsubject.zidmtrip  left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY ", // << join

					
					new String[] {
						"ZPOI.z_pk", // 0
						"ZPOI.zlatitude", // 1
						"ZPOI.zlongitude", // 2

						"zsubject.zidmtrip AS ZSUBJECT_ZIDMTRIP", // 3
						PoiQueryColumns.poiNameColumn(), // 4
						"ZPOI.zrating", // 5

						
						"ZPOI.zname", // 6

						"ZCATEGORY.ZIDMTRIP", 		// 7

						"ZPOI.ZSUBJECT AS ZA_ZSUBJECT", 	// 8
						"ZSubject.ZCOLOR", 			// 9
						"zsubject.ZSYMBOL", 		// 10
					},  
					
					
					" ZPOI.z_pk=" + zIdMtrip + " LIMIT 1", // WHERE
					new String[] { },
					null
			);
			
			
			if (c != null && c.moveToFirst()) {
				Poi model = new Poi(c.getInt(0));
				model.setLatitude(c.getDouble(1));
				model.setLongitude(c.getDouble(2));
				
				
				model.name = c.getString(4);
				model.rating2 = c.getFloat(5);

				final int categoryId;
				categoryId=  c.getInt(7);
				
				
				model.subjectId = resolveSubjectId(c, categoryId, context);
				model.mainColor = AppUtils.parseColor(c.getString(9));
				model.symbol = c.getString(10);
				return model;
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(c);
		}
		return null;
	}


	/**
	 * The cursor must already be on a row that has the ZSUBJECT_ZIDMTRIP and ZA_ZSUBJECT columns.
	 * Returns -1 if any lookup throws.
	 */
	public static int resolveSubjectId(Cursor cursor, int categoryId, TripDao dao) {
		int subjectId=-1;
		final EmptyHolder emptyHolder= new EmptyHolder();
		
		try {
			subjectId = cursor.getInt(cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
			// A subject joined directly on the POI wins and skips the category lookup.
			if (subjectId >0) {
				return subjectId;				
			}

			// Mira si el poi está incluido en una categoría
			

			subjectId = dao.findPkByMtripId(CategoryQueries.getSubjectId(String.valueOf(categoryId), dao),"zsubject");
			if (subjectId>0) {
				subjectId =cursor.getInt(cursor.getColumnIndex("ZA_ZSUBJECT"));
			} 
			if (subjectId >0) {
				subjectId = 900000;
			}
			
			
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return -1;
		}

		return subjectId;
	}


	/**
	 * Loads only the id and coordinates. Other fields keep their defaults, so rating2 stays 1.
	 */
	public static Poi loadBasicById(int poiId, TripDao context) {
		if (poiId<0) {
			return null;
		}
		
		Cursor c = null;
		try {
			c = context.queryGrouped("ZPOI",
							null,
					
					new String[] {
						"ZPOI.z_pk", // 0
						"ZPOI.zlatitude", // 1
						"ZPOI.zlongitude", // 2
					},  
					
					
					" ZPOI.z_pk=" + poiId + " LIMIT 1", // WHERE
					new String[] { },
					null
			);

			if (c != null && c.moveToFirst()) {
				Poi model = new Poi(c.getInt(0));
				model.setLatitude(c.getDouble(1));
				model.setLongitude(c.getDouble(2));
				
				return model;
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(c);
		}
		return null;
	}

	
	

	/**
	 * Sets ZUSEDINTRIP to 1 if any visit refers to the POI, else 0. The manually-deleted flag is
	 * only ever set here, never cleared. Returns true only if a row was updated.
	 */
	public static boolean setUsedInTrip(int pZid, boolean pIsManuallyDeletedFromTrip, BaseDao context) {
		Cursor cursor = null;
		try {
			ContentValues values = new ContentValues();
			
			// A visit is matched to the POI by the first id it carries: ZPOI if positive, else the
			// share id, else the local id. The POI here is looked up by z_pk.
			String w= " case WHEN ZVISIT.ZPOI>0 "
					+" then (select zidmtrip from zpoi where z_pk= "+pZid+") = ZVISIT.ZPOI "
					+" ELSE "
					+" case WHEN ZVISIT.zpoiidshare>0 "
					+" then (select zidshare from zpoi where z_pk= "+pZid+") = ZVISIT.zpoiidshare "
					+" ELSE"
					+" (select zidlocal from zpoi where z_pk= "+pZid+") = ZVISIT.zpoiidlocal "
					+" END "
					+" END ";
								
			cursor = context.rawQuery(" SELECT CASE WHEN count(z_pk)>0 THEN 1 ELSE 0 END FROM zvisit WHERE "+w+" LIMIT 1 ", (String[])null);

			if (cursor!=null && cursor.moveToFirst()) {
				values.put("ZUSEDINTRIP", cursor.getInt(0));		// <<
				if (pIsManuallyDeletedFromTrip) {
					values.put("ZMANUALLYDELETEDFROMTRIP", "1");	// <<
				}
				
				return context.update("ZPOI", "z_pk="+pZid, values)>0;
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(cursor);
		}
		return false;
	}

	
	
	// Recalcula ZUSEDINTRIP de un POI identificado por su zidmtrip
	public static boolean markUsedInTrip(int poiId, BaseDao context) {
		Cursor cursor = null;
		try {
			ContentValues values = new ContentValues();
			
			// Same matching as setUsedInTrip, but here poiId is a zidmtrip, so it is compared to
			// ZVISIT.ZPOI directly.
			String w= " case WHEN ZVISIT.ZPOI>0 "
					+" then   "+poiId+"  = ZVISIT.ZPOI "
					+" ELSE "
					+" case WHEN ZVISIT.zpoiidshare>0 "
					+" then (select zidshare from zpoi where zidmtrip= "+poiId+") = ZVISIT.zpoiidshare "
					+" ELSE"
					+" (select zidlocal from zpoi where zidmtrip= "+poiId+") = ZVISIT.zpoiidlocal "
					+" END "
					+" END ";
								
			cursor = context.rawQuery(" SELECT CASE WHEN count(z_pk)>0 THEN 1 ELSE 0 END FROM zvisit "
					+" WHERE "
					+w
					+" LIMIT 1 ", (String[])null);
			if (cursor!=null && cursor.moveToFirst()) {
				values.put("ZUSEDINTRIP", cursor.getInt(0));		// <<
				// The update is keyed by zidmtrip, not z_pk.
				return context.update("ZPOI", "zidmtrip="+poiId, values)>0;
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(cursor);
		}
		return false;
	}


	/**
	 * Adds an accommodation visit for the POI on each day of the span in the current trip. Returns
	 * false for a non-positive day, a negative id, a span longer than the trip or any exception.
	 * The trip cache is cleared on every exit.
	 */
	public static boolean validatePeriod(int pZid, int dayFrom, int dayTo, TripDao context) {
		if (dayTo<=0 || dayFrom<=0 || pZid<0) {
			Trip.clearCache();
			return false;
		}
		
		
		
		// Si el rango abarca más de un día, el último día no se incluye
		if ((dayTo-dayFrom)>1) {
			dayTo-=1;
		}
		
		boolean result = false;

		try {
			Trip trip= Trip.getCurrent(context);
			final int tripId = trip.rowId;
			final int accommodationPeriodTypeId = PeriodTypeQueries.getAccommodationPeriodTypeId((BaseDao) context);

			// The span is checked after the last day is dropped, so with a 4-day trip dayFrom=1,
			// dayTo=6 becomes 1 to 5, and the difference of 4 still passes.
			if (dayTo-dayFrom>trip.computeDayCount()) {
				return false;
			}
			
			result = true;
			// A single day goes through the same two steps as the loop, just without iterating.
			if (dayFrom==dayTo) {

				hasVisit(dayFrom,accommodationPeriodTypeId,tripId,context);
				result = result && Visit.appendVisit(pZid, dayFrom, accommodationPeriodTypeId, tripId, null, context);	
				return result;
			}
			
			// i runs zero-based, and days are passed one-based as i+1. With &=, one failed day
			// makes the result false, but the remaining days are still processed.
			for (int i=dayFrom-1; i<=dayTo-1; i++) {
				hasVisit(i+1,accommodationPeriodTypeId,tripId,context);
				result &= Visit.appendVisit(pZid, i+1, accommodationPeriodTypeId, tripId, null, context);				
			}			
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
			result=false;
		} finally {
			Trip.clearCache();
		}

		return result;
	}


	private static boolean hasVisit(int day, int accommodationPeriodTypeId, int zId, BaseDao context) {
		boolean dayExists=false;
		
		try {
			dayExists=context.executeWithArgs("zvisit",
					" zperiodType="+accommodationPeriodTypeId
					+" AND zdaynumber="+day
					+" AND ztrip="+zId
					+" AND " + Visit.buildCreatorFilter(AppPreferences.getUserIdShare(context.appContext)),
					(String[])null);
			// Runs after every day's query, whatever its outcome.
			Trip.touchMainTrips(context);
			
		} catch (Throwable e){
			AppUtils.logThrowable(e, false);
		}
		return dayExists;
	}


	/**
	 * Adds an accommodation visit for the POI on every day of the current trip, from day 1 up to
	 * the day count, passing the callback to each append.
	 */
	public static boolean checkDays(int pZid, ActivityCallback callback, TripDao context) {
		
		boolean result = false;

		try {
			Trip trip= Trip.getCurrent(context);
			final int tripId = trip.rowId;
			final int accommodationPeriodTypeId = PeriodTypeQueries.getAccommodationPeriodTypeId((BaseDao) context);
			
			double tripDays=trip.computeDayCount();
			
			result = true;
			// tripDays is a double, so a fractional count rounds the loop up: 3.5 gives days 1 to
			// 4.
			for (int i=0; i<tripDays; i++) {
				hasVisit(i+1,accommodationPeriodTypeId,tripId,context);
				result &= Visit.appendVisit(pZid, i+1, accommodationPeriodTypeId, tripId, callback, context);				
			}			
			
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
			result=false;
		} finally {
			Trip.clearCache();
		}
		
		return result;
	}


	/**
	 * Only tests whether at least one match exists, hence LIMIT 1 and the row count. Matches
	 * active, non-hidden favourites of the selected guide that were not manually removed from the
	 * trip. Errors report false.
	 */
	public static boolean hasFavoriteSpots(BaseDao context) {
		Cursor c = null;
		boolean r = false;
		try {
			c =  context.rawQuery(
					" SELECT "
					
					+"ZPOI.Z_PK AS _id" // _id
					+",ZPOI.ZFAVORITE AS ZA_ZFAVORITE" // 1
					+",ZPOI.ZUSEDINTRIP AS ZA_ZUSEDINTRIP" // 2
					+",ZPOI.ZLATITUDE AS ZA_ZLATITUDE" // 3
					+",ZPOI.ZLONGITUDE AS ZA_ZLONGITUDE" // 4
					+",ZPOI.ZRATING AS ZA_ZRATING" // 5
					+",ZPOI.ZDURATION AS ZA_ZDURATION" // 6

					+", CASE WHEN ZCATEGORY.zname like 'not classified' THEN '' ELSE ( "
					+PoiQueryColumns.coalesceColumn("CATEGORYTRANSLATION.ZNAME","ZCATEGORY.zname")
					+" ) END AS ZCATEGORY_ZNAME" // 7
					+",ZCATEGORY.ZIDMTRIP AS ZA_ZCATEGORY_ZIDMTRIP" // 8 

					+",ZPOI.ZNUMBEROFVOTES AS ZA_ZNUMBEROFVOTES" // 9
					
					+" FROM zsubject "
					+" left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject "
					+" left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf "
					+" left join ZCITY CITY on zguide.zidmtrip=CITY.zguide "
					+" left join zpoi on zpoi.zcity=city.zidmtrip "
					+" LEFT JOIN ZSUBJECTCONFCATEGORYITEM ON ZSUBJECTCONFCATEGORYITEM.ZSUBJECTCONF =zguide.ZSUBJECTCONF  "
					+"left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end "
					+" left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY "
					+SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY")
					+" WHERE "
					+" zguide.zisselected=1"
					+" AND ZPOI.zfavorite=1 "
					+" AND zpoi.zsubject=zsubject.zidmtrip "
					+" AND ZPOI.ZISACTIVE=1 "
					+" AND ifnull(zpoi.ZHIDDEN,0) !=1 "
					+" AND (ZPOI.zmanuallydeletedfromtrip=0 OR ZPOI.zmanuallydeletedfromtrip is Null)"
					+" AND (ZSUBJECTCONFITEM.ZIS_IN_GENIUS_FAV=1 OR ZSUBJECTCONFCATEGORYITEM.ZIS_IN_GENIUS=1 )"
					+" LIMIT 1 ",(String[])null);
			
			
			if (c!=null&& c.getCount()>0){
				r = true;
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
			r = false;
		} finally {
			AppUtils.closeCursor(c);
		}
		return r;
	}
	
	/**
	 * Maps z_pk to zidmtrip. It returns 0 both for a missing row and for an error, so callers
	 * cannot tell the two apart.
	 */
	public static int getMtripId(int poiId, BaseDao context) {
		Cursor cursor = null;
		try {
			cursor = context.query("ZPOI", new String[] {"ZPOI.zidmtrip"}, " ZPOI.z_pk=?",   new String[] { String.valueOf(poiId)});
			
			if (cursor!= null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (Throwable e) {
			AppUtils.logThrowable(e, false);
		} finally {
			AppUtils.closeCursor(cursor);		
		}
		return 0;
	}
	

	public static Poi createEmpty(TripDao context) {
		return loadAccommodation(-1, -1, true, context);
	}
	public String icon2D;
	public int currentDayPeriodCapacity;
	public int sortOrder;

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
				poi.subjectId = resolveSubjectId(cursor,
						cursor.getInt(cursor.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP")), dao);
				poi.picture = cursor.getString(cursor
						.getColumnIndex("ZA_ZPICTURE"));
				poi.symbol = cursor.getString(cursor
						.getColumnIndex("ZSYMBOL"));
				poi.label = cursor.getString(cursor
						.getColumnIndex("ZTYPE"));
				poi.municipality = cursor.getString(cursor
						.getColumnIndex("ZA_ZMUNICIPALITY"));

				poi.visitStartTime = cursor.getString(cursor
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
				+ PoiQueryColumns.coalesceColumn("POITRANSLATION.ZNAME", "ZPOI.zname") + " AS ZA_ZNAME ,"
				+ SqlJoins.pictureFilenameColumns()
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
				poi.subjectId = resolveSubjectId(cursor,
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
		poi.updateDistance(dao.appContext, index!=-1?GeoUtils.arcToMeters(cursor.getDouble(index)):-1.0, isAll);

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
						// The weekday is taken for each slot, counted from the start day.
						switch ((dayInWeek-1+i)%7+1) {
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

						switch ((dayInWeek-1+i)%7+1) {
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
    public String iphonePoiId;
    public String note;

    /**
     * Distance in meters between the two coordinates; point2 must not be null here, unlike the GeoPoint
     * overload.
     */
    public final double distanceTo(Poi point2) {
        return GeoUtils.distanceMeters(getLatitude(), getLongitude(), point2.getLatitude(), point2.getLongitude());
    }

    public final double distanceTo(GeoPoint point2) {
        // A null point yields distance 0 instead of an exception.
        if (point2 == null) {
            return 0.0;
        }
        return GeoUtils.distanceMeters(getLatitude(), getLongitude(), point2.getLatitude(), point2.getLongitude());
    }

    /**
     * Serializes the main fields to a JSON string. On any failure the error is logged and null is
     * returned, so callers must handle null.
     */
    public final String toJson() {
        JSONObject poiJson = new JSONObject();
        try {
            poiJson.put("iphone_poi_id", iphonePoiId);
            poiJson.put("subject_id", subjectId);
            poiJson.put("category_id", categoryId);
            poiJson.put("latitude", getLatitude());
            poiJson.put("longitude", getLongitude());
            poiJson.put("name", name);
            poiJson.put("description", description);
            poiJson.put("phone", phone);
            poiJson.put("zip", zip);
            poiJson.put("street", street);
            poiJson.put("email", email);
            poiJson.put("house_no", houseNumber);
            return poiJson.toString();
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        return null;
    }

    /**
     * Whether the POI is open on the given day; results are cached per date.
     */
    public final boolean isOpenOn(Date date, BaseDao dao) {
        // Cached per Date instance equality, i.e. per exact millisecond, so two timestamps on the
        // same day get separate entries. The cache is only emptied by clearOpenCache.
        if (dateFlags.containsKey(date)) {
            return dateFlags.get(date);
        }

        // No rule applies to this date. The POI counts as open only if it has no open hours stored
        // at all, so a POI with no schedule is never shown as closed.
        if (loadPeriods(dao, date, date).isEmpty()) {
            boolean open = !OperationHour.hasOpenHours(dao, poiId);
            dateFlags.put(date, open);
            return open;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        int monthIndex = calendar.get(Calendar.MONTH);

        boolean openFlag = false;
        boolean found = false;

        // Rule precedence: a whole-day closing rule (state 0 with all times zero) that matches
        // ends the scan at once as closed. A matching ON_DATE opening ends it as open. Weekly
        // openings only set openFlag and let later rules still close the day.
        for (OperationHour hour : offers) {
            if (hour.rangeType == PeriodType.ON_DATE) {
                if (hour.onDate == null) {
                    continue;
                }
                // Only day-of-month and month are compared; the year of onDate is ignored, so an
                // ON_DATE rule recurs every year.
                calendar.setTime(hour.onDate);
                int day2 = calendar.get(Calendar.DAY_OF_MONTH);
                int month2 = calendar.get(Calendar.MONTH);
                if (day == day2 && monthIndex == month2) {
                    // A state-0 rule with real times closes only part of the day, so it does not
                    // close the whole date here.
                    if (hour.state == 0) {
                        if (hour.endHour == 0 && hour.startHour == 0 && hour.endMinute == 0 && hour.startMinute == 0) {
                            dateFlags.put(date, Boolean.FALSE);
                            return false;
                        }
                    } else if (hour.state == 1) {
                        dateFlags.put(date, Boolean.TRUE);
                        return true;
                    }
                }
                // found records that some opening rule exists, matched or not. If none exists, the
                // loop falls through to "open".
                if (hour.state == 1) {
                    found = true;
                }
                continue;
            } else if (hour.rangeType == PeriodType.ALL_YEAR) {
                boolean dayMatches = false;
                switch (weekday) {
                    case Calendar.SUNDAY:
                        if (hour.sunday == 1) dayMatches = true;
                        break;
                    case Calendar.MONDAY:
                        if (hour.monday == 1) dayMatches = true;
                        break;
                    case Calendar.TUESDAY:
                        if (hour.tuesday == 1) dayMatches = true;
                        break;
                    case Calendar.WEDNESDAY:
                        if (hour.wednesday == 1) dayMatches = true;
                        break;
                    case Calendar.THURSDAY:
                        if (hour.thursday == 1) dayMatches = true;
                        break;
                    case Calendar.FRIDAY:
                        if (hour.friday == 1) dayMatches = true;
                        break;
                    case Calendar.SATURDAY:
                        if (hour.saturday == 1) dayMatches = true;
                        break;
                    // DAY_OF_WEEK is always SUNDAY..SATURDAY, so a rule never matches through this
                    // branch in practice.
                    default:
                        dayMatches = true;
                        break;
                }
                if (dayMatches) {
                    if (hour.state == 1) {
                        openFlag = true;
                    } else if (hour.state == 0) {
                        if (hour.endHour == 0 && hour.startHour == 0 && hour.endMinute == 0 && hour.startMinute == 0) {
                            dateFlags.put(date, Boolean.FALSE);
                            return false;
                        }
                    }
                }
                if (hour.state == 1) {
                    found = true;
                }
                continue;
            } else if (hour.rangeType == PeriodType.FOR_PERIOD) {
                boolean dayMatches = false;
                switch (weekday) {
                    case Calendar.SUNDAY:
                        if (hour.sunday == 1) dayMatches = true;
                        break;
                    case Calendar.MONDAY:
                        if (hour.monday == 1) dayMatches = true;
                        break;
                    case Calendar.TUESDAY:
                        if (hour.tuesday == 1) dayMatches = true;
                        break;
                    case Calendar.WEDNESDAY:
                        if (hour.wednesday == 1) dayMatches = true;
                        break;
                    case Calendar.THURSDAY:
                        if (hour.thursday == 1) dayMatches = true;
                        break;
                    case Calendar.FRIDAY:
                        if (hour.friday == 1) dayMatches = true;
                        break;
                    case Calendar.SATURDAY:
                        if (hour.saturday == 1) dayMatches = true;
                        break;
                    default:
                        dayMatches = true;
                        break;
                }

                // The range is compared by month and day only, so it repeats yearly. For example,
                // start 3 May and end 20 Sep contain 1 Jun of any year.
                boolean datePeriodContains = false;
                if (hour.startDate != null && hour.endDate != null) {
                    calendar.setTime(hour.startDate);
                    int startDay = calendar.get(Calendar.DAY_OF_MONTH);
                    int startMonth = calendar.get(Calendar.MONTH);
                    calendar.setTime(hour.endDate);
                    int endDay = calendar.get(Calendar.DAY_OF_MONTH);
                    int endMonth = calendar.get(Calendar.MONTH);
                    // When the end is not ordered before the start, the range is an ordinary
                    // in-year span, inclusive at both days.
                    if (hour.endDate.compareTo(hour.startDate) != ComparisonResult.NSOrderedAscending.value) {
                        if ((monthIndex > startMonth || (monthIndex == startMonth && day >= startDay))
                                && (monthIndex < endMonth || (monthIndex == endMonth && day <= endDay))) {
                            datePeriodContains = true;
                        }
                        if (!datePeriodContains) {
                            // Second check on full timestamps. It is strict at both ends and still
                            // sees the year, so it only adds dates the month/day test rejected.
                            datePeriodContains = date.after(hour.startDate) && date.before(hour.endDate);
                        }
                    } else if ((monthIndex > startMonth || (monthIndex == startMonth && day >= startDay))
                            || (monthIndex < endMonth || (monthIndex == endMonth && day <= endDay))) {
                        datePeriodContains = true;
                    }
                } else if (hour.startDate == null) {
                    if (hour.endDate != null) {
                        calendar.setTime(hour.endDate);
                        int endDay = calendar.get(Calendar.DAY_OF_MONTH);
                        int endMonth = calendar.get(Calendar.MONTH);
                        datePeriodContains = monthIndex < endMonth || (monthIndex == endMonth && day <= endDay);
                    } else {
                        datePeriodContains = true;
                    }
                } else {
                    calendar.setTime(hour.startDate);
                    int startDay = calendar.get(Calendar.DAY_OF_MONTH);
                    int startMonth = calendar.get(Calendar.MONTH);
                    datePeriodContains = monthIndex > startMonth || (monthIndex == startMonth && day >= startDay);
                }

                if (dayMatches && datePeriodContains) {
                    if (hour.state == 1) {
                        openFlag = true;
                    } else if (hour.state == 0) {
                        if (hour.endHour == 0 && hour.startHour == 0 && hour.endMinute == 0 && hour.startMinute == 0) {
                            dateFlags.put(date, Boolean.FALSE);
                            return false;
                        }
                    }
                }
                if (hour.state == 1) {
                    found = true;
                }
                continue;
            }
        }

        // No opening rule exists at all, so only whole-day closures could close the POI, and none
        // matched.
        if (!found) {
            dateFlags.put(date, Boolean.TRUE);
            return true;
        }

        dateFlags.put(date, openFlag);
        return openFlag;
    }

    /**
     * Whether the POI is open during the given period of the day on the given date;
     * results are cached per date and period.
     */
    public final boolean isOpenAt(Date date, BaseDao dao, OpeningPeriod period) {
        // A missing date or period is treated as open rather than failing.
        if (period == null || date == null) {
            return true;
        }
        // Key combines exact milliseconds and period id, e.g. "86400000_2"; the same day at
        // another time of day is a separate entry.
        String cacheKey = date.getTime() + "_" + period.id;
        if (slotOpenCache.containsKey(cacheKey)) {
            return slotOpenCache.get(cacheKey);
        }

        // Same fallback as isOpenOn: with no rule for this date, the POI is open only if it has no
        // open hours at all.
        if (loadPeriods(dao, date, date).isEmpty()) {
            boolean openResult = !OperationHour.hasOpenHours(dao, poiId);
            slotOpenCache.put(date.getTime() + "_" + period.id, openResult);
            return openResult;
        }
        // A whole-day closure of this date, such as an on-date closing, closes each of its periods
        // before the loop below can stop at a weekly opening that covers the period.
        if (!isOpenOn(date, dao)) {
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        int monthIndex = calendar.get(Calendar.MONTH);

        boolean openFlag = false;

        // Times are compared in minutes since midnight. Period bounds are whole hours, so
        // period.startHour 12 becomes 720. A negative startHour or endHour on a rule means that
        // side is unbounded.
        for (OperationHour hour : offers) {
            if (hour.rangeType == PeriodType.ON_DATE) {
                calendar.setTime(hour.onDate);
                int day2 = calendar.get(Calendar.DAY_OF_MONTH);
                int month2 = calendar.get(Calendar.MONTH);
                // openFlag is set by any opening rule, whether or not it matches this date. The
                // final fallback returns its negation.
                if (hour.state == 1) {
                    openFlag = true;
                }
                if (day == day2 && monthIndex == month2 && day == day2 && monthIndex == month2) {
                    // A rule with both bounds negative, or all four time fields zero, covers the
                    // whole day. It decides the result outright.
                    boolean daySlot = (hour.endHour < 0 && hour.startHour < 0)
                            || (hour.endHour == 0 && hour.startHour == 0 && hour.endMinute == 0 && hour.startMinute == 0);
                    if (daySlot) {
                        if (hour.state == 0) {
                            slotOpenCache.put(cacheKey, Boolean.FALSE);
                            return false;
                        } else if (hour.state == 1) {
                            slotOpenCache.put(cacheKey, Boolean.TRUE);
                            return true;
                        }
                    } else if (hour.endHour < 0 && hour.startHour >= 0) {
                        if (hour.state == 0 && (hour.startHour * 60 + hour.startMinute) <= period.startHour * 60) {
                            slotOpenCache.put(cacheKey, Boolean.FALSE);
                            return false;
                        } else if (hour.state == 1 && (hour.startHour * 60 + hour.startMinute) <= period.endHour * 60) {
                            slotOpenCache.put(cacheKey, Boolean.TRUE);
                            return true;
                        }
                    } else if (hour.endHour >= 0 && hour.startHour < 0) {
                        if (hour.state == 0 && (hour.endHour * 60 + hour.endMinute) >= period.endHour * 60) {
                            // This result is returned without being cached, so the next call
                            // recomputes it.
                            return false;
                        } else if (hour.state == 1 && (hour.endHour * 60 + hour.endMinute) >= period.startHour * 60) {
                            slotOpenCache.put(cacheKey, Boolean.TRUE);
                            return true;
                        }
                    } else if (hour.endHour >= 0 && hour.startHour >= 0) {
                        int fromMin = hour.startHour * 60 + hour.startMinute;
                        int toMin = hour.endHour * 60 + hour.endMinute;
                        if (hour.state == 0) {
                            if (fromMin <= period.startHour * 60 && toMin >= period.endHour * 60) {
                                // The rule is clamped to one hour either side of the period. For
                                // period 12-14 the window is 660..900 minutes.
                                int fromWindow = fromMin <= (period.startHour - 1) * 60 ? (period.startHour - 1) * 60 : fromMin;
                                int toWindow = toMin >= (period.endHour + 1) * 60 ? (period.endHour + 1) * 60 : toMin;
                                // The closure must cover at least (end - start - 1) hours of the
                                // clamped window. For period 12-14 that is 60 minutes.
                                if (toWindow - fromWindow >= (period.endHour - period.startHour - 1) * 60) {
                                    slotOpenCache.put(cacheKey, Boolean.FALSE);
                                    return false;
                                }
                            }
                        } else if (hour.state == 1) {
                            // Any overlap of at least one hour inside the clamped window opens the
                            // slot. For example, period 12-14 and rule 13:30-16:00 clamp to
                            // 810..900, which is 90 minutes, so the slot is open.
                            if (fromMin <= period.endHour * 60 && toMin >= period.startHour * 60) {
                                int fromWindow = fromMin <= (period.startHour - 1) * 60 ? (period.startHour - 1) * 60 : fromMin;
                                int toWindow = toMin >= (period.endHour + 1) * 60 ? (period.endHour + 1) * 60 : toMin;
                                if (toWindow - fromWindow >= 60) {
                                    slotOpenCache.put(cacheKey, Boolean.TRUE);
                                    return true;
                                }
                            }
                        }
                    }
                }
                continue;
            } else if (hour.rangeType == PeriodType.FOR_PERIOD) {
                // Weekly rules limited to a date range: the day flag and the month/day range must
                // both match before the times are looked at. The range check has the same wrapping
                // and open-ended rules as in isOpenOn.
                if (hour.state == 1) {
                    openFlag = true;
                }

                boolean dayMatches = false;
                switch (weekday) {
                    case Calendar.SUNDAY:
                        if (hour.sunday == 1) dayMatches = true;
                        break;
                    case Calendar.MONDAY:
                        if (hour.monday == 1) dayMatches = true;
                        break;
                    case Calendar.TUESDAY:
                        if (hour.tuesday == 1) dayMatches = true;
                        break;
                    case Calendar.WEDNESDAY:
                        if (hour.wednesday == 1) dayMatches = true;
                        break;
                    case Calendar.THURSDAY:
                        if (hour.thursday == 1) dayMatches = true;
                        break;
                    case Calendar.FRIDAY:
                        if (hour.friday == 1) dayMatches = true;
                        break;
                    case Calendar.SATURDAY:
                        if (hour.saturday == 1) dayMatches = true;
                        break;
                    default:
                        dayMatches = true;
                        break;
                }

                boolean datePeriodContains = false;
                if (hour.startDate != null && hour.endDate != null) {
                    calendar.setTime(hour.startDate);
                    int startDay = calendar.get(Calendar.DAY_OF_MONTH);
                    int startMonth = calendar.get(Calendar.MONTH);
                    calendar.setTime(hour.endDate);
                    int endDay = calendar.get(Calendar.DAY_OF_MONTH);
                    int endMonth = calendar.get(Calendar.MONTH);
                    if (hour.endDate.compareTo(hour.startDate) != ComparisonResult.NSOrderedAscending.value) {
                        if ((monthIndex > startMonth || (monthIndex == startMonth && day >= startDay))
                                && (monthIndex < endMonth || (monthIndex == endMonth && day <= endDay))) {
                            datePeriodContains = true;
                        }
                        if (!datePeriodContains) {
                            datePeriodContains = date.after(hour.startDate) && date.before(hour.endDate);
                        }
                    } else if ((monthIndex > startMonth || (monthIndex == startMonth && day >= startDay))
                            || (monthIndex < endMonth || (monthIndex == endMonth && day <= endDay))) {
                        datePeriodContains = true;
                    }
                } else if (hour.startDate == null) {
                    if (hour.endDate != null) {
                        calendar.setTime(hour.endDate);
                        int endDay = calendar.get(Calendar.DAY_OF_MONTH);
                        int endMonth = calendar.get(Calendar.MONTH);
                        datePeriodContains = monthIndex < endMonth || (monthIndex == endMonth && day <= endDay);
                    } else {
                        datePeriodContains = true;
                    }
                } else {
                    calendar.setTime(hour.startDate);
                    int startDay = calendar.get(Calendar.DAY_OF_MONTH);
                    int startMonth = calendar.get(Calendar.MONTH);
                    datePeriodContains = monthIndex > startMonth || (monthIndex == startMonth && day >= startDay);
                }

                if (dayMatches && datePeriodContains) {
                    boolean daySlot = (hour.endHour < 0 && hour.startHour < 0)
                            || (hour.endHour == 0 && hour.startHour == 0 && hour.endMinute == 0 && hour.startMinute == 0);
                    if (daySlot) {
                        if (hour.state == 0) {
                            slotOpenCache.put(cacheKey, Boolean.FALSE);
                            return false;
                        } else if (hour.state == 1) {
                            slotOpenCache.put(cacheKey, Boolean.TRUE);
                            return true;
                        }
                    } else if (hour.endHour < 0 && hour.startHour >= 0) {
                        if (hour.state == 0 && (hour.startHour * 60 + hour.startMinute) <= period.startHour * 60) {
                            slotOpenCache.put(cacheKey, Boolean.FALSE);
                            return false;
                        } else if (hour.state == 1 && (hour.startHour * 60 + hour.startMinute) <= period.endHour * 60) {
                            slotOpenCache.put(cacheKey, Boolean.TRUE);
                            return true;
                        }
                    } else if (hour.endHour >= 0 && hour.startHour < 0) {
                        if (hour.state == 0 && (hour.endHour * 60 + hour.endMinute) >= period.endHour * 60) {
                            slotOpenCache.put(cacheKey, Boolean.FALSE);
                            return false;
                        } else if (hour.state == 1 && (hour.endHour * 60 + hour.endMinute) >= period.startHour * 60) {
                            slotOpenCache.put(cacheKey, Boolean.TRUE);
                            return true;
                        }
                    } else if (hour.endHour >= 0 && hour.startHour >= 0) {
                        int fromMin = hour.startHour * 60 + hour.startMinute;
                        int toMin = hour.endHour * 60 + hour.endMinute;
                        if (hour.state == 0) {
                            // Unlike the other branches, the closure's end is compared with a
                            // fixed 12:00 (720 minutes), not with the period end.
                            if (fromMin <= period.startHour * 60 && toMin >= 12 * 60) {
                                int fromWindow = fromMin <= (period.startHour - 1) * 60 ? (period.startHour - 1) * 60 : fromMin;
                                int toWindow = toMin >= (period.endHour + 1) * 60 ? (period.endHour + 1) * 60 : toMin;
                                // Here the closure must cover (end - start + 1) hours of the
                                // clamped window. For period 12-14 that is 180 minutes, so it has
                                // to run from 11:00 to 15:00 or beyond.
                                if (toWindow - fromWindow >= (period.endHour - period.startHour + 1) * 60) {
                                    slotOpenCache.put(cacheKey, Boolean.FALSE);
                                    return false;
                                }
                            }
                        } else if (hour.state == 1) {
                            if (fromMin <= period.endHour * 60 && toMin >= period.startHour * 60) {
                                int fromWindow = fromMin <= (period.startHour - 1) * 60 ? (period.startHour - 1) * 60 : fromMin;
                                int toWindow = toMin >= (period.endHour + 1) * 60 ? (period.endHour + 1) * 60 : toMin;
                                if (toWindow - fromWindow >= 60) {
                                    slotOpenCache.put(cacheKey, Boolean.TRUE);
                                    return true;
                                }
                            }
                        }
                    }
                }
                continue;
            } else if (hour.rangeType == PeriodType.ALL_YEAR) {
                boolean dayMatches = false;
                switch (weekday) {
                    case Calendar.SUNDAY:
                        if (hour.sunday == 1) dayMatches = true;
                        break;
                    case Calendar.MONDAY:
                        if (hour.monday == 1) dayMatches = true;
                        break;
                    case Calendar.TUESDAY:
                        if (hour.tuesday == 1) dayMatches = true;
                        break;
                    case Calendar.WEDNESDAY:
                        if (hour.wednesday == 1) dayMatches = true;
                        break;
                    case Calendar.THURSDAY:
                        if (hour.thursday == 1) dayMatches = true;
                        break;
                    case Calendar.FRIDAY:
                        if (hour.friday == 1) dayMatches = true;
                        break;
                    case Calendar.SATURDAY:
                        if (hour.saturday == 1) dayMatches = true;
                        break;
                    default:
                        dayMatches = true;
                        break;
                }
                // As in the other branches, any ALL_YEAR opening rule sets openFlag even when its
                // weekday does not match.
                if (hour.state == 1) {
                    openFlag = true;
                }
                if (dayMatches) {
                    boolean daySlot = (hour.endHour < 0 && hour.startHour < 0)
                            || (hour.endHour == 0 && hour.startHour == 0 && hour.endMinute == 0 && hour.startMinute == 0);
                    if (daySlot) {
                        if (hour.state == 0) {
                            // This result is returned without being cached, so the next call
                            // recomputes it.
                            return false;
                        } else if (hour.state == 1) {
                            slotOpenCache.put(cacheKey, Boolean.TRUE);
                            return true;
                        }
                    } else if (hour.endHour < 0 && hour.startHour >= 0) {
                        if (hour.state == 0 && (hour.startHour * 60 + hour.startMinute) <= period.startHour * 60) {
                            slotOpenCache.put(cacheKey, Boolean.FALSE);
                            return false;
                        } else if (hour.state == 1 && (hour.startHour * 60 + hour.startMinute) <= period.endHour * 60) {
                            slotOpenCache.put(cacheKey, Boolean.TRUE);
                            return true;
                        }
                    } else if (hour.endHour >= 0 && hour.startHour < 0) {
                        if (hour.state == 0 && (hour.endHour * 60 + hour.endMinute) >= period.endHour * 60) {
                            slotOpenCache.put(cacheKey, Boolean.FALSE);
                            return false;
                        } else if (hour.state == 1 && (hour.endHour * 60 + hour.endMinute) >= period.startHour * 60) {
                            slotOpenCache.put(cacheKey, Boolean.TRUE);
                            return true;
                        }
                    } else if (hour.endHour >= 0 && hour.startHour >= 0) {
                        int fromMin = hour.startHour * 60 + hour.startMinute;
                        int toMin = hour.endHour * 60 + hour.endMinute;
                        if (hour.state == 0) {
                            if (fromMin <= period.startHour * 60 && toMin >= period.endHour * 60) {
                                int fromWindow = fromMin <= (period.startHour - 1) * 60 ? (period.startHour - 1) * 60 : fromMin;
                                int toWindow = toMin >= (period.endHour + 1) * 60 ? (period.endHour + 1) * 60 : toMin;
                                if (toWindow - fromWindow >= (period.endHour - period.startHour + 1) * 60) {
                                    slotOpenCache.put(cacheKey, Boolean.FALSE);
                                    return false;
                                }
                            }
                        } else if (hour.state == 1) {
                            // The opening here must last until at least the period end, not merely
                            // reach the period start.
                            if (fromMin <= period.endHour * 60 && toMin >= period.endHour * 60) {
                                int fromWindow = fromMin <= (period.startHour - 1) * 60 ? (period.startHour - 1) * 60 : fromMin;
                                int toWindow = toMin >= (period.endHour + 1) * 60 ? (period.endHour + 1) * 60 : toMin;
                                if (toWindow - fromWindow >= 60) {
                                    slotOpenCache.put(cacheKey, Boolean.TRUE);
                                    return true;
                                }
                            } else if (fromMin > toMin && fromMin <= (period.startHour - 1) * 60) {
                                // opening range wraps past midnight
                                slotOpenCache.put(cacheKey, Boolean.TRUE);
                                return true;
                            }
                        }
                    }
                }
            }
        }

        // When no rule decided the slot, the POI is open only if it has no opening rules at all.
        // If it has any, an unmatched slot is closed.
        boolean notOpen = !openFlag;
        slotOpenCache.put(cacheKey, notOpen);
        return notOpen;
    }

    @Override
    public boolean equals(Object obj) {
        // Two POIs are equal if any one positive id (db, poi or share) matches, or if the localId
        // matches ignoring case. Zero or negative ids and blank localIds never count.
        if (obj instanceof Poi) {
            Poi other = (Poi) obj;
            if ((dbId > 0 && dbId == other.dbId)
                    || (poiId > 0 && poiId == other.poiId)
                    || (shareId > 0 && shareId == other.shareId)
                    || (!CommonUtils.isBlank(localId) && localId.equalsIgnoreCase(other.localId))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Only the per-date cache is emptied; entries in slotOpenCache stay until the object is
     * discarded.
     */
    public final void clearOpenCache() {
        dateFlags.clear();
    }

    /**
     * Address line plus area and municipality, joined with an HTML line break when an area is
     * present. The result is built once and reused on later calls.
     */
    public final String getSubtitle() {
        try {
            if (cachedDescription != null) {
                return cachedDescription;
            }
            // Blank area or municipality parts are left out together with their separators. If all
            // are blank, null is returned and rebuilt on the next call.
            boolean hasArea = !CommonUtils.isBlank(cityAreaName);
            boolean hasMunicipality = !CommonUtils.isBlank(municipality);
            String address = CommonUtils.isBlank(this.address) ? "" : CommonUtils.orEmpty(this.address);
            if (!CommonUtils.isBlank(address)) {
                if (hasArea && hasMunicipality) {
                    cachedDescription = address + "<br>" + cityAreaName + " - " + municipality;
                } else if (hasArea) {
                    cachedDescription = address + "<br>" + cityAreaName;
                } else if (hasMunicipality) {
                    cachedDescription = address + ", " + municipality;
                } else {
                    cachedDescription = address;
                }
            } else if (hasArea && hasMunicipality) {
                cachedDescription = cityAreaName + " - " + municipality;
            } else if (hasArea) {
                cachedDescription = cityAreaName;
            } else if (hasMunicipality) {
                cachedDescription = municipality;
            }
        } catch (Exception e) {
            // A failure caches an empty subtitle, so it is not retried.
            cachedDescription = "";
            AppUtils.logThrowable(e, false);
        }
        return cachedDescription;
    }
    public int level;

    // Builds (and caches) the list of costs, one "label: price" line each
    public final String getCostsText(BaseDao dao, Context context) {
        if (dao != null && context != null) {
            try {
                // Once built, the text is returned without reloading costs; clearCache() resets
                // it.
                if (cachedSummary != null) {
                    return cachedSummary;
                }
                // Throws if costs is null (as after clearCache()); the catch then caches "" for
                // this instance.
                if (costs.isEmpty()) {
                    costs = PriceCategory.loadPriceCategories(dao, poiId);
                }
                Currency currency = Currency.findByContextId(dao);
                for (PriceCategory cost : costs) {
                    // Stays null when there are no costs, so an empty list returns null rather
                    // than "".
                    if (cachedSummary == null) {
                        cachedSummary = "";
                    }
                    // A negative price marks a label-only line, appended with no price and no
                    // "<br>", so it runs into the next entry.
                    if (cost.getPrice() < 0.0) {
                        cachedSummary = cachedSummary + cost.getName();
                        continue;
                    }
                    // A zero price shows a localized word in the main color instead of a formatted
                    // amount.
                    if (cost.getPrice() == 0.0) {
                        cachedSummary = cachedSummary + cost.getName();
                        cachedSummary = cachedSummary + ": " + OpeningHoursFormatter.wrapWithMainColor(context.getString(R.string.Free), context);
                        cachedSummary = cachedSummary + "<br>";
                        continue;
                    }
                    cachedSummary = cachedSummary + cost.getName();
                    cachedSummary = cachedSummary + ": " + TravelGuideUtils.formatAmountWithConversion(cost.getPrice(), currency, context, dao);
                    cachedSummary = cachedSummary + "<br>";
                }
            } catch (Exception e) {
                // Failure caches "", so the error is not retried on the next call.
                cachedSummary = "";
                AppUtils.logThrowable(e, false);
            }
            return cachedSummary;
        }
        return cachedSummary;
    }

    public final CharSequence getPriceText(final BaseDao dao) {
        return TravelGuideUtils.formatMoneyWithConversion(PriceCategory.getMaxPrice(dao, poiId), dao);
    }


    public final Spanned getHtmlDescription(BaseDao dao) {
        try {
            StringBuilder strBuilder = new StringBuilder();
            String offerText = getOfferText(dao, dao.appContext);

            if (offerText != null && offerText.length() > 0) {
                strBuilder.append(offerText);
                // A blank offer text becomes "", which fromHtml renders as empty.
                String htmlText = CommonUtils.isBlank(strBuilder.toString()) ? "" : strBuilder.toString();
                if (strBuilder.toString().endsWith("<br>")) {
                    try {
                        // Only the last "<br>" is cut, so the description does not end with a
                        // blank line.
                        htmlText = htmlText.substring(0, htmlText.lastIndexOf("<br>"));
                    } catch (Exception e) {
                        AppUtils.logThrowable(e, false);
                    }
                }

                return AppUtils.fromHtml(htmlText);
            }
        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        }

        // Null is returned both for empty offers and on error.
        return null;
    }

    public final String getOfferText(BaseDao dao, Context context) {
        // Periods are loaded before the null checks below, so this call runs even when dao or
        // context is null.
        loadPeriods(dao, null, null);
        try {
            if (dao == null || context == null || offers == null || offers.isEmpty()) {
                return "";
            }
            // The cache is only consulted after the empty check, so an empty offers list always
            // yields "" and never caches it.
            if (cachedOffers != null) {
                return cachedOffers;
            }

            StringBuilder strBuilder = new StringBuilder();
            Collections.sort(offers);
            DateFormat dateFormatShort = AppUtils.getDayMonthFormat(dao.appContext);
            String lang = AppPreferences.getCurrentLocale(context).getLanguage();
            String allYearOffers = "";
            String openingHoursDateOffers = "";
            String datedHoursOffers = "";

            // Open periods, non-dated periods and free text go straight into the builder in sorted
            // order; all-year, closed-date and dated-hours entries are collected separately and
            // appended after them.
            for (int i = 0; offers != null && i < offers.size(); i++) {
                OperationHour offer = offers.get(i);
                if (offer.isOpen()) {
                    if ("coupon".equalsIgnoreCase(Poi.this.category)) {
                        strBuilder.append(OpeningHoursFormatter.formatValidPeriod(context, offer, lang));
                    } else {
                        strBuilder.append(OpeningHoursFormatter.formatOpeningHours(context, offer, lang)).append("<br>");
                    }
                } else {
                    if (!offer.isFreeText()) {
                        if (offer.rangeType == PeriodType.FOR_PERIOD) {
                            strBuilder.append(OpeningHoursFormatter.formatOpeningHours(context, offer, lang));
                            strBuilder.append("<br>");
                        } else if (offer.rangeType == PeriodType.ON_DATE) {
                            final Calendar start = Calendar.getInstance();
                            start.setTime(offer.onDate);
                            String hourText = OpeningHoursFormatter.formatHours(dao.appContext, offer);
                            // A dated entry with no hours is treated as a closed day and grouped
                            // with the other closed dates.
                            if (CommonUtils.isBlank(hourText)) {
                                openingHoursDateOffers += dateFormatShort.format(offer.onDate);
                                openingHoursDateOffers += ", ";
                            } else {
                                datedHoursOffers += OpeningHoursFormatter.formatOpeningHours(context, offer, lang);
                                datedHoursOffers += ", ";
                            }
                        } else if (offer.rangeType == PeriodType.ALL_YEAR) {
                            allYearOffers += OpeningHoursFormatter.formatOpeningHours(context, offer, lang);
                        }
                    } else {
                        if (!CommonUtils.isBlank(offer.freeText)) {
                            strBuilder.append(offer.freeText);
                            strBuilder.append("<br>");
                        }
                    }
                }
            }

            String wholeStrBuilder = strBuilder.toString();
            final int lastBrPos = wholeStrBuilder.lastIndexOf("<br>");
            if (lastBrPos != -1) {
                // This test is true only when the string ends in '>' at the very position of
                // "<br>", which a four-character tag never does, so a trailing "<br>" is kept here
                // and later sections start on a new line.
                if (lastBrPos == wholeStrBuilder.length() - 1) {
                    strBuilder = new StringBuilder(strBuilder.substring(0, lastBrPos));
                }
            }

            if (allYearOffers.length() > 0) {
                if (strBuilder.length() > 0) {
                    strBuilder.append(allYearOffers);
                    strBuilder.append("<br>");
                } else {
                    strBuilder.append(allYearOffers);
                    strBuilder.append("<br>");
                }
            }

            // Drops the trailing ", " left by the loop, so the closed dates read "d1, d2: closed".
            openingHoursDateOffers = openingHoursDateOffers.length() > 2 ? openingHoursDateOffers.substring(0, openingHoursDateOffers.length() - 2) : openingHoursDateOffers;
            if (openingHoursDateOffers.length() > 0) {
                strBuilder.append(openingHoursDateOffers);
                strBuilder.append(": ");
                strBuilder.append(OpeningHoursFormatter.wrapWithMainColor(dao.appContext.getString(R.string.closed), dao.appContext));
            }

            // Drops the trailing ", " that every dated entry appends; strings of two characters or
            // fewer are left as they are.
            datedHoursOffers = datedHoursOffers.length() > 2 ? datedHoursOffers.substring(0, datedHoursOffers.length() - 2) : datedHoursOffers;
            if (datedHoursOffers.length() > 0) {
                strBuilder.append(datedHoursOffers);
            }
            // The result is cached even when empty; clearCache() is the only way to force a
            // rebuild.
            cachedOffers = strBuilder.toString();
        } catch (Exception e) {
            // On any failure an empty string is cached, so later calls return "" without retrying
            // until clearCache().
            cachedOffers = "";
            AppUtils.logThrowable(e, false);
        }

        return cachedOffers;
    }


    public final String getFacilitiesHtml(final TripDao dao) {
        if (dao == null) {
            return "";
        }

        // Throws if facilities is null (as after clearCache()), since it is dereferenced before
        // the null check below.
        if (facilities.isEmpty()) {
            this.facilities = dao.getHotelFacilities(poiId);
        }

        if (facilities == null || facilities.isEmpty()) {
            return "";
        }

        StringBuilder strBuilder = new StringBuilder();

        int i = 0;
        for (Map.Entry<String, ArrayList<String>> entry : facilities.entrySet()) {
            StringBuilder strBuilderFacilities = new StringBuilder();
            for (String serviceText : entry.getValue()) {
                if (!CommonUtils.isBlank(serviceText)) {
                    strBuilderFacilities.append(serviceText).append(", ");
                }
            }
            String serviceTexts = strBuilderFacilities.toString();
            // Each group starts on a new line, with an extra blank line between groups: a bold,
            // tertiary-colored heading, then its services.
            strBuilder.append(i > 0 ? "<br>" : "").append("<br>").append(WebHtmlHelper.bold(WebHtmlHelper.colorize(entry.getKey(), AppUtils.toHexColor(AppUtils.getColorValue(dao.appContext, R.color.black_tertiary)))))
                    .append("<br>")
                    .append(serviceTexts.substring(0, serviceTexts.length() - 2));
            i++;
        }

        return strBuilder.toString();
    }

    /**
     * Nulls the collections, so getCostsText and getFacilitiesHtml dereference null on their next
     * call.
     */
    public final void clearCache() {
        if (offers != null) {
            offers.clear();
            offers = null;
        }
        if (costs != null) {
            costs.clear();
        }
        costs = null;
        if (offers != null) {
            offers.clear();
        }
        offers = null;
        if (facilities != null) {
            facilities.clear();
        }
        facilities = null;
        description = null;
        cachedDescription = null;
        extraInfo = null;
        cachedSummary = null;
        cachedOffers = null;
    }

    public final String getPhoneUri() {
        return "tel:" + this.phone;
    }


    public final boolean isCompatible(final int accountId) {
        // A non-positive creator or account id means no owner restriction; otherwise the ids must
        // match.
        return this.creatorId <= 0 || accountId <= 0 || this.creatorId == accountId;
    }

    /**
     * The column order here must match the order the DAO expects. Booleans are stored as 0/1 ints,
     * except bookable, which is passed as a Boolean.
     */
    public final Object[] toValues() {
        return new Object[]{
                this.dbId,
                this.name,
                this.rating2,
                this.picture,
                this.priceRange,
                this.categoryName,
                this.city,
                this.usedInTrip ? 1 : 0,
                this.subjectId,
                this.poiId,
                this.favorite ? 1 : 0,
                this.visited ? 1 : 0,
                this.rangeType,
                this.cityArea,
                this.municipality,
                this.cruiseVisit ? 1 : 0,
                this.symbol,
                this.bookable,
                this.email,
                this.category,
                this.pictureId,
                this.capacity,
                this.mainColor
        };
    }
}
