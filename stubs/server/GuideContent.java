/*
 * Server stand-in: the guide content hosts, made from the sample guide. data.example serves the
 * download index of a guide (/export/v2/download_index/{sku}.json: each city's subjects, with the
 * time its points of interest last changed) and the points of interest of a city and subject
 * (/export/v2/pois/{sku}/{city}/{subject}.json, in the shape that Filters.importDataPoi reads, with
 * each POI's pictures, opening hours, prices and tags);
 * data.travelguide.example and guides.example the street and station names of a guide or city
 * (/Guides_data_android/{sku}/transportNameStreet.json.zip, ...Station...); data.guides.example
 * the pictures of a city's subject as a zip (/export/v2/Pictures/{city}/{source conf}/{subject}/
 * pictures.zip); and the picture hosts (cdn.cityguide.example/img/{category}/original/{name},
 * update.guide-content.example and update.guideapp.example /graphics/{name},
 * iosdata.guideapp.example/{app}/Store/{name}) the sample guide's placeholder pictures by name.
 */
package server;

import android.database.Cursor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

final class GuideContent implements HttpHandler {
    private static final Pattern INDEX = Pattern.compile("/export/v2/download_index/([^/]+)\\.json");
    private static final Pattern POIS = Pattern.compile("/export/v2/pois/([^/]+)/(\\d+)/(\\d+)\\.json");
    private static final Pattern NAMES = Pattern.compile("/Guides_data_android/([^/]+)/transportName(Street|Station)\\.json\\.zip");
    private static final Pattern SUBJECT_PICTURES = Pattern.compile("/export/v2/Pictures/([^/]+)/\\d+/(\\d+)/pictures\\.zip");
    private static final Pattern PICTURE = Pattern.compile("/(?:img/\\d+/original|graphics|[^/]+/Store)/(.+)");
    /** The POI columns and the names that Filters reads them under. */
    private static final String[][] POI_FIELDS = {
            {"ZIDMTRIP", "id"}, {"ZNAME", "name"}, {"ZCATEGORY", "category_id"}, {"ZSUBJECT", "subject"}, {"ZCITY", "city"},
            {"ZCITYAREA", "city_area_id"}, {"ZLATITUDE", "latitude"}, {"ZLONGITUDE", "longitude"}, {"ZPHONE", "phone"},
            {"ZEMAIL", "email"}, {"ZHOMEPAGE", "homepage"}, {"ZSTREET", "street"}, {"ZHOUSENO", "house_no"}, {"ZZIP", "zip"},
            {"ZMUNICIPALITY", "municipality"}, {"ZRATING", "rating"}, {"ZNUMBEROFVOTES", "number_of_votes"},
            {"ZPOPULARITYRANK", "popularity"}, {"ZPRICERANGE", "price_range"}, {"ZFEATURED", "featured"},
            {"ZNUMBEROFROOMS", "nb_rooms"}, {"ZDURATION", "visit_duration"}, {"ZBOOKINGID", "reservation_code"},
            {"ZISTRACKING", "is_tracking"}, {"ZSQUAREFOOTAGE", "square_footage"}, {"ZREVIEWABLE", "reviewable"}};
    /**
     * The POI's own records that the update replaces (Filters.importDataPoi deletes them first):
     * the key, the query by POI id, and the names of its columns.
     */
    private static final String[][] POI_CHILDREN = {
            {"Picture", "SELECT ZIDMTRIP, ZIMAGEFILENAME, ifnull(ZPOSITION, 0), ZLANGUAGE, ZCOPYRIGHT, ZCOPYRIGHTOWNER, ZURI FROM ZPICTURE"
                    + " WHERE ZPOI = ? ORDER BY ZPOSITION", "id,image_file_name,position,lang,copyright,copyright_owner,uri"},
            {"OperationHour", "SELECT ZIDMTRIP, ZRANGETYPE, ZSTATE, ZSTARTTIMEHOUR, ZSTARTTIMEMIN, ZENDTIMEHOUR, ZENDTIMEMIN, ZMONDAY, ZTUESDAY,"
                    + " ZWEDNESDAY, ZTHURSDAY, ZFRIDAY, ZSATURDAY, ZSUNDAY, ZONDATE, ZSTARTDATE, ZENDDATE FROM ZOPERATIONHOURS WHERE ZPOI = ?",
                    "id,range_type,state,start_time_hour,start_time_min,end_time_hour,end_time_min,monday,tuesday,wednesday,thursday,"
                    + "friday,saturday,sunday,on_date,start_date,end_date"},
            {"PoiPriceCategory", "SELECT ZIDMTRIP, ZPRICECATEGORY, ZPRICE FROM ZPOIPRICECATEGORY WHERE ZPOI = ?", "id,price_category_id,price"},
            {"TagModel", "SELECT ZIDMTRIP, ZTAG FROM ZMODELTAG WHERE ZMODELTYPE = 'poi' AND ZMODELID = ?", "id,tag_id"},
            {"ModelSource", "SELECT ZIDMTRIP, ZSOURCETYPE, ZURL FROM ZSOURCE WHERE ZMODELTYPE = 'poi' AND ZMODELID = ?", "id,source_id,external_link"},
            {"PoiBookingInfo", "SELECT ZIDMTRIP, ZPHONE, ZEMAIL, ZWEBSITE FROM ZBOOKINGINFO WHERE ZPOI = ?", "id,phone,email,website"},
            {"NearbyPoi", "SELECT ZIDMTRIP, ZNEARBYZPOI FROM ZNEARBYPOI WHERE ZPOI = ?", "id,nearby_poi_id"}};
    private static final String[] PRICE_RANGES = {"", "low", "middle", "high", "very_high", "luxury"};
    private Map<String, byte[]> pictures;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
        try {
            Matcher m;
            byte[] answer = null;
            String type = "application/json; charset=utf-8";
            if (host.startsWith("data.example") && (m = INDEX.matcher(path)).matches()) {
                JSONObject index = index(m.group(1), "https://" + host);
                answer = index == null ? null : index.toString().getBytes(StandardCharsets.UTF_8);
            } else if (host.startsWith("data.example") && (m = POIS.matcher(path)).matches()) {
                // The guide sku in the path (group 1) is not used here. The points of interest are
                // picked by city and subject alone, from the one sample guide.
                answer = pois(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))).toString().getBytes(StandardCharsets.UTF_8);
            } else if ((m = NAMES.matcher(path)).matches()) {
                JSONObject names = names(m.group(1), "Street".equals(m.group(2)) ? "ZSTREETNAME" : "ZSTATIONNAME");
                type = "application/zip";
                answer = names == null ? null : zip(Map.of("transportName" + m.group(2) + ".json", names.toString().getBytes(StandardCharsets.UTF_8)));
            } else if ((m = SUBJECT_PICTURES.matcher(path)).matches()) {
                type = "application/zip";
                answer = zip(subjectPictures(m.group(1), Integer.parseInt(m.group(2))));
            } else if ((m = PICTURE.matcher(path)).matches()) {
                type = "image/png";
                answer = pictures().get(URLDecoder.decode(m.group(1), StandardCharsets.UTF_8));
            }
            if (answer == null) ServerStandIn.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else ServerStandIn.send(exchange, 200, type, answer);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** A guide's download index; null for a guide the sample guide doesn't hold. */
    private static JSONObject index(String sku, String base) throws Exception {
        long guideTime;
        try (Cursor c = SampleGuide.database().rawQuery("SELECT ifnull(ZUPDATETIMESTAMP, 0) FROM ZGUIDE WHERE ZSKU = ?", new String[]{sku})) {
            if (!c.moveToFirst()) return null;
            guideTime = c.getLong(0);
        }
        JSONObject cities = new JSONObject();
        long newest = guideTime;
        try (Cursor c = SampleGuide.database().rawQuery("SELECT p.ZCITY, p.ZSUBJECT, max(ifnull(p.ZUPDATEDAT, 0)) FROM ZPOI p"
                + " JOIN ZCITY c ON c.ZIDMTRIP = p.ZCITY JOIN ZGUIDE g ON g.ZIDMTRIP = c.ZGUIDE"
                + " WHERE g.ZSKU = ? AND p.ZIDMTRIP > 0 GROUP BY p.ZCITY, p.ZSUBJECT", new String[]{sku})) {
            while (c.moveToNext()) {
                String city = c.getString(0), subject = c.getString(1);
                long time = Math.max(guideTime, c.getLong(2));
                newest = Math.max(newest, time);
                JSONObject main = new JSONObject().put("url", base + "/export/v2/pois/" + sku + "/" + city + "/" + subject + ".json").put("timestamp", time);
                if (!cities.has(city)) cities.put(city, new JSONObject().put("subjects", new JSONObject()));
                cities.getJSONObject(city).getJSONObject("subjects").put(subject, new JSONObject().put("id", Integer.parseInt(subject)).put("main", main));
            }
        }
        return new JSONObject().put("timestamp", newest).put("cities", cities);
    }

    /**
     * The points of interest of a city and subject, by category, with their pictures. All of them:
     * ZISACTIVE is the app's own flag, so a POI that the bundled guide holds inactive, with a
     * later update time, is what an update brings.
     */
    private static JSONObject pois(int city, int subject) throws Exception {
        JSONObject categories = new JSONObject();
        StringBuilder columns = new StringBuilder();
        for (String[] field : POI_FIELDS) columns.append(columns.length() == 0 ? "" : ", ").append(field[0]);
        try (Cursor c = SampleGuide.database().rawQuery("SELECT " + columns + " FROM ZPOI WHERE ZCITY = ? AND ZSUBJECT = ? AND ZIDMTRIP > 0 ORDER BY ZIDMTRIP",
                new String[]{String.valueOf(city), String.valueOf(subject)})) {
            while (c.moveToNext()) {
                JSONObject poi = new JSONObject();
                for (int i = 0; i < POI_FIELDS.length; i++) {
                    if (c.isNull(i)) continue;
                    int kind = c.getType(i);
                    poi.put(POI_FIELDS[i][1], kind == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getLong(i)
                            : kind == Cursor.FIELD_TYPE_FLOAT ? (Object) c.getDouble(i) : c.getString(i));
                }
                // the price range goes by its name (Filters binds 1 to 5 from low to luxury)
                int range = poi.optInt("price_range");
                poi.put("price_range", range > 0 && range < PRICE_RANGES.length ? PRICE_RANGES[range] : null);
                for (String[] child : POI_CHILDREN) poi.put(child[0], poiChildren(child[1], child[2].split(","), c.getInt(0)));
                String category = String.valueOf(poi.optInt("category_id"));
                if (!categories.has(category)) categories.put(category, new JSONArray());
                categories.getJSONArray(category).put(poi);
            }
        }
        return new JSONObject().put("categories", categories);
    }

    private static JSONArray poiChildren(String query, String[] names, int poi) throws Exception {
        JSONArray list = new JSONArray();
        try (Cursor c = SampleGuide.database().rawQuery(query, new String[]{String.valueOf(poi)})) {
            while (c.moveToNext()) {
                JSONObject child = new JSONObject().put("attraction", poi);
                for (int i = 0; i < names.length; i++) {
                    if (c.isNull(i)) continue;
                    int kind = c.getType(i);
                    child.put(names[i], kind == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getLong(i)
                            : kind == Cursor.FIELD_TYPE_FLOAT ? (Object) c.getDouble(i) : c.getString(i));
                }
                list.put(child);
            }
        }
        return list;
    }

    /** Street or station names ({key: name}) of a city, or of every city of a guide, by sku. */
    private static JSONObject names(String sku, String table) throws Exception {
        JSONObject names = new JSONObject();
        boolean known = false;
        try (Cursor c = SampleGuide.database().rawQuery("SELECT c.ZIDMTRIP FROM ZCITY c LEFT JOIN ZGUIDE g ON g.ZIDMTRIP = c.ZGUIDE"
                + " WHERE c.ZSKU = ? OR g.ZSKU = ?", new String[]{sku, sku})) {
            while (c.moveToNext()) {
                known = true;
                try (Cursor n = SampleGuide.database().rawQuery("SELECT ZKEY, ZNAME FROM " + table + " WHERE ZCITY = ? ORDER BY Z_PK",
                        new String[]{c.getString(0)})) {
                    while (n.moveToNext()) names.put(n.getString(0), n.getString(1));
                }
            }
        }
        return known ? names : null;
    }

    /** The picture files of the points of interest of a city (by sku) and subject. */
    private Map<String, byte[]> subjectPictures(String citySku, int subject) throws Exception {
        Map<String, byte[]> files = new HashMap<>();
        try (Cursor c = SampleGuide.database().rawQuery("SELECT DISTINCT pi.ZIMAGEFILENAME FROM ZPICTURE pi JOIN ZPOI p ON p.ZIDMTRIP = pi.ZPOI"
                + " JOIN ZCITY c ON c.ZIDMTRIP = p.ZCITY WHERE c.ZSKU = ? AND p.ZSUBJECT = ?", new String[]{citySku, String.valueOf(subject)})) {
            while (c.moveToNext()) {
                byte[] png = pictures().get(c.getString(0));
                if (png != null) files.put(c.getString(0), png);
            }
        }
        return files;
    }

    /** The sample guide's placeholder pictures (the assets' pictures archive), by file name. */
    private synchronized Map<String, byte[]> pictures() throws Exception {
        if (pictures == null) {
            pictures = new HashMap<>();
            try (InputStream in = SampleGuide.asset("pictures"); ZipInputStream zip = new ZipInputStream(in)) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    if (entry.getName().endsWith(".png")) pictures.put(entry.getName().replaceAll(".*/", ""), zip.readAllBytes());
                }
            }
        }
        return pictures;
    }

    private static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }
}
