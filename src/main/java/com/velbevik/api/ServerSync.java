/*
 * Keeps the guide app's local trip database in step with a remote server. It imports shared trips
 * and suggested itineraries into the database, fetches the user's favorites and itineraries,
 * uploads favorites and the current itinerary, and queues picture uploads. Every server call
 * builds a JSON object with the device type, notification id, selected guide sku and location, and
 * usually an authentication token. That JSON is AES-encrypted with a key unwrapped from three
 * string resources by CommonUtils.decryptDesCbc, then Base64-encoded before it is sent. The upload
 * methods send two encrypted payloads: an identity dict in a header and the data itself in a
 * multipart field. The server's reply maps local POI ids to share ids, which are written back into
 * the ZPOI table.
 */
package com.velbevik.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;

import ar.gob.buenosaires.baturismo.R;

import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.velbevik.action.AppPaths;
import com.velbevik.http.HeaderItem;
import com.velbevik.http.HttpRequests;
import com.velbevik.http.HttpResult;
import com.velbevik.http.MultipartPartItem;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.BitmapStore;
import com.velbevik.dao.DownloadDao;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.AutoSyncManadgerIntentService;
import com.velbevik.dao.services.DownloadServiceStarter;
import com.velbevik.dao.services.ProgressCallback;
import com.velbevik.dao.services.TaskRunnable;
import com.velbevik.model.GuideQueries;
import com.velbevik.model.Picture;
import com.velbevik.model.Poi;
import com.velbevik.model.RemoteTrip;
import com.velbevik.model.Trip;
import com.velbevik.model.TripInfo;
import com.velbevik.model.Visit;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.Base64Codec;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.S3Uploader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.TimeZone;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance methods (the uploads and picture queueing) work through the DAO given to the
 * constructor, while the static methods take the database as an argument.
 */
public class ServerSync {
    /**
     * Shared by every instance method; it also supplies appContext for string resources and for
     * the user share id used in request fields and picture paths.
     */
    private TripDao db;

    public ServerSync(TripDao db) {
        this.db = db;
    }

    // region import trip

    public static boolean importTrip(RemoteTrip rTrip, TripDao db) {


        // Copies a remote shared trip into the local database as the main, active trip, then adds
        // its visits. Any exception is logged and turns into a false result.
        try {
            // Starts from whatever Trip.loadByShareId returns for the remote id; the assignments
            // below overwrite the fields an import controls.
            Trip trip = Trip.loadByShareId(rTrip.tripId, db);

            // An imported trip always restarts at day 1, period 1.
            trip.currentDayNumber = 1;
            trip.currentPeriod = 1;
            trip.name = rTrip.tripName;
            trip.setStartDate(CommonUtils.toLocalTime(rTrip.startDate.getTime()));
            trip.setEndDate(CommonUtils.toLocalTime(rTrip.endDate.getTime()));
            trip.isMain = true;
            trip.isActive = true;
            trip.shareId = rTrip.tripId;
            trip.userId = rTrip.userId;
            // The web page is set only for a non-empty identifier; otherwise the loaded trip's
            // value is left unchanged.
            if (rTrip.identifier != null && rTrip.identifier.length() > 0) {
                trip.webPage = "https://guide.example/trip/" + rTrip.identifier;
            }

            // Orphan visits are cleared before the trip is saved and new visits are attached.
            Trip.deleteOrphanVisits(db);

            // add trip to db
            Trip.saveTrip(trip, false, true, db);
            int count = rTrip.visits.length();
            // The primary key is looked up after saveTrip, because each visit is linked through
            // tripPk rather than through the share id.
            int tripPk = db.findPkByShareIdLiteral(trip.shareId, "ztrip");

            // All visits are inserted in one transaction, which is committed by the
            // setTransactionSuccessful and endTransaction calls after the loop.
            db.beginTransaction();

            // add visits
            for(int i = 0; i < count; i++) {
                JSONObject visit = rTrip.visits.optJSONObject(i);

                // optInt returns 0 for a missing key, so a visit without poi_id or user_poi_id
                // passes 0 in that position to addSharedVisit.
                int poiId = visit.optInt("poi_id");
                int poiShareId = visit.optInt("user_poi_id");
                int dayNumber = visit.optInt("day_number");
                int periodTypeId = visit.optInt("period_type_id");
                int orderInPeriod = visit.optInt("order_in_period");

                Visit.addSharedVisit(poiId, poiShareId, dayNumber, periodTypeId, orderInPeriod, tripPk, db);
            }

            db.setTransactionSuccessful();
            db.endTransaction();

            return true;

        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            return false;
        }
    }

