/*
 * Server stand-in: the weather service (api.openweathermap.org, /data/2.5/weather,
 * /forecast/daily and /forecast/hourly) that WeatherFetcher asks. Conditions are computed for the
 * place and time asked: a plain climate model (the mean by latitude, the season by hemisphere and
 * day of year, the hour of the day by longitude) with a day-to-day swing drawn from the place and
 * the date, in the units and shapes of the service's answers. A place given by name (q=) is looked
 * up in the sample guide.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Weather implements HttpHandler {
    private static final long DAY = 86400;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // Any appid key is ignored here, while the real service answers 401 when the key is
        // missing or not valid.
        Map<String, String> q = ServerStandIn.query(exchange);
        String path = exchange.getRequestURI().getPath();
        try {
            double[] at;
            String name;
            if (q.containsKey("lat") && q.containsKey("lon")) {
                at = new double[]{Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon"))};
                // A place asked for by coordinates gets an empty name in this stub, whereas the
                // real service names the nearest place it knows.
                name = "";
            } else {
                // Only the text before the first comma is looked up, so a country code is ignored;
                // the real service uses it to tell like-named cities apart.
                name = q.containsKey("q") ? q.get("q").split(",")[0] : "";
                at = name.isEmpty() ? null : SampleGuide.locate(name);
            }
            if (at == null) {
                ServerStandIn.sendJson(exchange, 404, new JSONObject().put("cod", "404").put("message", "city not found"));
                return;
            }
            String units = q.getOrDefault("units", "standard");
            long now = System.currentTimeMillis() / 1000;
            JSONObject coord = new JSONObject().put("lat", at[0]).put("lon", at[1]);
            if (path.endsWith("/weather")) {
                JSONObject answer = conditions(at, now, units, false);
                ServerStandIn.sendJson(exchange, 200, answer.put("coord", coord).put("name", name).put("cod", 200));
            } else if (path.endsWith("/forecast/daily") || path.endsWith("/forecast/hourly")) {
                boolean daily = path.endsWith("/daily");
                int count = Integer.parseInt(q.getOrDefault("cnt", daily ? "7" : "96"));
                JSONArray list = new JSONArray();
                // daily items at the place's local noon, hourly ones on the hour
                long first = daily ? (now / DAY) * DAY + 43200 - Math.round(at[1] / 15 * 3600) : (now / 3600 + 1) * 3600;
                for (int i = 0; i < count; i++) {
                    list.put(conditions(at, first + i * (daily ? DAY : 3600), units, daily));
                }
                JSONObject city = new JSONObject().put("name", name).put("coord", coord);
                ServerStandIn.sendJson(exchange, 200, new JSONObject().put("city", city).put("cod", "200").put("cnt", count).put("list", list));
            } else {
                ServerStandIn.sendJson(exchange, 404, new JSONObject().put("cod", "404").put("message", "Internal error"));
            }
        } catch (NumberFormatException | JSONException e) {
            ServerStandIn.sendJson(exchange, 400, "{\"cod\":\"400\",\"message\":\"wrong request\"}");
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** The weather at a place and time, in Celsius before the units are applied. */
    private static JSONObject conditions(double[] at, long time, String units, boolean daily) throws JSONException {
        double lat = at[0], lon = at[1];
        long day = Math.floorDiv(time, DAY);
        double dayOfYear = day % 365.25;
        double mean = 27 * Math.pow(Math.cos(Math.toRadians(lat)), 1.5) - 4;
        // summer peaks in late July in the north and in late January in the south
        double season = 0.22 * Math.abs(lat) * Math.cos(2 * Math.PI * (dayOfYear - (lat >= 0 ? 202 : 20)) / 365.25);
        double swing = (draw(lat, lon, day, 1) - 0.5) * 6;
        double dayMean = mean + season + swing;
        double solarHour = ((time % DAY) / 3600.0 + lon / 15 + 48) % 24;
        double hourly = 5 * Math.cos(2 * Math.PI * (solarHour - 15) / 24);
        int clouds = (int) Math.round(draw(lat, lon, day, 2) * 100);
        int humidity = (int) Math.round(45 + clouds * 0.4 + draw(lat, lon, day, 3) * 10);
        boolean wet = clouds > 75 && draw(lat, lon, day, 4) > 0.4;
        boolean night = !daily && (solarHour < 6 || solarHour >= 18);

        String[] sky;
        if (wet) sky = dayMean < 1 ? new String[]{"600", "Snow", "light snow", "13"}
                : clouds > 92 ? new String[]{"211", "Thunderstorm", "thunderstorm", "11"}
                : new String[]{"500", "Rain", "light rain", "10"};
        else if (humidity > 88) sky = new String[]{"701", "Mist", "mist", "50"};
        else if (clouds < 12) sky = new String[]{"800", "Clear", "clear sky", "01"};
        else if (clouds < 30) sky = new String[]{"801", "Clouds", "few clouds", "02"};
        else if (clouds < 55) sky = new String[]{"802", "Clouds", "scattered clouds", "03"};
        else sky = new String[]{"804", "Clouds", "overcast clouds", "04"};
        // Descriptions are always English here, since the lang parameter is never read; the real
        // service translates them.
        JSONArray weather = new JSONArray().put(new JSONObject().put("id", Integer.parseInt(sky[0]))
                .put("main", sky[1]).put("description", sky[2]).put("icon", sky[3] + (night ? "n" : "d")));

        double wind = 2 + draw(lat, lon, day, 5) * 8;
        JSONObject item = new JSONObject().put("dt", time).put("weather", weather).put("clouds", clouds);
        if (daily) {
            JSONObject temp = new JSONObject().put("day", degrees(dayMean + 3, units)).put("min", degrees(dayMean - 5, units))
                    .put("max", degrees(dayMean + 5, units)).put("night", degrees(dayMean - 4, units))
                    .put("eve", degrees(dayMean + 1, units)).put("morn", degrees(dayMean - 3, units));
            // Pressure is a fixed 1013 hPa in this stub, where the real service reports a measured
            // value.
            return item.put("temp", temp).put("humidity", humidity).put("pressure", 1013).put("speed", speed(wind, units));
        }
        double now = dayMean + hourly;
        JSONObject main = new JSONObject().put("temp", degrees(now, units)).put("feels_like", degrees(now - wind / 4, units))
                .put("temp_min", degrees(Math.min(now, dayMean - 5), units)).put("temp_max", degrees(Math.max(now, dayMean + 5), units))
                .put("pressure", 1013).put("humidity", humidity);
        return item.put("main", main).put("wind", new JSONObject().put("speed", speed(wind, units)));
    }

    /** A number in [0, 1) fixed by the place (to a tenth of a degree), the day and the quantity. */
    private static double draw(double lat, double lon, long day, int what) {
        long h = Math.round(lat * 10) * 73856093L ^ Math.round(lon * 10) * 19349663L ^ day * 83492791L ^ what * 2654435761L;
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        return (h >>> 11) / (double) (1L << 53);
    }

    private static double degrees(double celsius, String units) {
        double value = "imperial".equals(units) ? celsius * 9 / 5 + 32 : "metric".equals(units) ? celsius : celsius + 273.15;
        return Math.round(value * 100) / 100.0;
    }

    private static double speed(double metresPerSecond, String units) {
        return Math.round(("imperial".equals(units) ? metresPerSecond * 2.23694 : metresPerSecond) * 100) / 100.0;
    }
}
