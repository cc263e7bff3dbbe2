package com.velbevik.view.fragment.travel;

import android.content.Context;

import com.velbevik.model.UserProfile;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds scripts to auofill check-in forms in a web view.
 */
public final class CheckInAutofill {

	/**
	 * Builds an autofill script for the specified configuration or an empty string
	 * if the configuration does not contain any fields to autofill.
	 * 
	 * @param checkInData Check-in link and configuration for handling link data.
	 * @param context Use context.
	 * @return The JavaScript code to execute, or an empty string.
	 */
	public static String buildAutofillScript(JSONObject checkInData, Context context) {

		// User input fields and type
		if (checkInData==null || checkInData.length()<1 || !checkInData.has("transport_airline_check_in_links")) {
			// No ticket link data; return an empty string
			return "";
		}
		final JSONObject inputFields;
		try {
			// The "inputs" value is a JSON string that is parsed again here. A parse failure is
			// logged and gives no script.
			inputFields = new JSONObject(checkInData.optJSONObject("transport_airline_check_in_links").optString("inputs"));
		} catch (JSONException e) {
			AppUtils.logThrowable(e, false);
			return "";
		}
		if (inputFields==null || inputFields.length()<1)
			return "";

		// A null user skips the email and name fields but still fills the confirmation, airport
		// and flight fields.
		UserProfile user = AppPreferences.getInstance(context).loadUserData(context);

		// Build each field
		String prop = "";
		StringBuilder builder = new StringBuilder();
		// One "type" value applies to every field. A "type" key is also visited as a field, but it
		// matches no branch.
		for (Iterator<String> i=inputFields.keys();  i!=null && i.hasNext();  ) {
			prop = i.next();
			// Keys match regardless of case, so "Email" and "email" are handled the same.
			if (prop.equalsIgnoreCase("confirmation"))
				builder.append(buildFillStatement(inputFields.optString(prop), getReservationReference(checkInData), inputFields.optString("type")));
			else if (prop.equalsIgnoreCase("airport")) {
				// The airport is filled only when departure airport data exists, using its IATA
				// code.
				if (checkInData.has("transport_departure_airport"))
					builder.append(buildFillStatement(inputFields.optString(prop), checkInData.optJSONObject("transport_departure_airport").optString("iata"), inputFields.optString("type")));
			}
			else if (prop.equalsIgnoreCase("flight_number"))
				builder.append(buildFillStatement(inputFields.optString(prop), checkInData.optString("flight_number"), inputFields.optString("type")));
			else if (prop.equalsIgnoreCase("email") && user!=null) {
				String v = user.getEmail(context);
				// A blank value becomes "", and buildFillStatement then emits nothing for it.
				builder.append(buildFillStatement(inputFields.optString(prop), CommonUtils.isBlank(v) ? "" : v, inputFields.optString("type")));
			}
			else if (prop.equalsIgnoreCase("first_name") && user!=null) {
				String v = user.getFirstName(context);
				builder.append(buildFillStatement(inputFields.optString(prop), CommonUtils.isBlank(v) ? "" : v, inputFields.optString("type")));
			}
			else if (prop.equalsIgnoreCase("last_name") && user!=null) {
				String v = user.getLastName(context);
				builder.append(buildFillStatement(inputFields.optString(prop), CommonUtils.isBlank(v) ? "" : v, inputFields.optString("type")));
			}
		}
		// Wraps the statements in an immediately invoked function as a javascript: URL. No
		// statements gives "".
		if (!CommonUtils.isBlank(builder.toString()))
			return "javascript:(function() {" + builder.toString() + "})()";
		else
			return "";
	}

	/**
	 * Builds a statement that sets the value of the identified field.
	 *
	 * @param fieldIdentifier A value to identify the field, either an ID or name.
	 * @param fieldValue Value for the field.
	 * @param identifierType Either "name" or "id", the type of identifier.
	 * @return A statement to set the field value.
	 */
	private static String buildFillStatement(
			String fieldIdentifier,
			String fieldValue,
			String identifierType) {

		// Blank values and any type other than "name" or "id" produce no statement.
		if (!CommonUtils.isBlank(fieldValue)) {
			// For "name", only the first element with that name is set.
			if (identifierType.equalsIgnoreCase("name"))
				return String.format("document.getElementsByName(\"%s\")[0].value = \"%s\";", escapeJsString(fieldIdentifier), escapeJsString(fieldValue));
			else if (identifierType.equalsIgnoreCase("id"))
				return String.format("document.getElementById(\"%s\").value = \"%s\";", escapeJsString(fieldIdentifier), escapeJsString(fieldValue));
			else
				return "";
		}
		else {
			// Blank field
			return "";
		}
	}

	/**
	 * Escapes a value for use inside a double-quoted JavaScript string literal.
	 */
	private static String escapeJsString(String value) {
		// The backslash is replaced first; otherwise the backslashes added for quotes would be
		// doubled again. For example, a"b becomes a\"b.
		return value.replace("\\", "\\\\")
				.replace("\"", "\\\"")
				.replace("\n", "\\n")
				.replace("\r", "\\r");
	}

	/**
	 * Gets the reservation reference code for the specified transport data.
	 * 
	 * The value from "user_infos" is preferred when present.
	 */
	public static String getReservationReference(JSONObject checkInData) {
		// A non-blank reference in "user_infos" wins; otherwise the top-level value is used, which
		// may be "".
		JSONObject userData = checkInData.optJSONObject("user_infos");
		if (userData!=null && userData.length()>0) {
			String result = userData.optString("reservation_reference");
			if (!CommonUtils.isBlank(result))
				return result;
		}
		return checkInData.optString("reservation_reference");
	}

}
