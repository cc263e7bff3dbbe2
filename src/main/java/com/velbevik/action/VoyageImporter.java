/*
 * Imports voyage data received as JSON into the local trip database. importVoyages writes one
 * ZVOYAGE row per listed voyage and marks it for update. syncVoyageById then fetches a single
 * voyage: a 200 reply goes to saveVoyage, which rebuilds its airlines, destinations, cruises,
 * flights, day lists, visits, tags, offers and documents, and any other successful reply goes to
 * saveVoyageOffline. Results come back as integer codes: 0 or -10 for success, -500 for a failed
 * request, -501 for a caught error and -1 when the activity is gone. Writes are committed
 * piecewise through paired setTransactionSuccessful and beginTransaction calls on the shared
 * TripDao instance, and buildFlightJson separately turns a camelCase flight object into the
 * snake_case flight JSON.
 */
package com.velbevik.action;

import android.content.ContentValues;
import android.content.Context;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.http.HttpResult;
import com.velbevik.api.GuideApi;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.DownloadDao;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.ActiveItem;
import com.velbevik.dao.entity.GuideState;
import com.velbevik.dao.services.DownloadServiceStarter;
import com.velbevik.dao.services.ProgressCallback;
import com.velbevik.model.Accommodation;
import com.velbevik.model.AirlineDao;
import com.velbevik.model.Ancillary;
import com.velbevik.model.DestinationQueries;
import com.velbevik.model.GroupInfo;
import com.velbevik.model.GuideQueries;
import com.velbevik.model.TravelTags;
import com.velbevik.model.UserProfile;
import com.velbevik.model.Visit;
import com.velbevik.model.VoyageQueries;
import com.velbevik.model.travel.Voyage;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.view.BaseMtripActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and keeps no state between calls; each call builds its own date
 * formats and ContentValues.
 */
public final class VoyageImporter {

  /**
   * Returns 0 once the voyages array has been processed, and -501 if the array is missing or any
   * Throwable escapes. Only top-level voyage fields and group infos are read here, so each row
   * carries zshouldupdate 1 until saveVoyage later sets it to 0.
   */
  public static int importVoyages(JSONObject returned, BaseMtripActivity activity) {
    new EmptyHolder();
    try {
      JSONArray voyages = returned.optJSONArray("voyages");
      TripDao db = TripDao.getInstance(activity.getApplicationContext());
      if (voyages != null) {
        AppPreferences.registerReceivers(activity.getApplicationContext());
        AppState.isFeatureEnabled();
        // ZGROUPINFO is passed with no condition before the loop, because GroupInfo.saveFromJson
        // then writes group infos again for every voyage.
        db.execute("ZGROUPINFO", null);
        int voyages_length = voyages.length();
        // Dates arrive as plain days and are read in GMT, so a start_date becomes midnight GMT of
        // that day in milliseconds whatever the device zone is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        db.close();
        ArrayList<Integer> ids = new ArrayList<Integer>();
        JSONObject voyage;
        // If the activity finishes, the loop stops and ids ends up shorter than the array, which
        // blocks the removal step below.
        for (int i = 0; i < voyages_length && !activity.isFinishing(); i++) {
          voyage = voyages.optJSONObject(i);
          // The id is recorded before the row write, so a voyage whose row fails in the inner try
          // still counts as present and is not removed below. A non-object entry leaves voyage
          // null here, which reaches the outer catch and returns -501.
          ids.add(voyage.optInt("id"));
          try {
            ContentValues values = new ContentValues();
            values.put("zidmtrip", voyage.optInt("id"));
            values.put("zname", voyage.optString("name"));
            values.put("ZGROUPID", VoyageQueries.getGroupId(voyage));
            values.put("zfirst_product_sku", voyage.optString("first_guide_sku"));
            values.put("ZHEADERURL", voyage.optString("travel_header_url"));
            String start_date_str = voyage.optString("start_date");
            // A blank date leaves the column out of values instead of storing zero.
            if (!CommonUtils.isBlank(start_date_str)) {
              values.put("zstartdate", sdf.parse(start_date_str).getTime());
            }
            String end_date_str = voyage.optString("end_date");
            if (!CommonUtils.isBlank(end_date_str)) {
              values.put("zenddate", sdf.parse(end_date_str).getTime());
            }
            values.put("zshouldupdate", "1");
            values.put("ZTRAVELTYPE", voyage.optString("voyage_type"));
            values.put("ZCREATORID", voyage.optInt("creator_id"));
            // An absent or blank role is stored as traveler.
            values.put("ZROLE", CommonUtils.nonBlankOrDefault(voyage.optString("role"), "traveler"));
            // The travelers text is stored encrypted: tryDecryptDesCbc over three string resources
            // yields the key, which is passed with the travelers text to encryptDesHex.
            values.put("ZDATA", CommonUtils.encryptDesHex(CommonUtils.tryDecryptDesCbc(db.appContext.getString(R.string.ASDADFGTT_sk), db.appContext.getString(R.string.ASDADFGTT_em), db.appContext.getString(R.string.ASDADFGTT_ss)), voyage.optString("travelers")));
            values.put("zjson", voyage.toString());
            db.replace("ZVOYAGE", values);
          }
          catch (Exception e) {
            // A failure on one voyage is only logged, so the rest of the array still imports.
            AppUtils.logThrowable(e, false);
          }
          // Runs outside the inner try, so group infos are saved even for a voyage whose row
          // failed.
          GroupInfo.saveFromJson(db, voyage.optJSONArray("group_infos"), -1, false);
        }
        // Commits the loop's writes and opens a new transaction for the cleanup that follows; the
        // same pairing is used after each block in this class.
        db.setTransactionSuccessful();
        db.beginTransaction();
        String not_in_ids = CommonUtils.joinWithComma(ids);
        // True only when the loop covered every entry. With 5 voyages and the activity finishing
        // after 3, ids holds 3 entries and no voyage rows are targeted.
        if (ids.size() == voyages_length) {
          // Targets every ZVOYAGE row whose zidmtrip is not among the ids just received; ids 4 and
          // 9 give the condition zidmtrip not in (4,9).
          db.execute("ZVOYAGE", " zidmtrip not in (" + not_in_ids + ")");
        }
        // Records the current time in seconds as the moment of the travel update.
        GuideQueries.setTravelUpdate(db, CommonUtils.nowUnixSeconds());
        // Only the first voyage in the response is passed to updateVoyageOfflineState.
        if (voyages.length() > 0) {
          VoyageQueries.updateVoyageOfflineState(db, voyages.getJSONObject(0).optInt("id"));
        }
      }
      else {
        return -501;
      }
    }
    catch (Throwable e) {
      AppUtils.logThrowable(e, false);
      return -501;
    }
    return 0;
  }