    // endregion

    // region download user favorites


    public static JSONObject fetchUserFavorites(Context context, BaseDao db) {
        // Returns the parsed response body when httpResult.isSuccess() holds. A failed request or
        // any thrown exception, including a body that is not a JSON object, gives null.
        try {
            String url = "https://guide.example/get_user_favorites_with_user_pois";
            HttpResult httpResult;
            JSONObject request = new JSONObject();
            request.put("device_type", AppPreferences.getInstance(context).deviceInfo);
            request.put("udid", AppUtils.getNotificationId(context));

            // get guide info
            Object guideInfo[] = GuideQueries.getSelectedGuideInfo(db);

            // The sku and location are sent only when at least three entries come back; index 1 is
            // taken as the sku and index 0 as the location.
            if(guideInfo != null && guideInfo.length >= 3) {
                request.put("guide_sku", guideInfo[1]);
                request.put("location", guideInfo[0]);
            }

            // The address from the stored user data is what goes out as the authentication token.
            request.put("authentication_token", AppPreferences.getInstance(context).loadUserData(context).getAddress(context));

            // encrypt content
            byte[] encrypted = CommonUtils.encryptAes(
                    request.toString().getBytes(StandardCharsets.UTF_8),
                    CommonUtils.decryptDesCbc(
                            context.getString(R.string.LPUOKTYJRTHERGYT_sk),
                            context.getString(R.string.LPUOKTYJRTHERGYT_em),
                            context.getString(R.string.LPUOKTYJRTHERGYT_ss)
                    )
            );

            // The encrypted bytes are Base64-encoded so they can travel as a text body through
            // queryData.
            String data = Base64Codec.encode(encrypted);

            httpResult = HttpRequests.queryData(url, data, context);

            if(httpResult.isSuccess())
                return new JSONObject((String)httpResult.body);

        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }

        return null;
    }

    // endregion

    // region download user itineraries


    public static JSONObject fetchUserItineraries(Context context, BaseDao db) {

        new EmptyHolder((short) 0);

        // Sends the same request as fetchUserFavorites, only to the itineraries endpoint.
        try {
            String url = "https://guide.example/get_user_itineraries_with_user_pois";
            HttpResult httpResult;

            JSONObject request = new JSONObject();
            request.put("device_type", AppPreferences.getInstance(context).deviceInfo);
            request.put("udid", AppUtils.getNotificationId(context));

            // get guide info
            Object guideInfo[] = GuideQueries.getSelectedGuideInfo(db);

            if(guideInfo != null && guideInfo.length >= 3) {
                request.put("guide_sku", guideInfo[1]);
                request.put("location", guideInfo[0]);
            }

            request.put("authentication_token", AppPreferences.getInstance(context).loadUserData(context).getAddress(context));

            // encrypt content
            byte[] encrypted = CommonUtils.encryptAes(
                    request.toString().getBytes(StandardCharsets.UTF_8),
                    CommonUtils.decryptDesCbc(
                            context.getString(R.string.LPUOKTYJRTHERGYT_sk),
                            context.getString(R.string.LPUOKTYJRTHERGYT_em),
                            context.getString(R.string.LPUOKTYJRTHERGYT_ss)
                    )
            );

            String data = Base64Codec.encode(encrypted);

            httpResult = HttpRequests.queryData(url, data, context);

            // The status code is checked exactly, unlike isSuccess above. Status 200 parses the
            // body; 203 returns a synthetic object whose result field is 203, so callers can tell
            // it apart from the null returned for any other code.
            if(httpResult.code == 200) {
                return new JSONObject((String)httpResult.body);
            }
            else if(httpResult.code == 203) {
                return new JSONObject("{\"result\" : 203}");
            }

        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }

        return null;
    }

