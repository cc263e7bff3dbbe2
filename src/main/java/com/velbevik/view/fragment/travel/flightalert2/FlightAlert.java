/*
 * Extends a flight segment with cities, a departure instant, a tracking flag and invitees read
 * from server JSON. The constructor parses the departure in the departure airport's zone to set
 * expired, then loads invitees through the shared mapper. copyFlightAlerts deep-copies alerts and
 * their invitees. equals, which the item diff callback uses, matches on transport id and invitee
 * lists.
 */
package com.velbevik.view.fragment.travel.flightalert2;

import android.content.Context;

import com.velbevik.dao.DataRepository;
import com.velbevik.model.travel.FlightSegment;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FlightAlert extends FlightSegment {

	public boolean departureHasTime;
	public String arrivalCity;
	public String departureCity;
	public LinkedList<FlightInvitee> invitees = new LinkedList<>();
	public long departureMillis;
	/**
	 * Departure read in the airport's zone; used only for expired, and stays 0 when the departure
	 * text is blank or fails to parse.
	 */
	private long departureTimeLocal;
	public boolean tracked2;
	/** True once the departure, in its airport's zone, has passed. */
	public boolean expired;

	public FlightAlert() {
		// Do nothing
	}

	public FlightAlert(int travelId, JSONObject json, SimpleDateFormat dateFormat, Context context) {
		super(travelId, json, dateFormat, context);
		departureHasTime = json.optBoolean("departure_has_time");
		arrivalCity = json.optString("arrival_city");
		departureCity = json.optString("departure_city");
		// The estimated departure wins; the scheduled one is read only when that is blank.
		String departureStr = json.optString("estimated_departure");
		if (CommonUtils.isBlank(departureStr)) {
			departureStr = json.optString("departure");
		}

		String timeZoneId = null;
		JSONObject transportDepartureAirport = json.optJSONObject("transport_departure_airport");
		if (transportDepartureAirport != null) {
			timeZoneId = transportDepartureAirport.optString("time_zone_region_name");
		}
		// The pattern has no zone, so the zone set below decides the instant: the same text read
		// in a zone three hours behind GMT gives an instant three hours later.
		SimpleDateFormat parserSDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		if (!CommonUtils.isBlank(timeZoneId)) {
			parserSDF.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		}
		else {
			// Used when the airport object or its zone name is absent or blank;
			// TimeZone.getTimeZone also gives GMT for an unknown id.
			parserSDF.setTimeZone(TimeZone.getTimeZone("GMT"));
		}

		if (!CommonUtils.isBlank(departureStr)) {
			try {
				departureTimeLocal = parserSDF.parse(departureStr).getTime();
				// The same string is parsed a second time with the caller's format, so
				// departureMillis follows whatever time zone that format carries.
				departureMillis = dateFormat.parse(departureStr).getTime();
			} catch (ParseException e) {
				// A failed parse is only logged, so any field not yet assigned keeps 0.
				AppUtils.logThrowable(e, false);
			}
		}

		loadInvitees(json.optJSONArray("flight_alert_invitees"));

		tracked2 = json.optBoolean("is_tracked");
		// The positive check keeps an unparsed departure from counting as expired.
		expired = departureTimeLocal > 0 && departureTimeLocal < System.currentTimeMillis();
	}

	private FlightAlert(FlightAlert copy) {
		super(copy);
		this.departureHasTime = copy.departureHasTime;
		this.arrivalCity = copy.arrivalCity;
		this.departureCity = copy.departureCity;
		this.invitees = FlightInvitee.copyInvitees(copy.invitees);
		this.departureMillis = copy.departureMillis;
		this.departureTimeLocal = copy.departureTimeLocal;
		this.expired = copy.expired;
	}

	/**
	 * Clears, then maps each element's string form; an element the mapper rejects is logged and
	 * skipped, and a null array leaves the list empty.
	 */
	private void loadInvitees(JSONArray jsonArray) {
		invitees.clear();
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			try {
				FlightInvitee invitee = DataRepository.getMapper().readValue(jsonArray.optString(i), FlightInvitee.class);
				invitees.add(invitee);
			}
			catch (IOException e) {
				AppUtils.logThrowable(e, false);
			}
		}
	}

	/**
	 * Null input gives an empty list; order is kept.
	 */
	public static ArrayList<FlightAlert> copyFlightAlerts(ArrayList<FlightAlert> alerts) {
		if (alerts == null) {
			return new ArrayList<>();
		}
		ArrayList<FlightAlert> copy = new ArrayList<>(alerts.size());
		for (FlightAlert alert : alerts) {
			copy.add(new FlightAlert(alert));
		}
		return copy;
	}

	public final JSONArray inviteesToJson() {
		JSONArray arr = new JSONArray();

		if (invitees == null) {
			return arr;
		}

		for (FlightInvitee invitee : invitees) {
			arr.put(invitee.toJson());
		}

		return arr;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		else {
			FlightAlert other = (FlightAlert) obj;
			if (this.transportId != other.transportId) {
				return false;
			}
			// Both lists null or empty means equal on transport id alone; cities, times and flags
			// are never compared.
			if ((this.invitees == null || this.invitees.size() == 0) &&
					(other.invitees == null || other.invitees.size() == 0)) {
				return true;
			}
			if (this.invitees == null || other.invitees == null) {
				return false;
			}
			else if (this.invitees.size() != other.invitees.size()) {
				return false;
			}
			// Element-wise FlightInvitee.equals, so case differences in names or emails still
			// match.
			return this.invitees.equals(other.invitees);
		}
	}
}
