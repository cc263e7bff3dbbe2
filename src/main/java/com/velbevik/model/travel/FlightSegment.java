/*
 * Holds one transport leg as display strings and flags. It is either copied from another segment
 * or parsed from a JSON object. Parsing fills the time zone and a combined flight number. It sets
 * a delay flag by comparing the scheduled and estimated departure through the given formatter, and
 * builds a terminal label prefixed by transport type.
 */
package com.velbevik.model.travel;

import android.content.Context;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TravelGuideUtils;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class FlightSegment {
	public String terminal;
	public String departureAirport;
	public String guideName;
	public String estimatedDeparture, departureTime;
	public String timeZone;
	public String transportType;
	public String flightNumber;
	public String companyLogo;
	public boolean cancelled;

	public boolean fromLayover, toLayover;
	public boolean tracked;
	public boolean delayed;
	public int transportId = -40042523;

	public FlightSegment() {}

	/**
	 * Copies all fifteen declared fields; fields added by a subclass such as CruiseSegment are not
	 * carried over.
	 */
	public FlightSegment(final FlightSegment flight) {
		this.transportId = flight.transportId;
		fromLayover = flight.fromLayover;
		companyLogo = flight.companyLogo;
		departureAirport = flight.departureAirport;
		timeZone = flight.timeZone;
		flightNumber = flight.flightNumber;
		tracked = flight.tracked;
		cancelled = flight.cancelled;
		estimatedDeparture = flight.estimatedDeparture;
		departureTime = flight.departureTime;
		guideName = flight.guideName;
		toLayover = flight.toLayover;
		transportType = flight.transportType;
		delayed = flight.delayed;
		terminal = flight.terminal;
	}

	public FlightSegment(int id, final JSONObject segment, final SimpleDateFormat format, final Context context) {
		this.transportId = id;
		// A null segment leaves every field except transportId at its default: null strings and
		// false flags.
		if (segment != null) {
			this.fromLayover = segment.optBoolean("from_layover");
			this.companyLogo = segment.optString("company_logo_small");
			this.departureAirport = segment.optString("departure_airport");

			JSONObject airport = segment.optJSONObject("transport_departure_airport");
			this.timeZone = airport != null && airport.has("time_zone_region_name") ?
				airport.optString("time_zone_region_name") : "";

			String code = segment.optString("airline_code"), number = segment.optString("flight_number");
			// Code and number are joined with a space only when both are non-blank, e.g. "XY" and
			// "123" give "XY 123"; otherwise transport_number is used.
			this.flightNumber = !CommonUtils.isBlank(code) && !CommonUtils.isBlank(number) ? code + " " + number :
				segment.optString("transport_number");

			this.tracked = segment.optBoolean("is_tracked");
			this.cancelled = segment.optBoolean("cancelled");
			this.estimatedDeparture = segment.optString("estimated_departure");
			this.departureTime = segment.optString("departure");
			this.guideName = segment.optString("guide_name");
			this.toLayover = segment.optBoolean("to_layover");
			this.transportType = segment.optString("transport_type");

			// Delay is computed only when both times are present and differ ignoring case; it is
			// true when departure parses to a later instant than estimated_departure. A parse
			// failure is logged and leaves delayed false.
			if (!CommonUtils.isBlank(estimatedDeparture) && !CommonUtils.isBlank(departureTime) && !estimatedDeparture.equalsIgnoreCase
				(departureTime)) {
				try {
					this.delayed = format.parse(departureTime).getTime() > format.parse(estimatedDeparture).getTime();
				} catch (Exception e) {
					this.delayed = false;
					AppUtils.logThrowable(e,false);
				}
			}

			// The terminal stays null when departure_terminal is blank.
			String dt = segment.optString("departure_terminal");
			if (!CommonUtils.isBlank(dt)) {
				terminal = TravelGuideUtils.getTerminalPrefix(transportType, context) + dt;
			}
		}
	}
}