  /**
   * Returns -1 if the activity is null or finishing, including when it finishes during the save.
   * Returns -500 when the result is missing or unsuccessful, -501 on a caught exception, any
   * saveVoyage code other than -10 unchanged, and -10 otherwise.
   */
  public static int syncVoyageById(int id, BaseMtripActivity activity) {
    if (activity != null && !activity.isFinishing()) {
      try {
        Context context = activity.getApplicationContext();
        // The callback ignores progress. Its isCancelled returns true while the activity is alive,
        // and the loops in saveVoyage continue only while isCancelled returns true, so they stop
        // once the activity finishes.
        ProgressCallback cb = new ProgressCallback() {
          @Override
          public final void onProgress(double[] downloads, String pack_name, GuideState state) {
          }

          @Override
          public final boolean isCancelled() {
            return activity != null && !activity.isFinishing();
          }
        };
        TripDao db = TripDao.getInstance(activity.getApplicationContext());
        // The first stored timestamp of this voyage is sent along with the request.
        HttpResult result = GuideApi.getVoyage(context, id, VoyageQueries.getVoyageTimestamps(db, id)[0]);
        if ((result == null) || (!result.isSuccess())) {
          return -500;
        }
        else if (result.code == 200) {
          // A 200 reply carries the whole voyage document and goes through the full rebuild.
          int ret_val = saveVoyage(db, new JSONObject((String)result.body), id, true, cb);
          if (activity.isFinishing()) {
            return -1;
          }
          if (ret_val != -10) {
            return ret_val;
          }
          // After a full save, downloads start only when a main travel exists and has not expired.
          Voyage voyage = VoyageQueries.getMainTravel(db);
          if (voyage != null && !voyage.isExpired()) {
            DownloadServiceStarter.startDownload(context, false);
          }
        }
        else {
          // Any other successful code takes the lighter path, which reads only the voyage object
          // of the body and does not rebuild destinations.
          saveVoyageOffline(db, (new JSONObject((String)result.body)).optJSONObject("voyage"), id, true, cb);
        }
        return -10;
      }
      catch (Exception e) {
        AppUtils.logThrowable(e, false);
      }
      return -501;
    }
    return -1;
  }