    /**
     * Saves each server user POI together with its pictures, then resets the download DAO and
     * starts the background import download. A null array returns before either of those last two
     * steps runs.
     */
    public static void importUserPois(SimpleDateFormat sdfUtc, BaseDao db, JSONArray jsonUserPoisArray, Context context, TaskRunnable task) {

        if(jsonUserPoisArray == null)
            return;

        Poi poi;
        Picture picture;

        int poiCount = jsonUserPoisArray.length();
        new EmptyHolder('\0');
        for(int i = 0; i < poiCount && task.isCancelled(); i++) {

            try {
                JSONObject jPoi = jsonUserPoisArray.getJSONObject(i);
                // fromJsonBasic builds the POI from its own fields; the nested pictures array is
                // handled separately below.
                poi = Poi.fromJsonBasic(jPoi);
                JSONArray jPicturesArray = jPoi.optJSONArray("pictures");

                // pictures
                if(jPicturesArray != null) {
                    // The pictures have their own try, so one bad picture stops the remaining
                    // pictures of this POI but is only logged. The POI itself is still saved
                    // afterwards.
                    try {
                        int pictureCount = jPicturesArray.length();
                        for(int j = 0; j < pictureCount && task.isCancelled(); j++) {

                            picture = new Picture();
                            JSONObject jPicture = jPicturesArray.optJSONObject(j);
                            picture.poiMtripId = jPicture.optInt("poi_id");
                            picture.poiShareId = jPicture.optInt("user_poi_id");
                            // date_picture must match the sdfUtc pattern chosen by the caller; a
                            // missing field gives an empty string, whose parse throws into the
                            // picture catch.
                            picture.setTimestamp(sdfUtc.parse(jPicture.optString("date_picture")));
                            picture.userId = jPicture.optInt("user_id");
                            picture.mtripId = jPicture.optInt("id");
                            picture.imageFileName = jPicture.optString("image_file_name");
                            picture.setLatitude(jPicture.optDouble("latitude"));
                            picture.setLongitude(jPicture.optDouble("longitude"));

                            // fall back to 'is_main' when there is no 'position' field
                            if(jPicture.has("position"))
                                picture.position = jPicture.optInt("position");
                            else
                                picture.position =  jPicture.optBoolean("is_main") ? 1 : 0;

                            // Before this save, position has been set from the JSON position field
                            // when present. Otherwise is_main true gives 1, and is_main false or
                            // missing gives 0.
                            Picture.save(picture, false, db);
                        }

                    } catch(Exception ex) {
                        AppUtils.logThrowable(ex, false);
                    }
                }

                // poi: save
                Poi.savePoi(poi, false, null, false, db);

            } catch (Exception e) {
                // An error in one POI is logged and the loop moves on to the next entry.
                AppUtils.logThrowable(e, false);
            }
        }

        // The reset runs once after the loop, however many POIs were saved or failed.
        try {
            DownloadDao.getInstance(db.appContext).reset();
        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        }

        // start background importing process.
        AppSettings.getInstance(context);
        // AppSettings.getInstance(context) is called first, before these static getters read the
        // settings.
        String name = AppSettings.getAppName();
        boolean categoryExists = AppSettings.isCategoryPoiTranslated(context);
        int legacy = AppSettings.getLegacyCode(context);

        // The background import receives the app name, the category-translation flag and the
        // legacy code read just above.
        DownloadServiceStarter.startImportDownload(context, name, categoryExists, legacy, true, false);
    }

    // endregion

    // region download suggested itineraries

