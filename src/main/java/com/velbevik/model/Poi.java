package com.velbevik.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Poi extends org.mapsforge.a.a.a_2 {

    public String analyticsCategoryName;

    public Date firstAvailableDate;

    public int rank;

    private final HashMap<Date, DatedFlag> availabilityCache = new HashMap<>();
    private final HashMap<Date, Boolean> dateFlags = new HashMap<>();
    private final HashMap<String, Boolean> slotOpenCache = new HashMap<>();

    public int categoryId;

    public String categoryName;

    public int cityId;

    public int cityId2;

    public int cityId3;

    public int cityAreaId;

    public String cityAreaName;

    public String cityArea;

    public boolean cruiseVisit;

    public String address;

    public int dbId;

    public double distance;

    public int distance2;

    public int poiId;

    public String name;

    public float rating2 = 1;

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

    public int rating;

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
    public String imageUrl2;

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

    public int routeIndex;

    public boolean isPrivate;

    public boolean hasPictures;

    private boolean fromCruise;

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

    public Poi(int paramInt) {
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
        this.dbId = paramInt;
    }

    /**
     * Builds a POI of subject 900002 from a located picture, taking colour and symbol from that subject.
     */
    public Poi(com.velbevik.model.PicturePoint paramb, com.velbevik.dao.BaseDao paramb1) {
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
        if (paramb != null) {
            this.dbId = paramb.poiPk;
            this.name = paramb.imageFileName;
            this.setLatitude(paramb.getLatitude());
            this.setLongitude(paramb.getLongitude());
            this.subjectId = 900002;
            com.velbevik.model.Activity2 subject = com.velbevik.model.SubjectItem.getSubjectDetails(paramb1, 900002);
            this.mainColor = subject.sortOrder;
            this.symbol = subject.label;
        }
    }

    /**
     * POI copy constructor.
     */
    public Poi(Poi paramg) {
        super(paramg);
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
        this.rating = paramg.rating;
        this.dbId = paramg.dbId;
        this.name = paramg.name;
        this.imageUrl2 = paramg.imageUrl2;
        this.comments = paramg.comments;
        this.mapUrl = paramg.mapUrl;
        this.reservationCode = paramg.reservationCode;
        this.roomType = paramg.roomType;
        this.phone = paramg.phone;
        this.address = paramg.address;
        this.rating2 = paramg.rating2;
        this.homepage = paramg.homepage;
        this.picture = paramg.picture;
        this.favorite = paramg.favorite;
        this.fax = paramg.fax;
        this.categoryName = paramg.categoryName;
        this.zip = paramg.zip;
        this.municipality = paramg.municipality;
        this.distance2 = paramg.distance2;
        this.numberOfVotes = paramg.numberOfVotes;
        this.email2 = paramg.email2;
        this.distance = paramg.distance;
        this.priceRange = paramg.priceRange;
        this.openTimes = paramg.openTimes;
        this.city = paramg.city;
        this.dbId = paramg.dbId;
        this.usedInTrip = paramg.usedInTrip;
        this.poiId = paramg.poiId;
        this.description = paramg.description;
        this.street = paramg.street;
        this.houseNumber = paramg.houseNumber;
        this.duration = paramg.duration;
        this.categoryId = paramg.categoryId;
        this.createdAt = paramg.createdAt;
        this.active = paramg.active;
        this.numberOfRooms = paramg.numberOfRooms;
        this.bookingId = paramg.bookingId;
        this.loaded = paramg.loaded;
        this.visited = paramg.visited;
        this.isPrivate = paramg.isPrivate;
        this.shareId = paramg.shareId;
        this.rangeType = paramg.rangeType;
        this.cityArea = paramg.cityArea;
        this.cityId = paramg.cityId;
        this.hasPictures = paramg.hasPictures;
        this.hasVisit = paramg.hasVisit;
        this.localId = paramg.localId;
        this.alreadySuggested = paramg.alreadySuggested;
        this.favourite = paramg.favourite;
        this.imageUrl = paramg.imageUrl;
        this.cityId2 = paramg.cityId2;
        this.userId = paramg.userId;
        this.cruiseVisit = paramg.cruiseVisit;
        this.subjectId = paramg.subjectId;
        this.mainColor = paramg.mainColor;
        this.showRating = paramg.showRating;
        this.symbol = paramg.symbol;
        this.label = paramg.label;
        this.bookable = paramg.bookable;
        this.pictureId = paramg.pictureId;
        this.code = paramg.code;
        this.category = paramg.category;
        this.hasReview = paramg.hasReview;
        this.openingNote = paramg.openingNote;
        this.closedToday = paramg.closedToday;
        this.hasNearby = paramg.hasNearby;
        this.hasTourPass = paramg.hasTourPass;
        this.flagged = paramg.flagged;
        this.cityAreaName = paramg.cityAreaName;
        this.hasRoute = paramg.hasRoute;
        this.email = paramg.email;
        this.routeIndex = paramg.routeIndex;
        this.capacity = paramg.capacity;
        this.cityName = paramg.cityName;
        this.hasLink = paramg.hasLink;
        this.linkUrl = paramg.linkUrl;
        this.cityAreaId = paramg.cityAreaId;
        this.cityId3 = paramg.cityId3;
        this.extraInfo = paramg.extraInfo;
        this.pictures = paramg.pictures;
        this.isSynced = paramg.isSynced;
        this.bookingUrl = paramg.bookingUrl;
        this.hasExtra = paramg.hasExtra;
        this.fromCruise = paramg.fromCruise;
        this.minZoom = paramg.minZoom;
        this.creatorId = paramg.creatorId;
        this.guideName = paramg.guideName;
        this.noteText = paramg.noteText;
        this.analyticsCategoryName = paramg.analyticsCategoryName;
    }

    /**
     * Builds a POI from place information: location, name, address and phone.
     */
    public Poi(com.velbevik.model.PlaceInfo paramb) {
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
        if (paramb != null) {
            if (paramb.location != null) {
                this.setLatitude(paramb.location.getLatitude());
                this.setLongitude(paramb.location.getLongitude());
            }
            this.name = paramb.placeName;
            this.address = paramb.address;
            this.phone = paramb.phone;
        }
    }

    /**
     * POI JSON constructor. Pictures with neither a file name nor a path are left null in the array.
     */
    public Poi(org.json.JSONObject paramJSONObject) {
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
        this.homepage = paramJSONObject.optString("website");
        this.email2 = paramJSONObject.optString("email");
        this.houseNumber = paramJSONObject.optString("house_no");
        this.localId = paramJSONObject.optString("id_local");
        this.userId = paramJSONObject.optInt("user_id");
        this.setLatitude(paramJSONObject.optDouble("latitude"));
        this.setLongitude(paramJSONObject.optDouble("longitude"));
        this.name = paramJSONObject.optString("name");
        this.phone = paramJSONObject.optString("phone");
        this.poiId = paramJSONObject.optInt("poi_id");
        this.street = paramJSONObject.optString("street");
        this.subjectId = paramJSONObject.optInt("subject_id");
        this.isSynced = paramJSONObject.optBoolean("reviewable");
        this.zip = com.velbevik.tools.CommonUtils.orEmpty(paramJSONObject.optString("zip"));
        this.alreadySuggested = true;
        this.fromCruise = paramJSONObject.optBoolean("from_cruise");
        org.json.JSONArray scope = paramJSONObject.optJSONArray("pictures");
        if(scope != null && scope.length() > 0) {
            this.pictures = new com.velbevik.dao.entity.Picture[scope.length()];
            for (int j = 0; j < scope.length(); j++) {
                org.json.JSONObject localJSONObjectPicture = scope.optJSONObject(j);
                com.velbevik.dao.entity.Picture tmp = new com.velbevik.dao.entity.Picture();
                tmp.id = localJSONObjectPicture.optInt("id");
                tmp.poi = poiId;
                tmp.poiIdShare = paramJSONObject.optInt("id");
                tmp.imageFileName = localJSONObjectPicture.optString("image_file_name");
                tmp.latitude = localJSONObjectPicture.optDouble("latitude");
                tmp.longitude = localJSONObjectPicture.optDouble("longitude");
                tmp.uri = localJSONObjectPicture.optString("image_path");
                if ( !com.velbevik.tools.CommonUtils.isBlank(tmp.imageFileName) || !com.velbevik.tools.CommonUtils.isBlank(tmp.uri) ) {
                    this.pictures[j] = tmp;
                }
            }
        }
    }

    public Poi(int paramInt1, int paramInt2) {
        this(paramInt1);
        this.poiId = paramInt2;
    }

    public static Poi fromJsonBasic(org.json.JSONObject paramJSONObject) {
        Poi localg = new Poi();
        localg.categoryId = paramJSONObject.optInt("category_id");
        localg.cityId2 = paramJSONObject.optInt("city_id");
        localg.email2 = paramJSONObject.optString("email");
        localg.loaded = true;
        localg.isPrivate = true;
        localg.houseNumber = paramJSONObject.optString("house_no");
        localg.shareId = paramJSONObject.optInt("id");
        localg.localId = paramJSONObject.optString("id_local");
        localg.setLatitude(paramJSONObject.optDouble("latitude"));
        localg.setLongitude(paramJSONObject.optDouble("longitude"));
        localg.name = paramJSONObject.optString("name");
        localg.phone = paramJSONObject.optString("phone");
        localg.poiId = paramJSONObject.optInt("poi_id");
        localg.street = paramJSONObject.optString("street");
        localg.subjectId = paramJSONObject.optInt("subject_id");
        localg.zip = paramJSONObject.optString("zip");
        localg.description = paramJSONObject.optString("description");
        localg.userId = paramJSONObject.optInt("user_id");
        localg.alreadySuggested = true;
        return localg;
    }

    /**
     * Queries the POIs of a subject whose operation hours overlap the given date range,
     * with a distance column when a location is given.
     */
    public static android.database.Cursor queryPoisByDate(String paramString1, int paramInt1, String paramString2, java.util.Date paramDate1, java.util.Date paramDate2, android.location.Location paramLocation, com.velbevik.dao.BaseDao paramb) {
        android.database.Cursor localCursor = null;
        try {
            String str1 = " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf left join ZCITY CITY on zguide.zidmtrip=CITY.zguide  left join zpoi on zpoi.zcity=city.zidmtrip  and zsubject.zidmtrip=zpoi.zsubject   left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end " + com.velbevik.dao.SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY") + com.velbevik.dao.SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA") + " LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk LEFT JOIN ZOPERATIONHOURS ON ZOPERATIONHOURS.ZPOI=ZPOI.zidmtrip " + com.velbevik.dao.SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP") + " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip  left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL  left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE  LEFT JOIN ztrip ON ztrip.zismain=1  and zguide.zidmtrip=ztrip.zguide  LEFT JOIN ZVISIT ON ztrip.z_pk=zvisit.ztrip  and case when ZPOI.zidmtrip>0  then ZPOI.zidmtrip=ZVISIT.ZPOI  else case when ZPOI.zidshare>0  then ZPOI.zidshare=ZVISIT.zpoiidshare  else ZPOI.zidlocal=ZVISIT.zpoiidlocal end end ";
            long l1 = com.velbevik.tools.CommonUtils.floorToDay(paramDate1).getTime();
            long l2 = com.velbevik.tools.CommonUtils.ceilToDay(paramDate2).getTime();
            StringBuilder localStringBuilder = new StringBuilder("zguide.zisselected=1").append(com.velbevik.dao.SqlJoins.subjectFilterCondition(paramInt1, "ZPOI.zsubject")).append(com.velbevik.model.CategoryQueries.noFilterClause(true)).append(com.velbevik.dao.SqlJoins.cityFilterCondition(paramInt1 == 900001)).append(com.velbevik.tools.CommonUtils.isBlank(paramString1) ? "" : " AND " + com.velbevik.dao.SqlJoins.poiNameSearchCondition(paramString1)).append(" and zcategory.ZISSELECTED=1  AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  AND ( (ZOPERATIONHOURS.zrangetype = 'all_year' AND ZOPERATIONHOURS.zstate != 'close') OR ((ZOPERATIONHOURS.zstartDate <= ").append(l2).append(" AND ZOPERATIONHOURS.zendDate >=").append(l1).append(")) OR ZOPERATIONHOURS.zidmtrip is null OR (ZOPERATIONHOURS.zondate between ").append(l1).append(" AND ").append(l2).append(")) ").append(com.velbevik.dao.PoiQueryColumns.buildSortClause(paramString2, null, false, paramb.appContext.getString(2131821167)));
            if (paramLocation != null) {
                localCursor = paramb.queryGrouped("zsubject", str1, com.velbevik.dao.PoiQueryColumns.addDistanceColumn(paramLocation.getLatitude(), paramLocation.getLongitude(), com.velbevik.dao.PoiQueryColumns.poiUsageColumns), localStringBuilder.toString(), new String[0], null);
            } else {
                localCursor = paramb.queryGrouped("zsubject", str1, com.velbevik.dao.PoiQueryColumns.poiUsageColumns, localStringBuilder.toString(), new String[0], null);
            }
        } catch (Throwable localThrowable) {
            com.velbevik.tools.AppUtils.logThrowable(localThrowable, false);
        }
        return localCursor;
    }

    /**
     * Queries the active POIs with a picture of the given subject whose operation hours have not ended.
     */
    public static android.database.Cursor queryPois(String paramString1, int paramInt, String paramString2, boolean paramBoolean, com.velbevik.dao.BaseDao paramb) {
        android.database.Cursor localCursor = null;
        try {
            String[] arrayOfString1 = com.velbevik.dao.PoiQueryColumns.poiSelectColumns;
            String str1 = " left join zsubject on ZPOI.zsubject=zsubject.zidmtrip" + "  left join ZCATEGORY on ZCATEGORY.ZIDMTRIP=ZPOI.ZCATEGORY  left join zguide on zguide.zisselected=1" + "  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )" + "  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end " + com.velbevik.dao.SqlJoins.leftJoinCategoryTranslation("ZPOI.ZCATEGORY") + com.velbevik.dao.SqlJoins.leftJoinCityArea("ZPOI.ZCITYAREA") + com.velbevik.dao.SqlJoins.leftJoinCity("ZPOI.zcity") + " LEFT JOIN zpoivisit ON zpoivisit.ZPOI=ZPOI.z_pk LEFT JOIN ZOPERATIONHOURS ON ZOPERATIONHOURS.ZPOI=ZPOI.zidmtrip " + com.velbevik.dao.SqlJoins.leftJoinPoiTranslation("ZPOI.ZIDMTRIP") + " left join zpicture PICTUREMTRIP on PICTUREMTRIP.ZLANGUAGE = LANGUAGE.ZCODE AND ZPOI. zidmtrip=PICTUREMTRIP.zpoi  left join zpicture PICTURELOCAL on PICTURELOCAL.ZLANGUAGE = LANGUAGE.ZCODE AND ZPOI.ZIDLOCAL=PICTURELOCAL.ZPOIIDLOCAL  left join zpicture PICTURESHARE on PICTURESHARE.ZLANGUAGE = LANGUAGE.ZCODE AND ZPOI.ZIDSHARE=PICTURESHARE.ZPOIIDSHARE  LEFT JOIN zpicture DEFAULT_PICTUREMTRIP ON ( PICTUREMTRIP.z_pk is null or PICTUREMTRIP.z_pk <1)  and (DEFAULT_PICTUREMTRIP.ZLANGUAGE is null or DEFAULT_PICTUREMTRIP.ZLANGUAGE = LANGUAGEDEFAULT.ZCODE) and ZPOI.zidmtrip = DEFAULT_PICTUREMTRIP.zpoi" + "  LEFT JOIN zpicture DEFAULT_PICTURELOCAL ON ( PICTURELOCAL.z_pk is null or PICTURELOCAL.z_pk <1)  and DEFAULT_PICTURELOCAL.ZLANGUAGE = LANGUAGEDEFAULT.ZCODE  and ZPOI.ZIDLOCAL = DEFAULT_PICTURELOCAL.ZPOIIDLOCAL" + "  LEFT JOIN zpicture DEFAULT_PICTURESHARE ON ( PICTURESHARE.z_pk is null or PICTURESHARE .z_pk <1)  and DEFAULT_PICTURESHARE.ZLANGUAGE = LANGUAGEDEFAULT.ZCODE  and ZPOI.ZIDSHARE = DEFAULT_PICTURESHARE.ZPOIIDSHARE" + "  LEFT JOIN zpicture DEFAULTNOLANGUAGEPICTUREMTRIP ON ( DEFAULT_PICTURESHARE.z_pk is null or DEFAULT_PICTURESHARE.z_pk <1)  and ZPOI.zpicture = DEFAULTNOLANGUAGEPICTUREMTRIP.zidmtrip " + " left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject ";
            long l1 = com.velbevik.tools.CommonUtils.startOfDayDate(java.util.Calendar.getInstance().getTime()).getTime();
            localCursor = paramb.queryGrouped("ZPOI", str1, arrayOfString1, new StringBuilder(" ifnull( ZA_ZPICTURE , '') != ''  AND zsubject.zidmtrip=").append(paramInt).append(" AND ZPOI.ZISACTIVE=1 AND ifnull(zpoi.ZHIDDEN,0) !=1  AND (ZOPERATIONHOURS.zendDate >=").append(l1).append(" OR ZOPERATIONHOURS.zendDate is null)  AND ( CASE WHEN ZGUIDE.ZHASCITYAREAFILTER ==1 THEN (cityarea.zismain=1 OR ifnull( cityarea.zidmtrip , '') = '' OR cityarea.zidmtrip <1)  ELSE  CASE WHEN ZGUIDE.ZHASCITYFILTER ==1 THEN (city.zismain=1 OR ifnull( city.zidmtrip , '') = '' OR city.zidmtrip <1)  ELSE city.zguide=zguide.zidmtrip  END  END) ").append(com.velbevik.tools.CommonUtils.isBlank(paramString1) ? "" : " AND " + com.velbevik.dao.SqlJoins.poiNameSearchCondition(paramString1)).append(" and zcategory.ZISSELECTED=1 ").append(com.velbevik.dao.PoiQueryColumns.sortClauseWithDirection(paramString2, paramb.appContext.getString(2131821167), paramBoolean)).toString(), new String[0], null);
        } catch (Throwable localThrowable) {
            com.velbevik.tools.AppUtils.logThrowable(localThrowable, false);
            localCursor = null;
        }
        return localCursor;
    }

    public static final class DatedFlag {
        final boolean flag;
        final Date date;

        public DatedFlag(boolean paramBoolean, Date paramDate) {
            this.flag = paramBoolean;
            this.date = paramDate;
        }
    }
}
