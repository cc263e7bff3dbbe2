/*
 * Holds an invitee's id, names, email and status, filled by the JSON mapper, by a contact picked
 * from the device, or by the name-and-email constructor. copyInvitees deep-copies a list, equals
 * compares all five fields ignoring case, and toJson writes only the email and names.
 */
package com.velbevik.view.fragment.travel.flightalert2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Properties the class doesn't declare are dropped instead of failing the mapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FlightInvitee {

	@JsonProperty("id")
	public int id;
	@JsonProperty("first_name")
	public String first_name;
	@JsonProperty("last_name")
	public String last_name;
	@JsonProperty("email")
	public String email;
	@JsonProperty("status")
	public String status;

	public FlightInvitee() {
		// Do nothing
	}

	public FlightInvitee(String first_name, String last_name, String email) {
		this.first_name = first_name;
		this.last_name = last_name;
		this.email = email;
	}

	private FlightInvitee(FlightInvitee copy) {
		this.id = copy.id;
		this.first_name = copy.first_name;
		this.last_name = copy.last_name;
		this.email = copy.email;
		this.status = copy.status;
	}

	/**
	 * Reads the first row of the picked contact's URI; a null URI, empty cursor or any exception
	 * leaves the fields null, and the cursor is closed in every case.
	 */
	public FlightInvitee(Intent data, Activity parent) {
		Cursor cursor = null;
		try {
			Uri contactUri = data.getData();
			if (contactUri == null) {
				return;
			}
			cursor = parent.getContentResolver().query(contactUri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Fetch contact name
				last_name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				// Fetch contact e-mail ID
				email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
			}
		}
		catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
		finally {
			AppUtils.closeCursor(cursor);
		}
	}


	/**
	 * Null gives an empty list; each element is copied field by field.
	 */
	public static LinkedList<FlightInvitee> copyInvitees(LinkedList<FlightInvitee> invitees) {
		LinkedList<FlightInvitee> copy = new LinkedList<>();
		if (invitees == null) {
			return copy;
		}
		for (FlightInvitee element : invitees) {
			copy.add(new FlightInvitee(element));
		}
		return copy;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FlightInvitee)) {
			return false;
		}
		FlightInvitee invitee = (FlightInvitee) obj;

		// Null strings count as empty, so null matches "", and "Ann" matches "ANN".
		return this.id == invitee.id &&
				CommonUtils.orEmpty(this.first_name).equalsIgnoreCase(CommonUtils.orEmpty(invitee.first_name)) &&
				CommonUtils.orEmpty(this.last_name).equalsIgnoreCase(CommonUtils.orEmpty(invitee.last_name)) &&
				CommonUtils.orEmpty(this.email).equalsIgnoreCase(CommonUtils.orEmpty(invitee.email)) &&
				CommonUtils.orEmpty(this.status).equalsIgnoreCase(CommonUtils.orEmpty(invitee.status));
	}

	/**
	 * id and status are left out; a JSONException is logged and yields an empty object.
	 */
	public final JSONObject toJson() {
		try {
			JSONObject json = new JSONObject()
					.put("email", this.email)
					.put("first_name", this.first_name)
					.put("last_name", this.last_name);
			return json;
		}
		catch (JSONException e) {
			AppUtils.logThrowable(e, false);
		}
		return new JSONObject();
	}
}
