/*
 * Represents one menu link, parsed from JSON or restored from a Parcel, with type tests that match
 * its url against fixed app-scheme URLs. A link without a url but with a document object becomes a
 * local document link carrying that document's url and id. writeToParcel stores name, symbol, url,
 * documents, translations and functionality, and the Parcel constructor reads them back in the
 * same order. order, documentUrl and documentId are not parcelled. isAvailable decides visibility
 * from the deep links saved in preferences.
 */
package com.velbevik.model.travel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoyageMenuItem implements Parcelable {
	public String name;
	public String symbol;
	public String url;
	private JSONObject translations;
	public int order;
	public boolean functionality = true;
	public String documentUrl, documentId;
	public JSONArray documents;

	public VoyageMenuItem() {
		order = -121;
	}

	public VoyageMenuItem(final JSONObject json) {
		if (json != null && json.length() > 0) {
			documents = json.optJSONArray("document");
			this.functionality = json.optBoolean("isFunctionality");
			this.name = json.optString("name");
			this.symbol = json.optString("symbol");
			this.translations = json.optJSONObject("translations");
			this.url = json.optString("url");
			if (CommonUtils.isBlank(url) && json.has("document")) {
				JSONObject doc = json.optJSONObject("document");
				if (doc != null && doc.has("url")) {
					url = "mtrip://and_doc";
					documentUrl = doc.optString("url");
					documentId = "doc_" + doc.optInt("id");
				}
			}
		}
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(name);
		dest.writeString(symbol);
		dest.writeString(url);
		// Null JSON values are written as empty strings, which the Parcel constructor treats as
		// absent.
		dest.writeString(documents != null ? documents.toString() : "");
		dest.writeString(translations != null ? translations.toString() : "");
		dest.writeInt(functionality ? 1 : 0);
	}

	public static final Creator<VoyageMenuItem> CREATOR = new Creator<VoyageMenuItem>() {
		@Override public VoyageMenuItem createFromParcel(final Parcel in) {
			return new VoyageMenuItem(in);
		}

		@Override public VoyageMenuItem[] newArray(final int size) {
			return new VoyageMenuItem[size];
		}
	};

	public VoyageMenuItem(final Parcel in) {
		name = in.readString();
		this.symbol = in.readString();
		this.url = in.readString();
		// A malformed string is logged and the field stays null; reading goes on, so the remaining
		// fields stay aligned.
		try {
			String docs = in.readString();
			if (!CommonUtils.isBlank(docs)) {
				documents = new JSONArray(docs);
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e,false);
		}
		try {
			String translationsString = in.readString();
			if (!CommonUtils.isBlank(translationsString)) {
				this.translations = new JSONObject(translationsString);
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e,false);
		}

		// 1 means true; any other value read means false.
		this.functionality = in.readInt() == 1;
	}

	public final boolean isRegular() {
		// Regular means none of guide documents, contact, booking options, an http or https web
		// link, or a deep link.
		return !isGuideDocuments() && !isContact() && !isBookingOptions() && !url.startsWith("http") &&
			!isDeeplink();
	}

	public final boolean isGuideDocuments() {
		return "mtrip://guide_documents".equalsIgnoreCase(url);
	}

	public final boolean isContact() {
		return "mtrip://contact".equalsIgnoreCase(url);
	}

	public final boolean isBookingOptions() {
		return "mtrip://booking_options".equalsIgnoreCase(url);
	}

	public final boolean isDeeplink() {
		return this.url.startsWith("mtrip://deeplink");
	}

	public final String getTranslation(final String lang) {
		// Falls back to name when translations are missing, lack the language, or hold a blank
		// value for it.
		String translation = this.translations != null && this.translations.has(lang) ?
			this.translations.optString(lang) : null;
		return !CommonUtils.isBlank(translation) ? translation : this.name;
	}

	public final boolean isTourLeader() {
		return "mtrip://tour_leader".equalsIgnoreCase(url);
	}

	public final boolean isSchipholSso() {
		return this.url.startsWith("mtrip://schiphol_sso");
	}

	public final boolean isAddVoyageItems() {
		return "mtrip://add_voyage_items".equalsIgnoreCase(url);
	}

	public final boolean isJournal() {
		return "mtrip://journal".equalsIgnoreCase(url);
	}

	public final boolean isConcurMobile() {
		return this.url.startsWith("concurmobile://");
	}

	public final boolean isMessageAgency() {
		return this.url.startsWith("mtrip://message_agency");
	}

	public final boolean isAboutTrip() {
		return "mtrip://about_trip".equalsIgnoreCase(url);
	}

	public static boolean isWhatsAppLink(final String url) {
		return !CommonUtils.isBlank(url) && url.startsWith("https://wa.me/");
	}

	public final boolean isShareOptions() {
		return "mtrip://share_options".equalsIgnoreCase(url);
	}

	public final boolean isNavigation() {
		return "mtrip://navigation".equalsIgnoreCase(url);
	}

	public final boolean isLinkList() {
		return "mtrip://link_list".equalsIgnoreCase(url);
	}

	/** Store links carry the app id in their "ap" parameter. */
	public final boolean isAppStoreLink() {
		return this.url.startsWith("mtrip://app_store");
	}

	public final boolean isAgency() {
		return "mtrip://agency".equalsIgnoreCase(url);
	}

	public final boolean isExploreMap() {
		return "mtrip://explore_map".equalsIgnoreCase(url);
	}

	final boolean isAvailable(final Context context) {
		if (this.url.startsWith("http")) {
			return true;
		}
		int q = this.url.indexOf("?");
		if (q > 0) {
			return AppPreferences.getInstance(context).getDeepLinks().contains(this.url.substring(0, q));
		} else {
			if (this.url.startsWith("mtrip://chanel_category")) {
				return true;
			}
			return AppPreferences.getInstance(context).getDeepLinks().contains(this.url);
		}
	}
}