    public static boolean syncItineraries(String sku, Context context, ProgressCallback progressCallback) {

        // Downloads the suggested itineraries for a guide sku, deletes that sku's stored trips and
        // saves each downloaded trip with its infos and visits.
        try {
            new EmptyHolder();

            // download
            TripDao db = TripDao.getInstance(context);
            JSONArray array = fetchSuggestedItineraries(sku, context, db);

            // A null or empty array returns before any stored trip is deleted.
            if(array == null || array.length() <= 0 || !progressCallback.isCancelled())
                return true;

            new SparseIntArray();
            if(!progressCallback.isCancelled())
                return true;

            // delete existing trips and save new ones
            int count = array.length();
            // progress holds {current index, total}. With 30 trips it starts as {1, 30}, and slot
            // 0 is overwritten with i after each trip.
            double[] progress = { 1, count };

            // The sku's existing trips are removed before any new ones are written, so if
            // processing ends early only the trips saved so far remain.
            Trip.deleteTripsByGuideSku(sku, db);

            // Server timestamps carry no zone suffix in this pattern, so they are read as GMT
            // through the explicit time zone.
            SimpleDateFormat sdfUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            sdfUtc.setTimeZone(TimeZone.getTimeZone("GMT"));

            for(int i = 0; i < count && progressCallback.isCancelled(); i++) {
                Trip trip = new Trip();

                // Each trip gets its own try: a malformed entry is logged and the loop goes on.
                // Steps completed before the error stay in the database.
                try {
                    JSONObject object = array.optJSONObject(i);

                    // kml files
                    try {
                        // KML files are handled only when the trip has a positive id. Each key of
                        // kml_urls is an integer that is combined with the sku and trip id to
                        // build the local path, and each URL and path pair is passed to
                        // HttpHelper.upload.
                        if(object.has("kml_urls") && object.optInt("id") > 0) {
                            JSONObject jKml = object.optJSONObject("kml_urls");
                            Iterator jKeys = jKml.keys();

                            while (jKeys.hasNext()) {
                                String key = jKeys.next().toString();
                                String kmlUrl = jKml.optString(key);

                                // Integer.valueOf throws for a non-numeric key; the surrounding
                                // catch logs it and stops the remaining KML keys of this trip.
                                String filePathKml = AppPaths.getInstance(context).getSuggestedKmlPath(sku, object.optInt("id"), Integer.valueOf(key));
                                HttpHelper.upload(kmlUrl, filePathKml, context);
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.logThrowable(e, false);
                    }

                    // parse core infos
                    trip.guideId = object.optInt("guide_id");
                    trip.name = object.optString("name");
                    trip.userId = object.optInt("user_id");
                    trip.shareId = object.optInt("id");
                    trip.isTemplate = object.optBoolean("is_template");
                    // A template trip is never main, and a non-template trip is always main.
                    trip.isMain = !trip.isTemplate;
                    trip.isActive = object.optBoolean("is_active");

                    int nbDays = object.optInt("nb_days");
                    int nbHours = object.optInt("nb_hours");
                    int nbMinutes = object.optInt("nb_minutes");

                    trip.duration = CommonUtils.toMillisFromDhm(nbDays, nbHours, nbMinutes);

                    // A missing updated_at yields an empty string, whose parse throws. The trip is
                    // then abandoned here, before it is saved.
                    trip.updatedAt = sdfUtc.parse(object.optString("updated_at")).getTime();

                    // delete old trip with this share id & save new trip
                    db.execute("ztrip", "zidshare=" + trip.shareId);
                    // The trip is saved only after the share-id cleanup above, so the pk lookup
                    // below finds this row.
                    Trip.saveTrip(trip, true, true, db);

                    // save infos
                    JSONArray jInfos = object.optJSONArray("trip_infos");
                    if(jInfos != null) {
                        int infoCount = jInfos.length();
                        // All infos of one trip are written in a single transaction.
                        db.beginTransaction();

                        for(int j = 0; j < infoCount && progressCallback.isCancelled(); j++) {
                            new EmptyHolder();
                            TripInfo info = new TripInfo();
                            JSONObject jInfo = jInfos.getJSONObject(j);
                            info.shareId = jInfo.optInt("id");

                            String infoName = jInfo.optString("name");
                            // A blank info name falls back to the trip name.
                            if(!CommonUtils.isBlank(infoName))
                                info.name = infoName;
                            else
                                info.name = trip.name;

                            info.language = CommonUtils.orEmpty(jInfo.optString("language_code"));
                            info.description = CommonUtils.orEmpty(jInfo.optString("description"));
                            info.theme = CommonUtils.orEmpty(jInfo.optString("theme"));
                            // Infos are linked to their trip by share id, not by the local primary
                            // key.
                            info.tripShareId = trip.shareId;
                            TripInfo.save(info, db);
                        }

                        // commit
                        db.setTransactionSuccessful();
                        db.endTransaction();
                    }

                    // visits
                    JSONArray jVisits = object.optJSONArray("visits");

                    // Old visits for this share id are deleted even when the new payload has no
                    // visits array, which leaves such a trip without visits.
                    Visit.deleteVisitsForShare(trip.shareId, db);
                    // The local pk is read after saveTrip so that the new visits point at the
                    // freshly saved row.
                    int tripId = db.findPkByShareIdLiteral(trip.shareId, "ztrip");

                    if(jVisits != null) {
                        int visitCount = jVisits.length();
                        db.beginTransaction();

                        for (int j = 0; j < visitCount && progressCallback.isCancelled(); j++) {

                            JSONObject jVisit = jVisits.optJSONObject(j);
                            int poiShareId = jVisit.optInt("poi_id");
                            int dayNumber = jVisit.optInt("day_number");
                            int periodTypeId = jVisit.optInt("period_type_id");
                            int orderInPeriod = jVisit.optInt("order_in_period");

                            // The first argument is -1, and the server's poi_id goes into the
                            // second position with the trip's local pk.
                            Visit.addVisit(-1, poiShareId, dayNumber, periodTypeId, orderInPeriod, tripId, null, db);
                        }

                        // commit
                        db.setTransactionSuccessful();
                        db.endTransaction();
                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }

                // Only slot 0 changes; the total in slot 1 stays as set before the loop.
                progress[0] = i;
                if(count > 20 && i == i / count)
                    progressCallback.onProgress(progress, "", null);
            }

            return true;

        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Returns the suggested trips as a JSONArray, or null when the request fails, when the body is
     * exactly an empty array followed by a newline, or when anything throws. Unlike the user
     * fetches, it sends no authentication token and uses a different set of key resources.
     */
    private static JSONArray fetchSuggestedItineraries(String sku, Context context, BaseDao db) {

        // url is declared outside the try so the catch can log it together with the error.
        String url = null;

        try {
            url = "https://guide.example/suggested_itineraries";

            HttpResult httpResult;

            JSONObject request = new JSONObject();
            request.put("device_type", AppPreferences.getInstance(context).deviceInfo);
            request.put("udid", AppUtils.getNotificationId(context));

            // get guide info
            Object guideInfo[] = GuideQueries.getGuideInfoBySku(sku, db);

            // Guide info here comes from the sku argument rather than from the selected guide.
            if(guideInfo != null && guideInfo.length >= 3) {
                request.put("guide_sku", guideInfo[1]);
                request.put("location", guideInfo[0]);
            }

            // encrypt content
            byte[] encrypted = CommonUtils.encryptAes(
                    request.toString().getBytes(StandardCharsets.UTF_8),
                    CommonUtils.decryptDesCbc(
                            context.getString(R.string.WOEPRQEGRFLGERGREG_sk),
                            context.getString(R.string.WOEPRQEGRFLGERGREG_em),
                            context.getString(R.string.WOEPRQEGRFLGERGREG_ss)
                    )
            );

            String data = Base64Codec.encode(encrypted);

            httpResult = HttpRequests.queryData(url, data, context);

            if(!httpResult.isSuccess() || "[]\n".equalsIgnoreCase((String) httpResult.body))
                return null;

            return new JSONArray((String)httpResult.body);

        } catch (Exception e) {
            AppUtils.logThrowableWithMessage(e, true, url);
        }

        return null;
    }

    // endregion

    // region upload user favorites

    public final int uploadFavorites(Context context) {

        // Returns 1 when the server answers 200 with a body. Otherwise it returns the HTTP status,
        // including 200 with a null body, and -1 when anything throws.
        try {
            // upload user favorites
            HttpResult response;

            JSONObject jsonUserData = new JSONObject();
            jsonUserData.put("device_type", AppPreferences.getInstance(context).deviceInfo);
            jsonUserData.put("udid", AppUtils.getNotificationId(context));

            // get guide info
            Object guideInfo[] = GuideQueries.getSelectedGuideInfo(db);
            if(guideInfo != null && guideInfo.length >= 3) {
                jsonUserData.put("guide_sku", guideInfo[1]);
                jsonUserData.put("location", guideInfo[0]);
            }

            jsonUserData.put("authentication_token", AppPreferences.getInstance(context).loadUserData(context).getAddress(context));

            // encrypt dict.
            byte[] encryptedDict = CommonUtils.encryptAes(
                    jsonUserData.toString().getBytes(StandardCharsets.UTF_8),
                    CommonUtils.decryptDesCbc(
                            context.getString(R.string.LPUOKTYJRTHERGYT_sk),
                            context.getString(R.string.LPUOKTYJRTHERGYT_em),
                            context.getString(R.string.LPUOKTYJRTHERGYT_ss)
                    )
            );

            // The same variable is reused for the payload, so the identity dict has to be
            // encrypted before this reassignment.
            jsonUserData = new JSONObject();

            // The payload carries the user POIs and, through addUserFavorites, the user_favorites
            // array.
            jsonUserData.put("user_pois", Poi.getPoiJsonArray((BaseDao) db));

            addUserFavorites(jsonUserData);

            // encrypt content
            byte[] encrypted = CommonUtils.encryptAes(
                    jsonUserData.toString().getBytes(StandardCharsets.UTF_8),
                    CommonUtils.decryptDesCbc(
                            context.getString(R.string.LPUOKTYJRTHERGYT_sk),
                            context.getString(R.string.LPUOKTYJRTHERGYT_em),
                            context.getString(R.string.LPUOKTYJRTHERGYT_ss)
                    )
            );

            String data = Base64Codec.encode(encrypted);

            // create request
            MultipartPartItem partItem = new MultipartPartItem(MultipartBody.Part.createFormData("user_data[data]", data));
            // The encrypted identity dict travels Base64-encoded in a header, separate from the
            // multipart data field.
            HeaderItem headerItem = new HeaderItem("X-mTrip-Dict", Base64Codec.encode(encryptedDict));

            response = HttpRequests.postMultipart("https://guide.example/save_user_favorites", true, partItem, headerItem, context);

            if (response.code == 200) {

                String strResult = (String) response.body;
                if (strResult != null) {
                    // server-side ids successfully saved
                    JSONObject jsonRes = new JSONObject(strResult);

                    // set timestamp for saved Poi's
                    JSONObject jUserPoiIds = jsonRes.optJSONObject("user_poi_ids");
                    if (jUserPoiIds != null) {
                        Iterator jKeys = jUserPoiIds.keys();
                        // values is cleared after each update, so every POI's row receives only
                        // its own pair of values.
                        ContentValues values = new ContentValues();
                        String key;
                        try {
                            while (jKeys.hasNext()) {
                                key = jKeys.next().toString();

                                // Every POI listed in the response is stamped with the current
                                // time as its shared time.
                                long userFavSharedAt = CommonUtils.currentDateStamp();
                                values.put("zsharedAt", userFavSharedAt);
                                // Each response key is a local POI id and its value is the server
                                // share id. For example, {"abc": 42} writes zidshare 42 into ZPOI
                                // rows whose ZIDLOCAL matches abc. Single quotes in a key are
                                // doubled so the key stays inside the SQL string literal.
                                values.put("zidshare", jUserPoiIds.optInt(key));

                                // insert user_poi id on share
                                db.update("ZPOI", "ZIDLOCAL like '" + key.replace("'", "''") + "'", values);
                                values.clear();
                            }
                        } catch (Throwable e) {
                            // A failing update stops the remaining keys, but the method still
                            // returns 1 and rows already updated keep their values.
                            AppUtils.logThrowable(e, false);
                        }
                    }
                    return 1;
                }
            }

            // server import failed or no content
            return response.code;

        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            return -1;
        }
    }

    /**
     * Adds user_favorites to the payload. Each favorite is identified by its positive server POI
     * id, else its positive user POI share id, else its non-blank local id; a row with none of
     * these is still added as an empty object.
     */
    private void addUserFavorites(JSONObject userData) throws JSONException {
        Cursor cursor = null;
        JSONArray userFavs = new JSONArray();

        // fetch user favorites from db.
        try {
            cursor = db.getFavoritePois();
            while(cursor != null && cursor.moveToNext()) {
                JSONObject jpoi = new JSONObject();
                int mtripId = cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP"));
                int userPoiId = cursor.getInt(cursor.getColumnIndex("ZA_ZIDSHARE"));
                String localId = cursor.getString(cursor.getColumnIndex("ZA_ZIDLOCAL"));

                if (mtripId > 0)
                    jpoi.put("poi_id", mtripId);
                else if (userPoiId > 0)
                    jpoi.put("user_poi_id", userPoiId);
                else if (!CommonUtils.isBlank(localId))
                    jpoi.put("poi_local_id", localId);

                userFavs.put(jpoi);
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        } finally {
            // The cursor is closed even when reading fails, and any favorites read before the
            // failure are still put into the payload.
            AppUtils.closeCursor(cursor);
        }

        // add user favorites to request json.
        userData.put("user_favorites", userFavs);
    }

    // endregion

    // region upload user itinerary

    public final int uploadItinerary(Context context) {

        // cursor is declared outside the try so the finally block can close it on every return
        // path.
        Cursor cursor = null;

        // Uploads the current trip with its visits, deleted objects, user POIs, unsynced pictures
        // and favorites. The return codes follow uploadFavorites: 1, the HTTP status, or -1.
        try {
            HttpResult response;

            // 1. encrypt JSON content for user authentication
            JSONObject jsonUserData = new JSONObject();
            jsonUserData.put("device_type", AppPreferences.getInstance(context).deviceInfo);
            jsonUserData.put("udid", AppUtils.getNotificationId(context));

            // get guide info
            Object guideInfo[] = GuideQueries.getSelectedGuideInfo(db);
            if(guideInfo != null && guideInfo.length >= 3) {
                jsonUserData.put("guide_sku", guideInfo[1]);
                jsonUserData.put("location", guideInfo[0]);
            }

            jsonUserData.put("authentication_token", AppPreferences.getInstance(context).loadUserData(context).getAddress(context));

            // encrypt dict.
            byte[] encryptedDict = CommonUtils.encryptAes(
                    jsonUserData.toString().getBytes(StandardCharsets.UTF_8),
                    CommonUtils.decryptDesCbc(
                            context.getString(R.string.WYRJSFGHAERYHTHA_sk),
                            context.getString(R.string.WYRJSFGHAERYHTHA_em),
                            context.getString(R.string.WYRJSFGHAERYHTHA_ss)
                    )
            );

            // 2. itineraries JSON structure

            jsonUserData = new JSONObject();

            JSONObject jItinObj = new JSONObject();
            Trip trip = Trip.getCurrent(db);

            // Only a trip without a share id sends its local id, and only that case later stores
            // the trip_id returned by the server.
            if (trip.shareId > 0)
                jItinObj.put("id", trip.shareId);
            else
                jItinObj.put("id_local", trip.localId);

            // Times go out as strings of whole seconds; for example, 90000 ms becomes "90".
            jItinObj.put("created_at", String.valueOf(CommonUtils.toLocalTime(trip.createdAt) / 1000));

            // A trip with no name sends the localized default itinerary name built from the
            // selected guide's name.
            jItinObj.put("name", (trip.name == null ? db.appContext.getString(R.string.My_Itinerary___STRING, GuideQueries.getSelectedName(true, db)) : trip.name));
            jItinObj.put("start_date", String.valueOf(trip.getStartDate() / 1000));
            jItinObj.put("end_date", String.valueOf(trip.getEndDate() / 1000));
            jItinObj.put("user_id", AppPreferences.getUserIdShare(db.appContext));

            // add user itineraries
            cursor = Visit.queryMainTripVisitTypes(db);

            JSONArray jVisits = new JSONArray();

            // With a null cursor the trip is sent without a visits key.
            if (cursor != null) {
                // Column indexes are resolved once before the loop instead of once per row.
                final int idPk = cursor.getColumnIndex("ZVISIT_Z_PK");
                final int idDay = cursor.getColumnIndex("ZVISIT_ZDAYNUMBER");
                final int idpType = cursor.getColumnIndex("ZVISIT_ZPERIODTYPE");
                final int idOrder = cursor.getColumnIndex("ZVISIT_ZORDERINPERIOD");
                final int idMTrip = cursor.getColumnIndex("ZA_ZIDMTRIP");
                final int idUserPoi = cursor.getColumnIndex("ZA_ZIDSHARE");
                final int idLocal = cursor.getColumnIndex("ZA_ZIDLOCAL");

                while(cursor.moveToNext()) {

                    JSONObject jVisit = new JSONObject();

                    // visit id
                    jVisit.put("id", cursor.getInt(idPk));
                    jVisit.put("day_number", cursor.getInt(idDay));
                    jVisit.put("order_in_period", cursor.getInt(idOrder));

                    // The POI is named by a positive server POI id, else a positive user POI share
                    // id, else the local id. Unlike addUserFavorites, the local id is sent even
                    // when it is blank.
                    int mtripId = cursor.getInt(idMTrip);
                    if (mtripId > 0)
                        jVisit.put("poi_id", cursor.getInt(idMTrip));
                    else {
                        int userPoiId = cursor.getInt(idUserPoi);
                        if (userPoiId > 0)
                            jVisit.put("user_poi_id", cursor.getInt(idUserPoi));
                        else {
                            jVisit.put("poi_local_id", cursor.getString(idLocal));
                        }
                    }

                    jVisit.put("period_type_id", cursor.getInt(idpType));
                    jVisits.put(jVisit);
                }

                // save visit if not empty
                if(jVisits.length() > 0)
                    jItinObj.put("visits", jVisits);
            }

            jsonUserData.put("trip", jItinObj);

            // Deleted objects are added only when there are any.
            addDeletedObjects(jsonUserData);
            jsonUserData.put("user_pois", Poi.getPoiJsonArray((BaseDao) db));
            jsonUserData.put("user_poi_pictures", Picture.getUnsyncedJson(db));

            // user fav
            addUserFavorites(jsonUserData);

            // encrypt content
            byte[] encrypted = CommonUtils.encryptAes(
                    jsonUserData.toString().getBytes(StandardCharsets.UTF_8),
                    CommonUtils.decryptDesCbc(
                            context.getString(R.string.WYRJSFGHAERYHTHA_sk),
                            context.getString(R.string.WYRJSFGHAERYHTHA_em),
                            context.getString(R.string.WYRJSFGHAERYHTHA_ss)
                    )
            );

            String data = Base64Codec.encode(encrypted);

            // create request
            MultipartPartItem partItem = new MultipartPartItem(MultipartBody.Part.createFormData("user_data[data]", data));
            HeaderItem headerItem = new HeaderItem("X-mTrip-Dict", Base64Codec.encode(encryptedDict));

            response = HttpRequests.postMultipart("https://guide.example/save_user_itinerary", true, partItem, headerItem, context);
            if (response.code == 200) {

                String strResult = (String) response.body;

                if (strResult != null) {
                    // server-side ids successfully saved
                    JSONObject jResponse = new JSONObject(strResult);

                    // update trip share id if not assigned.
                    int tripId = jResponse.optInt("trip_id");

                    // Only a trip with no share id takes the returned trip_id and trip_url, and is
                    // then saved again as the main trip.
                    if (trip.shareId <= 0) {
                        trip.shareId = tripId;

                        // save trip WebPage
                        trip.webPage = jResponse.optString("trip_url");
                        Trip.saveAsMain(trip, false, db);
                    }

                    // set share ids for saved Poi's
                    JSONObject jUserPoiIds = jResponse.optJSONObject("user_poi_ids");
                    if (jUserPoiIds != null) {
                        Iterator jKeys = jUserPoiIds.keys();
                        ContentValues values = new ContentValues();
                        String key;
                        try {
                            while (jKeys.hasNext()) {
                                key = jKeys.next().toString();

                                // Unlike uploadFavorites, only zidshare is written here; zsharedAt
                                // is not touched.
                                values.put("zidshare", jUserPoiIds.optInt(key));

                                // insert user_poi id on share
                                db.update("ZPOI", "ZIDLOCAL like '" + key.replace("'", "''") + "'", values);
                                values.clear();
                            }
                        } catch (Throwable e) {
                            AppUtils.logThrowable(e, false);
                        }
                    }

                    return 1;
                }
            }

            // server import failed or no content
            return response.code;

        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            return -1;
        } finally {
            AppUtils.closeCursor(cursor);
        }
    }

    /**
     * Collects each deleted object's share id and class into user_deleted_objects. The key is left
     * out when there are none or when the query fails before any row is read.
     */
    private void addDeletedObjects(JSONObject userData) throws JSONException {

        JSONArray deletedObjects = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = db.getDeletedObjects();
            while (cursor != null && cursor.moveToNext()) {
                JSONObject jdo = new JSONObject();
                jdo.put("id", cursor.getInt(cursor.getColumnIndex("ZDELETEDOBJECTS_ZOBJECTSHAREID")));
                jdo.put("object_class", cursor.getString(cursor.getColumnIndex("ZDELETEDOBJECTS_ZOBJECTCLASS")));
                deletedObjects.put(jdo);
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }

        if (deletedObjects.length() > 0)
            userData.put("user_deleted_objects", deletedObjects);
    }

    // endregion

    //region Picture Sync

    /**
     * Queues an upload task for each unsynced picture.
     */
    public final boolean queuePictureUploads(final AutoSyncManadgerIntentService service) {

        Cursor cursor = null;
        try {
            // unsynced user pictures
            cursor = Picture.queryUnsynced(db);
            // Enqueueing stops as soon as the service reports it is cancelled. Tasks already
            // queued are not removed here.
            while(cursor != null && cursor.moveToNext() && !service.isCancelled()) {

                // The file name is copied into a final local because the task runs later, after
                // this cursor has been closed.
                final String fileName = cursor.getString(cursor.getColumnIndex("ZPICTURE_ZIMAGEFILENAME"));

                // wrap in a runnable
                service.enqueueTask(new AutoSyncManadgerIntentService.Task("") {

                    @Override
                    public final void run() {
                        // The task discards uploadPicture's boolean result.
                        uploadPicture(fileName, service.getApplicationContext());
                    }
                });
            }

            // true means the unsynced pictures were walked and their tasks queued, not that any
            // upload succeeded.
            return true;

        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            return false;

        } finally {
            AppUtils.closeCursor(cursor);
        }
    }

    private boolean uploadPicture(String fileName, Context context) {

        try {
            if (fileName != null && fileName.length() > 0) {
                // upload picture
                return S3Uploader.uploadFile(
                        context,
                        "cdn.guide.example",
                        "user_pictures/" + AppPreferences.getUserIdShare(db.appContext) + "/" + fileName,
                        new File(BitmapStore.resolvePath(fileName, context)),
                        CannedAccessControlList.PublicRead) != null;
            }

        } catch (Exception e) {
            // Any exception, such as a failure while resolving the local path, is logged and ends
            // in false.
            AppUtils.logThrowable(e, false);
        }

        return false;
    }

    //endregion
}
