/*
 * Models a message-centre entry read from a document store, with a type, body, free-form Data map
 * and server-stamped creation time. Helpers turn Data into a risk level and colours, transport or
 * voyage ids, a link host or a point-of-interest name; compare and the two are-the-same methods
 * serve sorting and list diffing. setPoiName must run before getAdditionalText for a
 * point-of-interest link to show a name.
 */
package com.velbevik.view.fragment.travel.notification.message;

import android.content.Context;
import android.net.Uri;

import ar.gob.buenosaires.baturismo.R;

import com.google.firebase.firestore.ServerTimestamp;
import com.velbevik.dao.BaseDao;
import com.velbevik.model.Poi;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.sort.DateComparator;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public final class NotificationMessage {

	public static final String MESSAGE_CENTER_MESSAGE_TYPE_FLIGHT = "flight";
	public static final String MESSAGE_CENTER_MESSAGE_TYPE_TRAIN = "train";
	public static final String MESSAGE_CENTER_MESSAGE_TYPE_RISKALERT = "risk_alert";
	public static final String MESSAGE_CENTER_MESSAGE_TYPE_DEFAULT = "default";
	public static final String MESSAGE_CENTER_MESSAGE_TYPE_VOYAGE = "voyage";

	public static final DateComparator dateComparator = new DateComparator();

	public boolean deleted;
	public boolean read;

	/**
	 * Filled with the server's write time when null on write.
	 */
	@ServerTimestamp
	public Date createdAt;

	public String nid;
	public String type;
	public String Body;
	public Map<String, Object> Data;

	private String poiName;
	private String documentSnaphotId;

	/**
	 * Level 1 gives green, 2 and 3 orange, 4 and up red; 0 or below gives the main colour as hex
	 * without alpha, e.g. 0xFF1A2B3C becomes "#1A2B3C".
	 */
	public static String getRiskAlertColor(int riskAlert, Context context) {
		if (riskAlert > 0) {
			if (riskAlert <= 1) {
				return "green";
			}
			else if (riskAlert <= 3) {
				return "orange";
			}
			else {
				return "red";
			}
		} else {
			return String.format("#%06X", 0xFFFFFF & AppUtils.getColorValue(context, R.color.mainColor));
		}
	}

	public final int getRiskAlertTextColor(Context context) {
			return getRiskAlertTextColor(getRiskAlertLevel(), context);
	}

	/**
	 * Same level bands as getRiskAlertColor, returning colour values instead of names.
	 */
	private static int getRiskAlertTextColor(int riskAlert, Context context) {
		if (riskAlert > 0) {
			if (riskAlert <= 1) {
				return AppUtils.getColorValue(context, R.color.risk_alert_green);
			}
			else if (riskAlert <= 3) {
				return AppUtils.getColorValue(context, R.color.risk_alert_orange);
			}
			else {
				return AppUtils.getColorValue(context, R.color.risk_alert_red);
			}
		} else {
			return AppUtils.getColorValue(context, R.color.mainColor);
		}
	}

	/**
	 * -1 unless Data marks risk_alert true; then risk_level, with -1 as default.
	 */
	private int getRiskAlertLevel() {
		if (Data != null && CommonUtils.toBoolean(Data.get("risk_alert"))) {
			return CommonUtils.toIntOrDefault(Data.get("risk_level"), -1);
		}
		return -1;
	}


	public final String getDocumentSnaphotId() {
		return documentSnaphotId;
	}

	public final void setDocumentSnaphotId(String snapshotId) {
		this.documentSnaphotId = snapshotId;
	}

	/**
	 * Each known type maps to a fixed glyph string, voyage and default sharing one; a blank or
	 * unknown type gets "r".
	 */
	public final String getIcon() {
		if (!CommonUtils.isBlank(type)) {
			switch (type) {
				case MESSAGE_CENTER_MESSAGE_TYPE_FLIGHT:
					return "\u0100";
				case MESSAGE_CENTER_MESSAGE_TYPE_TRAIN:
					return "\u01cd";
				case MESSAGE_CENTER_MESSAGE_TYPE_RISKALERT:
					return "\u011e";
				case MESSAGE_CENTER_MESSAGE_TYPE_VOYAGE:
				case MESSAGE_CENTER_MESSAGE_TYPE_DEFAULT:
					return "\u2039";
			}
		}
		return "r";
	}

	/**
	 * Returns 1 for a null argument; a null date orders before a set one; otherwise the dates go
	 * to compareDates as (other, this).
	 */
	public final int compare(NotificationMessage message) {
		if (message == null) {
			return 1;
		}
		else if (this.createdAt == null && message.createdAt == null) {
			return 0;
		}
		else if (message.createdAt == null) {
			return 1;
		}
		else if (this.createdAt == null) {
			return -1;
		}
		return DateComparator.compareDates(message.createdAt, this.createdAt);
	}

	public final boolean areContentsTheSame(NotificationMessage message) {
		// Strings are compared ignoring case with null as empty; createdAt and Data by reference.
		return  CommonUtils.orEmpty(this.documentSnaphotId).equalsIgnoreCase(CommonUtils.orEmpty(message.documentSnaphotId)) &&
				CommonUtils.orEmpty(this.nid).equalsIgnoreCase(CommonUtils.orEmpty(message.nid)) &&
				CommonUtils.orEmpty(this.type).equalsIgnoreCase(CommonUtils.orEmpty(message.type)) &&
				CommonUtils.orEmpty(this.Body).equalsIgnoreCase(CommonUtils.orEmpty(message.Body)) &&

			    this.deleted == message.deleted &&
				this.createdAt == message.createdAt &&
				this.read == message.read &&
				this.Data == message.Data;
	}

	public final boolean areItemsTheSame(NotificationMessage message) {
		// This message's snapshot id must be set.
		return this.documentSnaphotId.equalsIgnoreCase(message.documentSnaphotId);
	}


	public final String getAdditionalText(Context context) {
		if (Data == null) {
			return "";
		}
		if (CommonUtils.toBoolean(Data.get("risk_alert"))) {
			String advice_category = CommonUtils.toStringOrEmpty(Data.get("advice_category"));
			return getAdviceCategoryTranslation(advice_category, context);
		}
		String url = CommonUtils.toStringOrEmpty(Data.get("url"));
		try {
			if (url.startsWith("mtrip://poi/")) {
				// Empty until setPoiName has resolved the name.
				return CommonUtils.orEmpty(poiName);
			}
			Uri uri = Uri.parse(url);
			String host = uri.getHost();
			if (!CommonUtils.isBlank(host)) {
				return host;
			}
		}
		catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
		return "";
	}

	public static String getAdviceCategoryTranslation(String adviceRaw, Context context) {
		// Known categories use localised strings; others are upper-cased as is, e.g. "weather"
		// becomes "WEATHER".
		switch (adviceRaw) {
			case "security":
				return context.getString(R.string.security).toUpperCase();
			case "environment":
				return context.getString(R.string.environment).toUpperCase();
			case "health":
				return context.getString(R.string.health).toUpperCase();
		}
		return adviceRaw.toUpperCase();
	}

	public final int getTransportId() {
		if (Data == null) {
			return -1;
		}
		return CommonUtils.toIntOrDefault(Data.get("transport_id"), -1);
	}

	public final int getVoyageId() {
		if (Data == null) {
			return -1;
		}
		return CommonUtils.toIntOrDefault(Data.get("voyage_id"), -1);
	}

	public final JSONObject getJSONData() {
		if (Data == null) {
			return null;
		}
		// Built fresh from the map on each call.
		return new JSONObject(Data);
	}

	public final void setPoiName(BaseDao dao) {
		String url = getDataUrl();
		if (url.startsWith("mtrip://poi/")) {
			// strip the "mtrip://poi/" prefix to get the poi id
			String id = url.substring(12);
			int zid = CommonUtils.parseIntOrDefault(id, -1);
			poiName = Poi.getPoiNameByZid(zid, dao);
		}
	}
	public final String getDataUrl() {
		if (Data == null) {
			return "";
		}
		return CommonUtils.toStringOrEmpty(Data.get("url"));
	}
}
