/*
 * Turns point-of-interest JSON into rows of ZPOI and its child tables, and clears those rows
 * before a re-import. The static import methods parse a feed with org.json, map each item through
 * DataRepository's Jackson mapper into a Filters, and hand it to db.importItem. Reviews,
 * descriptions and translations go to db.hasRecord instead, after the parent id is written into
 * each JSON object. getSql and bindFields must agree on every placeholder. The same three choices
 * (share id, local id or server id as the key, and a given or looked-up subject) shape the SQL,
 * the bound values and getEntityName.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.DataRepository;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.services.ProgressCallback;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.geo.MathUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.databind.NumericBooleanDeserializer;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * dao services and types for poi , hotels, attractions
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Filters extends BaseDbEntity {

    /**
     * Stored in ZCATEGORY and, when subject is not positive, also bound into the subquery that
     * looks the subject up in ZCATEGORY.
     */
    @JsonProperty("category_id")
    public  int categoryId;
    @JsonProperty("nb_rooms")
    public  int nbRooms;
    @JsonProperty("email")
    public  String email;
    @JsonProperty("zip")
    public  String zip;
    @JsonProperty("phone")
    public  String phone;
    /**
     * Read through NumericBooleanDeserializer rather than Jackson's default boolean handling;
     * bound as 1 or 0.
     */
    @JsonProperty("featured")
    @JsonDeserialize(using = NumericBooleanDeserializer.class)
    public  boolean featured;

    @JsonProperty("city_area_id")
    public  int cityAreaId;
    /**
     * importDataPoi overwrites this with the city being imported, whatever the JSON held.
     */
    @JsonProperty("city")
    public  int city;

    @JsonProperty("name")
    public  String name;
    @JsonProperty("homepage")
    public  String homepage;
    @JsonProperty("longitude")
    public  double longitude;
    @JsonProperty("latitude")
    public  double latitude;
    @JsonProperty("number_of_votes")
    public  int numberOfVotes;
    /**
     * Bound as the raw string, with null stored as empty through orEmpty.
     */
    @JsonProperty("rating")
    public  String rating;
    @JsonProperty("reservation_code")
    public  String reservationCode;
    @JsonProperty("popularity")
    public  int popularity;
    /**
     * Not stored as text: bindFields maps it to a digit string from "1" to "5", or "0" for
     * anything else.
     */
    @JsonProperty("price_range")
    public  String priceRange;
    /**
     * A positive value is bound directly; zero or less makes getSql ask ZCATEGORY for the subject
     * instead.
     */
    @JsonProperty("subject")
    public  int subject;
    @JsonProperty("id")
    public  int id;
    @JsonProperty("is_tracking")
    @JsonDeserialize(using = NumericBooleanDeserializer.class)
    public  boolean is_tracking;

    @JsonProperty("municipality")
    public  String municipality;

    @JsonProperty("street")
    public  String street;
    @JsonProperty("house_no")
    public  String houseNo;
    @JsonProperty("visit_duration")
    public  int visitDuration;

    /**
     * Child records that bind imports under this poi's id before the ZPOI row itself is bound.
     */
    @JsonProperty("PoiBookingInfo")
    public  PoiSerializer[] poiBookingInfo;
    @JsonProperty("ModelSource")
    public  Source[] modelSource;
    @JsonProperty("TagModel")
    public  ModelTag[] tagModel;
    @JsonProperty("OperationHour")
    public  OperationHours[] operationHour;
    @JsonProperty("NearbyPoi")
    public  NearbyPoi[] nearbyPoi;
    @JsonProperty("Picture")
    public  Picture[] pictures;
    @JsonProperty("PoiPriceCategory")
    public  PoiPriceCategory[] poiPriceCategory;

    /**
     * Key selection order used throughout: a positive poiIdShare wins, then a non-blank
     * poiIdLocal, otherwise id.
     */
    public int poiIdShare;
    public String poiIdLocal;
    /**
     * favorite is bound only as the fallback for a poi with no stored row; reviewable and isCruise
     * are always bound as 1 or 0.
     */
    public boolean favorite,reviewable,isCruise;
    /**
     * Bound with bindLong, so values beyond int range are kept.
     */
    @JsonProperty("square_footage")
    public long square_footage;
    /**
     * A value of zero or less is stored as -1.
     */
    public int userId;

    /** Set by callers; the insert takes sync and visit state from the stored row. */
    public boolean synced, dirty, visited;

    /**
     * null counts as false when bound, as does a null isPrivate.
     */
    public  Boolean alreadySuggested;
    public  Boolean hidden;
    public  Boolean isPrivate;
    public  int localPk;

    
    private static final EmptyHolder emptyHolder = new EmptyHolder('\0');


    /**
     * Replaces all pois of one city and subject. The feed must hold a "categories" object whose
     * values are arrays of poi JSON strings.
     */
    public static void importDataPoi(final int city, final int subject, final String rawResult, CatalogDao db,
                                     ProgressCallback progressCallback) throws Exception {
        if (CommonUtils.isBlank(rawResult)) return;

        JSONObject objects = (new JSONObject(rawResult)).optJSONObject("categories");
        new StringBuilder("Poi.importDataPoi subject count= ").append(objects.length());
        new EmptyHolder('\0');
        Iterator<String> iterator = objects.keys();
        new StringBuilder("Poi.importDataPoi Poi.child.count ").append(objects.length());
        new EmptyHolder('\0');
        db.reset();


        // Runs before any item is read, so the old child rows are gone even if the loop returns
        // early.
        deletePoiData(city,subject,db);
        for (; iterator.hasNext(); ) {
            // A non-null callback is checked before each category and again before each item.
            // Returning here keeps everything already imported.
            if (progressCallback != null && !progressCallback.isCancelled()) return;
            JSONArray array = objects.optJSONArray(iterator.next());
            new StringBuilder("CHILD ").append(array.length()).append(" cityKey: ").append(city).append(" subjectKey: ")
                    .append(subject);

            for (int i = 0; i < array.length(); i++) {
                if (progressCallback != null && !progressCallback.isCancelled()) return;
                String uu = array.optString(i);
                if(CommonUtils.isBlank(uu))
                    continue;
                Filters poi = DataRepository.getMapper().readValue(uu, Filters.class);
                // Forcing city and subject also makes getSql bind the subject directly whenever
                // subject is positive.
                poi.city=city ;
                poi.subject= subject;
                db.importItem(poi, -1);
            }

        }
    }

    /**
     * Non-positive ids make this a no-op.
     */
    public static void deletePoiData(int cityid, int subjectid, CatalogDao db)throws Exception {
        if (cityid <= 0   ||   subjectid <= 0    )return;
        // ZPOI rows are only marked inactive, so the subquery below still finds their ids. A row
        // imported again gets ZISACTIVE 1 from bindFields.
        db.hasIndex(" update zpoi set zisactive=0  where zidmtrip>0   and zcity="+cityid+" and zsubject="+subjectid);
        // Shared IN-clause that matches every poi id of this city and subject. It is appended
        // after the poi column of each child table.
        String sql="    in( select zidmtrip from zpoi    where zidmtrip>0   and zcity="+cityid+" and zsubject="+subjectid+") ";
        db.hasIndex( " delete from zpicture  where zpoi "+sql);
        db.hasIndex( " delete from ZBOOKINGINFO  where zpoi "+sql);
        db.hasIndex( " delete from ZOPERATIONHOURS  where zpoi "+sql);
        db.hasIndex( " delete from ZPOIPRICECATEGORY  where zpoi "+sql);
        // ZSOURCE and ZMODELTAG hold rows for several model types, so only the 'poi' rows are
        // matched, through zmodelid.
        db.hasIndex( " delete from ZSOURCE  where  ZMODELTYPE='poi'  and  zmodelid  "+sql);
        db.hasIndex( " delete from ZMODELTAG  where  ZMODELTYPE='poi'  and  zmodelid  "+sql);
        db.hasIndex( " delete from ZNEARBYPOI  where zpoi "+sql);
        db.reset();

    }

    /**
     * Removes one locale's reviews, descriptions and translations for the pois of a city and
     * subject. It returns with nothing done when either id is not positive or the locale is blank.
     */
    public static void deleteTranslations(int city,int subject,String locale,CatalogDao db)throws Exception {
        if (city <= 0   ||   subject <= 0 ||    CommonUtils.isBlank(locale))return;
        String sql="    in( select zidmtrip from zpoi    where zidmtrip>0   and zcity="+city+" and zsubject="+subject+") ";
        db.hasIndex("delete from ZREVIEW  where zpoi "+sql+" and ZLANGUAGE='"+locale+"' ");
        db.hasIndex("delete from ZDESCRIPTION  where zpoi "+sql+" and ZLANGUAGE='"+locale+"' ");
        db.hasIndex("delete from ZHOTELDESCRIPTION  where zpoi "+sql+" and ZLANGUAGE='"+locale+"' ");
        // Translations of operation hours and price categories are matched by zmodelid against poi
        // ids through the same subquery.
        db.hasIndex(" delete from ZTRANSLATION  where (ZMODELTYPE='operation_hour'  or ZMODELTYPE='poi_price_category' or ZMODELTYPE='poi')  and ZLANGUAGE='"+locale+"' " +
                " and zmodelid   "+sql);
        db.reset();
    }

    /**
     * Expects a top-level "Poi" array of poi JSON strings. Blank entries are skipped and every
     * other entry goes through db.importItem.
     */
    public static void importGuidePois(final String json,  CatalogDao db) throws Exception {
        if (CommonUtils.isBlank(json)) return;
        int i = 0;
        JSONArray poics = (new JSONObject(json)).optJSONArray("Poi");
        new StringBuilder("Poi.importDataGuidePoi pois count= ").append(poics.length());
        new EmptyHolder('\0');
        db.reset();
        // Deactivates every poi without a city (null or below 1) before the import, so guide pois
        // left out of this feed stay inactive.
        db.hasIndex(" update zpoi set zisactive=0  where zidmtrip>0 and  (zcity is null or zcity < 1) ");
        db.reset();
        while (i < poics.length()) {
            String poijson = poics.optString(i);
            if(!CommonUtils.isBlank(poijson)) {
                Filters filters =  DataRepository.getMapper().readValue(poijson, Filters.class);
                db.importItem(filters, -1);
            }
            i++;
        }

    }


    /**
     * Each value under "categories" is an array handed to importPoiChildren. Any exception is
     * printed and swallowed, so children imported before the failure stay and the caller sees no
     * error.
     */
    public static void importCategoryPois(String json, CatalogDao db) throws Exception {
        EmptyHolder holder = new EmptyHolder('\0');
        try {
            if (CommonUtils.isBlank(json)) return;
            JSONObject objects = (new JSONObject(json)).optJSONObject("categories");
            Iterator<String> iterator = objects.keys();
            while (iterator.hasNext()) {
                JSONArray child = objects.optJSONArray(iterator.next());
                Integer integer = Integer.valueOf((child != null) ? child.length() : -1);
                importPoiChildren(child, db, holder);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * A null array gives a size of -1, so the loop body never runs.
     */
    public static void importPoiChildren(JSONArray array, CatalogDao db, EmptyHolder emptyHolder) throws Exception {
        int superArraySize = (array != null) ? array.length() : -1;

        for (int idx = 0; idx < superArraySize; idx++) {
            JSONObject parentObject = array.optJSONObject(idx);

            // optInt yields 0 when the item has no id, and that 0 is then written as the parent
            // reference.
            int indexId = parentObject.optInt("id");
            JSONArray nestedList = parentObject.optJSONArray("Review");
            if (emptyHolder != null) {
                Integer integer = Integer.valueOf((nestedList != null) ? nestedList.length() : -1);
            }
            for (int newIdx = 0; nestedList != null && newIdx < nestedList.length(); newIdx++) {
                JSONObject object = nestedList.optJSONObject(newIdx);
                if (object != null) {
                    // put changes the parsed object in place. The review is stored with its parent
                    // poi id under "Attraction" before db.hasRecord maps it to Review.
                    object.put("Attraction", indexId);
                    db.hasRecord(object.toString(), Review.class);
                }
            }

            JSONObject descriptionObject = parentObject.optJSONObject("Description");
            if (descriptionObject != null) {
                descriptionObject.put("Attraction", parentObject.optInt("id"));
                db.hasRecord(descriptionObject.toString(), Description.class);
            }

            descriptionObject = parentObject.optJSONObject("HotelDescription");
            if (descriptionObject != null) {
                descriptionObject.put("Attraction", parentObject.optInt("id"));
                db.hasRecord(descriptionObject.toString(), HotelDescription.class);
            }

            nestedList = parentObject.optJSONArray("OperationHour");
            if (emptyHolder != null) {
                Integer integer = Integer.valueOf((nestedList != null) ? nestedList.length() : -1);
            }
            for (int newIdx = 0; nestedList != null && newIdx < nestedList.length(); newIdx++) {
                JSONObject object = nestedList.optJSONObject(newIdx);

                if (object != null) {
                    descriptionObject = object.optJSONObject("Translation");
                    if (descriptionObject != null) {
                        // Operation-hour translations are linked to the hour's own id, not to the
                        // poi id.
                        descriptionObject.put("OperationHour", object.optInt("id"));
                        db.hasRecord(descriptionObject.toString(), PoiTranslation.class);
                    }
                }
            }

            descriptionObject = parentObject.optJSONObject("Translation");
            if (descriptionObject != null) {
                descriptionObject.put("Attraction", parentObject.optInt("id"));
                db.hasRecord(descriptionObject.toString(), PoiTranslation.class);
            }

            descriptionObject = parentObject.optJSONObject("PoiPriceCategory");
            if (descriptionObject != null) {
                // The price category is linked under the key "PoiPriceCategory" and mapped as a
                // PoiTranslation.
                descriptionObject.put("PoiPriceCategory", parentObject.optInt("id"));
                db.hasRecord(descriptionObject.toString(), PoiTranslation.class);
            }
        }
    }


    /**
     * Sends the ids of the "PreviewPoi" array, joined by CommonUtils.joinJsonInts, to
     * db.downloadFile with the folder and flag. Errors are printed, not thrown.
     */
    public static void importPreviewPois(String json, String folder, CatalogDao db,boolean previewOnly) {
        try {

            if (CommonUtils.isBlank(json)) return;
            JSONArray objects = (new JSONObject(json)).optJSONArray("PreviewPoi");
            db.downloadFile(folder, CommonUtils.joinJsonInts(objects),previewOnly);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one of six statement variants with 45 placeholders. The key column changes the
     * inserted column and the five lookups of the stored row. Because the lookups run before the
     * row is replaced, user state survives a re-import: ZALREADYSUGGESTED and ZFAVORITE keep the
     * stored value and fall back to the bound one, while ZMANUALLYDELETEDFROMTRIP, ZUSERRATING and
     * ZVISITED come only from the stored row and are null for a new poi.
     */
    @Override
    public String getSql() {
        String fieldId = "ZIDMTRIP";
        if(poiIdShare>0){
            fieldId="ZIDSHARE";
        } else if( !CommonUtils.isBlank(poiIdLocal)){
            fieldId="ZIDLOCAL";
        }
        return "insert or replace into ZPOI ( ZFEATURED,ZDURATION,ZNUMBEROFROOMS,ZLATITUDE,ZMUNICIPALITY,ZRATING,ZBOOKINGID,ZSTREET," +
                "ZPOPULARITYRANK,ZHOUSENO,"+fieldId+",ZEMAIL,ZLONGITUDE,ZZIP,ZCITYAREA,ZNUMBEROFVOTES,ZPHONE,ZNAME,ZPRICERANGE,ZCATEGORY,ZHOMEPAGE," +
                "ZSUBJECT,ZCITY,ZADDRESS,ZALREADYSUGGESTED,ZFAVORITE,ZMANUALLYDELETEDFROMTRIP,ZUSERRATING,ZVISITED," +
                "ZISACTIVE,ZHIDDEN,ZPICTURE,ZSINLAT,ZSINLON ,ZCOSLAT ,ZCOSLON,ZNAME_NFD,ZREVIEWABLE ,ZISPRIVATE,ZUSERID" +
                ",ZISTRACKING,ZISCRUISE ,ZSQUAREFOOTAGE " +
                ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?" +
                (subject>0 ?(",?"):(",(SELECT ZSUBJECT FROM  ZCATEGORY WHERE ZIDMTRIP  = ?)"))+
                ",?,?," +
                "coalesce((SELECT ZALREADYSUGGESTED FROM ZPOI WHERE "+fieldId+"  = ?),?)" +
                ",coalesce((SELECT ZFAVORITE FROM ZPOI WHERE "+fieldId+"  = ?),?)" +
                ",(SELECT ZMANUALLYDELETEDFROMTRIP FROM ZPOI WHERE "+fieldId+"  = ?)" +
                ",(SELECT ZUSERRATING FROM ZPOI WHERE "+fieldId+"  = ?),(SELECT ZVISITED FROM ZPOI WHERE "+fieldId+"  = ?)" +
                ",?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    }

    /**
     * Child arrays are written first; pictures get their poi field set to this id before import.
     */
    @Override
    public final void bind(BindableStatement statement, int firstArgument, CatalogDao db) throws Exception {


        db.importItems(poiBookingInfo, id);
        db.importItems(modelSource, id);
        db.importItems(tagModel, id);
        db.importItems(operationHour, id);
        db.importItems(nearbyPoi, id);
        db.importItems(poiPriceCategory, id);

        // the picture with the lowest position becomes the poi's main picture
        int pictid = -1, minpos = -1;
        // Only the strict less-than replaces the pick, so of pictures at positions 3, 1, 1 the
        // first one at position 1 wins. With no pictures pictid stays -1.
        for (int i = 0; pictures != null && i < pictures.length; i++) {
            Picture pic = pictures[i];
            if (pic != null) {
                if (minpos == -1 || pic.position < minpos) {
                    minpos = pic.position;
                    pictid = pic.id;
                }
                pic.poi = id;
            }
        }
        db.importItems(pictures, id);

        db.importItems(poiPriceCategory,id);

        bindFields(statement, pictid, 1);
    }

    /**
     * Binds the 45 values in the column order of getSql and returns the next free index: starting
     * at 1 it returns 46.
     */
    protected int bindFields(BindableStatement statement, int pictid, int firstArgument) throws Exception {

        statement.bindInt(firstArgument++, featured ? 1 : 0);
        statement.bindInt(firstArgument++, visitDuration);
        statement.bindInt(firstArgument++, nbRooms);
        statement.bindDouble(firstArgument++, latitude);
        statement.bindString(firstArgument++, CommonUtils.orEmpty(municipality));
        statement.bindString(firstArgument++, CommonUtils.orEmpty(rating));
        statement.bindString(firstArgument++, CommonUtils.orEmpty(reservationCode));
        statement.bindString(firstArgument++, CommonUtils.orEmpty(street));
        statement.bindInt(firstArgument++, popularity);
        statement.bindString(firstArgument++, CommonUtils.orEmpty(houseNo));
        // The key is chosen in getSql's order: poiIdShare, then poiIdLocal, then id.
        if (poiIdShare > 0) statement.bindInt(firstArgument++, poiIdShare);
        else if( !CommonUtils.isBlank(poiIdLocal)) statement.bindString(firstArgument++, poiIdLocal);
        else statement.bindInt(firstArgument++, id);
        statement.bindString(firstArgument++, CommonUtils.orEmpty(email));
        statement.bindDouble(firstArgument++, longitude);
        statement.bindString(firstArgument++, CommonUtils.orEmpty(zip));
        statement.bindInt(firstArgument++, cityAreaId);
        statement.bindInt(firstArgument++, numberOfVotes);
        statement.bindString(firstArgument++, CommonUtils.orEmpty(phone));
        statement.bindString(firstArgument++, CommonUtils.orEmpty(name));

        // Case-insensitive mapping: "Middle" binds "2", "luxury" binds "5", and null or any
        // unknown value binds "0".
        statement.bindString(firstArgument++,("low".equalsIgnoreCase(priceRange) ? "1" : "middle".equalsIgnoreCase(priceRange) ? "2" :
                "high".equalsIgnoreCase(priceRange) ? "3" : "very_high".equalsIgnoreCase(priceRange) ? "4" :
                        "luxury".equalsIgnoreCase(priceRange) ? "5" : "0"));

        statement.bindInt(firstArgument++, categoryId);
        statement.bindString(firstArgument++, CommonUtils.orEmpty(homepage));
        // Fills the subject slot. When subject is not positive, categoryId goes into the ZCATEGORY
        // subquery.
        if(subject>0)
            statement.bindInt(firstArgument++, subject);
        else
            statement.bindInt(firstArgument++, categoryId);
        statement.bindInt(firstArgument++, city);

        // houseNo "12" with street "Main St" gives "12 Main St". A blank street gives "" even when
        // a house number is set.
        if (!CommonUtils.isBlank(street)) {
            if (!CommonUtils.isBlank(houseNo))
                statement.bindString(firstArgument++, houseNo + " " + street);
            else
                statement.bindString(firstArgument++, street);
        } else
            statement.bindString(firstArgument++, "");

        // Seven values in a fixed pattern: the key, the fallback alreadySuggested, the key, the
        // fallback favorite, then the key three more times for the lookups that have no fallback.
        if (poiIdShare > 0) {
            statement.bindInt(firstArgument++, poiIdShare);
            statement.bindInt(firstArgument++, alreadySuggested != null && alreadySuggested.booleanValue() ? 1 : 0);
            statement.bindInt(firstArgument++, poiIdShare);
            statement.bindInt(firstArgument++, favorite ? 1 : 0);
            statement.bindInt(firstArgument++, poiIdShare);
            statement.bindInt(firstArgument++, poiIdShare);
            statement.bindInt(firstArgument++, poiIdShare);
        }
        else if( !CommonUtils.isBlank(poiIdLocal)) {
            statement.bindString(firstArgument++, poiIdLocal);
            statement.bindInt(firstArgument++, alreadySuggested != null && alreadySuggested.booleanValue() ? 1 : 0);
            statement.bindString(firstArgument++, poiIdLocal);
            statement.bindInt(firstArgument++, favorite ? 1 : 0);
            statement.bindString(firstArgument++, poiIdLocal);
            statement.bindString(firstArgument++, poiIdLocal);
            statement.bindString(firstArgument++, poiIdLocal);
        } else {
            statement.bindInt(firstArgument++, id);
            statement.bindInt(firstArgument++, alreadySuggested != null && alreadySuggested.booleanValue() ? 1 : 0);
            statement.bindInt(firstArgument++, id);
            statement.bindInt(firstArgument++, favorite ? 1 : 0);
            statement.bindInt(firstArgument++, id);
            statement.bindInt(firstArgument++, id);
            statement.bindInt(firstArgument++, id);
        }


        // ZISACTIVE is set to 1 and ZHIDDEN to 0 on every write, which reactivates rows that
        // deletePoiData marked inactive.
        statement.bindInt(firstArgument++, 1);
        statement.bindInt(firstArgument++, 0);

        statement.bindInt(firstArgument++, pictid);

        // Precomputed sines and cosines of latitude and longitude in radians are stored beside the
        // coordinates.
        double latRad = MathUtils.toRadians(latitude);
        double lonRad = MathUtils.toRadians(longitude);

        statement.bindDouble(firstArgument++, Math.sin(latRad));
        statement.bindDouble(firstArgument++, Math.sin(lonRad));
        statement.bindDouble(firstArgument++, Math.cos(latRad));
        statement.bindDouble(firstArgument++, Math.cos(lonRad));
        // Name with accents stripped and lower-cased, stored for matching.
        statement.bindString(firstArgument++, CommonUtils.stripAccents(name).toLowerCase());
        statement.bindInt(firstArgument++, reviewable ? 1 : 0);
        statement.bindInt(firstArgument++, isPrivate!=null && isPrivate ? 1 : 0);
        statement.bindInt(firstArgument++, userId>0?userId:-1);
        statement.bindInt(firstArgument++, is_tracking?1:0);
        statement.bindInt(firstArgument++, isCruise?1:0);
        statement.bindLong(firstArgument++, square_footage);
        return firstArgument;
    }


    /**
     * Appends "1" or "2" for a given or looked-up subject, then "3", "4" or "5" for the key kind.
     * A poi with subject 5 and only a local id gives the class name plus "14", one name for each
     * getSql variant.
     */
    @Override
    public final String getEntityName() {
        return getClass().getName()+(subject>0 ?"1":"2")+(poiIdShare>0?"3":!CommonUtils.isBlank(poiIdLocal) ? "4":"5");
    }

}