  /**
   * Rebuilds everything stored for voyage_id from returned, which holds voyage, tags and
   * user_pois. Returns -10 when done and -501 if any Throwable is caught, and the finally block
   * commits and reopens the transaction in both cases. The phases run in order: clear old data,
   * save offers and tags, compute day lists, walk voyage_items, import main-trip visits and day
   * destinations, save active items and documents, and finally write zshouldupdate and ZTIMESTAMP.
   */
  public static int saveVoyage(TripDao db, JSONObject returned, int voyage_id, boolean update_voyage, ProgressCallback cb) {
    new EmptyHolder();
    try {
      int group_id;
      JSONObject voyage = returned.optJSONObject("voyage");
      // is_org is used only as an argument to importDestination.
      boolean is_org = UserProfile.isNotTravelerOrLeader(voyage.optString("role"));
      Context context = db.appContext;
      AppPaths paths = AppPaths.getInstance(context);
      new EmptyHolder();
      ContentValues values = new ContentValues();
      if (update_voyage) {
        // values is cleared before its next use, so nothing fillVoyageValues puts in it is written
        // later by this method.
        VoyageQueries.fillVoyageValues(db, voyage, voyage_id, values);
      }
      AppPreferences prefs = AppPreferences.getInstance(context);
      prefs.putBoolean("HAS_TRACKING_ACTIVED", true);
      prefs.removeKey("KTTSSL");
      // sdf and isdf read in GMT, while isdf_pd, isdf_cd and isdf_l keep the device zone until
      // isdf_l is set per cruise. The same string can therefore give different instants depending
      // on which format parses it.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      SimpleDateFormat isdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      SimpleDateFormat isdf_pd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      SimpleDateFormat isdf_cd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
      sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
      SimpleDateFormat isdf_l = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      isdf.setTimeZone(TimeZone.getTimeZone("GMT"));
      int max_nights = 0;
      int main_trip_id = -1;
      // The document file for this voyage is removed up front and written again near the end only
      // when the response has a non-empty documents array.
      String conf_path = paths.getWikiConfPath(voyage_id);
      File conf_file = new File(conf_path);
      if (conf_file.exists()) {
        conf_file.delete();
      }
      values.clear();
      db.close();
      AirlineDao.deleteForVoyage(db, voyage_id);
      // Only this voyage's rows whose ZIDLOCAL is null, empty or the text null match this
      // condition; rows with any other ZIDLOCAL value fall outside it.
      db.executeWithArgs("zdestinations", "zvoyageid=" + voyage_id + " AND (ZIDLOCAL is null or ZIDLOCAL like '' or ZIDLOCAL like 'null' )", null);
      Accommodation.deleteForVoyage(db, voyage_id);
      Ancillary.saveOffers(voyage.optJSONArray("ancillaries"), VoyageQueries.getGroupId(voyage), cb, db);
      TravelTags.saveTags(db, returned.optJSONArray("tags"), values);
      String voyage_type = voyage.optString("voyage_type");
      // default_new counts as organized for the day calculations but takes the overlap branch
      // below. Only organized_trip and organized_trip_2 also get main_days.
      boolean organized_trip = "organized_trip".equalsIgnoreCase(voyage_type)
              || "organized_trip_2".equalsIgnoreCase(voyage_type)
              || "default_new".equalsIgnoreCase(voyage_type);
      JSONObject main_trip_json = voyage.optJSONObject("main_trip");
      Date[] days = null;
      Date[] main_days = null;
      // These are the values used when dates are missing: trip_d and voy_d stay -1, start_d and
      // end_d stay 0, and days and main_days stay null, which is what the item imports then
      // receive.
      long start_d = 0;
      long end_d = 0;
      long trip_d = -1;
      long voy_d = -1;
      int days_before = 0;
      int days_during = 1;
      int days_after = 0;
      if (organized_trip && main_trip_json != null) {
        JSONObject destinations_json = main_trip_json.optJSONObject("destinations");
        String voy_start_str = voyage.optString("start_date");
        String voy_end_str = voyage.optString("end_date");
        String trip_start_str = destinations_json.optString("start_date");
        String trip_end_str = destinations_json.optString("end_date");
        Accommodation.importAccommodations(-1, voyage_id, main_trip_json.optInt("trip_id"), destinations_json.optJSONArray("accommodations"), sdf, cb, db);
        if (!CommonUtils.isBlank(voy_start_str) && !CommonUtils.isBlank(voy_end_str)) {
          // trip_d holds the voyage start and voy_d the voyage end, both as GMT day dates, while
          // start_d and end_d are the main trip's timestamp bounds.
          trip_d = sdf.parse(voy_start_str).getTime();
          voy_d = sdf.parse(voy_end_str).getTime();
          start_d = isdf.parse(trip_start_str).getTime();
          end_d = isdf.parse(trip_end_str).getTime();
          // Counts days inclusively: if daysBetween gives 4 between the two start-of-day values,
          // max_nights is 5.
          max_nights = (int)Math.round(CommonUtils.daysBetween(CommonUtils.startOfDay(start_d), CommonUtils.startOfDay(end_d)) + 1);
          // If days_bd is -2, days_before becomes 2 and days_during is set to -2. A zero or
          // positive value keeps the defaults 0 and 1.
          long days_bd = (int)Math.round(CommonUtils.daysBetween(CommonUtils.startOfDay(trip_d), CommonUtils.startOfDay(start_d)));
          days_after = (int)Math.round(CommonUtils.daysBetween(CommonUtils.startOfDay(voy_d), CommonUtils.startOfDay(end_d)));
          if (days_bd < 0) {
            days_before = (int)Math.abs(days_bd);
            days_during = (int)days_bd;
          }
          // A positive days_after is taken off max_nights; 5 nights with days_after 1 leaves 4.
          if (days_after > 0) {
            max_nights -= days_after;
          }
          double min_days_l = 0;
          ArrayList<Date> days_l = new ArrayList<Date>();
          Calendar cal = Calendar.getInstance();
          // For default_new the day list starts on the later of the trip and voyage start dates
          // and spans their overlap. For the two organized_trip types it starts on the voyage
          // start and spans the whole voyage.
          if (!"organized_trip".equalsIgnoreCase(voyage_type) && !"organized_trip_2".equalsIgnoreCase(voyage_type)) {
            long v_s = Math.max(trip_d, start_d);
            long us = Math.min(voy_d, end_d);
            min_days_l = CommonUtils.absDaysBetween(v_s, us);
            // These yyyy-MM-dd formats use the device zone and parse only the date prefix of a
            // longer timestamp string, ignoring the rest.
            cal.setTimeInMillis(Math.max(new SimpleDateFormat("yyyy-MM-dd").parse(trip_start_str).getTime(), new SimpleDateFormat("yyyy-MM-dd").parse(voy_start_str).getTime()));
          }
          else {
            min_days_l = CommonUtils.absDaysBetween(trip_d, voy_d);
            cal.setTimeInMillis(new SimpleDateFormat("yyyy-MM-dd").parse(voy_start_str).getTime());
          }
          CommonUtils.truncateCalendarToDay(cal);
          days_l.add(cal.getTime());
          int i = 0;
          // Adds one date per whole day counted: an absDaysBetween of 3 gives 4 dates, the start
          // day plus three, and a value below 1 leaves just the start day. The loop also ends
          // early when a callback is given and its isCancelled returns false.
          while (min_days_l >= 1 && i < min_days_l && (cb == null || cb.isCancelled())) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
            days_l.add(cal.getTime());
            i++;
          }
          // toArray copies the list, so clearing days_l below does not change days.
          days = days_l.toArray(new Date[0]);
          cal = Calendar.getInstance();
          // For the organized_trip types, main_days holds the overlap of trip and voyage, built
          // the same way as the default_new list.
          if ("organized_trip".equalsIgnoreCase(voyage_type) || "organized_trip_2".equalsIgnoreCase(voyage_type)) {
            long v_s = Math.max(trip_d, start_d);
            long us = Math.min(voy_d, end_d);
            min_days_l = CommonUtils.absDaysBetween(v_s, us);
            cal.setTimeInMillis(Math.max(new SimpleDateFormat("yyyy-MM-dd").parse(trip_start_str).getTime(), new SimpleDateFormat("yyyy-MM-dd").parse(voy_start_str).getTime()));
            CommonUtils.truncateCalendarToDay(cal);
            days_l.clear();
            days_l.add(cal.getTime());
            i = 0;
            while (min_days_l >= 1 && i < min_days_l && (cb == null || cb.isCancelled())) {
              cal.add(Calendar.DAY_OF_MONTH, 1);
              days_l.add(cal.getTime());
              i++;
            }
            main_days = days_l.toArray(new Date[0]);
          }
        }
      }
      // main_trip_id stays -1 without a main_trip object. It is stored as ZMAINTRIP on cruise rows
      // and passed to every item import.
      if (voyage.has("main_trip") && main_trip_json != null) {
        main_trip_id = main_trip_json.optInt("trip_id");
      }
      JSONArray voyage_items = voyage.optJSONArray("voyage_items");
      ArrayList<String> app_lcs = GuideQueries.getAppLanguageCodes(db);
      int voyage_items_length = voyage_items != null ? voyage_items.length() : 0;
      long tr_d = -1;
      StringBuilder airport_bl = new StringBuilder();
      ArrayList<String> airports = new ArrayList<String>();
      int i = 0;
      // Each item is handled by its kind: a cruise key makes a cruise row here, a positive
      // transport_id goes to importFlight, and anything else goes to importDestination. The
      // transaction is committed after every item, so items already processed stay written if a
      // later one throws.
      while (voyage_items != null && i < voyage_items_length && (cb == null || cb.isCancelled())) {
        String cr_tz;
        values.clear();
        JSONObject voyage_item = voyage_items.optJSONObject(i);
        db.close();
        if (voyage_item.has("cruise")) {
          JSONObject cruise = voyage_item.optJSONObject("cruise");
          group_id = cruise.optInt("id");
          values.put("zguidesku", cruise.optString("departure_guide"));
          values.put("Z_IS_CHECKING_HIDDEN", 0);
          values.put("ZCRUISEID", group_id);
          values.put("Z_IS_AIRPORT_TRANSFER_HIDDEN", 0);
          // The estimated departure takes precedence, with the scheduled departure as fallback.
          String date = cruise.optString("estimated_departure");
          if (CommonUtils.isBlank(date)) {
            date = cruise.optString("departure");
          }
          // Requires a ship object; its name is stored in ZAIRLINE_COMPANY only when it is not
          // blank.
          String air_co = cruise.optJSONObject("ship").optString("name");
          cr_tz = null;
          JSONObject departure = cruise.optJSONObject("transport_departure_airport");
          if (departure != null) {
            String irc = departure.optString("iata");
            if (!CommonUtils.isBlank(irc)) {
              values.put("ZDEPARTURE_IATA", irc);
            }
            cr_tz = departure.optString("time_zone_region_name");
          }
          // The departure is parsed twice: zstartdate_tzr in the departure airport's region zone,
          // or GMT if there is none, and zstartdate in GMT.
          if (!CommonUtils.isBlank(cr_tz)) {
            isdf_l.setTimeZone(TimeZone.getTimeZone(cr_tz));
          }
          else {
            isdf_l.setTimeZone(TimeZone.getTimeZone("GMT"));
          }
          if (!CommonUtils.isBlank(date)) {
            values.put("zstartdate_tzr", isdf_l.parse(date).getTime());
            values.put("zstartdate", isdf.parse(date).getTime());
            if (organized_trip) {
              // ZDAY is the position of the departure within days, found by findDayOfDate on a
              // device-zone parse.
              values.put("ZDAY", Integer.valueOf(DestinationQueries.findDayOfDate(isdf_pd.parse(date), days)));
              values.put("ZDAYINTRIP", 1);
            }
          }
          String arrivalDate = cruise.optString("arrival");
          if (!CommonUtils.isBlank(arrivalDate)) {
            values.put("zenddate", isdf.parse(arrivalDate).getTime());
          }
          if (cruise.optBoolean("departure_has_time")) {
            values.put("ZDEPARTURE_HAS_TIME", 1);
          }
          else {
            values.put("ZDEPARTURE_HAS_TIME", 0);
          }
          values.put("ZTRANSPORT_TYPE", "cruise_type");
          // The cruise JSON is tagged with transport_type and the item's creator id before being
          // stored whole in zvisits.
          cruise.put("transport_type", "cruise_type");
          values.put("ZDEPARTURE_CITY", cruise.optString("departure_city"));
          values.put("ZARRIVAL_CITY", cruise.optString("arrival_city"));
          values.put("zidmtrip", group_id);
          cruise.put("hk_and_creator_id", voyage_item.optInt("creator_id"));
          values.put("zvoyageid", voyage_id);
          values.put("zvisits", cruise.toString());
          if (!CommonUtils.isBlank(air_co)) {
            values.put("ZAIRLINE_COMPANY", air_co);
          }
          JSONObject arrival = cruise.optJSONObject("transport_arrival_airport");
          if (arrival != null) {
            String arr_code = arrival.optString("iata");
            if (!CommonUtils.isBlank(arr_code)) {
              values.put("ZARRIVAL_IATA", arr_code);
            }
          }
          StringBuilder geobd = new StringBuilder();
          // -500 marks a missing coordinate, since no latitude or longitude can take that value.
          // Both ends give lat;lon:lat;lon, and a single end gives lat;lon without the colon.
          double latd_dep = cruise.optDouble("departure_latitude", -500);
          double longd_dep = cruise.optDouble("departure_longitude", -500);
          boolean has_origin_geopoint = latd_dep != -500 && longd_dep != -500;
          if (has_origin_geopoint) {
            geobd.append(latd_dep).append(";").append(longd_dep);
          }
          double latd_arv = cruise.optDouble("arrival_latitude", -500);
          double longd_arv = cruise.optDouble("arrival_longitude", -500);
          if (latd_arv != -500 && longd_arv != -500) {
            if (has_origin_geopoint) {
              geobd.append(":");
            }
            geobd.append(latd_arv).append(";").append(longd_arv);
          }
          if (!CommonUtils.isBlankChars(geobd)) {
            values.put("ZTRIPGEOPOINT", geobd.toString());
          }
          values.put("ZMAINTRIP", main_trip_id);
          values.put("ZSHOWINDESTINATION", 1);
          db.insert("ZDESTINATIONS", values);
          AppPaths mpath = AppPaths.getInstance(db.appContext);
          // Deletes the map file named after this cruise id.
          new File(mpath.getMapDir() + "/" + mpath.withArPicture(group_id + "")).delete();
        }
        else if (voyage_item.has("transport_id") && voyage_item.optInt("transport_id") > 0) {
          JSONObject transport_item = voyage_item.optJSONObject("transports");
          // For the first leg of a layover, the next item's flight id and the gap in milliseconds
          // from this arrival to the next departure are added to the transport JSON. An arrival at
          // 10:00 and a next departure at 12:30 give 9000000, and on the last item optJSONObject
          // returns null, so nothing is added.
          if (transport_item.optBoolean("from_layover")) {
            JSONObject next_flight = voyage_items.optJSONObject(i + 1);
            if (next_flight != null) {
              JSONObject next_detail = next_flight.optJSONObject("transports");
              if (next_detail != null) {
                transport_item.put("next_flight_id", next_detail.optInt("id"));
                long ts1 = DestinationQueries.parseFirstTime(isdf, next_detail.optString("estimated_departure"), next_detail.optString("departure"));
                long ts2 = DestinationQueries.parseFirstTime(isdf, transport_item.optString("estimated_arrival"), transport_item.optString("arrival"));
                transport_item.put("to_layover_remaining_time", ts1 - ts2);
              }
            }
          }
          int day_num = 1;
          // For the second leg, day_num comes from the previous leg's estimated departure, else
          // its scheduled departure, else 1. It is computed only for organized voyages and
          // otherwise stays 1; at index 0 there is no previous item.
          if (transport_item.optBoolean("to_layover")) {
            JSONObject prev_flight = voyage_items.optJSONObject(i - 1);
            if (prev_flight != null) {
              JSONObject prev_detail = prev_flight.optJSONObject("transports");
              if (prev_detail != null) {
                transport_item.put("previous_flight_id", prev_detail.optInt("id"));
                String fl_depart = prev_detail.optString("departure");
                String layo_depart = prev_detail.optString("estimated_departure");
                if (organized_trip) {
                  if (!CommonUtils.isBlank(layo_depart)) {
                    day_num = DestinationQueries.findDayOfDate(isdf_pd.parse(layo_depart), days);
                  }
                  else if (CommonUtils.isBlank(fl_depart)) {
                    day_num = 1;
                  }
                  else {
                    day_num = DestinationQueries.findDayOfDate(isdf_pd.parse(fl_depart), days);
                  }
                }
              }
            }
          }
          // tr_d is threaded through successive importFlight calls: each call receives the value
          // the previous one returned, starting from -1.
          tr_d = DestinationQueries.importFlight(db, voyage_id, values, isdf, isdf_pd, isdf_l, days, organized_trip, main_trip_id, app_lcs, tr_d, voyage_item, cb, transport_item, day_num);
          JSONObject tri = voyage_item.optJSONObject("transports");
          if (tri != null) {
            JSONObject departure_bl = tri.optJSONObject("transport_departure_airport");
            if (departure_bl != null) {
              String iata_air = departure_bl.optString("iata");
              // Each IATA code enters the ZAIRPORT list once. The check uses the code as received
              // while the list stores it lowercased, so MAD then LHR give mad_airport,lhr_airport.
              if (!CommonUtils.isBlank(iata_air) && !airports.contains(iata_air + "_airport")) {
                if (!airport_bl.toString().isEmpty()) {
                  airport_bl.append(",");
                }
                airports.add(iata_air + "_airport");
                airport_bl.append(iata_air.toLowerCase()).append("_airport");
              }
            }
            JSONObject arrival_bl = tri.optJSONObject("transport_arrival_airport");
            if (arrival_bl != null) {
              String iata_air = arrival_bl.optString("iata");
              if (!CommonUtils.isBlank(iata_air) && !airports.contains(iata_air + "_airport")) {
                if (!airport_bl.toString().isEmpty()) {
                  airport_bl.append(",");
                }
                airports.add(iata_air + "_airport");
                airport_bl.append(iata_air.toLowerCase()).append("_airport");
              }
            }
          }
        }
        else {
          DestinationQueries.importDestination(db, voyage_id, paths, values, prefs, sdf, isdf, isdf_pd, days, main_days, organized_trip, main_trip_id, voyage_item, voyage_type, cb, isdf_cd, is_org);
          // Per-destination visits are imported only for non-organized voyages without a
          // main_trip; organized ones get their visits once, from the main trip, after the loop.
          if (!organized_trip && !voyage.has("main_trip")) {
            JSONObject pubDest = voyage_item.optJSONObject("destinations");
            JSONArray pub_vists = pubDest != null ? pubDest.optJSONArray("visits") : null;
            long pub_timestamp = voyage_item.optLong("timestamp");
            // The window is the overlap of the voyage and trip ranges. With no dates, Math.max(-1,
            // 0) gives 0 and Math.min(-1, 0) gives -1.
            Visit.importTripVisits(pubDest != null ? pubDest.optInt("id") : -1, cb, db, voyage, Math.max(trip_d, start_d), Math.min(voy_d, end_d), returned.optJSONArray("user_pois"), pub_vists, pub_timestamp, days_before, days_during, max_nights);
          }
        }
        db.setTransactionSuccessful();
        db.beginTransaction();
        i++;
      }
      values.clear();
      // ZAIRPORT is written even when the list is empty, replacing any earlier list.
      values.put("ZAIRPORT", airport_bl.toString());
      db.update("ZVOYAGE", "zidmtrip=" + voyage_id, values);
      boolean ok_destination = true;
      // ok_destination stays true unless the main-trip visit import returns false, and it decides
      // below whether ZTIMESTAMP is updated.
      if (organized_trip && voyage.has("main_trip")) {
        db.execute("ZMODELTRAVELTAG", "ZDESTINATIONID=" + main_trip_id);
        ok_destination &= Visit.importTripVisits(main_trip_id, null, db, voyage, Math.max(trip_d, start_d), Math.min(voy_d, end_d), returned.optJSONArray("user_pois"), null, -1, days_before, days_during, max_nights);
      }
      DestinationQueries.insertDayDestinations(db, voyage_id, days, organized_trip, main_trip_id, voyage_type);
      db.setTransactionSuccessful();
      db.beginTransaction();
      if (voyage.has("active_items")) {
        DownloadDao down_dao = DownloadDao.getInstance(context);
        ActiveItem.importActiveItems(down_dao, voyage.optJSONArray("active_items"), voyage_id);
      }
      db.close();
      // The document flag is cleared first and set again only after a non-empty documents array
      // has been written to conf_path, which also requires the callback to be null or its
      // isCancelled to return true.
      AppPreferences.setUserDocFlag(context, voyage_id, false);
      boolean has_documents = voyage.has("documents");
      if (has_documents && (cb == null || cb.isCancelled())) {
        JSONArray documents = voyage.optJSONArray("documents");
        if (documents.length() > 0) {
          CommonUtils.writeTextFile(conf_path, documents.toString());
          AppPreferences.setUserDocFlag(context, voyage_id, true);
        }
      }
      values.clear();
      values.put("zshouldupdate", "0");
      if (organized_trip && voyage.has("main_trip")) {
        values.put("ZMAINTRIP", main_trip_id);
      }
      // Without ok_destination the stored ZTIMESTAMP is kept; zshouldupdate is set to 0 either
      // way.
      if (ok_destination) {
        values.put("ZTIMESTAMP", voyage.optLong("timestamp"));
      }
      db.update("ZVOYAGE", "zidmtrip=" + voyage_id, values);
    }
    catch (Throwable e) {
      AppUtils.logThrowable(e, false);
      // On failure the catch opens a transaction, and the finally block still runs
      // setTransactionSuccessful and beginTransaction before -501 is returned.
      if (db != null) {
        db.beginTransaction();
      }
      return -501;
    }
    finally {
      if (db != null) {
        db.setTransactionSuccessful();
        db.beginTransaction();
      }
    }
    return -10;
  }

  /**
   * This method and noOpEnd both have empty bodies.
   */
  public static void noOpStart() {
  }

  public static void noOpEnd() {
  }

  /**
   * onoff is passed unchanged as the second argument of startDownload; syncVoyageById passes false
   * to the same call.
   */
  public static void setServicesEnabled(Context context, boolean onoff) {
    DownloadServiceStarter.startDownload(context, onoff);
  }

  /**
   * Returns the new JSON, or null if a put or a null principalTravelers throws outside the date
   * blocks. active_for_every_traveler is always false and transport_type is always Plane.
   */
  public static JSONObject buildFlightJson(
    JSONObject flight,
    String comments,
    String reference_code,
    JSONArray principalTravelers
  ) {
    JSONObject flightJson = new JSONObject();
    try {
      // Active for every traveler
      flightJson.put("active_for_every_traveler", false);
      flightJson.put("transport_type", "Plane");

      // Airline
      {
        JSONObject carrierJson = flight.optJSONObject("carrier");
        if (carrierJson != null) {
          flightJson.put("airline_company", carrierJson.optString("name"));
          // A carrier iata of XX and a flightNumber of 123 give a transport_number of XX 123; a
          // missing carrier leaves out both fields.
          flightJson.put("transport_number", String.format("%s %s",
                                                           carrierJson.optString("iata"),
                                                           flight.optString("flightNumber")));
        }
      }

      // Destination
      JSONObject airportJson = flight.optJSONObject("arrivalAirport");
      if (airportJson != null) {
        flightJson.put("arrival_city", airportJson.optString("city"));
        flightJson.put("arrival_airport", airportJson.optString("name"));
        flightJson.put("arrival_airport_iata", airportJson.optString("iata"));
        JSONObject arrivalLocation = new JSONObject();
        arrivalLocation.put("latitude", airportJson.optDouble("latitude"));
        arrivalLocation.put("longitude", airportJson.optDouble("longitude"));
        flightJson.put("arrival_location", arrivalLocation);
      }

      // Departure
      airportJson = flight.optJSONObject("departureAirport");
      if (airportJson != null) {
        flightJson.put("departure_city", airportJson.optString("city"));
        flightJson.put("departure_airport", airportJson.optString("name"));
        flightJson.put("departure_airport_iata", airportJson.optString("iata"));
        JSONObject departureLocation = new JSONObject();
        departureLocation.put("latitude", airportJson.optDouble("latitude"));
        departureLocation.put("longitude", airportJson.optDouble("longitude"));
        flightJson.put("departure_location", departureLocation);
      }

      // Departure and arrival dates; a failure on one date is logged and skipped
      {
        airportJson = flight.optJSONObject("departureAirport");
        // Input and output use the same zone: the time is read in the airport's region zone and
        // written in that zone, so the quoted Z is a literal letter after the airport's wall-clock
        // time.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        final SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        if (airportJson != null) {
          try {
            String timeZone = airportJson.optString("timeZoneRegionName");
            if (!CommonUtils.isBlank(timeZone)) {
              sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
              outputFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
            }
            String departureTime = flight.optString("departureTime");
            if (!CommonUtils.isBlank(departureTime)) {
              Date departureDate = sdf.parse(departureTime);
              if (departureDate != null) {
                flightJson.put("departure_date", outputFormat.format(departureDate));
              }
            }
          }
          catch (Exception e) {
            AppUtils.logThrowable(e, false);
          }
        }

        // sdf and outputFormat are reused, so when the arrival airport has no zone, the departure
        // airport's zone stays in effect.
        airportJson = flight.optJSONObject("arrivalAirport");
        if (airportJson != null) {
          try {
            String timeZone = airportJson.optString("timeZoneRegionName");
            if (!CommonUtils.isBlank(timeZone)) {
              sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
              outputFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
            }
            String arrivalTime = flight.optString("arrivalTime");
            if (!CommonUtils.isBlank(arrivalTime)) {
              Date arrivalDate = sdf.parse(arrivalTime);
              if (arrivalDate != null) {
                flightJson.put("arrival_date", outputFormat.format(arrivalDate));
              }
            }
          }
          catch (Exception e) {
            AppUtils.logThrowable(e, false);
          }
        }
      }

      // Comments
      {
        if (!CommonUtils.isBlank(comments)) {
          flightJson.put("comments", comments);
        }
      }

      // Reservation reference
      {
        if (!CommonUtils.isBlank(reference_code)) {
          flightJson.put("reservation_reference", reference_code);
        }
      }

      // Travelers details
      {
        // principalTravelers must not be null, and an empty array adds no travelers_details.
        if (principalTravelers.length() > 0) {
          flightJson.put("travelers_details", principalTravelers);
        }
      }
    }
    catch (Exception e) {
      AppUtils.logThrowable(e, false);
      return null;
    }
    return flightJson;
  }

  /**
   * Returns -10, or -501 on any caught Throwable, and the finally block commits and reopens the
   * transaction either way. Unlike saveVoyage, it neither clears nor rebuilds destinations, visits
   * or documents.
   */
  public static int saveVoyageOffline(BaseDao baseDao, JSONObject voyage, int voyage_id, boolean update_voyage, ProgressCallback progressCallback) {

    try {
      if (update_voyage) {
        VoyageQueries.updateVoyage(baseDao, voyage, voyage_id);
      }
      if (voyage.has("active_items")) {
        DownloadDao downloadDao = DownloadDao.getInstance(baseDao.appContext);
        ActiveItem.importActiveItems(downloadDao, voyage.optJSONArray("active_items"), voyage_id);
      }

      Ancillary.saveOffers(voyage.optJSONArray("ancillaries"), VoyageQueries.getGroupId(voyage), progressCallback, baseDao);
      baseDao.close();
      ContentValues cv = new ContentValues();
      cv.put("Z_IS_CHECKING_HIDDEN", 0);
      cv.put("Z_IS_AIRPORT_TRANSFER_HIDDEN", 0);
      // No condition is given, so resetting both hidden flags to 0 is not limited to voyage_id's
      // rows.
      baseDao.update("ZDESTINATIONS", null, cv);
      cv.clear();

    }
    catch (Throwable e) {
      AppUtils.logThrowable(e, false);
      return -501;
    }
    finally {
      if (baseDao != null) {
        baseDao.setTransactionSuccessful();
        baseDao.beginTransaction();
      }
    }
    return -10;
  }
}
