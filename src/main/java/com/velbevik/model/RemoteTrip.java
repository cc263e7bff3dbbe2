/*
 * Holds one trip read from a server JSON object, copying its fields and parsing its start and end
 * dates with the format the caller passes in.
 */
package com.velbevik.model;

import com.velbevik.tools.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RemoteTrip {
    public int tripId;
    public int userId;
    public Date startDate;
    public Date endDate;
    public String tripName;
    public String nbHours;
    public String nbMinutes;
    public String identifier;
    /**
     * The raw visits array is kept unparsed for the caller to read.
     */
    public JSONArray visits;
    /**
     * Missing keys give optInt 0 and optString empty; a date that does not parse is logged and
     * stays null, and visits may be null.
     */
    public RemoteTrip(JSONObject tt, SimpleDateFormat format) {
        this.tripId = tt.optInt("id");
        this.tripName = tt.optString("name");
        try {
            // Both dates use the same format object, so it must match the server's date text. A
            // failure on one date does not stop the other from being parsed.
            this.startDate = format.parse(tt.optString("start_date"));
        } catch (ParseException ex) {
            AppUtils.logThrowable(ex, false);
        }
        try {
            this.endDate = format.parse(tt.optString("end_date"));
        } catch (ParseException ex) {
            AppUtils.logThrowable(ex, false);
        }
        this.nbHours = tt.optString("nb_hours");
        this.nbMinutes = tt.optString("nb_minutes");
        this.userId = tt.optInt("user_id");
        this.visits = tt.optJSONArray("visits");
        this.identifier = tt.optString("identifier");
    }
}
