/*
 * Server stand-in: the flight-schedule service (api.flightstats.com,
 * /flex/schedules/rest/v1/json/flight/{carrier}/{number}/departing/{y}/{m}/{d}) that the flight
 * search asks. The flight is computed from what is asked: its route is drawn from the airports
 * below by carrier and number, it leaves at a time of day fixed by the number on the date asked,
 * and it takes the great-circle distance at 800 km/h plus half an hour. Answers have the service's
 * shape with inlined references (carrier, departureAirport, arrivalAirport).
 */
package server;

import android.database.Cursor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Flights implements HttpHandler {
    private static final Pattern SCHEDULE = Pattern.compile(
            "/flex/schedules/rest/v1/json/flight/([^/]+)/([^/]+)/departing/(\\d{4})/(\\d{1,2})/(\\d{1,2})");
    /** The airports the service knows: IATA, ICAO, name, city, country, latitude, longitude, zone. */
    private static final String[][] AIRPORTS = {
            {"EZE", "SAEZ", "Ministro Pistarini International Airport", "Buenos Aires", "AR", "-34.8222", "-58.5358", "America/Argentina/Buenos_Aires"},
            {"AEP", "SABE", "Jorge Newbery Airfield", "Buenos Aires", "AR", "-34.5592", "-58.4156", "America/Argentina/Buenos_Aires"},
            {"COR", "SACO", "Ingeniero Ambrosio Taravella International Airport", "Cordoba", "AR", "-31.3236", "-64.2080", "America/Argentina/Cordoba"},
            {"GRU", "SBGR", "Guarulhos International Airport", "Sao Paulo", "BR", "-23.4356", "-46.4731", "America/Sao_Paulo"},
            {"SCL", "SCEL", "Arturo Merino Benitez International Airport", "Santiago", "CL", "-33.3930", "-70.7858", "America/Santiago"},
            {"MVD", "SUMU", "Carrasco International Airport", "Montevideo", "UY", "-34.8384", "-56.0308", "America/Montevideo"},
            {"LIM", "SPJC", "Jorge Chavez International Airport", "Lima", "PE", "-12.0219", "-77.1143", "America/Lima"},
            {"MIA", "KMIA", "Miami International Airport", "Miami", "US", "25.7959", "-80.2870", "America/New_York"},
            {"JFK", "KJFK", "John F. Kennedy International Airport", "New York", "US", "40.6413", "-73.7781", "America/New_York"},
            {"MAD", "LEMD", "Adolfo Suarez Madrid-Barajas Airport", "Madrid", "ES", "40.4983", "-3.5676", "Europe/Madrid"},
            {"CDG", "LFPG", "Charles de Gaulle Airport", "Paris", "FR", "49.0097", "2.5479", "Europe/Paris"},
            {"FCO", "LIRF", "Leonardo da Vinci International Airport", "Rome", "IT", "41.8003", "12.2389", "Europe/Rome"},
    };
    private static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher m = SCHEDULE.matcher(exchange.getRequestURI().getPath());
        // FlightStats requires an appId and appKey with each request; neither is read here, so any
        // caller gets an answer.
        Map<String, String> q = ServerStandIn.query(exchange);
        try {
            // errors come in the body, with the status that the app reads from there
            if (!m.matches()) {
                ServerStandIn.sendJson(exchange, 200, error(404, "Not found"));
                return;
            }
            String carrier = m.group(1).toUpperCase();
            boolean icao = "icao".equalsIgnoreCase(q.get("codeType"));
            if (!carrier.matches(icao ? "[A-Z]{3}" : "[A-Z0-9]{2}") || !m.group(2).matches("\\d{1,4}")) {
                ServerStandIn.sendJson(exchange, 200, error(400, "Invalid carrier or flight number: " + m.group(1) + " " + m.group(2)));
                return;
            }
            int number = Integer.parseInt(m.group(2));
            LocalDate day = LocalDate.of(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)));
            int seed = Math.abs((carrier + "/" + number).hashCode());
            int from = seed % AIRPORTS.length;
            int to = (from + 1 + (seed / AIRPORTS.length) % (AIRPORTS.length - 1)) % AIRPORTS.length;
            ZonedDateTime departure = day.atStartOfDay(ZoneId.of(AIRPORTS[from][7])).plusMinutes(300 + (number * 37L) % 1080);
            long minutes = 30 + Math.round(distanceKm(AIRPORTS[from], AIRPORTS[to]) / 800 * 60);
            ZonedDateTime arrival = departure.plusMinutes(minutes).withZoneSameInstant(ZoneId.of(AIRPORTS[to][7]));

            JSONObject airline = airline(carrier, icao);
            // References are always inlined here, whatever extendedOptions asks; FlightStats puts
            // them in an appendix unless useInlinedReferences is requested.
            JSONObject flight = new JSONObject()
                    .put("carrierFsCode", airline.optString("fs")).put("flightNumber", String.valueOf(number))
                    .put("departureAirportFsCode", AIRPORTS[from][0]).put("arrivalAirportFsCode", AIRPORTS[to][0])
                    .put("stops", 0).put("serviceType", "J").put("serviceClasses", new JSONArray().put("R").put("Y"))
                    .put("departureTime", LOCAL.format(departure.toLocalDateTime()))
                    .put("arrivalTime", LOCAL.format(arrival.toLocalDateTime()))
                    .put("carrier", airline).put("departureAirport", airport(AIRPORTS[from], departure.toLocalDateTime()))
                    .put("arrivalAirport", airport(AIRPORTS[to], arrival.toLocalDateTime()));
            JSONObject request = new JSONObject().put("departing", true).put("date", day.toString())
                    .put("carrier", new JSONObject().put("requestedCode", m.group(1)).put("fsCode", airline.optString("fs")))
                    .put("flightNumber", new JSONObject().put("requested", m.group(2)).put("interpreted", String.valueOf(number)));
            // Every well-formed request gets exactly one nonstop flight, even for a flight that
            // doesn't exist; FlightStats answers from real schedules and can return none or
            // several.
            ServerStandIn.sendJson(exchange, 200, new JSONObject().put("request", request)
                    .put("scheduledFlights", new JSONArray().put(flight)));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static JSONObject error(int status, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("httpStatusCode", status).put("errorCode", "BAD_REQUEST")
                .put("errorMessage", message));
    }

    /** The carrier asked, named from the sample guide's airline table where it has it. */
    private static JSONObject airline(String code, boolean icao) throws Exception {
        JSONObject airline = new JSONObject().put(icao ? "icao" : "iata", code).put("fs", code).put("name", code);
        try (Cursor c = SampleGuide.database().rawQuery("SELECT ZIATA, ZICAO, ZAIRLINE_NAME, ZFS FROM ZAIRLINECOMPANIES WHERE "
                + (icao ? "ZICAO" : "ZIATA") + " = ? LIMIT 1", new String[]{code})) {
            if (c.moveToFirst()) {
                airline.put("iata", c.getString(0)).put("icao", c.getString(1)).put("name", c.getString(2));
                if (!c.isNull(3)) airline.put("fs", c.getString(3));
            }
        }
        return airline.put("active", true);
    }

    private static JSONObject airport(String[] a, LocalDateTime localTime) throws JSONException {
        return new JSONObject().put("fs", a[0]).put("iata", a[0]).put("icao", a[1]).put("name", a[2]).put("city", a[3])
                .put("countryCode", a[4]).put("latitude", Double.parseDouble(a[5])).put("longitude", Double.parseDouble(a[6]))
                .put("timeZoneRegionName", a[7]).put("localTime", LOCAL.format(localTime)).put("active", true);
    }

    private static double distanceKm(String[] a, String[] b) {
        double lat1 = Math.toRadians(Double.parseDouble(a[5])), lat2 = Math.toRadians(Double.parseDouble(b[5]));
        double dLon = Math.toRadians(Double.parseDouble(b[6]) - Double.parseDouble(a[6]));
        double c = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return 6371 * Math.acos(Math.max(-1, Math.min(1, c)));
    }
}
