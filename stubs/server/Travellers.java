/*
 * Server stand-in: the travellers' API (api.guideapp.example and api.travel-app.example, /v1/...)
 * that GuideApi, TransportApi, AccommodationApi, ExpenseApi and JournalApi call. What the app
 * posts (trips, transports, accommodations, expenses, journals, flight alerts, tracking points) is
 * kept in memory for the user that the Authorization header names, and answered back on reads,
 * in the shapes that the app's parsers read. Guide -1 is the user's latest trip.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Travellers implements HttpHandler {
    private static final Pattern GUIDE = Pattern.compile("/v1/guides(?:/(-?\\d+))?");
    private static final Pattern TRAVELLER_GUIDE = Pattern.compile("/v1/travelers/(-?\\d+)/guides/(?:import/([^/]+)|(-?\\d+)(/share_flight_alerts)?)");
    private static final Pattern TRACKING = Pattern.compile("/v1/guides/(-?\\d+)/tracking(/page)?");
    private static final Pattern APPROVALS = Pattern.compile("/v1/travelers/(-?\\d+)/voyage_approvals");
    private static final Pattern ITEMS = Pattern.compile("/v1/guides/(-?\\d+)/(accommodations|transports|expenses)(?:/(\\d+|send_to_email))?");
    private static final Pattern JOURNALS = Pattern.compile("/v1/travelers/(-?\\d+)/journals(?:/(\\d+)(/pdf)?)?");

    /** Per user (the Authorization token), per kind of record, the records by id. */
    private final Map<String, Map<String, Map<Integer, JSONObject>>> users = new HashMap<>();
    /** Every trip by id, whoever made it: a booking reference imports one. */
    private final Map<Integer, JSONObject> trips = new HashMap<>();
    private int lastId = 1000;

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String user = user(exchange);
        try {
            String text = new String(ServerStandIn.body(exchange), StandardCharsets.UTF_8).trim();
            JSONObject body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
            Matcher m;
            if ((m = ITEMS.matcher(path)).matches()) {
                items(exchange, user, method, trip(user, m.group(1)), m.group(2), m.group(3), body);
            } else if ((m = JOURNALS.matcher(path)).matches()) {
                journals(exchange, user, method, Integer.parseInt(m.group(1)), m.group(2), m.group(3) != null, body);
            } else if ((m = GUIDE.matcher(path)).matches()) {
                guide(exchange, user, method, m.group(1) == null ? null : trip(user, m.group(1)), body);
            } else if ((m = TRAVELLER_GUIDE.matcher(path)).matches()) {
                if (m.group(2) != null) importTrip(exchange, user, m.group(2));
                else if (m.group(4) != null) flightAlerts(exchange, user, method, trip(user, m.group(3)), body);
                else guide(exchange, user, method, trip(user, m.group(3)), body);
            } else if ((m = TRACKING.matcher(path)).matches()) {
                tracking(exchange, user, method, trip(user, m.group(1)), m.group(2) != null, text);
            } else if ((m = APPROVALS.matcher(path)).matches()) {
                JSONArray approvals = new JSONArray();
                for (JSONObject t : records(user, "trips").values()) if (t.optBoolean("imported")) approvals.put(t);
                ServerStandIn.sendJson(exchange, 200, new JSONObject().put("voyage_approvals", approvals));
            } else {
                notFound(exchange);
            }
        } catch (JSONException | NumberFormatException e) {
            ServerStandIn.sendJson(exchange, 400, "{\"message\":\"" + e.getMessage().replace('"', '\'') + "\"}");
        }
    }

    /** The user's token: the Authorization header, less "Basic ", Base64-decoded. */
    private static String user(HttpExchange exchange) {
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replaceFirst("^(null|Basic)\\s*", "");
        try {
            return new String(Base64.getDecoder().decode(auth.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return auth;
        }
    }

    private Map<Integer, JSONObject> records(String user, String kind) {
        return users.computeIfAbsent(user, u -> new HashMap<>()).computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    /** A trip id of the path; -1 is the user's latest trip (or stays -1 when there is none). */
    private int trip(String user, String id) {
        int trip = Integer.parseInt(id);
        if (trip != -1) return trip;
        for (Integer own : records(user, "trips").keySet()) trip = own;
        return trip;
    }

    static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        ServerStandIn.sendJson(exchange, 404, "{\"message\":\"Not found\"}");
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        for (java.util.Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }

    // ---- trips (the app's "guides" of a traveller)

    private void guide(HttpExchange exchange, String user, String method, Integer id, JSONObject body) throws IOException, JSONException {
        Map<Integer, JSONObject> own = records(user, "trips");
        if ("POST".equals(method) && id == null) {
            JSONObject trip = new JSONObject();
            copy(body, trip);
            int newId = ++lastId;
            trip.put("id", newId).put("voyage_id", newId).put("created_at", iso(System.currentTimeMillis()));
            own.put(newId, trip);
            trips.put(newId, trip);
            ServerStandIn.sendJson(exchange, 201, trip);
            return;
        }
        JSONObject trip = id == null ? null : own.get(id);
        if (id == null && "GET".equals(method)) {
            ServerStandIn.sendJson(exchange, 200, new JSONObject().put("guides", new JSONArray(new ArrayList<>(own.values()))));
        } else if (trip == null) {
            notFound(exchange);
        } else if ("PUT".equals(method)) {
            copy(body, trip);
            trip.put("updated_at", iso(System.currentTimeMillis()));
            ServerStandIn.sendJson(exchange, 200, trip);
        } else if ("DELETE".equals(method)) {
            own.remove(id);
            ServerStandIn.send(exchange, 204, "application/json", new byte[0]);
        } else {
            ServerStandIn.sendJson(exchange, 200, trip);
        }
    }

    /** A booking reference (a trip's id) adds that trip to the user's own. */
    private void importTrip(HttpExchange exchange, String user, String code) throws IOException, JSONException {
        JSONObject trip = code.matches("\\d+") ? trips.get(Integer.parseInt(code)) : null;
        if (trip == null) {
            ServerStandIn.sendJson(exchange, 404, new JSONObject().put("message", "No trip has the booking reference " + code));
            return;
        }
        JSONObject copy = new JSONObject(trip.toString()).put("imported", true);
        records(user, "trips").put(trip.getInt("id"), copy);
        ServerStandIn.sendJson(exchange, 200, copy);
    }

    // ---- accommodations, transports, expenses of a trip

    private void items(HttpExchange exchange, String user, String method, int trip, String kind, String id, JSONObject body) throws IOException, JSONException {
        Map<Integer, JSONObject> own = records(user, kind);
        boolean expense = "expenses".equals(kind);
        if ("send_to_email".equals(id)) {
            sendExpenses(exchange, user, trip, body);
            return;
        }
        if (id == null && "POST".equals(method)) {
            JSONObject item = new JSONObject();
            copy(body, item);
            int newId = ++lastId;
            item.put("id", newId).put("voyage_id", trip).put("updated_at", iso(System.currentTimeMillis()));
            own.put(newId, item);
            ServerStandIn.sendJson(exchange, 201, expense ? new JSONObject().put("expense", item) : item);
            return;
        }
        if (id == null) {
            JSONArray list = new JSONArray();
            for (JSONObject item : own.values()) if (item.optInt("voyage_id") == trip) list.put(item);
            JSONObject answer = new JSONObject().put(expense ? "expense" : kind, list);
            if (expense) {
                answer.put("expense_categories", SampleGuide.options("ZEXPENSECATEGORIES")).put("payment_modes", SampleGuide.options("ZPAYMENTMODES"));
            }
            ServerStandIn.sendJson(exchange, 200, answer);
            return;
        }
        JSONObject item = own.get(Integer.parseInt(id));
        if (item == null) {
            notFound(exchange);
        } else if ("PUT".equals(method)) {
            copy(body, item);
            item.put("updated_at", iso(System.currentTimeMillis()));
            ServerStandIn.sendJson(exchange, 200, expense ? new JSONObject().put("expense", item) : item);
        } else if ("DELETE".equals(method)) {
            own.remove(item.getInt("id"));
            ServerStandIn.send(exchange, 204, "application/json", new byte[0]);
        } else {
            ServerStandIn.sendJson(exchange, 200, expense ? new JSONObject().put("expense", item) : item);
        }
    }

    /** The expense report mail: kept as sent, with the trip's expenses added up by currency. */
    private void sendExpenses(HttpExchange exchange, String user, int trip, JSONObject body) throws IOException, JSONException {
        String to = body.optString("email");
        if (!to.matches("[^@\\s]+@[^@\\s]+")) {
            ServerStandIn.sendJson(exchange, 422, new JSONObject().put("message", "Invalid email"));
            return;
        }
        JSONObject totals = new JSONObject();
        int count = 0;
        for (JSONObject item : records(user, "expenses").values()) {
            if (item.optInt("voyage_id") != trip) continue;
            String currency = String.valueOf(item.optInt("currency_id"));
            totals.put(currency, totals.optDouble(currency, 0) + item.optDouble("amount", 0));
            count++;
        }
        JSONObject mail = new JSONObject().put("email", to).put("language", body.optString("language"))
                .put("voyage_id", trip).put("expenses", count).put("totals", totals).put("sent_at", iso(System.currentTimeMillis()));
        records(user, "mails").put(++lastId, mail);
        ServerStandIn.sendJson(exchange, 200, mail);
    }

    // ---- flight alerts and tracking

    private void flightAlerts(HttpExchange exchange, String user, String method, int trip, JSONObject body) throws IOException, JSONException {
        Map<Integer, JSONObject> alerts = records(user, "flight_alerts");
        if ("POST".equals(method)) {
            JSONObject flights = body.optJSONObject("flights");
            if (flights == null || flights.length() == 0) {
                ServerStandIn.sendJson(exchange, 422, new JSONObject().put("message", "No flight to share"));
                return;
            }
            for (java.util.Iterator<String> keys = flights.keys(); keys.hasNext(); ) {
                String transport = keys.next();
                alerts.put(Integer.parseInt(transport), new JSONObject().put("transport_id", Integer.parseInt(transport))
                        .put("voyage_id", trip).put("invitees", flights.get(transport)));
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject alert : alerts.values()) if (alert.optInt("voyage_id") == trip) list.put(alert);
        ServerStandIn.sendJson(exchange, 200, new JSONObject().put("flight_alerts", list));
    }

    /**
     * Tracking points posted for a trip are kept; a GET answers the address of the trip's
     * tracking page, which lists them.
     */
    private void tracking(HttpExchange exchange, String user, String method, int trip, boolean page, String text) throws IOException, JSONException {
        Map<Integer, JSONObject> points = records(user, "tracking");
        if ("POST".equals(method)) {
            JSONArray posted = text.startsWith("[") ? new JSONArray(text) : new JSONArray().put(new JSONObject(text.isEmpty() ? "{}" : text));
            for (int i = 0; i < posted.length(); i++) {
                JSONObject point = posted.getJSONObject(i);
                if (!point.has("latitude") || !point.has("longitude")) {
                    ServerStandIn.sendJson(exchange, 422, new JSONObject().put("message", "A point needs a latitude and a longitude"));
                    return;
                }
                points.put(++lastId, point.put("voyage_id", trip));
            }
            ServerStandIn.sendJson(exchange, 201, new JSONObject().put("points", posted.length()));
        } else if (page) {
            StringBuilder html = new StringBuilder("<html><body><h1>Tracking of trip ").append(trip).append("</h1><ol>");
            for (JSONObject point : points.values()) {
                if (point.optInt("voyage_id") == trip) {
                    html.append("<li>").append(point.optDouble("latitude")).append(", ").append(point.optDouble("longitude"))
                            .append(' ').append(point.optString("time")).append("</li>");
                }
            }
            ServerStandIn.send(exchange, 200, "text/html; charset=utf-8", html.append("</ol></body></html>").toString().getBytes(StandardCharsets.UTF_8));
        } else {
            String host = exchange.getRequestHeaders().getFirst("Host");
            ServerStandIn.send(exchange, 200, "text/plain", ("https://" + host + "/v1/guides/" + trip + "/tracking/page").getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- journals

    private void journals(HttpExchange exchange, String user, String method, int traveller, String id, boolean pdf, JSONObject body) throws IOException, JSONException {
        Map<Integer, JSONObject> own = records(user, "journals");
        if (id == null && "POST".equals(method)) {
            JSONObject journal = new JSONObject().put("id", ++lastId).put("created_at", iso(System.currentTimeMillis()));
            own.put(journal.getInt("id"), journal);
            ServerStandIn.sendJson(exchange, 201, saveJournal(journal, traveller, body));
            return;
        }
        if (id == null) {
            ServerStandIn.sendJson(exchange, 200, new JSONObject().put("journals", new JSONArray(new ArrayList<>(own.values()))));
            return;
        }
        JSONObject journal = own.get(Integer.parseInt(id));
        if (journal == null) {
            notFound(exchange);
        } else if (pdf) {
            ServerStandIn.send(exchange, 200, "application/pdf", Pdf.of(journal));
        } else if ("PUT".equals(method)) {
            ServerStandIn.sendJson(exchange, 200, saveJournal(journal, traveller, body));
        } else if ("DELETE".equals(method)) {
            own.remove(journal.getInt("id"));
            ServerStandIn.send(exchange, 204, "application/json", new byte[0]);
        } else {
            ServerStandIn.sendJson(exchange, 200, journal);
        }
    }

    /**
     * The app's journal upload ({"journal": {..., "journal_entries": [...]}, "user_pois": [...]},
     * times in seconds) made into the server's journal: entries get ids, removed ones go, times
     * become ISO dates, and the entries are counted by type.
     */
    private JSONObject saveJournal(JSONObject journal, int traveller, JSONObject body) throws JSONException {
        JSONObject posted = body.optJSONObject("journal");
        if (posted == null) throw new JSONException("no journal");
        Map<Integer, JSONObject> entries = new LinkedHashMap<>();
        JSONArray old = journal.optJSONArray("journal_entries");
        for (int i = 0; old != null && i < old.length(); i++) entries.put(old.getJSONObject(i).getInt("id"), old.getJSONObject(i));
        JSONArray sent = posted.optJSONArray("journal_entries");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject in = sent.getJSONObject(i);
            int entryId = in.optInt("id") > 0 ? in.optInt("id") : ++lastId;
            if (in.optBoolean("removed")) {
                entries.remove(entryId);
                continue;
            }
            long time = in.optLong("date", System.currentTimeMillis() / 1000) * 1000;
            JSONObject entry = new JSONObject().put("id", entryId).put("journal_id", journal.getInt("id"))
                    .put("id_local", in.optString("id_local")).put("text", in.optString("text"))
                    .put("entry_type", in.optString("type")).put("latitude", in.optDouble("latitude", 0))
                    .put("longitude", in.optDouble("longitude", 0)).put("image_file_name", in.optString("image_file_name"))
                    .put("poi_id", in.optInt("poi_id")).put("user_poi_id", in.optInt("user_poi_id"))
                    .put("created_at", iso(in.optLong("created_at", time / 1000) * 1000)).put("updated_at", iso(System.currentTimeMillis()))
                    .put("time", iso(time)).put("date", iso(time).substring(0, 10));
            entries.put(entryId, entry);
        }
        int notes = 0, pictures = 0, checkIns = 0;
        String firstPicture = null;
        for (JSONObject entry : entries.values()) {
            String type = entry.optString("entry_type");
            if ("picture".equals(type)) {
                pictures++;
                if (firstPicture == null && !entry.optString("image_file_name").isEmpty()) {
                    firstPicture = "https://cdn.cityguide.example/user_pictures/" + traveller + "/journal/" + entry.optString("image_file_name").toLowerCase();
                }
            } else if ("note".equals(type)) notes++;
            else checkIns++;
        }
        journal.put("name", posted.optString("name")).put("privacy", posted.optInt("journal_privacy"))
                .put("is_active", true).put("user_id", traveller).put("id_local", posted.optString("id_local"))
                .put("updated_at", iso(System.currentTimeMillis()))
                .put("entries_count", new JSONObject().put("notes", notes).put("pictures", pictures).put("check_in", checkIns))
                .put("journal_entries", new JSONArray(new ArrayList<>(entries.values())));
        if (posted.optInt("voyage_id") > 0) journal.put("voyage_id", posted.optInt("voyage_id"));
        if (firstPicture != null) journal.put("first_picture_url", firstPicture);
        if (body.has("user_pois")) journal.put("user_pois", body.get("user_pois"));
        return journal;
    }

    /** The records of a kind, every user's (what the app posted, for a test to look at). */
    synchronized List<JSONObject> kept(String kind) {
        List<JSONObject> all = new ArrayList<>();
        for (Map<String, Map<Integer, JSONObject>> own : users.values()) {
            if (own.containsKey(kind)) all.addAll(own.get(kind).values());
        }
        return all;
    }
}
